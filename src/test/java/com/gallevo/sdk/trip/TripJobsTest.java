package com.gallevo.sdk.trip;

import static com.gallevo.sdk.TestSdk.delivered;
import static com.gallevo.sdk.TestSdk.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.gallevo.sdk.DriveResumeInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.EstimatedDriveInfo;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveType;
import com.gallevo.sdk.Samples;
import com.gallevo.sdk.TestSdk;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.thread.receiver.ManagedReceiver;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.thrift.ZDRTripType;
import com.gallevo.sdk.utilities.Clock;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntConsumer;

import backend.Backend;

/**
 * The SDK's trip jobs, driven only by what the host feeds it: activity recognition results, fixes
 * from Android's location service, sensor events and the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
  /**
   * Set by start; the SDK calls and TestSdk helpers all use this same context.
   */
  private Context context;
  /**
   * The shadowed location manager from TestSdk.locationOn; drive sends points through it, and
   * tests read its GPS listeners to see whether the SDK still tracks.
   */
  private LocationManager locations;
  /**
   * The account config as it was before start changed it; stays null when start never ran, so the
   * restore step then does nothing.
   */
  private JsonObject serverConfig;
  /**
   * Latitude of the next point; each drive call keeps where TestSdk.drive left off, so separate
   * runs join into one track without a jump that would add distance.
   */
  private double lat = 37.30;
  /**
   * Only set by motionSensors, so sense, heading and move need that call first.
   */
  private SensorManager sensors;
  /** When the SDK took its last motion sample. */
  private final AtomicLong lastMotion = new AtomicLong();

  /**
   * Backend's data lives for the whole JVM, so without putting the copy back a later test would
   * see this test's trip start mode and classifier flags.
   */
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
    // Forty points a second apart span 39 s, so 39 × 15 = 585 m within 1 m; the ten standing
    // points from endByStopping add nothing and leave the average at 15 m/s.
    assertEquals(39 * 15, ended.distanceMeters, 1);
    assertEquals(15, ended.averageSpeed, 0.5);
  }

  @Test
  public void aShortStrollGivesNoDrive() throws Exception {
    start("Default");
    // Play services half takes it for a vehicle; the fixes go at walking pace.
    activity(DetectedActivity.IN_VEHICLE, 50);
    // 140 points at 1.4 m/s cover 139 × 1.4 ≈ 195 m.
    drive(140, 1.4);
    // The candidate drive ended without a start: the SDK stopped its GPS.
    assertTrue(
        shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    assertNull(delivered(DriveStartInfo.class));
    assertNull(delivered(EstimatedDriveInfo.class));
  }

  @Test
  public void noPowerFallbackStartsADriveFromDisplacement() throws Exception {
    // No activity result is fed in this test, so only the points' displacement, 69 × 15 = 1035 m
    // over 70 s, can start the drive.
    start("FallbackNoPowerLocation");
    drive(70, 15);
    assertNotNull(delivered(DriveStartInfo.class));
    endByStopping();
    // The start reason is read from the trip stored once the drive ended.
    assertEquals(ZDRTripStartReason.NoPowerLocationDisplacement, lastTrip().tripStartReason);
  }

  @Test
  public void manualDriveStartsAndStopsByTrackingId() throws Exception {
    start("Default");
    // Started by the app under a tracking id before any point arrives; no activity result is fed.
    Gallevo.startDrive(context, "job-42", null);
    drive(30, 10);
    drive(10, 0);
    assertEquals("job-42", delivered(DriveStartInfo.class).trackingId);
    // Stopping by the same id needs no clock tick, unlike endByStopping, so waiting alone brings
    // the end callback.
    Gallevo.stopDrive(context, "job-42", null);
    assertTrue(TestSdk.runUntil(() -> delivered(EstimatedDriveInfo.class) != null));
    EstimatedDriveInfo ended = delivered(EstimatedDriveInfo.class);
    assertEquals("job-42", ended.trackingId);
    // Only the 30 moving points count: 29 × 10 = 290 m.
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
    // 181 points, i = 0 to 180, one a second from the start and each 15 m north of the one before;
    // the last is stamped now − 240000 + 180000 = now − 60000, one minute old.
    for (int i = 0; i <= 180; i++) {
      store.addDataPoint(Samples.gps(now - 240_000 + i * 1000L,
          37.30 + i * 15 / Samples.METRES_PER_DEGREE, -121.95, 15, 0));
    }
    // Forced so the points are written out before TestSdk.restart.
    store.flushIfNeeded(true);

    TestSdk.restart();
    // New points continue from the last stored one, so no jump adds to the 2700 m checked below.
    lat = 37.30 + 180 * 15 / Samples.METRES_PER_DEGREE;
    assertTrue(TestSdk.setup(context, configuration()).isSuccess());
    assertTrue(TestSdk.runUntil(() -> delivered(DriveResumeInfo.class) != null));
    DriveResumeInfo resumed = delivered(DriveResumeInfo.class);
    // The resumed drive keeps the stored start time, and its gap starts at the last stored point,
    // now − 60000.
    assertEquals(now - 240_000, resumed.startTimeMillis);
    assertEquals(now - 60_000, resumed.driveGapStartTimestampMillis);
    // As in start, activity results are only fed once the restarted SDK has registered for
    // activity recognition again.
    assertTrue(TestSdk.runUntil(
        () -> !ActivityRecognition.ActivityRecognitionApi.getRegisteredIntents().isEmpty()));
    EstimatedDriveInfo ended = endByStopping();
    assertEquals(resumed.driveId, ended.driveId);
    // 180 gaps × 15 m = 2700 m, all from stored points; endByStopping's standing points add
    // nothing.
    assertEquals(180 * 15, ended.distanceMeters, 1);
  }

  @Test
  public void walkingAwayFromTheCarEndsTheDrive() throws Exception {
    // Linear acceleration carries the steps, and gravity the flat pose move reports each second.
    motionSensors(Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GRAVITY);
    start("Default");
    activity(DetectedActivity.IN_VEHICLE, 100);
    drive(40, 15);
    drive(10, 0);
    assertNotNull(delivered(DriveStartInfo.class));
    // Steps shake the phone up and down.
    move(40, 1.4, i -> sense(Sensor.TYPE_LINEAR_ACCELERATION, 0, 0, i % 2 == 0 ? 2f : -2f));
    // No STILL result is fed here, unlike endByStopping; the end reason checked below shows the
    // walking detector ended the drive once the clock moved 60 s.
    tick(60_000);
    assertTrue(TestSdk.runUntil(() -> delivered(EstimatedDriveInfo.class) != null));
    assertEquals(GallevoDriveType.DRIVE, delivered(EstimatedDriveInfo.class).driveType);
    Trip trip = lastTrip();
    assertEquals("WalkingDetector", trip.tripEndReason);
    assertEquals(ZDRTripType.Drive, trip.tripTypeV2);
  }

  @Test
  public void aBicycleRideEndsAsABicycleTrip() throws Exception {
    motionSensors(Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GRAVITY);
    // The classifier flag is set on the server config before setup, so the SDK gets it with its
    // config.
    start("Default", "cycling_classifier_enabled");
    activity(DetectedActivity.IN_VEHICLE, 100);
    // Pedalling rocks the phone from side to side.
    move(150, 5.5, i -> sense(Sensor.TYPE_LINEAR_ACCELERATION, i % 2 == 0 ? 1.5f : -1.5f, 0, 0));
    endByStopping();
    assertEquals(ZDRTripType.Bicycle, lastTrip().tripTypeV2);
  }

  @Test
  public void aDriverGettingOutToTheLeftEndsADriverTrip() throws Exception {
    // Gravity shows the phone flat and the magnetic field gives its heading.
    motionSensors(Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD);
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
        .setNetworkCountryIso("us");
    start("Default", "driver_passenger_detection_enabled");
    activity(DetectedActivity.IN_VEHICLE, 100);
    // Forty seconds moving, then ten standing, both with the phone facing north.
    move(40, 15, i -> heading(0));
    move(10, 0, i -> heading(0));
    // The owner turns 90 degrees to the left to step out.
    move(5, 0, i -> heading(Math.min(i, 3) * Math.PI / 6));
    endByStopping();
    assertEquals(ZDRTripType.Driver, lastTrip().tripTypeV2);
  }

  /** Before start: the phone has sensors of these types. */
  private void motionSensors(int... types) {
    sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    for (int type : types) {
      // Each type gets a sensor through the shadow so getDefaultSensor in sense finds it.
      shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
    }
  }

  private void sense(int type, float... values) {
    shadowOf(sensors).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build());
  }

  /** The phone turned flat to yaw radians left of north: the magnetic field it senses. */
  private void heading(double yaw) {
    // Yaw 0 gives (0, 20, −40): 20 along the phone's y axis and 40 downward while flat; yaw π/2
    // gives (20, 0, −40), with north now along x.
    sense(Sensor.TYPE_MAGNETIC_FIELD,
        (float) (20 * Math.sin(yaw)), (float) (20 * Math.cos(yaw)), -40);
  }

  /**
   * A fix a second at speed m/s; in second i the phone lies flat, the sensors report, then the SDK
   * takes its motion sample (on its own timer).
   */
  private void move(int seconds, double speed, IntConsumer sensed) {
    for (int i = 0; i < seconds; i++) {
      // Gravity straight along z each second keeps the phone lying flat whatever the second sensor
      // reports.
      sense(Sensor.TYPE_GRAVITY, 0, 0, 9.81f);
      sensed.accept(i);
      drive(1, speed);
      // Read after this second's point; waiting for a motion sample stamped at or after it ties
      // this second's readings to a sample before the next second's readings are sent.
      long now = Clock.getTimestamp();
      assertTrue(TestSdk.runUntil(() -> lastMotion.get() >= now));
    }
  }

  /**
   * Sets up the SDK with the server's trip start mode and classifiers and the location the SDK
   * needs; notes each motion sample the SDK takes.
   */
  private void start(String tripStartMode, String... classifiersEnabled) throws Exception {
    context = TestSdk.start();
    JsonObject config = Backend.data().accounts.get(0).config;
    // Deep copy, since the config object is changed in place below.
    serverConfig = config.deepCopy();
    // The SDK gets its config from the backend's authenticate reply, which is built from
    // account.config, so every change must come before setup.
    config.getAsJsonObject("trip_detection")
        .addProperty("trip_start_detection_mode_android", tripStartMode);
    for (String classifier : classifiersEnabled) {
      config.getAsJsonObject("trip_detection").addProperty(classifier, true);
    }
    locations = TestSdk.locationOn(context);
    assertTrue(TestSdk.setup(context, configuration()).isSuccess());
    // Activity results are only fed after the SDK has registered an activity recognition intent,
    // so none goes unheard.
    assertTrue(TestSdk.runUntil(
        () -> !ActivityRecognition.ActivityRecognitionApi.getRegisteredIntents().isEmpty()));
    // Each Motion the SDK broadcasts locally carries the sample under DATA_POINT_EXTRA_KEY; its
    // timestamp goes to lastMotion for move to wait on. Registered after setup, so only samples
    // from then on are seen.
    new ManagedReceiver() {
      @Override
      public void handleIntent(Context c, Intent intent) {
        lastMotion.set(((Motion) intent.getParcelableExtra("DATA_POINT_EXTRA_KEY")).timestamp);
      }
    }.register(LocalBroadcaster.getInstance(context), new IntentFilter("com.gallevo.sdk.Motion"));
  }

  private static GallevoConfiguration configuration() {
    // Also used after TestSdk.restart, so the resumed SDK runs under the same key and driver id.
    return new GallevoConfiguration(TestSdk.SDK_KEY, "driver-1");
  }

  private void activity(int type, int confidence) throws Exception {
    TestSdk.activity(context, type, confidence);
  }

  private void drive(int fixes, double speed) {
    // TestSdk.drive returns the latitude where its points ended.
    lat = TestSdk.drive(locations, lat, fixes, speed);
  }

  /** The vehicle stops and stands still: the drive ends when DRIVE_ENDING times out. */
  private EstimatedDriveInfo endByStopping() throws Exception {
    // Ten standing points, then a STILL result, so the ending starts from a stopped vehicle.
    drive(10, 0);
    activity(DetectedActivity.STILL, 100);
    // One jump of 301 s; the tests rely on it passing the DRIVE_ENDING timeout.
    tick(301_000);
    assertTrue(TestSdk.runUntil(() -> delivered(EstimatedDriveInfo.class) != null));
    return delivered(EstimatedDriveInfo.class);
  }

  private static Trip lastTrip() {
    // get(0) throws when no trip is stored in the whole time range.
    return DataStore.getInstance().getTrips(0, Long.MAX_VALUE, -1).get(0);
  }

}
