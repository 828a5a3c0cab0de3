/*
 * Holds one raw three-axis accelerometer reading as a data point. It has a copy constructor, value
 * equality over the three axes plus inherited state, upload as integer millionths, and a fixed
 * upload size.
 */
package com.gallevo.sdk.data;

import java.util.Map;

public class RawAccelerometer extends DataPoint {
    public double accelerationX;
    public double accelerationY;
    public double accelerationZ;

    public RawAccelerometer() { }

    /**
     * Axis values are copied here; inherited state such as the timestamp comes from the base copy
     * constructor.
     */
    public RawAccelerometer(RawAccelerometer that) {
        super(that);
        this.accelerationX = that.accelerationX;
        this.accelerationY = that.accelerationY;
        this.accelerationZ = that.accelerationZ;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RawAccelerometer)) {
            return false;
        }
        RawAccelerometer that = (RawAccelerometer)obj;
        return super.equals(that) &&
                this.accelerationX == that.accelerationX &&
                this.accelerationY == that.accelerationY &&
                this.accelerationZ == that.accelerationZ;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^
                ((Double) this.accelerationX).hashCode() ^
                ((Double) this.accelerationY).hashCode() ^
                ((Double) this.accelerationZ).hashCode();
    }

    @Override
    public Map<String, Object> asMapForUpload() {
        Map<String, Object> dataMap = super.asMapForUpload();
        // Each axis is scaled by 1e6 and cast, which keeps six decimal places, so -0.5 becomes
        // -500000.
        dataMap.put("accelerationX", (int) (accelerationX * 1e6));
        dataMap.put("accelerationY", (int) (accelerationY * 1e6));
        dataMap.put("accelerationZ", (int) (accelerationZ * 1e6));
        return dataMap;
    }

    @Override
    public int uploadSizeBytes() {
        return 20;
    }

    /**
     * Gives the full 3-D magnitude; for 1, 2, 2 it returns 3. Unlike Motion's helper, this one
     * includes Z.
     */
    public double accelerationXYZMagnitude() {
        return Math.sqrt(
                Math.pow(accelerationX, 2) + Math.pow(accelerationY, 2) + Math.pow(accelerationZ, 2));
    }
}
