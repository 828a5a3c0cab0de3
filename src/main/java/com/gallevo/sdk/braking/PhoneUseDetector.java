/*
 * Detects phone-handling episodes in a trip from gyroscope and orientation data. onMotion turns
 * raw gyroscope readings into per-axis standard deviations, smooths them and feeds them to a
 * WindowIntersector, whose trackers yield candidate windows. When a candidate closes, the
 * orientation samples gathered meanwhile are reduced to MotionStats and the window is stored. At
 * processTripEnd the candidates count only if their share of the trip is below a duration-based
 * threshold. Each one is then re-checked against stored motion, split by GPS speed and emitted as
 * a PhoneUse event. None of the per-instance lists are reset afterwards.
 */
package com.gallevo.sdk.braking;

import com.gallevo.sdk.event.stats.MovingAverage;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.MotionReader;
import com.gallevo.sdk.data.AccelerometerFrequency;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.SensorAvailability;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.utilities.BoundedQueue;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class PhoneUseDetector extends BaseDetector {

  /**
   * Sample counts for the raw gyroscope windows and for the windows of their deviations. The
   * constructor sets them to one and two times the accelerometer frequency value.
   */
  private int windowSize;
  private int derivedWindowSize;

  /**
   * Latest gyroscope readings per axis; once a queue holds windowSize items, each new reading
   * produces a standard deviation for that axis.
   */
  private BoundedQueue<Double> gyroXWindow;
  private BoundedQueue<Double> gyroYWindow;
  private BoundedQueue<Double> gyroZWindow;
  /**
   * These hold the gyroscope x, y and z standard deviations respectively; their means feed the
   * trackers once derivedWindowSize items are held.
   */
  private BoundedQueue<Double> rollSmoothWindow;
  private BoundedQueue<Double> pitchSmoothWindow;
  private BoundedQueue<Double> yawSmoothWindow;

  /**
   * Holds the three axis trackers plus mergedWindow, the latest adopted intersection. mergedWindow
   * persists between samples, so the same window is seen again on each call until a newer
   * intersection replaces it.
   */
  private WindowIntersector state;

  /**
   * Candidate windows in the order they were stored, each with its stats; isNewWindow compares
   * against the last one.
   */
  private List<PhoneUseWindow> detectedWindows;
  /**
   * Orientation samples gathered since the last window was stored. They are cleared right after
   * each computeStats call, so stats cover only samples collected since the previous window.
   */
  private List<OrientationSample> orientationSamples = null;

  /**
   * Sub-windows that passed confirmation and the speed split, filled by addIfLongEnough and turned
   * into events in processTripEnd.
   */
  private List<MovementWindow> phoneUseEvents;

  /**
   * Buffers in two stages before any window logic runs. Example with window size 50 and derived
   * size 100: the 50th accepted sample yields the first deviations, and the 149th is the first to
   * reach the trackers. Earlier samples return early and are never kept as orientation samples.
   */
  @Override
  public final synchronized void onMotion(final Motion motion) {
    // A sample whose roll, pitch and yaw are all exactly zero is ignored entirely, including for
    // the gyroscope windows.
    if (motion == null || (0.0 == motion.roll && 0.0 == motion.pitch && 0.0 == motion.yaw)) {
      return;
    }

    gyroXWindow.add(motion.gyroscopeX);
    gyroYWindow.add(motion.gyroscopeY);
    gyroZWindow.add(motion.gyroscopeZ);

    if (!(gyroXWindow.getItems().size() >= windowSize)) {
      return;
    }

    // standardDeviation returns -1.0 below windowSize items, which the size check above rules out
    // here.
    final double sdX = standardDeviation(gyroXWindow.getItems());
    final double sdY = standardDeviation(gyroYWindow.getItems());
    final double sdZ = standardDeviation(gyroZWindow.getItems());

    rollSmoothWindow.add(sdX);
    pitchSmoothWindow.add(sdY);
    yawSmoothWindow.add(sdZ);

    if (!(rollSmoothWindow.getItems().size() >= derivedWindowSize)) {
      return;
    }

    final double avgSdX = MovingAverage.mean(rollSmoothWindow.getItems());
    final double avgSdY = MovingAverage.mean(pitchSmoothWindow.getItems());
    final double avgSdZ = MovingAverage.mean(yawSmoothWindow.getItems());

    /*
     * Pass the derived stats through the window intersector to figure out potential
     * phone usage windows.
     */
    final WindowIntersector intersector = this.state;
    final long timestamp = motion.timestamp;
    // Each smoothed deviation goes to its own tracker; intersect combines their current sustained
    // windows into one candidate, or null.
    intersector.firstTracker.update(timestamp, avgSdX);
    intersector.secondTracker.update(timestamp, avgSdY);
    intersector.thirdTracker.update(timestamp, avgSdZ);
    final MovementWindow intersection = WindowIntersector.intersect(
        intersector.firstTracker.getSustainedWindow(), intersector.secondTracker.getSustainedWindow(),
        intersector.thirdTracker.getSustainedWindow());
    // Only take over an intersection that ended more than 15 seconds ago
    if (intersection != null && timestamp - intersection.endTime > 15000) {
      intersector.mergedWindow = intersection;
    }
    // From here on the code works with mergedWindow, which may be an earlier adoption or null when
    // no intersection has been taken yet.
    final MovementWindow currentWindow = this.state.mergedWindow;

    /*
     * At the same time, we also collect orientation samples to compute stats like the
     * mean phone swing, average transition angle and transition smoothness so that we
     * can reject windows that are probably false positives.
     */
    final Quaternion orientationQuaternion =
      new Quaternion(motion.quaternionW, motion.quaternionX, motion.quaternionY, motion.quaternionZ);
    // The sample is built before the new-window check but added after it. So when a window closes,
    // the current sample can become the first of the next collection instead of feeding the closed
    // window's stats.
    final OrientationSample sample = new OrientationSample();
    sample.orientation = orientationQuaternion;
    sample.timestamp = motion.timestamp;

    // For a window with positive length this block runs once. After the window is stored it no
    // longer starts at or after the last stored end, so later calls skip it until a newer
    // intersection is adopted.
    if (isNewWindow(currentWindow)) {
      /*
       * We've detected and finished processing a new window, so it's time to calculate the
       * stats for this window and store it along with the original window.
       */
      final PhoneUseWindow phoneUseWindow = new PhoneUseWindow();
      phoneUseWindow.window = currentWindow;
      phoneUseWindow.stats = computeStats(currentWindow);
      detectedWindows.add(phoneUseWindow);
      orientationSamples.clear();
    }

    /*
     * Collect the orientation samples, but only if we've already begun collecting them, or if
     * the smoothed deviations of all three gyroscope axes exceed 0.2.
     */
    boolean shouldProcess = !orientationSamples.isEmpty()
                            || ((avgSdX > 0.2 && avgSdY > 0.2 && avgSdZ > 0.2));

    if (shouldProcess) {
      final Quaternion orientation = sample.orientation;
      final double partialMagnitudeSq = orientation.w * orientation.w
          + orientation.x * orientation.x + orientation.y * orientation.y;
      // The sample is kept only if the quaternion's squared norm reaches Quaternion.EPSILON, so a
      // zero quaternion never enters the stats.
      if (!(orientation.z * orientation.z + partialMagnitudeSq < Quaternion.EPSILON)) {
        orientationSamples.add(sample);
      }
    }
  }

  private final class MotionStats {
    /**
     * Represents the average rotation angle (in radians) between consecutive orientation
     * samples. This is calculated in the <code>computeStats</code> method.
     */
    double meanAngle;

    /**
     * Represents the average absolute dot product between the axes of consecutive rotations,
     * which is computed from a set of three consecutive quaternions. This is calculated in the
     * <code>computeStats</code> method.
     */
    double meanSmoothness;

    /**
     * Represents the average absolute dot product between the axes of successive rotations
     * larger than 0.175 rad. This is calculated in the <code>computeStats</code> method.
     */
    double meanSwing;
  }

  /**
   * Walks overlapping triples of orientationSamples (0-1-2, 1-2-3, ...), using only triples whose
   * three timestamps all fall inside the window, inclusive. Each triple gives the rotation from
   * its first sample to its second and from its second to its third. With fewer than three
   * samples, or no triple inside the window, every mean stays 0.0.
   */
  private MotionStats computeStats(final MovementWindow window) {
    double sumTransitionAngle = 0.0;
    double sumAngle = 0.0;
    double sumMeanSwing = 0.0;
    int numTransitionPoints = 0;
    int anySwingTransitions = 0;

    double[] prevAA = null;
    for (int i = 0; i < orientationSamples.size() - 2; i++) {
      final OrientationSample s0 = orientationSamples.get(i);
      final OrientationSample s1 = orientationSamples.get(i + 1);
      final OrientationSample s2 = orientationSamples.get(i + 2);

      // Skip samples outside the window
      if (s0.timestamp < window.startTime || s0.timestamp > window.endTime) {
        continue;
      }
      if (s1.timestamp < window.startTime || s1.timestamp > window.endTime) {
        continue;
      }
      if (s2.timestamp < window.startTime || s2.timestamp > window.endTime) {
        continue;
      }

      /*
       * Compute transition rotations between samples.
       */
      final double[] aa1 = relativeRotation(s0.orientation, s1.orientation);
      final double[] aa2 = relativeRotation(s1.orientation, s2.orientation);

      numTransitionPoints++;
      sumAngle += aa1[0];

      /*
       * Calculate the dot product between the axes of consecutive rotations (smoothness).
       */
      sumTransitionAngle += Math.abs(axisAngleDot(aa1, aa2));

      /*
       * Compute the mean swing between rotations whose angle exceeds 0.175 rad.
       */
      if (aa1[0] > 0.175) {
        // The first large rotation only sets prevAA but still counts in the denominator. Example:
        // three large rotations, where the later two have axis dots 0.8 and 0.6 with their
        // predecessors, give (0 + 0.8 + 0.6) / 3 = 0.467. prevAA carries over skipped triples and
        // small rotations.
        if (prevAA == null) {
          anySwingTransitions++;
        } else {
          final double theta = Math.abs(axisAngleDot(prevAA, aa1));
          sumMeanSwing += theta;
          anySwingTransitions++;
        }
        prevAA = aa1;
      }
    }

    final MotionStats stats = new MotionStats();
    // The counts are compared with 0.0, so a zero count yields 0.0 rather than NaN from 0/0.
    stats.meanAngle =
        (numTransitionPoints == 0.0 ? 0.0 : (sumAngle / numTransitionPoints));
    stats.meanSmoothness =
        (numTransitionPoints == 0.0 ? 0.0 : (sumTransitionAngle / numTransitionPoints));
    stats.meanSwing = (anySwingTransitions == 0.0 ? 0.0 : (sumMeanSwing / anySwingTransitions));

    return stats;
  }

  /**
   * Returns the dot product of the two rotation axes, or 0.0 when either angle is not positive.
   * This keeps the undefined axis of a zero rotation out of the sums. For unit orientations the
   * axes are unit vectors, so the absolute value callers take lies in [0, 1].
   */
  private static double axisAngleDot(final double[] a1, final double[] a2) {
    if (a1[0] > 0.0 && a2[0] > 0.0) {
      return a1[1] * a2[1] + a1[2] * a2[2] + a1[3] * a2[3];
    } else {
      return 0.0;
    }
  }

  /**
   * Returns {angle, axisX, axisY, axisZ} of q2·q1⁻¹, the rotation that carries q1 onto q2. The
   * angle lies in [0, 2π], and the axis is the vector part divided by sin(angle/2). Example: q1 =
   * (1, 0, 0, 0) and q2 = (0.7071, 0.7071, 0, 0) give angle π/2 about axis (1, 0, 0).
   */
  private static double[] relativeRotation(final Quaternion q1, final Quaternion q2) {
    // invert q1
    final Quaternion inv;
    {
      final double mag = q1.w * q1.w + q1.x * q1.x + q1.y * q1.y + q1.z * q1.z;
      if (mag < Quaternion.EPSILON) {
        inv = q1;
      } else {
        // The inverse is the conjugate divided by the squared norm; a q1 whose squared norm is
        // below EPSILON is used unchanged.
        inv = new Quaternion(q1.w / mag, -q1.x / mag, -q1.y / mag, -q1.z / mag);
      }
    }

    final Quaternion rq = Quaternion.multiply(q2, inv);
    // rq.w is clamped to [-1, 1], where rounding can push it and acos would return NaN. A zero
    // angle makes sinTheta2 zero, so the axis terms divide by zero.
    final double theta = 2.0 * Math.acos(Math.max(-1.0, Math.min(1.0, rq.w)));
    final double sinTheta2 = Math.sin(theta / 2.0);
    return new double[] { theta, rq.x / sinTheta2, rq.y / sinTheta2, rq.z / sinTheta2 };
  }

  private final class OrientationSample {
    Quaternion orientation;
    long timestamp;
  }

  private final class PhoneUseWindow {
    MovementWindow window;
    MotionStats stats;
  }

  /**
   * Returns a boxed Boolean that is true only when both the gyroscope and GPS are reported
   * available.
   */
  public static Boolean hasRequiredSensors(final SensorAvailability availability) {
    return availability.isAvailable("gyroscope") &&
           availability.isAvailable("gps");
  }

  /**
   * Sample standard deviation with an n − 1 denominator, built from the sum and the sum of
   * squares. It returns -1.0 for null or for fewer than windowSize items. Example with windowSize
   * 3 and values 1, 2, 3: squared is 14 and sum is 6, so (14 − 36/3) / 2 = 1, giving 1.0.
   */
  private double standardDeviation(final LinkedList<Double> queue) {
    double standardDeviation = -1.0;

    if (queue == null || queue.size() < windowSize) {
      return standardDeviation;
    }
    else {
      double squared = 0.0;
      double sum = 0.0;
      for (int i = 0; i < queue.size(); i++) {
        squared += queue.get(i) * queue.get(i);
        sum += queue.get(i);
      }
      standardDeviation = Math.sqrt((squared - sum * sum / queue.size()) / (queue.size() - 1));
      return standardDeviation;
    }
  }

  /**
   * splitBySpeed reads stored GPS points through eventSink at trip end instead.
   */
  @Override
  public final void onGps(final GPS sample) {
    // do nothing, GPS samples will be pulled on demand
  }

  public PhoneUseDetector(final long tripStartTimestamp,
                          final DataStore dataStore,
                          final LocalBroadcaster broadcaster) {
    super(dataStore, broadcaster, tripStartTimestamp);

    GallevoLog.debug("Starting phoneuse detector");
    // Window lengths are one and two multiples of the accelerometer frequency value, counted in
    // samples.
    windowSize = 1 * AccelerometerFrequency.getAccelerometerFrequency();
    derivedWindowSize = 2 * AccelerometerFrequency.getAccelerometerFrequency();

    gyroXWindow = new BoundedQueue<Double>(windowSize, Double.class);
    gyroYWindow = new BoundedQueue<Double>(windowSize, Double.class);
    gyroZWindow = new BoundedQueue<Double>(windowSize, Double.class);

    rollSmoothWindow    = new BoundedQueue<Double>(derivedWindowSize, Double.class);
    pitchSmoothWindow   = new BoundedQueue<Double>(derivedWindowSize, Double.class);
    yawSmoothWindow     = new BoundedQueue<Double>(derivedWindowSize, Double.class);

    state = new WindowIntersector();

    detectedWindows     = new ArrayList<PhoneUseWindow>();
    phoneUseEvents      = new ArrayList<MovementWindow>();

    orientationSamples  = new ArrayList<OrientationSample>();
  }

  /**
   * Accepts a non-null window with non-negative length that, when windows are already stored,
   * starts no earlier than the last stored one ends. Example: if the last stored window ends at
   * 100000, a window starting at 100000 qualifies but one starting at 99999 does not.
   */
  private boolean isNewWindow(final MovementWindow window) {
    return window != null && window.endTime >= window.startTime &&
          (detectedWindows.isEmpty() ||
          detectedWindows.get(detectedWindows.size() - 1).window.endTime <= window.startTime);
  }

  /**
   * Adopts a final candidate, then decides phone use for the trip as a whole, and only then emits
   * per-window events. Nothing is emitted when no candidate window was ever stored.
   */
  @Override
  public final void processTripEnd(final long tripEndTimestamp) {

    /*
     * Intersect the axis windows once more at the end of the trip; here the result is taken
     * whenever there is one, however recently it ended.
     */
    final WindowIntersector intersector = this.state;
    final MovementWindow intersection = WindowIntersector.intersect(
        intersector.firstTracker.getSustainedWindow(), intersector.secondTracker.getSustainedWindow(),
        intersector.thirdTracker.getSustainedWindow());
    if (intersection != null) {
      intersector.mergedWindow = intersection;
    }

    final MovementWindow currentWindow = this.state.mergedWindow;

    /*
     * If this is a new window, compute its stats and add it to our detectedWindows list.
     */
    if (isNewWindow(currentWindow)) {
      final PhoneUseWindow phoneUseWindow = new PhoneUseWindow();
      phoneUseWindow.window = currentWindow;
      phoneUseWindow.stats = computeStats(currentWindow);
      detectedWindows.add(phoneUseWindow);
    }

    // Clearing here means nothing carries past the final computeStats into a later call.
    orientationSamples.clear();

    boolean phoneUseDetected = false;

    if (detectedWindows != null && !detectedWindows.isEmpty()) {

      if (detectedWindows != null && !detectedWindows.isEmpty()) {

        double totalPhoneUseDuration = 0.0d;
        for (final PhoneUseWindow window : detectedWindows) {
          totalPhoneUseDuration += (window.window.endTime - window.window.startTime);
        }

        // The ratio is the stored windows' total length over the trip length.
        final long tripDuration = tripEndTimestamp - tripStartTimestamp;
        final double phoneUseRatio = totalPhoneUseDuration / tripDuration;

        if (tripDuration < 0) {
          // Trip end precedes trip start; the exception is created but not thrown
          final String errorMessage = "tripDuration negative. start:" + tripStartTimestamp +
                                      " end:" + tripEndTimestamp;
          final Exception e = new IllegalStateException(errorMessage);
        } else {

          // Buckets the trip by whole spans of 600000 (10 minutes) to pick a threshold: buckets
          // 0–16 use the table, and longer trips use 0.2067597. Example: a trip of 1500000 falls
          // in bucket 2, with threshold 0.416917; windows totalling 300000 give a ratio of 0.2,
          // which is below it, so phone use is flagged.
          final int tripDurationlabel = (int) Math.floor(tripDuration / (1000 * 60 * 10.0));
          final Double k = tripDurationlabel < durationThresholds.length ?
            durationThresholds[tripDurationlabel] : 0.2067597;

          if (phoneUseRatio < k) {
            phoneUseDetected = true;
          }
        }
      }

      if (phoneUseDetected) {

        // confirmPhoneUse fills phoneUseEvents. Each accepted sub-window becomes one PhoneUse
        // event spanning its times and its start and end GPS fixes, passed to emitEvent.
        confirmPhoneUse();
        for (final MovementWindow window : phoneUseEvents) {
          final Event event = new Event();
          event.eventType = ZDREventType.PhoneUse;
          event.timestamp = window.startTime;
          event.timestampEnd = window.endTime;
          event.eventDetectorId = "sdk_phoneuse_v1";
          event.latitudeStart = window.startGps.latitude;
          event.longitudeStart = window.startGps.longitude;
          event.latitudeEnd = window.endGps.latitude;
          event.longitudeEnd = window.endGps.longitude;

          emitEvent(event);
        }
      }
    }
  }

  /**
   * Re-reads stored motion for each candidate and sends it to splitBySpeed only if three tests
   * pass: its roll or pitch rate varies enough, its MotionStats fit the thresholds below, and
   * shouldRejectWindow does not reject it. The lists and accumulators are reset for each window.
   */
  private void confirmPhoneUse() {
    final List<Double> rollAngles = new ArrayList<Double>();
    final List<Double> pitchAngles = new ArrayList<Double>();

    final int lookback = 10;

    for (int i = 0; i < detectedWindows.size(); i++) {

      final PhoneUseWindow phoneUseWindow = detectedWindows.get(i);

      final MovementWindow window = phoneUseWindow.window;

      // eventSink comes from BaseDetector; the read starts 2000 before the window so the rate has
      // history at the window's start.
      final MotionReader<Motion> reader = new MotionReader<Motion>(eventSink, Motion.class,
        window.startTime - 2000, window.endTime);

      rollAngles.clear();
      pitchAngles.clear();

      double rolls = 0.0;
      double pitches = 0.0;

      double prevRoll = 0.0;
      double prevPitch = 0.0;

      double maxRollRate  = Double.NEGATIVE_INFINITY;
      double maxPitchRate = Double.NEGATIVE_INFINITY;
      double minRollRate = Double.POSITIVE_INFINITY;
      double minPitchRate = Double.POSITIVE_INFINITY;
      double pastRoll = 0.0;
      double pastPitch = 0.0;

      int n = 0;

      while (reader.hasNext()) {

        final Motion motion = reader.nextItem();

        // Radians are converted to degrees, so the ±180 wrap in accumulateAngle and the 28.5
        // threshold apply in degrees.
        final double roll = motion.roll * 180.0 / Math.PI;
        final double pitch = motion.pitch * 180.0 / Math.PI;
        final double deltaRoll = roll - prevRoll;
        final double deltaPitch = pitch - prevPitch;

        // Each step adds accumulateAngle's result, the previous angle plus the wrapped change, to
        // a running total. rollAngles keeps the total after each sample, so the value ten samples
        // back can be looked up.
        rolls += accumulateAngle(deltaRoll, prevRoll);
        pitches += accumulateAngle(deltaPitch, prevPitch);

        rollAngles.add(rolls);
        pitchAngles.add(pitches);

        if (n >= lookback) {
          pastRoll = rollAngles.get(n - lookback);
          pastPitch = pitchAngles.get(n - lookback);
        }

        // From the tenth sample on, the rate is the total's change over the last ten samples
        // divided by ten. Before the tenth sample, pastRoll stays 0.0, the total before any
        // sample. With fewer than ten samples, max stays −∞ and min +∞, so maxSwingRate is −∞ and
        // the window fails the 28.5 test.
        if (n + 1 >= lookback) {
          final double rollRate = (rolls - pastRoll) / lookback;
          final double pitchRate = (pitches - pastPitch) / lookback;

          maxRollRate = Math.max(maxRollRate, rollRate);
          minRollRate = Math.min(minRollRate, rollRate);
          maxPitchRate = Math.max(maxPitchRate, pitchRate);
          minPitchRate = Math.min(minPitchRate, pitchRate);
        }

        prevRoll = roll;
        prevPitch = pitch;

        n++;
      }

      final double maxSwingRate = Math.max(maxRollRate - minRollRate, maxPitchRate - minPitchRate);

      final MotionStats stats = phoneUseWindow.stats;

      // The MotionStats gate needs a mean swing below 0.94, plus either smoothness below 0.69 or a
      // mean angle of at least 0.1 rad. Example: meanSwing 0.5, meanSmoothness 0.8 and meanAngle
      // 0.12 pass through the angle test.
      boolean phoneUseDetected = !((stats.meanSwing >= 0.94))
                              && ((stats.meanSmoothness < 0.69) || (stats.meanAngle >= 0.1));

      final boolean windowRejected = shouldRejectWindow(window);

      if (maxSwingRate >= 28.5 && phoneUseDetected && !windowRejected) {

        splitBySpeed(window);
      }
    }
  }

  /**
   * Cuts a confirmed window into stretches where GPS rawSpeed exceeds 5.0. currentSubWindow is an
   * open fast stretch, and prevSubWindow is one paused by a slow point. A fast point within 15000
   * of a paused stretch's end resumes it, while a later point closes it through addIfLongEnough.
   * Example: fast points at 0–10000, slow at 12000 and fast at 22000 resume the stretch, since
   * 22000 − 10000 ≤ 15000.
   */
  private void splitBySpeed(final MovementWindow window) {

    final Iterator<GPS> iterator = eventSink.getGpsPoints(window.startTime, window.endTime).iterator();

    MovementWindow currentSubWindow = null;
    MovementWindow prevSubWindow = null;
    boolean noGPS = true;
    while (iterator.hasNext()) {
      final GPS gps = iterator.next();
      if (gps.rawSpeed > 5.0) {

        if (currentSubWindow == null && prevSubWindow == null) {
          // No window initialized
          currentSubWindow = new MovementWindow();
          currentSubWindow.startWith(gps);
          // The stretch reaches back to the window start only when the window's very first GPS
          // point is already fast; noGPS turns false after the first point.
          currentSubWindow.startTime = noGPS ? window.startTime : gps.timestamp;
          currentSubWindow.endTime = gps.timestamp;
          currentSubWindow.endGps = gps;
        } else if (currentSubWindow == null) {
          // Window exists that's been ended
          if (gps.timestamp - prevSubWindow.endTime > 15000) {
            addIfLongEnough(prevSubWindow);
            prevSubWindow = new MovementWindow();
            prevSubWindow.startWith(gps);
          }
          currentSubWindow = prevSubWindow;
          prevSubWindow = null;
          currentSubWindow.endTime = gps.timestamp;
          currentSubWindow.endGps = gps;
        } else {
          // Current window has no end yet
          currentSubWindow.endTime = gps.timestamp;
          currentSubWindow.endGps = gps;
        }
      } else if (currentSubWindow == null && prevSubWindow != null){
        if (gps.timestamp - prevSubWindow.endTime > 15000) {
          addIfLongEnough(prevSubWindow);
          prevSubWindow = null;
        }
      } else if (currentSubWindow == null) {
        // Ignore the lack of activity
      } else {
        // A slow point pauses the open stretch, whose end stays at the last fast point.
        prevSubWindow = currentSubWindow;
        currentSubWindow = null;
      }
      noGPS = false;
    }

    // A stretch still open at the last point is extended to the window end; otherwise any paused
    // stretch is closed as it stood. With no GPS points both are null and nothing is added.
    if (currentSubWindow != null) {
      currentSubWindow.endTime = window.endTime;
    } else {
      currentSubWindow = prevSubWindow;
    }

    addIfLongEnough(currentSubWindow);
  }

  /**
   * Keeps only stretches longer than 3000; a null argument is ignored.
   */
  private void addIfLongEnough(final MovementWindow currentSubWindow) {
    if (currentSubWindow != null &&
        currentSubWindow.endTime - currentSubWindow.startTime > 3000) {
      phoneUseEvents.add(currentSubWindow);
    }
  }

  /**
   * Returns true to drop a candidate. It rejects a window longer than 203000 ((3·60+23)·1000)
   * whose reader has more than one prefetched item, and a window with no motion in the read range.
   * Otherwise it computes each gyroscope axis's sample standard deviation and rejects on high
   * spread or, failing that, on a high 90th percentile.
   */
  private boolean shouldRejectWindow(MovementWindow window) {
    final MotionReader<Motion> reader = new MotionReader<Motion>(eventSink, Motion.class,
      window.startTime - 2000, window.endTime);

    if (window.endTime - window.startTime > (3 * 60 + 23) * 1000
        && (reader.prefetched != null ? reader.prefetched.size() : 0) > 1) {
      return true;
    } else if (!reader.hasNext()) {
      return true;
    }

    int n = 0;

    final List<Double> gyroscopeXs = new ArrayList<Double>();
    final List<Double> gyroscopeYs = new ArrayList<Double>();
    final List<Double> gyroscopeZs = new ArrayList<Double>();

    double sumSGyroX = 0.0;
    double sumSGyroY = 0.0;
    double sumSGyroZ = 0.0;
    double sumGyroX = 0.0;
    double sumGyroY = 0.0;
    double sumGyroZ = 0.0;

    while (reader.hasNext()) {
      final Motion motion = reader.nextItem();

      // Samples from the 2000 lead-in before window.startTime are read but skipped here.
      if (motion.timestamp >= window.startTime && motion.timestamp <= window.endTime) {
        n++;

        gyroscopeXs.add(motion.gyroscopeX);
        gyroscopeYs.add(motion.gyroscopeY);
        gyroscopeZs.add(motion.gyroscopeZ);

        sumSGyroX += motion.gyroscopeX * motion.gyroscopeX;
        sumSGyroY += motion.gyroscopeY * motion.gyroscopeY;
        sumSGyroZ += motion.gyroscopeZ * motion.gyroscopeZ;

        sumGyroX += motion.gyroscopeX;
        sumGyroY += motion.gyroscopeY;
        sumGyroZ += motion.gyroscopeZ;
      }
    }

    // n counts only in-window samples, matching the sums.
    final double stdGyroX = Math.sqrt((sumSGyroX - (sumGyroX * sumGyroX / n)) / (n - 1));
    final double stdGyroY = Math.sqrt((sumSGyroY - (sumGyroY * sumGyroY / n)) / (n - 1));
    final double stdGyroZ = Math.sqrt((sumSGyroZ - (sumGyroZ * sumGyroZ / n)) / (n - 1));

    // Any axis over its own limit (x 1.32, y 1.75, z 1.36) rejects the window before any
    // percentile is computed.
    final boolean phoneMoving = stdGyroX > 1.32 || stdGyroY > 1.75 || stdGyroZ > 1.36;

    if (phoneMoving) {
      return true;
    } else {
      // Each percentile call sorts its list in place; the lists are not read after this.
      final double percentileGyroX = percentile90(gyroscopeXs);
      final double percentileGyroY = percentile90(gyroscopeYs);
      final double percentileGyroZ = percentile90(gyroscopeZs);

      final double percentileThreshold = 1.85;

      final boolean instantMotion =
        percentileGyroX > percentileThreshold ||
        percentileGyroY > percentileThreshold ||
        percentileGyroZ > percentileThreshold;

      return instantMotion;
    }
  }

  /**
   * Sorts the given list in place and returns the element at index floor(size × 0.9). Example: 10
   * values give index 9, the maximum, and 25 values give index 22.
   */
  private static double percentile90(final List<Double> values) {

    Collections.sort(values);
    return values.get((int) Math.floor((values.size() * 90.0) / 100.0));
  }

  /**
   * Wraps a degree difference toward [−180, 180] with one ±360 step and adds it to prev. Example:
   * prev 170 and delta −340 give a delta of 20 and a result of 190.
   */
  private static double accumulateAngle(double delta, final double prev) {

    if (delta < -180) {
      delta += 360;
    } else if (delta > 180) {
      delta -= 360;
    }

    return prev + delta;
  }

  /**
   * Ratio thresholds indexed by 10-minute trip-length buckets; the 17 entries cover trips shorter
   * than 170 minutes.
   */
  static private double[] durationThresholds = new double[] {
              0.5459491,
              0.4730827,
              0.416917,
              0.380797,
              0.3584156,
              0.3030378,
              0.2804689,
              0.287893,
              0.281131,
              0.2714341,
              0.255854,
              0.2269352,
              0.2171674,
              0.2248798,
              0.2038208,
              0.225576,
              0.2220471
            };
}
