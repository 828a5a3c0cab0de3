/*
 * Runs the over-speeding detector over the trip's stored accurate GPS with a null config. It then
 * marks the trip ANALYZED, persists that, saves its insight and broadcasts drive_analyzed with the
 * trip and the stored driver id.
 */
package com.gallevo.sdk.braking;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.receiver.TripBroadcasts;
import com.gallevo.sdk.utilities.TripUploadUtils;

public final class DetectEventsAndBroadcastTask implements Runnable {

  final TripAnalyzer analyzer;
  final DataStore dataStore;
  final Trip trip;
  final Context context;

  public DetectEventsAndBroadcastTask(final TripAnalyzer analyzer,
                                      final DataStore dataStore,
                                      final Trip trip,
                                      final Context context) {
    this.analyzer = analyzer;
    this.dataStore = dataStore;
    this.trip = trip;
    this.context = context;
  }

  @Override
  public final void run() {
    // Detection finishes before the state changes, so ANALYZED and the broadcast always follow a
    // completed detector run.
    TripAnalyzer.runDetectors(null, dataStore, trip);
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
