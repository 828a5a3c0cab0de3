package com.gallevo.sdk.detection;

import android.support.annotation.NonNull;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.trip.TripManager;
import com.gallevo.sdk.utilities.Clock;

import java.util.ArrayList;

/**
 * This is a state when we may be walking and no longer driving.
 */
final class WalkingEndingState extends UserState {

  // list of speed samples since we entered this state
  private ArrayList<Double> speedSamples = new ArrayList<>(32);
  private GPS lastGps;

  /**
   * Reaching 3 returns IN_DRIVE; nothing here resets the count on non-vehicle readings, so the
   * hits need not be consecutive.
   */
  private int drivingCount = 0; // number of times activity recognition says we are in a vehicle
  /**
   * Wall-clock milliseconds, compared against GPS, motion and activity timestamps converted to
   * wall clock.
   */
  private long startTime; // the time we entered this state

  WalkingEndingState(TripStateMachine stateMachine) {
    super(TripState.DRIVE_ENDING_BY_WALKING, stateMachine, 4);

    this.startTime = Clock.getTimestamp();
  }

  @Override
  public final TripState onActivityRecognized(ActivityRecognitionResult result) {
    RecognizedActivity activity = RecognizedActivity.fromActivityRecognitionResult(result);

    // Only strong vehicle evidence (90 or more) counts toward returning to the drive.
    if (activity.getInVehicleConfidence() >= 90) {
      ++drivingCount;
    }

    if (drivingCount >= 3) {
      // in a vehicle three times. lets go back to in drive
      drivingCount = 0;
      // The counter is cleared before leaving so a later return to this state starts from zero.
      return TripState.IN_DRIVE;
    } else {
      // let's check if we have business going on in this state
      return checkWalkingTimeout(Clock.toWallClock(result.getElapsedRealtimeMillis()));
    }
  }

  @Override
  public final TripState onGps(GPS gps) {
    TripEndDetector endDetector = stateMachine.endDetector;
    // The end detector sees every fix before any early return, so its validity and stop flags stay
    // current.
    endDetector.processGps(gps);

    if (!endDetector.isValid) {
      stateData.extras.setString("kTripEndReason", "InvalidTrip");
      return TripState.END;
    } else if (endDetector.stopped) {
      stateData.extras.setString("kTripEndReason", "LowDisplacement");
      return TripState.END;
    }

    stateMachine.detectors.processGps(gps);

    // save the gps and speed
    lastGps = gps;
    // Samples are never removed, so any three fast fixes since entry, not just recent ones, send
    // the state back to IN_DRIVE.
    speedSamples.add(gps.estimatedSpeed);

    int driveIndicatingCount = 0;

    // Let's check in the speed samples whether we are getting faster than our walking speed
    for (Double speed : speedSamples) {
      // Threshold in metres per second, about 8 km/h; fixes at or above it count as faster than
      // walking.
      if (speed >= 2.2351999282836914) {
        ++driveIndicatingCount;
      }
    }

    // Needs only 3 fast samples here, against 5 in DriveEndingState, because walking evidence
    // already exists.
    if (driveIndicatingCount >= 3) { // it looks like we are driving again
      return TripState.IN_DRIVE;
    } else {
      return checkWalkingTimeout(lastGps.timestamp);
    }
  }

  @Override
  public final TripState onMotion(@NonNull Motion motion) {
    stateMachine.detectors.processMotion(motion);
    // Motion alone can end the trip once the walking timeout has passed.
    return checkWalkingTimeout(motion.timestamp);
  }

  @Override
  public final TripState onManualTrigger(String trackingId) {
    stateData.extras.setString("kTripEndReason", "ManualStart");
    return TripState.MANUAL_DRIVE;
  }

  @Override
  public final TripState onTripRestart() {
    return stateData.state;
  }

  @Override
  public final void handleState(UserStateData stateBeforeEnter,
                                TripManager tripRecorder,
                                StateTimer tripTimer) {
    switch (stateBeforeEnter.state) {
      case START:
      case PARTIAL_TRIP:
      case MANUAL_DRIVE:
      case MAYBE_IN_DRIVE:
      case END:
      case TEARDOWN:
        logIllegalTransition(stateBeforeEnter.state);
        break;
      case IN_DRIVE:
      case DRIVE_ENDING:
        tripTimer.startTimer(60000L);
        break;
    }
  }

  @Override
  protected final TripState resolveMode(GallevoDriveDetectionMode newDetectionMode) {
    switch (newDetectionMode) {
      case AUTO_OFF:
        stateData.extras.setString("kTripEndReason", "AutoOff");
        return TripState.END;
      case AUTO_ON:
        return stateData.state;
    }

    return stateData.state;
  }

  @Override
  public final TripState onTimeout() {
    return checkWalkingTimeout(Clock.getTimestamp());
  }

  private TripState checkWalkingTimeout(long timestamp) {
    // Timestamps are in milliseconds: 60000 means one minute after entering this state with no
    // return to driving.
    if (timestamp - startTime >= 60000L) {
      stateData.extras.setString("kTripEndReason", "WalkingDetector");
      return TripState.END;
    }

    return stateData.state;
  }
}
