package com.gallevo.sdk.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.TestSdk;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.InsurancePeriodEvent;
import com.gallevo.sdk.thrift.ZDRInsuranceEventType;
import com.gallevo.sdk.thrift.ZDRInsurancePeriod;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GallevoInsuranceTest {

  @Test
  public void periodStartedAndStopped() throws Exception {
    Context context = TestSdk.start();
    assertTrue(TestSdk.setup(context, new GallevoConfiguration(TestSdk.SDK_KEY, "driver-1"))
        .isSuccess());

    assertTrue(TestSdk.call(cb -> GallevoInsurance.startPeriod1(context, cb)).isSuccess());
    assertTrue(TestSdk.call(cb -> GallevoInsurance.stopPeriod(context, cb)).isSuccess());

    List<InsurancePeriodEvent> events =
        DataStore.getInstance().getDataPoints(InsurancePeriodEvent.class, 0, Long.MAX_VALUE, -1);
    assertEquals(2, events.size());
    assertEquals(ZDRInsurancePeriod.Period1, events.get(0).period);
    assertEquals(ZDRInsuranceEventType.Start, events.get(0).eventType);
    assertEquals(ZDRInsurancePeriod.Period1, events.get(1).period);
    assertEquals(ZDRInsuranceEventType.End, events.get(1).eventType);
  }
}
