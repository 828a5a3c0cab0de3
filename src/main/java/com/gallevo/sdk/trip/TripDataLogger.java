/*
 * Writes one debug record per trip with the driver-passenger detector's debug data, keyed by its
 * detector id. The record also holds the trip start timestamp, the driver id, the application id
 * parsed from the SDK key, and a build label. Nothing is written when the detector manager or its
 * driver-passenger detector is absent, or when the id or the data is null.
 */
package com.gallevo.sdk.trip;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallevo.sdk.cleanup.DebugDataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.SdkKey;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.detection.DetectorManager;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TripDataLogger {
  private final DebugDataStore debugDataStore;
  private final SdkPreferences sdkPreferences;

  public TripDataLogger(@NonNull final DebugDataStore debugDataStore,
                        @NonNull final SdkPreferences sdkPreferences) {
    this.debugDataStore = debugDataStore;
    this.sdkPreferences = sdkPreferences;
  }

  final void logTripInternalData(@NonNull final Trip trip,
                                 @Nullable final DetectorManager
                                     detectorManager) {
    if (detectorManager == null) {
      return;
    }

    Map<String, String> detectorToDataMap;
    // Only the driver-passenger detector contributes, so the map holds at most one entry.
    if (detectorManager.driverPassengerDetector != null) {
      String detectorId = detectorManager.driverPassengerDetector.getDetectorId();
      String debugData = detectorManager.driverPassengerDetector.getDebugData();
      if (detectorId == null || debugData == null) {
        detectorToDataMap = Collections.emptyMap();
      } else {
        detectorToDataMap = Collections.singletonMap(detectorId, debugData);
      }
    } else {
      detectorToDataMap = Collections.emptyMap();
    }

    if (!detectorToDataMap.isEmpty()) {
      try {
        final JSONObject logRecord = new JSONObject();
        logRecord.put("timestamp", trip.getTimestamp());
        // The detector map becomes its own JSON object and is passed as a separate argument to the
        // entry, not put inside the record.
        final JSONObject detectorDataMap = new JSONObject(detectorToDataMap);
        logRecord.put("driverId", this.sdkPreferences.getDriverId());
        logRecord.put("applicationId",
            SdkKey.parse(this.sdkPreferences.getSdkConfig().sdkKey).applicationId);
        logRecord.put("buildNumber", "android-5.1.0");
        this.debugDataStore.add(
            new DebugDataStore.DebugDataEntry("TripInternalData", logRecord, detectorDataMap));
      } catch (JSONException e) {
        // Logging items can not result in JSONException
      }
    }
  }
}
