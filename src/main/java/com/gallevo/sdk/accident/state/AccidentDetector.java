/*
 * Captures one candidate crash and serializes it to a JSON string with toJson: its AccidentInfo,
 * named vote scores, peak speed before the event, optional GPS fix, a reason string and a snapshot
 * of the detection settings. The two static checks read that same shape back from an Event's data
 * field, using reason and votes to decide whether an Accident is real and whether a NearAccident
 * is confirmed.
 */
package com.gallevo.sdk.accident.state;

import android.support.annotation.NonNull;

import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds data about a potential crash event.
 */
public final class AccidentDetector {
  public AccidentInfo accidentInfo;
  private String settingsJson;
  private Map<String, Double> votes;
  private Double maxPreSpeed;
  private LocationPoint accidentLocation;
  private String reason;

  public AccidentDetector(DetectionContext detectionContext, @NonNull AccidentInfo accidentInfo,
                          Map<String, Double> votes, double maxPreSpeed,
                          GPS accidentGPS, String reason) {
    this.accidentInfo = accidentInfo;
    // Stored as a string, so accident_settings is written as an escaped JSON string rather than a
    // nested object.
    this.settingsJson = detectionContext.toString();
    this.maxPreSpeed = maxPreSpeed;
    this.votes = votes;
    // Only latitude and longitude are kept, and a null fix leaves accidentLocation out of the
    // JSON.
    this.accidentLocation = accidentGPS == null ? null :
        new LocationPoint(accidentGPS.latitude, accidentGPS.longitude);
    this.reason = reason;
  }

  //Use this method to construct json string out of AccidentDetector object
  public final String toJson() {
    JSONObject data = new JSONObject();
    try {
      // With no AccidentInfo nothing is written and toJson returns "{}".
      if (accidentInfo != null) {
        data.put("confidence", accidentInfo.confidence);
        data.put("accident_id", accidentInfo.accidentId);
        data.put("timestamp", accidentInfo.timestampMillis);
        data.put("reason", reason);
        data.put("max_pre_speed", maxPreSpeed != null ? maxPreSpeed : -1.0);
        data.put("accident_settings", settingsJson);
        JSONObject votes = new JSONObject();
        // votes is always written, as an empty object when the map is null or empty.
        if (this.votes != null && !this.votes.isEmpty()) {
          for (String key : this.votes.keySet()) {
            votes.put(key, this.votes.get(key));
          }
        }
        data.put("votes", votes);
        if (accidentLocation != null) {
          JSONObject location = new JSONObject();
          location.put("latitude", accidentLocation.latitude);
          location.put("longitude", accidentLocation.longitude);
          data.put("accidentLocation", location);
        }
      }
    } catch (JSONException e) {
      // A failed put is only logged, and the fields added before it are still returned.
      GallevoLog.debug("Failed to construct accident data: " + e.getMessage());
    }
    return data.toString();
  }

  /**
   * An Accident event is real unless its reason is exactly "Fake Accident". Unparsable data or a
   * missing reason key makes getString throw, which also counts as real. Every other event type
   * returns false.
   */
  public static boolean isRealAccident(Event accidentEventData) {
    if (accidentEventData.eventType == ZDREventType.Accident) {
      boolean isFake = false;

      try {
        String reason = new JSONObject(accidentEventData.data).getString("reason");
        isFake = (reason != null && reason.equals("Fake Accident"));
      } catch (JSONException err) {
        isFake = false;
        GallevoLog.debug("Not able to parse data field in accident info !");
        new IllegalStateException("Not able to parse data field in accident info !");
      }

      return !isFake;
    }

    return false;
  }

  public static boolean isConfirmedNearAccident(Event nearAccidentEventData) {
    if (nearAccidentEventData.eventType == ZDREventType.NearAccident) {
      try {
        JSONObject votes = new JSONObject(nearAccidentEventData.data).getJSONObject("votes");
        String reason = new JSONObject(nearAccidentEventData.data).getString("reason");

        // T must be strictly above 0.9 and the reason must be Voting or energy_filter. For
        // example, T 0.95 with Voting gives true and T 0.9 gives false. A missing votes, T or
        // reason key throws and yields false.
        boolean t_signifcant = (votes != null && Double.valueOf(votes.getDouble("T")) > 0.9);
        boolean confirmed = (reason != null && (reason.equals("Voting") ||
            reason.equals("energy_filter")));
        return t_signifcant && confirmed;
      } catch (JSONException err) {
        GallevoLog.debug("Not able to parse data field in accident info !");
        new IllegalStateException("Not able to parse data field in accident info !");
      }
    }
    return false;
  }

}
