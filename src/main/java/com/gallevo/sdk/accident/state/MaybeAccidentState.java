package com.gallevo.sdk.accident.state;

import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.braking.AccidentDetector;
import com.gallevo.sdk.event.stats.MedianFilter;
import com.gallevo.sdk.event.stats.MovingAverage;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.utilities.TimeWindowBuffer;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When a collision is detected, but it's impossible to know the static state of the user,
 * move into this state. This state should infer, if possible, whether the user was in an
 * accident or near-accident, using indirect sensor values.
 */
public final class MaybeAccidentState extends DetectionState {
  /**
   * Timestamp, in ms, of the impact point chosen by CollisionWatchState; every evaluation window
   * is measured from it.
   */
  private long collisionTime;
  private GPS triggerGps;
  /**
   * Start of the current static period in ms; zero or less means the user is not static yet.
   */
  private long staticStartTime;

  MaybeAccidentState(AccidentDetector detector, DetectionContext context,
                     long collisionTime, GPS triggerGps) {
    super(detector, context);
    this.collisionTime = collisionTime;
    this.triggerGps = triggerGps;
  }

  @Override
  public final DetectionState onAccelerometer(RawAccelerometer rawAccelerometer) {
    DetectionState newState = this;
    // If it's impossible to have a static period now, reinitialize state.
    if (!isStaticPossible(rawAccelerometer.timestamp)) {
      GallevoLog.debug("UserStatic not possible at motion timestamp: %d",
          rawAccelerometer.timestamp);
      newState = new CollisionWatchState(detector, context);
    }
    return newState;
  }

  @Override
  public final DetectionState onGps(GPS gps) {
    DetectionState newState = this;
    // Once a static period has started, isStaticPossible stays true however long it has been since
    // the collision.
    if (!isStaticPossible(gps.timestamp)) {
      GallevoLog.debug("UserStatic not possible at gps timestamp: %d", gps.timestamp);
      newState = new CollisionWatchState(detector, context);
    } else {
      GallevoLog.debug("Static start: %d Interval: %d",
          staticStartTime, gps.timestamp - staticStartTime);
      // If driver is driving again, leave the static state.
      if (gps.estimatedSpeed > 5.0) {
        GallevoLog.debug("Leaving static state due to speed: %f", gps.estimatedSpeed);
        // Resetting to 0 ends the static period; if more than a minute has passed since the
        // collision, the next sample moves back to CollisionWatchState.
        staticStartTime = 0;
      }

      // When driver goes static, mark the time.
      else if (staticStartTime <= 0 && gps.estimatedSpeed < 2.0) {
        GallevoLog.debug("Entering static state %d", gps.timestamp);
        staticStartTime = gps.timestamp;
      } else if (staticStartTime > 0) {
        // If static state detected continuously for 2 minutes, evaluate the accident.
        if (gps.timestamp - staticStartTime >= MAX_UNKNOWN_STATIC_STATE_INTERVAL) {
          GPS staticGps = staticLocation(staticStartTime, gps.timestamp, detector.getGpsHistory());
          evaluateAccident(staticGps, gps.timestamp);
          newState = new CollisionWatchState(detector, context);
        }
      }
    }
    return newState;
  }

  @Override
  public final DetectionState onTripEnd() {
    // If user was in static state at the trip end, evaluate the accident.
    TimeWindowBuffer<GPS> gpsHistory = detector.getGpsHistory();
    // The first element of the buffer is treated as the newest GPS point here, as in
    // CollisionWatchState's scan of the GPS history.
    GPS lastGpsPoint = gpsHistory.getPoints().getFirst();
    // A static period of more than 10 s at trip end is evaluated; shorter or absent ones are
    // recorded as a near-accident without scoring.
    if (staticStartTime > 0 && lastGpsPoint != null &&
        lastGpsPoint.timestamp - staticStartTime > 10000) {
      GallevoLog.debug("Trip end: static start: %d Interval: %d",
          staticStartTime, lastGpsPoint.timestamp - staticStartTime);
      GPS staticGps = staticLocation(staticStartTime, lastGpsPoint.timestamp, gpsHistory);
      evaluateAccident(staticGps, lastGpsPoint.timestamp);
    } else {
      GPS gpsNearCollision = findGpsInWindow(collisionTime - 10000, collisionTime);
      LocationPoint location = null;
      if (gpsNearCollision != null) {
        location = new LocationPoint(gpsNearCollision.latitude, gpsNearCollision.longitude);
      }
      AccidentInfo accidentInfo = detector.createAccidentInfo(collisionTime, location, null);
      com.gallevo.sdk.accident.state.AccidentDetector event =
        new com.gallevo.sdk.accident.state.AccidentDetector(context, accidentInfo, null,
          triggerGps.rawSpeed, null, "Trip ended before isUserStatic could be determined");
      detector.recordAccident(event, ZDREventType.NearAccident);
    }
    return new CollisionWatchState(detector, context);
  }

