/*
 * Runs trip analysis on stored trips from the TripSummary upload watermark up to now. The network
 * state is captured once before the loop and passed to every analysis. Trips already ANALYZED are
 * skipped. The loop ends on thread interruption or at the first trip whose analysis returns false,
 * which leaves later trips for a later run.
 */
package com.gallevo.sdk.upload;

import android.content.Context;

import com.gallevo.sdk.braking.TripAnalyzer;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.ConfigSettings;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.utilities.Clock;

import java.util.List;

/**
 * Represents the task that does the post trip analysis for all the trips that have not
 * been analyzed.
 */
public final class PostTripAnalysisTask implements Runnable {

  private Context context;
  private DataStore tripStore;

  public PostTripAnalysisTask(Context context, DataStore tripStore) {
    this.context = context;
    this.tripStore = tripStore;
  }

  @Override
  public void run() {
    ConfigSettings configSettings = SdkPreferences.getInstance(context)
        .getSdkConfig().getSensorData();
    UploadState networkState = UploadState.capture(context, configSettings);
    long lastAnalyzedTimestamp = tripStore.getClientSnapshot()
        .getUploadWatermark(ZDRDataType.TripSummary);
    long now = Clock.getTimestamp();
    List<Trip> tripsToAnalyze = tripStore.getTrips(lastAnalyzedTimestamp, now, -1);
    for (Trip trip : tripsToAnalyze) {
      // Thread.interrupted clears the interrupt flag as it checks it, so a cancelled run stops
      // between trips instead of during an analysis.
      if (Thread.interrupted()) {
        break;
      }
      if (trip.state == Trip.TripState.ANALYZED) {
        continue;
      }
      TripAnalyzer tripAnalyzer = new TripAnalyzer();
      // Stop at the first trip whose analysis could not be completed.
      if (!tripAnalyzer.analyze(context, tripStore, trip, networkState.networkAvailable)) {
        break;
      }
    }
  }
}
