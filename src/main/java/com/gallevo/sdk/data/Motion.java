/*
 * Holds one immutable motion sample as a data point: acceleration, gyroscope rates,
 * roll/pitch/yaw, an orientation quaternion and a proximity flag. Instances come from the mutable
 * MotionBuilder, whose create or buildMotion call copies its current field values into a new
 * Motion, or from the copy constructor. equals and hashCode cover every field plus the inherited
 * state. asMapForUpload turns the readings into fixed-point integers and keeps the quaternion out
 * of the upload map.
 */
package com.gallevo.sdk.data;

import android.support.annotation.Keep;

import java.util.Map;

public class Motion extends DataPoint {

    public final double accelerationX;
    public final double accelerationY;
    public final double accelerationZ;
    public final double gyroscopeX;
    public final double gyroscopeY;
    public final double gyroscopeZ;
    public final double roll;
    public final double pitch;
    public final double yaw;
    public final double quaternionX;
    public final double quaternionY;
    public final double quaternionZ;
    public final double quaternionW;
    public final boolean proximity;

    /**
     * Private, so outside code goes through MotionBuilder; arguments follow the field order, with
     * timestamp last.
     */
    private Motion(double accelerationX, double accelerationY, double accelerationZ,
                   double gyroscopeX, double gyroscopeY, double gyroscopeZ, double roll,
                   double pitch, double yaw, double quaternionX, double quaternionY,
                   double quaternionZ, double quaternionW, boolean proximity, long timestamp) {
        this.accelerationX = accelerationX;
        this.accelerationY = accelerationY;
        this.accelerationZ = accelerationZ;
        this.gyroscopeX = gyroscopeX;
        this.gyroscopeY = gyroscopeY;
        this.gyroscopeZ = gyroscopeZ;
        this.roll = roll;
        this.pitch = pitch;
        this.yaw = yaw;
        this.quaternionX = quaternionX;
        this.quaternionY = quaternionY;
        this.quaternionZ = quaternionZ;
        this.quaternionW = quaternionW;
        this.proximity = proximity;
        this.timestamp = timestamp;
    }

    /**
     * Copies every reading field; the timestamp is not set here but left to the base copy
     * constructor reached through super(that).
     */
    public Motion(Motion that) {
        super(that);
        accelerationX = that.accelerationX;
        accelerationY = that.accelerationY;
        accelerationZ = that.accelerationZ;
        gyroscopeX = that.gyroscopeX;
        gyroscopeY = that.gyroscopeY;
        gyroscopeZ = that.gyroscopeZ;
        roll = that.roll;
        pitch = that.pitch;
        yaw = that.yaw;
        quaternionW = that.quaternionW;
        quaternionX = that.quaternionX;
        quaternionY = that.quaternionY;
        quaternionZ = that.quaternionZ;
        proximity = that.proximity;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also returns false for null, so a null argument ends here before any cast.
        if (!(obj instanceof Motion)) {
            return false;
        }
        Motion that = (Motion)obj;
        // Doubles are compared with ==, so two NaN readings are unequal while 0.0 and -0.0 count
        // as equal.
        return super.equals(that) &&
                this.accelerationX == that.accelerationX &&
                this.accelerationY == that.accelerationY &&
                this.accelerationZ == that.accelerationZ &&
                this.gyroscopeX == that.gyroscopeX &&
                this.gyroscopeY == that.gyroscopeY &&
                this.gyroscopeZ == that.gyroscopeZ &&
                this.roll == that.roll &&
                this.pitch == that.pitch &&
                this.yaw == that.yaw &&
                this.proximity == that.proximity &&
                this.quaternionX == that.quaternionX &&
                this.quaternionY == that.quaternionY &&
                this.quaternionZ == that.quaternionZ &&
                this.quaternionW == that.quaternionW;
    }

