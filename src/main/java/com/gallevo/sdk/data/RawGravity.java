/*
 * Holds one raw three-axis gravity reading as a data point with a fixed upload size. Equality,
 * hashing and the upload map work the same way as for the raw accelerometer, over gravityX,
 * gravityY and gravityZ.
 */
package com.gallevo.sdk.data;

import java.util.Map;

public class RawGravity extends DataPoint {
    public double gravityX;
    public double gravityY;
    public double gravityZ;

    public RawGravity() {
    }

    /**
     * Copies the three gravity components after super(that) handles the inherited state.
     */
    public RawGravity(RawGravity that) {
        super(that);
        this.gravityX = that.gravityX;
        this.gravityY = that.gravityY;
        this.gravityZ = that.gravityZ;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RawGravity)) {
            return false;
        }
        RawGravity that = (RawGravity) obj;
        return super.equals(that) &&
                this.gravityX == that.gravityX &&
                this.gravityY == that.gravityY &&
                this.gravityZ == that.gravityZ;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^
                ((Double) this.gravityX).hashCode() ^
                ((Double) this.gravityY).hashCode() ^
                ((Double) this.gravityZ).hashCode();
    }

    @Override
    public Map<String, Object> asMapForUpload() {
        Map<String, Object> dataMap = super.asMapForUpload();
        // Components are uploaded as integer millionths; the cast truncates toward zero, so
        // 9.8000009 becomes 9800000.
        dataMap.put("gravityX", (int) (this.gravityX * 1e6));
        dataMap.put("gravityY", (int) (this.gravityY * 1e6));
        dataMap.put("gravityZ", (int) (this.gravityZ * 1e6));
        return dataMap;
    }

    @Override
    public int uploadSizeBytes() {
        return 20;
    }
}
