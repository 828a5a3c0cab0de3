package com.gallevo.sdk.services;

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
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.TestSdk;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.thrift.Data;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.thrift.ZDRTripType;
import com.gallevo.sdk.upload.AccidentUploadTask;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.TripUploadUtils;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import backend.Backend;

/** The SDK's scheduled jobs, each started from the alarm the JobDispatcher stand-in set for it. */
@RunWith(RobolectricTestRunner.class)
public class GallevoJobsTest {
  private static final String QUEUE = "123456789012/fleet-upload";

  @Test
  public void uploadJobSendsTheRecordedDriveToTheQueue() throws Exception {
    Context context = setUp();
    DataStore store = DataStore.getInstance();
    long t0 = Clock.getTimestamp() - 120_000;
    List<GPS> fixes = new ArrayList<>();
    for (int i = 0; i < 60; i++) {
      fixes.add(gps(t0 + i * 1000L, 37.35, -121.99 + i * 0.0002));
      store.addDataPoint(fixes.get(i));
    }
    Trip trip = trip(t0, t0 + 59_000L);
    TripUploadUtils.saveTrip(SdkPreferences.getInstance(context), store, trip);
    store.flushIfNeeded(true);
    assertEquals(0, store.getClientSnapshot().getUploadWatermark(ZDRDataType.GPS));

    // Raw GPS goes up only with a debug upload (the sample account's config).
    assertTrue(Gallevo.uploadAllDebugDataAndLogs(context).isSuccess());
    runJob(context, "gallevo_required_UPLOAD");
    SdkPreferences prefs = SdkPreferences.getInstance(context);
    assertTrue(TestSdk.runUntil(() -> prefs.getLastUploadJobTimestamp() > 0));

    List<Object> sentFixes = new ArrayList<>();
    Map<String, Object> summary = null;
    for (String body : Backend.sqsMessages(QUEUE)) {
      Data data = data(body);
      if (data.dataType == ZDRDataType.GPS) {
        sentFixes.addAll(points(data));
      } else if (data.dataType == ZDRDataType.TripSummary) {
        summary = points(data).get(0);
      }
    }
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
    runJob(context, "gallevo_required_UPLOAD");
    assertTrue(TestSdk.runUntil(() -> !Backend.debugData(TestSdk.SDK_KEY).isEmpty()));
    assertEquals("SdkMetric", Backend.debugData(TestSdk.SDK_KEY).get(0).get("type").getAsString());
  }

  @Test
  public void accidentUploadSendsTheTripAndItsEvents() throws Exception {
    Context context = setUp();
    DataStore store = DataStore.getInstance();
    long t0 = Clock.getTimestamp() - 60_000;
    Trip trip = trip(t0, 0);
    Event accident = new Event();
    accident.timestamp = t0 + 30_000;
    accident.timestampEnd = t0 + 31_000;
    accident.eventType = ZDREventType.Accident;
    store.addDataPoint(accident);
    store.flushIfNeeded(true);

    new AccidentUploadTask(context, store, trip, t0 + 31_000).run();

    List<String> sent = Backend.sqsMessages(QUEUE);
    assertEquals(1, sent.size());
    Data data = data(sent.get(0));
    assertEquals(ZDRDataType.AccidentSummary, data.dataType);
    Map<String, Object> summary = points(data).get(0);
    assertEquals(t0, ((Map<?, ?>) summary.get("trip")).get("timestamp"));
    List<?> events = (List<?>) summary.get("events");
    assertEquals(1, events.size());
    assertEquals(accident.timestamp, ((Map<?, ?>) events.get(0)).get("timestamp"));
  }

  @Test
  public void cleanupJobDeletesWhatWasUploaded() throws Exception {
    Context context = setUp();
    DataStore store = DataStore.getInstance();
    long t0 = Clock.getTimestamp() - 60_000;
    for (int i = 0; i < 10; i++) {
      store.addDataPoint(gps(t0 + i * 1000L, 37.35, -121.99));
    }
    ClientSnapshot snapshot = store.getClientSnapshot();
    SystemClock.sleep(1000);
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
    assertEquals(1, snapshots.size());
    assertEquals(t0 + 4000L, snapshots.get(0).getUploadWatermark(ZDRDataType.GPS));
  }

