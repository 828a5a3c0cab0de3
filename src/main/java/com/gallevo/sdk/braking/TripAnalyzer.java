package com.gallevo.sdk.braking;

import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.event.bridge.EventManager;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.swig.CDetectorType;
import com.gallevo.sdk.utilities.SdkLog;

import java.util.Iterator;

public final class TripAnalyzer {

  /**
   * Runs only the over-speeding detector over the accurate GPS points of the trip. A null config
   * is accepted by callers.
   */
  @VisibleForTesting
  static void runDetectors(final byte[] config,
                           final DataStore store,
                           final Trip trip) {
    final EventManager eventManager = new EventManager(store);
    eventManager.enableWithConfig(CDetectorType.OVER_SPEEDING_DETECTOR, config);
    eventManager.processTripStart(trip.timestamp);

    SdkLog.debug("Started Event Detection");

    final Iterator<GPS> iterator = store.getAccurateGps(trip.timestamp, trip.timestampEnd).iterator();
    while (iterator.hasNext()) {
      eventManager.feedGps(iterator.next());
    }
    // Detectors are disabled only after trip end has been processed, so end-of-trip events can
    // still be emitted.
    eventManager.processTripEnd(trip.timestampEnd);
    eventManager.disableDetectors();
  }
}
