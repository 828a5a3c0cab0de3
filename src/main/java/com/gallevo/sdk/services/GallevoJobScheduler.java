/*
 * Schedules each background job type on FirebaseJobDispatcher as two jobs: a recurring one and a
 * "required" backup that runs first when a type is overdue. scheduleJobType reads the type's
 * last-run time from SdkPreferences and works out how long until the type is due. It then builds
 * jobs through buildDelayedJob, buildRecurringJob and buildJob. scheduleJob stamps the schedule
 * time into the job's extras before handing the job to the dispatcher. GallevoJobService reuses
 * this singleton, with its settings, context and pendingJobTypes, to record completions and
 * schedule follow-up jobs.
 */
package com.gallevo.sdk.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.Trigger;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.utilities.Clock;

import java.util.EnumSet;

public final class GallevoJobScheduler
{

  /**
   * Each type is used under two tags: getTag() for the recurring job, which uses constraints and
   * periodSeconds, and getRequiredTag() for the required job, which uses requiredConstraints and
   * twice the period by default. CLEANUP passes null as its required constraints.
   */
  public enum JobType
  {
    UPLOAD(3600 /* periodSeconds */, new int[] { 1 } /* constraints */,
        new int[] { 2 } /* requiredConstraints */),
    CLEANUP(86400 /* periodSeconds */, new int[] { 4 } /* constraints */,
        null /* requiredConstraints */),
    LAME_DUCK_WATERMARK(3600 /* periodSeconds */, new int[] { 1 }
        /* constraints */,
        new int[] { 2 } /* requiredConstraints */),
    KILL_SWITCH_POLLER(86400 /* periodSeconds */, new int[] { 1 }
        /* constraints */,
        new int[] { 2 } /* requiredConstraints */);

    final int periodSeconds;
    final int[] constraints;
    final int[] requiredConstraints;

    public final String getTag() {
      return "gallevo_" + name();
    }

    public final String getRequiredTag() {
      return "gallevo_required_" + name();
    }

    /**
     * Returns null when the tag has neither prefix or when the rest is not an exact,
     * case-sensitive constant name. A tag such as "gallevo_lame_duck_x" therefore gives null,
     * which lets GallevoJobService reach its lame-duck branch.
     */
    @Nullable
    public static JobType fromTag(String tag) {
      JobType result = null;
      try {
        if (tag.startsWith("gallevo_required_")) {
          // 17 and 8 are the lengths of "gallevo_required_" and "gallevo_"; the longer prefix is
          // tested first because it also starts with "gallevo_".
          result = valueOf(tag.substring(17));
        } else if (tag.startsWith("gallevo_")) {
          result = valueOf(tag.substring(8));
        }
      } catch (IllegalArgumentException e) {
        // Unknown tag.
      }
      return result;
    }

    JobType(int periodSeconds, int[] constraints, int[] requiredConstraints) {
      this.periodSeconds = periodSeconds;
      this.constraints = constraints;
      this.requiredConstraints = requiredConstraints;
    }

  }

  @SuppressLint("StaticFieldLeak")
  private static GallevoJobScheduler instance;
  Context context;
  public final FirebaseJobDispatcher dispatcher;
  /**
   * While a type is in this set, GallevoJobService.finishJob schedules no follow-ups for it.
   * scheduleJobType removes the type once it has scheduled it.
   */
  public EnumSet<JobType> pendingJobTypes = EnumSet.noneOf(JobType.class);
  final SdkPreferences settings;

  @AnyThread
  public synchronized static GallevoJobScheduler getInstance(Context context) {
    if (instance == null) {
      Context applicationContext = context.getApplicationContext();
      instance = new GallevoJobScheduler(applicationContext,
          new FirebaseJobDispatcher(new GooglePlayDriver(applicationContext)),
          SdkPreferences.getInstance(applicationContext));
    }
    return instance;
  }

