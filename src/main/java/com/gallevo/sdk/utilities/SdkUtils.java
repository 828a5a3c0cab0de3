/*
 * Converts internal event records into public SDK events and provides helpers for authentication,
 * hashing, request parameters and handlers. toGallevoEvent copies times and locations, takes the
 * severity from toSeverity and, for speeding events only, reads speeds from the event's JSON data.
 * authenticate builds a GET URL from the configuration and wraps the status and any 200 payload in
 * a response. The methods share no state.
 */
package com.gallevo.sdk.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoEvent;
import com.gallevo.sdk.GallevoEventSeverity;
import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.data.DataPointMessage;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.swig.CEventSeverity;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkUtils {
  /**
   * Returns null when DataTypeMapper has no public type for the event's type, so callers must
   * check; otherwise times and locations are copied unchanged.
   */
  @Nullable
  static GallevoEvent toGallevoEvent(Event componentEvent) {
    GallevoEventType eventType = DataTypeMapper.toGallevoEventType(componentEvent.eventType);
    if (eventType == null) {
      return null;
    }

    GallevoEvent event = new GallevoEvent();
    event.eventType = eventType;
    event.startTimestampMillis = componentEvent.timestamp;
    event.endTimestampMillis = componentEvent.timestampEnd;
    event.startLocation =
        new LocationPoint(componentEvent.latitudeStart, componentEvent.longitudeStart);
    event.endLocation = new LocationPoint(componentEvent.latitudeEnd, componentEvent.longitudeEnd);
    event.severity = toSeverity(componentEvent);

    if (eventType == GallevoEventType.SPEEDING) {
      try {
        JSONObject data = new JSONObject(componentEvent.data);
        // Created before the speeds are read, so if a later read fails the info stays attached
        // with only the earlier speeds set; if the JSON itself fails to parse it is never created.
        event.speedingInfo = event.new SpeedingInfo();
        // Each speed is the mph value from the data times a fixed factor, or -1.0 when its key is
        // absent; for example 60 mph gives about 26.82.
        event.speedingInfo.speedLimit = (data.has("speed_limit_mph") ?
            data.getDouble("speed_limit_mph") * 0.4469444444444444 : -1.0);
        event.speedingInfo.maxSpeed = (data.has("max_user_speed_mph") ?
            data.getDouble("max_user_speed_mph") * 0.4469444444444444 : -1.0);
        event.speedingInfo.avgSpeed = (data.has("user_speed_mph") ?
            data.getDouble("user_speed_mph") * 0.4469444444444444 : -1.0);
      } catch (JSONException e) {
        GallevoLog.debug("Error parsing speeding event.data %s", e.toString());
      }
    }
    return event;
  }

  /**
   * HardBrake severity comes from the JSON magnitude, AggressiveAcceleration from the numeric
   * severity field, and every other type is NOT_AVAILABLE.
   */
  private static GallevoEventSeverity toSeverity(Event componentEvent) {
    switch (componentEvent.eventType) {
    case HardBrake:
      try {
        JSONObject data = new JSONObject(componentEvent.data);
        // A magnitude whose absolute value is above 4.4 is HIGH and any other is LOW, so -5.0
        // gives HIGH and 4.4 gives LOW; a missing magnitude key gives NOT_AVAILABLE.
        return (data.has("magnitude_mps2") ?
            Math.abs(data.getDouble("magnitude_mps2")) > 4.4 ?
                GallevoEventSeverity.HIGH : GallevoEventSeverity.LOW :
            GallevoEventSeverity.NOT_AVAILABLE);
      } catch (JSONException e) {
        GallevoLog.debug("Error parsing event.data %s", e.toString());
        return GallevoEventSeverity.NOT_AVAILABLE;
      }
    case AggressiveAcceleration:
      // Decodes the stored int with the generated enum, then maps its three values one to one.
      CEventSeverity eventSeverity = CEventSeverity.swigToEnum(componentEvent.severity);
      switch (eventSeverity) {
        case NOT_AVAILABLE:
          return GallevoEventSeverity.NOT_AVAILABLE;
        case LOW:
          return GallevoEventSeverity.LOW;
        case HIGH:
          return GallevoEventSeverity.HIGH;
        default:
          new IllegalStateException("Unknown severity: " + eventSeverity.name());
          return GallevoEventSeverity.NOT_AVAILABLE;
      }
    default:
      return GallevoEventSeverity.NOT_AVAILABLE;
    }
  }

  public static void logFailure(GallevoOperationResult result) {
    if (!result.isSuccess()) {
      GallevoLog.error(result.getErrorMessage());
    }
  }

  /**
   * Returns null when SHA-1 is unavailable; a null argument throws on getBytes, which uses the
   * platform default charset.
   */
  public static String computeShortHash(String packageName, String applicationId,
                                        String appDriverId, String installationId) {
    String shortHashString = null;
    try {
      // Input order is part of the hash: application id, app driver id, installation id, then
      // package name. Reordering changes every short hash.
      MessageDigest digest = MessageDigest.getInstance("SHA1");
      digest.update(applicationId.getBytes());
      digest.update(appDriverId.getBytes());
      digest.update(installationId.getBytes());
      digest.update(packageName.getBytes());

      byte[] hash = digest.digest();

      // Nine bytes encode to exactly twelve Base64 characters with no padding, so every hash is
      // twelve URL-safe characters.
      int MAX_HASH_LENGTH = 9; // used to truncate the hash. Too short may cause collision
      shortHashString = Base64
          .encodeToString(hash, 0, MAX_HASH_LENGTH, Base64.URL_SAFE | Base64.NO_WRAP)
          .replaceAll("=", "-");
    } catch (NoSuchAlgorithmException e) {
      GallevoLog.debug(
          Gallevo.class.getName() + ":Invalid algorithm for computing digest", e);
    }
    return shortHashString;
  }

  /**
   * Never returns null. The response always holds the HTTP status and is marked as a network
   * response, and its message is set only for a 200 reply with a body.
   */
  public static GallevoAuthenticateResponse authenticate(
      Context ctx, GallevoConfiguration configuration, String installationId) {
    String url = String.format(
        "https://api.telematics.example/sdk/v6/authenticate_sdk?apikey=%s&user_id=%s&installation_id=%s&service_level=%s",
        configuration.getSdkKey(),
        configuration.getDriverId(), installationId,
        configuration.getDriverAttributes().getServiceLevel().toString());
    // Masks the key in the logged URL so its value does not reach the log.
    GallevoLog.debug("Network call to url %s",
        url.replace("apikey=" + configuration.getSdkKey(), "apikey=***"));
    StatusPayload httpResponse = HttpUtils.httpGet("auth", ctx, url);

    ApiResponses.Response response = new ApiResponses.Response();
    response.statusCode = httpResponse.statusCode;
    if (httpResponse.statusCode == HttpURLConnection.HTTP_OK && httpResponse.payload != null) {
      response.payload = DataPointMessage.fromBinary(httpResponse.payload);
    }

    // 401 and 403 are not logged here; any other reply without a message, such as a 200 with no
    // body, is logged as a failed key check.
    if (response.payload == null && HttpURLConnection.HTTP_UNAUTHORIZED != response.statusCode &&
        HttpURLConnection.HTTP_FORBIDDEN != response.statusCode) {
      GallevoLog.error("Failed to verify gallevo api key.");
    }

    GallevoAuthenticateResponse resp = new GallevoAuthenticateResponse(
        response.payload, response.statusCode);
    resp.isNetworkResponse = true;
    return resp;
  }

  /**
   * Determines whether a string is fit to be used as a parameter in an HTTP GET request.
   * @param param string in question
   * @return true if it's valid, false otherwise
   */
  public static boolean isValidInputParameter(String param) {
    // Rejects null, empty, and strings containing ?, space, backslash, &, /, ; or #; for example
    // "abc" passes and "a&b" fails.
    return param != null &&
        !"".equals(param) &&
        !param.matches(".*[? \\\\&/;#]+.*");
  }

  /**
   * Create a handler on the calling thread's looper, or on the main looper if the thread has none.
   *
   * @return handler attached to the chosen looper
   */
  public static Handler createMainHandler() {
    Looper realLooper;
    if (Looper.myLooper() == null) {
      realLooper = Looper.getMainLooper();
    } else {
      realLooper = Looper.myLooper();
    }
    return new Handler(realLooper);
  }
}
