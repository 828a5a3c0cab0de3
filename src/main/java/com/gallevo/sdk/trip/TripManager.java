package com.gallevo.sdk.trip;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationRequest;
import com.gallevo.sdk.DriveResumeInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.GpsStream;
import com.gallevo.sdk.cleanup.MotionReader;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.data.DataPointMessage;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.EventData;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.SensorAvailability;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripStartDetectionSettings;
import com.gallevo.sdk.detection.DetectorManager;
import com.gallevo.sdk.detection.TripEndDetector;
import com.gallevo.sdk.detection.TripState;
import com.gallevo.sdk.detection.TripStateMachine;
import com.gallevo.sdk.braking.AccidentDetector;
import com.gallevo.sdk.braking.BaseDetector;
import com.gallevo.sdk.braking.EventBroadcaster;
import com.gallevo.sdk.braking.HardBrakeDetector;
import com.gallevo.sdk.braking.PhoneUseDetector;
import com.gallevo.sdk.event.bridge.TripTrailProcessor;
import com.gallevo.sdk.metrics.events.GpsUsageEvent;
import com.gallevo.sdk.receiver.TripBroadcasts;
import com.gallevo.sdk.swig.CDetectorType;
import com.gallevo.sdk.thrift.TripStartDetectionModeAndroid;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.thrift.ZDRTripType;
import com.gallevo.sdk.activity.LocationUpdateManager;
import com.gallevo.sdk.activity.MotionSensorManager;
import com.gallevo.sdk.activity.SensorManagerFactory;
import com.gallevo.sdk.upload.UploadScheduler;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.LooperAssertions;
import com.gallevo.sdk.utilities.SpeedBandAggregator;
import com.gallevo.sdk.utilities.SpeedEstimator;
import com.gallevo.sdk.utilities.TripUploadUtils;
import com.gallevo.sdk.utilities.GallevoLog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * {@link TripManager} is responsible for:
 * 1. Managing the state of trips
 * 2. Switching between manual and automatic trip detection
 * 3. Forwarding GPS and Motion updates to various consumers
 */
public final class TripManager {

    /**
     * Context object to query the Android system
     */
    Context context;

    /**
     * The broadcaster that we register with to receive all intents
     */
    private LocalBroadcaster broadcaster;

    /**
     * Listens to the GPS, Motion, event, activity and detection mode intents
     */
    private IntentReceiver broadcastRegistry;

    /**
     * Listens to location accuracy changes
     */
    private LocationChangeReceiver accuracyMonitor;

    /**
     * {@link MotionSensorManager} listens to changes in motion sensors
     */
    private MotionSensorManager lowAccuracyUpdater;

    /**
     * {@link LocationUpdateManager} listens to changes in location
     */
    private LocationUpdateManager highAccuracyUpdater;

    /**
     * {@link DataStore} backs the source for all listeners registered with the {@link #broadcaster}
     */
    DataStore dataStore;

    /**
     * The {@link ScheduledExecutorService} used for timer tasks.
     */
    ScheduledExecutorService executorService;

    /**
     * The current active drive. Useful to identify if we are currently in a trip,
     * and update the {@link #dataStore} with the current trip associated with an active drive
     */
    TripRecorder activeDrive;

    /**
     * {@link TripStateMachine} is responsible to automatically
     * detect when a trip starts and ends
     */
    @VisibleForTesting
    TripStateMachine driveDetector;

    /**
     * {@link EventBroadcaster} detects various event types for a trip and is enabled
     * while a drive is active
     */
    @VisibleForTesting
    private EventBroadcaster eventDetector;

    /**
     * {@link WakeLockHolder} holds a partial wake lock when a trip
     * is initiated.
     */
    private WakeLockHolder wakeLock;

    /**
     * The period at which the current drive state is refreshed
     */
    private static final long REPORT_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(10);

    /**
     * Task that refreshes the current drive state every {@link #REPORT_INTERVAL_MILLIS}
     * while the drive it was created for is active.
     */
    private Runnable periodicTask;

    /**
     * Interval between location updates
     */
    private final static long LOCATION_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Indicates whether this trip manager has been stopped
     */
    private boolean stopped;

    /**
     * Stores the last timestamp from an activity intent we have received
     */
    public long lastActivityTimestamp = -1;

    /**
     * Utility class which handles storage and retrieval of a partial trip
     */
    private PartialTripRecovery partialTripHandler;

    /**
     * Timestamp at which this trip manager was created
     */
    private long lastTimestamp;

