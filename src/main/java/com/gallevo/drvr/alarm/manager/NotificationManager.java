/*
 * Holds the application context and builds notifications on one channel with minimum importance
 * and priority, a hidden badge and no default sound, vibration or lights. getNotification also
 * registers that channel on API 26 and above, so its result is valid for posting.
 * displayNotification posts by id, so a second post with the same id replaces the first.
 */
package com.gallevo.drvr.alarm.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Builds and posts the app's own notifications (on duty, collision, location permission), all on
 * one channel.
 */
public class NotificationManager {
    /**
     * Channel id shared by every notification built here; a different id would register a new
     * channel beside this one.
     */
    private static final String CHANNEL_ID = "OnDuty";
    private static NotificationManager sNotificationManager;
    private final Context mContext;

    private NotificationManager(Context context) {
        mContext = context;
    }

    public static synchronized NotificationManager getInstance(Context context) {
        if (sNotificationManager == null) {
            sNotificationManager = new NotificationManager(context.getApplicationContext());
        }
        return sNotificationManager;
    }

    /**
     * Creates the channel on API 26+ (again is harmless), so the result can go to startForeground.
     */
    public Notification getNotification(String title, String message, int smallIconResId,
                                        PendingIntent contentIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Minimum importance keeps these notifications out of the way on API 26 and above, and
            // the badge is turned off as well.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Collision detection",
                    android.app.NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            mContext.getSystemService(android.app.NotificationManager.class)
                    .createNotificationChannel(channel);
        }
        // setDefaults(0) turns off default sound, vibration and lights, and PRIORITY_MIN gives
        // below-API-26 devices the same low rank as the channel.
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(smallIconResId)
                .setContentTitle(title)
                .setDefaults(0)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .build();
    }

    public void displayNotification(int id, Notification notification) {
        NotificationManagerCompat.from(mContext).notify(id, notification);
    }
}
