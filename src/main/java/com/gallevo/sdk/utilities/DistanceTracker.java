/*
 * Keeps recent GPS fixes in a sorted time-window buffer. Under one lock, each new fix recomputes
 * its straight-line metres to the first fix ever added. Once the window has elapsed, it also
 * recomputes the metres to the entry that the buffer lists last.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.GPS;

/**
 * Tracks how far the fixes move: over a look-back window of the last windowMinutes, and in total
 * from the first fix.
 */
public class DistanceTracker {
  /**
   * Metres between the newest fix and the oldest one inside the window. Negative until the fixes
   * span a whole window since startTimestamp.
   */
  public double distance = -1.0;
  public long lastTimestamp = -1L;
  /** Metres from the first fix to the newest. */
  public double totalDisplacement;

  private final long startTimestamp;
  private final long windowMillis;
  private final TimeWindowBuffer<GPS> window;
  private GPS first;

  public DistanceTracker(long startTimestamp, int windowMinutes) {
    this.startTimestamp = startTimestamp;
    this.windowMillis = windowMinutes * 60000L;
    this.window = new TimeWindowBuffer<>(windowMinutes * 60, GPS.class);
  }

  public synchronized void addGps(GPS gps) {
    if (first == null) {
      first = gps;
    }
    window.insertSorted(gps);
    lastTimestamp = gps.timestamp;
    totalDisplacement = gps.distanceFrom(first);
    // With windowMinutes 5, windowMillis is 300000. A fix 299999 ms after startTimestamp leaves
    // distance at -1, and one at 300000 measures.
    distance = gps.timestamp - startTimestamp < windowMillis
        ? -1.0 : gps.distanceFrom(window.getPoints().getLast());
  }
}
