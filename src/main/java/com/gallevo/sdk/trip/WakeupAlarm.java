/*
 * Keeps a single wakeup broadcast to WakeupReceiver scheduled through a lazily created singleton.
 * scheduleWakeup replaces any pending alarm with one due 5 minutes ahead while a drive tracker
 * exists, or 15 minutes ahead otherwise. On Android O and later with no tracker, it cancels the
 * alarm instead. Cancelling and setting share one lock.
 */
package com.gallevo.sdk.trip;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.receiver.WakeupReceiver;
import com.gallevo.sdk.utilities.AndroidCompat;
import com.gallevo.sdk.utilities.GallevoLog;

public final class WakeupAlarm {

  /**
   * interval between wakeups while no trip is being tracked.
   */
  private static final long INTERVAL = 1000 * 60 * 15;

  /**
   * Interval between wakeups while a trip is tracked: 1000 * 60 * 5 = 300000 ms.
   */
  private static final long TRIP_INTERVAL = 1000 * 60 * 5;

  public static WakeupAlarm getInstance() {
    if (instance == null) {
      instance = new WakeupAlarm();
    }
    return instance;
  }

  private WakeupAlarm() {}

  public final void scheduleWakeup(Context context) {
    GallevoImpl gallevo = GallevoImpl.getOrCreate(context);
    // With no SDK instance, nothing is scheduled or cancelled.
    if (gallevo == null) {
      return;
    }
    // On Android O and above, if a trip is not being tracked, then cancel any scheduled
    // wakeup and return.
    if (AndroidCompat.isAtLeastO() && gallevo.driveTracker == null) {
      cancelWakeup(context);
      return;
    }

    AlarmManager alarmManager = getAlarmManager(context);
    boolean isPartialTripRecovery = gallevo.driveTracker != null;

    // Example: with a tracker, delay is 300000 ms; without one (only reached before O) it is
    // 900000 ms.
    long delay = isPartialTripRecovery ? TRIP_INTERVAL : INTERVAL;

    synchronized (lock) {
      PendingIntent pendingIntent = getWakeupIntent(context);

      // The PendingIntent matches earlier ones built here, so any existing alarm is cleared before
      // the new one is set.
      alarmManager.cancel(pendingIntent);
      // ELAPSED_REALTIME_WAKEUP wakes the device when due.
      alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
      GallevoLog.debug("Setting alarm for " + delay);
    }
  }

  public final void cancelWakeup(Context context) {
    AlarmManager alarmManager = getAlarmManager(context);
    synchronized (lock) {
      GallevoLog.debug("Stopping alarm");
      alarmManager.cancel(getWakeupIntent(context));
    }
  }

  private static AlarmManager getAlarmManager(Context context) {
    return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }

  private static PendingIntent getWakeupIntent(Context context) {
    final Intent intent = new Intent(context, WakeupReceiver.class);
    return PendingIntent.getBroadcast(context, 0, intent, 0);
  }

  private final Object lock = new Object();

  private static WakeupAlarm instance;

}
