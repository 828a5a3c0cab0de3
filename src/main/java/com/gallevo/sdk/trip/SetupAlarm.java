/*
 * Keeps one broadcast to SetupReceiver scheduled a year of elapsed time ahead. Each call to
 * scheduleSetupAlarm replaces any earlier alarm instead of adding a second one.
 */
package com.gallevo.sdk.trip;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.gallevo.sdk.receiver.SetupReceiver;
import com.gallevo.sdk.utilities.GallevoLog;

public final class SetupAlarm {

  public static void scheduleSetupAlarm(Context context) {
    AlarmManager alarmManager = getAlarmManager(context);
    PendingIntent pendingIntent = getSetupIntent(context);

    // getSetupIntent builds a matching PendingIntent on every call (same receiver, request code 0,
    // no flags), so this cancel removes the alarm left by an earlier call.
    alarmManager.cancel(pendingIntent);

    // INTERVAL_DAY * 365 is 365 days in milliseconds; ELAPSED_REALTIME does not wake a sleeping
    // device.
    long delay = AlarmManager.INTERVAL_DAY * 365;
    alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, pendingIntent);
    GallevoLog.debug("Setting setupAlarm for " + delay);
  }

  public static AlarmManager getAlarmManager(Context context) {
    return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }

  public static PendingIntent getSetupIntent(Context context) {
    final Intent intent = new Intent(context, SetupReceiver.class);
    return PendingIntent.getBroadcast(context, 0, intent, 0);
  }
}
