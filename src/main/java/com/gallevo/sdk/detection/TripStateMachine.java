/*
 * Drives trip detection as a state machine. Each event (GPS, motion, activity recognition,
 * timeout, manual trigger, restart, mode change) goes to the current UserState, which returns the
 * next TripState, and transitionTo swaps in a new state object when that differs. startTrip must
 * run first, because every event is ignored until started is set. stop and teardown move to END or
 * TEARDOWN and unregister the accuracy receiver. The public entry points are synchronized on the
 * machine, and states use the shared StateTimer for timeouts that come back through onTimeout.
 */
package com.gallevo.sdk.detection;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.thread.receiver.ManagedReceiver;
import com.gallevo.sdk.thrift.TripStartDetectionModeAndroid;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.trip.TripManager;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.concurrent.ScheduledExecutorService;

public final class TripStateMachine {

    GallevoDriveDetectionMode detectionMode;
    public DetectorManager detectors;
    TripStartDetectionModeAndroid tripStartMode;

    public TripEndDetector endDetector;
    @VisibleForTesting StateTimer stateTimer;
    @VisibleForTesting UserState currentState;

    private TripManager tripSession;
    private ActivityRecognitionResult lastActivity;

    ManagedReceiver accuracyReceiver;
    private Context context;

    boolean started = false;

    public TripStateMachine(GallevoDriveDetectionMode detectionMode,
                            TripManager tripSession,
                            ScheduledExecutorService executorService,
                            TripStartDetectionModeAndroid tripStartDetectionMode,
                            DetectorManager detectors,
                            Context context) {
        this.tripSession = tripSession;
        this.stateTimer = new StateTimer(this, executorService);
        this.detectionMode = detectionMode;
        this.tripStartMode = tripStartDetectionMode;
        this.endDetector = new TripEndDetector();
        this.detectors = detectors;
        this.context = context;

        this.accuracyReceiver = new ManagedReceiver() {
            @Override
            public final void handleIntent(Context context, Intent intent) {
                // Broadcasts are ignored before startTrip and after stop or teardown.
                if (TripStateMachine.this.started) {
                    // We transition to an end state immediately if the
                    // high accuracy GPS updates have suddenly become unavailable
                    transitionTo(TripState.END, null);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gallevo.sdk.HIGH_ACCURACY_UNAVAILABLE");
        accuracyReceiver.register(LocalBroadcaster.getInstance(context), filter);
    }

    // -- State machine code

    public final synchronized void startTrip(TripState currentState,
                                             String trackingId,
                                             ZDRTripStartReason reason) {
        // The initial state sees a START previous state whose extras carry the start reason under
        // kTripStartReason.
        UserState.UserStateData stateData = new UserState.UserStateData();
        stateData.state = TripState.START;
        stateData.extras.setInt("kTripStartReason", reason.getValue());

        GallevoLog.debug("UserState starting with %s", currentState.name());
        this.currentState = createState(currentState, trackingId);
        this.currentState.handleState(stateData, tripSession, stateTimer);

        // Until this point, the event methods return early.
        started = true;
    }

    public final synchronized void stop() {
        transitionTo(TripState.END, null);
        // The receiver is removed after the final transition, so a later accuracy broadcast no
        // longer reaches the machine.
        accuracyReceiver.unregister(LocalBroadcaster.getInstance(context));
        accuracyReceiver = null;
        started = false;
    }

    public final synchronized void teardown() {
        transitionTo(TripState.TEARDOWN, null);
        accuracyReceiver.unregister(LocalBroadcaster.getInstance(context));
        accuracyReceiver = null;
        started = false;
    }

    public final synchronized void onActivityRecognized(ActivityRecognitionResult result) {
        if (!started) {
            GallevoLog.debug("TripStateMachine not started");
        } else {
            // Age compares the current wall clock with the result's elapsed-realtime stamp
            // converted to wall time. For example, a result from three minutes ago gives 180000
            // ms, which is above the 120000 ms limit.
            long ageInMillis = Clock.getTimestamp() - Clock.toWallClock(result.getElapsedRealtimeMillis());
            // if the activity result timestamp is older than 2 minutes, it is stale: it is kept but causes no transition.
            if (ageInMillis > 2 * 60 * 1000) {
                lastActivity = result;
            } else {
                TripState newState = currentState.onActivityRecognized(result);
                lastActivity = result;
                transitionTo(newState, null);
            }
        }
    }

    public final synchronized void onGps(GPS gpsData) {
        if (!started) {
            GallevoLog.debug("TripStateMachine not started");
        } else {
            transitionTo(currentState.onGps(gpsData), null);
        }
    }

    public final synchronized void onMotion(@NonNull Motion motion) {
        if (!started) {
            GallevoLog.debug("TripStateMachine not started");
        } else {
            transitionTo(currentState.onMotion(motion), null);
        }
    }

    public final synchronized void onTimeout() {
        if (started) {
            transitionTo(currentState.onTimeout(), null);
        }
    }

    public final synchronized void setDetectionMode(GallevoDriveDetectionMode mode) {
        // Ignored before startTrip and when the mode is unchanged; otherwise the current state
        // maps the new mode to its next state.
        if (mode == detectionMode || !started) {
            return;
        }
        detectionMode = mode;
        transitionTo(currentState.modeTransition(), null);
    }

    public final synchronized void onManualTrigger(String trackingId) {
        if (!started) {
            GallevoLog.debug("TripStateMachine not started");
        } else {
            // Only manual triggers pass a tracking id on to createState, which gives it to
            // ManualDriveState.
            transitionTo(currentState.onManualTrigger(trackingId), trackingId);
        }
    }

    public final synchronized void restartTrip() {
        if (!started) {
            GallevoLog.debug("TripStateMachine not started");
        } else {
            transitionTo(currentState.onTripRestart(), null);
        }
    }

    /**
     * Does nothing for a null target or when the target equals the current state, so a handler
     * returns its own state to mean stay.
     */
    public final void transitionTo(TripState state, String trackingId) {
        if (state == null || currentState == null ||
            currentState.getState() == null || currentState.getState() == state)
            return;

        GallevoLog.debug("UserState changing from " + currentState.getState().name() + " to " +
            state.name());
        UserState prev = currentState;
        // The new state is installed before onExit and handleState run. A transition made from
        // inside them therefore starts from the new state.
        currentState = createState(state, trackingId);
        // The old state is told which state it is going to, and the new state receives the old
        // state's data, including its extras.
        prev.onExit(currentState.getStateData());
        currentState.handleState(prev.getStateData(), tripSession, stateTimer);
    }

    /**
     * Builds a fresh state object on each transition, so no per-state field survives leaving and
     * re-entering a state.
     */
    private UserState createState(TripState state, String trackingId) {
        UserState userState = null;
        switch (state) {
            case MAYBE_IN_DRIVE:
                userState = new MaybeInDriveState(this, context);
                break;
            case IN_DRIVE:
                userState = new InDriveState(this, stateTimer);
                break;
            case DRIVE_ENDING_BY_WALKING:
                userState = new WalkingEndingState(this);
                break;
            case MANUAL_DRIVE:
                userState = new ManualDriveState(trackingId, this, tripSession);
                break;
            case PARTIAL_TRIP:
                userState = new PartialTripState(this);
                break;
            case DRIVE_ENDING:
                userState = new DriveEndingState(this);
                break;
            case TEARDOWN:
                userState = new TeardownState(this);
                break;
            case END:
                userState = new EndState(this);
                break;
            default:
                new IllegalStateException("Cannot transition to state: " + state.name());
        }
        return userState;
    }
}
