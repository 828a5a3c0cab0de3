package com.gallevo.sdk.braking;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.SensorAvailability;
import com.gallevo.sdk.data.Timestamped;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.utilities.BoundedQueue;
import com.gallevo.sdk.utilities.GeoMath;
import com.gallevo.sdk.utilities.TimeWindowBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detects hard braking events.
 *
 * <p>More notes on the implementation. - In order to calculate the jerk reliably, we apply a
 * minimal level of smoothing (median of speeds). This computation is done in {@link #onGps(GPS)}.
 * - The decision is formulated as a regression over the brake score and the jerkDirect (both
 * computed in {@link #onGps(GPS)}), a feature computed over the gyroscopic RMS ({@link
 * #maxGyroRate(long, long)}) and the linear acceleration ({@link #detectHardBrake(long, long)}).
 */
public final class HardBrakeDetector extends BaseDetector {
  /**
   * Windows are 30 s long. Each segment is scored only once the next window has also passed, so a
   * brake near a boundary is still in the buffers when its segment is scored.
   */
  private static final double WINDOW_SIZE     = 30000.0; // ms
  private static final double GOOD_HDP        = 30.0;
  private static final double BRAKE_NOM_ACC   = -3.60;
  private static final double triggerOnJerk   = 0.7527;
  private static final double triggerOnSVel   = 0.7325;
  private static final double intercept       = -0.3811;
  private static final double gyroFactor      = 1.29;
  private static final double intrcpt         = -0.9336;
  private static final double accelerationFactor  = -0.5841;
  private static final double precedentSpeed      = 0.4895;
  private static final double jerkFactor          = 0.2891;
  private static final double RMS_BRAKE_GYRO  = 0.75;
  /**
   * These four bounds belong to each instance, so every detector keeps its own segment schedule.
   */
  private long windowStart = -1;
  private long windowEnd   = -1;
  private long segmentStart = -1;
  private long segmentEnd   = -1;

  private int gpsCount = 0;
  private GPS lastGps;
  private boolean segmentStarted = false;
  /**
   * Up to six motion samples are averaged into each AccelSample. Five GPS fixes are the most that
   * the brake-score step needs.
   */
  private BoundedQueue<Motion> recentMotion = new BoundedQueue<>(6, Motion.class);
  private BoundedQueue<GPS> recentGps = new BoundedQueue<>(5, GPS.class);
  private TimeWindowBuffer<Motion> motionHistory =
      new TimeWindowBuffer<>(90, Motion.class);
  private TimeWindowBuffer<BrakeScoreSample> brakeScores =
      new TimeWindowBuffer<>(90, BrakeScoreSample.class);

  private TimeWindowBuffer<JerkSample> jerkSamples =
      new TimeWindowBuffer<>(90, JerkSample.class);

  private TimeWindowBuffer<AccelSample> accelHistory =
      new TimeWindowBuffer<>(90, AccelSample.class);

  public HardBrakeDetector(DataStore dataStore, LocalBroadcaster broadcaster, long nowTimestamp) {
    super(dataStore, broadcaster, nowTimestamp);
    gpsCount = 0;
    lastGps = null;
  }

  @Override
  public void onMotion(Motion motion) {
    if (motion == null) return;

    recentMotion.add(motion);
    motionHistory.insertSorted(motion);
    AccelSample motionSample;
    List<Motion> window = recentMotion.getItems();
    // We take the average of all acceleration magnitudes in the window
    if (window != null && window.size() != 0) {
      double accSum = 0.0;
      for (Motion sample : window) {
        accSum += sample.accelerationXYMagnitude();
      }
      motionSample = new AccelSample();
      motionSample.timestamp = window.get(0).timestamp;
      motionSample.accelMagnitude = accSum / window.size();
    } else {
      motionSample = new AccelSample();
    }
    accelHistory.insertSorted(motionSample);
  }

  @Override
  public void onGps(GPS gps) {
    if (gps == null) return;

    // Fixes arriving within 500 ms of the previous valid fix are skipped.
    boolean isValidGps = gps.horizontalAccuracy <= GOOD_HDP
        && !(lastGps != null && gps.timestamp - lastGps.timestamp <= 500)
        && gps.rawSpeed >= 0;
    if (!isValidGps) return;
    // The first valid GPS signal starts the first segment.
    if (!segmentStarted) {
      segmentStart = gps.timestamp;
      // Example: a first valid fix at t=1000 gives segment [1000, 31000] and window [31000,
      // 61000].
      segmentEnd = segmentStart + (int) WINDOW_SIZE;
      windowStart = segmentEnd;
      windowEnd = windowStart + (int) WINDOW_SIZE;
      segmentStarted = true;
    }
    // We process each segment if it has enough valid GPS data points
    if (gps.timestamp > windowEnd) {
      // A segment is scored only with at least 10 counted fixes. Otherwise the count carries over
      // into the next segment.
      if (gpsCount >= 10) {
        detectHardBrake(segmentStart, segmentEnd);
        gpsCount = 0;
      }
      segmentStart = windowStart;
      segmentEnd = windowEnd;
      windowStart = windowEnd;
      windowEnd = windowEnd + (int) WINDOW_SIZE;
    }
    // We aggregate the valid GPS data points
    recentGps.add(gps);
    gpsCount++;
    lastGps = gps;

    // Speed smoothed jerkDirect calculation goes here.
    if (recentGps.getItems().size() >= 4) {
      List<GPS> window = recentGps.getItems();
      GPS gps0 = window.get(0);
      GPS gps1 = window.get(1);
      GPS gps2 = window.get(2);
      GPS gps3 = window.get(3);

      double accel0 = speedMedian(gps0, gps1, gps2);
      double accel1 = speedMedian(gps1, gps2, gps3);
      // The change in median speed is divided by the gap between the two middle fixes only, and is
      // stamped at gps1.
      double jerkDirect = (accel1 - accel0) / ((gps2.timestamp - gps1.timestamp) / 1000.0);
      JerkSample jerkSample = new JerkSample();
      jerkSample.timestamp = gps1.timestamp;
      jerkSample.jerk = jerkDirect;
      jerkSamples.insertSorted(jerkSample);
    }
    // Median-averaged brake score computation goes here.
    if (recentGps.getItems().size() >= 5) {
      List<GPS> window = recentGps.getItems();
      GPS gps0 = window.get(0);
      GPS gps1 = window.get(1);
      GPS gps2 = window.get(2);
      GPS gps3 = window.get(3);
      GPS gps4 = window.get(4);

      double accelb0 = (gps2.rawSpeed - gps0.rawSpeed) / ((gps2.timestamp - gps0.timestamp) / 1000.0);
      double accelb1 = (gps2.rawSpeed - gps1.rawSpeed) / ((gps2.timestamp - gps1.timestamp) / 1000.0);
      double accelb2 = (gps3.rawSpeed - gps2.rawSpeed) / ((gps3.timestamp - gps2.timestamp) / 1000.0);
      double accelb3 = (gps4.rawSpeed - gps2.rawSpeed) / ((gps4.timestamp - gps2.timestamp) / 1000.0);
      double haversine0 = GeoMath.haversineDistance(gps0.latitude, gps0.longitude, gps2.latitude, gps2.longitude);
      double haversine1 = GeoMath.haversineDistance(gps4.latitude, gps4.longitude, gps2.latitude, gps2.longitude);
      double speed0 = haversine0 / ((gps2.timestamp - gps0.timestamp) / 1000.0);
      double speed1 = haversine1 / ((gps4.timestamp - gps2.timestamp) / 1000.0);
      double locAccel = (2.0 * (speed1 - speed0)) / ((gps4.timestamp - gps0.timestamp) / 1000.0);

      double medianSpeed;
      // The two one-sided rates around gps2 each appear twice and the position-based rate three
      // times. Averaging the middle three of these nine sorted values damps outliers. A lower
      // score means harder deceleration.
      double[] locVals = { accelb0, accelb0, accelb1, accelb2, accelb3, accelb3, locAccel, locAccel, locAccel };
      Arrays.sort(locVals);
      medianSpeed = (locVals[3] + locVals[4] + locVals[5]) / 3.0;

      BrakeScoreSample brakeScoreSample = new BrakeScoreSample();
      brakeScoreSample.timestamp = gps2.timestamp;
      brakeScoreSample.gps = gps2;
      brakeScoreSample.brakeScore = medianSpeed;
      brakeScores.insertSorted(brakeScoreSample);
    }
  }

  private static double speedMedian(GPS gps0, GPS gps1, GPS gps2) {
    List<Double> values = Arrays.asList(new Double[] { gps0.rawSpeed, gps1.rawSpeed, gps2.rawSpeed });
    return com.gallevo.sdk.event.stats.MedianFilter.median(values);
  }

  @Override
  public void processTripEnd(long nowTimestamp) {
    // At trip end, the segment still awaiting its following window is scored, then the window
    // still being filled.
    detectHardBrake(segmentStart, segmentEnd);
    detectHardBrake(windowStart, windowEnd);
  }

  public static Boolean hasRequiredSensors(SensorAvailability availability) {
    return availability.isAvailable("accelerometer") && availability.isAvailable("gps");
  }

  /**
   * This is where the decision of detecting the event happens. Throughout the method we refer to
   * the hard braking event as simply speeding event. A candidate is first triggered from the gps
   * stream (brake score and jerk) and then scored together with accelerometer and gyroscope
   * features.
   */
  private void detectHardBrake(long segmentStart, long segmentEnd) {
    double brakeScore;
    double jerkDirect;

    // Despite the names, maxAc1 holds the lowest brake score and minAbsTime0 the lowest jerk.
    // Later they are reused for the peak magnitude and its time distance.
    double maxAc1 = -1;
    double minAbsTime0 = -1;

    List<BrakeScoreSample> speedSamplesInRange =
        brakeScores.getPointsInRange(segmentStart, segmentEnd);
    if (speedSamplesInRange.size() <= 0) {
      return; // Cannot process events for no GPS events in the timestamp range.
    }
    // Get the minimum brake score in the segment
    maxAc1 = -1;
    BrakeScoreSample locMaxAc1 = null;
    for (int i = 0; i < speedSamplesInRange.size(); ++i) {
      // Using >= means that on ties the latest sample wins.
      if (i == 0 || maxAc1 >= speedSamplesInRange.get(i).brakeScore) {
        maxAc1 = speedSamplesInRange.get(i).brakeScore;
        locMaxAc1 = speedSamplesInRange.get(i);
      }
    }

    List<JerkSample> jerkSamplesInRange = jerkSamples.getPointsInRange(segmentStart, segmentEnd);
    if (jerkSamplesInRange.size() <= 0) {
      return; // Cannot process events for no GPS events in the timestamp range.
    }
    // Get the minimum jerkDirect in the segment
    minAbsTime0 = -1;
    JerkSample locMinAbsTime0 = null;
    for (int i = 0; i < jerkSamplesInRange.size(); ++i) {
      if (i == 0 || minAbsTime0 >= jerkSamplesInRange.get(i).jerk) {
        minAbsTime0 = jerkSamplesInRange.get(i).jerk;
        locMinAbsTime0 = jerkSamplesInRange.get(i);
      }
    }

    if (locMaxAc1 != null) {
      brakeScore = locMaxAc1.brakeScore;
    } else {
      return; // The score sample is not available
    }
    if (locMinAbsTime0 != null) {
      jerkDirect = locMinAbsTime0.jerk;
    } else {
      return; // jerkDirect sample not available
    }

    // Linear trigger from the GPS features. Example: brakeScore -2 and jerk -1 give -1.465 -
    // 0.7527 - 0.3811 ≈ -2.60, which is at most -1.5, so a candidate is triggered.
    boolean start = brakeScore * triggerOnSVel + (jerkDirect * triggerOnJerk) + intercept <= -1.5;
    if (start) {
      long centreTime = locMaxAc1.timestamp;
      long winStart = centreTime - 8000;
      long winEnd = centreTime + 8000;
      int halfMovingWindow = 1;
      double rateAtTime;
      List<AccelSample> samples = accelHistory.getPointsInRange(winStart, winEnd); // In m/s^2
      List<SmoothedRateSample> rates = new ArrayList<>();
      // The loop stops short of the last sample, so fewer than five samples yield no rates. Each
      // rate is the average of three successive differences and is stamped at the second sample.
      for (int i = 0; i < samples.size() - (2 * halfMovingWindow + 1); i++) {
        double rate0 = rateOfChange(samples.get(i), samples.get(i + 1));
        double rate1 = rateOfChange(samples.get(i + 1), samples.get(i + 2));
        double rate2 = rateOfChange(samples.get(i + 2), samples.get(i + 3));
        rateAtTime = (rate2 + (rate0 + rate1)) / 3; // Moving average
        SmoothedRateSample rateSample = new SmoothedRateSample();
        rateSample.timestamp = samples.get(i + 1).timestamp;
        rateSample.smoothedRate = rateAtTime;

        // Samples are drawn from ±8 s so that rates near the edges still have neighbours. Only
        // rates within ±7 s are kept.
        if (rateSample.timestamp >= centreTime - 7000 && rateSample.timestamp <= centreTime + 7000) {
          rates.add(rateSample);
        }
      }
      // Rates and magnitudes are later paired by index, not by timestamp, so their alignment rests
      // on both lists covering the same ±7 s.
      List<AccelSample> maxAccels = accelHistory.getPointsInRange(centreTime - 7000, centreTime + 7000);

      // Analyze grouped data
      List<BrakeSegment> brakingDips = extractBrakeSegments(rates, maxAccels);
      minAbsTime0 = -1;
      // If no braking dip is found, the peak term stays 0 and only gyro and GPS features
      // contribute.
      maxAc1 = 0;
      // Take the peak magnitude of the segment closest to the centre time
      for (int i = 0; i < brakingDips.size(); ++i) {
        double timeDiff = Math.abs(brakingDips.get(i).timestamp - centreTime);
        if (i == 0 || timeDiff <= minAbsTime0)  {
          maxAc1 = brakingDips.get(i).peakMagnitude;
          minAbsTime0 = timeDiff;
        }
      }

      // Gyro calculation goes here
      double gyroProp = maxGyroRate(segmentStart, segmentEnd);

      double targetVar = gyroFactor * gyroProp
          + ((accelerationFactor * maxAc1) + ((brakeScore * precedentSpeed) + (jerkDirect * jerkFactor))) + intrcpt;
      // Example: gyro 0.5, peak 3, brakeScore -2, jerk -1 give 0.645 - 1.7523 - 0.979 - 0.2891 -
      // 0.9336 ≈ -3.31. That is above -3.60, so no event is emitted.
      boolean isBrake = targetVar <= BRAKE_NOM_ACC;
      if (isBrake) {
        JSONObject metadata = new JSONObject();

        try {
          metadata.put("magnitude_mps2", Math.abs(targetVar));
        }
        catch (JSONException e) {
          e.printStackTrace();
        }
        Event braking = new Event();
        braking.eventDetectorId = "sdk_hard_brake_v1";
        // The event is a single point, at the time and location of the fix with the lowest brake
        // score.
        braking.timestamp = locMaxAc1.timestamp;
        braking.timestampEnd = locMaxAc1.timestamp;
        braking.eventType = ZDREventType.HardBrake;
        braking.data = metadata.toString();
        braking.latitudeStart = locMaxAc1.gps.latitude;
        braking.longitudeStart = locMaxAc1.gps.longitude;
        braking.latitudeEnd = locMaxAc1.gps.latitude;
        braking.longitudeEnd = locMaxAc1.gps.longitude;
        emitEvent(braking);
      }
    }
  }

  private static double rateOfChange (AccelSample a, AccelSample b) {
    double timeDiff = (b.timestamp - a.timestamp) / 1000.0;

    // Samples with equal timestamps give a rate of 0 instead of dividing by zero.
    if (timeDiff != 0) {
      return (b.accelMagnitude - a.accelMagnitude) / timeDiff;
    }
    else {
      return 0;
    }
  }

  /**
   * Calculates the maximum of RMS over any axis of the gyroscope data.
   */
  private double maxGyroRate(long segmentStart, long segmentEnd) {
    double maxGyroRate;
    List<Motion> motionInRange = motionHistory.getPointsInRange(segmentStart, segmentEnd);
    // Fewer than 10 motion samples give a gyro feature of 0.
    if (motionInRange.isEmpty() || motionInRange.size() < 10) {
      maxGyroRate = 0;
    } else {
      double a = 0;
      double b = 0;
      double c = 0;
      int sampleStateCount = 0;
      for (Motion state: motionInRange) {
        a = a + (state.gyroscopeX * state.gyroscopeX);
        b = b + (state.gyroscopeY * state.gyroscopeY);
        c = c + (state.gyroscopeZ * state.gyroscopeZ);
        sampleStateCount++;
      }
      a = Math.sqrt(a / sampleStateCount);
      b = Math.sqrt(b / sampleStateCount);
      c = Math.sqrt(c / sampleStateCount);
      maxGyroRate = Math.max(Math.max(a, b), c);
    }
    return maxGyroRate;
  }

  /**
   *  Groups the acceleration rate data in the window with the accelerometer magnitude data to extract contiguous segments.
   */
  private static List<BrakeSegment> extractBrakeSegments(List<SmoothedRateSample> rates, List<AccelSample> maxAccels) {
    long startTime = -1;
    boolean hasLeftBrake = false;
    BrakeSegment brakeTime = null;
    List<BrakeSegment> listAccelSamples = new ArrayList<>();
    // Extra entries in the longer list are ignored.
    for (int i = 0; i < Math.min(rates.size(), maxAccels.size()); i++) {
      double smoothedRate = rates.get(i).smoothedRate;
      // A segment opens when the smoothed rate exceeds 0.75. It closes at the first sample above
      // -0.1 after the rate has dropped below -0.1. A segment still open at the end is dropped.
      if (smoothedRate > RMS_BRAKE_GYRO && startTime == -1) {
        startTime = rates.get(i).timestamp;
        brakeTime = new BrakeSegment();
        brakeTime.timestamp = maxAccels.get(i).timestamp;
        brakeTime.peakMagnitude = maxAccels.get(i).accelMagnitude;
      } else {
        if (startTime != -1) {
          // Track the peak magnitude inside the segment
          if (brakeTime.peakMagnitude <= maxAccels.get(i).accelMagnitude) {
            brakeTime.timestamp = maxAccels.get(i).timestamp;
            brakeTime.peakMagnitude = maxAccels.get(i).accelMagnitude;
          }
          if (smoothedRate < -0.1) {
            hasLeftBrake = true;
            continue;
          }
        }
        if (hasLeftBrake && smoothedRate > -0.1) {
          listAccelSamples.add(brakeTime);
          startTime = -1;
          hasLeftBrake = false;
        }
      }
    }
    return listAccelSamples;
  }

  private static final class SmoothedRateSample implements Timestamped {
    double smoothedRate;
    long timestamp;

    @Override
    public long getTimestamp() {
      return timestamp;
    }
  }

  private static final class BrakeSegment implements Timestamped {
    double peakMagnitude;
    long timestamp;

    @Override
    public long getTimestamp() {
      return timestamp;
    }
  }

  private static class JerkSample implements Timestamped {
    double jerk;
    long timestamp;

    @Override
    public long getTimestamp() {
      return timestamp;
    }
  }

  private static class BrakeScoreSample implements Timestamped {
    double brakeScore;
    GPS gps;
    long timestamp;

    @Override
    public long getTimestamp() {
      return timestamp;
    }
  }

  private static class AccelSample implements Timestamped {
    double accelMagnitude;
    long timestamp;

    @Override
    public long getTimestamp() {
      return timestamp;
    }
  }

}
