/*
 * Bundles a finished trip with its events, trail points, optional insight and optional speed-limit
 * query points into one uploadable data point. asMapForUpload builds the nested upload map by
 * calling asMapForUpload on the trip, each event, each trail point and the insight, and builds the
 * speed-limit entries by hand. The class also fixes upload limits and size, and tells whether a
 * data point class belongs to a summary.
 */
package com.gallevo.sdk.data;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripSummary extends DataPoint {

    public TripSummary() {
    }

    public Trip trip;

    public List<Event> events;
    public List<TripTrail> tripTrail;
    public TripInsight tripInsight;

    @Nullable
    public List<SpeedLimitPoint> speedLimitQueryPoints;

    public boolean summaryOnly;

    public String experimentId;

    /**
     * Returns a constant cap of 600 events; the trail cap below is 6666.
     */
    public int getMaxNumEventsToUpload() {
        return 600;
    }

    public int getMaxNumTripTrailsToUpload() {
        return 6666;
    }

    @Override
    public int uploadSizeBytes() {
        // 153600 is 150 times 1024.
        return 153600;
    }

    /**
     * trip, events and tripTrail must be non-null, since they are read without checks; an empty
     * events or trail list still yields an empty list under its key.
     */
    @Override
    public Map<String, Object> asMapForUpload() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("trip", this.trip.asMapForUpload());

        List<Map<String, Object>> eventList = new ArrayList<Map<String, Object>>();

        for (Event event: this.events) {
            eventList.add(event.asMapForUpload());
        }

        map.put("events", eventList);

        List<Map<String, Object>> tripTrailPoints = new ArrayList<Map<String, Object>>();

        for (TripTrail point: this.tripTrail) {
            tripTrailPoints.add(point.asMapForUpload());
        }

        map.put("trail", tripTrailPoints);

        List<Map<String, Object>> speedLimitPoints = new ArrayList<>();
        // The speed_limit_query_points key is added only when the list is non-null and non-empty,
        // so receivers must treat it as optional.
        if (this.speedLimitQueryPoints != null && !this.speedLimitQueryPoints.isEmpty()) {
            for (SpeedLimitPoint point : this.speedLimitQueryPoints) {
                Map<String, Object> innerMap = new HashMap<>();
                innerMap.put("speedLimitBeginTimestamp", point.speedLimitBeginTimestamp);
                innerMap.put("latitude", point.latitude);
                innerMap.put("longitude", point.longitude);
                // rawSpeed is scaled by a million and truncated toward zero, so 12.3456789 becomes
                // 12345678; values beyond about 2147.48 saturate at the int limits.
                innerMap.put("rawSpeed", (int) (point.rawSpeed * 1e6));
                innerMap.put("course", point.course);
                speedLimitPoints.add(innerMap);
            }

            map.put("speed_limit_query_points", speedLimitPoints);
        }

        // trip_insight is likewise optional, while summary_only and experimentId are always
        // written, experimentId possibly as a null value.
        if (this.tripInsight != null) {
            map.put("trip_insight", this.tripInsight.asMapForUpload());
        }

        map.put("summary_only", this.summaryOnly);
        map.put("experimentId", this.experimentId);

        return map;
    }

    /**
     * Matches exact classes by identity, so a subclass of any of these five classes returns false,
     * as does SpeedBand.class.
     */
    public static boolean isPartOfTripSummary(Class<? extends DataPoint> rootClass) {
        return rootClass == TripSummary.class ||
                rootClass == Trip.class ||
                rootClass == Event.class ||
                rootClass == TripTrail.class ||
                rootClass == GPSDerivedFeature.class;
    }

    /**
     * Each reference field is compared null-safely, and lists are compared element by element.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TripSummary that = (TripSummary) o;

        if (summaryOnly != that.summaryOnly) return false;
        if (trip != null ? !trip.equals(that.trip) : that.trip != null) return false;
        if (events != null ? !events.equals(that.events) : that.events != null) return false;
        if (tripTrail != null ? !tripTrail.equals(that.tripTrail) : that.tripTrail != null)
            return false;
        if (tripInsight != null ? !tripInsight.equals(that.tripInsight) : that.tripInsight != null)
            return false;
        if (speedLimitQueryPoints != null
                ? !speedLimitQueryPoints.equals(that.speedLimitQueryPoints)
                : that.speedLimitQueryPoints != null) {
            return false;
        }
        return experimentId != null
                ? experimentId.equals(that.experimentId)
                : that.experimentId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (trip != null ? trip.hashCode() : 0);
        result = 31 * result + (events != null ? events.hashCode() : 0);
        result = 31 * result + (tripTrail != null ? tripTrail.hashCode() : 0);
        result = 31 * result + (tripInsight != null ? tripInsight.hashCode() : 0);
        result = 31 * result +
                (speedLimitQueryPoints != null ? speedLimitQueryPoints.hashCode() : 0);
        result = 31 * result + (summaryOnly ? 1 : 0);
        result = 31 * result + (experimentId != null ? experimentId.hashCode() : 0);
        return result;
    }
}
