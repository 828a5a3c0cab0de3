package com.gallevo.sdk.accident.state;

import com.gallevo.sdk.braking.AccidentDetector;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.detection.DetectorManager;
import com.gallevo.sdk.thrift.ZDRTripType;
import com.gallevo.sdk.trip.TripState;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A default state where the algorithm is constantly checking for collisions.
 *
 * Once in this state, the only way to move out is through the onAccelerometer function.
 * If an accelerometer reading crosses the threshold for a potential accident while driving,
 * move into the MaybeAccidentState.
 */
public final class CollisionWatchState extends DetectionState {
  public CollisionWatchState(AccidentDetector detector, DetectionContext context) {
    super(detector, context);
  }

  @Override
  public final DetectionState onAccelerometer(RawAccelerometer rawAccelerometer) {
    DetectionState newState = this;

    // If acceleration crosses certain threshold, then there is potential of an accident.
    double accelerationThreshold = 29.43;
    // 29.43 is 3 × 9.81, so only readings of at least 3 g get past this point.
    if (rawAccelerometer.accelerationXYZMagnitude() < accelerationThreshold) {
      return newState;
    }

    long potentialCollisionTimestamp = rawAccelerometer.timestamp;
    // Look back up to one second for an impact point of at least 2g.
    LinkedList<RawAccelerometer> accelerations = detector.getAccelerationHistory().getPoints();
    // Walks from the end of the buffer so the newest 2 g point within the last second is chosen as
    // the impact time.
    ListIterator<RawAccelerometer> iterator = accelerations.listIterator(accelerations.size());
    RawAccelerometer collisionPoint = null;
    while (iterator.hasPrevious()) {
      RawAccelerometer candidate = iterator.previous();
      if (candidate.timestamp <= potentialCollisionTimestamp
          && candidate.timestamp >= potentialCollisionTimestamp - 1000
          && candidate.accelerationXYZMagnitude() >= 19.62) {
        collisionPoint = candidate;
        break;
      }
    }

    if (collisionPoint == null) {
      return newState;
    }

    // Measure speed around accident.
    GPS gpsNearCollision = findGpsInWindow(rawAccelerometer.timestamp - 10000, rawAccelerometer
        .timestamp);
    // Prefer the fastest GPS point in the 5 seconds before the collision.
    long earlierTimestamp = rawAccelerometer.timestamp - 5000;
    long windowLength = rawAccelerometer.timestamp - earlierTimestamp;
    double maxSpeed = -1.0;
    GPS fastestGps = null;
    // This assumes the newest points come first; the scan stops at the first point older than 5 s.
    for (GPS gps : detector.getGpsHistory().getPoints()) {
      long offset = gps.timestamp - earlierTimestamp;
      if (offset < 0) {
        break;
      }
      if (offset <= windowLength && gps.rawSpeed > maxSpeed) {
        maxSpeed = gps.rawSpeed;
        fastestGps = gps;
      }
    }
    // A fastest point from the last 5 s is used when found; otherwise the latest fix in the last
    // 10 s is kept.
    if (fastestGps != null && !(fastestGps.rawSpeed < 0.0)) {
      gpsNearCollision = fastestGps;
    }
    // Collisions below a raw speed of 9 are ignored, as are any when no GPS point is found.
    if (gpsNearCollision != null && gpsNearCollision.rawSpeed >= 9) {
      GallevoImpl gallevoImpl = GallevoImpl.peekInstance();
      TripState tripState = null;
      if (gallevoImpl != null) {
        tripState = gallevoImpl.driveState;
      }
      ZDRTripType tripType = null;
      if (tripState != null) {
        tripType = tripState.tripType;
      }
      if (DetectorManager.isDriveType(tripType)) {
        // The impact point's timestamp, not the 3 g reading's, becomes the collision time.
        long identificationTimestamp = collisionPoint.timestamp;
        GallevoLog.debug("collision triggered. Moving to MaybeAccidentState");
        newState = new MaybeAccidentState(detector, context, identificationTimestamp,
            gpsNearCollision);
      } else {
        GallevoLog.debug("Ignoring trigger due to triptype: %s",
            tripType == null? "null" : tripType.name());
      }
    }
    return newState;
  }

  @Override
  public final DetectionState onGps(GPS gps) {
    return this;
  }

  @Override
  public final DetectionState onTripEnd() {
    return this;
  }
}
