/*
 * Copies a stored GPS fix into a native detector-side CGps. The one-argument constructor maps GPS
 * fields onto the twelve-argument one, whose argument order must match CGps's constructor exactly.
 */
package com.gallevo.sdk.bridge;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.swig.CGps;

/**
 * A GPS fix copied into a native CGps for the detector library.
 */
public final class GpsSample extends CGps {

  /**
   * GPS carries no vertical accuracy or device heading; both go as -1 (unknown).
   */
  public GpsSample(GPS gps) {
    // Order: horizontal accuracy, then -1 for vertical accuracy, -1 for heading, then course; any
    // swap would silently shift the values.
    this(gps.latitude, gps.longitude, gps.altitude, gps.rawSpeed, gps.horizontalAccuracy, -1,
        -1, gps.course, gps.timestamp, gps.smoothedLatitude, gps.smoothedLongitude,
        gps.estimatedSpeed);
  }

  public GpsSample(double latitude, double longitude, int altitude, double rawSpeed,
                   int horizontalAccuracy, int verticalAccuracy, int heading, int course,
                   long timestamp, double smoothedLatitude, double smoothedLongitude,
                   double estimatedSpeed) {
    super(latitude, longitude, altitude, rawSpeed, horizontalAccuracy, verticalAccuracy, heading,
        course, timestamp, smoothedLatitude, smoothedLongitude, estimatedSpeed);
  }
}