  /**
   * Required requests run at once. Otherwise the delay is the time left in the period since the
   * last recorded run, with 0 when the type is overdue.
   */
  public final void scheduleJobType(JobType jobType, boolean wantsRequired) {
    Bundle extras = new Bundle();
    int delaySeconds;
    if (!wantsRequired) {
      long lastRun;
      switch (jobType) {
        case UPLOAD:
          lastRun = settings.getLastUploadJobTimestamp();
          break;

        case CLEANUP:
          lastRun = settings.getLastCleanupJobTimestamp();
          break;

        case LAME_DUCK_WATERMARK:
          lastRun = settings.getLastLameDuckWatermarkTimestamp();
          break;

        case KILL_SWITCH_POLLER:
          lastRun = settings.getLastAuthenticationSuccessTimestamp();
          break;

        default:
          lastRun = -1;
          break;
      }
      // Timestamps are in milliseconds. For example, UPLOAD last run 1000 s ago gives elapsed 1000
      // and remaining 2600, so the delay is 2600.
      int elapsedSeconds = (int)((Clock.getTimestamp() - lastRun) / 1000);
      int remainingSeconds = jobType.periodSeconds - elapsedSeconds;
      if (remainingSeconds <= 0) {
        delaySeconds = 0;
      } else {
        // The cap only matters when lastRun lies ahead of the clock. For example, 600 s ahead
        // gives remaining 4200, which is capped to 3600.
        delaySeconds = Math.min(jobType.periodSeconds, remainingSeconds);
      }
    } else {
      delaySeconds = 0;
    }

    // Both jobs share the same extras Bundle. With delay 0 only an immediate required job is
    // scheduled here, and the recurring job is added by GallevoJobService.finishJob once that job
    // completes.
    scheduleJob(buildDelayedJob(jobType, delaySeconds, extras));
    if (delaySeconds != 0) {
      scheduleJob(buildRecurringJob(jobType, extras));
    }
    pendingJobTypes.remove(jobType);
  }

  public final void scheduleJob(Job job) {
    Bundle extras = job.getExtras();
    if (extras != null) {
      // JobTask reads this stamp to measure how late the job started.
      extras.putLong("scheduledTimestamp", Clock.getTimestamp());
    }
    dispatcher.schedule(job);
  }

  @AnyThread
  @VisibleForTesting
  private GallevoJobScheduler(Context context, FirebaseJobDispatcher dispatcher,
                               SdkPreferences settings) {
    this.context = context;
    this.settings = settings;
    this.dispatcher = dispatcher;
  }

  @VisibleForTesting
  @NonNull final Job buildRecurringJob(JobType jobType, Bundle extras) {
    return buildJob(jobType.getTag(), jobType.constraints, jobType.periodSeconds,
        -1 /* delaySeconds */, extras);
  }

  @NonNull
  @VisibleForTesting
  final Job buildDelayedJob(JobType jobType, int delaySeconds, Bundle extras) {
    return buildJob(jobType.getRequiredTag(), jobType.requiredConstraints,
        2 * jobType.periodSeconds, delaySeconds, extras);
  }

  @NonNull
  public final Job buildJob(String tag, int[] constraints, int defaultDelaySeconds,
                            int delaySeconds, Bundle extras) {
    // The delay sign picks the mode: positive uses that delay once, 0 runs now, and negative uses
    // defaultDelaySeconds and recurs.
    int effectiveDelaySeconds = (delaySeconds > 0) ? delaySeconds : defaultDelaySeconds;
    // Specify a 10% leeway in delays.
    JobTrigger trigger = (delaySeconds == 0)
        ? Trigger.NOW
        : Trigger.executionWindow((int) (0.9 * effectiveDelaySeconds /* 10% lower */),
            (int) (1.1 * effectiveDelaySeconds /* 10% higher */));
    return dispatcher.newJobBuilder()
        .setTag(tag)
        .setService(GallevoJobService.class)
        .setRecurring(delaySeconds < 0)
        .setConstraints(constraints)
        .setExtras(extras)
        .setTrigger(trigger)
        .setReplaceCurrent(true)
        .build();
  }

}
