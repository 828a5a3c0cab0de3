/*
 * Data point recording whether a detected event was false, keyed by the event and trip timestamps.
 */
package com.gallevo.sdk.data.feedback;

import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.thrift.ZDREventType;

public class EventFeedback extends DataPoint {
    public ZDREventType eventType;
    public long eventTimestamp;
    public long tripTimestamp;
    public boolean falseEvent;

    @Override
    public int uploadSizeBytes() {
        return 32;
    }

    @Override
    public String toString() {
        // The output reads like "1500@1000 Accident false".
        return eventTimestamp + "@" + tripTimestamp + " " + eventType + " " + falseEvent;
    }
}