  /* Checks if the user can still go into a potential static state at the given timestamp.
   * This is only possible within 1 min of the collision, or if the user is already in
   * static state.
   */
  private boolean isStaticPossible(long timestamp) {
    // Example: collision at 100000 ms, sample at 160000 ms gives 60000, not below 60000, so this
    // is false unless already static.
    return (timestamp - collisionTime) < MINIMUM_SAFE_INTERVAL || staticStartTime > 0;
  }

  /* This function uses a set of parameters around the collision to decide between an
   * accident and a near-accident.
   *
   * Following are the parameters used:
   * - gps candidate event (GCel): Based on the strongest speed drop around the collision.
   * - motion index (MI): Based on the acceleration in the second after the impact.
   * - static distance (SD): Based on the distance between the static location and the point
   *   where the deceleration started.
   * - frozen filter (FF): Based on the acceleration in the 0.5 seconds before the impact.
   *
   * Based on these parameters, it calculates a total accident score (T). Frozen sensors, the
   * altitude filter and the energy filter turn the event into a near-accident.
   */
  private void evaluateAccident(GPS staticGps, long identificationTimestamp) {
    TimeWindowBuffer<GPS> gpsHistory = detector.getGpsHistory();
    TimeWindowBuffer<RawAccelerometer> accelerationHistory = detector.getAccelerationHistory();

    long t = collisionTime;
    double triggerSpeed = triggerGps.rawSpeed;

    // Calculate gps candidate event (GCel)
    double gcE;
    // Window runs from 10 s before to 8 s after the collision.
    List<GPS> candidateGps = gpsHistory.collectInRange(t - 10000, t + 8000, false, false);
    final int minimumPointsAround10s = 3;
    if (candidateGps.size() < minimumPointsAround10s) {
      gcE = 0.0;
    } else {
      List<Double> smoothedSpeeds = smoothSpeeds(candidateGps);
      double minDeceleration = 0.0;
      if (smoothedSpeeds != null && smoothedSpeeds.size() > 0) {
        List<Double> decelerations = computeDecelerations(smoothedSpeeds, candidateGps);
        if (decelerations.size() > 0) {
          minDeceleration = Collections.min(decelerations);
        }
      }
      double minDeceleration1 = Math.abs(minDeceleration);
      // Both thresholds drop as the strongest deceleration grows; at triggerSpeed 20 and
      // deceleration 3, threshold1 is 4.0 and threshold2 is 2.5.
      double threshold1 = 5.0 + 0.1 * triggerSpeed - minDeceleration1;
      double threshold2 = 2.3 + 0.16 * triggerSpeed - minDeceleration1;
      // With x fixed at 0, gcE is 1.0 only when threshold1 is negative, 0.0 when threshold2 is
      // positive, and otherwise -threshold2/(threshold1-threshold2) lies between 0 and 1.
      double x = 0;
      if (x > threshold1) {
        gcE = 1.0;
      } else if (x < threshold2) {
        gcE = 0.0;
      } else {
        gcE = -1 * threshold2 / (threshold1 - threshold2);
      }
    }

    // Calculate frozen filter (FF)
    double ff;
    // Half a second of samples before impact, in g, feeds the frozen-sensor check.
    List<RawAccelerometer> accelerations = accelerationHistory.getPointsInRange(t - 500, t);
    List<Double> gAccel = new ArrayList<>();
    for (RawAccelerometer acceleration : accelerations) {
      gAccel.add(acceleration.accelerationXYZMagnitude()/9.81);
    }
    // Median window is a fifth of the samples; e.g. 50 samples give a window of 10.
    int windowSp = gAccel.size() / 5;
    MedianFilter medianFilter = new MedianFilter(windowSp);
    List<Double> spikeFree = medianFilter.medianFilter(gAccel);
    double minSpikeFree = 0.0;
    double minSpikeFreeW3 = 0.0;
    if (!spikeFree.isEmpty()) {
      minSpikeFree = Collections.min(spikeFree);
      minSpikeFreeW3 = spikeFree.isEmpty() ? 0 : Double.MAX_VALUE;
      // The loop skips half a window at each end so the sublist for the deviation stays in bounds.
      for (int i = windowSp/2; i < spikeFree.size() - windowSp/2; i++) {
        if (spikeFree.get(i) == minSpikeFree) {
          Double sd = MedianFilter
              .medianAbsoluteDeviation(gAccel.subList(i - windowSp / 2,  windowSp / 2 + i));
          if (sd != null) {
            minSpikeFreeW3 = Math.min(minSpikeFreeW3, sd);
          } else {
            // A null deviation forces the minimum to 0, pulling the frozen score toward its low
            // end.
            minSpikeFreeW3 = 0.0;
          }
        }
      }
    }
    double a = 8.528;
    double b = 9.931;
    double c = -4.9451;
    double frozenFilterProbableValue = a * minSpikeFreeW3;
    frozenFilterProbableValue += b * minSpikeFree;
    frozenFilterProbableValue += c;
    // Logistic mapping; with both inputs at 0 the exponent is -4.9451 and ff is about 0.007, which
    // all but cancels the total score.
    ff = 1.0/(1.0 + Math.exp(-frozenFilterProbableValue));

    // Calculate motion index (MI)
    double miP = computeMotionScore(accelerationHistory, collisionTime);

    double sd;
    if (staticGps != null) {
      sd  = computeDistanceScore(staticGps, gpsHistory, collisionTime);
    } else {
      sd = 0.0;
    }

    // The static distance score is not part of T; it only gates the accident decision below.
    double totalAccidentScore = ff * (gcE + miP);

    GPS lastGps = findGpsInWindow(collisionTime - 10000, collisionTime);
    LocationPoint locationPoint = lastGps == null ? null :
        new LocationPoint(lastGps.latitude, lastGps.longitude);
    Map<String, Double> confidenceScores = new HashMap<>();
    // Scores are rounded to two decimals for reporting only; decisions use the unrounded values.
    confidenceScores.put("GCel", Math.round(gcE * 100) / 100.0);
    confidenceScores.put("MI", Math.round(miP * 100) / 100.0);
    confidenceScores.put("SD", Math.round(sd * 100) / 100.0);
    confidenceScores.put("FF", Math.round(ff * 100) / 100.0);
    confidenceScores.put("T", Math.round(totalAccidentScore * 100) / 100.0);

    boolean isFrozen = AccidentDetector.isAccelerometerFrozen(collisionTime, accelerationHistory);
    AltitudeFilter altitudeFilter =
        new AltitudeFilter(detector.getEventSink().getGpsPoints(detector.tripStartTimestamp,
            identificationTimestamp));
    // Both altitude scores must exceed their limits for the altitude filter to fail.
    boolean altitudeFailed =
        (altitudeFilter.altitudeGrade > 0.1 && altitudeFilter.altitudeRatio > 0.6);
    EnergyFilter energyFilter
        = new EnergyFilter(accelerationHistory.getPointsInRange(collisionTime - 10000,
        collisionTime + 10000),
        collisionTime);

    boolean energyFilterPassed =
        energyFilter.probabilityA > 0.080 && energyFilter.probabilityB > 0.100;

    GallevoLog.debug("GCel %f MI %f SD %f FF %f T %f ",
        gcE, miP, sd, ff, totalAccidentScore);
    GallevoLog.debug("Frozen %s InvalidAltitude %s EnergyFilter: %s Static location: %s,%s",
        isFrozen, altitudeFailed, energyFilterPassed,
        (staticGps != null? staticGps.latitude: null),
        (staticGps != null? staticGps.longitude: null));

    ZDREventType gallevoEventType;
    GallevoAccidentConfidence accidentConfidence;
    String explanationString;

    // An accident needs every gate: distance score above 0.1, total above 1.3, sensors not frozen,
    // altitude filter passed and energy filter passed.
    if (sd > 0.1 && totalAccidentScore > 1.300 && !isFrozen && !altitudeFailed
        && energyFilterPassed) {
      gallevoEventType = ZDREventType.Accident;
      if (miP > 0.75) {
        accidentConfidence = GallevoAccidentConfidence.HIGH;
      } else {
        accidentConfidence = GallevoAccidentConfidence.LOW;
      }
      explanationString = "Voting";

    } else {
      gallevoEventType = ZDREventType.NearAccident;
      accidentConfidence = null;
      // When several filters fail, the first one in this order names the cause.
      if (isFrozen) {
        explanationString = "sensors_frozen";
      } else if (altitudeFailed) {
        explanationString = "altitude_filter";
      } else if (!energyFilterPassed) {
        explanationString = "energy_filter";
      } else {
        explanationString = "Voting";
      }
    }

    AccidentInfo accidentInfo =
        detector.createAccidentInfo(collisionTime, locationPoint, accidentConfidence);

    com.gallevo.sdk.accident.state.AccidentDetector event =
        new com.gallevo.sdk.accident.state.AccidentDetector(context, accidentInfo, confidenceScores,
                                            triggerGps.rawSpeed,
                                            staticGps, explanationString);
    detector.recordAccident(event, gallevoEventType);
  }

