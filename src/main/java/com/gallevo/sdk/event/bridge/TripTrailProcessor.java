/*
 * Feeds GPS fixes to a native trip trail generator, whose points reach the data store through a
 * TripTrailCallback. Motion samples are ignored. processTripEnd passes the trip end time to the
 * generator.
 */
package com.gallevo.sdk.event.bridge;

import com.gallevo.sdk.bridge.GpsSample;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.GpsMotionMerger;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.swig.CTripTrailGenerator;
import com.gallevo.sdk.utilities.GallevoLog;

/**
 * Wraps the cpp trip trail generator to marshal android data-types and cpp data-types.
 */
public final class TripTrailProcessor extends GpsMotionMerger {
  private final TripTrailCallback pointCallback;
  private final CTripTrailGenerator generator;

  public TripTrailProcessor(DataStore store) {
    super();

    pointCallback = new TripTrailCallback(store);
    generator = new CTripTrailGenerator(pointCallback);

    GallevoLog.debug("Started Trip trail generator.");
  }

  public final void processTripEnd(long timestamp) {
    generator.endTrip(timestamp);
  }

  @Override
  public final void onGps(GPS gps) {
    generator.processGps(new GpsSample(gps));
  }

  @Override
  public final void onMotion(Motion motion) { }
}
