/*
 * Combines several hardware sensors into one Motion sample taken at a fixed rate. Under the
 * instance lock, onSensorChanged writes the latest gyroscope, proximity, quaternion, world-frame
 * acceleration and orientation angles into a shared builder. Gravity comes either from the gravity
 * sensor or from an estimate built on the accelerometer; together with the magnetic field it gives
 * the rotation matrix used for both acceleration and angles. A single-thread scheduled executor
 * started in onStart reads the builder through buildMotion every period and posts each Motion to
 * ThreadDispatcher, where the callback from create stores and broadcasts it.
 */
package com.gallevo.sdk.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.data.AccelerometerFrequency;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.filter.SmoothingFilter;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.LooperAssertions;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Samples motion at the accelerometer frequency: linear acceleration in the
 * world frame, gyroscope, proximity, the rotation quaternion and pitch, roll
 * and yaw angles relative to gravity and magnetic north.
 */
public final class MotionSensorManager extends SensorManagerBase {
    private MotionCallback callback;
    /**
     * One worker thread, created once in the constructor and reused by every start.
     */
    private ScheduledExecutorService executorService;
    private ScheduledFuture<?> sampleFuture;
    private int accelerometerFrequency;

    /**
     * Latest gravity and magnetic vectors and the rotation matrix built from them; onStop clears
     * gravity and geomagnetic but keeps the matrix.
     */
    private float[] gravity = null;
    private float[] geomagnetic = null;
    private float[] rotationMatrix = null;

    /**
     * Shared between sensor callbacks and the sampling thread, and only touched while this
     * object's lock is held.
     */
    private Motion.MotionBuilder motionBuilder;
    private SmoothingFilter filter;

    /**
     * Wires the manager to the DataStore: every sampled Motion is both stored and broadcast, on
     * the looper that the assertion expects.
     */
    static MotionSensorManager create(Context context, final DataStore dataStore) {
        return new MotionSensorManager(context,
                new MotionCallback() {
                    @Override
                    public void onMotion(Motion motion) {
                        LooperAssertions.assertOnExpectedLooper();
                        dataStore.addDataPoint(motion);
                        dataStore.broadcastDataPoint(motion, "com.gallevo.sdk.Motion");
                    }
                },
                AccelerometerFrequency.getAccelerometerFrequency());
    }

    private MotionSensorManager(
            Context context, MotionCallback callback, int sensorFrequency) {
        super(context);
        motionBuilder = new Motion.MotionBuilder();
        this.callback = callback;
        this.accelerometerFrequency = sensorFrequency;
        executorService = new ScheduledThreadPoolExecutor(1);
        filter = new SmoothingFilter();
    }

    @Override
    protected final synchronized void onStart() {
        // Sampling period in microseconds from the frequency in Hz; 50 Hz gives 1/50 × 1,000,000 =
        // 20,000 µs.
        final int delayUs = (int) (1 / (float) accelerometerFrequency * MICROS_PER_SECOND);

        // Without a magnetometer, a fixed magnetic vector is assigned so updateRotation can still
        // build a matrix; this happens on each start because onStop clears the vector.
        if (!hasDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)) {
            geomagnetic = new float[] {11, 54, -21};
        }

        registerSensor(Sensor.TYPE_PROXIMITY, delayUs);