  /**
   * Logistic score from impact-window medians in g and the share of samples above 2 g between 0.5
   * s and 1 s after impact; the 200-300 ms span is not used.
   */
  private static double computeMotionScore(
      TimeWindowBuffer<RawAccelerometer> accelerationHistory, long collisionTime) {
    // Calculate dsplacement index.
    List<RawAccelerometer> displacementAccelTimeRange1 =
        accelerationHistory.getPointsInRange(collisionTime, collisionTime + 50);
    List<RawAccelerometer> displacementAccelTimeRange2 =
        accelerationHistory.getPointsInRange(collisionTime +  50, collisionTime + 200);
    List<RawAccelerometer> displacementAccelTimeRange3 =
        accelerationHistory.getPointsInRange(collisionTime + 300, collisionTime + 500);
    List<RawAccelerometer> displacementAccelTimeRange4 =
        accelerationHistory.getPointsInRange(collisionTime + 500, collisionTime + 1000);

    Double median1 = MedianFilter.median(toMagnitudesG(displacementAccelTimeRange1));
    Double median2 = MedianFilter.median(toMagnitudesG(displacementAccelTimeRange2));
    Double median3 = MedianFilter.median(toMagnitudesG(displacementAccelTimeRange3));
    int countAbove = 0;
    for (Double x : toMagnitudesG(displacementAccelTimeRange4)) {
      countAbove = x > 2 ? countAbove + 1 : countAbove;
    }

    // An empty last window counts as fraction 0 instead of dividing by zero.
    double fractionPointsAboveThreshold = countAbove / (displacementAccelTimeRange4.size() != 0 ?
        displacementAccelTimeRange4.size() * 1.0 : 1);

    // Empty windows have a null median and count as 0 g; with all zero inputs the result is about
    // 1e-5.
    double result = -11.5551 + (median1 != null ? median1 : 0.0) * 2.4878;
    result += (median2 != null ? median2 : 0.0) * 1.9187;
    result += (median3 != null ? median3 : 0.0) * 2.2262;
    result += fractionPointsAboveThreshold * 22.2523;
    return 1/(1 + Math.exp(-result));
  }

