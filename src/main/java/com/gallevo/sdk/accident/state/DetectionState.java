/*
 * Base of a state machine: each handler takes a trip-end, accelerometer or GPS input and returns
 * the next state, and subclasses share the detector and settings.
 */
package com.gallevo.sdk.accident.state;

import com.gallevo.sdk.braking.AccidentDetector;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.RawAccelerometer;

/**
 * Base class for all crash detection states.
 * Provides common functionality.
 */
public abstract class DetectionState {
  AccidentDetector detector;

  protected DetectionContext context;

  DetectionState(
      AccidentDetector detector,
      DetectionContext context) {
    this.detector = detector;
    this.context = context;
  }

  /**
   * Walks the detector's GPS history in order and returns the first point with startTime ≤
   * timestamp ≤ endTime, stopping at the first point earlier than startTime. For 1000–1500, a
   * point at 1600 is skipped, 1200 is returned, and 900 ends the search with null.
   */
  protected final GPS findGpsInWindow(long startTime, long endTime) {
    long windowLen = endTime - startTime;
    for (GPS gps : detector.getGpsHistory().getPoints()) {
      long diff = gps.timestamp - startTime;
      if (diff < 0) {
        break;
      }
      if (diff <= windowLen) {
        return gps;
      }
    }
    return null;
  }

  public abstract DetectionState onTripEnd();

  public abstract DetectionState onAccelerometer(RawAccelerometer point);

  public abstract DetectionState onGps(GPS point);
}
