/*
 * Immutable GPS fix built through GpsBuilder. The builder's public fields are set one by one, and
 * build copies them into final fields, so later changes to the builder never reach a built fix.
 * equals and hashCode cover DataPoint's part plus every field, raw and smoothed position alike,
 * while distanceFrom uses only the raw position.
 */
package com.gallevo.sdk.data;

import android.support.annotation.Keep;

import com.gallevo.sdk.utilities.GeoMath;

/**
 * Immutable location fix, built through GpsBuilder. Every field is a column of the GPS table.
 */
public class GPS extends DataPoint {

    public final double latitude;
    public final double longitude;
    public final int altitude;
    public final int course;
    public final int horizontalAccuracy;
    public final double rawSpeed;
    public final double estimatedSpeed;
    public final double smoothedLatitude;
    public final double smoothedLongitude;

    /**
     * Private, so GpsBuilder is the only way to make a fix; the timestamp goes into DataPoint's
     * field.
     */
    private GPS(GpsBuilder b) {
        this.latitude = b.latitude;
        this.longitude = b.longitude;
        this.altitude = b.altitude;
        this.course = b.course;
        this.horizontalAccuracy = b.horizontalAccuracy;
        this.rawSpeed = b.rawSpeed;
        this.estimatedSpeed = b.estimatedSpeed;
        this.smoothedLatitude = b.smoothedLatitude;
        this.smoothedLongitude = b.smoothedLongitude;
        this.timestamp = b.timestamp;
    }

    /**
     * Great-circle distance in metres between the raw positions of the two fixes.
     */
    public double distanceFrom(GPS other) {
        return GeoMath.haversineDistance(latitude, longitude, other.latitude, other.longitude);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GPS)) {
            return false;
        }
        GPS that = (GPS) obj;
        // Exact == comparisons with no tolerance, so fixes that differ by any rounding are
        // unequal.
        return super.equals(that) &&
                this.latitude == that.latitude &&
                this.longitude == that.longitude &&
                this.altitude == that.altitude &&
                this.course == that.course &&
                this.horizontalAccuracy == that.horizontalAccuracy &&
                this.rawSpeed == that.rawSpeed &&
                this.estimatedSpeed == that.estimatedSpeed &&
                this.smoothedLatitude == that.smoothedLatitude &&
                this.smoothedLongitude == that.smoothedLongitude;
    }

    @Override
    public int hashCode() {
        // Combines DataPoint's hash with every field's hash by XOR, using Double.hashCode for the
        // doubles.
        return super.hashCode() ^
                ((Double) this.latitude).hashCode() ^
                ((Double) this.longitude).hashCode() ^
                this.altitude ^ this.course ^ this.horizontalAccuracy ^
                ((Double) this.rawSpeed).hashCode() ^
                ((Double) this.estimatedSpeed).hashCode() ^
                ((Double) this.smoothedLatitude).hashCode() ^
                ((Double) this.smoothedLongitude).hashCode();
    }

    @Override
    public int uploadSizeBytes() {
        // A fixed size per fix, whatever its values.
        return 64;
    }

    @Keep
    public static Class<?> getBuilderClass() {
        return GpsBuilder.class;
    }

    /**
     * Mutable builder; unset fields stay 0.
     */
    public static class GpsBuilder extends DataPointFactory {
        public double latitude;
        public double longitude;
        public int altitude;
        public int course;
        public int horizontalAccuracy;
        public double rawSpeed;
        public double estimatedSpeed;
        public double smoothedLatitude;
        public double smoothedLongitude;
        public long timestamp;

        @Override
        public DataPoint create() {
            // Returns the general DataPoint type; build gives the concrete GPS.
            return build();
        }

        public GPS build() {
            return new GPS(this);
        }
    }
}
