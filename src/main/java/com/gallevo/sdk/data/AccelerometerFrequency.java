/*
 * Exposes a fixed accelerometer frequency of 5 through a static getter.
 */
package com.gallevo.sdk.data;

public final class AccelerometerFrequency {
    private static int accelerometerFrequency = 5;

    public static int getAccelerometerFrequency() {
        return AccelerometerFrequency.accelerometerFrequency;
    }

}
