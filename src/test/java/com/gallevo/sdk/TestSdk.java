package com.gallevo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.services.GallevoJobScheduler;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.google.android.gms.location.ActivityRecognition;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Shared by the SDK's tests: the backend stand-in with its sample account, the app-side receiver
 * and notification provider the SDK is set up with, and a loop that runs the SDK's loopers.
 */
public final class TestSdk {
  public static final String SDK_KEY = "test-sdk-key-fleet";

  /** What the SDK delivered to the app, in order: each callback's payload. */
  public static final List<Object> delivered = new ArrayList<>();

  public static class Receiver extends GallevoBroadcastReceiver {
    @Override public void onDriveStart(Context c, DriveStartInfo info) { delivered.add(info); }
    @Override public void onDriveEnd(Context c, EstimatedDriveInfo info) { delivered.add(info); }
    @Override public void onDriveResume(Context c, DriveResumeInfo info) { delivered.add(info); }
    @Override public void onDriveAnalyzed(Context c, AnalyzedDriveInfo info) { delivered.add(info); }
    @Override public void onAccident(Context c, AccidentInfo info) { delivered.add(info); }
    @Override public void onLocationPermissionsChange(Context c, boolean granted) { delivered.add(granted); }
    @Override public void onLocationSettingsChange(Context c, GallevoLocationSettingsResult r) { delivered.add(r); }
  }

  public static class Notifications implements GallevoNotificationProvider {
    @Override public GallevoNotificationContainer getInDriveNotificationContainer(Context c) {
      return container(c);
    }

    @Override public GallevoNotificationContainer getMaybeInDriveNotificationContainer(Context c) {
      return container(c);
    }

    private static GallevoNotificationContainer container(Context c) {
      Notification n = new NotificationCompat.Builder(c, "test")
          .setSmallIcon(android.R.drawable.ic_dialog_info).build();
      return new GallevoNotificationContainer(1, n);
    }
  }

  /**
   * Starts the backend stand-in, gives the device the ANDROID_ID and battery state every phone has
   * and registers the app's receiver (an app declares it in its manifest). The SDK starts as in a
   * new process.
   */
  public static Context start() throws Exception {
    Backend.start();
    restart();
    delivered.clear();
    Context context = RuntimeEnvironment.getApplication();
    context.registerReceiver(new Receiver(), new IntentFilter());
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
        "a1b2c3d4e5f60718");
    context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    return context;
  }

  /**
   * Forgets what the SDK holds in memory, as when its process dies; what it stored (preferences,
   * databases) stays.
   */
  public static void restart() throws Exception {
    // What the old process left on the SDK's looper runs first, so it finds the state it expects.
    shadowOf(ThreadDispatcher.getLooper()).idle();
    if (DataStore.getInstance() != null) {
      DataStore.getInstance().closeStore();
    }
    DataStore.clear();
    for (PendingIntent intent : ActivityRecognition.ActivityRecognitionApi.getRegisteredIntents()) {
      ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(null, intent);
    }
    setStatic(GallevoImpl.class, "instance", null);
    setStatic(LocalBroadcaster.class, "instance", null);
    setStatic(ThreadDispatcher.class, "appContext", null);
    setStatic(GallevoJobScheduler.class, "instance", null);
    Field field = SdkPreferences.class.getDeclaredField("instance");
    field.setAccessible(true);
    Constructor<SdkPreferences> constructor = SdkPreferences.class.getDeclaredConstructor();
    constructor.setAccessible(true);
    SdkPreferences fresh = constructor.newInstance();
    for (Field f : SdkPreferences.class.getDeclaredFields()) {
      if (!Modifier.isStatic(f.getModifiers())) {
        f.setAccessible(true);
        f.set(field.get(null), f.get(fresh));
      }
    }
    // Reopened at once on the new application's store, as the new process's first call would.
    SdkPreferences.getInstance(RuntimeEnvironment.getApplication());
  }

  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  /** Runs the SDK's worker looper and the main looper until done holds (at most 20 s). */
  public static boolean runUntil(BooleanSupplier done) {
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
    AtomicReference<GallevoOperationResult> result = new AtomicReference<>();
    Gallevo.setup(context, configuration, Receiver.class, Notifications.class, result::set);
    runUntil(() -> result.get() != null);
    return result.get();
  }

  private TestSdk() {}
}
