/*
 * Tracks the outcomes of detection phases, bucketed by the event's reason name plus a "total"
 * bucket that every event also feeds. Within a bucket, events ending in IN_DRIVE count as trip
 * starts, and any other non-teardown state counts as a false detection. Each bucket keeps a count
 * and running means of duration and point count for both groups and for the two combined. As with
 * the other file-backed metrics, every handled event rewrites the whole map as JSON to a private
 * file. The constructor reloads that file or creates an empty one, and drainMetrics returns the
 * file and resets.
 */
package com.gallevo.sdk.metrics;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.detection.TripState;
import com.gallevo.sdk.metrics.events.InDetectionStateEvent;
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

public final class InDetectionStateMetric extends BaseMetrics {

  private static final List<String> eventNames = Collections.singletonList("in_detection_event");
  private Context context;
  // Map<reason name or "total", stats>
  private Map<String, InDetectionStats> statsByType;

  /**
   * Every top-level key in the stored file is one stats object, "total" included, so the map is
   * rebuilt key for key.
   */
  public InDetectionStateMetric(Context context) {
    this.context = context;
    this.statsByType = new HashMap<String, InDetectionStats>();
    File file = this.context.getFileStreamPath("gallevo_inDetectionStateMetricFile");
    if (file != null && file.exists()) {
      JSONObject oldMetrics = readStoredMetrics();
      if (oldMetrics != null) {
        try {
          Iterator<String> subStates = oldMetrics.keys();
          while (subStates.hasNext()) {
            String subState = subStates.next();
            InDetectionStats newStats =
                new InDetectionStats(oldMetrics.getJSONObject(subState));
            statsByType.put(subState, newStats);
          }
        } catch (JSONException e) {
          GallevoLog.debug(
              "Error occurred extracting inDetectionState metric field from JSON: " +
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
    return SdkMetricType.InDetectionState;
  }

  @Override
  public final void handleIntent(Intent intentData) {
    if (intentData.getAction().equals("in_detection_event")) {
      InDetectionStateEvent event = intentData.getParcelableExtra("in_detection_event");
      // Buckets are created on first sight even for TEARDOWN events, which add then ignores, so a
      // reason seen only at teardown appears with all counts zero.
      if (!statsByType.containsKey(event.reason.name())) {
        statsByType.put(event.reason.name(), new InDetectionStats());
      }
      statsByType.get(event.reason.name()).add(event);

      // "total" is created lazily here, so after any handled event it exists and holds every
      // counted event of every reason.
      if (!statsByType.containsKey("total")) {
        statsByType.put("total", new InDetectionStats());
      }
      statsByType.get("total").add(event);

      // The file is rewritten even when a TEARDOWN event changed no counts.
      persistMetrics();
    }
  }

  @Override
  public final JSONObject drainMetrics() {
    // The file is read before reset, so the returned object carries the pre-reset figures.
    JSONObject storedMetrics = readStoredMetrics();
    reset();
    return storedMetrics;
  }

  private void reset() {
    this.statsByType = new HashMap<String, InDetectionStats>();
    persistMetrics();
  }

  private JSONObject readStoredMetrics() {
    return readJsonFile(this.context, "gallevo_inDetectionStateMetricFile");
  }

  private void persistMetrics() {
    JSONObject inDetectionStateMetric = new JSONObject();
    for (String subState : statsByType.keySet()) {
      JSONObject metric = statsByType.get(subState).toJson();
      // A null from toJson stops the method before the write, leaving the previous file content in
      // place.
      if (metric == null) {
        return;
      }
      try {
        inDetectionStateMetric.put(subState, metric);
      } catch (JSONException e) {
        GallevoLog.debug("Couldn't store metrics for: " + subState + ": " + e.getMessage());
      }
    }
    try {
      FileUtils.writeFile(
          this.context,
          "gallevo_inDetectionStateMetricFile",
          inDetectionStateMetric.toString().getBytes());
    } catch (FileNotFoundException e) {
      GallevoLog.debug("Error opening inDetectionState metric file: " + e.getMessage());
    } catch (IOException e) {
      GallevoLog.debug("Unable to close inDetectionState metric output stream: " + e.getMessage());
    }
  }

  /**
   * Three groups of count, mean duration and mean point count. The total group counts every
   * non-teardown event, so totalCount equals tripStartCount plus falseInDetectionCount for buckets
   * built only through add.
   */
  private static final class InDetectionStats {
    int tripStartCount = 0;
    long tripStartAverageDuration = 0;
    int tripStartAverageNumPoints = 0;
    int falseInDetectionCount = 0;
    long falseInDetectionAverageDuration = 0;
    int falseInDetectionAverageNumPoints = 0;
    int totalCount = 0;
    long totalAverageDuration = 0;
    int totalAverageNumPoints = 0;

    public InDetectionStats() {
    }

    /**
     * Keys must match those written by toJson, including the "NumGPSPoints" spelling that differs
     * from the field names; a missing key leaves it and later fields at zero.
     */
    public InDetectionStats(JSONObject metric) {
      try {
        this.tripStartCount = metric.getInt("tripStartCount");
        this.tripStartAverageDuration = metric.getLong("tripStartAverageDuration");
        this.tripStartAverageNumPoints = metric.getInt("tripStartAverageNumGPSPoints");
        this.falseInDetectionCount = metric.getInt("falseInDetectionCount");
        this.falseInDetectionAverageDuration =
            metric.getLong("falseInDetectionAverageDuration");
        this.falseInDetectionAverageNumPoints =
            metric.getInt("falseInDetectionAverageNumGPSPoints");
        this.totalCount = metric.getInt("totalCount");
        this.totalAverageDuration = metric.getLong("totalAverageDuration");
        this.totalAverageNumPoints = metric.getInt("totalAverageNumGPSPoints");
      } catch (JSONException e) {
        GallevoLog.debug(
            "Couldn't extract field from JSON object when creating metric: " +
                e.getMessage());
      }
    }

    public final void add(InDetectionStateEvent event) {
      // Teardown events are not counted
      if (event.state != TripState.TEARDOWN) {
        // Only IN_DRIVE counts as a trip start; every other non-teardown state is counted as a
        // false detection.
        if (event.state == TripState.IN_DRIVE) {
          this.tripStartCount++;
          // Running mean with truncating division: trip-start count 1 with mean 300 plus a 500 ms
          // event gives (300 + 500) / 2 = 400.
          this.tripStartAverageDuration =
              (tripStartAverageDuration * (this.tripStartCount - 1) + event.durationMillis) /
                  this.tripStartCount;
          this.tripStartAverageNumPoints =
              (this.tripStartAverageNumPoints * (this.tripStartCount - 1) + event.count) /
                  this.tripStartCount;
        } else {
          this.falseInDetectionCount++;
          this.falseInDetectionAverageDuration =
              (falseInDetectionAverageDuration * (this.falseInDetectionCount - 1) +
                  event.durationMillis) /
                  this.falseInDetectionCount;
          this.falseInDetectionAverageNumPoints =
              (this.falseInDetectionAverageNumPoints * (this.falseInDetectionCount - 1) + event.count) /
                  this.falseInDetectionCount;
        }
        // The combined group is updated for both branches, so its mean is over all counted events
        // regardless of outcome.
        this.totalCount++;
        this.totalAverageDuration =
            (totalAverageDuration * (this.totalCount - 1) + event.durationMillis) /
                this.totalCount;
        this.totalAverageNumPoints =
            (this.totalAverageNumPoints * (this.totalCount - 1) + event.count) /
                this.totalCount;
      }
    }

    /**
     * Returns null on a JSONException so the caller can skip writing a partial object.
     */
    public final JSONObject toJson() {
      JSONObject storedMetric = new JSONObject();
      try {
        storedMetric.put("tripStartCount", this.tripStartCount);
        storedMetric.put("tripStartAverageDuration", this.tripStartAverageDuration);
        storedMetric.put("tripStartAverageNumGPSPoints", this.tripStartAverageNumPoints);
        storedMetric.put("falseInDetectionCount", this.falseInDetectionCount);
        storedMetric.put("falseInDetectionAverageDuration",
            this.falseInDetectionAverageDuration);
        storedMetric.put("falseInDetectionAverageNumGPSPoints",
            this.falseInDetectionAverageNumPoints);
        storedMetric.put("totalCount", this.totalCount);
        storedMetric.put("totalAverageDuration", this.totalAverageDuration);
        storedMetric.put("totalAverageNumGPSPoints", this.totalAverageNumPoints);
        // Always reported as zero
        storedMetric.put("terminatedCount", 0);
      } catch (JSONException e) {
        storedMetric = null;
        GallevoLog.debug(
            "Exception occurred when trying to convert inDetectionState metrics to JSON: " +
                e.getMessage());
      }
      return storedMetric;
    }
  }
}
