/*
 * Pages through stored GPS rows like any MotionReader, and records the most recent point returned
 * in lastGps.
 */
package com.gallevo.sdk.cleanup;

import com.gallevo.sdk.data.GPS;

/**
 * Reads every stored GPS point of a time range, oldest first, as the live path saw them.
 */
public final class GpsStream extends MotionReader<GPS> {
  /** The last point read, null before the first. */
  public GPS lastGps;

  public GpsStream(DataStore store, long start, long end) {
    super(store, GPS.class, start, end);
  }

  @Override
  public GPS nextItem() {
    lastGps = super.nextItem();
    return lastGps;
  }
}
