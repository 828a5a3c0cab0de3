/*
 * A one-degree map cell identified by its floored latitude and longitude, carrying downloaded
 * bytes and the fetch and update times. Equality and hashing use only the two cell coordinates, so
 * cells built from different fixes in the same square compare equal.
 */
package com.gallevo.sdk.data.gis;

import android.content.Context;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.utilities.Clock;

public final class GisGrid {
    public long updatedTimestamp;
    public final long gridLat;
    public final long gridLong;
    public byte[] data;
    public long fetchedTimestamp;
    public Context context;

    public GisGrid(Context context, GPS gps) {
        this.context = context;
        // Math.floor rounds toward negative infinity, so a latitude of 37.8 gives 37 and one of
        // -12.3 gives -13.
        this.gridLat = (long) Math.floor(gps.latitude);
        this.gridLong = (long) Math.floor(gps.longitude);
    }

    public GisGrid(long gridLat, long gridLong, long timestamp) {
        this.gridLat = gridLat;
        this.gridLong = gridLong;
        this.fetchedTimestamp = timestamp;
        // updatedTimestamp is set to the current time, while fetchedTimestamp takes the given
        // value; data starts out null.
        this.updatedTimestamp = Clock.getTimestamp();
        this.data = null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GisGrid other = (GisGrid) o;

        if (gridLat != other.gridLat) {
            return false;
        }
        return gridLong == other.gridLong;
    }

    @Override
    public final int hashCode() {
        int result = (int) (gridLat ^ (gridLat >>> 32));
        result = 31 * result + (int) (gridLong ^ (gridLong >>> 32));
        return result;
    }

    @Override
    public final String toString() {
        return "GisGrid{" +
                "gridLat=" + gridLat +
                ", gridLong=" + gridLong +
                '}';
    }

    /**
     * GisGridDownloader calls this once a download attempt has finished, whether or not it
     * succeeded.
     */
    public interface GisGridListener {
        void onComplete();
    }
}
