/*
 * Checks that changes to the location permission and location settings reach the app's receiver as
 * callbacks. Both tests set the SDK up with GPS on and wait for its two initial reports, so
 * TestSdk.delivered holds the permission state at index 0 and a settings result at index 1. The
 * first test then changes both and fires the SDK's SetupReceiver alarms to bring its next wake-up
 * forward. The second registers a LocationChangeReceiver on the live SDK's monitor and sends an
 * airplane-mode broadcast. In both, the later payloads are found by their position after the first
 * two.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.receiver.SetupReceiver;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.trip.LocationChangeReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocationChangesTest {

  @Test
  public void permissionAndSettingsChangesReachTheApp() throws Exception {
    Context context = TestSdk.start();
    // No permission is granted at this point; TestSdk.start does not grant one.
    LocationManager location = setUp(context);
    // Setup tells the app where it stands: no permission yet, location settings fine.
    assertEquals(false, TestSdk.delivered.get(0));
    assertTrue(((GallevoLocationSettingsResult) TestSdk.delivered.get(1)).isSuccess());

    // The user grants the permission and turns GPS off; the SDK notices on its next wake-up.
    shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // GPS is turned off only after setup, so the first settings report still shows success.
    shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    ShadowAlarmManager alarms =
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    // Only alarms whose PendingIntent targets SetupReceiver are fired, so the SDK's other
    // scheduled work does not run early.
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
      if (SetupReceiver.class.getName().equals(
          shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
        alarms.fireAlarm(alarm);
      }
    }
    // The wake-up appends exactly two payloads: the permission state at index 2 and a settings
    // result at index 3.
    assertTrue(TestSdk.runUntil(() -> TestSdk.delivered.size() == 4));
    assertEquals(true, TestSdk.delivered.get(2));
    // With GPS off, the settings result carries this one error and no others.
    assertEquals(List.of(GallevoLocationSettingsResult.Error.GOOGLE_PLAY_SERVICES_ERROR_RESULT),
        ((GallevoLocationSettingsResult) TestSdk.delivered.get(3)).errors);
  }

  @Test
  public void airplaneModeChangeStartsASettingsCheck() throws Exception {
    Context context = TestSdk.start();
    setUp(context);
    // The receiver a TripManager registers for the length of a drive.
    LocationChangeReceiver receiver =
        new LocationChangeReceiver(context, GallevoImpl.peekInstance().locationMonitor);
    // Permission changes come through the SDK's LocalBroadcaster, while settings changes come as
    // system broadcasts registered on the context below.
    receiver.register(LocalBroadcaster.getInstance(context),
        LocationChangeReceiver.createPermissionFilter());
    context.registerReceiver(receiver, LocationChangeReceiver.createSettingsFilter());

    // The setting is written before the broadcast, so the check the broadcast starts reads
    // airplane mode as on.
    Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
    context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    assertTrue(TestSdk.runUntil(() -> TestSdk.delivered.size() == 3));
    // Only membership is checked, so other errors in the same result do not fail the test.
    assertTrue(((GallevoLocationSettingsResult) TestSdk.delivered.get(2)).errors
        .contains(GallevoLocationSettingsResult.Error.AIRPLANE_MODE_ON));
  }

  /** Sets the SDK up with GPS on and waits for its two reports to the app. */
  private static LocationManager setUp(Context context) {
    LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    GallevoConfiguration configuration = new GallevoConfiguration(TestSdk.SDK_KEY, "driver-1");
    assertTrue(TestSdk.setup(context, configuration).isSuccess());
    // Waiting for both reports makes every later payload start at index 2.
    assertTrue(TestSdk.runUntil(() -> TestSdk.delivered.size() == 2));
    return location;
  }
}
