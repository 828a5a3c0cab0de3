package com.gallevo.sdk.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.gallevo.sdk.utilities.GallevoLog;

/**
 * Base class for a hardware sensors management.
 */
public abstract class SensorManagerBase implements SensorEventListener {

    /**
     * Equals 1,000,000. It converts a rate in Hz to a sampling period in microseconds.
     */
    public static final int MICROS_PER_SECOND = (int) Math.pow(10, 6);
    private boolean started;
    private SensorManager sensorManager;
    Context appContext;

    public SensorManagerBase(Context context) {
        this.appContext = context.getApplicationContext();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Starts the listener on any sensors attached.
     */
    public final void start() {
        // The started flag is read under the lock but written outside it, so start and stop are
        // not atomic against each other.
        if (!isStarted()) {
            onStart();
            started = true;
            GallevoLog.debug(getClass() + ":Started motion updates");
        }
    }

    /**
     * Stops listening for any sensor changes.
     */
    public final void stop() {
        if (isStarted()) {
            onStop();
            started = false;
        }
    }

    /**
     * @return The operational status of the manager
     */
    public final synchronized boolean isStarted() {
        return started;
    }

    /**
     * Actual start method to be implemented by sub-classes
     */
    protected abstract void onStart();

    /**
     * Actual stop method to be implemented by sub-classes
     */
    protected abstract void onStop();

    /**
     * @param sensorType The type of sensor requested
     * @return Whether a device supports this sensor or not
     */
    protected final boolean hasDefaultSensor(int sensorType) {
        return sensorManager.getDefaultSensor(sensorType) != null;
    }

    /**
     * Removes receivers for the sensors.
     */
    protected final synchronized void unregisterSensors() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Returns false when registration fails. On a device without this sensor type the default
     * sensor is null and nothing gets registered.
     */
    protected final synchronized boolean registerSensor(int type, int samplingPeriodUs) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        return sensorManager.registerListener(this, sensor, samplingPeriodUs);
    }

    /**
     * SensorEventListener Implementation
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
