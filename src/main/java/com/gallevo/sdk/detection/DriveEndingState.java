package com.gallevo.sdk.detection;

import android.support.annotation.NonNull;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.trip.TripManager;
import com.gallevo.sdk.utilities.Clock;

import java.util.ArrayList;

/**
 * This state is after the InDrive state. In this state we receive updates from activity recognition
 * notifying us that we are still in a vehicle or notifying us that we could be walking.
 * We wait for a fixed timeout before ending the drive.
 */
final public class DriveEndingState extends UserState {
  /**
   * Stored in seconds; every comparison below divides millisecond timestamps by 1000 first.
   */
  private long startTimeSeconds = -1;

  // list of speed samples since we entered this state
  private ArrayList<Double> speedSamples = new ArrayList<>(32);
  private GPS lastGps;

  private int drivingCount = 0; // number of times activity recognition says we are in a vehicle

  public DriveEndingState(TripStateMachine stateMachine) {
    super(TripState.DRIVE_ENDING, stateMachine, 0);
    startTimeSeconds = Clock.getTimestamp() / 1000;
  }

  @Override
  public final TripState onActivityRecognized(ActivityRecognitionResult result) {
    long timestampSeconds = Clock.toWallClock(result.getElapsedRealtimeMillis()) / 1000;
    DetectedActivity mostProbableActivity = result.getMostProbableActivity();

    // Walking or cycling only ends the drive once the state is over 150 seconds old, so brief
    // stops such as at lights are not taken as the end.
    if ((DetectedActivity.ON_BICYCLE == mostProbableActivity.getType()
           || DetectedActivity.ON_FOOT == mostProbableActivity.getType())
          && mostProbableActivity.getConfidence() > 50
          && timestampSeconds - startTimeSeconds > 150) {

      stateData.extras.setString("kTripEndReason", "WalkingActivity");
      return TripState.END;
    }

    RecognizedActivity activity = RecognizedActivity.fromActivityRecognitionResult(result);

    if (activity.getInVehicleConfidence() >= 90) {
      ++drivingCount;
    }

    // Three vehicle readings of 90 or more since entry return to the drive; the count is reset
    // before leaving.
    if (drivingCount >= 3) {
      // in a vehicle three times. lets go back to in drive
      drivingCount = 0;
      return TripState.IN_DRIVE;
    } else {
      return checkDriveTimeout(timestampSeconds);
    }
  }

  @Override
  public final TripState onGps(GPS gps) {
    TripEndDetector endDetector = stateMachine.endDetector;
    endDetector.processGps(gps);

    if (!endDetector.isValid) {
      stateData.extras.setString("kTripEndReason", "InvalidTrip");
      return TripState.END;
    } else if (endDetector.stopped) {
      stateData.extras.setString("kTripEndReason", "LowDisplacement");
      return TripState.END;
    } else if (endDetector.walking) {
      // Walking seen by the end detector hands off to the walking state, which has a shorter
      // one-minute timeout.
      return TripState.DRIVE_ENDING_BY_WALKING;
    }

    stateMachine.detectors.processGps(gps);

    // Fixes less accurate than 65 m still advance the timeout but do not count as speed evidence.
    if (gps.horizontalAccuracy > 65) {
      return checkDriveTimeout(gps.timestamp / 1000);
    }

    // save the gps and speed
    lastGps = gps;
    // The list only grows, so fast samples seen at any time since entry count toward the threshold
    // of 5.
    speedSamples.add(gps.estimatedSpeed);

    int driveIndicatingCount = 0;

    // Let's check in the speed samples whether we are getting faster than walking speed
    for (Double speed : speedSamples) {
      if (speed >= 2.2351999282836914) {
        ++driveIndicatingCount;
      }
    }

    // Five fast fixes are needed here, more than the 3 in WalkingEndingState, since nothing
    // suggests walking yet.
    if (driveIndicatingCount >= 5) {
      // it looks like we are driving again
      return TripState.IN_DRIVE;
    } else {
      return checkDriveTimeout(lastGps.timestamp / 1000);
    }
  }

  @Override
  public final TripState onMotion(@NonNull Motion motion) {
    TripEndDetector endDetector = stateMachine.endDetector;
    endDetector.processMotion(motion);
    if (endDetector.walking) {
      return TripState.DRIVE_ENDING_BY_WALKING;
    }
    stateMachine.detectors.processMotion(motion);
    return stateData.state;
  }

  @Override
  public final TripState onTimeout() {
    return checkDriveTimeout(Clock.getTimestamp() / 1000);
  }

  private TripState checkDriveTimeout(long currentTimeSeconds) {
    // Strictly greater than: with the default 300 s, the drive ends on the first reading 301 s or
    // more after entry.
    if (currentTimeSeconds - startTimeSeconds > DriveTimeouts.timeoutSeconds) {
      stateData.extras.setString("kTripEndReason", "DriveTimeout");
      return TripState.END;
    }

    return stateData.state;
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
      case DRIVE_ENDING_BY_WALKING:
      case END:
      case TEARDOWN:
        logIllegalTransition(stateBeforeEnter.state);
        break;
      case IN_DRIVE:
        // Fires just past the timeout, so the drive ends then even if no further event arrives.
        tripTimer.startTimer((DriveTimeouts.timeoutSeconds + 1) * 1000L);
        break;
      default:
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

}
