/*
 * Aggregates GPS usage events by phase name, and within each phase by location source, plus a
 * "total" entry summing every source of that phase. It also keeps one running duration over all
 * events. Every handled event updates the nested maps, then serializes the whole structure over a
 * private JSON file. The constructor rebuilds the maps from that file, or writes an empty one when
 * none exists. drainMetrics returns the file's content and resets both memory and file. The stored
 * shape is phase → source → {count, averageDuration, averageNumPoints}, with a numeric
 * "totalDuration" key beside the phase objects.
 */
package com.gallevo.sdk.metrics;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.metrics.events.GpsUsageEvent;
import com.gallevo.sdk.thrift.SdkMetricType;
import com.gallevo.sdk.utilities.FileUtils;
import com.gallevo.sdk.utilities.GallevoLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GpsUsageMetric extends BaseMetrics {

  private static final List<String> eventNames = Collections.singletonList("gps_usage_event");

  /**
   * Sum of event durations across every phase and source since the last drain.
   */
  private long totalDuration = 0;

  private Context context;
  // Map<phase, Map<source or "total", GpsUsageStats>>
  private Map<String, Map<String, GpsUsageStats>> usageByType;

  public GpsUsageMetric(Context context) {
    this.context = context;
    this.usageByType = new HashMap<String, Map<String, GpsUsageStats>>();
    // The existence check separates a first run, where reset writes an empty file, from a restart,
    // where the stored maps are reloaded.
    File file = this.context.getFileStreamPath("gallevo_gpsUsageMetricFile");
    if (file != null && file.exists()) {
      JSONObject oldMetrics = readStoredMetrics();
      if (oldMetrics != null) {
        try {
          Iterator<String> types = oldMetrics.keys();
          while (types.hasNext()) {
            String type = types.next();
            // "totalDuration" shares the top-level key space with phase names, so it is read as a
            // number and kept out of phase parsing.
            if (type.equals("totalDuration")) {
              totalDuration = oldMetrics.getLong("totalDuration");
              continue;
            }
            Map<String, GpsUsageStats> statsByProvider = new HashMap<String, GpsUsageStats>();
            JSONObject jsonStats = oldMetrics.getJSONObject(type);
            Iterator<String> providers = jsonStats.keys();
            while (providers.hasNext()) {
              String provider = providers.next();
              GpsUsageStats newStats = new GpsUsageStats(jsonStats.getJSONObject(provider));
              statsByProvider.put(provider, newStats);
            }
            usageByType.put(type, statsByProvider);
          }
        } catch (JSONException e) {
          GallevoLog.debug(
              "Error occurred extracting gps usage metric field from JSON: " +
              e.getMessage());
        }
      }
    } else {
      reset();
    }
  }

  @Override
  public final List<String> getActions() {
    return eventNames;
  }

  @Override
  public final SdkMetricType getMetricType() {
    return SdkMetricType.GpsUsage;
  }

  @Override
  public final void handleIntent(Intent intentData) {
    if (intentData.getAction().equals("gps_usage_event")) {
      GpsUsageEvent event = intentData.getParcelableExtra("gps_usage_event");

      // The first event of a phase creates both its source entry and the "total" entry. A known
      // phase only needs a new source entry, because "total" was created along with the phase.
      if (!usageByType.containsKey(event.phase.name())) {
        Map<String, GpsUsageStats> statsByType = new HashMap<String, GpsUsageStats>();
        statsByType.put(event.source, new GpsUsageStats());
        statsByType.put("total", new GpsUsageStats());
        usageByType.put(event.phase.name(), statsByType);
      } else {
        Map<String, GpsUsageStats> statsByProvider = usageByType.get(event.phase.name());
        if (!statsByProvider.containsKey(event.source)) {
          statsByProvider.put(event.source, new GpsUsageStats());
        }
      }

      Map<String, GpsUsageStats> statsByProvider = usageByType.get(event.phase.name());
      // Each event is added twice, under its own source and under "total", so a phase's total
      // count equals the sum of its source counts.
      statsByProvider.get(event.source).add(event);
      statsByProvider.get("total").add(event);
      this.totalDuration += event.durationMillis;
      persistMetrics();
    }
  }

  @Override
  public final JSONObject drainMetrics() {
    // Reading before reset makes the returned object hold the pre-reset values; reset then
    // replaces the file with one holding only a zero totalDuration.
    JSONObject storedMetrics = readStoredMetrics();
    reset();
    return storedMetrics;
  }

  private void reset() {
    this.usageByType = new HashMap<String, Map<String, GpsUsageStats>>();
    this.totalDuration = 0;
    persistMetrics();
  }

  private JSONObject readStoredMetrics() {
    return readJsonFile(this.context, "gallevo_gpsUsageMetricFile");
  }

  /**
   * The file is fully rebuilt from memory on each call rather than appended to, so it always
   * mirrors the current maps.
   */
  private void persistMetrics() {
    JSONObject gpsUsageMetric = new JSONObject();
    for (String type : usageByType.keySet()) {
      Map<String, GpsUsageStats> statsByProvider = usageByType.get(type);
      JSONObject storedMetricForType = new JSONObject();
      for (String provider : statsByProvider.keySet()) {
        JSONObject metric = statsByProvider.get(provider).toJson();
        // toJson yields null after a JSONException; returning here skips the write, so the file
        // keeps its previous content.
        if (metric == null) {
          return;
        }
        try {
          storedMetricForType.put(provider, metric);
        } catch (JSONException e) {
          GallevoLog.debug("Couldn't store metrics for: " + provider + ": " + e.getMessage());
        }
      }
      try {
        gpsUsageMetric.put(type, storedMetricForType);
      } catch (JSONException e) {
        GallevoLog.debug("Couldn't store metrics for: " + type + ": " + e.getMessage());
      }
    }
    try {
      gpsUsageMetric.put("totalDuration", totalDuration);
      FileUtils.writeFile(
          this.context,
          "gallevo_gpsUsageMetricFile",
          gpsUsageMetric.toString().getBytes()
      );
    } catch (FileNotFoundException e) {
      GallevoLog.debug("Error opening gps usage metric file: " + e.getMessage());
    } catch (IOException e) {
      GallevoLog.debug("Unable to close gps usage metric output stream: " + e.getMessage());
    } catch (JSONException e) {
      GallevoLog.debug("Couldn't store metrics for: totalDuration" + ": " + e.getMessage());
    }
  }

  /**
   * One bucket's event count plus integer running means of duration and point count.
   */
  private static final class GpsUsageStats {
    int count = 0;

    long averageDuration = 0;

    int averageNumPoints = 0;

    public GpsUsageStats() {
    }

    /**
     * Fields after a missing key keep their zero defaults.
     */
    public GpsUsageStats(JSONObject metric) {
      try {
        this.count = metric.getInt("count");
        this.averageDuration = metric.getLong("averageDuration");
        this.averageNumPoints = metric.getInt("averageNumPoints");
      } catch (JSONException e) {
        GallevoLog.debug(
            "Couldn't extract field from JSON object when creating metric: " +
                e.getMessage());
      }
    }

    public final void add(GpsUsageEvent event) {
      this.count++;
      // Running mean: the old mean times the previous count, plus the new value, over the new
      // count. Count 2 with mean 100 plus a 40 ms event gives (200 + 40) / 3 = 80; division
      // truncates each step, so mean 10 then 15 gives 12, not 12.5.
      this.averageDuration =
          (averageDuration * (this.count - 1) + event.durationMillis) / this.count;
      this.averageNumPoints =
          (this.averageNumPoints * (this.count - 1) + event.count) / this.count;
    }

    public final JSONObject toJson() {
      JSONObject storedMetric = new JSONObject();
      try {
        storedMetric.put("count", this.count);
        storedMetric.put("averageDuration", this.averageDuration);
        storedMetric.put("averageNumPoints", this.averageNumPoints);
      } catch (JSONException e) {
        // A null return tells persistMetrics to abandon the write.
        storedMetric = null;
        GallevoLog.debug(
            "Exception occurred when trying to convert gpsUsage metrics to JSON: " +
                e.getMessage());
      }
      return storedMetric;
    }
  }
}
