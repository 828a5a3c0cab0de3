/*
 * Accelerometer sample for the accident table, built from an ordinary sample through
 * RawAccelerometer's copy constructor.
 */
package com.gallevo.sdk.data;

/**
 * Accelerometer sample logged around an accident, kept in its own table.
 */
public class AccidentRawAccelerometer extends RawAccelerometer {

    public AccidentRawAccelerometer() {
    }

    public AccidentRawAccelerometer(RawAccelerometer that) {
        super(that);
    }
}
