/*
 * Smooths a live stream of GPS fixes in two delayed stages and reports the results through
 * EstimateListener. addLocation rejects inaccurate or too-close fixes. Once seven accepted fixes
 * are buffered, it turns the middle one into a Sample holding a span-based median speed and a
 * three-point raw speed median. processSample buffers seven Samples and emits the middle one with
 * a speed and a median position. Each stage lags by three entries and back-fills its first three
 * entries once.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.event.stats.MedianFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper class for smoothing and denoising GPS speed.
 */
public final class GpsSpeedFilter {

  private BoundedQueue<Double> speedWindow;
  private BoundedQueue<Double> latitudeWindow;
  private BoundedQueue<Double> longitudeWindow;
  private BoundedQueue<Double> rawSpeedWindow;
  private BoundedQueue<Double> smoothedSpeedWindow;
  private BoundedQueue<GPS> gpsWindow;
  private BoundedQueue<GPS> gpsSampleWindow;

  private EstimateListener listener;

  /**
   * Last accepted fix; rejected fixes never update it, so the 500 ms spacing is measured from
   * accepted fixes only.
   */
  private GPS lastGps;

  /**
   * Each flag makes its stage back-fill only once; initWindows clears the windows but not these
   * flags or lastGps.
   */
  private boolean backfilledEstimates = false;
  private boolean backfilledSamples = false;

  /**
   * Creates a GpsSpeedFilter object.
   *
   * @param listener Listener for receiving estimates.
   */
  public GpsSpeedFilter(EstimateListener listener) {
    this.listener = listener;
    initWindows();
  }

  public void initWindows() {
    rawSpeedWindow = new BoundedQueue<>(7, Double.class);

    gpsWindow = new BoundedQueue<>(7, GPS.class);
    speedWindow = new BoundedQueue<>(7, Double.class);
    latitudeWindow = new BoundedQueue<>(7, Double.class);
    longitudeWindow = new BoundedQueue<>(7, Double.class);
    smoothedSpeedWindow = new BoundedQueue<>(7, Double.class);
    gpsSampleWindow = new BoundedQueue<>(7, GPS.class);
  }

  /**
   * Add location to the filter.
   *
   * @param gps {@link GPS}
   */
  public void addLocation(GPS gps) {
    // verify that the sample is valid and not a duplicate
    boolean isValidLocation = gps.horizontalAccuracy <= 65
        && (lastGps == null || gps.timestamp - lastGps.timestamp >= 500);

    // Rejected fixes are still reported, with isSmoothGpsPoint false and only timestamp and gps
    // set, and they never enter any window.
    if (!isValidLocation) {
      GpsSmoothingState state = new GpsSmoothingState();
      state.timestamp = gps.timestamp;
      state.gps = gps;
      listener.onEstimate(state, false);
      return;
    }

    gpsWindow.add(gps);
    // Raw speeds above 70 are stored as -1 so that processSample knows to fall back to the
    // distance-based median.
    double rawSpeed = gps.rawSpeed <= 70 ? gps.rawSpeed : -1.0;
    rawSpeedWindow.add(rawSpeed);

    List<GPS> gpsPoints = gpsWindow.getItems();
    if (gpsPoints.size() >= 7) {
      // With seven fixes idx is 3, so all ten spans below (one, two and three hops around the
      // middle fix) stay inside the list.
      int idx = gpsPoints.size() / 2;

      GPS currentGps = gpsPoints.get(idx);
      List<Double> speeds = new ArrayList<>();
      speeds.add(computeSpeed(idx, idx + 1, gpsPoints));
      speeds.add(computeSpeed(idx - 1, idx, gpsPoints));
      speeds.add(computeSpeed(idx, idx + 2, gpsPoints));
      speeds.add(computeSpeed(idx - 2, idx, gpsPoints));
      speeds.add(computeSpeed(idx - 1, idx + 1, gpsPoints));
      speeds.add(computeSpeed(idx - 2, idx + 1, gpsPoints));
      speeds.add(computeSpeed(idx - 1, idx + 2, gpsPoints));
      speeds.add(computeSpeed(idx - 3, idx, gpsPoints));
      speeds.add(computeSpeed(idx, idx + 3, gpsPoints));
      speeds.add(computeSpeed(idx - 2, idx + 2, gpsPoints));

      double speedMedian;
      double maxSpeed = Collections.max(speeds);
      // A single span faster than 70 m/s marks the whole sample -1 rather than letting the median
      // absorb it.
      if (maxSpeed > 70) {
        speedMedian = -1.0;
      } else {
        speedMedian = MedianFilter.median(speeds);
      }

      LinkedList<Double> rawSpeeds = rawSpeedWindow.getItems();
      // The subList end is exclusive, so this is the median of the raw speeds at idx-1, idx and
      // idx+1.
      double smoothedSpeed = MedianFilter.median(
          rawSpeeds.subList(idx - 1, idx + 2));

      // On the first full window, fixes 0 to 2 would otherwise never be sampled, so they are
      // pushed once with the middle fix's speeds.
      if (!backfilledSamples) {
        // Send previous points into buffer
        for (int i = 0; i < 3; i++)  {
          Sample sample = new Sample();
          sample.speed = speedMedian;
          sample.gps = gpsPoints.get(i);
          sample.smoothedSpeed = smoothedSpeed;
          processSample(sample);
        }
        backfilledSamples = true;
      }

      Sample sample = new Sample();
      sample.speed = speedMedian;
      sample.gps = currentGps;
      sample.smoothedSpeed = smoothedSpeed;
      processSample(sample);
    }

    lastGps = gps;
  }

