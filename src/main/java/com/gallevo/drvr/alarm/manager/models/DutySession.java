/*
 * Pairs start and end LocationData with their timestamps for one duty session. getStartMap and
 * getEndMap flatten one end into a map of accuracy, latitude and longitude plus a "timestamp"
 * entry.
 */
package com.gallevo.drvr.alarm.manager.models;

import java.util.Map;

public class DutySession {
    LocationData start, end;
    long timestampStart, timestampEnd;

    /**
     * Leaves start and end null, so they must be set before getStartMap or getEndMap, which
     * dereference them.
     */
    public DutySession() { }

    public DutySession(LocationData start, LocationData end, long timestampStart, long timestampEnd) {
        this.start = start;
        this.end = end;
        this.timestampStart = timestampStart;
        this.timestampEnd = timestampEnd;
    }

    public LocationData getStart() {
        return start;
    }

    public void setStart(LocationData start) {
        this.start = start;
    }

    public LocationData getEnd() {
        return end;
    }

    public void setEnd(LocationData end) {
        // Null is ignored, so an end once set cannot be cleared through this setter.
        if (end != null) this.end = end;
    }

    public long getTimestampStart() {
        return timestampStart;
    }

    public void setTimestampStart(long timestampStart) {
        this.timestampStart = timestampStart;
    }

    public long getTimestampEnd() {
        return timestampEnd;
    }

    public void setTimestampEnd(long timestampEnd) {
        this.timestampEnd = timestampEnd;
    }

    /**
     * toMap returns a new map each call, so adding "timestamp" does not change the LocationData.
     */
    public Map<String,Object> getStartMap() {
        Map<String,Object> map = start.toMap();
        map.put("timestamp", timestampStart);
        return map;
    }

    public Map<String,Object> getEndMap() {
        Map<String,Object> map = end.toMap();
        map.put("timestamp", timestampEnd);
        return map;
    }
}
