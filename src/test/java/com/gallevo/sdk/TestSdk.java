/*
 * Shared helpers for the SDK tests, all run on Robolectric with static state that outlives each
 * test. start() resets the local Backend, runs restart() to wipe the SDK's in-memory singletons as
 * a process death would, clears delivered and registers the app-side Receiver. Receiver appends
 * each callback's payload to delivered, so tests read results by order or type. runUntil, settle
 * and tick pump the SDK's worker looper and the main looper, since nothing runs there by itself.
 * call and setup turn callback operations into blocking ones. locationOn, fix, activity and drive
 * feed location and activity data into the SDK. sent and points decode what the SDK uploaded to
 * the queue.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.services.GallevoJobScheduler;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.thrift.Data;
import com.gallevo.sdk.utilities.Clock;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

import backend.Backend;

/**
 * Shared by the SDK's tests: the backend stand-in with its sample account, the app-side receiver
 * and notification provider the SDK is set up with, and a loop that runs the SDK's loopers.
 */
public final class TestSdk {
  /**
   * The key the Backend accepts for the sample account; any other key makes setup fail with
   * INVALID_SDK_KEY.
   */
  public static final String SDK_KEY = "test-sdk-key-fleet";
  /** The sample account's upload queue. */
  public static final String QUEUE = "123456789012/fleet-upload";

  /** What the SDK delivered to the app, in order: each callback's payload. */
  public static final List<Object> delivered = new ArrayList<>();

  /** The first payload of this type the SDK delivered, or null. */
  public static <T> T delivered(Class<T> type) {
    // isInstance also matches subclasses, and only the earliest match is returned.
    return delivered.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
  }

  /**
   * Setup is given this class; each callback only records its payload, and a permission change
   * arrives as a Boolean.
   */
  public static class Receiver extends GallevoBroadcastReceiver {
    @Override public void onDriveStart(Context c, DriveStartInfo info) { delivered.add(info); }
    @Override public void onDriveEnd(Context c, EstimatedDriveInfo info) { delivered.add(info); }
    @Override public void onDriveResume(Context c, DriveResumeInfo info) { delivered.add(info); }
    @Override public void onDriveAnalyzed(Context c, AnalyzedDriveInfo info) { delivered.add(info); }
    @Override public void onAccident(Context c, AccidentInfo info) { delivered.add(info); }
    @Override public void onLocationPermissionsChange(Context c, boolean granted) { delivered.add(granted); }
    @Override public void onLocationSettingsChange(Context c, GallevoLocationSettingsResult r) { delivered.add(r); }
  }

  /**
   * Both notification kinds get the same container, with id 1.
   */
  public static class Notifications implements GallevoNotificationProvider {
    @Override public GallevoNotificationContainer getInDriveNotificationContainer(Context c) {
      return container(c);
    }

    @Override public GallevoNotificationContainer getMaybeInDriveNotificationContainer(Context c) {
      return container(c);
    }

    private static GallevoNotificationContainer container(Context c) {
      // The small icon is set because Android requires one on a notification.
      Notification n = new NotificationCompat.Builder(c, "test")
          .setSmallIcon(android.R.drawable.ic_dialog_info).build();
      return new GallevoNotificationContainer(1, n);
    }
  }

