/*
 * A data point describing a stretch of travel by its start and end coordinates, end time, and
 * average and maximum speed, with value-based equality and a fixed upload size.
 */
package com.gallevo.sdk.data;

public class SpeedBand extends DataPoint {

    public double latitudeStart;
    public double longitudeStart;
    public double latitudeEnd;
    public double longitudeEnd;
    public double averageSpeed;
    public double maxSpeed;

    public long timestampEnd;

    /**
     * Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
     * matching the bit-based hash below; superclass state must also match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SpeedBand speedBand = (SpeedBand) o;

        if (timestampEnd != speedBand.timestampEnd) return false;
        if (Double.compare(speedBand.latitudeStart, latitudeStart) != 0) return false;
        if (Double.compare(speedBand.longitudeStart, longitudeStart) != 0) return false;
        if (Double.compare(speedBand.latitudeEnd, latitudeEnd) != 0) return false;
        if (Double.compare(speedBand.longitudeEnd, longitudeEnd) != 0) return false;
        if (Double.compare(speedBand.averageSpeed, averageSpeed) != 0) return false;
        return Double.compare(speedBand.maxSpeed, maxSpeed) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each long or double bit pattern is folded to an int by XOR of its high and low 32 bits,
        // then mixed in with the usual multiply-by-31 step.
        result = 31 * result + (int) (timestampEnd ^ (timestampEnd >>> 32));
        long temp;
        temp = Double.doubleToLongBits(latitudeStart);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitudeStart);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(latitudeEnd);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitudeEnd);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(averageSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(maxSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public int uploadSizeBytes() {
        // Returns a fixed 64 regardless of field values.
        return 64;
    }

}
