/*
 * Battery level and charging flag, reported as 13 bytes for upload sizing.
 */
package com.gallevo.sdk.data;

/**
 * Battery state sample.
 */
public class Battery extends DataPoint {
    public int level;
    public boolean charging;

    public Battery() {
    }

    @Override
    public int uploadSizeBytes() {
        return 13;
    }
}
