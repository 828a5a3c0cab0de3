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
  private final DebugDataStore uploader;
  private final SdkPreferences dataStore;

  public TripDataLogger(@NonNull final DebugDataStore uploader,
                        @NonNull final SdkPreferences dataStore) {
    this.uploader = uploader;
    this.dataStore = dataStore;
  }

  /**
   * Writes the driver/passenger detector's debug data for a trip. Nothing is written without a
   * detector manager, a detector, or a non-null id and data.
   */
  final void logTripInternalData(@NonNull final Trip trip,
                                 @Nullable final DetectorManager
                                     detectorManager) {
    if (detectorManager == null) {
      return;
    }

    Map<String, String> detectorToDataMap;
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
        final JSONObject detectorDataMap = new JSONObject(detectorToDataMap);
        logRecord.put("driverId", this.dataStore.getDriverId());
        logRecord.put("applicationId",
            SdkKey.parse(this.dataStore.getSdkConfig().sdkKey).applicationId);
        logRecord.put("buildNumber", "android-5.1.0");
        // The entry pairs trip and driver metadata with a JSON map from detector id to debug data.
        this.uploader.add(
            new DebugDataStore.DebugDataEntry("TripInternalData", logRecord, detectorDataMap));
      } catch (JSONException e) {
        // Logging items can not result in JSONException
      }
    }
  }
}
