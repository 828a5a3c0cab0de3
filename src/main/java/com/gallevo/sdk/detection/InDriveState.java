/*
 * Handles events while a drive is confirmed. Activity results whose most probable type is not
 * IN_VEHICLE, STILL, UNKNOWN or TILTING, or whose in-vehicle confidence is 25 or less, move to
 * DRIVE_ENDING. GPS and motion samples pass through the shared end detector first: an invalid or
 * stopped result ends the trip and stores a reason in extras, walking moves to
 * DRIVE_ENDING_BY_WALKING, and only otherwise do the detectors get the sample. handleState starts
 * or resumes recording depending on the state it came from.
 */
package com.gallevo.sdk.detection;

import android.support.annotation.NonNull;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.trip.TripManager;
import com.gallevo.sdk.utilities.Clock;

/**
 * This is the state when we know we are definitely in a drive. We officially call trip recorder
 * methods to start recording the drive here.
 */
public final class InDriveState extends UserState {

  private StateTimer listener;

  public InDriveState(TripStateMachine stateMachine, StateTimer listener) {
    super(TripState.IN_DRIVE, stateMachine, 0);

    this.listener = listener;
  }

  @Override
  public final TripState onActivityRecognized(ActivityRecognitionResult result) {
    RecognizedActivity activity = RecognizedActivity.fromActivityRecognitionResult(result);

    // The test is strict: a confidence of 25 counts as not in a vehicle, and 26 counts as in one.
    boolean inVehicleConfidence = activity.getInVehicleConfidence() > 25;

    // Only these four most probable types let the confidence test stand. Any other type, such as
    // ON_FOOT, forces DRIVE_ENDING even with a high in-vehicle confidence.
    switch(result.getMostProbableActivity().getType()) {
      case DetectedActivity.IN_VEHICLE:
      case DetectedActivity.STILL:
      case DetectedActivity.UNKNOWN:
      case DetectedActivity.TILTING:
        break;
      default:
        inVehicleConfidence = false;
    }

    boolean notInVehicle;
    notInVehicle = !inVehicleConfidence;

    // For example, IN_VEHICLE at confidence 20 goes to DRIVE_ENDING, while STILL with an
    // in-vehicle confidence of 40 stays.
    if (notInVehicle) {
      return TripState.DRIVE_ENDING;
    }

    return stateData.state;
  }

  @Override
  public final TripState onGps(GPS gps) {
    TripEndDetector endDetector = stateMachine.endDetector;
    // The checks below run in order, so invalid wins over stopped and stopped wins over walking.
    // EndState reads the stored reason on entry.
    endDetector.processGps(gps);

    if (!endDetector.isValid) {
      stateData.extras.setString("kTripEndReason", "InvalidTrip");
      return TripState.END;
    } else if (endDetector.stopped) {
      stateData.extras.setString("kTripEndReason", "LowDisplacement");
      return TripState.END;
    } else if (endDetector.walking) {
      return TripState.DRIVE_ENDING_BY_WALKING;
    }

    // The detectors get a fix only if the trip goes on.
    stateMachine.detectors.processGps(gps);

    return stateData.state;
  }

  @Override
  public final TripState onMotion(@NonNull Motion motion) {
    TripEndDetector endDetector = stateMachine.endDetector;
    endDetector.processMotion(motion);

    if (!endDetector.isValid) {
      stateData.extras.setString("kTripEndReason", "InvalidTrip");
      return TripState.END;
    } else if (endDetector.stopped) {
      stateData.extras.setString("kTripEndReason", "LowDisplacement");
      return TripState.END;
    } else if (endDetector.walking) {
      return TripState.DRIVE_ENDING_BY_WALKING;
    }

    stateMachine.detectors.processMotion(motion);
    return stateData.state;
  }

  /**
   * The reason is set first so that ManualDriveState can stop this automatic drive with it before
   * starting the manual one.
   */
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
  public final void handleState(UserStateData stateBeforeEnter, TripManager tripRecorder, StateTimer tripTimer) {
    // Entry from START, MANUAL_DRIVE, END or TEARDOWN is only logged.
    switch (stateBeforeEnter.state) {
      case TEARDOWN:
      case START:
      case MANUAL_DRIVE:
      case END:
        logIllegalTransition(stateBeforeEnter.state);
        break;
      case PARTIAL_TRIP:
        tripTimer.cancelTimer();
        // Coming back from a partial trip resumes the existing recording instead of starting a new
        // drive.
        tripRecorder.resumeDrive(); // reinstate trip recorder
        break;
      case MAYBE_IN_DRIVE:
        // The trip start is backdated to when MaybeInDriveState first saw drive evidence. If that
        // timestamp is absent, the current time is used.
        final Long timestamp = (Long) stateBeforeEnter.extras.values.get("kMaybeTripStartTimestamp");
        long startTimestamp = timestamp == null ?
                                Clock.getTimestamp() :
                                timestamp;

        // A missing or unrecognised reason falls back to Auto.
        Integer reasonValue = stateBeforeEnter.extras.getInt("kTripStartReason");
        ZDRTripStartReason tripStartReason = null;
        if (reasonValue != null) {
          tripStartReason = ZDRTripStartReason.findByValue(reasonValue);
        }

        if (tripStartReason == null) {
          tripStartReason = ZDRTripStartReason.Auto;
        }

        tripRecorder.startDrive(null, startTimestamp, tripStartReason);
        tripTimer.cancelTimer();
        // This is the first fix that MaybeInDriveState saved. It is null if no fix arrived there.
        tripRecorder.notifyDriveStart((GPS) stateBeforeEnter.extras.values.get("kTripStartLocation"));
        break;
      case DRIVE_ENDING:
      case DRIVE_ENDING_BY_WALKING:
        // Cancels the timer started by the ending state, so it cannot end the resumed drive.
        tripTimer.cancelTimer();
        break;
    }
  }

  @Override
  protected final TripState resolveMode(GallevoDriveDetectionMode newDetectionMode) {
    // AUTO_OFF ends the drive with reason AutoOff. Every other mode keeps it.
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
