/*
 * Aggregates job events per job tag into counts and running average latencies, split by cadence,
 * plus a summed execution time. Producers build each event with createIntent, and handleIntent
 * folds it into the in-memory JSON object. After every change the whole object is written to a
 * private file, so counts survive restarts. drainMetrics turns the summed execution time into an
 * average, returns the object and starts a fresh, empty one.
 */
package com.gallevo.sdk.metrics;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.thrift.SdkMetricType;
import com.gallevo.sdk.utilities.FileUtils;
import com.gallevo.sdk.utilities.GallevoLog;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class JobSchedulerMetrics extends BaseMetrics {

  private static final List<String> actions =
      Collections.singletonList("job_event");

  private final Context context;
  /**
   * Keyed by lower-cased tag. Each value holds num<Cadence>, averageLatency<Cadence> and
   * averageExecutionTime entries. A drain replaces this object rather than clearing it.
   */
  private JSONObject jobMetrics;

  JobSchedulerMetrics(Context context) {
    this.context = context;
    // Resumes from the saved file. A missing or unparsable file starts the counts empty.
    jobMetrics = readJsonFile(context, "gallevo_job_scheduler_metric_file");
    if (jobMetrics == null) {
      jobMetrics = new JSONObject();
    }
  }

  @Override
  final List<String> getActions() {
    return actions;
  }

  @Override
  final SdkMetricType getMetricType() {
    return SdkMetricType.JobScheduler;
  }

  public static Intent createIntent(final String tag, final long latency, final long executionDuration,
                                    boolean isImmediate) {
    return new Intent("job_event")
        .putExtra("tag", tag)
        .putExtra("latency", latency)
        .putExtra("isImmediate", isImmediate)
        .putExtra("executionDuration", executionDuration);
  }

  @Override
  final void handleIntent(Intent intent) {
    if (!"job_event".equals(intent.getAction())) {
      return;
    }
    final String rawTag = intent.getStringExtra("tag");

    // The "gallevo_required_" prefix must be checked before "gallevo_", because it also starts
    // with "gallevo_". A tag with neither prefix keeps its full name and counts as Required.
    String tag = rawTag;
    String cadence = "Required";
    if (tag.startsWith("gallevo_required_")) {
      tag = tag.substring("gallevo_required_".length());
    } else if (tag.startsWith("gallevo_")) {
      tag = tag.substring("gallevo_".length());
      cadence = "Preferred";
    }
    tag = tag.toLowerCase(Locale.US);

    // Only an upload job flagged immediate gets its own cadence. For example, tag
    // "gallevo_required_UPLOAD" becomes "upload", and with isImmediate true it is counted under
    // Immediate instead of Required.
    if ("upload".equals(tag) && intent.getBooleanExtra("isImmediate", false)) {
      cadence = "Immediate";
    }

    final long latency = intent.getLongExtra("latency", 0);
    final long executionDuration = intent.getLongExtra("executionDuration", 0);

    try {
      JSONObject jobMetricsObject;
      jobMetricsObject = jobMetrics.optJSONObject(tag);
      if (jobMetricsObject == null) {
        jobMetricsObject = new JSONObject();
        jobMetrics.put(tag, jobMetricsObject);
      }

      final String numJobs = "num" + cadence;
      final int numJobsOld = jobMetricsObject.optInt(numJobs);
      jobMetricsObject.put(numJobs, numJobsOld + 1);

      final String avgLatency = "averageLatency" + cadence;
      final long avgLatencyOld = jobMetricsObject.optLong(avgLatency);
      // Running mean in integer arithmetic, using the count captured before the increment above.
      // With 2 earlier jobs averaging 100 and a new latency of 130, the result is (130 + 100 * 2)
      // / 3 = 110.
      jobMetricsObject.put(avgLatency, (latency + avgLatencyOld * numJobsOld) / (numJobsOld + 1));

      final String avgExecutionTime = "averageExecutionTime";
      // This stores a sum of durations across all cadences, not an average. drainMetrics divides
      // it by the total job count.
      jobMetricsObject.put(avgExecutionTime, jobMetricsObject.optLong(avgExecutionTime) +
          executionDuration);

      saveMetrics(context, jobMetrics);

    } catch (JSONException e) {
      GallevoLog.debug("Unable to process metrics for job scheduler: " + e.getMessage());
    }
  }

  @Override
  final JSONObject drainMetrics() {
    // The live object is returned. Replacing the field below detaches it, so later events do not
    // change the metrics handed to the caller.
    final JSONObject metrics = jobMetrics;
    for (final Iterator<String> it = metrics.keys(); it.hasNext();) {
      String key = it.next();
      try {
        JSONObject jobStats = metrics.getJSONObject(key);
        int numJobs = jobStats.optInt("numRequired", 0) +
            jobStats.optInt("numPreferred", 0) +
            jobStats.optInt("numImmediate", 0);

        if (numJobs > 0 && jobStats.has("averageExecutionTime")) {
          // Example: 3 jobs totalling 900 ms give averageExecutionTime 300. Tags with zero counted
          // jobs keep the raw sum.
          jobStats.put("averageExecutionTime", jobStats.getLong("averageExecutionTime") / numJobs);
        }
      } catch (JSONException e) {
        GallevoLog.debug("unable to extract json object for job type: " + e.getMessage());
      }
    }

    jobMetrics = new JSONObject();
    // Writing the empty object straight away means a restart does not reload metrics that were
    // already drained.
    saveMetrics(context, jobMetrics);

    return metrics;
  }

  private static void saveMetrics(Context context, JSONObject jobMetrics) {
    try {
      FileUtils.writeFile(context, "gallevo_job_scheduler_metric_file",
          jobMetrics.toString().getBytes());
    } catch (IOException e) {
      GallevoLog.debug("Failed to write job scheduler metrics");
    }
  }
}