  @Test
  public void killSwitchPollWithARevokedKeyTearsTheSdkDown() throws Exception {
    Context context = setUp();
    Intent upload = jobIntent(context, "gallevo_required_UPLOAD");
    Backend.Account account = Backend.data().accounts.stream()
        .filter(a -> a.sdkKey.equals(TestSdk.SDK_KEY)).findFirst().get();
    account.sdkKey = "revoked-key";
    try {
      runJob(context, "gallevo_required_KILL_SWITCH_POLLER");
      assertTrue(TestSdk.runUntil(() -> !Gallevo.isSDKSetup(context)));
    } finally {
      account.sdkKey = TestSdk.SDK_KEY;
    }
    assertFalse(SdkPreferences.getInstance(context).isSdkSetupInternally());
    assertNull(SdkPreferences.getInstance(context).getConfiguration());

    // A job scheduled before the teardown finds no SDK when it fires and is finished at once.
    GallevoJobService service = run(upload);
    assertTrue(TestSdk.runUntil(() -> shadowOf(service).isStoppedBySelf()));
    assertTrue(Backend.sqsMessages(QUEUE).isEmpty());
  }

  @Test
  public void lameDuckJobUploadsAnEarlierDriversDataAndDeletesItsStore() throws Exception {
    Context context = setUp();
    String earlier = SdkPreferences.getInstance(context).getDriverId();
    AtomicReference<GallevoOperationResult> tornDown = new AtomicReference<>();
    Gallevo.teardown(context, tornDown::set);
    assertTrue(TestSdk.runUntil(() -> tornDown.get() != null));
    GallevoConfiguration next = new GallevoConfiguration(TestSdk.SDK_KEY, "driver-2");
    assertTrue(TestSdk.setup(context, next).isSuccess());
    Backend.clear();

    GallevoJobService service = runJob(context, "gallevo_lame_duck");
    assertTrue(TestSdk.runUntil(() -> shadowOf(service).isStoppedBySelf()));
    Data driver = data(Backend.sqsMessages(QUEUE).get(0));
    assertEquals(ZDRDataType.Driver, driver.dataType);
    assertEquals(earlier, driver.driverId);
    assertEquals("driver-1", driver.userId);
    assertFalse(Arrays.asList(context.databaseList()).contains(DataStore.dbFileName(earlier)));
  }

  private static Context setUp() throws Exception {
    Context context = TestSdk.start();
    Backend.clear();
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
    for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
      Intent intent = shadowOf(alarm.operation).getSavedIntent();
      if (tag.equals(intent.getStringExtra("tag"))) {
        return intent;
      }
    }
    throw new AssertionError("no job scheduled as " + tag);
  }

  private static GallevoJobService run(Intent job) {
    return Robolectric.buildService(GallevoJobService.class, job).create().startCommand(0, 0).get();
  }

  private static GPS gps(long timestamp, double lat, double lon) {
    GPS.GpsBuilder b = new GPS.GpsBuilder();
    b.timestamp = timestamp;
    b.latitude = b.smoothedLatitude = lat;
    b.longitude = b.smoothedLongitude = lon;
    b.rawSpeed = b.estimatedSpeed = 15;
    b.course = 90;
    b.horizontalAccuracy = 10;
    return b.build();
  }

  private static Trip trip(long start, long end) {
    Trip trip = new Trip();
    trip.timestamp = start;
    trip.timestampEnd = end;
    trip.tripTypeV2 = ZDRTripType.Drive;
    trip.state = Trip.TripState.ENDED;
    return trip;
  }

  /** A queue message: Base64 of a binary thrift Data. */
  private static Data data(String body) throws Exception {
    Data data = new Data();
    new TDeserializer(new TBinaryProtocol.Factory())
        .deserialize(data, Base64.getDecoder().decode(body));
    return data;
  }

  /** The data points of a message: its gzipped EMBEDDED map {"data_points": [...]}. */
  @SuppressWarnings("unchecked")
  private static List<Map<String, Object>> points(Data data) throws Exception {
    byte[] zipped = new byte[data.data.remaining()];
    data.data.duplicate().get(zipped);
    byte[] raw = new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes();
    Map<String, Object> map =
        (Map<String, Object>) read(ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN));
    return (List<Map<String, Object>>) map.get("data_points");
  }

  private static Object read(ByteBuffer in) {
    int tag = in.get();
    switch (tag) {
      case 0: return null;
      case 1: return false;
      case 2: return true;
      case 3: return in.getInt();
      case 4: return in.getLong();
      case 5: return in.getDouble();
      case 6: return string(in);
      case 7: {
        List<Object> list = new ArrayList<>();
        for (int n = in.getInt(); n > 0; n--) {
          list.add(read(in));
        }
        return list;
      }
      case 8: {
        Map<String, Object> map = new HashMap<>();
        for (int n = in.getInt(); n > 0; n--) {
          map.put(string(in), read(in));
        }
        return map;
      }
      default: throw new IllegalArgumentException("tag " + tag);
    }
  }

  private static String string(ByteBuffer in) {
    byte[] bytes = new byte[in.getInt()];
    in.get(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
