/*
 * Checks the order of shutdown: after setup, wipeOut is refused with GALLEVO_SDK_NOT_TORN_DOWN,
 * teardown stops the SDK, clears its configuration and cancels its alarms while keeping the
 * driver's database, and only a wipeOut after teardown deletes that database.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GallevoTeardownTest {

  @Test
  public void teardownStopsTheSdkAndWipeOutThenDeletesItsData() throws Exception {
    Context context = TestSdk.start();
    GallevoConfiguration configuration = new GallevoConfiguration(TestSdk.SDK_KEY, "driver-1");
    assertTrue(TestSdk.setup(context, configuration).isSuccess());
    assertTrue(Gallevo.isSDKSetup(context));
    // The database name is taken from the stored driver id while the SDK is still set up, so it
    // can be checked after teardown and wipeOut.
    String db = DataStore.dbFileName(SdkPreferences.getInstance(context).getDriverId());
    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Setup has scheduled alarms, so the empty list after teardown shows that teardown cancelled
    // them.
    assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

    assertEquals(GallevoErrorCode.GALLEVO_SDK_NOT_TORN_DOWN,
        TestSdk.call(cb -> Gallevo.wipeOut(context, cb)).getErrorCode());
    assertTrue(TestSdk.call(cb -> Gallevo.teardown(context, cb)).isSuccess());
    assertFalse(Gallevo.isSDKSetup(context));
    assertNull(SdkPreferences.getInstance(context).getConfiguration());
    // Jobs and the setup alarm are cancelled; the driver's data is kept.
    assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    List<String> databases = Arrays.asList(context.databaseList());
    assertTrue(databases.contains(db));

    // The same wipeOut that was refused before teardown now succeeds and removes the database.
    assertTrue(TestSdk.call(cb -> Gallevo.wipeOut(context, cb)).isSuccess());
    assertFalse(Arrays.asList(context.databaseList()).contains(db));
  }
}
