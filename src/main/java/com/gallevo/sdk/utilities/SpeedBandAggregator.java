package com.gallevo.sdk.utilities;

import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.SpeedBand;
import com.gallevo.sdk.event.stats.MovingAverage;

import java.util.ArrayList;
import java.util.List;

/**
 * This class aggregates raw GPS data into
 * contiguous speed bands. The speed band aggregation logic can be
 * described as following: If speed i falls into the speed band of lower_bound
 * and upper_bound, then we will perform the following check Case 1: if the last
 * speed band we are building contains this data point, then we will update the
 * fields of existing speed band accordingly. Case 2: if the last speed band
 * does not contain this data point, then we will flush the last band into
 * database, then create a new speed band with properly set lower_bound and
 * upper_bound to cover current speed, and then perform computation as in Case
 * 1. In either case, then speed band range is flushed for the final step.
 */
public final class SpeedBandAggregator {

  private SpeedBandRange currentBand = null;
  private DataStore sink;

  public SpeedBandAggregator(DataStore dataPointSink) {
    this.sink = dataPointSink;
  }

  /**
   * Smooths speeds with a 15-point moving average before banding; position and time are kept from
   * the raw points.
   */
  public final void smoothSpeeds(List<GpsSmoothingState> rawGpsPoints) {

    List<Double> rawSpeeds = new ArrayList<>();
    for (GpsSmoothingState point : rawGpsPoints) {
      rawSpeeds.add(point.estimatedSpeed);
    }

    MovingAverage speedSmoother = new MovingAverage(15);
    List<Double> speedsSmoothed = speedSmoother.smoothWithPadding(rawSpeeds);

    List<GpsSmoothingState> smoothedGpsList = new ArrayList<>();
    for (int i = 0; i < rawGpsPoints.size(); i++) {
      GpsSmoothingState smoothedGps = new GpsSmoothingState();
      smoothedGps.estimatedSpeed = speedsSmoothed.get(i);
      smoothedGps.timestamp = rawGpsPoints.get(i).timestamp;
      smoothedGps.smoothedLatitude = rawGpsPoints.get(i).smoothedLatitude;
      smoothedGps.smoothedLongitude = rawGpsPoints.get(i).smoothedLongitude;
      smoothedGpsList.add(smoothedGps);
    }

    processSmoothedSpeeds(smoothedGpsList);
  }

  @VisibleForTesting
  private void processSmoothedSpeeds(List<GpsSmoothingState> gpsList) {

    if (gpsList.isEmpty()) {
      return;
    }

    for (int i = 0; i < gpsList.size(); i++) {
      GpsSmoothingState gps = gpsList.get(i);
      if (gps == null) {
        continue;
      }

      // init the currentSpeedRange
      if (currentBand == null || !currentBand.containsSpeed(gps.estimatedSpeed)) {
        flushBand(gps.timestamp);
        // Bounds are 5 mph multiples converted to m/s. Example: 10 m/s is 22.37 mph, giving 20 to
        // 25 mph, that is 8.94 to 11.18 m/s.
        double speedMilesPerHour = gps.estimatedSpeed * 2.23694;
        double lowerBound = Math.floor(speedMilesPerHour / 5.0) *
            5.0 * 0.44704;
        double upperBound = Math.ceil(speedMilesPerHour / 5.0) *
            5.0 * 0.44704;
        // An exact multiple of 5 mph gives equal bounds, so the upper bound is raised by 5 mph
        // (2.2352 m/s). The containsSpeed check uses a half-open range, so without this the band
        // would contain nothing.
        if (lowerBound == upperBound) {
          // if lowerBound == upperBound, add more margin, so that we can achieve 5 (mph) differences
          upperBound = lowerBound + 2.2352;
        }
        SpeedBand band = new SpeedBand();
        band.timestamp = band.timestampEnd = gps.timestamp;
        band.latitudeStart = gps.smoothedLatitude;
        band.longitudeStart = gps.smoothedLongitude;
        currentBand = new SpeedBandRange(lowerBound, upperBound, band);
      }

      SpeedBandRange currentSpeedRange = currentBand;
      // Averages incrementally: the new mean is (mean*count + speed)/(count+1).
      if (currentSpeedRange.containsSpeed(gps.estimatedSpeed)) {
        currentSpeedRange.band.maxSpeed = Math.max(currentSpeedRange.band.maxSpeed,
            gps.estimatedSpeed);
        double total = currentSpeedRange.band.averageSpeed * currentSpeedRange.count +
            gps.estimatedSpeed;
        currentSpeedRange.band.averageSpeed = total / (currentSpeedRange.count + 1);
        currentSpeedRange.band.latitudeEnd = gps.smoothedLatitude;
        currentSpeedRange.band.longitudeEnd = gps.smoothedLongitude;
        currentSpeedRange.band.timestampEnd = gps.timestamp;
        currentSpeedRange.count++;
      }
    }

    // must flush band to database after each speed aggregation call
    flushBand(gpsList.get(gpsList.size() - 1).timestamp);
    currentBand = null;
  }

  /**
   * Sets the band end to the given time before storing it, so the band ends where the next band
   * begins.
   */
  private void flushBand(long ts) {
    if (this.currentBand != null) {
      this.currentBand.band.timestampEnd = ts;
      this.sink.addDataPoint(this.currentBand.band);
    }
  }

  // represents a range of speed to be aggregated
  private static final class SpeedBandRange {
    SpeedBand band;
    // speed band bounds
    private double upperBound = -1;
    private double lowerBound = -1;
    int count = 0;

    SpeedBandRange(double lowerBound, double upperBound, SpeedBand band) {
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
      this.band = band;
    }

    final boolean containsSpeed(double speed) {
      // The range is half-open, so a speed equal to the upper bound starts the next band.
      return speed >= this.lowerBound && speed < this.upperBound;
    }
  }
}