  /**
   * Starts the backend stand-in with nothing received yet, gives the device the ANDROID_ID and
   * battery state every phone has and registers the app's receiver (an app declares it in its
   * manifest). The SDK starts as in a new process.
   */
  public static Context start() throws Exception {
    Backend.start();
    // Clearing right after start removes whatever the Backend received in an earlier test.
    Backend.clear();
    // restart runs before delivered is cleared, so any payload delivered while the old SDK state
    // winds down is cleared as well.
    restart();
    delivered.clear();
    Context context = RuntimeEnvironment.getApplication();
    context.registerReceiver(new Receiver(), new IntentFilter());
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
        "a1b2c3d4e5f60718");
    // Sticky, so a later registerReceiver with a null receiver still returns it; EXTRA_PLUGGED 0
    // means the device is on battery.
    context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    return context;
  }

  /**
   * Forgets what the SDK holds in memory, as when its process dies; what it stored (preferences,
   * databases) stays.
   */
  public static void restart() throws Exception {
    // The old process's executor dies with it: its running task ends, what it had queued is
    // dropped, and what that task posted to the SDK's looper runs first, so it finds the state it
    // expects.
    Object sdk = getStatic(GallevoImpl.class, "instance");
    // The private executorService field is read by reflection; on the first start there is no
    // instance and nothing to shut down.
    ScheduledThreadPoolExecutor executor =
        sdk == null ? null : (ScheduledThreadPoolExecutor) get(sdk, "executorService");
    if (executor != null) {
      // With this policy, shutdown drops delayed tasks instead of running them, and
      // awaitTermination lets the running task finish; the assert fails if that takes over 20 s.
      executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
      executor.shutdown();
      assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
    }
    // The reset runs on the SDK's own thread, so no task there sees a half-reset store.
    AtomicReference<Exception> failure = new AtomicReference<>();
    // An exception inside the looper would not reach this caller, so it is kept in failure and
    // rethrown on the test thread after idle runs the task.
    ThreadDispatcher.postToWorker(() -> {
      try {
        forget();
      } catch (Exception e) {
        failure.set(e);
      }
    });
    // idle runs the posted reset now, together with anything the old executor's last task posted
    // before it.
    shadowOf(ThreadDispatcher.getLooper()).idle();
    if (failure.get() != null) {
      throw failure.get();
    }
  }

  private static void forget() throws Exception {
    if (DataStore.getInstance() != null) {
      DataStore.getInstance().closeStore();
    }
    DataStore.clear();
    // Every activity-recognition PendingIntent is removed, so activity() later sends only to what
    // the new SDK instance registers.
    for (PendingIntent intent : ActivityRecognition.ActivityRecognitionApi.getRegisteredIntents()) {
      ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(null, intent);
    }
    // Nulling these static singletons makes their next getInstance build fresh objects.
    setStatic(GallevoImpl.class, "instance", null);
    setStatic(LocalBroadcaster.class, "instance", null);
    setStatic(ThreadDispatcher.class, "appContext", null);
    setStatic(GallevoJobScheduler.class, "instance", null);
    // The existing SdkPreferences object is kept and its instance fields are overwritten with a
    // new object's, so references that other code already holds see the reset; static fields,
    // including instance, are left alone.
    Object preferences = getStatic(SdkPreferences.class, "instance");
    Constructor<SdkPreferences> constructor = SdkPreferences.class.getDeclaredConstructor();
    constructor.setAccessible(true);
    SdkPreferences fresh = constructor.newInstance();
    // Held as getInstance holds it, so another thread's getInstance waits for the reopened store.
    synchronized (SdkPreferences.class) {
      for (Field f : SdkPreferences.class.getDeclaredFields()) {
        if (!Modifier.isStatic(f.getModifiers())) {
          f.setAccessible(true);
          f.set(preferences, f.get(fresh));
        }
      }
      // Reopened at once on the new application's store, as the new process's first call would.
      SdkPreferences.getInstance(RuntimeEnvironment.getApplication());
    }
  }

  private static Object getStatic(Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(null);
  }

  private static Object get(Object owner, String name) throws Exception {
    // owner.getClass() is used, so the field must be declared on the runtime class itself, not on
    // a superclass.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  /** Runs the SDK's worker looper and the main looper until done holds (at most 20 s). */
  public static boolean runUntil(BooleanSupplier done) {
    // At most 2000 passes with 10 ms sleeps, about 20 s. The worker looper idles first, so work it
    // posts to the main looper runs in the same pass.
    for (int i = 0; i < 2000; i++) {
      shadowOf(ThreadDispatcher.getLooper()).idle();
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) {
        return true;
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    return false;
  }

  public static GallevoOperationResult setup(Context context, GallevoConfiguration configuration) {
    // Sets the SDK up with this class's Receiver and Notifications, so its callbacks land in
    // delivered.
    return call(
        cb -> Gallevo.setup(context, configuration, Receiver.class, Notifications.class, cb));
  }

  /** Runs the operation and the loopers until its callback came; what it reported. */
  public static GallevoOperationResult call(Consumer<GallevoOperationCallback> operation) {
    AtomicReference<GallevoOperationResult> result = new AtomicReference<>();
    // The callback stores its result, and runUntil stops at the first non-null one; an assert
    // fails if none arrives within about 20 s.
    operation.accept(result::set);
    assertTrue(runUntil(() -> result.get() != null));
    return result.get();
  }

  /** Grants the location permission and turns location, its GPS and network providers on. */
  public static LocationManager locationOn(Context context) {
    shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // The GPS feature, the location master switch and both providers must all be on for location
    // to count as fully enabled.
    shadowOf(context.getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
    LocationManager locations = context.getSystemService(LocationManager.class);
    shadowOf(locations).setLocationEnabled(true);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    return locations;
  }

  /** Android's location service reports a GPS fix accurate to 5 m, taken now. */
  public static void fix(LocationManager locations, double lat, double lon, double speed,
      int course) {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(lat);
    fix.setLongitude(lon);
    fix.setSpeed((float) speed);
    fix.setBearing(course);
    fix.setAccuracy(5);
    // The time comes from the SDK's Clock and the elapsed time from SystemClock, so the location
    // agrees with the SDK's notion of time.
    fix.setTime(Clock.getTimestamp());
    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf(locations).simulateLocation(fix);
  }

  /** Play services recognised the activity just now. */
  public static void activity(Context context, int type, int confidence) throws Exception {
    ActivityRecognitionResult result = new ActivityRecognitionResult(
        Arrays.asList(new DetectedActivity(type, confidence)), Clock.getTimestamp(),
        SystemClock.elapsedRealtime());
    for (PendingIntent intent : ActivityRecognition.ActivityRecognitionApi.getRegisteredIntents()) {
      // Every registered activity-recognition intent gets the result under the extra "result", and
      // settle then runs whatever the SDK does in response.
      intent.send(context, 0, new Intent().putExtra("result", result));
    }
    settle();
  }

  /** One fix a second from lat, moving north at speed m/s; the latitude reached. */
  public static double drive(LocationManager locations, double lat, int fixes, double speed) {
    for (int i = 0; i < fixes; i++) {
      // Each step advances the main looper by one second before reporting, so consecutive
      // locations are one second apart; at 20 m/s the latitude rises by about 0.00018° per step,
      // and the longitude stays at -121.95.
      tick(1000);
      lat += speed / Samples.METRES_PER_DEGREE;
      fix(locations, lat, -121.95, speed, 0);
      settle();
    }
    return lat;
  }

  public static void tick(long millis) {
    // idleFor moves the main looper's clock forward by millis and runs the tasks that fall due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    settle();
  }

  /** Runs the main and SDK loopers until both are idle. */
  public static void settle() {
    // runUntil's result is ignored, so if the loopers never go idle this returns quietly after
    // about 20 s.
    runUntil(() -> shadowOf(ThreadDispatcher.getLooper()).isIdle()
        && shadowOf(Looper.getMainLooper()).isIdle());
  }

  /** What the SDK sent to the queue: each message is Base64 of a binary thrift Data. */
  public static List<Data> sent(String queue) {
    List<Data> sent = new ArrayList<>();
    // Each body is Base64 text of a binary-protocol thrift Data, decoded in that order; a
    // malformed message fails the test.
    for (String body : Backend.sqsMessages(queue)) {
      Data data = new Data();
      try {
        new TDeserializer(new TBinaryProtocol.Factory())
            .deserialize(data, Base64.getDecoder().decode(body));
      } catch (TException e) {
        throw new AssertionError(e);
      }
      sent.add(data);
    }
    return sent;
  }

  /** The data points of a message: its gzipped EMBEDDED map {"data_points": [...]}. */
  @SuppressWarnings("unchecked")
  public static List<Map<String, Object>> points(Data data) throws Exception {
    byte[] zipped = new byte[data.data.remaining()];
    // duplicate() copies out the bytes without moving data.data's position, so the buffer can be
    // read again.
    data.data.duplicate().get(zipped);
    byte[] raw = new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes();
    Map<String, Object> map =
        (Map<String, Object>) read(ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN));
    return (List<Map<String, Object>>) map.get("data_points");
  }

  private static Object read(ByteBuffer in) {
    // Each value is one tag byte followed by its payload: 0 is null, 1 and 2 are false and true, 3
    // is an int, 4 a long, 5 a double, 6 a string, 7 a list and 8 a map. For example, tag 3
    // followed by the bytes 2A 00 00 00 reads as 42. get() returns a signed byte, so a tag of 0x80
    // or above comes out negative and reaches the default branch.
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
        // Lists and maps first give their element count as an int and then hold that many values,
        // read recursively; map keys are always strings.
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
      // An unknown tag stops parsing with an exception that names the tag.
      default: throw new IllegalArgumentException("tag " + tag);
    }
  }

  private static String string(ByteBuffer in) {
    // Strings are length-prefixed: an int byte count followed by that many UTF-8 bytes.
    byte[] bytes = new byte[in.getInt()];
    in.get(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  private TestSdk() {}
}