  private static List<Double> toMagnitudesG(List<RawAccelerometer> accelerations) {
    List<Double> result = new ArrayList<>();
    for (RawAccelerometer acceleration : accelerations) {
      result.add(acceleration.accelerationXYZMagnitude() / 9.81);
    }
    return result;
  }

  private static List<Double> computeDecelerations(List<Double> smoothedSpeeds, List<GPS> gps) {
    List<Double> decelerations = new ArrayList<>();
    // The first entry is a placeholder 0.0 so the list stays index-aligned with the speeds and GPS
    // points.
    if (smoothedSpeeds != null && smoothedSpeeds.size() > 0) {
      decelerations.add(0.0);
      for (int i = 1; i < smoothedSpeeds.size(); i++) {
        double currentTimestamp = gps.get(i - 1).timestamp / 1000.0;
        double nextTimestamp = gps.get(i).timestamp / 1000.0;
        double timeDiff = nextTimestamp - currentTimestamp;
        // Speeds are divided by seconds; two GPS points with the same timestamp give an infinite
        // or NaN rate.
        double accel = (smoothedSpeeds.get(i) - smoothedSpeeds.get(i - 1)) / timeDiff;
        decelerations.add(accel);
      }
    }
    return decelerations;
  }

  private static double computeDistanceScore(GPS staticGps, TimeWindowBuffer<GPS> gpsHistory,
                                      long collisionTime) {
    List<GPS> points = gpsHistory
        .getPointsInRange(collisionTime - DISTANCE_SCORE_LEADING_GPS_POINTS_DURATION_MS,
            collisionTime + DISTANCE_SCORE_TRAILING_GPS_POINTS_DURATION_MS);
    // Fewer than 3 points in the window from 10 s before to 5 s after the collision score 0.
    if (points.size() < Math.min(NUM_GPS_POINTS_FOR_SPEED_SMOOTHING,
        NUM_GPS_POINTS_FOR_DECELERATION_SMOOTHING)) {
      GallevoLog.debug("Not enough points");
      return 0;
    }

    // smooth speeds and compute decelerations
    List<Double> smoothedSpeeds = smoothSpeeds(points);
    List<Double> decelerations = computeDecelerations(smoothedSpeeds, points);

    int minDepIndex = 0;
    double lowestSpeed = Double.MAX_VALUE;
    for (int i = 0; i < decelerations.size(); i++) {
      // Using <= means a tie keeps the latest index of the strongest deceleration.
      if (decelerations.get(i) <= lowestSpeed) {
        lowestSpeed = decelerations.get(i);
        minDepIndex = i;
      }
    }

    MovingAverage movingAverage = new MovingAverage(NUM_GPS_POINTS_FOR_DECELERATION_SMOOTHING);
    List<Double> smoothedDecelerations = movingAverage.movingAverage(decelerations);
    if (smoothedDecelerations.isEmpty()) {
      smoothedDecelerations = decelerations;
    } else {
      double lastElement = smoothedDecelerations.get(smoothedDecelerations.size() - 1);
      // The moving average is shorter than its input by windowSize-1, so the last value is
      // repeated to restore index alignment with the points.
      for (int i = decelerations.size()-movingAverage.windowSize+1;
           i < decelerations.size(); i++) {
        smoothedDecelerations.add(lastElement);
      }
    }

    int decelerationIndex = -1;
    // Walks back from the strongest deceleration while the smoothed value stays at or below -0.5,
    // finding where braking began.
    for (int i = minDepIndex; i >= 0; i--) {
      if (smoothedDecelerations.get(i) > -0.5) {
        break;
      }
      decelerationIndex = i;
    }

    if (decelerationIndex == -1) {
      GallevoLog.debug("No point with high deceleration.");
      return 0.0;
    }

    double deltaDistance = staticGps.distanceFrom(points.get(decelerationIndex));
    double speed = smoothedSpeeds.get(decelerationIndex);
    double minDelta = 10;
    // Expected stopping distances grow with speed; at 20 the minimum is 23.5 and the median 94.96.
    if (speed > 16) {
      minDelta = -39.5 + 3.15 * speed;
    }
    double medianDelta = 16;
    if (speed > 10) {
      medianDelta = -62.7 + 7.883 * speed;
    }
    double rawScore  = (deltaDistance - minDelta)/ (medianDelta - minDelta);

    // Clamping to [0,1] ensures the final (1-raw)^2 falls in 0..1, with 1 when the user stopped
    // close to where braking began.
    if (deltaDistance >= medianDelta) {
      rawScore = 1.0;
    } else if (deltaDistance <= minDelta) {
      rawScore =  0.0;
    }
    GallevoLog.debug("Raw score: %f distance %f medDistance %f minDistance %f", rawScore,
        deltaDistance, medianDelta, minDelta);

    return Math.pow(1 - rawScore, 2);
  }

