// Stands in for JobDispatcher's GooglePlayDriver: each job is an alarm that starts its service.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public final class GooglePlayDriver implements Driver {
  private final Context context;

  public GooglePlayDriver(Context context) {
    this.context = context;
  }

  @Override
  public void schedule(Job job) {
    schedule(job, job.windowStartSeconds());
  }

  void schedule(Job job, int delaySeconds) {
    // The service is remembered per tag, so cancel(tag) can rebuild the alarm's intent.
    services().edit().putString(job.getTag(), job.service).apply();
    PendingIntent operation = PendingIntent.getService(context, job.getTag().hashCode(),
        job.toIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
    // Only the window start is used as the delay, with no end, while the library lets Play
    // services run the job at any time within the window.
    alarms().set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime() + delaySeconds * 1000L, operation);
  }

  @Override
  public void cancel(String tag) {
    String service = services().getString(tag, null);
    if (service == null) {
      return;
    }
    Intent intent = new Intent(Job.ACTION_EXECUTE).setClassName(context, service);
    PendingIntent operation = PendingIntent.getService(context, tag.hashCode(), intent,
        PendingIntent.FLAG_NO_CREATE);
    if (operation != null) {
      alarms().cancel(operation);
      operation.cancel();
    }
    services().edit().remove(tag).apply();
  }

  private SharedPreferences services() {
    return context.getSharedPreferences("com.firebase.jobdispatcher", Context.MODE_PRIVATE);
  }

  private AlarmManager alarms() {
    return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }
}
