package com.gallevo.sdk.trip;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.thread.receiver.ManagedReceiver;
import com.gallevo.sdk.utilities.AndroidCompat;
import com.gallevo.sdk.utilities.LooperAssertions;

/**
 * Receives location permission, location setting, airplane mode and wifi state changes.
 */
public final class LocationChangeReceiver extends ManagedReceiver {
  LocationStateMonitor locationMonitor;
  boolean receiverRegistered = false;

  private Context context;

  /**
   * Creating a new instance.
   * @param context the application context.
   * @param locationMonitor the location monitor.
   */
  public LocationChangeReceiver(final Context context, final LocationStateMonitor locationMonitor) {
    this.context = context.getApplicationContext();
    this.locationMonitor = locationMonitor;
  }

  /**
   * location permission and location settings actions.
   */
  public static IntentFilter createPermissionFilter() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.gallevo.sdk.LOCATION_PERMISSION");
    intentFilter.addAction("com.gallevo.sdk.LOCATION_SETTINGS");
    return intentFilter;
  }

  /**
   * location services setting, airplane mode and wifi state changes.
   */
  public static IntentFilter createSettingsFilter() {
    IntentFilter intentFilter = new IntentFilter();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
    } else {
      intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
    }
    intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    return intentFilter;
  }

  @Override
  public final synchronized void handleIntent(final Context context, final Intent intent) {
    // Work received on the main looper is moved to the Gallevo thread; the application context is
    // passed on.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      ThreadDispatcher.postWhenReady(context, new Runnable() {
        @Override
        public final void run() {
          processIntent(context.getApplicationContext(), intent);
        }
      });
    } else {
      // Off the main thread, the caller must already be on the expected looper.
      LooperAssertions.assertOnExpectedLooper();
      processIntent(context, intent);
    }
  }

  /**
   * Actual implementation.
   * @param context the application context.
   * @param intent the received intent.
   */
  private void processIntent(final Context context, final Intent intent) {
    final String action = intent.getAction();
    // Wifi and location-mode changes start a check only when their state changed; PROVIDERS_CHANGED,
    // the SDK settings action and airplane-mode changes always start one.
    final boolean check = action.equals(LocationManager.MODE_CHANGED_ACTION) ||
                action.equals(LocationManager.PROVIDERS_CHANGED_ACTION) ||
                action.equals("com.gallevo.sdk.LOCATION_SETTINGS") ||
                action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED) ||
                action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION);
    if (check) {
      if (intent.getAction().equals(
              WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // The extra is read but its value is unused; the wifi state is queried from
            // WifiManager instead.
            intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_UNKNOWN);
          // start a settings check when wifi has been turned on or off
          final LocationStateMonitor locationMonitor = this.locationMonitor;
          final int wifiState = LocationStateMonitor.getWifiState(context);
          // Only a move to fully enabled or fully disabled counts, so transitional states neither
          // trigger a check nor update the stored state.
          if (locationMonitor.wifiState != wifiState && (wifiState == WifiManager.WIFI_STATE_DISABLED ||
              wifiState == WifiManager.WIFI_STATE_ENABLED)) {
            locationMonitor.wifiState = wifiState;
            locationMonitor.startSettingsCheck(context);
          }
      } else if (intent.getAction()
          .equals(LocationManager.MODE_CHANGED_ACTION)) {
        final LocationStateMonitor locationMonitor = this.locationMonitor;
        final int locationMode = LocationStateMonitor.getLocationMode(context);
        // A settings check runs only when the mode differs from the stored one; the stored mode is
        // updated after the check is queued.
        if (locationMonitor.sdkState.getLocationModeState() != locationMode) {
          locationMonitor.startSettingsCheck(context);
          locationMonitor.setLocationMode(locationMode);
        }
      } else {
        this.locationMonitor.startSettingsCheck(context);
      }
    } else if (action.equals("com.gallevo.sdk.LOCATION_PERMISSION") && AndroidCompat.isAtLeastM()) {
      final LocationStateMonitor locationMonitor = this.locationMonitor;
      final Context appContext = this.context;
      final boolean permission =
          AndroidCompat.checkPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION);
      if (locationMonitor.sdkState.getLocationPermissionState() != permission) {
        locationMonitor.notifyPermissionChange(appContext, permission);
        // notifyPermissionChange has already stored this value, so this write repeats it.
        locationMonitor.setPermissionGranted(permission);
        // Fallback starts only when permission has just been granted, not when it has been
        // revoked.
        if (locationMonitor.sdkState.getLocationPermissionState()) {
          GallevoImpl.getOrCreate(appContext).startFallbackIfNeeded();
        }
      }
    }
  }

  public final void unregister(Context context) {
    // Guarded so a second unregister does not call unregisterReceiver on a receiver that is no
    // longer registered.
    if (receiverRegistered) {
      unregister(LocalBroadcaster.getInstance(context));
      context.unregisterReceiver(this);
      receiverRegistered = false;
    }
  }
}
