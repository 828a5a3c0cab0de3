/*
 * A timestamped trail point with coordinates, course and a speed-limit flag, built from GPS fixes
 * and serialized for upload or as JSON, both of which leave the flag out.
 */
package com.gallevo.sdk.data;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TripTrail extends DataPoint {

    public double latitude;
    public double longitude;
    public int course;
    public boolean isSpeedLimitPoint;

    @Override
    public boolean equals(Object o) {
        // Uses instanceof rather than a class check, so a TripTrail subclass can equal a plain
        // TripTrail with the same fields.
        if (o instanceof TripTrail) {
            TripTrail input = (TripTrail) o;
            return super.equals(input)
                    && input.latitude == this.latitude
                    && input.longitude == this.longitude
                    && input.course == this.course
                    && input.isSpeedLimitPoint == this.isSpeedLimitPoint;
        } else {
            return false;
        }
    }

    @Override
    public Map<String, Object> asMapForUpload() {
        Map<String, Object> map = super.asMapForUpload();
        map.remove("isSpeedLimitPoint");
        return map;
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash and each field's boxed hash with XOR.
        return super.hashCode()
                ^ Double.valueOf(latitude).hashCode()
                ^ Double.valueOf(longitude).hashCode()
                ^ Integer.valueOf(course).hashCode()
                ^ Boolean.valueOf(isSpeedLimitPoint).hashCode();

    }

    /**
     * Copies timestamp, coordinates and course from the GPS fix; isSpeedLimitPoint stays false.
     */
    public static TripTrail getTripTrailPoint(final GPS point) {
        TripTrail tripTrailPoint = new TripTrail();
        tripTrailPoint.timestamp = point.timestamp;
        tripTrailPoint.latitude = point.latitude;
        tripTrailPoint.longitude = point.longitude;
        tripTrailPoint.course = point.course;
        return tripTrailPoint;
    }

    @Override
    public int uploadSizeBytes() {
        return 28;
    }

    /**
     * Writes four keys; JSONObject rejects NaN or infinite doubles with a JSONException, and in
     * that case null is returned.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("latitude", this.latitude);
            json.put("longitude", this.longitude);
            json.put("timestamp", this.timestamp);
            json.put("course", this.course);
        } catch (JSONException e) {
            json = null;
        }

        return json;
    }
}
