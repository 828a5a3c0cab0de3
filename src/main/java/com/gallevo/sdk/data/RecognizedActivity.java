/*
 * Stores an activity-recognition result as a data point by turning its list of detected activities
 * into a JSON string, and rebuilds a result from that string when needed.
 * fromActivityRecognitionResult writes the JSON with Gson from type/confidence pairs, and
 * fromRecognizedActivity reads the same keys back with org.json, so the two must agree on field
 * names. getInVehicleConfidence rebuilds the result and picks out the in-vehicle entry.
 */
package com.gallevo.sdk.data;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.Gson;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizedActivity extends DataPoint {
    public long generatedAtTimestamp;
    /**
     * Holds a JSON array of objects with integer type and confidence keys, shaped like
     * [{"type":1,"confidence":80}].
     */
    public String activity;

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass() && super.equals(o)) {
            final RecognizedActivity that = (RecognizedActivity) o;
            if (generatedAtTimestamp == that.generatedAtTimestamp) {
                // activity must be non-null here and in hashCode, or these calls throw
                // NullPointerException.
                result = this.activity.equals(that.activity);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + activity.hashCode();
        result = 31 * result + (int) (generatedAtTimestamp ^ (generatedAtTimestamp >>> 32));
        return result;
    }

    // Returns 0 when no in-vehicle activity is present and -1 when the stored JSON can't be parsed.
    public int getInVehicleConfidence() {
        int drivingConfidence = -1;
        try {
            ActivityRecognitionResult result = RecognizedActivity.fromRecognizedActivity(this);
            // Returns at the first IN_VEHICLE entry, so any later entry of the same type is
            // ignored.
            Iterator<DetectedActivity> iterator = result.getProbableActivities().iterator();
            while (iterator.hasNext()) {
                DetectedActivity activity = iterator.next();
                if (activity.getType() == DetectedActivity.IN_VEHICLE) {
                    drivingConfidence = activity.getConfidence();
                    return drivingConfidence;
                }
            }
        } catch (JSONException e) {
            GallevoLog.debug("unable to extract activity recognition result: " + e.getMessage());
            return drivingConfidence;
        }
        return 0;
    }

    @Override
    public int uploadSizeBytes() {
        return 128;
    }

    /**
     * Plain holder whose two public fields Gson writes as the keys type and confidence; renaming
     * them would break fromRecognizedActivity, which reads those exact keys.
     */
    private static class DetectedActivityProxy {
        public int type;
        public int confidence;
    }

    public static RecognizedActivity fromActivityRecognitionResult(
            ActivityRecognitionResult activityRecognitionResult) {
        List<DetectedActivityProxy> detectedActivities = new ArrayList<>();
        for (DetectedActivity activity: activityRecognitionResult.getProbableActivities()) {
            DetectedActivityProxy detectedActivityProxy = new DetectedActivityProxy();
            detectedActivityProxy.type = activity.getType();
            detectedActivityProxy.confidence = activity.getConfidence();
            detectedActivities.add(detectedActivityProxy);
        }

        Gson gson = new Gson();
        String activityJsonString = gson.toJson(detectedActivities);

        RecognizedActivity recognizedActivity = new RecognizedActivity();
        // timestamp records when this data point was made, read from the clock at conversion time,
        // not when the result was produced.
        recognizedActivity.timestamp = Clock.getTimestamp();
        // Elapsed realtime of the result converted to wall clock time.
        recognizedActivity.generatedAtTimestamp =
                Clock.toWallClock(activityRecognitionResult.getElapsedRealtimeMillis());
        recognizedActivity.activity = activityJsonString;
        return recognizedActivity;
    }

    public static ActivityRecognitionResult fromRecognizedActivity(
            RecognizedActivity recognizedActivity) throws JSONException {
        // Throws JSONException if the string is not a JSON array or an entry lacks an integer type
        // or confidence; getInVehicleConfidence turns that into -1.
        JSONArray activityArray = new JSONArray(recognizedActivity.activity);
        List<DetectedActivity> probableActivities = new ArrayList<>();
        for (int i = 0; i < activityArray.length(); i++) {
            JSONObject activityJsonObject = activityArray.getJSONObject(i);
            int confidence = activityJsonObject.getInt("confidence");
            int type = activityJsonObject.getInt("type");
            DetectedActivity detectedActivity = new DetectedActivity(type, confidence);
            probableActivities.add(detectedActivity);
        }
        // The rebuilt result uses the stored timestamp, not generatedAtTimestamp, and passes
        // Clock.toWallClock of it as the constructor's third argument.
        return new ActivityRecognitionResult(probableActivities, recognizedActivity.timestamp,
                Clock.toWallClock(recognizedActivity.timestamp));
    }
}
