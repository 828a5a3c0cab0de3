package com.gallevo.drvr.alarm.manager.gallevo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.gallevo.drvr.alarm.R;
import com.gallevo.sdk.GallevoNotificationContainer;
import com.gallevo.sdk.GallevoNotificationProvider;

/**
 * Supplies the foreground notifications the Gallevo SDK shows while detecting and recording
 * drives. Both states reuse one notification id, so the second replaces the first.
 */
public class CopilotNotificationProvider implements GallevoNotificationProvider {
  private static final String LOCATION_CHANNEL_KEY = "Location";

  private static final String FOREGROUND_CHANNEL_KEY = "Foreground";

  /**
   * Both containers use this id so the in-drive notification replaces the maybe-in-drive one.
   */
  private static final int NOTIFICATION_ID = 495;

  /**
   * Notification shown while a possible drive is being detected.
   */
  @NonNull
  @Override
  public GallevoNotificationContainer getMaybeInDriveNotificationContainer(
      @NonNull Context context) {
    // The channel has to exist before the notification is posted on Android O and later; creating
    // an existing channel again is harmless.
    createNotificationChannels(context);
    return new GallevoNotificationContainer(
        NOTIFICATION_ID,
        createNotification(context, "Detecting possible drive.")
    );
  }

  /**
   * Notification shown while a drive is in progress.
   */
  @NonNull
  @Override
  public GallevoNotificationContainer getInDriveNotificationContainer(
      @NonNull Context context) {
    createNotificationChannels(context);
    return new GallevoNotificationContainer(
        NOTIFICATION_ID,
        createNotification(context, "Drive started.")
    );
  }

  /**
   * Creates the notification channel Gallevo needs
   */
  private void createNotificationChannels(Context context) {
    // Notification channels exist only from API 26 (O). Below that, the channel id passed to the
    // builder is ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      final NotificationManager notificationManager =
          context.getSystemService(NotificationManager.class);

      // Minimum importance keeps the trip-tracking notification silent and out of the status bar.
      NotificationChannel lowPriorityNotificationChannel =
          new NotificationChannel(FOREGROUND_CHANNEL_KEY, "Trip tracking",
              NotificationManager.IMPORTANCE_MIN);

      lowPriorityNotificationChannel.setShowBadge(false);
      notificationManager.createNotificationChannel(lowPriorityNotificationChannel);
    }
  }

  /**
   * Creates the Notification using supplied message
   */
  private Notification createNotification(Context context, String text) {
    // Only the Foreground channel is created, so the notification must use that channel. The
    // LOCATION_CHANNEL_KEY constant is not used here.
    return new NotificationCompat.Builder(context, FOREGROUND_CHANNEL_KEY)
        .setSmallIcon(R.drawable.group)
        .setContentTitle("Copilot")
        .setDefaults(0)
        .setPriority(NotificationCompat.PRIORITY_MIN)
        .setContentText(text)
        .build();
  }
}
