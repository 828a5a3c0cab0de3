package com.gallevo.drvr.alarm;

import android.app.Application;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.drvr.alarm.manager.AppBroadcastManager;
import com.gallevo.drvr.alarm.manager.LocationManager;
import com.gallevo.drvr.alarm.manager.Manager;
import com.gallevo.drvr.alarm.manager.NetworkManager;
import com.gallevo.drvr.alarm.manager.NotificationManager;
import com.gallevo.drvr.alarm.manager.ScheduleManager;
import com.gallevo.drvr.alarm.manager.SharedSPreferenceManager;
import com.gallevo.drvr.alarm.manager.gallevo.GallevoManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Shared by the app's tests: the backend stand-in, and the app as in a new process.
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
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
        return app;
    }

    private TestApp() {}
}
