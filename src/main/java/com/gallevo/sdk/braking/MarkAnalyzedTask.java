/*
 * Marks a trip ANALYZED in the store and saves its insight, with no detection and no broadcast.
 * TripAnalyzer uses it for trips flagged invalid.
 */
package com.gallevo.sdk.braking;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.utilities.TripUploadUtils;

public final class MarkAnalyzedTask implements Runnable {
  final TripAnalyzer analyzer;
  final Trip trip;
  final DataStore dataStore;

  public MarkAnalyzedTask(final TripAnalyzer analyzer,
                          final Trip trip,
                          final DataStore dataStore) {
    this.analyzer = analyzer;
    this.trip = trip;
    this.dataStore = dataStore;
  }

  @Override
  public final void run() {
    // The state is assigned before updateTripState so the update carries it.
    trip.state = Trip.TripState.ANALYZED;
    dataStore.updateTripState(trip);

    TripUploadUtils.saveTripInsight(trip, dataStore);
  }
}
