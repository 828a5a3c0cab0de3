/*
 * Records which hardware sensors the device offers, as a map from sensor name to a map of
 * properties. detect asks the SensorManager for the default sensor of five types and the
 * PackageManager for the GPS feature, and stores one entry per name through putSensor. Each entry
 * holds an "available" Boolean, and the accelerometer entry also holds its maximum range when that
 * sensor is present.
 */
package com.gallevo.sdk.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SensorAvailability {
    /**
     * Keys are the six names written by detect; each value has "available" and, for a present
     * accelerometer, "maxRange" as a String.
     */
    public Map<String, Map<String, Object>> sensors = new HashMap<String, Map<String, Object>>();

    public static SensorAvailability detect(final Context context) {
        SensorAvailability availability = new SensorAvailability();

        SensorManager sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

        // Accelerometer
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            double maxRange = accelerometer.getMaximumRange();

            HashMap<String, String> params = new HashMap<String, String>();
            // Formats with at most four decimals and a US dot separator, so 39.226600646972656
            // becomes "39.2266" and 20.0 becomes "20".
            params.put("maxRange",
                    new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US))
                            .format(maxRange));
            availability.putSensor("accelerometer", true, params);
        } else {
            availability.putSensor("accelerometer", false, null);
        }

        // Magnetometer
        availability.putSensor("magnetometer",
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null, null);

        // Gravity Sensor
        availability.putSensor("gravity", sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null, null);

        // Gyroscope
        availability.putSensor("gyroscope",
                sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null, null);

        // Proximity Sensor
        availability.putSensor("proximity",
            sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null, null);

        // GPS
        PackageManager packageManager = context.getPackageManager();
        // GPS is judged by a declared system feature, not by a SensorManager sensor.
        availability.putSensor("gps",
                packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS), null);

        return availability;
    }

    public final boolean isAvailable(String sensorName) {
        // The name must be one of the six keys detect wrote; the stored value is unboxed from a
        // Boolean.
        return (Boolean) sensors.get(sensorName).get("available");
    }

    private void putSensor(final String sensorName, boolean available, final Map<String, String> additionalParams) {
        Map<String, Object> sensorParams = new HashMap<String, Object>();
        sensorParams.put("available", available);
        if (additionalParams != null) {
            sensorParams.putAll(additionalParams);
        }
        // A second call with the same name replaces the earlier entry.
        sensors.put(sensorName, sensorParams);
    }

    @Override
    public final int hashCode() {
        return sensors.hashCode();
    }

}