  private void processSample(Sample sample) {
    speedWindow.add(sample.speed);
    latitudeWindow.add(sample.gps.latitude);
    longitudeWindow.add(sample.gps.longitude);
    smoothedSpeedWindow.add(sample.smoothedSpeed);
    gpsSampleWindow.add(sample.gps);

    if (speedWindow.getItems().size() >= 7) {
      // Gps Median filter
      double speedMedian = MedianFilter.median(speedWindow.getItems());

      List<Double> smoothedRawSpeed = smoothedSpeedWindow.getItems();
      double speed = smoothedRawSpeed.get(3);
      // A negative smoothed raw speed means the raw value was rejected, so the window median of
      // distance-based speeds is used instead; that median may itself be -1.
      if (speed < 0) {
        speed = speedMedian;
      }

      double latitude =
          MedianFilter.median(latitudeWindow.getItems());
      double longitude =
          MedianFilter.median(longitudeWindow.getItems());

      List<GPS> gpsSampleWindow = this.gpsSampleWindow.getItems();
      GPS gps = gpsSampleWindow.get(3);
      // The first three samples are emitted once, all with the middle sample's speed and smoothed
      // position.
      if (!backfilledEstimates) {
        // Send previous samples into buffer
        for (int i = 0; i < 3; i++) {
          emitEstimate(speed, gpsSampleWindow.get(i), latitude, longitude);
        }
        backfilledEstimates = true;
      }

      emitEstimate(speed, gps, latitude, longitude);
    }
  }

  private void emitEstimate(double speed, GPS gps,
                            double smoothedLatitude, double smoothedLongitude) {
    GpsSmoothingState gpsSmoothingState = new GpsSmoothingState();
    gpsSmoothingState.estimatedSpeed = speed;
    gpsSmoothingState.smoothedLatitude = smoothedLatitude;
    gpsSmoothingState.smoothedLongitude = smoothedLongitude;
    gpsSmoothingState.timestamp = gps.timestamp;
    gpsSmoothingState.gps = gps; // the non-smoothed gps data

    listener.onEstimate(gpsSmoothingState, true);
  }

  /**
   * Speed in m/s between two fixes with millisecond timestamps; out-of-range indices or null fixes
   * give 0 and equal timestamps give -1. Example: 100 m covered in 2000 ms gives 50.
   */
  private static double computeSpeed(int idx1, int idx2, List<GPS> gpsPoints) {
    if (Math.min(idx1, idx2) < 0 || Math.max(idx1, idx2) >= gpsPoints.size()) {
      return 0;
    }

    GPS gps1 = gpsPoints.get(idx1);
    GPS gps2 = gpsPoints.get(idx2);
    if (gps1 == null || gps2 == null) {
      return 0;
    }
    double distance = GeoMath.haversineDistance(gps1.latitude, gps1.longitude, gps2.latitude, gps2.longitude);
    double timeInSec = Math.abs(gps2.timestamp - gps1.timestamp) / 1000.0;
    double result = -1.0;
    if (timeInSec > 0) {
      result = distance / timeInSec;
    }
    return result;
  }

  private final static class Sample {
    double speed;
    double smoothedSpeed;
    GPS gps;
  }

  /**
   * Receives estimated speed, location and time
   */
  public interface EstimateListener {
    /**
     * Callback executed when a speed and location estimate is available
     * @param state Current state
     * @param isSmoothGpsPoint true for valid GPS point, otherwise false
     */
    void onEstimate(GpsSmoothingState state, boolean isSmoothGpsPoint);
  }
}