  private static List<Double> smoothSpeeds(List<GPS> gpsHistory) {
    if (gpsHistory.size() < NUM_GPS_POINTS_FOR_SPEED_SMOOTHING) {
      return new ArrayList<>();
    }
    List<Double> speedSmoothingInput = new ArrayList<>();
    for (GPS gps : gpsHistory) {
      speedSmoothingInput.add(gps.rawSpeed);
    }
    MedianFilter speedMedianFilter = new MedianFilter(NUM_GPS_POINTS_FOR_SPEED_SMOOTHING);
    return speedMedianFilter.medianFilter(speedSmoothingInput);
  }

  /**
   * Returns the GPS location when the user was in static state.
   * Calculates the median lat, lng of the first 10 seconds of the static period. GPS points
   * after these 10 seconds which are within 10m radius of that median location are added,
   * and a new median is calculated.
   *
   * @param start timestamp when user went static
   * @param end timestamp when user left static state
   * @param gpsHistory that will contain the static location
   * @return location where the user went static, or null if the period is shorter than
   *     10 seconds or has no points in its first 10 seconds
   */
  private static GPS staticLocation(long start, long end, TimeWindowBuffer<GPS> gpsHistory) {
    // Periods under 10 s, or with no fix in their first 10 s, return null, so the distance score
    // becomes 0.
    if (end - start < 10000) {
      return null;
    }
    List<GPS> staticInitial = gpsHistory.getPointsInRange(start, start + 10000);
    List<GPS> staticExtra = gpsHistory.getPointsInRange(start + 10000, end);
    if (staticInitial.size() == 0) {
      return null;
    }
    GPS staticInitialMedian = averageLocation(staticInitial);
    for (GPS location : staticExtra) {
      // Only later fixes within 10 m of the first median are added, so drift after stopping does
      // not move the location.
      if (location.distanceFrom(staticInitialMedian) < 10) {
        staticInitial.add(location);
      }
    }
    return averageLocation(staticInitial);
  }

