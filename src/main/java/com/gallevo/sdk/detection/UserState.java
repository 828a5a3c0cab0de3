/*
 * Base class for one state of TripStateMachine. Each event handler returns the TripState the
 * machine should move to, and returning its own state means stay. handleState runs once on entry
 * with the previous state's data, and onExit runs on the state being left. modeTransition maps the
 * machine's current detection mode through resolveMode. The state is held in a UserStateData whose
 * extras are handed between the old and new state during a transition.
 */
package com.gallevo.sdk.detection;

import android.support.annotation.NonNull;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.trip.TripManager;

public abstract class UserState {

    public UserState(TripState stateData, TripStateMachine stateMachine, int priority) {
        this.stateData = new UserStateData();
        this.stateData.state = stateData;
        this.stateMachine = stateMachine;
        this.priority = priority;
    }

    public final UserStateData getStateData() {
        return stateData;
    }

    public final TripState getState() {
        return stateData.state;
    }

    public void onExit(UserStateData destinationState) {
    }

    public final TripState modeTransition() {
        return resolveMode(stateMachine.detectionMode);
    }

    protected final void logIllegalTransition(TripState to) {
        Throwable t = new IllegalStateException(
            "Illegal TSM state " + stateData.state.name() + " from " + to.name()
        );
    }

    protected final TripStateMachine stateMachine;
    protected int priority;

    protected UserStateData stateData;


    // -- Event handlers

    public abstract TripState onManualTrigger(String trackingId);

    public abstract TripState onTripRestart();

    public abstract TripState onMotion(@NonNull Motion motion);

    public abstract TripState onGps(GPS gps);

    public abstract TripState onActivityRecognized(ActivityRecognitionResult result);

    /**
     * Called when the timer the state started runs out; by default no transition.
     */
    public TripState onTimeout() {
        return stateData.state;
    }

    // -- State machine handler

    public abstract void handleState(UserStateData previousData,
                                     TripManager manager,
                                     StateTimer stateTimer);

    // -- Maps a detection mode to the next state

    protected abstract TripState resolveMode(GallevoDriveDetectionMode mode);

    /**
     * Each state object creates one in its constructor; TripStateMachine.startTrip also builds one
     * directly to represent START.
     */
    public static final class UserStateData {
        public TripState state;
        public TripData extras = new TripData();
    }
}
