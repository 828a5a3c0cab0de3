/*
 * Forwards each accelerometer and gravity reading, unfiltered, to a RawDataListener. onStart
 * registers both sensors at a fixed 100 Hz. Each event is copied into a RawAccelerometer or
 * RawGravity with a wall-clock timestamp, and the listener call is posted through
 * ThreadDispatcher, so listener methods run on the dispatcher's thread rather than the sensor
 * thread.
 */
package com.gallevo.sdk.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.data.RawGravity;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.utilities.Clock;

/**
 * Manages raw sensor data from the phone. This returns the following readings:
 * <p/>
 * - Accelerometer
 * - Gravity
 */
public final class RawSensorManager extends SensorManagerBase {

    private int accelerometerFrequency;

    private RawDataListener listener;

    RawSensorManager(Context context, RawDataListener listener) {
        super(context);
        this.listener = listener;
        // Fixed here; 100 Hz gives a period of 1/100 × 1,000,000 = 10,000 µs.
        accelerometerFrequency = 100;
    }

    @Override
    protected final synchronized void onStart() {
        int delayUs = (int) (1 / (float) accelerometerFrequency * MICROS_PER_SECOND);
        registerSensor(Sensor.TYPE_ACCELEROMETER, delayUs);
        registerSensor(Sensor.TYPE_GRAVITY, delayUs);
    }

    @Override
    protected final synchronized void onStop() {
        unregisterSensors();
    }

    @Override
    public final synchronized void onSensorChanged(SensorEvent event) {
        if (event == null || event.values == null) {
            return;
        }

        final float[] data = event.values;
        // The event time in nanoseconds is divided by 1,000,000 to get milliseconds and converted
        // by Clock.toWallClock, so the timestamp reflects when the reading was taken, not when it
        // was posted.
        final long timestamp = Clock.toWallClock(event.timestamp / 1000000L);
        Runnable task = null;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: {
                // Values are copied into a new object per event because the listener reads them
                // later on another thread.
                final RawAccelerometer rawAccelerometer = new RawAccelerometer();
                rawAccelerometer.accelerationX = data[0];
                rawAccelerometer.accelerationY = data[1];
                rawAccelerometer.accelerationZ = data[2];
                rawAccelerometer.timestamp = timestamp;
                task = new Runnable() {
                    @Override
                    public void run() {
                        listener.onRawAccelerometer(rawAccelerometer);
                    }
                };
                break;
            }

            case Sensor.TYPE_GRAVITY: {
                final RawGravity rawGravity = new RawGravity();
                rawGravity.gravityX = data[0];
                rawGravity.gravityY = data[1];
                rawGravity.gravityZ = data[2];
                rawGravity.timestamp = timestamp;
                task = new Runnable() {
                    @Override
                    public void run() {
                        listener.onRawGravity(rawGravity);
                    }
                };
                break;
            }
        }
        // Events from any other sensor type leave task null and are dropped.
        if (task != null) {
            ThreadDispatcher.postWhenReady(appContext, task);
        }
    }

    public interface RawDataListener {
        void onRawGravity(RawGravity rawGravity);

        void onRawAccelerometer(RawAccelerometer rawAccelerometer);
    }
}
