package com.gallevo.sdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.Trip;

/**
 * Provides methods for sending consumer broadcast intents.
 */
public final class TripBroadcasts {
  /**
   * Notifies the consumer app that drive end has been detected.
   */
  public static void sendDriveEnd(Context context, Trip trip, String driverIdHash) {
    final Intent intent = new Intent("com.gallevo.sdk.drive_end");
    intent.putExtra("data", trip);
    intent.putExtra("driver_id", driverIdHash);
    sendIntent(context, intent);
  }

  /**
   * Nothing is sent unless the app registered a class. The intent is made explicit to that class,
   * so only that component receives it.
   */
  public static void sendIntent(Context context, Intent intent) {
    Class<?> clazz =
        SdkPreferences.getInstance(context).getAppIntentServiceClass();
    if (clazz != null) {
      intent.setClass(context, clazz);
      context.sendBroadcast(intent);
    }
  }
}
