// Stands in for JobDispatcher's JobService: runs onStartJob for the job its intent carries.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
  /** Seconds before a job that asked to be rescheduled runs again (at least). */
  private static final int RETRY_DELAY_SECONDS = 30;

  private int runningJobs;

  public abstract boolean onStartJob(JobParameters job);

  /** Never called: nothing watches constraints, so a started job is not stopped. */
  public abstract boolean onStopJob(JobParameters job);

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && Job.ACTION_EXECUTE.equals(intent.getAction())) {
      Job job = Job.fromIntent(intent);
      synchronized (this) {
        runningJobs++;
      }
      if (!onStartJob(job)) {
        jobFinished(job, false);
      }
    } else {
      stopIfIdle();
    }
    return START_NOT_STICKY;
  }

  /** Schedules the job again when asked to or when it is recurring. */
  public final void jobFinished(JobParameters job, boolean needsReschedule) {
    Job finished = (Job) job;
    if (needsReschedule) {
      // A fixed minimum delay, unlike the library, which backs off by the job's retry strategy,
      // exponentially by default.
      new GooglePlayDriver(this).schedule(finished,
          Math.max(RETRY_DELAY_SECONDS, finished.windowStartSeconds()));
    } else if (finished.isRecurring()) {
      new GooglePlayDriver(this).schedule(finished);
    }
    synchronized (this) {
      runningJobs--;
    }
    stopIfIdle();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private synchronized void stopIfIdle() {
    if (runningJobs <= 0) {
      stopSelf();
    }
  }
}
