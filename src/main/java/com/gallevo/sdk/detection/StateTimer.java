/*
 * Schedules the state machine's timeout on the SDK looper. startTimer cancels whatever was pending
 * before posting a new callback, so this timer has at most one timeout outstanding. cancelTimer
 * drops it, and when it fires TripStateMachine.onTimeout asks the current state for its next
 * state.
 */
package com.gallevo.sdk.detection;

import android.os.Handler;

import com.gallevo.sdk.core.ThreadDispatcher;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public final class StateTimer {
    private ScheduledFuture<?> timeoutFuture;
    private ScheduledExecutorService executorService;
    private TripStateMachine stateMachine;
    private final Handler handler = new Handler(ThreadDispatcher.getLooper());

    public StateTimer(TripStateMachine stateMachine, ScheduledExecutorService executorService) {
        this.stateMachine = stateMachine;
        this.executorService = executorService;
    }

    /**
     * Replaces the pending timeout: after delayMillis the machine's current state checks its
     * timeout on the SDK looper, where the states run.
     */
    public final synchronized void startTimer(long delayMillis) {
        cancelTimer();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateMachine.onTimeout();
            }
        }, delayMillis);
    }

    public final synchronized void cancelTimer() {
        // A null token removes every callback and message this timer's own Handler has posted.
        handler.removeCallbacksAndMessages(null);
        if (timeoutFuture != null) {
            timeoutFuture.cancel(false);
            timeoutFuture = null;
        }
    }
}
