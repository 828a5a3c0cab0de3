/*
 * Creates the SDK's location, Google API and sensor managers through a single static Factory
 * instance, which the static block sets to DefaultFactory. Each static method only delegates to
 * that instance. DefaultFactory sits in the same package as the managers and calls their
 * package-private constructors, or MotionSensorManager.create, which also attaches the DataStore
 * callback and the configured accelerometer frequency.
 */
package com.gallevo.sdk.activity;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;
import com.gallevo.sdk.cleanup.DataStore;

/**
 * Static entry points that create sensor and location managers through a
 * factory.
 */
public final class SensorManagerFactory {
    /**
     * No assignment other than the static initializer appears here, so every call goes through
     * DefaultFactory.
     */
    private static Factory factory;

    static {
        factory = new DefaultFactory();
    }

    /**
     * The returned manager smooths fixes and records them into dataStore using the given request.
     */
    public static LocationUpdateManager createLocationManager(Context context,
            DataStore dataStore, LocationRequest request) {
        return factory.createLocationManager(context, dataStore, request);
    }

    public static NoPowerLocationManager createNoPowerManager(Context context) {
        return factory.createNoPowerManager(context);
    }

    public static GoogleApiManager createGoogleApiManager(Context context) {
        return factory.createGoogleApiManager(context);
    }

    public static MotionSensorManager createMotionManager(Context context, DataStore dataStore) {
        return factory.createMotionManager(context, dataStore);
    }


    public static RawSensorManager createRawManager(Context context,
            RawSensorManager.RawDataListener callback) {
        return factory.createRawManager(context, callback);
    }

    /**
     * Abstract set of creation methods, one per manager type, that the static entry points
     * delegate to.
     */
    public static abstract class Factory {
        protected abstract LocationUpdateManager createLocationManager(Context context,
                DataStore dataStore, LocationRequest request);

        protected abstract NoPowerLocationManager createNoPowerManager(Context context);

        protected abstract GoogleApiManager createGoogleApiManager(Context context);

        protected abstract MotionSensorManager createMotionManager(Context context,
                DataStore dataStore);

        protected abstract RawSensorManager createRawManager(Context context,
                RawSensorManager.RawDataListener callback);
    }

    private final static class DefaultFactory extends Factory {
        @Override
        protected final LocationUpdateManager createLocationManager(Context context,
                DataStore dataStore, LocationRequest request) {
            return new LocationUpdateManager(context, dataStore, request);
        }

        @Override
        protected final NoPowerLocationManager createNoPowerManager(Context context) {
            return new NoPowerLocationManager(context);
        }

        @Override
        protected final GoogleApiManager createGoogleApiManager(Context context) {
            return new GoogleApiManager(context);
        }

        @Override
        protected final MotionSensorManager createMotionManager(Context context, DataStore dataStore) {
            // Goes through create rather than a constructor so that the DataStore callback and the
            // accelerometer frequency are wired in.
            return MotionSensorManager.create(context, dataStore);
        }

        @Override
        protected final RawSensorManager createRawManager(Context context,
                RawSensorManager.RawDataListener callback) {
            return new RawSensorManager(context, callback);
        }
    }

}
