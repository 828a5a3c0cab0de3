/*
 * Final state entered by TripStateMachine.teardown. Every handler it overrides, and the inherited
 * onTimeout, return TEARDOWN itself, which transitionTo treats as no change, so nothing leaves
 * this state. On entry it cancels the timer and undoes whatever the previous state had running,
 * choosing the cleanup by that state.
 */
package com.gallevo.sdk.detection;

import android.support.annotation.NonNull;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.trip.TripManager;

public final class TeardownState extends UserState {
    @Override
    protected final TripState resolveMode(GallevoDriveDetectionMode mode) {
        return stateData.state;
    }

    public TeardownState(TripStateMachine stateMachine) {
        super(TripState.TEARDOWN, stateMachine, 4);
    }

    @Override
    public final TripState onManualTrigger(String trackingId) {
        return stateData.state;
    }

    @Override
    public final TripState onTripRestart() {
        return stateData.state;
    }

    @Override
    public final TripState onMotion(@NonNull Motion motion) {
        return stateData.state;
    }

    @Override
    public final TripState onGps(GPS gps) {
        return stateData.state;
    }

    @Override
    public final TripState onActivityRecognized(ActivityRecognitionResult result) {
        return stateData.state;
    }

    @Override
    public final void handleState(UserStateData previousData,
                                  TripManager manager,
                                  StateTimer stateTimer) {
        stateTimer.cancelTimer();

        // Drive states stop the drive, the end detector, the classifiers (with no final fix and
        // the trip marked invalid) and both location feeds. MANUAL_DRIVE stops only the drive and
        // the location feeds, and MAYBE_IN_DRIVE has no drive to stop. Any state not listed gets
        // only the timer cancelled.
        switch (previousData.state) {
            case IN_DRIVE:
            case DRIVE_ENDING:
            case DRIVE_ENDING_BY_WALKING:
                manager.stopDrive("Teardown");
                stateMachine.endDetector.stop();
                stateMachine.detectors.endTrip(null, false);
                manager.stopLowAccuracyUpdates();
                manager.stopHighAccuracyUpdates();
                break;
            case MANUAL_DRIVE:
                manager.stopDrive("Teardown");
                manager.stopLowAccuracyUpdates();
                manager.stopHighAccuracyUpdates();
                break;
            case PARTIAL_TRIP:
                logIllegalTransition(previousData.state);
                break;
            case MAYBE_IN_DRIVE:
                stateMachine.endDetector.stop();
                stateMachine.detectors.endTrip(null, false);
                manager.stopLowAccuracyUpdates();
                manager.stopHighAccuracyUpdates();
                break;
        }
    }
}
