/*
 * Carries one detected event: its type, severity, start and end coordinates, end timestamp, data
 * string and detector id. Its upload size is a fixed 184, or 1500 through the accident variant.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.thrift.ZDREventType;

public class Event extends DataPoint {

    @Deprecated
    public String message;

    public ZDREventType eventType;

    public int severity;

    public double latitudeStart;
    public double longitudeStart;

    public long timestampEnd;
    public double latitudeEnd;
    public double longitudeEnd;

    public String data;

    public String eventDetectorId;

    @Override
    public int uploadSizeBytes() {
        return 184;
    }

    public int uploadSizeBytesForAccident() {
        return 1500;
    }
}
