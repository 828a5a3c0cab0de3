/*
 * Feeds each GPS fix into a DistanceTracker and latches a flag once the tracked distance lies in
 * [0, 200). addGps and isWithinRadius share that flag and are synchronized on this instance.
 */
package com.gallevo.sdk.detection;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.utilities.DistanceTracker;

/**
 * A DisplacementMonitor is thread safe and provides sync methods.
 */
public final class DisplacementMonitor {

  private final DistanceTracker distanceTracker;

  private boolean withinRadius = false;
  private long lastTimestamp   = -1;

  public DisplacementMonitor(long lookbackDuration) {
    this.distanceTracker = new DistanceTracker(lookbackDuration, 10);
  }

  public synchronized void addGps(GPS gps) {
    distanceTracker.addGps(gps);
    double distance = distanceTracker.distance;
    long timestamp = distanceTracker.lastTimestamp;

    // A negative distance does not count. Once set true, withinRadius stays true for this
    // instance, because only this method writes it.
    if (0 <= distance && distance < 200.0) {
      withinRadius = true;
      lastTimestamp = timestamp;
    }
  }

  public synchronized boolean isWithinRadius() {
    return withinRadius;
  }
}
