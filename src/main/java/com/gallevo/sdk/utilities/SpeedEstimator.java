/*
 * Turns a whole list of GPS fixes into speed and position estimates in one pass. smoothEstimates
 * filters the fixes and computes, for every fix, a median of ten span speeds and a three-point
 * median of raw speeds. It median-filters latitudes and longitudes over five points and combines
 * these per fix. getP99Speed sorts those estimates and picks the 99th-percentile speed.
 */
package com.gallevo.sdk.utilities;

import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.event.stats.MedianFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class responsible for obtaining smoothed speed estimates from raw GPS
 * points.
 */
@Deprecated
public final class SpeedEstimator {

  /**
   * Source fixes; the list is read but never modified.
   */
  private List<GPS> gpsPoints;

  public SpeedEstimator(List<GPS> gpsPoints) {
    this.gpsPoints = gpsPoints;
  }

  /**
   * The P99 estimate of the smoothed speed
   *
   * @return smoothed speed in m/s, or -1.0 if there are no estimates
   */
  public double getP99Speed() {
    List<GpsSmoothingState> estimates = smoothEstimates();

    if (estimates.isEmpty()) {
      return -1.0;
    }

    // Sorts ascending by estimatedSpeed, so any -1 estimates come first.
    Collections.sort(estimates, new Comparator<GpsSmoothingState>() {
      @Override
      public int compare(GpsSmoothingState state1, GpsSmoothingState state2) {
        return (state1.estimatedSpeed < state2.estimatedSpeed) ? -1 : ((state1.estimatedSpeed == state2.estimatedSpeed) ? 0 : 1);
      }
    });
    // Floor of 99% of the count: 150 estimates pick index 148, while any count up to 100 picks the
    // maximum.
    int p99Idx = (int) ((estimates.size() * 99.0) / (100));
    return estimates.get(p99Idx).estimatedSpeed;
  }

  /**
   * Constructs a list of smoothed speed estimates from the provided GPS points
   *
   * @return smoothed speed estimates
   */
  public List<GpsSmoothingState> smoothEstimates() {
    List<GPS> gpsPoints = this.gpsPoints;

    // Filter out consecutive duplicates and invalid gps points
    {
      List<GPS> filteredGpsPoints = new ArrayList<>();
      GPS prevGpsPoint = null;
      for (GPS gps : gpsPoints) {
        // Inaccurate fixes are dropped without becoming the reference for the 500 ms spacing
        // check.
        if (gps.horizontalAccuracy > 65) {
          continue;
        }

        // A fix less than 500 ms after the last kept fix is dropped, so the earliest fix of a
        // close group wins.
        if (prevGpsPoint == null || gps.timestamp - prevGpsPoint.timestamp >= 500) {
          filteredGpsPoints.add(gps);
          prevGpsPoint = gps;
        }
      }
      gpsPoints = filteredGpsPoints;
    }

    List<Double> speeds = computeSpeedMedians(gpsPoints);
    List<Double> smoothedRawSpeeds = smoothRawSpeeds(gpsPoints);

    List<Double> latitudes = new ArrayList<>();
    List<Double> longitudes = new ArrayList<>();
    for (GPS gps : gpsPoints) {
      latitudes.add(gps.latitude);
      longitudes.add(gps.longitude);
    }

    MedianFilter locationFilter = new MedianFilter(5);
    latitudes = locationFilter.medianFilter(latitudes);
    longitudes = locationFilter.medianFilter(longitudes);

    List<GpsSmoothingState> states = new ArrayList<>();
    // The loop relies on each list holding one entry per filtered fix, indexed the same way.
    for (int i = 0; i < smoothedRawSpeeds.size(); i++) {
      double speed = smoothedRawSpeeds.get(i);
      // A rejected raw speed falls back to the span-based median; if that is also -1, the estimate
      // stays -1.
      if (speed < 0) {
        speed = speeds.get(i);
      }

      GpsSmoothingState state = new GpsSmoothingState();
      state.estimatedSpeed = speed;
      state.timestamp = gpsPoints.get(i).timestamp;
      state.smoothedLatitude = latitudes.get(i);
      state.smoothedLongitude = longitudes.get(i);

      states.add(state);
    }

    return states;
  }

  private static List<Double> smoothRawSpeeds(List<GPS> gpsPoints) {
    List<Double> rawSpeeds = new ArrayList<>();
    for (GPS gps : gpsPoints) {
      double rawSpeed = gps.rawSpeed;
      // speeds above 70 are treated as invalid
      rawSpeeds.add((rawSpeed <= 70.0) ? rawSpeed : -1.0);
    }

    // Shorter lists are returned unfiltered.
    if (rawSpeeds.size() >= 3) {
      return new MedianFilter(3).medianFilter(rawSpeeds);
    }
    return rawSpeeds;
  }

  @VisibleForTesting
  private static List<Double> computeSpeedMedians(List<GPS> gpsPoints) {
    List<Double> speedMedians = new ArrayList<>();
    for (int i = 0; i < gpsPoints.size(); i++) {
      List<Double> speedValues = new ArrayList<Double>();
      // Near either end some spans are out of range and contribute 0, which pulls down the median
      // of the first and last few fixes.
      speedValues.add(computeSpeed(i, i + 1, gpsPoints));
      speedValues.add(computeSpeed(i - 1, i, gpsPoints));
      speedValues.add(computeSpeed(i, i + 2, gpsPoints));
      speedValues.add(computeSpeed(i - 2, i, gpsPoints));
      speedValues.add(computeSpeed(i - 1, i + 1, gpsPoints));
      speedValues.add(computeSpeed(i - 2, i + 1, gpsPoints));
      speedValues.add(computeSpeed(i - 1, i + 2, gpsPoints));
      speedValues.add(computeSpeed(i - 3, i, gpsPoints));
      speedValues.add(computeSpeed(i, i + 3, gpsPoints));
      speedValues.add(computeSpeed(i - 2, i + 2, gpsPoints));

      double maxSpeedValue = Collections.max(speedValues);
      // Any span above 70 m/s marks this fix -1 instead of giving its median.
      if (maxSpeedValue > 70) {
        speedMedians.add(-1.0);
      } else {
        double currentSpeedMedian = MedianFilter.median(speedValues);
        speedMedians.add(currentSpeedMedian);
      }
    }

    // With fewer than seven fixes, the per-fix medians are returned without the seven-point pass.
    if (speedMedians.size() >= 7) {
      return new MedianFilter(7).medianFilter(speedMedians);
    }
    return speedMedians;
  }

  private static double computeSpeed(int idx1, int idx2, List<GPS> gpsPoints) {
    if (Math.min(idx1, idx2) < 0 || Math.max(idx1, idx2) >= gpsPoints.size()) {
      return 0;
    }

    GPS gps1 = gpsPoints.get(idx1);
    GPS gps2 = gpsPoints.get(idx2);

    double distance = GeoMath.haversineDistance(
        gps1.latitude,
        gps1.longitude,
        gps2.latitude,
        gps2.longitude
    );
    // Equal timestamps give -1 and out-of-range indices give 0. Example: 30 m covered in 1500 ms
    // gives 20 m/s.
    double timeInSec = Math.abs(gps2.timestamp - gps1.timestamp) / 1000.0;
    double enteredValue = -1.0;
    if (timeInSec > 0) {
      enteredValue = distance / timeInSec;
    }
    return enteredValue;
  }
}
