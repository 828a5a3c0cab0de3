/*
 * Builds trip summaries for upload and writes trips and trip insights to the DataStore.
 * buildTripSummary loads events, trail points, the insight and optional speed-limit samples, then
 * trims them to a fixed byte budget. Events take their share first, the trail gets what remains,
 * and speed-limit points are kept only if they still fit. getTripTrails merges stored trail points
 * with the first and last accurate GPS fixes and with event start and end points, sorted by time;
 * computeTripDistance walks that merged trail. saveTrip also records a debug timestamp when the
 * trip contains an accident.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.accident.state.AccidentDetector;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripInsight;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.scoring.TripInsightBuilder;
import com.gallevo.sdk.thrift.SdkSettings;
import com.gallevo.sdk.thrift.ZDREventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class TripUploadUtils {
    public static TripSummary buildTripSummary(Trip trip,
                                               DataStore dataStore,
                                               boolean shouldAddSpeedLimits) {
        TripSummary tripSummary = new TripSummary();
        tripSummary.timestamp = trip.timestamp;
        tripSummary.trip = trip;
        tripSummary.events = dataStore.getEvents(trip.timestamp, trip.timestampEnd);
        tripSummary.tripTrail = getTripTrails(dataStore, trip.timestamp, trip.timestampEnd);
        // Only an insight stored at exactly the trip start timestamp is found, with a limit of
        // one; when none exists the summary's insight is null.
        List<TripInsight> tripInsights = dataStore.getDataPoints(TripInsight.class,
                trip.timestamp, trip.timestamp, 1);
        tripSummary.tripInsight = tripInsights.isEmpty() ? null : tripInsights.get(0);

        if (shouldAddSpeedLimits) {
            tripSummary.speedLimitQueryPoints =
                    SpeedLimitUtils.buildSpeedLimitSamples(dataStore,
                            trip.timestamp, trip.timestampEnd, tripSummary.tripTrail);
        }

        // let's calculate the upload budget in bytes
        final int uploadBudget = 196608;
        // Running total of bytes taken by the selected events. The 196608-byte budget is 192 ×
        // 1024, and whatever events leave over goes to the trail and then to the speed-limit
        // points.
        int consumedBytes = 0;
        if (tripSummary.events != null) {
            List<Event> selectedEvents = new ArrayList<>();

            // Events past the cap are skipped unless they are accidents. The first event that does
            // not fit ends the loop, so no later event is added, accidents included.
            for (int i = 0; i < tripSummary.events.size(); i++) {
                Event event = tripSummary.events.get(i);

                // allow at most getMaxNumEventsToUpload() events,
                // accidents are always considered
                if ((i < tripSummary.getMaxNumEventsToUpload()) ||
                        (event.eventType == ZDREventType.Accident)) {
                    int eventUploadSize = 0;
                    // Accidents have their own size estimate, separate from other event types.
                    if (event.eventType == ZDREventType.Accident) {
                        eventUploadSize = event.uploadSizeBytesForAccident();
                    } else {
                        eventUploadSize = event.uploadSizeBytes();
                    }
                    if ((consumedBytes + eventUploadSize <= uploadBudget)) {
                        consumedBytes += eventUploadSize;
                        selectedEvents.add(event);
                    } else {
                        break;
                    }
                }
            }
            tripSummary.events = selectedEvents;
        }

        if ((tripSummary.tripTrail != null) && (!tripSummary.tripTrail.isEmpty())) {
            List<TripTrail> selectedTrail = new ArrayList<>();
            // Assumes every trail point costs as much as the first one. For example, 100000 bytes
            // left and 20-byte points give 5000 points. A result of 0 leaves selectedTrail empty,
            // so the summary loses its trail.
            int tripTrailLength = (uploadBudget - consumedBytes) /
                    tripSummary.tripTrail.get(0).uploadSizeBytes();

            if (tripTrailLength > 0) {
                if (tripTrailLength >= tripSummary.getMaxNumTripTrailsToUpload()) {
                    tripTrailLength = tripSummary.getMaxNumTripTrailsToUpload();
                }

                // reduce trip tail length
                int numPointOverReduce = tripSummary.tripTrail.size() - tripTrailLength;
                int sampleInternval = 0;
                if (numPointOverReduce > 0) {
                    // Drops evenly spaced points. For example, 100 points with a target of 80 give
                    // 20 to drop and an interval of 100 / 21 = 4, so indices 3, 7, …, 79 are
                    // dropped, which is 20 points. The divisor is at most the size here, so the
                    // interval is at least 1.
                    sampleInternval = tripSummary.tripTrail.size() / (numPointOverReduce + 1);
                }
                int numPointsReduced = 0;
                for (int i = 0; i < tripSummary.tripTrail.size(); i++) {
                    TripTrail trail = tripSummary.tripTrail.get(i);
                    // The first and last points are always kept. Once enough points are dropped,
                    // the rest are kept, and an interval of 0 (nothing to drop) keeps every point.
                    if ((i == 0) || (i == (tripSummary.tripTrail.size() - 1)) ||
                            (numPointsReduced >= numPointOverReduce) ||
                            (sampleInternval == 0) || ((i + 1) % sampleInternval != 0)) {
                        selectedTrail.add(trail);
                    } else {
                        numPointsReduced++;
                    }
                }
            }
            tripSummary.tripTrail = selectedTrail;
        }

        if ((tripSummary.speedLimitQueryPoints != null) &&
                (!tripSummary.speedLimitQueryPoints.isEmpty())) {
            tripSummary.speedLimitQueryPoints.get(0);
            // Each speed-limit point is counted as 36 bytes.
            int speedQueryBytes = (tripSummary.speedLimitQueryPoints.size() *
                    36);
            // Trail bytes again assume all points are the size of the first, using the trail as
            // trimmed above.
            int tripTailBytes = ((tripSummary.tripTrail == null) ||
                    (tripSummary.tripTrail.isEmpty()) ? 0 :
                    tripSummary.tripTrail.get(0).uploadSizeBytes() *
                            tripSummary.tripTrail.size());
            // All or nothing: if the points exceed what events and the trail left, the whole list
            // is replaced with an empty one rather than shortened. For example, with 100000 bytes
            // of events and 90000 of trail, 6608 bytes remain, so 183 points (6588 bytes) stay and
            // 184 points (6624 bytes) are all dropped.
            if (speedQueryBytes > uploadBudget - tripTailBytes -
                    consumedBytes) {
                tripSummary.speedLimitQueryPoints = new ArrayList<>();
            }
        }
        return tripSummary;
    }

    public static void saveTrip(SdkPreferences sdkPreferences,
                                DataStore dataStore,
                                Trip trip) {
        // check if an accident happened. If it did, we will
        // set the `debugTimestamp` field on the `sdkPreferences`
        // object.
        List<Event> eventList = dataStore.getEvents(trip.timestamp, trip.timestampEnd);
        boolean isAccidentInTrip = false;
        // A confirmed near accident counts only when accidentCandidateDebugEnabled is set in the
        // stored config; a real accident always counts.
        SdkSettings settings = sdkPreferences.getSdkConfig().getEventData().getEventSummary();

        for (Event event : eventList) {
            if (AccidentDetector.isRealAccident(event) ||
                    (AccidentDetector.isConfirmedNearAccident(event) &&
                            settings.accidentCandidateDebugEnabled)) {
                isAccidentInTrip = true;
                // One qualifying event is enough, so the scan stops at the first one.
                break;
            }
        }
        if (isAccidentInTrip) {
            GallevoLog.debug("Set debug timestamp on accident : %d", trip.timestampEnd);
            sdkPreferences.setDebugTimestamp(trip.timestampEnd);
        }

        GallevoLog.debug("Saving Trip: " +  trip.timestamp + "." + trip.timestampEnd);
        // The trip is stored whether or not an accident was found; the debug timestamp is set
        // before it is stored.
        dataStore.addDataPoint(trip);
    }

    public static void saveTripInsight(Trip trip, DataStore dataStore) {
        ArrayList<Event> eventList = dataStore.getEvents(trip.timestamp, trip.timestampEnd);
        TripInsightBuilder.getInstance();
        // Built from the trip and every event in its time range, then appended to the store.
        TripInsight tripInsight = TripInsightBuilder.createInsight(trip, eventList);
        GallevoLog.debug("Saving tripInsight: " + tripInsight.toString());
        dataStore.addDataPoint(tripInsight);
    }

    /**
     * Sums haversine distances between consecutive points of the merged, time-sorted trail,
     * including the event start and end points. A trail with fewer than two points gives 0.0.
     */
    public static double computeTripDistance(DataStore dataStore, Trip trip) {
        List<TripTrail> tripTrails =
                getTripTrails(dataStore, trip.timestamp, trip.timestampEnd);
        double distance = 0.0;
        for (int index = 1; index < tripTrails.size(); ++index) {
            TripTrail lastTrail = tripTrails.get(index - 1);
            TripTrail trail = tripTrails.get(index);
            distance = distance + GeoMath.haversineDistance(lastTrail.latitude, lastTrail.longitude,
                    trail.latitude, trail.longitude);
        }
        return distance;
    }

    public static String emptyToNull(String value) {
        // Only the empty string becomes null; null and every other value come back unchanged.
        return "".equals(value) ? null : value;
    }

    public static List<TripTrail> getTripTrails(DataStore dataStore,
                                                long startTimestamp, long endTimestamp) {
        List<TripTrail> tripTrail =
                dataStore.getDataPoints(TripTrail.class, startTimestamp, endTimestamp, -1);
        List<GPS> gpsBeforeTrip;
        List<GPS> gpsDuringTrip;
        // With no stored trail points, both searches use the GPS for the whole trip, so the start
        // is its earliest accurate fix and the end is its latest.
        if (tripTrail.isEmpty()) {
            gpsDuringTrip = dataStore.getAccurateGps(startTimestamp, endTimestamp);
            gpsBeforeTrip = gpsDuringTrip;
        } else {
            // Otherwise only GPS strictly before the first stored point and strictly after the
            // last one is searched; the ±1 leaves out the boundary timestamps themselves.
            gpsBeforeTrip = dataStore.getAccurateGps(startTimestamp,
                    tripTrail.get(0).timestamp - 1);
            gpsDuringTrip = dataStore.getAccurateGps(tripTrail.get(tripTrail.size() - 1).timestamp + 1,
                    endTimestamp);
        }
        GPS gpsStart = null, gpsEnd = null;
        // first accurate fix of the leading points and last accurate fix of the trailing points
        for (int i = 0; i < gpsBeforeTrip.size(); ++i) {
            // Fixes with horizontalAccuracy of 30 or less count as accurate.
            if (gpsBeforeTrip.get(i).horizontalAccuracy <=
                    30) {
                gpsStart = gpsBeforeTrip.get(i);
                break;
            }
        }
        for (int i = gpsDuringTrip.size() - 1; i >= 0; --i) {
            if (gpsDuringTrip.get(i).horizontalAccuracy <=
                    30) {
                gpsEnd = gpsDuringTrip.get(i);
                break;
            }
        }
        if (gpsStart != null) {
            // Inserted at the front here, but the sort below sets the final order.
            tripTrail.add(0, TripTrail.getTripTrailPoint(gpsStart));
        }
        if (gpsEnd != null) {
            tripTrail.add(TripTrail.getTripTrailPoint(gpsEnd));
        }

        // Event points are added only when at least one trail or GPS point exists, so a trip with
        // neither returns an empty list.
        if (!tripTrail.isEmpty()) {
            List<Event> events = dataStore.getEvents(startTimestamp, endTimestamp);
            for (Event event : events) {
                // Add two TripTrail for every event, one for the start point and one for
                // end point
                if (DataTypeMapper.toGallevoEventType(event.eventType) != null) {
                    TripTrail eventTrailStart = new TripTrail();
                    eventTrailStart.timestamp = event.timestamp;
                    eventTrailStart.latitude = event.latitudeStart;
                    eventTrailStart.longitude = event.longitudeStart;
                    tripTrail.add(eventTrailStart);

                    TripTrail eventTrailEnd = new TripTrail();
                    eventTrailEnd.timestamp = event.timestampEnd;
                    eventTrailEnd.latitude = event.latitudeEnd;
                    eventTrailEnd.longitude = event.longitudeEnd;
                    tripTrail.add(eventTrailEnd);
                }
            }
            // Sorting interleaves event points with the trail by time. Collections.sort is stable,
            // so points with equal timestamps keep their insertion order.
            Collections.sort(tripTrail, new Comparator<TripTrail>() {
                @Override
                public int compare(TripTrail lhs, TripTrail rhs) {
                    return lhs.timestamp < rhs.timestamp ? -1 : lhs.timestamp ==
                            rhs.timestamp ? 0 : 1;
                }
            });
        }
        return tripTrail;
    }
}
