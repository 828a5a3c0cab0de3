/*
 * Watches a trip for collisions. Raw accelerometer and gravity samples and filtered GPS fixes are
 * kept in time-window histories. Accelerometer samples, and GPS fixes once enough fast fixes have
 * been seen, are handed to a DetectionState, which returns the state to use next. The state
 * machine starts as CollisionWatchState and is given this detector, which exposes the histories,
 * createAccidentInfo and recordAccident to it. recordAccident writes the samples near the accident
 * and an Event to the DataStore, then announces them through broadcasts. Each sensor and GPS
 * handler does nothing once processTripEnd has set the state to null.
 */
package com.gallevo.sdk.braking;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.accident.state.CollisionWatchState;
import com.gallevo.sdk.accident.state.DetectionContext;
import com.gallevo.sdk.accident.state.DetectionState;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.AccidentRawGravity;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.data.RawGravity;
import com.gallevo.sdk.receiver.TripBroadcasts;
import com.gallevo.sdk.activity.RawSensorManager;
import com.gallevo.sdk.activity.SensorManagerFactory;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.utilities.LooperAssertions;
import com.gallevo.sdk.utilities.TimeWindowBuffer;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class AccidentDetector extends BaseDetector {

    /**
     * Sensor types that hasRequiredSensors checks for; the list holds only the accelerometer.
     */
    private static List<Integer> requiredSensorTypes = new ArrayList<Integer>() {{
        add(Sensor.TYPE_ACCELEROMETER);
    }};

    private Context context;

    @VisibleForTesting
    RawSensorManager sensorManager;

    private DetectionContext detectionContext;
    private DetectionState detectionState;

    /**
     * Counts gaps between consecutive raw samples so that processTripEnd can log how often the
     * sample rate slipped.
     */
    private SampleGapTrackers sampleGapTrackers = new SampleGapTrackers();

    /**
     * These histories stay ordered by timestamp because entries are added with insertSorted.
     * recordAccident reads the acceleration and gravity buffers, and the getters expose the GPS
     * and acceleration ones.
     */
    private TimeWindowBuffer<GPS> gpsHistory = new TimeWindowBuffer<>(150, GPS.class);
    private TimeWindowBuffer<RawAccelerometer> accelerationHistory =
            new TimeWindowBuffer<>(150, RawAccelerometer.class);
    private TimeWindowBuffer<RawGravity> gravityHistory =
            new TimeWindowBuffer<>(150, RawGravity.class);

    /**
     * Number of stored GPS fixes faster than 13.4112 m/s. It stops growing at 10, and from then on
     * fixes reach the state machine and the raw sensors are running.
     */
    private int fastFixCount = 0;

    // CHECKSTYLE:OFF MultipleStringLiterals
    public static boolean hasRequiredSensors(Context context) {
        // Every listed sensor must exist, and the default accelerometer must also report a maximum
        // range of at least 19.6. An accelerometer with a range of 19.0 fails even though it is
        // present.
        final SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        for (Integer requiredSensorType : requiredSensorTypes) {
            if (sensorManager.getDefaultSensor(requiredSensorType) == null) {
                return false;
            }
        }

        // The loop has already returned false when there is no accelerometer, so getDefaultSensor
        // cannot return null here.
        return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER).getMaximumRange() >= 19.6;
    }
    // CHECKSTYLE:ON MultipleStringLiterals

    public AccidentDetector(final Context context,
                            final DataStore sink,
                            final LocalBroadcaster source,
                            long tripTimestamp) {
        super(sink, source, tripTimestamp);
        this.context = context;
        // The raw manager is created here but not started; onGps starts it. Both callbacks check
        // that they run on the expected looper before forwarding to the synchronized handlers.
        this.sensorManager = SensorManagerFactory.createRawManager(context,
                new RawSensorManager.RawDataListener() {
                    @Override
                    public void onRawGravity(RawGravity rawGravity) {
                        LooperAssertions.assertOnExpectedLooper();
                        AccidentDetector.this.onGravity(rawGravity);
                    }

                    @Override
                    public void onRawAccelerometer(RawAccelerometer rawAccelerometer) {
                        LooperAssertions.assertOnExpectedLooper();
                        AccidentDetector.this.onAccelerometer(rawAccelerometer);
                    }
                });
        detectionContext = new DetectionContext();
        // The state machine begins in the collision-watch state and receives the shared
        // detectionContext.
        detectionState = new CollisionWatchState(this, detectionContext);

        GallevoLog.debug("Starting accident detector");
    }

    /**
     * Reports whether the accelerometer looks stuck around centerTime, using the samples within
     * 5000 ms on either side. An axis counts as frozen when its absolute mean exceeds 11.772 and
     * its max-min spread is under 15 percent of that mean. For X readings 12.0, 12.5 and 12.2, the
     * mean is 12.23 and the spread 0.5, a ratio of 0.04, so it returns true. With no samples in
     * the window it returns false.
     */
    public static boolean isAccelerometerFrozen(long centerTime,
                                          TimeWindowBuffer<RawAccelerometer> accelBuffer) {
        // acceleration samples within 5 seconds of the center time
        List<RawAccelerometer> accelerations = accelBuffer.getPointsInRange(
                centerTime - 5000, centerTime + 5000);
        if (!accelerations.isEmpty()) {
            double sumAccel[] = new double[3];
            double maxAccel[] = new double[3];
            double minAccel[] = new double[3];
            int count = 0;
            for (RawAccelerometer accelSample : accelerations) {
                sumAccel[0] += accelSample.accelerationX;
                // The first sample seeds max and min for each axis, instead of comparing against
                // the arrays' initial zeros.
                maxAccel[0] = count == 0 ? accelSample.accelerationX :
                        Math.max(maxAccel[0], accelSample.accelerationX);
                minAccel[0] = count == 0 ? accelSample.accelerationX :
                        Math.min(minAccel[0], accelSample.accelerationX);

                sumAccel[1] += accelSample.accelerationY;
                maxAccel[1] = count == 0 ? accelSample.accelerationY :
                        Math.max(maxAccel[1], accelSample.accelerationY);
                minAccel[1] = count == 0 ? accelSample.accelerationY :
                        Math.min(minAccel[1], accelSample.accelerationY);

                sumAccel[2] += accelSample.accelerationZ;
                maxAccel[2] = count == 0 ? accelSample.accelerationZ :
                        Math.max(maxAccel[2], accelSample.accelerationZ);
                minAccel[2] = count == 0 ? accelSample.accelerationZ :
                        Math.min(minAccel[2], accelSample.accelerationZ);

                count++;
            }

            // CHECKSTYLE:OFF MagicNumber
            for (int i = 0; i < 3; i++) {
                // One axis passing is enough for the whole check to return true.
                double avgAccelAxis = Math.abs(sumAccel[i] / count);
                double accelVariation = Math.abs(maxAccel[i] - minAccel[i]);
                if ((avgAccelAxis > 11.772) &&
                        (accelVariation / avgAccelAxis < 0.15)) {
                    return true;
                }
            }
            // CHECKSTYLE:ON MagicNumber
        }
        return false;
    }

    /**
     * Returns the live buffer itself; the lock only covers reading the reference.
     */
    public synchronized TimeWindowBuffer<GPS> getGpsHistory() {
        return gpsHistory;
    }

    public synchronized TimeWindowBuffer<RawAccelerometer> getAccelerationHistory() {
        return accelerationHistory;
    }

    /**
     * Does nothing once the trip has ended and the state is null.
     */
    public synchronized void recordAccident(com.gallevo.sdk.accident.state.AccidentDetector
                                                    accidentInfo,
                                            ZDREventType eventType) {
        if (detectionState != null) {
            AccidentInfo accidentData = accidentInfo.accidentInfo;
            long accidentTimestamp = accidentData.timestampMillis;
            LinkedList<RawAccelerometer> accelerometerData = accelerationHistory.getPoints();
            LinkedList<RawGravity> gravityData = gravityHistory.getPoints();

            GallevoLog.debug("Saving accident event of type: %s at timestamp: %d",
                    eventType.name(), accidentTimestamp);

            // Log accelerometer data within +-10 seconds of the accident
            final long ACCIDENT_LOG_WINDOW_IN_MS = 10 * 1000;
            // Both history loops walk from the end of the list backwards and keep samples within
            // 10000 ms of the accident, before or after. For an accident at 100000, a sample at
            // 91000 (a gap of 9000) is stored and one at 89000 (a gap of 11000) is not.
            for (ListIterator<RawAccelerometer> itr = accelerometerData.listIterator(
                    accelerometerData.size()); itr.hasPrevious(); ) {
                RawAccelerometer element = itr.previous();
                if (Math.abs(accidentTimestamp - element.timestamp)
                        <= ACCIDENT_LOG_WINDOW_IN_MS) {
                    eventSink.addDataPoint(new AccidentRawAccelerometer(element));
                }
            }

            // Log gravity data within +-10 seconds of the accident
            for (ListIterator<RawGravity> itr = gravityData.listIterator(gravityData.size());
                 itr.hasPrevious(); ) {
                RawGravity element = itr.previous();
                if (Math.abs(accidentTimestamp - element.timestamp)
                        <= ACCIDENT_LOG_WINDOW_IN_MS) {
                    eventSink.addDataPoint(new AccidentRawGravity(element));
                }
            }

            Gson gson = new Gson();
            // The accident is serialized twice. Gson output of the AccidentInfo goes into the
            // broadcast bundle, while the event's data field takes the wrapper's own toJson.
            String accidentInfoJson = gson.toJson(accidentData);

            Event event = new Event();
            event.eventType = eventType;
            // The event marks a single instant, so its start and end timestamps are equal, and its
            // start and end coordinates both take the accident location when one is set.
            event.timestamp = accidentTimestamp;
            event.timestampEnd = accidentTimestamp;
            event.eventDetectorId = "sdk_accident_v1";
            event.data = accidentInfo.toJson();
            if (accidentData.location != null) {
                event.longitudeStart = accidentData.location.longitude;
                event.longitudeEnd = accidentData.location.longitude;
                event.latitudeStart = accidentData.location.latitude;
                event.latitudeEnd = accidentData.location.latitude;
            }
            // emitEvent stores the event and asks the sink to flush.
            emitEvent(event);

            Bundle data = new Bundle();
            data.putString("ACCIDENT_INFO_JSON_EXTRA_KEY", accidentInfoJson);

            // Send Gallevo accident
            if (eventType == ZDREventType.Accident) {
                // Only the Accident type gets this extra broadcast carrying the AccidentInfo
                // itself; other types go out only through the event broadcast below.
                Intent accidentIntent = new Intent("com.gallevo.sdk.accident");
                accidentIntent.putExtra("data", accidentData);
                TripBroadcasts.sendIntent(context, accidentIntent);
            }

            // Log event
            Intent intent = new Intent(EventBroadcaster.actionFor(event.eventType));
            // The action comes from EventBroadcaster.actionFor, giving for example
            // com.gallevo.sdk.Accident. The extras carry the event, the trip start and the bundle
            // with the JSON.
            intent.putExtra("DATA_POINT_EXTRA_KEY", event);
            intent.putExtra("EventTripStartTimestamp", tripStartTimestamp);
            intent.putExtra("EVENT_DATA_EXTRA_KEY", (Parcelable) data);
            tripSource.sendBroadcast(intent);
        }
    }

    /**
     * Fills an AccidentInfo from the preferences and this trip; driveId is the trip start
     * timestamp written as text.
     */
    public AccidentInfo createAccidentInfo(
            long timestamp,
            final LocationPoint location,
            GallevoAccidentConfidence confidence) {

        SdkPreferences prefs = SdkPreferences.getInstance(context);

        AccidentInfo accidentInfo = new AccidentInfo();
        accidentInfo.driveId = Long.valueOf(tripStartTimestamp).toString();
        accidentInfo.location = location;
        accidentInfo.timestampMillis = timestamp;
        accidentInfo.sessionId = prefs.getSessionId();
        accidentInfo.trackingId = prefs.getTrackingId();
        accidentInfo.confidence = confidence;
        // The id XORs the hash codes of the timestamp and the driver id and prints the result as a
        // decimal int. A timestamp of 5 hashes to 5, so with a driver-id hash of 3 the id is "6".
        accidentInfo.accidentId = Integer.toString(
                Long.valueOf(timestamp).hashCode() ^ prefs.getDriverId().hashCode());
        return accidentInfo;
    }

    @VisibleForTesting
    public synchronized void onAccelerometer(RawAccelerometer rawAccelerometer) {
        if (detectionState != null) {
            accelerationHistory.insertSorted(rawAccelerometer);
            detectionState = detectionState.onAccelerometer(rawAccelerometer);
            sampleGapTrackers.recordAccelerationSample(rawAccelerometer.timestamp);
        }
    }

    /**
     * Gravity samples are only buffered and tracked; no state sees them, and they are used only
     * when recordAccident saves data.
     */
    private synchronized void onGravity(RawGravity rawGravity) {
        if (detectionState != null) {
            gravityHistory.insertSorted(rawGravity);
            sampleGapTrackers.recordGravitySample(rawGravity.timestamp);
        }
    }

    /**
     * Motion updates are not used by this detector.
     */
    @Override
    public void onMotion(Motion motion) {
    }

    @Override
    public synchronized void onGps(GPS gps) {
        // Fixes with a negative speed estimate are dropped, and so are all fixes after the trip
        // has ended.
        if (gps.estimatedSpeed < 0.0 || detectionState == null) {
            return;
        }

        // CHECKSTYLE:OFF MagicNumber
        try {
            // Ignore GPS points less than 500ms after the first buffered point

            GPS prevGPS = gpsHistory.getPoints().getFirst();
            // When the history is empty, getFirst throws NoSuchElementException and both filters
            // are skipped, so the first fix is stored whatever its accuracy.
            if (gps.timestamp - prevGPS.timestamp < 500) {
                return;
            }

            // Ignore GPS points that have horizontal accuracy more than 30m.
            if (gps.horizontalAccuracy > 30) {
                return;
            }
        } catch (NoSuchElementException ignored) {
        }
        // CHECKSTYLE:ON MagicNumber

        gpsHistory.insertSorted(gps);

        // start the raw sensors after 10 GPS fixes faster than 30 mph
        // CHECKSTYLE:OFF MagicNumber
        if (fastFixCount < 10) {
            // speed > 30 mph
            if (gps.estimatedSpeed > 13.4112) {
                // Fast fixes need not be consecutive, and no fix reaches the state machine until
                // 10 have been counted. The fix that brings the count to 10 is only counted; the
                // next stored fix starts the sensors and is the first one passed on.
                ++fastFixCount;
            }
        } else {
            // The isStarted check keeps later fixes from restarting the manager.
            if (!sensorManager.isStarted()) {
                sensorManager.start();
            }
            detectionState = detectionState.onGps(gps);
        }
        // CHECKSTYLE:ON MagicNumber
    }

    @Override
    public synchronized void processTripEnd(long timestamp) {
        // Sensors stop before the state is notified and cleared. After this, every callback
        // returns early because detectionState is null.
        sensorManager.stop();
        if (detectionState != null) {
            detectionState.onTripEnd();
        }
        detectionState = null;
        sampleGapTrackers.printStats();
    }

    public DataStore getEventSink() {
        return eventSink;
    }

    private static final class SampleGapTrackers {
        SampleGapStats accelerationStats = new SampleGapStats();
        SampleGapStats gravityStats = new SampleGapStats();

        private static void recordSample(SampleGapStats sampleGapStats, long timestamp) {
            // A zero last timestamp marks a tracker with no samples yet, so the first sample only
            // sets the baseline and is not counted.
            if (sampleGapStats.lastSampleTimestamp == 0) {
                sampleGapStats.lastSampleTimestamp = timestamp;
            } else {
                long deltaT = timestamp - sampleGapStats.lastSampleTimestamp;

                // CHECKSTYLE:OFF MagicNumber
                if (deltaT > 13) {
                    // A gap over 13 ms also exceeds 10 ms, so it raises both counters. For samples
                    // at 1000, 1012 and 1026, the 12 ms gap counts only as over 10 ms and the 14
                    // ms gap counts in both, giving a sampleCount of 2.
                    sampleGapStats.countOver13ms++;
                }
                if (deltaT > 10) {
                    sampleGapStats.countOver10ms++;
                }
                // CHECKSTYLE:ON MagicNumber

                sampleGapStats.sampleCount++;
                sampleGapStats.lastSampleTimestamp = timestamp;
            }
        }

        void recordAccelerationSample(long timestamp) {
            recordSample(accelerationStats, timestamp);
        }

        void recordGravitySample(long timestamp) {
            recordSample(gravityStats, timestamp);
        }

        /**
         * Logs, per sensor, the fraction of gaps over 13 ms and over 10 ms; for the example above
         * these are 0.50 and 1.00. Trackers with no counted gaps are skipped, which avoids
         * dividing by zero.
         */
        void printStats() {
            // CHECKSTYLE:OFF MagicNumber
            long T1 = 13;
            long T2 = 10;
            SampleGapStats ref = accelerationStats;
            SampleGapStats tracker;
            if (ref.sampleCount > 0) {
                tracker = accelerationStats;
                GallevoLog.debug(
                        "Accel: threshold: %dms frac: %.2f threshold: %dms %.2f",
                        T1, tracker.countOver13ms * 1.0 / tracker.sampleCount,
                        T2, tracker.countOver10ms * 1.0 / tracker.sampleCount);
            }

            if (gravityStats.sampleCount > 0) {
                tracker = gravityStats;
                GallevoLog.debug(
                        "Grav: threshold: %dms frac: %.2f threshold: %dms %.2f",
                        T1, tracker.countOver13ms * 1.0 / tracker.sampleCount,
                        T2, tracker.countOver10ms * 1.0 / tracker.sampleCount);
            }
            // CHECKSTYLE:ON MagicNumber
        }

        /**
         * Per-sensor counters, changed only by recordSample.
         */
        private final class SampleGapStats {
            long lastSampleTimestamp = 0;
            int countOver10ms = 0;
            int countOver13ms = 0;
            int sampleCount = 0;
        }
    }
}
