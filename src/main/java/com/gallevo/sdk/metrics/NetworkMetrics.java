/*
 * Tracks network call statistics from network_event broadcasts, keyed by endpoint plus one
 * combined "total" entry. Each event updates the call count, running average latency and byte
 * count in two places: its connection-type bucket (wifi or data) and a network-level total bucket.
 * Each of those buckets is split into success, failure and total. After every event the whole tree
 * is written to a private file. drainMetrics reads that file back, returns it, and resets both
 * memory and file to empty.
 */
package com.gallevo.sdk.metrics;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.metrics.events.NetworkEvent;
import com.gallevo.sdk.thrift.SdkMetricType;
import com.gallevo.sdk.utilities.FileUtils;
import com.gallevo.sdk.utilities.GallevoLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class NetworkMetrics extends BaseMetrics {

  private static final List<String> actions =
      Collections.singletonList("network_event");

  private Context context;

  /**
   * Tree shape is endpoint, then wifi/data/total, then success/failure/total, then stats. This is
   * null if the saved file could not be parsed, and handleIntent then starts a new tree.
   */
  private JSONObject networkMetrics;

  @Override
  public final List<String> getActions() {
    return actions;
  }

  @Override
  public final SdkMetricType getMetricType() {
    return SdkMetricType.NetworkUsage;
  }

  @Override
  public final void handleIntent(Intent intent) {
    if (intent.getAction().equals("network_event")) {
      // The event is carried as a Parcelable extra under the same key as the action name.
      NetworkEvent event = intent.getParcelableExtra("network_event");
      try {
        if (networkMetrics == null) {
          GallevoLog.debug("Network metrics Json is NULL. Initializing.");
          networkMetrics = new JSONObject();
        }
        if (!networkMetrics.has(event.endpoint)) {
          networkMetrics.put(event.endpoint, new JSONObject());
        }
        if (!networkMetrics.has("total")) {
          networkMetrics.put("total", new JSONObject());
        }

        // Run twice so the same event is counted both under its own endpoint and under the
        // aggregate "total" entry.
        updateStats(event, event.endpoint);
        updateStats(event, "total");

        save();
      } catch (JSONException e) {
        GallevoLog.debug("Unable to update network metrics Json object: " + e.getMessage());
      }
    }
  }

  private void updateStats(final NetworkEvent event, final String endpoint) throws JSONException {
    final JSONObject network = networkMetrics.getJSONObject(endpoint);
    // Ensure Keys
    {
      if (!network.has("wifi"))
        network.put("wifi", new JSONObject());
      if (!network.has("data"))
        network.put("data", new JSONObject());
      if (!network.has("total"))
        network.put("total", new JSONObject());


      final JSONObject data;
      // The bucket is chosen by connection type. The network-level "total" bucket below receives
      // the event whatever the connection type.
      data = event.onWifi ? network.getJSONObject("wifi") : network.getJSONObject("data");
      {
        ensureStatsKeys(data);
        final String resKey = (event.success) ? "success" : "failure";
        NetworkStats resStats = new NetworkStats(data.getJSONObject(resKey));
        accumulate(event, resStats);
        // NetworkStats holds copied values, so the updated stats must be written back with put to
        // take effect.
        data.put(resKey, resStats.toJson());
        NetworkStats totStats = new NetworkStats(data.getJSONObject("total"));
        accumulate(event, totStats);
        data.put("total", totStats.toJson());
      }

      JSONObject total = network.getJSONObject("total");
      {
        ensureStatsKeys(total);
        final String resKey = (event.success) ? "success" : "failure";
        NetworkStats resStats = new NetworkStats(total.getJSONObject(resKey));
        accumulate(event, resStats);
        total.put(resKey, resStats.toJson());
        NetworkStats totStats = new NetworkStats(total.getJSONObject("total"));
        accumulate(event, totStats);
        total.put("total", totStats.toJson());
      }
    }
  }

  /**
   * Fills any missing success, failure or total entry with zeroed stats, so the NetworkStats
   * constructor finds every field.
   */
  private static void ensureStatsKeys(JSONObject data) throws JSONException {
    if (!data.has("success"))
      data.put("success", new NetworkStats().toJson());
    if (!data.has("failure"))
      data.put("failure", new NetworkStats().toJson());
    if (!data.has("total"))
      data.put("total", new NetworkStats().toJson());
  }

  private static void accumulate(NetworkEvent event, NetworkStats stats) {
    ++stats.numCalls;
    // Incremental mean after numCalls has been increased. With 3 earlier calls averaging 200 and a
    // new 400 ms call: (200 * 3 + 400) / 4 = 250, using integer division.
    stats.averageLatency = (stats.averageLatency * (stats.numCalls - 1) + event.latencyMillis) / stats.numCalls;
    stats.numBytes += event.bytes;
  }

  NetworkMetrics(Context context) {
    this.context = context;
    // With no existing file, an empty tree is written out. Otherwise the saved state is loaded,
    // which gives null if the file cannot be parsed.
    if (!this.context.getFileStreamPath("gallevo_network_metric_file").exists()) {
      reset();
    } else {
      networkMetrics = readJsonFile(this.context, "gallevo_network_metric_file");
    }
  }

  @Override
  public final JSONObject drainMetrics() {
    // Returns what was last saved to the file, not the in-memory tree. Each handled event is saved
    // before handleIntent returns.
    JSONObject metrics = readJsonFile(context, "gallevo_network_metric_file");
    reset();
    return metrics;
  }

  private void reset() {
    networkMetrics = new JSONObject();
    save();
  }

  private void save() {
    try {
      FileUtils.writeFile(context, "gallevo_network_metric_file",
          networkMetrics.toString().getBytes());
    } catch (FileNotFoundException e) {
      GallevoLog.debug("Error opening network metric file: " + e.getMessage());
    } catch (IOException e) {
      GallevoLog.debug("Unable to close network metric output stream: " + e.getMessage());
    }
  }

  private static final class NetworkStats {
    int numCalls;
    long averageLatency;
    int numBytes;

    NetworkStats() {}

    /**
     * Reads stop at the first missing field, leaving that field and any later ones at zero.
     */
    NetworkStats(JSONObject metrics) {
      try {
        numCalls = metrics.getInt("numCalls");
        averageLatency = metrics.getInt("averageLatency");
        numBytes = metrics.getInt("numBytes");
      } catch (JSONException e) {
        GallevoLog.debug("Couldn't extract field from JSON object when creating metric: " +
            e.getMessage());
      }
    }

    final JSONObject toJson() {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("numCalls", this.numCalls);
        jsonObject.put("averageLatency", this.averageLatency);
        jsonObject.put("numBytes", this.numBytes);
      } catch (JSONException e) {
        GallevoLog.debug("Error occurred when creating network metric JSON: " + e.getMessage());
        return null;
      }
      return jsonObject;
    }
  }
}
