/*
 * Bundles a trip and its events into one upload record. asMapForUpload adds the trip's map and a
 * list of event maps to the base map, so both trip and events must be set first.
 */
package com.gallevo.sdk.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Upload record for an accident: the trip and its events up to the accident time (the
 * timestamp). It has no table.
 */
public class AccidentSummary extends DataPoint {

    public Trip trip;
    public List<Event> events;

    public AccidentSummary() {
    }

    @Override
    public Map<String, Object> asMapForUpload() {
        Map<String, Object> map = super.asMapForUpload();
        map.put("trip", trip.asMapForUpload());
        List<Map<String, Object>> eventList = new ArrayList<>();
        for (Event event : events) {
            eventList.add(event.asMapForUpload());
        }
        map.put("events", eventList);
        return map;
    }

    /**
     * Same budget as a trip summary; one record fills one upload batch.
     */
    @Override
    public int uploadSizeBytes() {
        // 153600 bytes is 150 KiB.
        return 153600;
    }
}
