package com.gallevo.sdk.trip;

import static com.gallevo.sdk.TestSdk.delivered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.gallevo.sdk.DriveResumeInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.EstimatedDriveInfo;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveType;
import com.gallevo.sdk.Samples;
import com.gallevo.sdk.TestSdk;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.thread.receiver.ManagedReceiver;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.thrift.ZDRTripType;
import com.gallevo.sdk.utilities.Clock;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import backend.Backend;

/**
 * The SDK's trip jobs, driven only by what the host feeds it: activity recognition results, fixes
 * from Android's location service, sensor events and the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
  private Context context;
  private LocationManager locations;
  private JsonObject serverConfig;
  private double lat = 37.30;

  @After
  public void restoreServerConfig() {
    if (serverConfig != null) {
      Backend.data().accounts.get(0).config = serverConfig;
    }
  }

  @Test
  public void autoDriveStartsOnTheRoadAndEndsAfterTheVehicleStops() throws Exception {
    start("Default");
    activity(DetectedActivity.IN_VEHICLE, 100);
    drive(40, 15);
    DriveStartInfo started = delivered(DriveStartInfo.class);
    assertNotNull(started);
    EstimatedDriveInfo ended = endByStopping();
    assertEquals(started.driveId, ended.driveId);
    assertEquals(GallevoDriveType.DRIVE, ended.driveType);
    assertEquals(39 * 15, ended.distanceMeters, 1);
  }

  @Test
  public void aShortStrollGivesNoDrive() throws Exception {
    start("Default");
    // Play services half takes it for a vehicle; the fixes go at walking pace.
    activity(DetectedActivity.IN_VEHICLE, 50);
    drive(140, 1.4);
    // The candidate drive ended without a start: the SDK stopped its GPS.
    assertTrue(
        shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    assertNull(delivered(DriveStartInfo.class));
    assertNull(delivered(EstimatedDriveInfo.class));
  }

  @Test
  public void noPowerFallbackStartsADriveFromDisplacement() throws Exception {
    start("FallbackNoPowerLocation");
    drive(70, 15);
    assertNotNull(delivered(DriveStartInfo.class));
    endByStopping();
    assertEquals(ZDRTripStartReason.NoPowerLocationDisplacement, lastTrip().tripStartReason);
  }

  @Test
  public void manualDriveStartsAndStopsByTrackingId() throws Exception {
    start("Default");
    Gallevo.startDrive(context, "job-42", null);
    drive(30, 10);
    drive(10, 0);
    assertEquals("job-42", delivered(DriveStartInfo.class).trackingId);
    Gallevo.stopDrive(context, "job-42", null);
    assertTrue(TestSdk.runUntil(() -> delivered(EstimatedDriveInfo.class) != null));
    EstimatedDriveInfo ended = delivered(EstimatedDriveInfo.class);
    assertEquals("job-42", ended.trackingId);
    assertEquals(29 * 10, ended.distanceMeters, 1);
  }

  @Test
  public void aDriveLeftOpenByADeadProcessResumesOnTheNextStart() throws Exception {
    start("Default");
    // What TripManager and LocationUpdateManager stored before the process died: the drive began
    // 4 min ago, its last fix is 1 min old.
    long now = Clock.getTimestamp();
    DataStore store = DataStore.getInstance();
    TripRecorder recorder = TripRecorder.create(now - 240_000, null, null, null,
        ZDRTripStartReason.GoogleActivity, context);
    store.addDataPoint(new PartialTrip(recorder.trip));
    for (int i = 0; i <= 180; i++) {
      store.addDataPoint(Samples.gps(now - 240_000 + i * 1000L,
          37.30 + i * 15 / Samples.METRES_PER_DEGREE, -121.95, 15, 0));
    }
    store.flushIfNeeded(true);

    TestSdk.restart();
    lat = 37.30 + 180 * 15 / Samples.METRES_PER_DEGREE;
    assertTrue(TestSdk.setup(context, configuration()).isSuccess());
    assertTrue(TestSdk.runUntil(() -> delivered(DriveResumeInfo.class) != null));
    DriveResumeInfo resumed = delivered(DriveResumeInfo.class);
    assertEquals(now - 240_000, resumed.startTimeMillis);
    assertEquals(now - 60_000, resumed.driveGapStartTimestampMillis);
    assertTrue(TestSdk.runUntil(
        () -> !ActivityRecognition.ActivityRecognitionApi.getRegisteredIntents().isEmpty()));
    EstimatedDriveInfo ended = endByStopping();
    assertEquals(resumed.driveId, ended.driveId);
    assertEquals(180 * 15, ended.distanceMeters, 1);
  }

  @Test
  public void walkingAwayFromTheCarEndsTheDrive() throws Exception {
    SensorManager sensors =
        RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    Sensor linear = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
    Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
    shadowOf(sensors).addSensor(linear);
    shadowOf(sensors).addSensor(gravity);
    start("Default");
    AtomicLong lastMotion = new AtomicLong();
    new ManagedReceiver() {
      @Override
      public void handleIntent(Context c, Intent intent) {
        lastMotion.set(((Motion) intent.getParcelableExtra("DATA_POINT_EXTRA_KEY")).timestamp);
      }
    }.register(LocalBroadcaster.getInstance(context), new IntentFilter("com.gallevo.sdk.Motion"));
    activity(DetectedActivity.IN_VEHICLE, 100);
    drive(40, 15);
    drive(10, 0);
    assertNotNull(delivered(DriveStartInfo.class));
    shadowOf(sensors).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder(gravity, new float[] {0, 0, 9.81f}).build());
    // Steps shake the phone up and down; the SDK samples motion on its own timer, once a second
    // here once the sample of this second arrived.
    for (int i = 0; i < 40; i++) {
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
          linear, new float[] {0, 0, i % 2 == 0 ? 2f : -2f}).build());
      drive(1, 1.4);
      long now = Clock.getTimestamp();
      assertTrue(TestSdk.runUntil(() -> lastMotion.get() >= now));
    }
    tick(60_000);
    assertTrue(TestSdk.runUntil(() -> delivered(EstimatedDriveInfo.class) != null));
    assertEquals(GallevoDriveType.DRIVE, delivered(EstimatedDriveInfo.class).driveType);
    Trip trip = lastTrip();
    assertEquals("WalkingDetector", trip.tripEndReason);
    assertEquals(ZDRTripType.Drive, trip.tripTypeV2);
  }

  /** Sets up the SDK with the server's trip start mode and the location the SDK needs. */
  private void start(String tripStartMode) throws Exception {
    context = TestSdk.start();
    JsonObject config = Backend.data().accounts.get(0).config;
    serverConfig = config.deepCopy();
    config.getAsJsonObject("trip_detection")
        .addProperty("trip_start_detection_mode_android", tripStartMode);
    locations = TestSdk.locationOn(context);
    assertTrue(TestSdk.setup(context, configuration()).isSuccess());
    assertTrue(TestSdk.runUntil(
        () -> !ActivityRecognition.ActivityRecognitionApi.getRegisteredIntents().isEmpty()));
  }

  private static GallevoConfiguration configuration() {
    return new GallevoConfiguration(TestSdk.SDK_KEY, "driver-1");
  }

  /** Play services recognised the activity just now. */
  private void activity(int type, int confidence) throws Exception {
    ActivityRecognitionResult result = new ActivityRecognitionResult(
        Arrays.asList(new DetectedActivity(type, confidence)), Clock.getTimestamp(),
        SystemClock.elapsedRealtime());
    for (PendingIntent intent : ActivityRecognition.ActivityRecognitionApi.getRegisteredIntents()) {
      intent.send(context, 0, new Intent().putExtra("result", result));
    }
    settle();
  }

  /** One fix a second, moving north at speed m/s. */
  private void drive(int fixes, double speed) {
    for (int i = 0; i < fixes; i++) {
      tick(1000);
      lat += speed / Samples.METRES_PER_DEGREE;
      TestSdk.fix(locations, lat, -121.95, speed, 0);
      settle();
    }
  }

  /** The vehicle stops and stands still: the drive ends when DRIVE_ENDING times out. */
  private EstimatedDriveInfo endByStopping() throws Exception {
    drive(10, 0);
    activity(DetectedActivity.STILL, 100);
    tick(301_000);
    assertTrue(TestSdk.runUntil(() -> delivered(EstimatedDriveInfo.class) != null));
    return delivered(EstimatedDriveInfo.class);
  }

  private static Trip lastTrip() {
    return DataStore.getInstance().getTrips(0, Long.MAX_VALUE, -1).get(0);
  }

  private static void tick(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    settle();
  }

  /** Runs the main and SDK loopers until both are idle. */
  private static void settle() {
    TestSdk.runUntil(() -> shadowOf(ThreadDispatcher.getLooper()).isIdle()
        && shadowOf(Looper.getMainLooper()).isIdle());
  }
}
