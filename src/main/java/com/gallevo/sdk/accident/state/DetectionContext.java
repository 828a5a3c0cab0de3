/*
 * Serializes the fixed detection settings, currently max_pre_speed 9.0, into a JSON string; if
 * building fails, an empty object is used so toString still returns valid JSON.
 */
package com.gallevo.sdk.accident.state;

import com.gallevo.sdk.utilities.GallevoLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tunable params for accident detection.
 */
public final class DetectionContext {

  @Override
  public final String toString() {
    return toJson().toString();
  }

  private static JSONObject toJson() {
    JSONObject obj;
    try {
      obj = new JSONObject()
          .put("max_pre_speed", 9.0);
    } catch (JSONException e) {
      GallevoLog.debug("Error in AccidentDetectionSettings: %s", e.toString());
      obj = new JSONObject();
    }
    return obj;
  }
}
