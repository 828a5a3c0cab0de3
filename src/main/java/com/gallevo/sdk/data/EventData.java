/*
 * Reads enabled event types and the accident settings out of an event-detection configuration.
 */
package com.gallevo.sdk.data;

import android.support.annotation.NonNull;

import com.gallevo.sdk.thrift.EventDetectionSdkConfig;
import com.gallevo.sdk.thrift.EventTypeStruct;
import com.gallevo.sdk.thrift.SdkSettings;
import com.gallevo.sdk.thrift.ZDREventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventData extends EventDetectionSdkConfig {

    public EventData() {
        // empty constructor
    }

    public EventData(final EventDetectionSdkConfig eventConfig) {
        super(eventConfig);
    }

    /**
     * An unset list gives an immutable empty list; otherwise each struct with a non-null event
     * type adds it in order, and nulls are skipped.
     */
    @NonNull
    public final List<ZDREventType> getEventTypes() {
        if (!this.isSetEnabledEventTypes()) {
            return Collections.emptyList();
        }

        final List<ZDREventType> eventTypes = new ArrayList<ZDREventType>(4);
        for (EventTypeStruct struct : this.enabledEventTypes) {
            if (struct.eventType != null) {
                eventTypes.add(struct.eventType);
            }
        }
        return eventTypes;
    }

    /**
     * Returns the stored accidentConfig object itself when set, so changes to it affect this
     * config; otherwise returns a new default SdkSettings that is not stored.
     */
    @NonNull
    public final SdkSettings getEventSummary() {
        if (this.isSetAccidentConfig()) {
            return this.accidentConfig;
        }
        return new SdkSettings();
    }

}
