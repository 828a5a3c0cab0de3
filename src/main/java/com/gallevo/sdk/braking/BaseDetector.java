/*
 * Common base for trip detectors. It holds the DataStore that events go to, the LocalBroadcaster
 * used to announce them and the trip start timestamp, while subclasses handle GPS, motion and
 * trip-end calls.
 */
package com.gallevo.sdk.braking;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;

public abstract class BaseDetector {

    protected Event lastEvent = null;

    protected DataStore eventSink;

    LocalBroadcaster tripSource;

    public final long tripStartTimestamp;

    protected BaseDetector(DataStore eventSink,
                        LocalBroadcaster sessionSource,
                        long tripStartTimestamp) {
        this.eventSink = eventSink;
        this.tripSource = sessionSource;
        this.tripStartTimestamp = tripStartTimestamp;
    }

    /**
     * Every emitted event is stored and then followed by flushIfNeeded(true).
     */
    protected final void emitEvent(Event event) {
        eventSink.addDataPoint(event);
        eventSink.flushIfNeeded(true);
    }

    public abstract void onGps(GPS gps);

    public abstract void onMotion(Motion motion);

    /**
     * Called when a trip ends.
     *
     * @param timestamp timestamp of the trip end.
     */
    public abstract void processTripEnd(long timestamp);
}
