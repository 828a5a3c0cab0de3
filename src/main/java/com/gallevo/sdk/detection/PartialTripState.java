package com.gallevo.sdk.detection;

import android.support.annotation.NonNull;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.trip.TripManager;

/**
 * The idea behind this state is that because of application crash/unforeseen shutdown we are
 * unsure of the end of trip.
 */

public final class PartialTripState extends UserState {

  public PartialTripState(TripStateMachine stateMachine) {
    super(TripState.PARTIAL_TRIP, stateMachine, 4);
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
    // A manual start during recovery is allowed; ManualDriveState resumes the recorder in that
    // case.
    return TripState.MANUAL_DRIVE;
  }

  @Override
  public final TripState onTripRestart() {
    // At this point while in partial state we cannot decide whether this new restart
    // should actually go to In Drive or Maybe In Drive.
    return stateData.state;
  }

  /**
   * Deliberately empty: no cleanup or metrics when leaving recovery.
   */
  @Override
  public final void onExit(UserStateData destinationState) {

  }

  @Override
  public final void handleState(UserStateData stateBeforeEnter,
                                TripManager tripRecorder,
                                StateTimer tripTimer) {
  }

  @Override
  protected final TripState resolveMode(GallevoDriveDetectionMode newDetectionMode) {
    return stateData.state;
  }
}
