/*
 * Builds its metric on demand from the data store rather than from events, keeping no state
 * between drains. drainMetrics counts recognized-activity points in the 24 hours before now. It
 * then sums the points inside each trip returned for that window and reports the in-trip sum and
 * the remainder.
 */
package com.gallevo.sdk.metrics;

import android.content.Intent;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.thrift.SdkMetricType;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Computes recognized activity metrics such as number of points while in and out of trips. */
public final class RecognizedActivityUsageMetric extends BaseMetrics {

  private static final List<String> eventNames = Collections.singletonList("recognized_activity_usage");
  private DataStore stateStore;

  public RecognizedActivityUsageMetric(DataStore stateStore) {
    this.stateStore = stateStore;
  }

  @Override
  public final List<String> getActions() {
    return eventNames;
  }

  @Override
  public final SdkMetricType getMetricType() {
    return SdkMetricType.RecognizedActivityUsage;
  }

  /**
   * Intents for this action are accepted and ignored, since the figures are recomputed from stored
   * data at each drain.
   */
  @Override
  public final void handleIntent(Intent intentData) {}

  @Override
  public final JSONObject drainMetrics() {
    long currentTimestamp = Clock.getTimestamp();
    // 86,400,000 ms, which fits in int arithmetic before being widened to long.
    long oneDayInMilis = 24 * 60 * 60 * 1000;
    // Query for all Recognized Activity points in the past 24 hours
    int totalNumPointsLastDay =
        stateStore.getDataPoints(
            RecognizedActivity.class,
            currentTimestamp - oneDayInMilis,
            currentTimestamp,
            -1
        ).size();
    List<Trip> trips =
        stateStore.getTrips(currentTimestamp - oneDayInMilis, currentTimestamp, -1);
    int numActivityPointsDuringTrips = 0;
    // Get trips in the past 24 hours and count number of recognized activity points
    for (Trip t : trips) {
      // Each trip is queried over its own start and end timestamps rather than the 24-hour window.
      numActivityPointsDuringTrips += stateStore.getDataPoints(
          RecognizedActivity.class,
          t.timestamp,
          t.timestampEnd,
          -1
      ).size();
    }
    JSONObject metric;
    try {
      metric = new JSONObject();
      metric.put("InTripNumPoints", numActivityPointsDuringTrips);
      // The out-of-trip figure is the day's total minus the in-trip sum, e.g. 500 points with 120
      // inside trips gives 380.
      metric.put("OutOfTripNumPoints", totalNumPointsLastDay - numActivityPointsDuringTrips);
    } catch (JSONException e) {
      // A null result reports that the metric could not be built.
      metric = null;
      GallevoLog.debug("Error creating Recognized Activity Usage Metric in finalize");
    }
    return metric;
  }
}
