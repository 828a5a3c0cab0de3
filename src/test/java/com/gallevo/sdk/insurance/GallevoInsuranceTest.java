/*
 * Checks insurance periods through the SDK's public calls and the stored records. A bare period 1
 * start and stop leaves a Start and an End event. A period 2 drive started while period 1 has an
 * automatic drive in progress produces two trips, each tagged with its own period.
 */
package com.gallevo.sdk.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.LocationManager;

import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.TestSdk;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.InsurancePeriodEvent;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.thrift.ZDRInsuranceEventType;
import com.gallevo.sdk.thrift.ZDRInsurancePeriod;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;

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
    // The two events are expected in call order: Start first, then End.
    assertEquals(2, events.size());
    assertEquals(ZDRInsurancePeriod.Period1, events.get(0).period);
    assertEquals(ZDRInsuranceEventType.Start, events.get(0).eventType);
    assertEquals(ZDRInsurancePeriod.Period1, events.get(1).period);
    assertEquals(ZDRInsuranceEventType.End, events.get(1).eventType);
  }

  @Test
  public void period2StartedDuringAnAutomaticDriveEndsItAndTracksItsOwn() throws Exception {
    Context context = TestSdk.start();
    LocationManager locations = TestSdk.locationOn(context);
    assertTrue(TestSdk.setup(context, new GallevoConfiguration(TestSdk.SDK_KEY, "driver-1"))
        .isSuccess());
    assertTrue(TestSdk.call(cb -> GallevoInsurance.startPeriod1(context, cb)).isSuccess());
    // The activity-recognition request has to be registered before a detected activity can reach
    // the SDK.
    assertTrue(TestSdk.runUntil(
        () -> !ActivityRecognition.ActivityRecognitionApi.getRegisteredIntents().isEmpty()));
    TestSdk.activity(context, DetectedActivity.IN_VEHICLE, 100);
    // drive() returns the latitude it reached, so the next leg continues from there.
    double lat = TestSdk.drive(locations, 37.30, 40, 15);
    // The in-vehicle activity plus moving fixes started an automatic drive.
    assertNotNull(TestSdk.delivered(DriveStartInfo.class));

    assertTrue(TestSdk.call(
        cb -> GallevoInsurance.startDriveWithPeriod2(context, "pickup-3391", cb)).isSuccess());
    // This leg belongs to the period 2 drive started just above.
    TestSdk.drive(locations, lat, 30, 15);
    assertTrue(TestSdk.call(cb -> GallevoInsurance.stopPeriod(context, cb)).isSuccess());
    // Waits until both trips are stored: the automatic one, ended by the period 2 start, and the
    // tracked one, ended by stopPeriod.
    assertTrue(TestSdk.runUntil(
        () -> DataStore.getInstance().getTrips(0, Long.MAX_VALUE, -1).size() == 2));
    List<Trip> trips = DataStore.getInstance().getTrips(0, Long.MAX_VALUE, -1);
    // Trips come back oldest first.
    assertEquals(ZDRInsurancePeriod.Period1, trips.get(0).insurancePeriod);
    assertEquals("pickup-3391", trips.get(1).trackingId);
    assertEquals(ZDRInsurancePeriod.Period2, trips.get(1).insurancePeriod);
  }
}
