/*
 * Holds the state of the 29-tap low-pass filter that MotionSensorManager applies to accelerometer
 * readings: a coefficient table, one bounded buffer per axis and the time of the last estimate.
 */
package com.gallevo.sdk.filter;

import com.gallevo.sdk.utilities.BoundedQueue;

/**
 * Per-axis buffers of the accelerometer low-pass filter that is used to estimate gravity.
 */
public final class SmoothingFilter {

    /**
     * Symmetric 29-tap coefficients, largest at the centre (index 14); the length must match the
     * buffer capacity and the 29 used by the estimating loop.
     */
    public final static float[] SMOOTHING_KERNEL = {
            -0.005104f, -0.0064924f, -0.0089983f, -0.0104089f, -0.009615f, -0.0055349f, 0.0026414f,
            0.0152066f, 0.0317737f, 0.0512001f, 0.0717052f, 0.0910687f, 0.1069919f, 0.1174646f,
            0.1211156f, 0.1174646f, 0.1069919f, 0.0910687f, 0.0717052f, 0.0512001f, 0.0317737f,
            0.0152066f, 0.0026414f, -0.0055349f, -0.009615f, -0.0104089f, -0.0089983f, -0.0064924f,
            -0.005104f,
    };

    public BoundedQueue<Float> xBuffer;
    public BoundedQueue<Float> yBuffer;
    public BoundedQueue<Float> zBuffer;
    /**
     * -1 means no estimate since the last reset, which disables the gap check.
     */
    public long lastTimestamp;

    public SmoothingFilter() {
        lastTimestamp = -1;
        reset();
    }

    /**
     * Replaces the buffers with new empty ones, so the next estimate needs 29 fresh samples.
     */
    public final void reset() {
        xBuffer = new BoundedQueue<>(29, Float.class);
        yBuffer = new BoundedQueue<>(29, Float.class);
        zBuffer = new BoundedQueue<>(29, Float.class);
        lastTimestamp = -1;
    }
}
