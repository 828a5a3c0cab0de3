/*
 * Feeds the native transit detector from the data store. Each getGps call queries the stored GPS
 * rows of a time range and wraps every fix as a native sample in a new native list.
 */
package com.gallevo.sdk.bridge;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.swig.CDataSource;
import com.gallevo.sdk.swig.CGpsList;

/**
 * Serves the transit detector the trip's stored GPS points.
 */
public final class TransitDataSource extends CDataSource {
  private final DataStore store;
  // Native code reads a returned list after this method has returned, so the last one is kept
  // here.
  private CGpsList gpsList;

  public TransitDataSource(DataStore store) {
    super();
    this.store = store;
  }

  /**
   * Points with start <= timestamp <= end, oldest first when sortTimestamp is set (else newest
   * first), at most size of them (all when size < 0).
   */
  @Override
  public CGpsList getGps(long start, long end, boolean sortTimestamp, int size) {
    CGpsList list = new CGpsList();
    for (GPS gps : store.queryDataPoints(GPS.class, start, end, size, order(sortTimestamp))) {
      // Each GpsSample allocates its own native CGps, and the list keeps a copy of it.
      list.add(new GpsSample(gps));
    }
    // Each call replaces the previous list, so only the latest one stays referenced from here.
    gpsList = list;
    return list;
  }

  private static int order(boolean sortTimestamp) {
    return sortTimestamp ? DataStore.SortOrder.ASCENDING : DataStore.SortOrder.DESCENDING;
  }
}
