/*
 * Receives trip trail points from the native generator and copies timestamp, course, position and
 * speed-limit mark into a TripTrail. It logs the position and adds the point to the data store.
 * Unlike EventCallback, it does not ask the store to flush.
 */
package com.gallevo.sdk.event.bridge;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.swig.CTripTrailGenerator;
import com.gallevo.sdk.swig.CTripTrailPoint;
import com.gallevo.sdk.utilities.GallevoLog;

public final class TripTrailCallback extends CTripTrailGenerator.CTripTrailGeneratorCallback {
  private final DataStore sink;

  TripTrailCallback(DataStore store) {
    sink = store;
  }

  @Override
  public final void saveTripTrailPoint(CTripTrailPoint tripTrailPoint) {
    TripTrail tripTrail = new TripTrail();
    tripTrail.timestamp = tripTrailPoint.getTimestamp();
    tripTrail.course = tripTrailPoint.getCourse();
    tripTrail.latitude = tripTrailPoint.getLatitude();
    tripTrail.longitude = tripTrailPoint.getLongitude();
    tripTrail.isSpeedLimitPoint = tripTrailPoint.getSpeedLimitMark();

    GallevoLog.debug("Saving Trip Trail: %f,%f", tripTrail.latitude, tripTrail.longitude);

    sink.addDataPoint(tripTrail);
  }
}
