/*
 * Listens for local broadcasts of every action its collectors declare and passes each intent to
 * all of them. On the first intent that arrives more than 86,400,000 ms after the stored window
 * start, it first drains each collector. Each drained result is wrapped in an envelope describing
 * the app, device and time window and queued in the debug data store. The window start is then
 * moved to now. The window start lives in shared SDK preferences, so the reporting window survives
 * process restarts.
 */
package com.gallevo.sdk.metrics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.DebugDataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.thread.receiver.ManagedReceiver;
import com.gallevo.sdk.thrift.SdkMetricType;
import com.gallevo.sdk.utilities.AndroidCompat;
import com.gallevo.sdk.utilities.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetricsManager extends ManagedReceiver {

  /**
   * When false, incoming intents are ignored entirely: there is no flush and no collection.
   */
  public boolean enabled = true;

  public final Context context;
  private final DataStore dataStore;
  private final SdkPreferences prefs;
  private List<BaseMetrics> collectors;

  public MetricsManager(final Context context, DataStore dataStore) {
    this.context = context;
    this.dataStore = dataStore;

    prefs = SdkPreferences.getInstance(context);
    // -1 marks an unset window start. Seeding it here makes the first reporting window begin at
    // construction time.
    if (prefs.getLastSdkMetricTimestamp() == -1) {
      prefs.setLastSdkMetricTimestamp(Clock.getTimestamp());
    }

    collectors = new ArrayList<>();
    collectors.add(new NetworkMetrics(context));
    collectors.add(new InDetectionStateMetric(context));
    collectors.add(new GpsUsageMetric(context));
    collectors.add(new CpuMetric(context));
    collectors.add(new RecognizedActivityUsageMetric(dataStore));
    collectors.add(new JobSchedulerMetrics(context));

    // One filter covers the union of all collectors' actions. Each collector still checks the
    // action in its own handleIntent, since every collector receives every intent.
    IntentFilter filter = new IntentFilter();
    for (BaseMetrics m : collectors) {
      for (String action : m.getActions()) {
        filter.addAction(action);
      }
    }

    register(LocalBroadcaster.getInstance(context), filter);
  }

  @Override
  public final void handleIntent(final Context context, Intent intent) {
    if (!enabled) {
      return;
    }

    long currentTime = Clock.getTimestamp();
    long startTimestamp = prefs.getLastSdkMetricTimestamp();
    if (startTimestamp == -1) {
      startTimestamp = currentTime;
      prefs.setLastSdkMetricTimestamp(currentTime);
    }

    // Metrics are flushed once a day
    if (currentTime - startTimestamp > 86400000L) {
      // Draining runs before the current intent is dispatched, so the triggering event is counted
      // in the new window.
      for (BaseMetrics m : collectors) {
        JSONObject metrics = m.drainMetrics();
        if (metrics == null) {
          continue;
        }
        final SdkMetricType metricType = m.getMetricType();

        JSONObject metricEnvelope = new JSONObject();
        try {
          final String applicationId = prefs.getApplicationId();
          if (applicationId == null) {
            // With no application id this collector's drained data is skipped, and its state was
            // already reset by drainMetrics.
            continue;
          }

          metricEnvelope.put("driverId", prefs.getDriverId());
          metricEnvelope.put("applicationId", applicationId);
          metricEnvelope.put("buildNumber", "android-5.1.0");
          metricEnvelope.put("version", 1);
          // The envelope spans from the stored window start to now. For example, a start of 1000
          // and a current time of 86402000 give a window of 86401000 ms.
          metricEnvelope.put("timestamp", startTimestamp);
          metricEnvelope.put("timestampEnd", currentTime);
          metricEnvelope.put("metricType", metricType.getValue());
          metricEnvelope.put("deviceType", Build.MANUFACTURER + "-" + Build.MODEL);
          metricEnvelope.put("deviceVersion", AndroidCompat.versionName);
          metricEnvelope.put("timezone", TimeZone.getDefault().getID());

        } catch (JSONException exception) {
          // Do nothing.
        }

        dataStore.debugDataStore.add(
            new DebugDataStore.DebugDataEntry("SdkMetric", metricEnvelope, metrics));
      }

      // Setting the start to the same currentTime used as timestampEnd makes the next window begin
      // exactly where this one ended.
      prefs.setLastSdkMetricTimestamp(currentTime);
    }

    for (BaseMetrics m : collectors) {
      m.handleIntent(intent);
    }
  }
}
