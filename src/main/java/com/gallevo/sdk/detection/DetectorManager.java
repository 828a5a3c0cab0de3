/*
 * Runs the optional trip classifiers for one trip and merges their verdicts into a single trip
 * type. startDetectors reads the SDK config and creates each enabled detector (bicycling,
 * driver/passenger, transit). processGps and processMotion pass samples to whichever detectors
 * exist, and endTrip stops them and asks getTripType for the result. Transit detection is lazy:
 * its native detector is built only once GIS data for the trip's area arrives, and GPS seen before
 * then waits in TransitManager.pendingGps. Nothing is fed until startDetectors has run, and
 * endTrip clears the started flag so the next trip starts fresh.
 */
package com.gallevo.sdk.detection;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.telephony.TelephonyManager;

import com.gallevo.sdk.bridge.GpsSample;
import com.gallevo.sdk.bridge.MotionSample;
import com.gallevo.sdk.bridge.TransitDataSource;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.GisStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.thrift.TripDetectionSdkConfig;
import com.gallevo.sdk.data.gis.GisGrid;
import com.gallevo.sdk.data.gis.GisGridDownloader;
import com.gallevo.sdk.swig.CBicyclingDetector;
import com.gallevo.sdk.swig.CDetectionStatus;
import com.gallevo.sdk.swig.CDriverExitDirection;
import com.gallevo.sdk.swig.CDriverPassengerDetectionStatus;
import com.gallevo.sdk.swig.CDriverPassengerDetector;
import com.gallevo.sdk.swig.CTransitDetector;
import com.gallevo.sdk.thrift.ZDRTripType;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.LooperAssertions;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class DetectorManager {
    private Context context;
    private final DataStore dataStore;
    @VisibleForTesting public CDriverPassengerDetector driverPassengerDetector;
    @VisibleForTesting CBicyclingDetector bicyclingDetector;
    /**
     * Set by startDetectors and cleared by endTrip. processGps and processMotion drop samples
     * while it is false, and a repeated startDetectors call is ignored while it is true.
     */
    private boolean started;
    @VisibleForTesting TransitManager transitManager;
    /**
     * Handed to each TransitManager, which schedules GIS grid downloads on it.
     */
    private final ScheduledExecutorService executorService;

    // The country codes for all the countries where driving is on the left hand side.
    private static final List<String> leftDrivingCountryCodes = Arrays.asList(
            "bd", "bt", "bn", "hk", "mo", "tl", "id", "in", "jp", "my", "np", "pk", "sg", "lk",
            "th",
            "bw", "ke", "ls", "mw", "mu", "mz", "na", "za", "sz", "tz", "ug", "zm", "zw",
            "au", "cx", "cc", "ck", "fj", "ki", "nr", "nz", "nu", "nf", "pg", "pn", "sb", "ws",
            "tk", "to", "tv",
            "no iso", "cy", "gg", "ie", "im", "je", "mt", "gb",
            "gy", "sr",
            "ai", "ag", "bs", "bb", "vg", "ky", "dm", "gd", "jm", "ms", "kn", "lc", "vc", "tt",
            "tc", "vi",
            "bm", "fk", "sh", "gs",
            "mv", "mu", "sc");

    public DetectorManager(Context context, DataStore dataStore,
                           ScheduledExecutorService executorService) {
        // Only the application context is kept, so the manager does not hold on to the component
        // that created it.
        this.context = context.getApplicationContext();
        this.dataStore = dataStore;
        this.executorService = executorService;
    }

    static {
        // binarySearch in startDetectors gives correct answers only on a sorted list, so the list
        // is sorted in place once at class load. The field initializer runs before this block
        // because it appears first.
        Collections.sort(leftDrivingCountryCodes);
    }

    public final void startDetectors(long startTimestamp) {
        if (started) return;
        TripDetectionSdkConfig config =
                SdkPreferences.getInstance(context).getSdkConfig().getTripInfo();
        // Each detector field is reset to null first, so a detector left from an earlier trip is
        // not reused when its feature is now off in config.
        bicyclingDetector = null;
        if (config.cyclingClassifierEnabled) {
            bicyclingDetector = new CBicyclingDetector();
            bicyclingDetector.start();
            GallevoLog.debug("Bicycling detector started");
        }

        driverPassengerDetector = null;
        // Driver/passenger detection needs its flag to be both set and true; the other two flags
        // are read as they are.
        if (config.isDriverPassengerDetectionEnabledSet() &&
                config.driverPassengerDetectionEnabled) {
            // The country falls back from the network ISO code to the SIM's and stays empty
            // without a TelephonyManager. It is lower-cased with a fixed locale so that matching
            // against the lower-case list does not depend on the device locale.
            String countryCode = "";
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String networkCountryIso_ = telephonyManager.getNetworkCountryIso();
                countryCode = networkCountryIso_.isEmpty() ?
                        telephonyManager.getSimCountryIso() :
                        networkCountryIso_;
                countryCode = countryCode.toLowerCase(Locale.US);
            }
            GallevoLog.debug("Driver passenger detector started with country code %s", countryCode);
            // Codes found in the left-driving list map to RIGHT and all others, including an empty
            // code, map to LEFT. For example "gb" gives RIGHT and "us" gives LEFT.
            driverPassengerDetector = new CDriverPassengerDetector(
                    Collections.binarySearch(leftDrivingCountryCodes, countryCode) >= 0 ?
                            CDriverExitDirection.RIGHT : CDriverExitDirection.LEFT);
            driverPassengerDetector.startTrip(startTimestamp);
        }

        transitManager = null;
        if (config.transitClassifierEnabled) {
            GallevoLog.debug("Transit detector enabled and started");
            // TransitManager starts with transitEnabled set, but no native transit detector exists
            // until processGps receives GIS data.
            transitManager = new TransitManager(dataStore, context, executorService);
        }
        started = true;
    }

    public final void processGps(GPS gpsData) {
        if (!started) {
            return;
        }
        // One sample is shared by the bicycling and driver/passenger detectors. The transit path
        // builds its own because that sample may stay in pendingGps or be captured by the GIS
        // callback after this call returns.
        final GpsSample gpsSample = new GpsSample(gpsData);
        if (bicyclingDetector != null) {
            bicyclingDetector.processGps(gpsSample);
        }

        // Once disableTransit has run, transitEnabled is false and the whole transit branch,
        // including GIS requests, is skipped for the rest of the trip.
        if (transitManager != null && transitManager.transitEnabled) {
            final GpsSample transitGps = new GpsSample(gpsData);
            if (transitManager.transitDetector != null) {
                transitManager.transitDetector.processGps(transitGps);
            } else {
                // Until the detector exists, samples queue up and are replayed in arrival order
                // when GIS data comes in.
                transitManager.pendingGps.add(transitGps);
            }

            final GisGrid gisGrid = new GisGrid(transitManager.context, gpsData);
            // contains uses GisGrid.equals, so a grid equal to one already requested is not
            // fetched again. The list is cleared only by disableTransit.
            if (!transitManager.gisRequests.contains(gisGrid)) {
                transitManager.gisRequests.add(gisGrid);

                // Captures the current manager so the callback works on this trip's TransitManager
                // even if a later startDetectors replaces the field.
                final TransitManager transitManager = this.transitManager;

                GisGrid.GisGridListener listener = new GisGrid.GisGridListener() {
                    @Override
                    public final void onComplete() {
                        // GIS data is available: start the detector if needed and feed it the pending samples.
                        if (transitManager.transitEnabled && gisGrid.data != null) {
                            // The first grid that arrives builds the detector and enables it with
                            // the sample that triggered that grid's request; later grids only add
                            // more data.
                            if (transitManager.transitDetector == null) {
                                transitManager.transitSource = new TransitDataSource(transitManager.dataStore);
                                transitManager.transitDetector = new CTransitDetector(transitManager.transitSource);
                                transitManager.transitDetector.enableDetection(transitGps);
                                GallevoLog.debug("Transit detector started");
                            }
                            transitManager.transitDetector.addGisData(gisGrid.data);
                            GallevoLog.debug("Gis data added to transit detector: " + gisGrid);

                            // Pending samples are replayed after addGisData, so the detector
                            // already has the grid loaded when it sees them.
                            for (final GpsSample gpsSample : transitManager.pendingGps) {
                                transitManager.transitDetector.processGps(gpsSample);
                            }

                        } else {
                            GallevoLog.debug("Either transit is disabled or Gis data not added " +
                                    "to transit detector for: " + gisGrid);

                            // A grid without data, or transit already disabled, turns transit off
                            // for the whole trip, not only for this grid.
                            transitManager.disableTransit(transitGps);
                        }
                        // The queue is cleared on both paths, so each queued sample is either
                        // replayed once or dropped.
                        transitManager.pendingGps.clear();
                    }
                };

                GisStore gisStore = transitManager.dataStore.gisStore;

                final String token =
                        SdkPreferences.getInstance(transitManager.context).getConfiguration().getSdkKey();
                final ScheduledExecutorService executorService = transitManager.executorService;

                // A cache hit calls onComplete synchronously on this thread, before processGps
                // returns.
                GisGrid gisGridFromCache = gisStore.getGisGrid(gisGrid);
                if (gisGridFromCache != null) {
                    gisGrid.data = gisGridFromCache.data;
                    listener.onComplete();
                } else {
                    // Cache misses must come from the expected looper. The download itself runs on
                    // the executor, and the listener is handed to the downloader.
                    LooperAssertions.assertOnExpectedLooper();
                    final GisStore finalGisStore = gisStore;
                    final Context appContext = gisGrid.context.getApplicationContext();
                    // If the executor is shut down, nothing is scheduled, yet the grid stays in
                    // gisRequests. It is then not requested again, and pending samples stay
                    // queued.
                    if (!executorService.isShutdown()) {
                        executorService.schedule(new GisGridDownloader(gisGrid, token, finalGisStore, appContext, listener),
                                0, TimeUnit.SECONDS);
                    }
                }
            }
        }

        if (driverPassengerDetector != null) {
            driverPassengerDetector.processGps(gpsSample);
        }
    }

    /**
     * Motion goes only to the bicycling and driver/passenger detectors; transit works from GPS and
     * GIS data alone.
     */
    public final void processMotion(Motion motionData) {
        if (!started) {
            return;
        }
        MotionSample motionSample = new MotionSample(motionData);
        if (bicyclingDetector != null) {
            bicyclingDetector.processMotion(motionSample);
        }
        if (driverPassengerDetector != null) {
            driverPassengerDetector.processMotion(motionSample);
        }
    }

    /**
     * Stops every existing detector and returns the merged type. When not started, it returns
     * Drive without touching anything.
     */
    public final ZDRTripType endTrip(@Nullable GPS gps, boolean isValid) {
        ZDRTripType type = ZDRTripType.Drive;
        if (started) {
            if (bicyclingDetector != null) {
                bicyclingDetector.stop();
            }
            if (transitManager != null) {
                // Without a final fix, the transit detector gets a sample whose fields are all -1.
                GpsSample gpsSample = gps == null ?
                        new GpsSample(-1.0, -1.0, -1,
                                -1.0, -1, -1,
                                -1, -1, -1L, -1.0, -1.0, -1.0)
                        :
                        new GpsSample(gps);
                transitManager.disableTransit(gpsSample);
            }
            if (driverPassengerDetector != null) {
                // Without a fix, the driver/passenger trip ends at the current clock time.
                long gpsTimestamp = (gps == null) ? Clock.getTimestamp() : gps.timestamp;
                driverPassengerDetector.endTrip(gpsTimestamp, isValid);
            }
            // The detector references are kept, so getTripType can still report the same result
            // after the trip ends.
            type = getTripType(true);
            started = false;
        }
        return type;
    }

    /**
     * Collects one candidate per detector in a fixed order (bicycling, transit, driver/passenger)
     * and returns the first, so earlier detectors win. For example, bicycling YES plus transit
     * true yields Bicycle, and transit true plus DRIVER yields Transit. With no detector or no
     * positive result, the answer is Drive.
     */
    public final ZDRTripType getTripType(boolean logToConsole) {
        List<ZDRTripType> detectorOutputs = new ArrayList<>(4);
        if (bicyclingDetector != null) {
            CDetectionStatus detectionStatus = bicyclingDetector.detectionStatus();
            if (logToConsole) {
                GallevoLog.debug("Bicycling detector status: %s",
                        detectionStatus.name());
            }
            if (detectionStatus == CDetectionStatus.STATUS_YES) {
                detectorOutputs.add(ZDRTripType.Bicycle);
            }
        }
        if (transitManager != null) {
            boolean isTransit = false;
            if (transitManager.transitDetector != null) {
                isTransit = transitManager.transitDetector.isTransitSegment();
            }
            if (logToConsole) {
                GallevoLog.debug("Transit detector status: %s", isTransit);
            }
            if (isTransit) {
                detectorOutputs.add(ZDRTripType.Transit);
            }
        }
        if (driverPassengerDetector != null) {
            CDriverPassengerDetectionStatus driverPassengerDetectionStatus =
                    driverPassengerDetector.getDriverPassengerDetectionStatus();
            if (logToConsole) {
                GallevoLog.debug("Driver passenger status: %s", driverPassengerDetectionStatus);
            }
            switch (driverPassengerDetectionStatus) {
                case DRIVER:
                    detectorOutputs.add(ZDRTripType.Driver);
                    break;
                case PASSENGER:
                    detectorOutputs.add(ZDRTripType.Passenger);
                    break;
                // An UNKNOWN driver/passenger status still adds Drive, which blocks nothing
                // earlier but outranks nothing either.
                case UNKNOWN:
                    detectorOutputs.add(ZDRTripType.Drive);
                    break;
            }
        }

        return detectorOutputs.isEmpty() ? ZDRTripType.Drive : detectorOutputs.get(0);
    }

    /**
     * True only for Drive, Driver and Passenger; any other type, such as Bicycle or Transit, gives
     * false.
     */
    public static boolean isDriveType(ZDRTripType type) {
        return type == ZDRTripType.Drive ||
                type == ZDRTripType.Driver || type == ZDRTripType.Passenger;
    }

}
