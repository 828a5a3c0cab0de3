package com.gallevo.sdk.upload;

import android.content.Context;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.DataPointMessage;
import com.gallevo.sdk.services.GallevoJobScheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Schedules the post trip analysis task and the upload job.
 */
public final class UploadScheduler {
  public static void scheduleIfEnabled(final Context context,
                                       final ScheduledExecutorService analysisExecutor) {
    DataPointMessage configSettings = SdkPreferences.getInstance(context).getSdkConfig();
    // Scheduling happens only when upload at end of trip is enabled.
    if (configSettings.getSensorData().uploadAtEndOfTrip) {
      schedule(context, analysisExecutor);
    }
  }

  public static void schedule(Context context, ScheduledExecutorService analysisExecutor) {
    // schedule can throw a rejected execution exception once the executor is shut down,
    // so nothing is scheduled on a shut down executor.
    if (!analysisExecutor.isShutdown()) {
      analysisExecutor.schedule(new PostTripAnalysisTask(context, DataStore.getInstance()),
          0, TimeUnit.SECONDS);
    }
    // The upload job is requested even if the analysis executor was shut down.
    GallevoJobScheduler.getInstance(context)
        .scheduleJobType(GallevoJobScheduler.JobType.UPLOAD, true);
  }
}
