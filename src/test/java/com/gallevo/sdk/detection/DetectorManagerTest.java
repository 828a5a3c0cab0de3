/*
 * Builds a DetectorManager whose stored authentication turns on exactly one trip-detection flag.
 * Each test synthesizes trips with Samples and orders them as the detectors would receive them.
 * onWorker runs feed and endTrip on the SDK's looper, and the resulting trip type is checked. All
 * managers share the store and a single-thread executor. The transit test shuts that executor down
 * to wait for its tile download.
 */
package com.gallevo.sdk.detection;

import static com.gallevo.sdk.Samples.T0;
import static com.gallevo.sdk.Samples.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.Samples;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.DataPointMessage;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.thrift.TripDetectionSdkConfig;
import com.gallevo.sdk.thrift.TripDetectionSdkConfig.TripDetectionSdkConfigField;
import com.gallevo.sdk.thrift.ZDRTripType;
import com.gallevo.sdk.utilities.GallevoAuthenticateResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetectorManagerTest {
  /**
   * Later trips are offset by an hour so they don't overlap earlier ones in the shared store.
   */
  private static final long HOUR = 3_600_000L;
  private Context context;
  private DataStore store;
  private ScheduledExecutorService executor;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    store = Samples.store();
    executor = Executors.newSingleThreadScheduledExecutor();
    // the driver exits to the left where people drive on the right
    shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
  }

  @After
  public void tearDown() {
    executor.shutdownNow();
    // Clears the stored configuration and authentication that manager() saved.
    SdkPreferences.getInstance(context).clear();
  }

  @Test
  public void bicycleTripAndCarTripToldApart() throws Exception {
    DetectorManager manager = manager(TripDetectionSdkConfigField.CYCLING_CLASSIFIER_ENABLED);
    // A slow ride with a large shake should read as Bicycle; a fast, steady one as Drive.
    assertEquals(ZDRTripType.Bicycle, onWorker(() -> classify(manager, ride(T0, 5, 1.5))));
    assertEquals(ZDRTripType.Drive, onWorker(() -> classify(manager, ride(T0 + HOUR, 15, 0.2))));
  }

  @Test
  public void driverAndPassengerToldApartByExitSide() throws Exception {
    DetectorManager manager = manager(TripDetectionSdkConfigField.DRIVER_PASSENGER_DETECTION_ENABLED);
    // turn 1 rotates left and −1 rotates right. Left is expected to classify as Driver.
    assertEquals(ZDRTripType.Driver, onWorker(() -> classify(manager, stopAndExit(T0, 1))));
    assertEquals(ZDRTripType.Passenger, onWorker(() -> classify(manager, stopAndExit(T0 + HOUR, -1))));
  }

  @Test
  public void transitTripAlongRailTile() throws Exception {
    Backend.start();
    DetectorManager manager = manager(TripDetectionSdkConfigField.TRANSIT_CLASSIFIER_ENABLED);
    // a train on the first leg of backend.json's railway, then a car 1.8 km east of it
    List<GPS> train = new ArrayList<>();
    for (int i = 0; i < 60; i++) {
      // `along` grows 25/11,970 per second. At i = 59 it is about 0.123, moving latitude about
      // 0.0123° and longitude about 0.0062°.
      double along = i * 25 / 11_970.0;
      train.add(Samples.gps(T0 + i * 1000L, 37.3 + 0.1 * along, -121.98 + 0.05 * along, 25, 22));
    }
    List<GPS> car = new ArrayList<>();
    for (GPS fix : train) {
      car.add(Samples.gps(fix.timestamp + HOUR, fix.latitude, fix.longitude + 0.02, 25, 22));
    }
    // Both tracks are stored before any feeding, so the detectors can read either from the store.
    Samples.save(store, train);
    Samples.save(store, car);

    // the tile is downloaded on the executor and handed to the detector on the worker thread
    onWorker(() -> feed(manager, train));
    // Lets queued work finish, then waits up to 20 s. After this the executor takes no new tasks.
    executor.shutdown();
    assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
    // The train's last fix is passed as the trip end directly.
    assertEquals(ZDRTripType.Transit, onWorker(() -> manager.endTrip(last(train), false)));
    assertEquals(ZDRTripType.Transit, manager.getTripType(false));
    // now from the stored tile
    assertEquals(ZDRTripType.Drive, onWorker(() -> manager.endTrip(feed(manager, car), false)));
  }

  /** A manager with one server flag on, the config stored as after an authentication. */
  private DetectorManager manager(TripDetectionSdkConfigField flag) {
    SdkPreferences preferences = SdkPreferences.getInstance(context);
    // Clearing first keeps flags from an earlier manager() call out of this one.
    preferences.clear();
    preferences.saveConfiguration(new GallevoConfiguration("test-sdk-key-fleet", Samples.DRIVER_ID));
    preferences.setDriverId(Samples.DRIVER_ID);
    preferences.setSdkSetupInternally(true);
    DataPointMessage config = new DataPointMessage();
    config.tripDetection = new TripDetectionSdkConfig();
    // Sets only this flag; every other config field is left unset.
    config.tripDetection.setFieldValue(flag, true);
    GallevoAuthenticateResponse response = new GallevoAuthenticateResponse(config, 200);
    // Marks the saved response as having come from the network.
    response.isNetworkResponse = true;
    preferences.saveAuthenticationResponse(response);
    return new DetectorManager(context, store, executor);
  }

  /**
   * Feeds the trip; the last fix with the vehicle moving, which TripManager gives endTrip as the
   * trip's end.
   */
  private static GPS feed(DetectorManager manager, List<? extends DataPoint> trip) {
    // Detectors start at the first point's time, whether that is a fix or a motion sample.
    manager.startDetectors(trip.get(0).timestamp);
    GPS lastGps = null;
    for (DataPoint point : trip) {
      if (point instanceof GPS) {
        manager.processGps((GPS) point);
        // Only fixes at or above 2.2352 m/s replace lastGps. If none qualifies, null is returned.
        lastGps = ((GPS) point).estimatedSpeed >= 2.2352 ? (GPS) point : lastGps;
      } else {
        manager.processMotion((Motion) point);
      }
    }
    return lastGps;
  }

  private static ZDRTripType classify(DetectorManager manager, List<DataPoint> trip) {
    ZDRTripType type = manager.endTrip(feed(manager, trip), false);
    // The type endTrip returns must match the one getTripType(false) reports afterwards.
    assertEquals(type, manager.getTripType(false));
    return type;
  }

  /** 3 min at about speed m/s, the phone shaken in a circle at 1.3 Hz with the given amplitude. */
  private static List<DataPoint> ride(long t0, double speed, double shake) {
    double[] speeds = new double[180];
    for (int i = 0; i < speeds.length; i++) {
      // Speed varies by ±1 m/s with a period of about 94 s (2π·15).
      speeds[i] = speed + Math.sin(i / 15.0);
    }
    List<DataPoint> points = new ArrayList<>(Samples.drive(t0, 37.2, -121.9, 0, speeds));
    // Motion every 200 ms for 180 s is 900 samples.
    for (long t = 0; t < 180_000; t += 200) {
      double phase = 2 * Math.PI * 1.3 * t / 1000.0;
      // x = shake·sin and z = shake·cos trace a circle of radius shake in the x–z plane.
      points.add(Samples.motion(t0 + t, shake * Math.sin(phase), 0, shake * Math.cos(phase), 0));
    }
    return sorted(points);
  }

  /**
   * 1 min at 10 m/s heading north, a stop, and 3 s after it the phone's owner turns 90 degrees to
   * get out: turn 1 to the left, -1 to the right.
   */
  private static List<DataPoint> stopAndExit(long t0, int turn) {
    // The last 15 entries stay 0, so the drive ends with 15 s stopped.
    double[] speeds = new double[75];
    for (int i = 0; i < 60; i++) {
      speeds[i] = 10;
    }
    List<DataPoint> points = new ArrayList<>(Samples.drive(t0, 37.2, -121.9, 0, speeds));
    for (long t = 0; t < 75_000; t += 200) {
      // `turned` ramps from 0 at 62 s to 1 at 64 s. For example, at 63 s it is 0.5, a 45° turn.
      double turned = Math.min(1, Math.max(0, (t - 62_000) / 2000.0));
      points.add(Samples.motion(t0 + t, 0, 0, 0, turn * turned * Math.PI / 2));
    }
    return sorted(points);
  }

  /** In the order they reach the detectors: fixes smoothed, 7 s late, motion at once. */
  private static List<DataPoint> sorted(List<DataPoint> points) {
    // A fix at 10,000 ms sorts as 17,000, after motion samples up to 16,800 ms.
    points.sort(Comparator.comparingLong(p -> p.timestamp + (p instanceof GPS ? 7000 : 0)));
    return points;
  }

  /** Runs work on the SDK's worker thread, as the SDK calls its detectors, once queued work is done. */
  private static <T> T onWorker(Callable<T> work) throws Exception {
    FutureTask<T> task = new FutureTask<>(work);
    new Handler(ThreadDispatcher.getLooper()).post(task);
    // Runs the looper until its queue is empty, so the posted task has finished before get().
    shadowOf(ThreadDispatcher.getLooper()).idle();
    return task.get();
  }
}
