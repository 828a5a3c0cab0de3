package com.gallevo.sdk.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.gallevo.sdk.trip.LocationStateMonitor;

public final class AndroidCompat {

  private static Boolean foregroundDisabled;

  /**
   * Return a string that provides information about the Android version on the device.
   * For the released versions of Android, it simply shows the API Level. For the Android
   * Preview (aka Developer Previews) it also shows the name and Preview Release.
   * Examples:
   *   For preview: 23 M.1
   *   For released versions: 21
   */
  public static final String versionName;
  static {
    // For example, SDK_INT 21 on a release build gives "21".
    String _ver = "" + Build.VERSION.SDK_INT;
    // Preview builds report a codename other than "REL"; for example "23 M.1".
    if (!"REL".equals(Build.VERSION.CODENAME)) {
      _ver += " " + Build.VERSION.CODENAME;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // PREVIEW_SDK_INT exists only from API 23, hence the guard.
        _ver += "." + Build.VERSION.PREVIEW_SDK_INT;
      }
    }
    versionName = _ver;
  }

  public static boolean isAtLeastM() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public static boolean isAtLeastO() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  public static boolean isAtLeastIceCreamSandwichMr1() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
  }

  public static boolean isAtLeastJellyBean() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  public static boolean isAtLeastJellyBeanMr1() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  public static boolean isAtLeastKitKat() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }


  /**
   * Uses startService when the app has opted out through manifest meta-data.
   */
  public static void startForegroundService(Context context, Intent intent) {
    if (AndroidCompat.isForegroundServiceEnabled(context)) {
      ContextCompat.startForegroundService(context, intent);
    } else {
      context.startService(intent);
    }
  }

  /**
   * Returns false if the app disabled foreground services through its manifest meta-data.
   */
  public static boolean isForegroundServiceEnabled(Context context) {
    // The first call caches the result for the rest of the process; later manifest changes are not
    // seen.
    if (foregroundDisabled == null) {
      try {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        foregroundDisabled = ai.metaData != null
            && ai.metaData.getBoolean("com.gallevo.sdk.disable_foreground", false);
      } catch (PackageManager.NameNotFoundException ignored) {
        // A missing package lookup counts as not disabled, so foreground stays on.
        foregroundDisabled = false;
      }
    }
    return !foregroundDisabled;
  }

  public static boolean checkPermission(Context context, String permission) {
    // Below API 23, or when LocationStateMonitor reports disabled, the permission is treated as
    // granted.
    if (isAtLeastM() && !LocationStateMonitor.isDisabled() && Build.VERSION.SDK_INT >= 23) {
      return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    } else {
      return true;
    }
  }

}
