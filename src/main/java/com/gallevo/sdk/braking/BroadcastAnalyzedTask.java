/*
 * Marks a trip ANALYZED in the store, saves its insight and broadcasts the drive_analyzed intent
 * with the trip and the stored driver id, without running any detector. TripAnalyzer uses it when
 * over-speeding is not enabled or the trip is not a drive type.
 */
package com.gallevo.sdk.braking;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.receiver.TripBroadcasts;
import com.gallevo.sdk.utilities.TripUploadUtils;

public final class BroadcastAnalyzedTask implements Runnable {

  final TripAnalyzer analyzer;
  final DataStore dataStore;
  final Trip trip;
  final Context context;

  public BroadcastAnalyzedTask(final TripAnalyzer analyzer,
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
    trip.state = Trip.TripState.ANALYZED;
    dataStore.updateTripState(trip);

    TripUploadUtils.saveTripInsight(trip, dataStore);

    // The context is used only to reach preferences and to send the broadcast.
    final SdkPreferences prefs = SdkPreferences.getInstance(context);
    final String driverId = prefs.getDriverId();
    final Intent intent = new Intent("com.gallevo.sdk.drive_analyzed");
    intent.putExtra("data", trip);
    intent.putExtra("driver_id", driverId);
    TripBroadcasts.sendIntent(context, intent);
  }
}
