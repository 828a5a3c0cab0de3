package com.gallevo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.gallevo.sdk.core.ThreadDispatcher;

import org.robolectric.RuntimeEnvironment;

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

  /** Starts the backend stand-in and gives the device the ANDROID_ID every phone has. */
  public static Context start() throws Exception {
    Backend.start();
    delivered.clear();
    Context context = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
        "a1b2c3d4e5f60718");
    return context;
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
