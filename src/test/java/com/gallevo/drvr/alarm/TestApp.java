package com.gallevo.drvr.alarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.gallevo.drvr.alarm.manager.AppBroadcastManager;
import com.gallevo.drvr.alarm.manager.LocationManager;
import com.gallevo.drvr.alarm.manager.Manager;
import com.gallevo.drvr.alarm.manager.ManagerService;
import com.gallevo.drvr.alarm.manager.NetworkManager;
import com.gallevo.drvr.alarm.manager.NotificationManager;
import com.gallevo.drvr.alarm.manager.ScheduleManager;
import com.gallevo.drvr.alarm.manager.SharedSPreferenceManager;
import com.gallevo.drvr.alarm.manager.callback.CallbackResult;
import com.gallevo.drvr.alarm.manager.gallevo.GallevoManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Shared by the app's tests: the backend stand-in, the app as in a new process, and waits.
 */
public final class TestApp {

    /**
     * Starts the backend stand-in with nothing stored, forgets the manager layer's singletons and
     * the screens' static flags (each test has a new application) and gives the device its
     * ANDROID_ID, which the SDK's setup hashes into its driver id.
     */
    public static Application start() throws Exception {
        Backend.start();
        Backend.clear();
        // Only static fields whose type is the class itself are cleared, which drops each cached
        // instance left by the previous test.
        for (Class<?> c : new Class<?>[] {Manager.class, SharedSPreferenceManager.class, ScheduleManager.class,
                GallevoManager.class, NetworkManager.class, NotificationManager.class, AppBroadcastManager.class,
                LocationManager.class, LocalBroadcastManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        OnDutyActivity.isMapActive = false;
        OnDutyActivity.isCollisionDetectionActive = false;
        Application app = RuntimeEnvironment.getApplication();
        LogHelper.initLogHelper(app);
        // A fixed ANDROID_ID keeps the SDK's derived driver id the same in every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
        return app;
    }

    /** Runs the call and waits for its callback (results come on the main looper or a manager thread). */
    public static <T> T await(Consumer<CallbackResult<T>> call) throws InterruptedException {
        List<T> results = new CopyOnWriteArrayList<>();
        // Only the first result is returned; later callbacks are collected but ignored.
        call.accept(results::add);
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    /** Runs the main looper, 10 ms on at a time, until the condition holds (at most 30 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 3000 steps of 10 ms looper time and 10 ms sleep give up after about 30 s, and the final
        // assert then fails the test if the condition is still false.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Plays the system's part: creates ManagerService and hands it the intents it was started with. */
    public static ManagerService startService(Application app) {
        ManagerService service = Robolectric.buildService(ManagerService.class).create().get();
        // Drains every start intent queued so far; each is handed over with flags 0 and start id
        // 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
        return service;
    }

    public static String b64(String text) {
        // NO_WRAP leaves out line breaks so the text fits in one part of a URI query; getBytes
        // uses the platform default charset.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    private TestApp() {}
}
