/*
 * Snapshots the device conditions that govern uploading: whether the connection is unmetered,
 * whether any network is connected, whether the device is charging, and the stored debug and
 * feedback timestamps. capture reads each value once from the system services and SdkPreferences.
 * The returned object does not change when the device's state changes later.
 */
package com.gallevo.sdk.upload;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.ConfigSettings;
import com.gallevo.sdk.utilities.AndroidCompat;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.Locale;

/**
 * This class encapsulates the state of the devices which is relevant for scheduling the uploads.
 */
public final class UploadState {

  @VisibleForTesting
  public boolean networkAvailable;

  @VisibleForTesting
  boolean wifi;

  @VisibleForTesting
  boolean charging;

  @VisibleForTesting
  long debugTimestamp;

  @VisibleForTesting
  long feedbackTimestamp;

  /**
   * A value of -1 marks a timestamp as absent; toString and capture follow that rule and treat any
   * value of 0 or more as set.
   */
  public UploadState() {
    debugTimestamp = -1;
    feedbackTimestamp = -1;
  }

  @Override
  public String toString() {
    return String.format(Locale.US, "%s, %s, %s, %s, %s",
      networkAvailable ? "n/w" : "no n/w",
      wifi ? "wifi" : "no wifi",
      charging ? "charging" : "no charging",
      debugTimestamp >= 0 ? "debug " + debugTimestamp : " no debug",
      feedbackTimestamp >= 0 ? "feedback " + feedbackTimestamp : " no feedback");
  }

  /**
   * Captures the state of the device/sdk relevant for sending data to the servers.
   *
   * @param context Android context.
   * @param config the configuration settings of the SDK.
   * @return the state of the device relevant to the uploader.
   */
  static UploadState capture(Context context, ConfigSettings config) {
    UploadState state = new UploadState();
    ConnectivityManager cm = (ConnectivityManager)
      context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    // Capture wifi status ----------------
    boolean wifi;
    // On Jelly Bean and later, wifi means the active network is not metered, so an unmetered
    // cellular link also counts. On older versions, wifi means a connected wifi, ethernet or WiMAX
    // network.
    if (AndroidCompat.isAtLeastJellyBean()) {
      wifi = !cm.isActiveNetworkMetered();
    } else {
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      if (networkInfo != null) {
        int networkType = networkInfo.getType();
        wifi = (networkType == ConnectivityManager.TYPE_WIFI) ||
          (networkType == ConnectivityManager.TYPE_ETHERNET) ||
          (networkType == ConnectivityManager.TYPE_WIMAX);
        wifi &= networkInfo.isConnected();
      } else {
        wifi = false;
      }
    }
    state.wifi = wifi;

    // Capture nw connection availability ---------
    ConnectivityManager connManager = (ConnectivityManager)
      context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
    // networkAvailable does not depend on wifi: a connected metered network gives networkAvailable
    // true and wifi false.
    state.networkAvailable = (networkInfo != null) && networkInfo.isConnected();

    SdkPreferences settings = SdkPreferences.getInstance(context);

    // Capture the debug timestamp --------------------------------
    Long debugTimestampLong = settings.getDebugTimestamp();
    state.debugTimestamp = (debugTimestampLong == null) ? -1L : debugTimestampLong;

    // Capture the charging status ----------------
    Intent batteryStatus = context.registerReceiver(null,
      new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    boolean charging = false;
    // The battery intent comes from registering a null receiver, which returns the last sticky
    // ACTION_BATTERY_CHANGED broadcast without subscribing to later ones.
    final String action = batteryStatus.getAction();
    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
      // Charging is true only for the AC or USB plug states; a missing EXTRA_PLUGGED defaults to
      // -1, which counts as not charging.
      int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
      charging = (status == BatteryManager.BATTERY_PLUGGED_AC ||
          status == BatteryManager.BATTERY_PLUGGED_USB);
    } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
      charging = true;
    }
    state.charging = charging;

    // Capture the feedback timestamp --------------------------------
    Long feedbackTimestamp = null;
    // The feedback timestamp is read only when uploadRawDataOnFeedback is set; otherwise it stays
    // -1, whatever value is stored.
    if (config.uploadRawDataOnFeedback) {
      feedbackTimestamp = settings.getFeedbackTimestamp();
    }
    state.feedbackTimestamp = (feedbackTimestamp == null) ? -1L : feedbackTimestamp;

    GallevoLog.debug("Device state for upload %s", state.toString());

    return state;
  }
}