  private static GPS averageLocation(List<GPS> locations) {
    List<Double> lats = new ArrayList<>(), lngs = new ArrayList<>();
    for (GPS location : locations) {
      lats.add(location.latitude);
      lngs.add(location.longitude);
    }
    GPS.GpsBuilder gpsBuilder = new GPS.GpsBuilder();
    // The median of each coordinate is taken separately, so the result may not match any recorded
    // point.
    gpsBuilder.latitude = MedianFilter.median(lats);
    gpsBuilder.longitude = MedianFilter.median(lngs);
    return gpsBuilder.build();
  }

  // Static period after which the accident is evaluated.
  private static final long MAX_UNKNOWN_STATIC_STATE_INTERVAL = 2 * 60 * 1000;

  // The user has to become static within this period after the collision.
  private static final long MINIMUM_SAFE_INTERVAL = 60 * 1000;

  // Number of GPS points to use for speed smoothing and subsequent deceleration calculations
  // regardless of the gps frequency.
  private static final int NUM_GPS_POINTS_FOR_SPEED_SMOOTHING = 3;
  private static final int NUM_GPS_POINTS_FOR_DECELERATION_SMOOTHING = 3;
  private static final long DISTANCE_SCORE_LEADING_GPS_POINTS_DURATION_MS = 10000;
  private static final long DISTANCE_SCORE_TRAILING_GPS_POINTS_DURATION_MS = 5000;
}
