/*
 * Runs the SDK's scheduled jobs by finding the alarm intent scheduled for a job tag and starting
 * GallevoJobService with it. Each test sets up the SDK first. It then prepares the store,
 * preferences or backend account and waits for a side effect: a job timestamp in preferences,
 * messages on the queue, debug data, or the service stopping itself. jobIntent needs the alarm to
 * be scheduled at the time it is called, so an intent can be read before a teardown and fired
 * after it.
 */
package com.gallevo.sdk.services;

import static com.gallevo.sdk.TestSdk.QUEUE;
import static com.gallevo.sdk.TestSdk.points;
import static com.gallevo.sdk.TestSdk.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.Samples;
import com.gallevo.sdk.TestSdk;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.thrift.Data;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.thrift.ZDRTripType;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.TripUploadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import backend.Backend;

/** The SDK's scheduled jobs, each started from the alarm the JobDispatcher stand-in set for it. */
@RunWith(RobolectricTestRunner.class)
public class GallevoJobsTest {

  @Test
  public void uploadJobSendsTheRecordedDriveToTheQueue() throws Exception {
    Context context = setUp();
    DataStore store = DataStore.getInstance();
    // Two minutes back, so all 60 fixes and the trip end lie in the past.
    long t0 = Clock.getTimestamp() - 120_000;
    List<GPS> fixes = new ArrayList<>();
    for (int i = 0; i < 60; i++) {
      // Moves 0.0002° east per fix at 15 m/s, heading 90°.
      fixes.add(Samples.gps(t0 + i * 1000L, 37.35, -121.99 + i * 0.0002, 15, 90));
      store.addDataPoint(fixes.get(i));
    }
    Trip trip = new Trip();
    trip.timestamp = t0;
    trip.timestampEnd = t0 + 59_000L;
    trip.tripTypeV2 = ZDRTripType.Drive;
    trip.state = Trip.TripState.ENDED;
    TripUploadUtils.saveTrip(SdkPreferences.getInstance(context), store, trip);
    store.flushIfNeeded(true);
    // Before the upload, nothing is marked as uploaded.
    assertEquals(0, store.getClientSnapshot().getUploadWatermark(ZDRDataType.GPS));

    // Raw GPS goes up only with a debug upload (the sample account's config).
    assertTrue(Gallevo.uploadAllDebugDataAndLogs(context).isSuccess());
    runJob(context, "gallevo_required_UPLOAD");
    SdkPreferences prefs = SdkPreferences.getInstance(context);
    // Polls until the upload job records that it ran.
    assertTrue(TestSdk.runUntil(() -> prefs.getLastUploadJobTimestamp() > 0));

    List<Object> sentFixes = new ArrayList<>();
    Map<String, Object> summary = null;
    for (Data data : sent(QUEUE)) {
      if (data.dataType == ZDRDataType.GPS) {
        // GPS points from all messages are concatenated in send order. For TripSummary only the
        // first point is kept.
        sentFixes.addAll(points(data));
      } else if (data.dataType == ZDRDataType.TripSummary) {
        summary = points(data).get(0);
      }
    }
    // Every fix is sent exactly once, in order, with exact coordinates (delta 0).
    assertEquals(fixes.size(), sentFixes.size());
    for (int i = 0; i < fixes.size(); i++) {
      Map<?, ?> sent = (Map<?, ?>) sentFixes.get(i);
      assertEquals(fixes.get(i).timestamp, sent.get("timestamp"));
      assertEquals(fixes.get(i).latitude, (Double) sent.get("latitude"), 0);
      assertEquals(fixes.get(i).longitude, (Double) sent.get("longitude"), 0);
    }
    Map<?, ?> sentTrip = (Map<?, ?>) summary.get("trip");
    assertEquals(t0, sentTrip.get("timestamp"));
    assertEquals(t0 + 59_000L, sentTrip.get("timestampEnd"));

    ClientSnapshot snapshot = store.getClientSnapshot();
    // The GPS watermark moves to the last fix sent. The trip summary watermark is the trip's
    // start, t0.
    assertEquals(fixes.get(59).timestamp, snapshot.getUploadWatermark(ZDRDataType.GPS));
    assertEquals(t0, snapshot.getUploadWatermark(ZDRDataType.TripSummary));
  }

  @Test
  public void uploadJobPostsDebugData() throws Exception {
    Context context = setUp();
    SdkPreferences prefs = SdkPreferences.getInstance(context);
    // A day's SDK metrics are due: the job's own metrics event stores them as debug data, which the
    // next upload posts.
    prefs.setLastSdkMetricTimestamp(Clock.getTimestamp() - 2 * 86_400_000L);
    runJob(context, "gallevo_required_UPLOAD");
    assertTrue(TestSdk.runUntil(() -> prefs.getLastUploadJobTimestamp() > 0));
    // A second run is needed because the debug data stored by the first run is posted only by the
    // next upload.
    runJob(context, "gallevo_required_UPLOAD");
    assertTrue(TestSdk.runUntil(() -> !Backend.debugData(TestSdk.SDK_KEY).isEmpty()));
    assertEquals("SdkMetric", Backend.debugData(TestSdk.SDK_KEY).get(0).get("type").getAsString());
  }

