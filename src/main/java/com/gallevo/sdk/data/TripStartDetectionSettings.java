/*
 * Wraps the generated trip detection config and adds a getter that falls back to a default mode.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.thrift.TripDetectionSdkConfig;
import com.gallevo.sdk.thrift.TripStartDetectionModeAndroid;

public final class TripStartDetectionSettings extends TripDetectionSdkConfig {
    public TripStartDetectionSettings(TripDetectionSdkConfig tripDetectionSdkConfig) {
        super(tripDetectionSdkConfig);
    }

    public TripStartDetectionSettings() {
    }


    /**
     * When the mode field was never set, Default is returned instead of the field's value.
     */
    public TripStartDetectionModeAndroid getTripStartDetectionMode() {
        return isTripStartDetectionModeAndroidSet() ?
                tripStartDetectionModeAndroid : TripStartDetectionModeAndroid.Default;
    }
}
