package com.gallevo.sdk.trip;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.gallevo.sdk.GallevoLocationSettingsResult;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.receiver.TripBroadcasts;
import com.gallevo.sdk.utilities.AndroidCompat;
import com.gallevo.sdk.utilities.PlayServicesHelper;

import java.util.concurrent.ExecutorService;

/**
 * Monitors the state of the Location Permission and Location Settings.
 */
public final class LocationStateMonitor {
  /**
   * Persisted permission, location-mode and last-broadcast location result; every change detection
   * here compares against this store.
   */
  public SdkPreferences sdkState;
  public ExecutorService executorService;
  /**
   * Last known wifi state. A settings check is started when it changes.
   */
  int wifiState;
  /**
   * Most recent settings check, kept so a new one is not queued while it is still pending.
   */
  public SettingsCheckTask settingsTask;

  // When set, the location permission and mode checks are skipped.
  @VisibleForTesting private static boolean locationDisabled = false;

  /**
   *
   * @param context  The Application Context
   * @param sdkState The sdkState
   */
  public LocationStateMonitor(final Context context, final SdkPreferences sdkState, ExecutorService executorService) {
    this.wifiState = getWifiState(context);
    this.sdkState = sdkState;
    this.executorService = executorService;
  }

  /**
   * Runs the Play Services location check plus an airplane-mode check off the main thread, then
   * reports on the Gallevo thread.
   */
  public static final class SettingsCheckTask extends AsyncTask<Void, Void, Void> {
    Context context;
    SdkPreferences state;
    boolean forceNotify;

    public SettingsCheckTask(Context context, SdkPreferences state) {
      this(context, state, false);
    }

    public SettingsCheckTask(Context context, SdkPreferences state, boolean force) {
      this.context = context;
      this.state = state;
      this.forceNotify = force;
    }

