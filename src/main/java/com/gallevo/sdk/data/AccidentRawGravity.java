/*
 * Gravity sample for the accident table, built from an ordinary sample through RawGravity's copy
 * constructor.
 */
package com.gallevo.sdk.data;

/**
 * Gravity sample logged around an accident, kept in its own table.
 */
public class AccidentRawGravity extends RawGravity {

    public AccidentRawGravity() {
    }

    public AccidentRawGravity(RawGravity that) {
        super(that);
    }
}