    @Override
    public int hashCode() {
        // Boxing each double and calling hashCode folds its 64-bit pattern to an int; the terms
        // are then combined with XOR.
        return super.hashCode() ^
                ((Double) this.accelerationX).hashCode() ^
                ((Double) this.accelerationY).hashCode() ^
                ((Double) this.accelerationZ).hashCode() ^
                ((Double) this.gyroscopeX).hashCode() ^
                ((Double) this.gyroscopeY).hashCode() ^
                ((Double) this.gyroscopeZ).hashCode() ^
                ((Double) this.roll).hashCode() ^
                ((Double) this.pitch).hashCode() ^
                ((Double) this.yaw).hashCode() ^
                ((Boolean) this.proximity).hashCode()^
                ((Double) this.quaternionX).hashCode() ^
                ((Double) this.quaternionY).hashCode() ^
                ((Double) this.quaternionZ).hashCode() ^
                ((Double) this.quaternionW).hashCode();
    }

    @Override
    public Map<String, Object> asMapForUpload() {
        Map<String, Object> dataMap = super.asMapForUpload();
        // Readings are sent as integer millionths, so 9.81 becomes 9810000. The cast truncates
        // toward zero and saturates, so values beyond about ±2147.48 upload as Integer.MAX_VALUE
        // or Integer.MIN_VALUE.
        dataMap.put("accelerationX", (int) (accelerationX * 1e6));
        dataMap.put("accelerationY", (int) (accelerationY * 1e6));
        dataMap.put("accelerationZ", (int) (accelerationZ * 1e6));
        dataMap.put("gyroscopeX", (int) (gyroscopeX * 1e6));
        dataMap.put("gyroscopeY", (int) (gyroscopeY * 1e6));
        dataMap.put("gyroscopeZ", (int) (gyroscopeZ * 1e6));
        dataMap.put("roll", (int) (roll * 1e6));
        dataMap.put("pitch", (int) (pitch * 1e6));
        dataMap.put("yaw", (int) (yaw * 1e6));
        dataMap.put("proximity", proximity);
        // Any quaternion entries the base map contains are removed, so the quaternion stays on the
        // object but is never uploaded.
        dataMap.remove("quaternionX");
        dataMap.remove("quaternionY");
        dataMap.remove("quaternionZ");
        dataMap.remove("quaternionW");
        return dataMap;
    }

    @Override
    public int uploadSizeBytes() {
        return 45;
    }

    /**
     * Gives the length of the acceleration vector in the X-Y plane only and ignores Z; for X = 3
     * and Y = 4 it returns 5.
     */
    public double accelerationXYMagnitude() {
        return Math.sqrt(Math.pow(accelerationX, 2) + Math.pow(accelerationY, 2));
    }

    @Keep
    public static Class<?> getBuilderClass() {
        return MotionBuilder.class;
    }

    /**
     * Mutable collector for a Motion. Fields left unset stay at 0, 0.0 or false, and each create
     * or buildMotion call makes a new Motion from the values held at that moment, so one builder
     * can be refilled and reused.
     */
    public static class MotionBuilder extends DataPointFactory {
        public double accelerationX;
        public double accelerationY;
        public double accelerationZ;
        public double gyroscopeX;
        public double gyroscopeY;
        public double gyroscopeZ;
        public double roll;
        public double pitch;
        public double yaw;
        public double quaternionX;
        public double quaternionY;
        public double quaternionZ;
        public double quaternionW;
        public boolean proximity;
        public long timestamp;

        /**
         * Meets the DataPointFactory contract by delegating to buildMotion and widening the result
         * to DataPoint.
         */
        @Override
        public DataPoint create() {
            return buildMotion();
        }

        public Motion buildMotion() {
            return new Motion(accelerationX, accelerationY, accelerationZ,
                    gyroscopeX, gyroscopeY, gyroscopeZ, roll, pitch, yaw,
                    quaternionX, quaternionY, quaternionZ, quaternionW,
                    proximity, timestamp);
        }
    }
}