    public TripManager(Context context, GallevoDriveDetectionMode detectionMode,
                       DataStore dataStore, LocationStateMonitor locationMonitor,
                       ScheduledExecutorService executorService) {
        SdkPreferences sdkPreferences = SdkPreferences.getInstance(context);
        this.context = context.getApplicationContext();
        this.dataStore = dataStore;
        this.executorService = executorService;

        this.broadcaster = LocalBroadcaster.getInstance(this.context);

        // Register a listener that listens for location accuracy permission
        // changes.
        this.accuracyMonitor = new LocationChangeReceiver(this.context, locationMonitor);
        if (!accuracyMonitor.receiverRegistered) {
            accuracyMonitor.register(LocalBroadcaster.getInstance(this.context),
                    LocationChangeReceiver.createPermissionFilter());
            this.context.registerReceiver(accuracyMonitor, LocationChangeReceiver.createSettingsFilter());
            if (!accuracyMonitor.locationMonitor.updateLocationPermission(this.context)) {
                Intent unavailableIntent = new Intent("com.gallevo.sdk.HIGH_ACCURACY_UNAVAILABLE");
                LocalBroadcaster.getInstance(this.context).sendBroadcast(unavailableIntent);
            }
            accuracyMonitor.receiverRegistered = true;
        }

        // Starts a trip detector that listens for manual triggers and
        // also listens for location permission changes.
        final TripStartDetectionSettings tripStartDetectionSettings =
                sdkPreferences.getSdkConfig().getTripInfo();
        DetectorManager detectorManager = new DetectorManager(
                this.context, dataStore, executorService);
        driveDetector = new TripStateMachine(detectionMode, this, this.executorService,
                tripStartDetectionSettings.getTripStartDetectionMode(), detectorManager,
                this.context);

        this.broadcastRegistry = new IntentReceiver(this);
        this.broadcastRegistry.register(this.broadcaster, getFilterForActions());

        this.lastTimestamp = Clock.getTimestamp();
        this.partialTripHandler = new PartialTripRecovery(this.context, dataStore, sdkPreferences,
                executorService, lastTimestamp);
    }

