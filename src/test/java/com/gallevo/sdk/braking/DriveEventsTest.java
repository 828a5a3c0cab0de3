/*
 * Drives a manual trip through the SDK using only Robolectric's location and sensor shadows. Each
 * test calls start(), then feeds speeds through fixes(), seconds() or motion(). The simulated
 * clock moves before every reading, and each fix pushes the shared longitude east by that second's
 * distance. stop() then blocks until the AnalyzedDriveInfo for that tracking id has been
 * delivered, and the test counts event types in its list. Every test depends on setUp() having
 * registered the four sensor types before the SDK is set up, and each one ends with a teardown
 * that must succeed.
 */
package com.gallevo.sdk.braking;

import static com.gallevo.sdk.Samples.repeat;
import static com.gallevo.sdk.TestSdk.delivered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.SystemClock;

import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.AnalyzedDriveInfo;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoEvent;
import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.Samples;
import com.gallevo.sdk.TestSdk;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.thrift.Data;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.utilities.Clock;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import backend.Backend;

/**
 * Manual drives fed only from Android's location and sensor services; what the SDK's detectors
 * and its post-trip analysis make of them, as the app gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveEventsTest {
  private Context context;
  private LocationManager locations;
  private SensorManager sensors;
  // east along the stand-in's Alameda Avenue (posted 13.41 m/s)
  private double latitude = 37.35;
  private double longitude = -121.99;
  /**
   * Counts motion() calls across a whole test, so that every fifth sample, once a second at 5 Hz,
   * also sends a 10 m/s fix.
   */
  private int motionSamples;

  @Before
  public void setUp() throws Exception {
    context = TestSdk.start();
    locations = TestSdk.locationOn(context);
    sensors = context.getSystemService(SensorManager.class);
    // sense() looks sensors up with getDefaultSensor, so every type it sends must be registered
    // here first.
    for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
        Sensor.TYPE_GRAVITY, Sensor.TYPE_ROTATION_VECTOR}) {
      Sensor sensor = ShadowSensor.newInstance(type);
      shadowOf(sensor).setMaximumRange(39.2f); // 4 g: the collision detector's range
      shadowOf(sensors).addSensor(sensor);
    }
    assertTrue(TestSdk.setup(context, new GallevoConfiguration(TestSdk.SDK_KEY, "driver-1"))
        .isSuccess());
  }

  @After
  public void tearDown() {
    assertTrue(TestSdk.call(cb -> Gallevo.teardown(context, cb)).isSuccess());
  }

  @Test
  public void hardBrakeInSharpStopOnly() {
    // both drives brake 30-50 s after their first fix, inside the window scored at trip end
    start("smooth");
    // 30 s at 20 m/s, then an even slowdown of about 1.33 m/s each second over 14 fixes, so the
    // peak deceleration is about 1.33 m/s^2.
    fixes(repeat(20, 30));
    fixes(18.7, 17.3, 16, 14.7, 13.3, 12, 10.7, 9.3, 8, 6.7, 5.3, 4, 2.7, 1.3);
    fixes(repeat(0, 9));
    assertEquals(0, count(stop("smooth"), GallevoEventType.HARD_BRAKE));
    start("sharp");
    fixes(repeat(20, 40));
    // 20 → 13 → 5 m/s drops 7 and then 8 m/s in consecutive seconds, followed by 5 m/s down to
    // rest.
    fixes(13, 5);
    fixes(repeat(0, 11));
    assertEquals(1, count(stop("sharp"), GallevoEventType.HARD_BRAKE));
    // braking 20 s in, in the segment that waits for the following window when the trip ends
    start("early");
    // The same sharp stop, starting after 20 s instead of 40 s.
    fixes(repeat(20, 20));
    fixes(13, 5);
    fixes(repeat(0, 11));
    assertEquals(1, count(stop("early"), GallevoEventType.HARD_BRAKE));
  }

  @Test
  public void rapidAcceleration() {
    start("launch");
    // 4 m/s^2 for 4 s
    fixes(repeat(2, 5));
    // Read right after the last 2 m/s fix, so it is that fix's time. The assertion below expects
    // the event to start there.
    long calm = Clock.getTimestamp();
    // Speed rises by 4 m/s every second: 2 → 6 → 10 → 14 → 18.
    fixes(6, 10, 14, 18);
    long fast = Clock.getTimestamp();
    fixes(repeat(18, 10));
    fixes(repeat(0, 8));
    List<GallevoEvent> events = stop("launch");
    assertEquals(1, count(events, GallevoEventType.AGGRESSIVE_ACCELERATION));
    // from the last calm fix to the last of the fast gains
    assertEquals(calm, events.get(0).startTimestampMillis);
    assertEquals(fast, events.get(0).endTimestampMillis);
  }

  @Test
  public void overSpeedingFoundWhenTheDriveIsAnalyzed() {
    start("fast");
    fixes(repeat(20, 20));
    // One fix peaks at 22 m/s. Every other moving fix stays at 20 m/s, above the 13.41 limit.
    fixes(22);
    fixes(repeat(20, 19));
    fixes(repeat(0, 8));
    List<GallevoEvent> events = stop("fast");
    assertEquals(1, count(events, GallevoEventType.SPEEDING));
    assertEquals(13.41, events.get(0).speedingInfo.speedLimit, 0.01);
    assertEquals(22, events.get(0).speedingInfo.maxSpeed, 0.1);
    // the 39 fixes over the limit, one of them the peak
    assertEquals((38 * 20 + 22) / 39.0, events.get(0).speedingInfo.avgSpeed, 0.01);
  }

  @Test
  public void phoneUseFromHandling() {
    start("handled");
    fixes(repeat(10, 8));
    // 6 s of handling at the SDK's 5 Hz motion rate: the phone shakes, tilts 60 degrees and back,
    // and turns back and forth about two axes
    float turn = (float) Math.sin(0.075);
    for (int step = 0; step < 30; step++) {
      // The gyroscope flips between +0.8 and −0.8 rad/s on all three axes every 200 ms.
      float spin = step % 2 == 0 ? 0.8f : -0.8f;
      // Tilt is 4·min(step, 30−step) degrees. It rises 4° per step, peaks at 60° at step 15 and is
      // back to 4° at step 29. Even steps send the identity rotation. Odd steps alternate a turn
      // about x (step%4 == 1) and about y (step%4 == 3).
      motion(new float[] {spin, spin, spin}, Math.toRadians(4 * Math.min(step, 30 - step)),
          new float[] {step % 4 == 1 ? turn : 0, step % 4 == 3 ? turn : 0, 0,
              (float) Math.cos(step % 2 * 0.075)});
    }
    // 3 s at rest: no rotation rate, gravity straight on z, identity rotation.
    for (int step = 0; step < 15; step++) {
      motion(new float[3], 0, new float[] {0, 0, 0, 1});
    }
    fixes(repeat(10, 8));
    assertEquals(1, count(stop("handled"), GallevoEventType.PHONE_USE));
  }

  @Test
  public void collisionAtSpeedThenStandstillIsAnAccident() throws Exception {
    start("crash");
    // ten fast fixes reach the collision detector (six behind the receiver) and start its sensors
    fixes(repeat(20, 18));
    // Gravity-only accelerometer seconds at 20 m/s.
    seconds(20, 10, false);
    // One second with the jolt, then 6 m/s: speed falls 14 m/s within two seconds.
    seconds(20, 1, true);
    seconds(6, 1, false);
    // standing still for two minutes decides it during the drive
    seconds(0, 22, false);
    // 22 + 110 seconds at 0 m/s is 132 s of standstill.
    fixes(repeat(0, 110));
    assertEquals(1, count(stop("crash"), GallevoEventType.COLLISION));
    // Returns the AccidentInfo the app was handed.
    AccidentInfo accident = delivered(AccidentInfo.class);
    assertEquals(GallevoAccidentConfidence.HIGH, accident.confidence);
    assertEquals("crash", accident.trackingId);
    // the trip and its events went up as an accident summary
    assertTrue(TestSdk.runUntil(() -> !Backend.sqsMessages(TestSdk.QUEUE).isEmpty()));
    // Only the queue's first message is inspected.
    Data upload = TestSdk.sent(TestSdk.QUEUE).get(0);
    assertEquals(ZDRDataType.AccidentSummary, upload.dataType);
    Map<String, Object> summary = TestSdk.points(upload).get(0);
    assertEquals("crash", ((Map<?, ?>) summary.get("trip")).get("trackingId"));
    // The summary must include an event carrying the accident's timestamp.
    assertTrue(((List<?>) summary.get("events")).stream().anyMatch(
        e -> ((Map<?, ?>) e).get("timestamp").equals(accident.timestampMillis)));
  }

  @Test
  public void bumpWithoutStandstillIsNoAccident() {
    start("bump");
    fixes(repeat(20, 18));
    seconds(20, 10, false);
    seconds(20, 1, true);
    // The same jolt, but speed stays at 20 m/s afterwards, so there is no standstill.
    seconds(20, 22, false);
    assertEquals(0, count(stop("bump"), GallevoEventType.COLLISION));
    assertNull(delivered(AccidentInfo.class));
  }

  @Test
  public void mockAccidentReachesTheApp() {
    start("mock");
    // the drive's location is reported after its first 10 s
    fixes(repeat(15, 12));
    assertTrue(TestSdk.call(cb -> Gallevo.triggerMockAccident(context, GallevoAccidentConfidence.HIGH,
        cb)).isSuccess());
    // Delivery is asynchronous, so this polls until the AccidentInfo shows up.
    assertTrue(TestSdk.runUntil(() -> delivered(AccidentInfo.class) != null));
    assertEquals(GallevoAccidentConfidence.HIGH, delivered(AccidentInfo.class).confidence);
    assertEquals("mock", delivered(AccidentInfo.class).trackingId);
    // Ends the drive so teardown does not find it still open. The returned events are not checked.
    stop("mock");
  }

  private void start(String trackingId) {
    assertTrue(TestSdk.call(cb -> Gallevo.startDrive(context, trackingId, cb)).isSuccess());
  }

  /** Stops the drive; the events the app gets with it once it is analyzed. */
  private List<GallevoEvent> stop(String trackingId) {
    assertTrue(TestSdk.call(cb -> Gallevo.stopDrive(context, trackingId, cb)).isSuccess());
    AtomicReference<AnalyzedDriveInfo> analyzed = new AtomicReference<>();
    // Every poll rescans all delivered objects and keeps the last AnalyzedDriveInfo whose tracking
    // id matches. Matching by id keeps an earlier drive from the same test, such as "smooth" in
    // hardBrakeInSharpStopOnly, from being returned for a later one.
    assertTrue(TestSdk.runUntil(() -> {
      TestSdk.delivered.stream().filter(o -> o instanceof AnalyzedDriveInfo)
          .map(o -> (AnalyzedDriveInfo) o).filter(d -> trackingId.equals(d.trackingId))
          .forEach(analyzed::set);
      return analyzed.get() != null;
    }));
    return analyzed.get().events;
  }

  private void fixes(double... speeds) {
    for (double speed : speeds) {
      // Fixes are 1 s apart on the simulated clock, so each speed also works as metres travelled.
      SystemClock.sleep(1000);
      fix(speed);
    }
  }

  private void fix(double speed) {
    TestSdk.fix(locations, latitude, longitude, speed, 90);
    // Metres per degree of longitude shrink by cos(latitude). At 37.35° that factor is about
    // 0.795, so 20 m adds about 20 / (0.795·METRES_PER_DEGREE) degrees.
    longitude += speed / (Samples.METRES_PER_DEGREE * Math.cos(Math.toRadians(latitude)));
    TestSdk.runUntil(() -> true);
  }

  /**
   * 200 ms on, these gyroscope, tilt (about the phone's y axis) and rotation vector readings; waits
   * for the SDK's motion sampler to take them. A fix every fifth time, at 10 m/s.
   */
  private void motion(float[] gyroscope, double tilt, float[] rotation) {
    // 200 ms between samples matches the 5 Hz motion rate.
    SystemClock.sleep(200);
    sense(Sensor.TYPE_GYROSCOPE, SystemClock.elapsedRealtimeNanos(), gyroscope);
    // Tilting about y splits gravity between x and z. At 60° that is x ≈ 8.50 and z ≈ 4.91 m/s².
    sense(Sensor.TYPE_GRAVITY, SystemClock.elapsedRealtimeNanos(),
        new float[] {(float) (9.81 * Math.sin(tilt)), 0, (float) (9.81 * Math.cos(tilt))});
    sense(Sensor.TYPE_ROTATION_VECTOR, SystemClock.elapsedRealtimeNanos(), rotation);
    long now = Clock.getTimestamp();
    // Waits for a Motion point stored at exactly the time read after the three readings were sent.
    assertTrue(TestSdk.runUntil(
        () -> !DataStore.getInstance().getDataPoints(Motion.class, now, now, 1).isEmpty()));
    if (++motionSamples % 5 == 0) {
      fix(10);
    }
  }

  /**
   * Seconds of driving: each second, 100 accelerometer readings (gravity on z; with a jolt, 4 g
   * forward for 0.6 s, then 2.5 g), then a fix.
   */
  private void seconds(double speed, int seconds, boolean jolt) {
    for (int s = 0; s < seconds; s++) {
      SystemClock.sleep(1000);
      long now = SystemClock.elapsedRealtimeNanos();
      for (int i = 0; i < 100; i++) {
        // 60 readings at 40 m/s² and then 40 at 25 m/s². Both are forward along x while gravity
        // stays on z.
        float forward = !jolt ? 0 : i < 60 ? 40 : 25;
        // Readings are spaced 10 ms apart and end at now: i = 0 is 990 ms earlier and i = 99 is
        // now.
        sense(Sensor.TYPE_ACCELEROMETER, now - (99 - i) * 10_000_000L,
            new float[] {forward, 0, 9.81f});
      }
      fix(speed);
    }
  }

  private void sense(int type, long nanos, float[] values) {
    Sensor sensor = sensors.getDefaultSensor(type);
    shadowOf(sensors).sendSensorEventToListeners(
        new SensorEvent(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, nanos, values), sensor);
  }

  private static long count(List<GallevoEvent> events, GallevoEventType type) {
    return events.stream().filter(e -> e.eventType == type).count();
  }
}
