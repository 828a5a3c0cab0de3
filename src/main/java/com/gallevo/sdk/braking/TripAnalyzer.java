/*
 * Entry point for post-trip analysis. analyze picks one of the task classes and runs it
 * synchronously on the calling thread. runDetectors drives an EventManager over the trip's stored
 * GPS for the over-speeding detector.
 */
package com.gallevo.sdk.braking;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.detection.DetectorManager;
import com.gallevo.sdk.event.bridge.EventManager;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.swig.CDetectorType;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.utilities.GallevoLog;
import com.gallevo.sdk.utilities.TripUploadUtils;

import java.util.Iterator;

public final class TripAnalyzer {

  /**
   * Analyzes a finished trip: an invalid trip is only marked analyzed; a drive with speeding
   * enabled gets the posted speed limits and the over-speeding detector (which needs the network);
   * any other trip is marked analyzed and broadcast. Returns false when the analysis has to wait.
   */
  public boolean analyze(Context context, DataStore store, Trip trip, boolean networkAvailable) {
    if (!trip.isValid) {
      new MarkAnalyzedTask(this, trip, store).run();
      return true;
    }
    // Speed limits are fetched only when the configured event types include OverSpeeding and the
    // trip type counts as a drive; if either is missing, the trip is broadcast without speeding
    // analysis.
    boolean speedingEnabled = SdkPreferences.getInstance(context).getSdkConfig().getEventData()
        .getEventTypes().contains(ZDREventType.OverSpeeding);
    if (!speedingEnabled || !DetectorManager.isDriveType(trip.tripTypeV2)) {
      new BroadcastAnalyzedTask(this, store, trip, context).run();
      return true;
    }
    // Nothing in the store has changed before this return, so a later call repeats the same checks
    // from the start.
    if (!networkAvailable) {
      return false;
    }
    byte[] config = SpeedLimitClient.querySpeedLimits(store, trip, context,
        TripUploadUtils.getTripTrails(store, trip.timestamp, trip.timestampEnd));
    // null means the query failed after its retries or its payload could not be built. An empty
    // array (a 204 reply) still runs the detectors, with a null config.
    if (config == null) {
      new BroadcastAnalyzedFallbackTask(this, store, trip, context).run();
    } else {
      new RunDetectorsAndBroadcastTask(this, config, store, trip, context).run();
    }
    return true;
  }

  /**
   * Enables only the over-speeding detector, with a config that may be null. It replays the trip's
   * accurate GPS from start to end timestamp in iteration order, between processTripStart and
   * processTripEnd, then disables the detector.
   */
  @VisibleForTesting
  static void runDetectors(final byte[] config,
                           final DataStore store,
                           final Trip trip) {
    final EventManager eventManager = new EventManager(store);
    eventManager.enableWithConfig(CDetectorType.OVER_SPEEDING_DETECTOR, config);
    eventManager.processTripStart(trip.timestamp);

    GallevoLog.debug("Started Event Detection");

    final Iterator<GPS> iterator = store.getAccurateGps(trip.timestamp, trip.timestampEnd).iterator();
    while (iterator.hasNext()) {
      eventManager.feedGps(iterator.next());
    }
    eventManager.processTripEnd(trip.timestampEnd);
    eventManager.disableDetectors();
  }
}
