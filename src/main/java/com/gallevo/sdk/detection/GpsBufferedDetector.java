/*
 * Extends DistanceTracker so each GPS fix is also kept in a TimeWindowBuffer via insertSorted
 * before the base class processes it. The override is synchronized so that the buffer and the
 * tracker change together.
 */
package com.gallevo.sdk.detection;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.utilities.DistanceTracker;
import com.gallevo.sdk.utilities.TimeWindowBuffer;

public final class GpsBufferedDetector extends DistanceTracker {
    public TimeWindowBuffer<GPS> gpsBuffer;

    public GpsBufferedDetector(long t) {
        super(t, 5);
        gpsBuffer = new TimeWindowBuffer<>(300, GPS.class);
    }

    @Override
    public final synchronized void addGps(GPS gpsData) {
        gpsBuffer.insertSorted(gpsData);

        super.addGps(gpsData);
    }
}
