package com.gallevo.sdk.detection;

import android.support.annotation.NonNull;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.trip.TripManager;
import com.gallevo.sdk.utilities.GallevoLog;

/**
 * This state is entered when a trip has been started by the user.
 * In this state we do not call detectors.
 */
final class ManualDriveState extends UserState {

  private String trackingId;
  /**
   * Makes the drive-start notification fire only on the first fix; it is cleared when resuming,
   * since that trip was already announced.
   */
  private boolean firstGps = true;

  private TripManager tripRecorder;

  public ManualDriveState(String trackingId, TripStateMachine stateMachine, TripManager tripRecorder) {
    super(TripState.MANUAL_DRIVE, stateMachine, 0);
    this.trackingId = trackingId;
    this.tripRecorder = tripRecorder;
  }

  @Override
  public final TripState onActivityRecognized(ActivityRecognitionResult result) {
    return stateData.state; // ignore any notifications during this state
  }

  @Override
  public final TripState onGps(GPS gps) {
    // We notify the drive start only once, on the first GPS update.
    if (firstGps) {
      tripRecorder.notifyDriveStart(gps);
      firstGps = false;
    }
    return stateData.state;
  }

  @Override
  public final TripState onMotion(@NonNull Motion motion) {
    return stateData.state; // ignore any notifications during this state
  }

  @Override
  public final TripState onManualTrigger(String trackingId) {
    // A manual trip is already in progress; log it and stay in this state.
    GallevoLog.debug("Manual trip with tracking Id " + trackingId + " already in progress");
    // Stays in the current manual trip, ignoring the new tracking id.
    return TripState.MANUAL_DRIVE;
  }

  @Override
  public final TripState onTripRestart() {
    // Here a trip restart request is what ends the manual trip.
    stateData.extras.setString("kTripEndReason", "ManualStop");
    return TripState.END;
  }

  @Override
  public final void handleState(UserStateData stateBeforeEnter, TripManager tripRecorder, StateTimer tripTimer) {
    switch (stateBeforeEnter.state) {
      case START:
      case MAYBE_IN_DRIVE:
        // Stop the detectors and start a manual trip.
        stateMachine.endDetector.stop();
        stateMachine.detectors.endTrip(null, false);
        tripRecorder.startDrive(trackingId, null, ZDRTripStartReason.Manual);
        break;
      case PARTIAL_TRIP:
        tripRecorder.resumeDrive();
        firstGps = false;
        break;

      case IN_DRIVE:
      case DRIVE_ENDING:
      case DRIVE_ENDING_BY_WALKING:
        // The automatic drive in progress is closed first so the manual trip starts as a separate
        // recording.
        tripRecorder.stopDrive(stateBeforeEnter.extras.getString("kTripEndReason"));
        tripTimer.cancelTimer();
        tripRecorder.startDrive(trackingId, null, ZDRTripStartReason.Manual);
        break;

      case END:
      case TEARDOWN:
        // why are we here
        logIllegalTransition(stateBeforeEnter.state);
    }
  }

  @Override
  protected final TripState resolveMode(GallevoDriveDetectionMode newDetectionMode) {
    return stateData.state;
  }
}
