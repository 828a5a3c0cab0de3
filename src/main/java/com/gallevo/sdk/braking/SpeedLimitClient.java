/*
 * Posts a trip's speed-limit query to the telemetry gateway and returns the raw response body for
 * the over-speeding detector. The JSON body holds the trip start timestamp, the driver id and the
 * trail itself. It also holds query points that SpeedLimitUtils builds from the store over the
 * trip's time range and trail.
 */
package com.gallevo.sdk.braking;

import android.content.Context;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.SpeedLimitPoint;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.utilities.HttpUtils;
import com.gallevo.sdk.utilities.GallevoLog;
import com.gallevo.sdk.utilities.SpeedLimitUtils;
import com.gallevo.sdk.utilities.StatusPayload;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpeedLimitClient {
  public static byte[] querySpeedLimits(final DataStore dataStore,
                                        final Trip trip,
                                        final Context context,
                                        final List<TripTrail> trail) {

    final SdkPreferences prefs = SdkPreferences.getInstance(context);
    final String sdkKey = prefs.getConfiguration().getSdkKey();
    // The SDK key from configuration goes into the query string; Locale.US keeps the formatting
    // independent of the device locale.
    final String url = String.format(Locale.US,
        "https://api-gateway.telemetry.example/v2/posted_speed_limit?sdkkey=%s&encoding_format=json",
        sdkKey);

    try {
      final JSONObject payload = new JSONObject();
      payload.put("timestamp", trip.timestamp);
      payload.put("driver_id", prefs.getDriverId());

      final List<SpeedLimitPoint> speedLimitPointCandidates =
          SpeedLimitUtils.buildSpeedLimitSamples(dataStore,
                                                 trip.timestamp,
                                                 trip.timestampEnd,
                                                 trail);

      final JSONArray speedLimitPointsJson = new JSONArray();
      for (final SpeedLimitPoint speedLimitPoint: speedLimitPointCandidates) {
        speedLimitPointsJson.put(speedLimitPoint.toJson());
      }
      payload.put("speed_limit_query_points", speedLimitPointsJson);

      final JSONArray tripTrailData = new JSONArray();
      // trail must be non-null; its entries are serialized in list order.
      for (final TripTrail tt : trail) {
        tripTrailData.put(tt.toJson());
      }
      payload.put("trail", tripTrailData);

      // Makes up to three attempts: 200 returns the body, 204 returns an empty array, and any
      // other status retries. After the third unmatched status, or when building the JSON fails,
      // the method returns null, which TripAnalyzer treats as a failed query.
      for (int i = 0; i < 3; i++) {
        final StatusPayload speedLimitResponse =
            HttpUtils.httpPost("speedLimit", context, url, payload, "SpeedLimitQuery");

        if (speedLimitResponse.statusCode == 200) {
          return speedLimitResponse.payload;
        } else if (speedLimitResponse.statusCode == 204) {
          // An empty byte array tells the caller that the server returned
          // 'No content' (HTTP 204).
          return new byte[0];
        }
      }
    } catch (final JSONException e) {
      GallevoLog.error("getSpeedLimit error:" + e.getMessage());
    }
    return null;
  }
}