  @Test
  public void cleanupJobDeletesWhatWasUploaded() throws Exception {
    Context context = setUp();
    DataStore store = DataStore.getInstance();
    // Ten fixes at t0 … t0+9000.
    long t0 = Clock.getTimestamp() - 60_000;
    for (int i = 0; i < 10; i++) {
      store.addDataPoint(Samples.gps(t0 + i * 1000L, 37.35, -121.99, 15, 90));
    }
    ClientSnapshot snapshot = store.getClientSnapshot();
    // The clock moves 1 s before the snapshot is stamped with the current time.
    SystemClock.sleep(1000);
    // Marks the fixes at t0 … t0+4000 as uploaded. Cleanup should leave the five from t0+5000 on.
    snapshot.setUploadWatermark(ZDRDataType.GPS, t0 + 4000L);
    snapshot.timestamp = Clock.getTimestamp();
    store.addDataPoint(snapshot);
    store.flushIfNeeded(true);

    runJob(context, "gallevo_required_CLEANUP");
    SdkPreferences prefs = SdkPreferences.getInstance(context);
    assertTrue(TestSdk.runUntil(() -> prefs.getLastCleanupJobTimestamp() > 0));

    List<GPS> left = store.getGpsPoints(0, Clock.getTimestamp());
    assertEquals(5, left.size());
    assertEquals(t0 + 5000L, left.get(0).timestamp);
    List<ClientSnapshot> snapshots =
        store.getDataPoints(ClientSnapshot.class, 0, Clock.getTimestamp(), -1);
    // Only one snapshot remains, and it still carries the watermark set above.
    assertEquals(1, snapshots.size());
    assertEquals(t0 + 4000L, snapshots.get(0).getUploadWatermark(ZDRDataType.GPS));
  }

  @Test
  public void killSwitchPollWithARevokedKeyTearsTheSdkDown() throws Exception {
    Context context = setUp();
    // Read while the upload job is still scheduled. It is fired below, after the teardown.
    Intent upload = jobIntent(context, "gallevo_required_UPLOAD");
    Backend.Account account = Backend.data().accounts.stream()
        .filter(a -> a.sdkKey.equals(TestSdk.SDK_KEY)).findFirst().get();
    // Changes the key in the backend's account. The finally block restores it so later use of the
    // same account still works.
    account.sdkKey = "revoked-key";
    try {
      runJob(context, "gallevo_required_KILL_SWITCH_POLLER");
      assertTrue(TestSdk.runUntil(() -> !Gallevo.isSDKSetup(context)));
    } finally {
      account.sdkKey = TestSdk.SDK_KEY;
    }
    // Teardown cleared both the internal setup flag and the saved configuration.
    assertFalse(SdkPreferences.getInstance(context).isSdkSetupInternally());
    assertNull(SdkPreferences.getInstance(context).getConfiguration());

    // A job scheduled before the teardown finds no SDK when it fires and is finished at once.
    GallevoJobService service = run(upload);
    assertTrue(TestSdk.runUntil(() -> shadowOf(service).isStoppedBySelf()));
    // The stopped job sent nothing to the queue.
    assertTrue(Backend.sqsMessages(QUEUE).isEmpty());
  }

  @Test
  public void lameDuckJobUploadsAnEarlierDriversDataAndDeletesItsStore() throws Exception {
    Context context = setUp();
    // Captured before the teardown, while the first driver's id is still in preferences.
    String earlier = SdkPreferences.getInstance(context).getDriverId();
    assertTrue(TestSdk.call(cb -> Gallevo.teardown(context, cb)).isSuccess());
    GallevoConfiguration next = new GallevoConfiguration(TestSdk.SDK_KEY, "driver-2");
    assertTrue(TestSdk.setup(context, next).isSuccess());
    // Drops earlier backend messages, so the queue's first message comes from this job.
    Backend.clear();

    GallevoJobService service = runJob(context, "gallevo_lame_duck");
    assertTrue(TestSdk.runUntil(() -> shadowOf(service).isStoppedBySelf()));
    Data driver = sent(QUEUE).get(0);
    assertEquals(ZDRDataType.Driver, driver.dataType);
    // driverId is the earlier stored id, and userId is the first configuration's "driver-1".
    assertEquals(earlier, driver.driverId);
    assertEquals("driver-1", driver.userId);
    // The earlier driver's database file no longer exists.
    assertFalse(Arrays.asList(context.databaseList()).contains(DataStore.dbFileName(earlier)));
  }

  private static Context setUp() throws Exception {
    Context context = TestSdk.start();
    GallevoConfiguration configuration = new GallevoConfiguration(TestSdk.SDK_KEY, "driver-1");
    assertTrue(TestSdk.setup(context, configuration).isSuccess());
    return context;
  }

  /** Starts GallevoJobService with the intent of the alarm the dispatcher stand-in set for tag. */
  private static GallevoJobService runJob(Context context, String tag) {
    return run(jobIntent(context, tag));
  }

  private static Intent jobIntent(Context context, String tag) {
    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Returns the first scheduled alarm whose intent carries this tag. If there is none, it fails
    // with AssertionError.
    for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
      Intent intent = shadowOf(alarm.operation).getSavedIntent();
      if (tag.equals(intent.getStringExtra("tag"))) {
        return intent;
      }
    }
    throw new AssertionError("no job scheduled as " + tag);
  }

  private static GallevoJobService run(Intent job) {
    // Creates the service, delivers the intent through startCommand(0, 0) and returns the instance
    // so callers can check whether it stopped itself.
    return Robolectric.buildService(GallevoJobService.class, job).create().startCommand(0, 0).get();
  }
}
