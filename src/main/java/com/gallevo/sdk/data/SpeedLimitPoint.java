package com.gallevo.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One speed-limit sample serialized for upload; the JSON keys use snake_case.
 */
public final class SpeedLimitPoint {
    // Latitude in degrees.
    public double latitude;
    // Longitude in degrees.
    public double longitude;
    // Raw speed.
    public double rawSpeed;
    // Timestamp of the beginning of the speed limit.
    public long speedLimitBeginTimestamp;
    // Vehicle course.
    public int course;

    /**
     * Returns null instead of throwing when any field cannot be put into the JSON object.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("speed_limit_begin_timestamp", speedLimitBeginTimestamp);
            jsonObject.put("course", course);
            jsonObject.put("raw_speed", rawSpeed);
        } catch (JSONException e) {
            // Serialization failed; report no JSON.
            jsonObject = null;
        }
        return jsonObject;
    }
}
