package com.gallevo.sdk.detection;

import android.support.annotation.NonNull;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.services.TripServiceStarter;
import com.gallevo.sdk.trip.TripManager;
import com.gallevo.sdk.trip.WakeupAlarm;

/**
 * This is the state when a trip has ended. On entering it the trip recorder is told that the
 * drive has ended and all further notifications are ignored.
 */
public final class EndState extends UserState {

  public EndState(TripStateMachine stateMachine) {
    super(TripState.END, stateMachine, 4);
  }

  @Override
  public final TripState onActivityRecognized(ActivityRecognitionResult result) {
    return stateData.state; // ignore any notifications during this state
  }

  @Override
  public final TripState onGps(GPS gps) {
    return stateData.state; // ignore any notifications during this state
  }

  @Override
  public final TripState onMotion(@NonNull Motion motion) {
    return stateData.state; // ignore any notifications during this state
  }

  @Override
  public final TripState onManualTrigger(String trackingId) {
    return stateData.state; // ignore any notifications during this state
  }

  @Override
  public final TripState onTripRestart() {
    // If trip restarts during end state then let's do nothing
    return stateData.state;
  }

  @Override
  public final void handleState(UserStateData stateBeforeEnter,
                                TripManager tripRecorder,
                                StateTimer tripTimer) {
    // The reason is read from the state being left, which set it just before returning END.
    String endReason = stateBeforeEnter.extras.getString("kTripEndReason");

    // Any pending timer is cancelled first so it cannot fire into a trip that has ended.
    tripTimer.cancelTimer();

    switch (stateBeforeEnter.state) {
      case PARTIAL_TRIP:
        // A partial trip is saved first, then falls through to be stopped like an automatic drive.
        tripRecorder.savePartialTrip();
        // fall through
      case IN_DRIVE:
      case DRIVE_ENDING:
      case DRIVE_ENDING_BY_WALKING:
        tripRecorder.stopDrive(endReason); // let's tell recorder
        stateMachine.endDetector.stop();
        stateMachine.detectors.endTrip(null, false);
        tripRecorder.stopLowAccuracyUpdates();
        tripRecorder.stopHighAccuracyUpdates();
        break;
      case START:
      case TEARDOWN:
        logIllegalTransition(stateBeforeEnter.state);
        break;
      case MANUAL_DRIVE:
        // A manual drive has no detectors running, so only the recorder and location updates are
        // stopped.
        tripRecorder.stopDrive(endReason); // let's tell recorder
        tripRecorder.stopLowAccuracyUpdates();
        tripRecorder.stopHighAccuracyUpdates();
        break;
      // No drive was started, so stopDrive is not called; only the detectors and location updates
      // are cleaned up.
      case MAYBE_IN_DRIVE:
        // We haven't started a drive so we only clean up local resources
        stateMachine.endDetector.stop();
        stateMachine.detectors.endTrip(null, false);
        tripRecorder.stopLowAccuracyUpdates();
        tripRecorder.stopHighAccuracyUpdates();
        break;
    }

    // Runs for every previous state, including illegal ones, so the wakeup alarm and trip service
    // are always set up again when an instance exists.
    GallevoImpl gallevo = GallevoImpl.peekInstance();
    if (gallevo != null) {
      if (null != gallevo.driveTracker) {
        gallevo.driveTracker.stop();
        gallevo.driveTracker = null;
      }
      WakeupAlarm.getInstance().scheduleWakeup(gallevo.appContext);
      TripServiceStarter.startTripService(gallevo.appContext, 3);
    }
  }

  @Override
  protected final TripState resolveMode(GallevoDriveDetectionMode newDetectionMode) {
    return stateData.state;
  }
}