        registerSensor(Sensor.TYPE_LINEAR_ACCELERATION, delayUs);
        // If the device lacks a linear-acceleration sensor, the raw accelerometer is registered,
        // and gravity and linear acceleration are derived from it in onSensorChanged.
        if (!hasDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)) {
            registerSensor(Sensor.TYPE_ACCELEROMETER, delayUs);
        } else {
            registerSensor(Sensor.TYPE_LINEAR_ACCELERATION, delayUs);
        }

        registerSensor(Sensor.TYPE_GYROSCOPE, delayUs);

        // We will compute the relative rotation to gravity ourselves.
        // Magnetic field, gravity and rotation vector are read at twice the rate.
        registerSensor(Sensor.TYPE_MAGNETIC_FIELD, delayUs / 2);
        // At 50 Hz these three sensors are requested at 10,000 µs.
        registerSensor(Sensor.TYPE_GRAVITY, delayUs / 2);
        registerSensor(Sensor.TYPE_ROTATION_VECTOR, delayUs / 2);

        // The first sample runs one period after start, and each later one a full period after the
        // previous run finishes, so a slow run lowers the actual rate.
        sampleFuture = executorService.scheduleWithFixedDelay(new SampleTask(),
                delayUs, delayUs, TimeUnit.MICROSECONDS);
        GallevoLog.debug("Started motion updates");
    }

    @Override
    protected final synchronized void onStop() {
        unregisterSensors();
        // Cleared so readings from an earlier session cannot combine with new ones before fresh
        // events arrive.
        gravity = null;
        geomagnetic = null;
        // cancel(false) stops further runs without interrupting a sample already in progress; any
        // exception from the wait below is ignored.
        sampleFuture.cancel(false);
        try {
            sampleFuture.get(5, TimeUnit.SECONDS);
        } catch (CancellationException | ExecutionException | InterruptedException
                | TimeoutException ig) {
            // Ignore
        }
        if (!sampleFuture.isDone()) {
            sampleFuture.cancel(true);
        }
        GallevoLog.debug("Stopped motion updates");
    }

    /**
     * Synchronized with buildMotion, so a sample never sees a half-written builder.
     */
    @Override
    public final synchronized void onSensorChanged(SensorEvent event) {
        if (event == null || event.values == null) {
            return;
        }

        final float[] data = event.values;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                // Cloned because the platform may reuse the event's values array for later events.
                geomagnetic = data.clone();
                updateRotation();
                break;

            case Sensor.TYPE_LINEAR_ACCELERATION:
                applyLinearAcceleration(data);
                break;

            case Sensor.TYPE_ACCELEROMETER: {
                if (filter == null) {
                    break;
                }
                // Low-pass the accelerometer with the symmetric kernel to estimate gravity;
                // the buffers start over after a gap of more than five seconds.
                long now = Clock.getTimestamp();
                // The gap is measured from the last time an estimate was produced; while the
                // buffers refill after a reset, lastTimestamp is -1 and no reset is triggered.
                if (filter.lastTimestamp != -1L && now - filter.lastTimestamp > 5000L) {
                    filter.reset();
                }
                float[] newGravity = null;
                if (data.length == 3) {
                    filter.xBuffer.add(data[0]);
                    filter.yBuffer.add(data[1]);
                    filter.zBuffer.add(data[2]);
                    // An estimate is produced only once 29 samples, one per kernel tap, are
                    // buffered, so the first 28 readings after a reset yield no gravity and no
                    // acceleration.
                    if (filter.xBuffer.getItems().size() >= 29) {
                        float gx = 0;
                        float gy = 0;
                        float gz = 0;
                        // The kernel is symmetric, so sample i and its mirror 28 - i share a
                        // weight and are added before multiplying: i = 0 pairs with 28, and i = 14
                        // is the centre tap, counted once.
                        for (int i = 0; i <= 14; i++) {
                            int mirror = 29 - i - 1;
                            float weight = SmoothingFilter.SMOOTHING_KERNEL[i];
                            if (i == mirror) {
                                gx += filter.xBuffer.getItems().get(i) * weight;
                                gy += filter.yBuffer.getItems().get(i) * weight;
                                gz += filter.zBuffer.getItems().get(i) * weight;
                            } else {
                                gx += (filter.xBuffer.getItems().get(i)
                                        + filter.xBuffer.getItems().get(mirror)) * weight;
                                gy += (filter.yBuffer.getItems().get(i)
                                        + filter.yBuffer.getItems().get(mirror)) * weight;
                                gz += (filter.zBuffer.getItems().get(i)
                                        + filter.zBuffer.getItems().get(mirror)) * weight;
                            }
                        }
                        // The filtered vector is rescaled to the length of standard gravity: (0,
                        // 0, 9.5) has norm 9.5 and becomes (0, 0, 9.80665).
                        float norm = (float) Math.sqrt(gx * gx + gy * gy + gz * gz);
                        filter.lastTimestamp = now;
                        newGravity = new float[]{
                                gx * SensorManager.GRAVITY_EARTH / norm,
                                gy * SensorManager.GRAVITY_EARTH / norm,
                                gz * SensorManager.GRAVITY_EARTH / norm
                        };
                    }
                }
                if (newGravity != null) {
                    gravity = newGravity;
                    updateRotation();
                    // Linear acceleration is the raw reading minus the gravity estimate, then
                    // rotated the same way as readings from the linear-acceleration sensor.
                    float[] acceleration = new float[]{
                            data[0] - gravity[0],
                            data[1] - gravity[1],
                            data[2] - gravity[2]
                    };
                    applyLinearAcceleration(acceleration);
                }
                break;
            }

            case Sensor.TYPE_GRAVITY:
                gravity = data.clone();
                updateRotation();
                break;

            case Sensor.TYPE_GYROSCOPE:
                motionBuilder.gyroscopeX = data[0];
                motionBuilder.gyroscopeY = data[1];
                motionBuilder.gyroscopeZ = data[2];
                break;

            case Sensor.TYPE_PROXIMITY:
                // Near (true) when the reading is 2 or less: 0 gives true, 5 gives false.
                motionBuilder.proximity = data[0] > 2 ? false : true;
                break;

            case Sensor.TYPE_ROTATION_VECTOR:
                float[] q = new float[4];
                // A rotation vector with only three values omits the scalar part, which is rebuilt
                // as w = sqrt(1 - x² - y² - z²) and set to 0 when rounding makes it negative; x =
                // 0.6, y = z = 0 gives w = 0.8.
                int dim = data.length >= 4 ? 4 : 3;
                if (dim < 4) {
                    q[0] = 1 - data[0] * data[0] - data[1] * data[1] - data[2] * data[2];
                    q[0] = q[0] > 0 ? (float) Math.sqrt(q[0]) : 0;
                } else {
                    q[0] = data[3];
                }
                q[1] = data[0];
                q[2] = data[1];
                q[3] = data[2];
                motionBuilder.quaternionX = q[1];
                motionBuilder.quaternionY = q[2];
                motionBuilder.quaternionZ = q[3];
                motionBuilder.quaternionW = q[0];
                break;
        }
    }

    /**
     * Rotates a device-frame vector into the world frame by multiplying it with the row-major 3x3
     * rotation matrix; until a matrix exists, the builder keeps its previous acceleration.
     */
    private void applyLinearAcceleration(float[] linearAcceleration) {
        float[] worldAcceleration = null;
        if (linearAcceleration != null && rotationMatrix != null) {
            worldAcceleration = new float[3];
            worldAcceleration[0] = rotationMatrix[0] * linearAcceleration[0] +
                    rotationMatrix[1] * linearAcceleration[1] +
                    rotationMatrix[2] * linearAcceleration[2];
            worldAcceleration[1] = rotationMatrix[3] * linearAcceleration[0] +
                    rotationMatrix[4] * linearAcceleration[1] +
                    rotationMatrix[5] * linearAcceleration[2];
            worldAcceleration[2] = rotationMatrix[6] * linearAcceleration[0] +
                    rotationMatrix[7] * linearAcceleration[1] +
                    rotationMatrix[8] * linearAcceleration[2];
        }
        if (worldAcceleration != null) {
            motionBuilder.accelerationX = worldAcceleration[0];
            motionBuilder.accelerationY = worldAcceleration[1];
            motionBuilder.accelerationZ = worldAcceleration[2];
        }
    }

    /**
     * Rebuilds the rotation matrix when both gravity and magnetic vectors are known; if
     * getRotationMatrix fails, the previous matrix is kept and the angles are recomputed from it.
     */
    private void updateRotation() {
        if (gravity != null && geomagnetic != null) {
            float[] matrix = new float[9];
            if (SensorManager.getRotationMatrix(matrix, null, gravity, geomagnetic)) {
                rotationMatrix = matrix;
            }
        }
        if (rotationMatrix != null) {
            motionBuilder.pitch = Math.asin(-rotationMatrix[5]);
            motionBuilder.roll = Math.atan2(rotationMatrix[2], rotationMatrix[8]);
            motionBuilder.yaw = Math.atan2(rotationMatrix[3], rotationMatrix[4]);
        }
    }

    /**
     * Holds the same lock as onSensorChanged. This class never clears the builder between samples,
     * so a sensor that sends no new events repeats its last values.
     */
    private synchronized Motion buildMotion() {
        return motionBuilder.buildMotion();
    }

    /**
     * Runs on the executor thread. The timestamp is the sampling time, not a sensor event time,
     * and delivery is handed to ThreadDispatcher so the callback runs on its thread.
     */
    private final class SampleTask implements Runnable {
        @Override
        public final void run() {
            final Motion motion = buildMotion();
            motion.timestamp = Clock.getTimestamp();
            ThreadDispatcher.postWhenReady(appContext, new Runnable() {
                @Override
                public void run() {
                    callback.onMotion(motion);
                }
            });
        }
    }

    public interface MotionCallback {
        void onMotion(Motion motion);
    }
}
