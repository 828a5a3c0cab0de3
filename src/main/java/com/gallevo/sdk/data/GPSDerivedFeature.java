/*
 * Holds a smoothed GPS position with its computed course and raw speed as a data point. It gives
 * the point value equality over those four doubles plus the inherited state, a hash that agrees
 * with that equality, and a fixed upload size.
 */
package com.gallevo.sdk.data;

public class GPSDerivedFeature extends DataPoint {
    public double smoothedLatitude;
    public double smoothedLongitude;
    public double computedCourse;
    public double rawSpeed;

    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else if (!super.equals(o)) {
            result = false;
        } else {
            final GPSDerivedFeature that = (GPSDerivedFeature) o;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches the doubleToLongBits patterns used by hashCode, so equal objects hash alike.
            if (Double.compare(that.smoothedLatitude, smoothedLatitude) != 0) {
                result =  false;
            } else if (Double.compare(that.smoothedLongitude, smoothedLongitude) != 0) {
                result =  false;
            } else if (Double.compare(that.computedCourse, computedCourse) != 0) {
                result =  false;
            } else if (Double.compare(that.rawSpeed, rawSpeed) != 0) {
                result =  false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(smoothedLatitude);
        // Each double's 64 bits are folded to 32 by XOR of the high and low halves, then mixed in
        // with the usual multiply-by-31 chain.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(smoothedLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(computedCourse);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(rawSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public int uploadSizeBytes() {
        return 40;
    }
}
