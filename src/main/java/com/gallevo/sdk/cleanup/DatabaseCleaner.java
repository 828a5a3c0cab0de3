/*
 * Frees storage by deleting data that the newest ClientSnapshot marks as uploaded. cleanup first
 * finds keepFrom, the earliest timestamp that must survive. For each data point class it then
 * deletes rows up to the lower of that class's watermark and keepFrom - 1, and finally drops every
 * snapshot older than the newest one.
 */
package com.gallevo.sdk.cleanup;

import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.DataTypeMapper;

import java.util.List;

/**
 * Deletes rows that are already uploaded: each type up to its upload watermark in the newest
 * ClientSnapshot, and every older snapshot. Rows of the trip in progress and of trips not yet
 * uploaded are kept.
 */
public final class DatabaseCleaner {
  private final DataStore store;

  public DatabaseCleaner(DataStore store) {
    this.store = store;
  }

  /**
   * @return 0 done, 1 interrupted (reschedule), 2 no store (fail)
   */
  public int cleanup() {
    if (store == null) {
      return 2;
    }
    ClientSnapshot snapshot = store.getClientSnapshot();
    long tripWatermark = snapshot.getUploadWatermark(ZDRDataType.TripSummary);
    // keepFrom starts at now, then moves back to the first partial trip found and then to the
    // first trip above the trip watermark.
    long keepFrom = Clock.getTimestamp();
    List<PartialTrip> partialTrips = store.getDataPoints(PartialTrip.class, 0, keepFrom, 1);
    if (!partialTrips.isEmpty()) {
      keepFrom = partialTrips.get(0).timestamp;
    }
    // A trip above the trip watermark has not been uploaded yet, so nothing from its start onwards
    // may be deleted.
    List<Trip> pendingTrips = store.getTrips(tripWatermark + 1, keepFrom, 1);
    if (!pendingTrips.isEmpty()) {
      keepFrom = pendingTrips.get(0).timestamp;
    }
    for (Class<? extends DataPoint> klass : DataTypeMapper.getDataPointClasses()) {
      // Thread.interrupted clears the interrupt flag as it checks it.
      if (Thread.interrupted()) {
        return 1;
      }
      // Trip, Event and TripTrail go up inside trip summaries, under the trip watermark.
      ZDRDataType type = TripSummary.isPartOfTripSummary(klass)
          ? ZDRDataType.TripSummary : DataTypeMapper.toDataType(klass);
      if (type == null || klass == ClientSnapshot.class) {
        continue;
      }
      // Example: a GPS watermark of 5000 and a keepFrom of 3000 give until 2999; a watermark of 0
      // gives until 0, so nothing is deleted.
      long until = Math.min(snapshot.getUploadWatermark(type), keepFrom - 1);
      if (until > 0) {
        store.deleteDataPoints(klass, 0, until, 1000);
      }
    }
    store.deleteDataPoints(ClientSnapshot.class, 0, snapshot.timestamp - 1, 1000);
    return 0;
  }
}
