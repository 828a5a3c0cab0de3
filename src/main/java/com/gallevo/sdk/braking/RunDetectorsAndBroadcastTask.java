/*
 * Runs the over-speeding detector with the speed-limit payload from SpeedLimitClient, then marks
 * the trip ANALYZED, persists it, saves its insight and broadcasts drive_analyzed with the trip
 * and the driver id. TripAnalyzer runs it whenever the speed-limit query returned non-null.
 */
package com.gallevo.sdk.braking;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.receiver.TripBroadcasts;
import com.gallevo.sdk.utilities.TripUploadUtils;

public final class RunDetectorsAndBroadcastTask implements Runnable {

  final TripAnalyzer analyzer;
  /**
   * Response body of the speed-limit query; it must not be null, since run reads its length. An
   * empty array stands for an HTTP 204 reply.
   */
  final byte[] config;
  final DataStore dataStore;
  final Trip trip;
  final Context context;

  public RunDetectorsAndBroadcastTask(final TripAnalyzer analyzer,
                                      final byte[] config,
                                      final DataStore dataStore,
                                      final Trip trip,
                                      final Context context) {
    this.analyzer = analyzer;
    this.config = config;
    this.dataStore = dataStore;
    this.trip = trip;
    this.context = context;
  }

  @Override
  public final void run() {

    // An empty payload is passed on as null rather than as a zero-length array.
    if (config.length == 0) {
      TripAnalyzer.runDetectors(null, dataStore, trip);
    } else {
      TripAnalyzer.runDetectors(config, dataStore, trip);
    }
    trip.state = Trip.TripState.ANALYZED;
    dataStore.updateTripState(trip);

    TripUploadUtils.saveTripInsight(trip, dataStore);

    //Broadcast the Analyzed Drive to the SDK Client
    final SdkPreferences prefs = SdkPreferences.getInstance(context);
    final String driverId = prefs.getDriverId();
    final Intent intent = new Intent("com.gallevo.sdk.drive_analyzed");
    intent.putExtra("data", trip);
    intent.putExtra("driver_id", driverId);
    TripBroadcasts.sendIntent(context, intent);
  }
}
