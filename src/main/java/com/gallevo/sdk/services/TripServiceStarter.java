/*
 * Starts TripService as a foreground service with a command in the "calledFrom" extra. When
 * SdkPreferences has a notification provider class, its name is passed too, so TripService can
 * load it by reflection and build the notification that startForeground needs.
 */
package com.gallevo.sdk.services;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.utilities.AndroidCompat;
import com.gallevo.sdk.utilities.GallevoLog;

public final class TripServiceStarter {

  public static void startTripService(Context applicationContext, int command) {
    GallevoLog.debug("Starting trip service with command %d", command);
    Class<?> notificationProviderClass =
        SdkPreferences.getInstance(applicationContext).getNotificationProviderClass();
    Intent tripServiceIntent = new Intent(applicationContext, TripService.class)
            .putExtra("calledFrom", command);
    if (notificationProviderClass != null) {
      tripServiceIntent.putExtra("notificationProviderClassName",
              notificationProviderClass.getName());
    }
    // AndroidCompat handles the platform-specific foreground start. TripService must then call
    // startForeground, which it does even for STOP_FOREGROUND on newer platforms.
    AndroidCompat.startForegroundService(applicationContext, tripServiceIntent);
  }

}
