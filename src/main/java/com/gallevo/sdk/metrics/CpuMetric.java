/*
 * Keeps a count of wake-lock acquisitions, with their total and mean duration, and rewrites them
 * to a private JSON file after every matching intent. The constructor reloads the last written
 * values, so the counts carry across process restarts. drainMetrics returns what built up since
 * the previous drain and then starts again from zero.
 */
package com.gallevo.sdk.metrics;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.thrift.SdkMetricType;
import com.gallevo.sdk.utilities.FileUtils;
import com.gallevo.sdk.utilities.GallevoLog;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CpuMetric extends BaseMetrics {

  private static final List<String> eventNames = Collections.singletonList("wake_lock_event");
  private Context context;
  private int acquisitionCount;
  private long averageDuration;
  private long totalDuration;

  /**
   * With no file the fields stay at zero; if a key is missing, fields read before it keep their
   * values and the rest stay zero.
   */
  CpuMetric(Context context) {
    this.context = context;
    JSONObject oldMetrics =
        readJsonFile(this.context, "gallevo_cpu_metrics");
    if (oldMetrics != null) {
      try {
        acquisitionCount = oldMetrics.getInt("numAcquisitions");
        averageDuration = oldMetrics.getLong("averageDuration");
        totalDuration = oldMetrics.getLong("totalDuration");
      } catch (JSONException e) {
        GallevoLog.debug("Couldn't retrieve CPU metrics from file " + e.getMessage());
      }
    }
  }

  @Override
  final List<String> getActions() {
    return eventNames;
  }

  @Override
  final SdkMetricType getMetricType() {
    return SdkMetricType.CPU;
  }

  @Override
  final void handleIntent(Intent intentData) {
    if (intentData.getAction().equals("wake_lock_event")) {
      // A missing duration extra counts as a zero-length acquisition, so it raises the count and
      // lowers the mean.
      long duration = intentData.getLongExtra("wake_lock_duration", 0);
      acquisitionCount++;
      // The mean uses the total that includes this event, before the total itself is updated:
      // total 300 over 2 events plus 60 gives (300 + 60) / 3 = 120, with integer division
      // truncating.
      averageDuration = (totalDuration + duration) / acquisitionCount;
      totalDuration += duration;
      persistMetrics();
    }
  }

  private void persistMetrics() {
    JSONObject cpuMetrics = new JSONObject();
    try {
      cpuMetrics.put("numAcquisitions", acquisitionCount);
      cpuMetrics.put("averageDuration", averageDuration);
      cpuMetrics.put("totalDuration", totalDuration);
    } catch (JSONException e) {
      GallevoLog.debug("Unable to add CPU metric fields to file: " + e.getMessage());
      return;
    }
    try {
      FileUtils.writeFile(
          this.context,
          "gallevo_cpu_metrics",
          cpuMetrics.toString().getBytes()
      );
    } catch (IOException e) {
      GallevoLog.debug("Unable to write cpu metric to file: " + e.getMessage());
    }
  }

  @Override
  final JSONObject drainMetrics() {
    // The file is read before the fields are zeroed, so the returned object holds the pre-reset
    // values while the file ends up holding zeros.
    JSONObject metrics = readJsonFile(this.context, "gallevo_cpu_metrics");
    acquisitionCount = 0;
    averageDuration = 0;
    totalDuration = 0;
    persistMetrics();
    return metrics;
  }
}