    @Override
    protected final Void doInBackground(final Void... params) {
      // Set before the check starts and cleared only after the result has been handled, so the
      // flag spans the whole pending check.
      state.setSendLocationSettingBroadcast(true);
      final Context context = this.context;
      final GallevoLocationSettingsResult result =
          PlayServicesHelper.isHighAccuracyLocationEnabled(context);

      // check if airplane mode is on
      boolean airplaneMode;
      // Airplane mode lives in Settings.System before API 17 and in Settings.Global from then on;
      // a missing value counts as off.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        airplaneMode = Settings.System.getInt(context.getContentResolver(),
            Settings.System.AIRPLANE_MODE_ON, 0) != 0;
      } else {
        airplaneMode = Settings.Global.getInt(context.getContentResolver(),
            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
      }
      if (airplaneMode) {
        result.errors.add(GallevoLocationSettingsResult.Error.AIRPLANE_MODE_ON);
      }

      // Notify on the Gallevo thread
      ThreadDispatcher.postWhenReady(this.context, new Runnable() {
        @Override
        public final void run() {
          // Broadcasts only when success differs from the stored value, unless forced; the stored
          // value is updated only after a broadcast, so an unforced repeat result sends nothing.
          if (forceNotify || state.getGooglePlayLocationState() != result.isSuccess()) {
            TripBroadcasts.sendIntent(context,
                new Intent("com.gallevo.sdk.location_setting_change").putExtra("data", result));
            state.setGooglePlayLocationState(result.isSuccess());
          }
          // Cleared whether or not a broadcast was sent.
          state.setSendLocationSettingBroadcast(false);
        }
      });
      return null;
    }
  }

  public static boolean isDisabled() {
    return locationDisabled;
  }

  /**
   * Updates State about Permissions and Location Mode.
   * Sends Broadcasts as needed.
   * Starts a Location Settings Check only if needed.
   *
   * @param context the application context.
   * @return true if location is disabled for the sdk or the system can trigger location events,
   * false if permission or location mode is off.
   */
  @SuppressLint("inlinedApi")
  public final boolean updateLocationPermission(final Context context) {
    // With checks switched off, the caller is told location is usable.
    if (locationDisabled) {
      return true;
    }

    final boolean permission =
        AndroidCompat.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    // Broadcasts and stores only when the permission differs from the stored value.
    if (permission != sdkState.getLocationPermissionState()) {
      notifyPermissionChange(context, permission);
    }
    if (!permission) {
      return false;
    }

    final int mode = getLocationMode(context);
    // A settings check also runs whenever the stored permission is enabled, even if the mode is
    // unchanged.
    if (mode != sdkState.getLocationModeState() || sdkState.isLocationPermissionEnabled()) {
      startSettingsCheck(context);
      setLocationMode(mode);
    }

    // Only high accuracy counts as usable; battery saving or sensors only returns false.
    return mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY && permission;
  }

  /**
   * @param context    the calling Context.
   * @param permission boolean denoting the flag to notify about Permission State.
   */
  public final void notifyPermissionChange(final Context context, final boolean permission) {
    // The permission broadcast is sent only on Android M and later, but the state is stored on
    // every version.
    if (AndroidCompat.isAtLeastM()) {
      final Intent intent = new Intent("com.gallevo.sdk.location_permission_change");
      intent.putExtra("data", permission);
      TripBroadcasts.sendIntent(context, intent);
    }
    setPermissionGranted(permission);
  }

  /**
   * Starts a Location Settings Check unless the previous task is still pending.
   * The task broadcasts if the Location Settings are different.
   *
   * @param context the calling Context.
   */
  final void startSettingsCheck(final Context context) {
    // Skips the check when the executor is missing or shut down, or a task is still queued; a
    // running or finished task does not block a new one.
    if (executorService != null && !executorService.isShutdown() &&
        (settingsTask == null || settingsTask.getStatus() != AsyncTask.Status.PENDING)) {
      settingsTask = new SettingsCheckTask(context, sdkState);
      settingsTask.executeOnExecutor(executorService);
    }
  }

  /**
   * Gets the wifi state.
   *
   * @param context the application context.
   * @return returns the current wifi state.
   */
  static int getWifiState(Context context) {
    final WifiManager wm =
        (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    return wm.getWifiState();
  }

  /**
   * Denotes whether the app has been granted Location Permission or not.
   *
   * @return true if permission, false otherwise.
   */
  @VisibleForTesting
  public static boolean hasLocationPermission(Context context) {
    return AndroidCompat.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
  }

  /**
   * Gets the Current Location Mode of the System.
   *
   * @param context application context.
   * @return Current Location Mode.
   */
  @SuppressLint("InlinedApi")
  static int getLocationMode(Context context) {
    // Zero, which is LOCATION_MODE_OFF, is returned when the setting is missing or no provider is
    // allowed.
    int mode = 0;
    if (AndroidCompat.isAtLeastKitKat()) {
      try {
        mode = Settings.Secure.getInt(context.getContentResolver(),
            Settings.Secure.LOCATION_MODE);
      } catch (Settings.SettingNotFoundException e) {
        // do nothing, mode will remain zero
      }
    } else {
      // Before KitKat the mode is derived from the allowed-providers list, e.g. "gps,network"
      // gives high accuracy and "network" alone gives battery saving.
      final String locationMode =
          Settings.Secure.getString(context.getContentResolver(),
              Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
      if (!TextUtils.isEmpty(locationMode)) {
        if (locationMode.contains(LocationManager.GPS_PROVIDER)
            && locationMode.contains(LocationManager.NETWORK_PROVIDER)) {
          mode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else if (locationMode.contains(LocationManager.GPS_PROVIDER)) {
          mode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
        } else if (locationMode.contains(LocationManager.NETWORK_PROVIDER)) {
          mode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
        }
      }
    }
    return mode;
  }

  final void setLocationMode(int mode) {
    sdkState.setLocationModeState(mode);
  }

  final void setPermissionGranted(boolean value) {
    sdkState.setLocationPermissionState(value);
  }
}