    /**
     * Create an intent filter that matches all actions we want to listen to. See
     * {@link IntentReceiver} for the handling of each of these actions
     *
     * @return The intent filter which matches the GPS and Motion intent
     */
    private IntentFilter getFilterForActions() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevo.sdk.GPS");
        intentFilter.addAction("com.gallevo.sdk.Motion");
        intentFilter.addAction(EventBroadcaster.actionFor(ZDREventType.Accident));
        intentFilter.addAction(EventBroadcaster.actionFor(ZDREventType.NearAccident));
        intentFilter.addAction("com.gallevo.sdk.ActivityRecognitionResult");
        intentFilter.addAction("com.gallevo.sdk.DriveDetectionMode");
        return intentFilter;
    }

    public final synchronized void stop() {
        partialTripHandler = null;

        // unset everything back
        broadcastRegistry.unregister(broadcaster);
        broadcastRegistry = null;

        driveDetector.stop();
        driveDetector = null;

        accuracyMonitor.unregister(context);
        accuracyMonitor = null;

        stopped = true;
    }

    public final synchronized void stopAndReset() {
        partialTripHandler = null;

        // unset everything back
        broadcastRegistry.unregister(broadcaster);
        broadcastRegistry = null;

        driveDetector.teardown();
        driveDetector = null;

        accuracyMonitor.unregister(context);
        accuracyMonitor = null;

        stopped = true;
    }

    public final synchronized void handlePartialTrip(TripState tripState, String trackingId,
                                                     ZDRTripStartReason tripStartReason) {
        boolean shouldResume = true;
        PartialTrip partialTrip = PartialTripRecovery.findPartialTrip(dataStore, lastTimestamp);
        if (partialTrip == null) {
            // No partial trip found in the database when trying to recover.
            // We start a new trip in this case.
            driveDetector.startTrip(tripState, trackingId, tripStartReason);
        } else {
            PartialTripRecovery recovery = this.partialTripHandler;
            if (partialTrip.isAutoStart()) {
                // Scan only the part of the recorded data that predates this manager's creation;
                // points after lastTimestamp belong to the current process.
                GPS lastGps = PartialTripRecovery.pickGps(
                        recovery.tripStore.getGpsPoints(partialTrip.timestamp,
                                recovery.managerStartMillis - 1L), false);
                // With no GPS at all the gap is taken as lastTimestamp itself, which is far over
                // the limit, so such a trip is never resumed. Example: lastTimestamp 1,000,000 and
                // last GPS at 650,000 gives a 350,000 ms gap, so the trip is ended instead of
                // resumed.
                long gapMillis = lastGps == null ? recovery.managerStartMillis
                        : recovery.managerStartMillis - lastGps.timestamp;
                // Auto-started trips whose last GPS point is five minutes or more old are not resumed
                if (gapMillis >= 300000L) {
                    shouldResume = false;
                }
            }
            // A trip too stale to resume is still opened in PARTIAL_TRIP state before moving to
            // END, so the end path runs through the state machine.
            if (!shouldResume) {
                driveDetector.startTrip(TripState.PARTIAL_TRIP, null, partialTrip.tripStartReason);
                driveDetector.transitionTo(TripState.END, null);
            } else if (partialTrip.isAutoStart()) {
                // Startup was interrupted in the middle of a trip.
                driveDetector.startTrip(TripState.PARTIAL_TRIP, null, partialTrip.tripStartReason);
                GallevoImpl gallevoImpl = GallevoImpl.getOrCreate(context);
                // Resuming needs location permission; without it the recovered trip goes straight
                // to END.
                if (gallevoImpl != null
                        && gallevoImpl.locationMonitor.updateLocationPermission(context)) {
                    driveDetector.transitionTo(TripState.IN_DRIVE, null);
                } else {
                    // if there is no location permission
                    // then we can't resume the paused trip
                    // so we end the trip here
                    driveDetector.transitionTo(TripState.END, null);
                }
            } else {
                // Before startup was interrupted we were recording a manual trip. We reuse the
                // trackingId from that trip to start a new trip.
                driveDetector.startTrip(TripState.PARTIAL_TRIP, null, partialTrip.tripStartReason);
                // Replaying the manual trigger with the stored trackingId continues the manual
                // trip under its old id.
                driveDetector.onManualTrigger(partialTrip.trackingId);
            }
        }
    }

    public final synchronized void savePartialTrip() {
        PartialTripRecovery recovery = this.partialTripHandler;
        // findPartialTrip can return null, and nothing here checks for that; callers are expected
        // to call this only when a partial trip exists.
        PartialTrip partialTrip = PartialTripRecovery.findPartialTrip(dataStore, lastTimestamp);
        ArrayList<GPS> accurateGpsList =
                recovery.tripStore.getAccurateGps(partialTrip.timestamp, recovery.managerStartMillis);
        Trip trip = new Trip(partialTrip);
        GPS lastGps = PartialTripRecovery.pickGps(accurateGpsList,
                trip.trackingId != null && !"".equals(trip.trackingId));
        // With no accurate GPS, the trip ends at its start, so driveTime is 0 and averageSpeed is
        // left unset.
        trip.timestampEnd = lastGps == null ? trip.timestamp : lastGps.timestamp;
        trip.distance = TripUploadUtils.computeTripDistance(recovery.tripStore, trip);
        // Milliseconds to seconds: a span of 90,000 ms gives a driveTime of 90.0.
        trip.driveTime = (trip.timestampEnd - trip.timestamp) / 1000.0;
        trip.tripEndReason = "PartialTrip";
        if (trip.driveTime != 0.0) {
            trip.averageSpeed = trip.distance / trip.driveTime;
        }
        double p99Speed = new SpeedEstimator(accurateGpsList).getP99Speed();
        // The negated comparison also yields -1.0 when p99Speed is NaN; otherwise max speed is
        // reported only when it is at least the average speed.
        trip.maxSpeed = !(p99Speed >= trip.averageSpeed) ? -1.0 : p99Speed;
        trip.state = Trip.TripState.ENDED;

        // Used to measure how long GPS kept arriving after the trip end, for the afterTripEnd
        // usage metric.
        long lastGpsTimestamp = trip.timestampEnd;
        if (!accurateGpsList.isEmpty()) {
            lastGpsTimestamp = accurateGpsList.get(accurateGpsList.size() - 1).timestamp;
        }
        GpsUsageEvent.broadcast(recovery.context, GpsUsageEvent.TripPhase.inTrip, trip.timestampEnd - trip.timestamp,
                trip.tripStartReason.name(), recovery.tripStore.getGpsPoints(trip.timestamp, trip.timestampEnd).size());
        GpsUsageEvent.broadcast(recovery.context, GpsUsageEvent.TripPhase.afterTripEnd, lastGpsTimestamp - trip.timestampEnd,
                trip.tripEndReason, recovery.tripStore.getGpsPoints(trip.timestampEnd, lastGpsTimestamp).size());

        SpeedEstimator speedEstimator = new SpeedEstimator(accurateGpsList);
        if (SdkPreferences.getInstance(recovery.context).getSdkConfig().getSensorData()
                .enabledTypes.contains(ZDRDataType.SpeedBand)) {
            new SpeedBandAggregator(recovery.tripStore).smoothSpeeds(speedEstimator.smoothEstimates());
        }
        LocalBroadcaster.getInstance(recovery.context);

        // Replay the recorded samples through fresh detectors to classify and validate the trip
        DetectorManager detectorManager;
        // Only auto-started trips are classified and checked for validity; manual trips keep their
        // trip type and isValid as built from the partial trip.
        if (trip.isAutoStart()) {
            detectorManager = new DetectorManager(recovery.context, recovery.tripStore, recovery.executorService);
            detectorManager.startDetectors(trip.timestamp);
        } else {
            detectorManager = null;
        }
        List<BaseDetector> eventDetectors =
                EventBroadcaster.createSecondaryDetectors(recovery.tripStore, trip.timestamp, recovery.context);
        TripEndDetector endDetector;
        if (trip.isAutoStart()) {
            endDetector = new TripEndDetector();
            endDetector.start(trip.timestamp);
        } else {
            endDetector = null;
        }
        // The trail processor gets its own stream from the same range, because the first stream is
        // consumed by the dispatcher replay.
        GpsStream gpsStream = new GpsStream(recovery.tripStore, trip.timestamp, trip.timestampEnd);
        MotionReader motionReader = new MotionReader<>(recovery.tripStore, Motion.class, trip.timestamp,
                trip.timestampEnd);
        DataPointDispatcher dataPointDispatcher = new DataPointDispatcher(null, endDetector, detectorManager,
                eventDetectors);
        TripTrailProcessor tripTrailProcessor = new TripTrailProcessor(recovery.tripStore);
        dataPointDispatcher.replay(gpsStream, motionReader);
        GpsStream trailGpsStream = new GpsStream(recovery.tripStore, trip.timestamp, trip.timestampEnd);
        // The trail processor runs after the dispatcher replay, and the trip end is processed only
        // once both are done.
        tripTrailProcessor.replay(trailGpsStream, null);
        tripTrailProcessor.processTripEnd(trip.timestampEnd);
        for (BaseDetector detector : eventDetectors) {
            detector.processTripEnd(trip.timestampEnd);
        }
        if (detectorManager != null) {
            // lastGps of the trail stream is read only after that stream has been replayed to its
            // end.
            trip.tripTypeV2 = detectorManager.endTrip(trailGpsStream.lastGps, false);
        }
        if (endDetector != null) {
            endDetector.stop();
            trip.isValid = endDetector.isValid;
        }

        // The trip is saved and flushed before the broadcast and the partial-trip deletion, so a
        // crash in between leaves either the partial trip or the saved trip on disk.
        TripUploadUtils.saveTrip(recovery.sdkState, recovery.tripStore, trip);
        recovery.tripStore.flushIfNeeded(true);

        DateFormat s = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.US);
        if (trip.isValid) {
            GallevoLog.debug("Partial trip saved from " + s.format(new Date(trip.timestamp)) + " to " +
                    s.format(new Date(trip.timestampEnd)) +
                    " d=" + Double.valueOf(trip.distance).toString());
            new TripDataLogger(recovery.tripStore.debugDataStore, recovery.sdkState)
                    .logTripInternalData(trip, detectorManager);
        } else {
            GallevoLog.debug("Partial trip is invalid and discarded from " +
                    s.format(new Date(trip.timestamp)) + " to " +
                    s.format(new Date(trip.timestampEnd)) +
                    " d=" + Double.valueOf(trip.distance).toString());
        }

        String driverId = recovery.sdkState.getDriverId();
        TripBroadcasts.sendDriveEnd(recovery.context, trip, driverId);

        if (trip.isValid) {
            // Try to upload the trip in background
            UploadScheduler.scheduleIfEnabled(recovery.context, recovery.executorService);
        }

        // Every stored partial trip up to this manager's creation time is removed, so the same one
        // is not recovered twice.
        recovery.tripStore.deleteDataPoints(PartialTrip.class, 0L, recovery.managerStartMillis, -1);
    }

    final synchronized void setDetectionMode(GallevoDriveDetectionMode mode) {
        driveDetector.setDetectionMode(mode);
    }

    /**
     * Start an active drive manually with the given {@code trackingId}.
     *
     * @param trackingId The tracking id for the trip
     */
    public final synchronized void startManualDrive(String trackingId) {
        if (stopped) {
            // The exception is created but never thrown, so a stopped manager silently ignores the
            // call.
            new IllegalStateException("TripManager is stopped.");
            return;
        }
        GallevoLog.debug("Manual drive started with : " + trackingId);
        driveDetector.onManualTrigger(trackingId);
    }

    /**
     * Stops the active drive manually.
     */
    public final synchronized void stopManualDrive() {
        if (stopped) {
            new IllegalStateException("TripManager is stopped.");
            return;
        }
        GallevoLog.debug("Manual drive stopped");
        // A manual stop is handed to the state machine as a restart, not as a direct stopDrive.
        driveDetector.restartTrip();
    }

    public final synchronized void startLowAccuracyUpdates() {
        if (lowAccuracyUpdater == null) {
            lowAccuracyUpdater = SensorManagerFactory.createMotionManager(context, this.dataStore);
            lowAccuracyUpdater.start();
        }
    }

    public final synchronized void stopLowAccuracyUpdates() {
        if (lowAccuracyUpdater != null) {
            lowAccuracyUpdater.stop();
            lowAccuracyUpdater = null;
        }
    }

    /**
     * Starts high accuracy location updates if not already
     * started
     */
    public final synchronized void startHighAccuracyUpdates() {
        // The request is built every time so that an updater that is already running gets switched
        // to the 1-second high-accuracy settings too.
        LocationRequest request = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY) // highest power
                .setInterval(LOCATION_INTERVAL_MILLIS)
                .setFastestInterval(LOCATION_INTERVAL_MILLIS);
        if (highAccuracyUpdater == null) {
            highAccuracyUpdater = SensorManagerFactory.createLocationManager(
                    context, this.dataStore, request);
            highAccuracyUpdater.start();
        } else {
            highAccuracyUpdater.updateRequest(request);
        }
    }

    /**
     * Stops high accuracy location updates if already
     * started
     */
    public final synchronized void stopHighAccuracyUpdates() {
        if (highAccuracyUpdater != null) {
            highAccuracyUpdater.stop();
            highAccuracyUpdater = null;
        }
    }

    private synchronized void startEventDetection(long tripTimestamp) {
        if (eventDetector == null) {
            DataPointMessage sdkConfig = SdkPreferences.getInstance(this.context).getSdkConfig();
            eventDetector = new EventBroadcaster(context, dataStore, sdkConfig);
            // Any default detectors of the broadcaster are discarded; only the types enabled in
            // the settings and supported by the device are added below.
            eventDetector.detectors.clear();
            EventData eventSettings = eventDetector.sdkConfig.getEventData();
            SensorAvailability sensorAvailability = SensorAvailability.detect(eventDetector.context);
            // Create a detector for each enabled event type that this device supports
            for (ZDREventType eventType : eventSettings.getEventTypes()) {
                switch (eventType) {
                    case Accident:
                        if (AccidentDetector.hasRequiredSensors(eventDetector.context)) {
                            eventSettings.getEventSummary();
                            eventDetector.detectors.add(new AccidentDetector(eventDetector.context,
                                    eventDetector.eventSink, eventDetector.tripSource, tripTimestamp));
                        }
                        break;
                    case PhoneUse:
                        if (PhoneUseDetector.hasRequiredSensors(sensorAvailability)) {
                            eventDetector.detectors.add(new PhoneUseDetector(tripTimestamp,
                                    eventDetector.eventSink, eventDetector.tripSource));
                        }
                        break;
                    case HardBrake:
                        if (HardBrakeDetector.hasRequiredSensors(sensorAvailability)) {
                            eventDetector.detectors.add(new HardBrakeDetector(eventDetector.eventSink,
                                    eventDetector.tripSource, tripTimestamp));
                        }
                        break;
                    case AggressiveAcceleration:
                        eventDetector.onDetectorEvent(sensorAvailability,
                                CDetectorType.RAPID_ACCELERATION_DETECTOR);
                        break;
                    case DeviceInMount:
                        eventDetector.onDetectorEvent(sensorAvailability, CDetectorType.MOUNT_DETECTOR);
                        break;
                    default:
                        break;
                }
            }
            // Native detectors get the trip start before the broadcaster registers for Motion and
            // GPS, so no sample reaches them before it.
            eventDetector.nativeDetector.processTripStart(tripTimestamp);
            eventDetector.register(eventDetector.tripSource, new IntentFilter("com.gallevo.sdk.Motion"));
            eventDetector.register(eventDetector.tripSource, new IntentFilter("com.gallevo.sdk.GPS"));
            GallevoLog.debug("Started Event Detection");
        }
    }

    private synchronized void stopEventDetection(long tripEndTimestamp) {
        if (eventDetector != null) {
            // Each detector finishes at the trip end before the list is cleared and the receiver
            // unregistered.
            for (BaseDetector detector : eventDetector.detectors) {
                detector.processTripEnd(tripEndTimestamp);
            }
            eventDetector.detectors.clear();
            eventDetector.unregister(eventDetector.tripSource);
            eventDetector.nativeDetector.processTripEnd(tripEndTimestamp);
            eventDetector.nativeDetector.disableDetectors();
            eventDetector = null;
        }
    }

    /**
     * Forwards an activity recognition result to the drive detector, skipping
     * out of order results
     *
     * @param result The result from google's activity recognition api
     */
    final synchronized void onActivityRecognized(
            @SuppressWarnings("ParameterCanBeLocal") ActivityRecognitionResult result) {
        if (stopped) {
            new IllegalStateException("TripManager is stopped.");
            return;
        }
        RecognizedActivity activity = RecognizedActivity.fromActivityRecognitionResult(result);
        // Results older than the last forwarded one are dropped; equal timestamps still pass.
        if (lastActivityTimestamp > activity.generatedAtTimestamp) {
            GallevoLog.debug("Ignoring out of order activity points");
            return;
        }
        // Only a result that is fully certain of TILTING is dropped; lastActivityTimestamp is not
        // advanced for it.
        if (result.getActivityConfidence(DetectedActivity.TILTING) == 100) {
            // Results that are certainly only tilting are not forwarded.
            return;
        }
        driveDetector.onActivityRecognized(result);
        lastActivityTimestamp = activity.generatedAtTimestamp;
    }

    /**
     * Starts a drive with given {@code trackingId} and {@code startTimestamp}.
     * <p/>
     * This code will only execute on the expected looper
     *
     * @param trackingId     The tracking id associated with the trip
     * @param startTimestamp The timestamp identifying when we want to start the trip
     * @param tripStartReason The reason why this trip was started
     */
    public final synchronized void startDrive(
            String trackingId, Long startTimestamp, ZDRTripStartReason tripStartReason) {

        LooperAssertions.assertOnExpectedLooper();

        // At most one active drive; a second start is ignored and not queued.
        if (activeDrive != null) {
            GallevoLog.debug(this.getClass().getName() +
                    ":Tried to start a new active drive without stopping the last one");
            return;
        }

        // Starts the sdk if not already started. Don't need to do anything if already started.
        if (GallevoImpl.getOrCreate(context) != null) {
            GallevoImpl.dispatchServiceCommand(context, 1);
        }

        // The wake lock is held unless foreground optimization is turned on; with no configuration
        // it is held.
        if (shouldAcquireWakeLock()) {
            GallevoLog.debug("Acquiring wakelock");
            if (wakeLock == null) {
                wakeLock = new WakeLockHolder();
                wakeLock.acquire();
            }
        } else {
            GallevoLog.debug("NOT Acquiring wakelock");
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }

        // Restart the sensor listeners for the new drive
        stopHighAccuracyUpdates();
        stopLowAccuracyUpdates();

        startLowAccuracyUpdates();
        startHighAccuracyUpdates();

        if (startTimestamp == null) {
            startTimestamp = Clock.getTimestamp();
        }

        // Event detection must start before activeDrive is set, so the detectors see the same
        // start timestamp as the trip.
        startEventDetection(startTimestamp);
        activeDrive = TripRecorder.create(
                startTimestamp,
                trackingId,
                SdkPreferences.getInstance(context).getSessionId(),
                SdkPreferences.getInstance(context).getInsurancePeriod(),
                tripStartReason, context);
        periodicTask = new TripUpdateTask(startTimestamp);
        // The first run publishes the drive state at once and then reschedules itself every
        // REPORT_INTERVAL_MILLIS for as long as this drive is active.
        periodicTask.run();

        // Persist a partial trip so that the drive can be recovered later
        PartialTrip partialTrip = new PartialTrip(activeDrive.trip);
        GallevoLog.debug("Saving Partial Trip: " + partialTrip.timestamp);
        // Flushed right away so the partial trip survives if the process dies mid-drive.
        dataStore.addDataPoint(partialTrip);
        dataStore.flushIfNeeded(true);

        GallevoLog.debug("Started active drive.");
    }

    private boolean shouldAcquireWakeLock() {
        GallevoConfiguration config = SdkPreferences.getInstance(context).getConfiguration();
        return config == null || !config.getForegroundOptimization();
    }

    /**
     * Resumes the drive stored as a partial trip, if there is one.
     */
    public final synchronized void resumeDrive() {
        LooperAssertions.assertOnExpectedLooper();
        // Only data older than this manager's creation is treated as the interrupted drive.
        PartialTrip recoveredTrip = PartialTripRecovery.findPartialTrip(dataStore, lastTimestamp);
        if (recoveredTrip == null) {
            return;
        }

        if (activeDrive != null) {
            GallevoLog.debug("Tried to resume a drive without stopping the last one");
            return;
        }

        // Starts the sdk if not already started. Don't need to do anything if already started.
        if (GallevoImpl.getOrCreate(context) != null) {
            GallevoImpl.dispatchServiceCommand(context, 1);
        }

        if (shouldAcquireWakeLock()) {
            GallevoLog.debug("Acquiring wakelock");
            if (wakeLock == null) {
                wakeLock = new WakeLockHolder();
                wakeLock.acquire();
            }
        } else {
            GallevoLog.debug("NOT Acquiring wakelock");
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
        // Stop the sensor listeners; they are started again after the replay

        stopHighAccuracyUpdates();
        stopLowAccuracyUpdates();

        activeDrive = TripRecorder.create(
                recoveredTrip.timestamp,
                recoveredTrip.trackingId,
                recoveredTrip.sessionId,
                recoveredTrip.insurancePeriod,
                recoveredTrip.tripStartReason,
                context);

        if (recoveredTrip.isAutoStart()) {
            // For auto trips the shared end detector and detector manager are reset to the
            // recovered start before the replay feeds them the old samples.
            driveDetector.endDetector.stop();
            driveDetector.endDetector.start(recoveredTrip.timestamp);
            driveDetector.detectors.endTrip(null, false);
            driveDetector.detectors.startDetectors(recoveredTrip.timestamp);
        }

        startEventDetection(recoveredTrip.timestamp);

        // Replay all motion and gps samples from the current partial trip
        long tripStartTimestamp = recoveredTrip.timestamp;
        // The GPS range stops one ms before lastTimestamp, while the motion range goes up to
        // lastTimestamp itself.
        long tripEndTimestamp = lastTimestamp - 1;
        final GpsStream gpsStream = new GpsStream(dataStore, tripStartTimestamp, tripEndTimestamp);
        final MotionReader motionReader = new MotionReader<>(
                dataStore, Motion.class, tripStartTimestamp, tripEndTimestamp + 1);

        // Now we unify all our detectors that get GPS and motion streams during replay
        TripEndDetector endDetector = null;
        DetectorManager detectors = null;
        if (recoveredTrip.isAutoStart()) {
            endDetector = driveDetector.endDetector;
            detectors = driveDetector.detectors;
        }
        DataPointDispatcher dataPointDispatcher = new DataPointDispatcher(
                activeDrive, endDetector, detectors, eventDetector.getPhoneUseDetectors());
        dataPointDispatcher.replay(gpsStream, motionReader);

        // Live sensors are started only after the replay, so live samples do not mix with the
        // stored ones being replayed.
        startLowAccuracyUpdates();
        startHighAccuracyUpdates();
        periodicTask = new TripUpdateTask(recoveredTrip.timestamp);
        periodicTask.run();

        Event missingTripSection = new Event();
        missingTripSection.timestamp = recoveredTrip.timestamp;
        GPS lastGps = activeDrive.lastGps;
        // The gap runs from the last replayed GPS (or the trip start if there was none) to when
        // this manager was created.
        if (lastGps != null) {
            missingTripSection.timestamp = lastGps.timestamp;
        }
        missingTripSection.timestampEnd = lastTimestamp;
        missingTripSection.eventType = ZDREventType.MissingTripSection;
        dataStore.addDataPoint(missingTripSection);

        Trip trip = activeDrive.trip;
        DriveResumeInfo resumeInfo = new DriveResumeInfo();
        resumeInfo.driveId = Long.toString(trip.timestamp);
        resumeInfo.startTimeMillis = trip.timestamp;
        resumeInfo.trackingId = TripUploadUtils.emptyToNull(trip.trackingId);
        resumeInfo.sessionId = TripUploadUtils.emptyToNull(trip.sessionId);
        resumeInfo.driveGapStartTimestampMillis = missingTripSection.timestamp;
        resumeInfo.driveGapEndTimestampMillis = missingTripSection.timestampEnd;
        Intent resumeIntent = new Intent("com.gallevo.sdk.drive_resume");
        resumeIntent.putExtra("data", resumeInfo);
        TripBroadcasts.sendIntent(context, resumeIntent);
        GallevoLog.debug("Resumed active drive");
    }

    /**
     * Stops an active drive with the given {@code trackingId}.
     * <p/>
     * This code will only execute on the expected looper
     *
     * @param trackingId The tracking id associated with the trip
     */
    public final synchronized void stopDrive(String trackingId) {
        LooperAssertions.assertOnExpectedLooper();

        if (activeDrive == null) {
            return;
        }

        // Manual trips are always valid and typed Drive; auto trips take validity from the end
        // detector and the type from the detector manager.
        if (activeDrive.manualStart) {
            activeDrive.endTrip(trackingId, true, dataStore);
            activeDrive.trip.tripTypeV2 = ZDRTripType.Drive;
        } else {
            driveDetector.endDetector.stop();
            boolean isValid = driveDetector.endDetector.isValid;
            activeDrive.endTrip(trackingId, isValid, dataStore);
            activeDrive.trip.tripTypeV2 = driveDetector.detectors.endTrip(
                    activeDrive.lastValidGps,
                    "WalkingDetector".equals(trackingId) || "WalkingActivity".equals(trackingId));
        }
        GallevoImpl gallevoImpl = GallevoImpl.getOrCreate(context);
        if (gallevoImpl != null) {
            // Clearing driveState stops clients from seeing the ended drive; TripUpdateTask will
            // not set it again, since activeDrive is cleared below.
            gallevoImpl.driveState = null;
        }

        Trip trip = activeDrive.trip;
        // Event detection ends at the trip end time, not at the time of this call.
        stopEventDetection(trip.timestampEnd);

        stopLowAccuracyUpdates();
        stopHighAccuracyUpdates();

        final SdkPreferences sdkPreferences = SdkPreferences.getInstance(context);

        if (trip.isValid) {
            // Retrieves the sorted list of accurate GPS
            List<GPS> accurateGpsList = dataStore.getAccurateGps(trip.timestamp, trip.timestampEnd);

            final TripTrailProcessor tripTrailProcessor = new TripTrailProcessor(dataStore);

            // The motion list is always empty, so the merge only feeds GPS to the trail processor.
            List<Motion> motionList = Collections.emptyList();
            int i = 0, j = 0;
            int iLim = accurateGpsList.size();
            int jLim = (motionList != null) ? motionList.size() : 0;

            // Merge GPS and Motion list in timestamp order.
            while (i < iLim || j < jLim) {
                long gpsTs = (i < iLim) ? accurateGpsList.get(i).timestamp : Long.MAX_VALUE;
                long motionTs = (j < jLim) ? motionList.get(j).timestamp : Long.MAX_VALUE;
                // On equal timestamps the motion sample goes first; the Long.MAX_VALUE sentinels
                // keep the merge going until both lists are used up.
                if (gpsTs < motionTs) {
                    tripTrailProcessor.onGps(accurateGpsList.get(i++));
                } else {
                    tripTrailProcessor.onMotion(motionList.get(j++));
                }
            }
            tripTrailProcessor.processTripEnd(trip.timestampEnd);

            trip.distance = TripUploadUtils.computeTripDistance(dataStore, trip);
            if (trip.driveTime != 0.0) {
                trip.averageSpeed = trip.distance / trip.driveTime;
            }

            // generate speeds for both max speed and speed band
            SpeedEstimator speedEstimator = new SpeedEstimator(accurateGpsList);

            double p99Speed = speedEstimator.getP99Speed();

            // reset max speed only if p99speed is greater than average speed
            trip.maxSpeed = (p99Speed > trip.averageSpeed) ? p99Speed : -1;

            List<ZDRDataType> dataTypes =
                    sdkPreferences.getSdkConfig().getSensorData().enabledTypes;
            // generate speed band buckets
            if (dataTypes.contains(ZDRDataType.SpeedBand)) {
                SpeedBandAggregator aggregator = new SpeedBandAggregator(dataStore);
                aggregator.smoothSpeeds(speedEstimator.smoothEstimates());
            }
        }

        trip.state = Trip.TripState.ENDED;
        TripUploadUtils.saveTrip(sdkPreferences, dataStore, trip);
        dataStore.flushIfNeeded(true);

        DateFormat s = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.US);
        if (trip.isValid) {
            GallevoLog.debug("Trip saved from " + s.format(new Date(trip.timestamp)) + " to " +
                    s.format(new Date(trip.timestampEnd)) +
                    " d=" + Double.valueOf(trip.distance).toString());
            if (gallevoImpl != null) {
                if (gallevoImpl.tripDataLogger == null) {
                    gallevoImpl.tripDataLogger = new TripDataLogger(
                            gallevoImpl.database.debugDataStore, gallevoImpl.driverStore);
                }
                gallevoImpl.tripDataLogger.logTripInternalData(trip, driveDetector.detectors);
            }
        } else {
            GallevoLog.debug("Trip is invalid and discarded from " +
                    s.format(new Date(trip.timestamp)) + " to " +
                    s.format(new Date(trip.timestampEnd)) +
                    " d=" + Double.valueOf(trip.distance).toString());
        }

        // Deletes partial trips up to this trip's start, including this drive's own record.
        dataStore.deleteDataPoints(PartialTrip.class, 0, trip.timestamp, -1);

        // Cleared before the broadcast so a listener that starts a new drive is not refused.
        activeDrive = null;

        // Notify listeners that the drive ended.
        String driverId = SdkPreferences.getInstance(context).getDriverId();
        TripBroadcasts.sendDriveEnd(context, trip, driverId);

        if (trip.isValid) {
            // Try to upload the trip in background
            UploadScheduler.scheduleIfEnabled(context, executorService);
        }

        // The wake lock is released last, after saving, broadcasting and scheduling the upload.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        GallevoLog.debug("Stopped active drive");
    }

    /**
     * Not synchronized and reads activeDrive without a check; it must only be called while a drive
     * is active.
     */
    public final void notifyDriveStart(GPS locationPoint) {
        Trip trip = activeDrive.trip;
        DriveStartInfo startInfo = new DriveStartInfo();
        startInfo.driveId = Long.toString(trip.timestamp);
        startInfo.startTimeMillis = trip.timestamp;
        startInfo.trackingId = TripUploadUtils.emptyToNull(trip.trackingId);
        startInfo.sessionId = TripUploadUtils.emptyToNull(trip.sessionId);
        if (locationPoint != null) {
            startInfo.startLocation = new LocationPoint(locationPoint.smoothedLatitude,
                    locationPoint.smoothedLongitude);
        }
        Intent startIntent = new Intent("com.gallevo.sdk.drive_start");
        startIntent.putExtra("data", startInfo);
        TripBroadcasts.sendIntent(context, startIntent);
    }

    /**
     * Invoked when a GPS point is received.
     *
     * @param gps The gps point
     */
    final synchronized void onGpsPoint(GPS gps) {
        if (activeDrive != null) {
            activeDrive.addGpsPoint(gps);
            GallevoImpl gallevoImpl = GallevoImpl.peekInstance();
            // The live info is refreshed only while TripUpdateTask keeps a drive state published.
            if (gallevoImpl != null && gallevoImpl.driveState != null)
                gallevoImpl.driveState.activeDriveInfo = activeDrive.updateActiveDriveInfo();
        }
        if (driveDetector != null) {
            driveDetector.onGps(gps);
        }
    }

    /**
     * Invoked when a motion point is received.
     *
     * @param motion The motion point or event
     */
    final synchronized void onMotion(@NonNull Motion motion) {
        if (driveDetector != null) {
            driveDetector.onMotion(motion);
        }
    }

    private final class WakeLockHolder {
        PowerManager.WakeLock wakeLock = null;
        long acquiredAt;

        final void acquire() {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // A partial wake lock keeps the CPU running with the screen off for the whole
                // drive.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.gallevo.sdk.TripWakeLock");
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
                // Set even when no lock was created; release only reports a duration when a lock
                // exists.
                acquiredAt = Clock.getTimestamp();
            }
        }

        final void release() {
            if (wakeLock != null) {
                wakeLock.release();
                Intent intent = new Intent();
                intent.setAction("wake_lock_event");
                long timeReleased = Clock.getTimestamp();
                intent.putExtra("wake_lock_duration", (timeReleased - acquiredAt));
                // The held duration in ms goes out on the local broadcaster as a
                // "wake_lock_event".
                broadcaster.sendBroadcast(intent);
                wakeLock = null;
            }
        }
    }

    private final class TripUpdateTask implements Runnable {
        private final long startTimestamp;

        private TripUpdateTask(long startTimestamp) {
            this.startTimestamp = startTimestamp;
        }

        @Override
        public final void run() {
            // A task from an earlier drive stops here, because the active trip's start timestamp
            // no longer matches; the task is then not rescheduled.
            if (activeDrive != null && activeDrive.trip.timestamp == startTimestamp) {
                com.gallevo.sdk.trip.TripState driveState = new com.gallevo.sdk.trip.TripState();
                // driveDetector is null once the trip manager has been stopped
                if (driveDetector != null && driveDetector.detectors != null) {
                    driveState.tripType = driveDetector.detectors.getTripType(false);
                }
                driveState.activeDriveInfo = activeDrive.updateActiveDriveInfo();
                GallevoImpl gallevoImpl = GallevoImpl.peekInstance();
                if (gallevoImpl != null) gallevoImpl.driveState = driveState;
                ThreadDispatcher.postDelayed(context, this, REPORT_INTERVAL_MILLIS);
            }
        }
    }
}
