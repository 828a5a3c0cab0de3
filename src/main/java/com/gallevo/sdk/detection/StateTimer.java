package com.gallevo.sdk.detection;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Holds the single pending state timeout for the machine.
 */
public final class StateTimer {
    private ScheduledFuture<?> timeoutFuture;
    private ScheduledExecutorService executorService;
    private TripStateMachine stateMachine;

    public StateTimer(TripStateMachine stateMachine, ScheduledExecutorService executorService) {
        this.stateMachine = stateMachine;
        this.executorService = executorService;
    }

    public final synchronized void cancelTimer() {
        if (timeoutFuture != null) {
            // Passing false lets a timeout that is already running finish rather than being
            // interrupted.
            timeoutFuture.cancel(false);
            timeoutFuture = null;
        }
    }
}
