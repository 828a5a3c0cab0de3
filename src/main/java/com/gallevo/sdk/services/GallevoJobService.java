/*
 * Runs the SDK's dispatcher jobs: onStartJob moves setup to a worker thread and starts a JobTask
 * on the SDK executor. The task runs the upload, kill-switch poll, cleanup or lame-duck upload
 * named by the job's tag, and broadcasts start-delay metrics. The result code then flows through
 * finishJob to jobFinished. Running tasks live in pendingTasks, guarded by that map's own lock,
 * and activeService lets the static cancelAllJobs reach them. After a run that needs no
 * reschedule, finishJob records the type's last-run time and schedules its next jobs through
 * GallevoJobScheduler.
 */
package com.gallevo.sdk.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.annotation.MainThread;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.Trigger;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.DatabaseCleaner;
import com.gallevo.sdk.cleanup.DriverContext;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.ConfigSettings;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.SdkKey;
import com.gallevo.sdk.metrics.JobSchedulerMetrics;
import com.gallevo.sdk.services.GallevoJobScheduler.JobType;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.trip.TrackingContext;
import com.gallevo.sdk.upload.SqsUploader;
import com.gallevo.sdk.upload.UploadDataProvider;
import com.gallevo.sdk.upload.Uploader;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.SdkUtils;
import com.gallevo.sdk.utilities.GallevoAuthenticateResponse;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class GallevoJobService extends JobService {

  /**
   * Set when a task is registered and cleared when pendingTasks empties; it is null while nothing
   * runs.
   */
  private static GallevoJobService activeService = null;

  private final SimpleArrayMap<JobParameters, JobTask> pendingTasks = new SimpleArrayMap<>();

  /**
   * needsReschedule is true for result 1 and for cancellation. In those cases no timestamp is
   * stored and no follow-ups are made; the dispatcher's reschedule is relied on instead.
   */
  private static void finishJob(GallevoJobService service, final JobParameters jobParameters,
      boolean needsReschedule) {
    synchronized (service.pendingTasks) {
      service.pendingTasks.remove(jobParameters);
      if (service.pendingTasks.isEmpty()) {
        activeService = null;
      }
    }
    if (!needsReschedule) {
      final GallevoJobScheduler scheduler = GallevoJobScheduler.getInstance(service);
      final JobType jobType = JobType.fromTag(jobParameters.getTag());
      if (jobType != null) {
        switch (jobType) {
          case UPLOAD:
            scheduler.settings.setLastUploadJobTimestamp(Clock.getTimestamp());
            break;

          case CLEANUP:
            scheduler.settings.setLastCleanupJobTimestamp(Clock.getTimestamp());
            break;

          case LAME_DUCK_WATERMARK:
            scheduler.settings.setLastLameDuckWatermarkTimestamp(Clock.getTimestamp());
            break;

          case KILL_SWITCH_POLLER:
            scheduler.settings.setLastKillSwitchPollerTimestamp(Clock.getTimestamp());
            break;
        }
        // Tags of delayed jobs carry the "gallevo_required_" prefix, from buildDelayedJob.
        final boolean required = jobParameters.getTag()
            .startsWith("gallevo_required_");
        // The follow-up posted here keeps the required job trailing the recurring one. After a
        // required job finishes, the recurring job is scheduled. A required job that was itself
        // recurring stops there; otherwise, and after any recurring-tag job, a recurring required
        // job at twice the period replaces the current one.
        ThreadDispatcher.postWhenReady(scheduler.context, new Runnable() {
          @Override
          public final void run() {
            if (!scheduler.pendingJobTypes.contains(jobType)) {
              if (required) {
                scheduler.scheduleJob(scheduler.buildRecurringJob(jobType, jobParameters.getExtras
                    ()));
                if (jobParameters.isRecurring()) {
                  return;
                }
              }
              scheduler.scheduleJob(scheduler.buildDelayedJob(jobType, -1 /* delaySeconds */,
                  jobParameters.getExtras()));
            }
          }
        });
      }
    }
    // Called in every path after the task is removed, so the dispatcher always hears the outcome.
    service.jobFinished(jobParameters /* jobParameters */, needsReschedule /* needsReschedule */);
  }

  public static void cancelAllJobs() {
    GallevoJobService service = activeService;
    if (service != null) {
      synchronized (service.pendingTasks) {
        final SimpleArrayMap<JobParameters, JobTask> pendingTasks = service.pendingTasks;
        for (int idx = 0; idx < pendingTasks.size(); ++idx) {
          final JobTask task = pendingTasks.valueAt(idx);
          if (task != null) {
            // cancel(true) interrupts the worker. The task then ends through onCancelled, which
            // calls finishJob with a reschedule and removes the task from the map.
            task.cancel(true);
          }
        }
      }
    }
  }

  @Override
  @CallSuper
  @MainThread
  public boolean onStartJob(final JobParameters parameters) {
    // Returns true at once because the work goes on in the background. The SDK and executor
    // lookups happen on a worker thread, not the main thread.
    ThreadDispatcher.postToWorker(new Runnable() {
      @Override
      public final void run() {
        GallevoImpl sdk = GallevoImpl.getOrCreate(GallevoJobService.this);
        if (sdk == null) {
          GallevoLog.debug("SDK not set up. Skipping job: " + parameters.getTag());
          // Calls jobFinished directly rather than finishJob, so neither a timestamp nor any
          // follow-up job is recorded.
          jobFinished(parameters, false /* wantsReschedule */);
          return;
        }
        ScheduledExecutorService executor = sdk.getExecutor();
        if (executor == null) {
          GallevoLog.debug("ExecuterService is null. Skipping job: " + parameters.getTag());
          jobFinished(parameters, false /* wantsReschedule */);
          return;
        }
        final JobTask jobTask = new JobTask(GallevoJobService.this, parameters);
        // The task is registered before it executes, so onStopJob and cancelAllJobs can find it
        // while it runs.
        synchronized (pendingTasks) {
          activeService = GallevoJobService.this;
          pendingTasks.put(parameters, jobTask);
        }
        jobTask.executeOnExecutor(executor);
      }
    });
    return true;
  }

  @Override
  @CallSuper
  @MainThread
  public boolean onStopJob(JobParameters parameters) {
    boolean wantsReschedule;
    synchronized (pendingTasks) {
      // Returns true, asking for a reschedule, only when a registered task was found and
      // cancelled. A stop that arrives before the worker registers the task returns false.
      final JobTask jobTask = pendingTasks.remove(parameters);
      if (jobTask != null) {
        jobTask.cancel(true);
        wantsReschedule = true;
      } else {
        if (pendingTasks.isEmpty()) {
          activeService = null;
        }
        wantsReschedule = false;
      }
    }
    return wantsReschedule;
  }

  private static final class JobTask extends AsyncTask<Object, Object, Integer> {

    @SuppressLint("StaticFieldLeak")
    private final GallevoJobService service;
    private final JobParameters jobParameters;
    private final long startTime;
    private final long delayMillis;

    @Override
    protected final Integer doInBackground(Object[] args) {
      // Result codes: 0 means done, 1 means reschedule (see onPostExecute), and 2 means finished
      // without a reschedule.
      Integer result = 2 /* Unknown job */;
      GallevoJobService service = this.service;
      JobParameters parameters = this.jobParameters;

      JobType jobType = JobType.fromTag(parameters.getTag());
      if (jobType != null) {
        switch (jobType) {
          case UPLOAD:
            result = new Uploader(service.getApplicationContext()).upload();
            break;

          case KILL_SWITCH_POLLER:
            TrackingContext trackingContext =
                new TrackingContext(service.getApplicationContext());
            trackingContext.configuration =
                SdkPreferences.getInstance(trackingContext.context).getConfiguration();
            trackingContext.installationId = Settings.Secure.getString(
                trackingContext.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

            // Thread.interrupted() also clears the flag. A cancelled poll skips the network call
            // and keeps result 2.
            if (Thread.interrupted()) {
              break;
            }
            GallevoAuthenticateResponse authResponse =
                SdkUtils.authenticate(trackingContext.context, trackingContext.configuration,
                    trackingContext.installationId);
            // A 401 or 403 tears the SDK down, other non-200 codes are only logged, and 200 saves
            // the response. Every completed poll returns 0.
            if (authResponse.statusCode == 401
                || authResponse.statusCode == 403) {
              GallevoImpl.teardown(trackingContext.context, null);
            } else if (authResponse.statusCode != 200) {
              GallevoLog.debug(authResponse.statusCode +
                  " error checking application validity");
            } else {
              GallevoLog.debug("Application is still valid.");
              SdkPreferences.getInstance(trackingContext.context)
                  .saveAuthenticationResponse(authResponse);
            }
            result = 0;
            break;

          case CLEANUP:
            result = new DatabaseCleaner(DataStore.getInstance()).cleanup();
            break;
        }
      } else if (parameters.getTag().startsWith("gallevo_lame_duck")) {
        Context context = service.getApplicationContext();
        Bundle extras = parameters.getExtras();
        // TextUtils.split returns an empty array for an empty string. A missing key therefore
        // loops zero times and gives result 0; driverIds is null only when there are no extras.
        String[] driverIds = (extras != null)
            ? TextUtils.split(
                extras.getString("driver_ids_bundle_key", ""), ",")
            : null;
        if (driverIds == null) {
          GallevoLog.debug("Couldn't fetch the driver Id for lame duck task.");
        } else {
          result = 0;
          for (int idx = 0; idx < driverIds.length; ++idx) {
            DriverContext driverContext = new DriverContext(context, driverIds[idx]);

            SdkPreferences preferences =
                SdkPreferences.getInstance(driverContext.context);
            // A driver id that matches the main installation stops the whole loop with result 2.
            if (preferences.getDriverId().equals(driverContext.driverId)) {
              // Driver belongs to the main installation and is not a lame duck driver data source.
              result = 2; // Failed.
              break;
            } else {
              DataStore dataStore = new DataStore(driverContext.context,
                  driverContext.driverId);
              String driverId = driverContext.driverId;
              SdkKey sdkKey = SdkKey.parse(preferences.getSdkConfig().sdkKey);
              List<?> drivers =
                  dataStore.getDataPoints(Driver.class, 0L, Clock.getTimestamp(), 1);
              // An SQS uploader is built only when the store holds at least one Driver record, the
              // earliest from time 0 to now.
              SqsUploader sqsUploader;
              if (drivers.isEmpty()) {
                sqsUploader = null;
              } else {
                Driver driver = (Driver) drivers.get(0);
                BasicAWSCredentials credentials =
                    new BasicAWSCredentials(sdkKey.accessKey, sdkKey.secretKey);
                sqsUploader = new SqsUploader(driver.applicationId, driverId, driver.userId,
                    sdkKey.queueUrl, credentials);
              }
              Uploader uploader = new Uploader(driverContext.context, driverContext.driverId,
                  dataStore, sqsUploader);
              // An upload result of 1 or 2 falls through to the break after this switch, ending
              // the loop with result 1.
              switch (uploader.upload()) {
                case 1:
                case 2:
                  result = 1; // Cancelled or failed, reschedule.
                  break;
                default: {
                  ClientSnapshot snapshot = dataStore.getClientSnapshot();
                  long timestamp = Clock.getTimestamp();
                  boolean upToDate = true;
                  UploadDataProvider dataProvider =
                      new UploadDataProvider(dataStore, preferences.getSdkConfig());
                  ConfigSettings configSettings = preferences.getSdkConfig().getSensorData();
                  // Looks for at least one record newer than each enabled type's upload watermark.
                  // An interrupt sets result 1, which also ends the driver loop.
                  for (ZDRDataType dataType : configSettings.enabledTypes) {
                    if (Thread.interrupted()) {
                      result = 1;
                      upToDate = false;
                      break;
                    } else {
                      long watermark = snapshot.getUploadWatermark(dataType);
                      List<?> pendingData =
                          dataProvider.fetchData(dataType, watermark + 1, timestamp, 1);
                      if (!pendingData.isEmpty()) {
                        // There is some data which hasn't been uploaded yet.
                        upToDate = false;
                        break;
                      }
                    }
                  }
                  if (result == 1) {
                    break;
                  }
                  // The store is closed before its database file is deleted. A store with pending
                  // data is kept, and the loop still moves on.
                  if (upToDate) {
                    String dbPath = dataStore.db.getPath();
                    dataStore.close();
                    GallevoLog.debug("Deleting DB: " + dbPath);
                    if (!driverContext.context
                        .deleteDatabase(DataStore.dbFileName(driverContext.driverId))) {
                      // The exception is created but not thrown.
                      new RuntimeException(
                          "Could not delete lame-duck DB: " + dbPath +
                              " driverId: " + driverContext.driverId);
                    }
                  }
                  // Goes on to the next driver id, skipping the break below that ends the loop.
                  continue;
                }
              }
              break;
            }
          }
        }
      }

      long endTime = Clock.getTimestamp();
      // delayMillis is -1 when the job carried no schedule stamp, and then no metrics are sent.
      if(delayMillis != -1) {
        LocalBroadcaster.getInstance(service).sendBroadcast(
            JobSchedulerMetrics.createIntent(jobParameters.getTag(), delayMillis,
                endTime - startTime, jobParameters.getTrigger() == Trigger.NOW));
      }
      return result;
    }

    @Override
    protected final void onPostExecute(Integer result) {
      // Only result 1 asks the dispatcher to reschedule.
      finishJob(service, jobParameters, result.intValue() == 1);
    }

    @Override
    protected final void onCancelled() {
      finishJob(service, jobParameters, true);
    }

    JobTask(GallevoJobService service, JobParameters jobParameters) {
      this.service = service;
      this.jobParameters = jobParameters;
      startTime = Clock.getTimestamp();
      long delayMillis = -1;
      Bundle extras = jobParameters.getExtras();
      if (extras != null) {
        long scheduled = extras.getLong("scheduledTimestamp", -1);
        if (scheduled != -1) {
          JobTrigger trigger = jobParameters.getTrigger();
          if (trigger instanceof JobTrigger.ExecutionWindowTrigger) {
            JobTrigger.ExecutionWindowTrigger impl = (JobTrigger.ExecutionWindowTrigger)trigger;
            // For a window trigger, the expected start is the stamp plus the window midpoint. For
            // example, a window of 3240 to 3960 s adds 3,600,000 ms, so a start 100 s after that
            // point gives a delayMillis of 100,000.
            scheduled +=
                (impl.getWindowEnd() + impl.getWindowStart()) * 1000L / 2L;
          } else if (trigger != Trigger.NOW) {
            GallevoLog.debug("Invalid trigger for job type: " + jobParameters.getTag());
          }
          delayMillis = startTime - scheduled;
        }
      }
      this.delayMillis = delayMillis;
    }

  }

}
