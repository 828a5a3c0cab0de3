/*
 * Turns fused-provider location fixes into smoothed GPS points for the DataStore. Once the client
 * is connected, onLocationUpdatesStarted registers this object for updates on the ThreadDispatcher
 * looper using the current LocationRequest. Each fix passes a timestamp check in
 * onLocationChanged, is copied into a GPS point and is fed to the speed filter, whose estimate
 * callback builds the final point. onStopLocationUpdates resets the filter and unregisters.
 * updateRequest swaps the request, and restarts only when the priority changes and the client is
 * connected.
 */
package com.gallevo.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.trip.LocationManager2;
import com.gallevo.sdk.utilities.AndroidCompat;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.GpsSmoothingState;
import com.gallevo.sdk.utilities.GpsSpeedFilter;
import com.gallevo.sdk.utilities.LooperAssertions;
import com.gallevo.sdk.utilities.PlayServicesHelper;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.Locale;

/**
 * Implementation of LocationManager2, with a fused location provider
 * request used based on a priority based request.
 */
public final class LocationUpdateManager extends LocationManager2
        implements LocationListener {

    private LocationRequest locationRequest;

    /**
     * Receives every accepted fix; its listener, set in the constructor, is the only place where
     * points reach the DataStore.
     */
    private GpsSpeedFilter smoother;

    /**
     * Wall-clock time of the last accepted fix, used to drop fixes older than it; it starts at 0,
     * so the first fix is effectively checked only against the current time.
     */
    private long lastFixMillis;

    LocationUpdateManager(Context context, final DataStore dataStore, LocationRequest request) {
        super(context);

        locationRequest = request;
        smoother = new GpsSpeedFilter(new GpsSpeedFilter.EstimateListener() {
            @Override
            public void onEstimate(GpsSmoothingState state, boolean isSmoothGpsPoint) {
                // Copies every raw field of the fix and adds the filter's estimated speed and
                // smoothed coordinates.
                GPS gps = state.gps;
                GPS.GpsBuilder builder = new GPS.GpsBuilder();
                builder.timestamp = gps.timestamp;
                builder.altitude = gps.altitude;
                builder.latitude = gps.latitude;
                builder.longitude = gps.longitude;
                builder.course = gps.course;
                builder.horizontalAccuracy = gps.horizontalAccuracy;
                builder.rawSpeed = gps.rawSpeed;
                builder.estimatedSpeed = state.estimatedSpeed;
                builder.smoothedLatitude = state.smoothedLatitude;
                builder.smoothedLongitude = state.smoothedLongitude;
                GPS smoothedGps = builder.build();

                Locale locale = Locale.US;
                Object[] logArgs = {smoothedGps.timestamp,
                        smoothedGps.latitude, smoothedGps.longitude, smoothedGps.rawSpeed,
                        smoothedGps.smoothedLatitude, smoothedGps.smoothedLongitude,
                        smoothedGps.estimatedSpeed};

                // Points are stored only while recording is enabled, but they are broadcast
                // whenever the filter reports a smooth point, whether or not recording is on.
                if (dataStore.storeGpsPoints) {
                    dataStore.addDataPoint(smoothedGps);
                }
                if (isSmoothGpsPoint) {
                    dataStore.broadcastDataPoint(smoothedGps, "com.gallevo.sdk.GPS");
                }
            }
        });
    }

    @Override
    public final void onLocationUpdatesStarted() {
        GallevoLog.debug(
                "Location request interval " + locationRequest.getInterval() +
                        ", fastest " + locationRequest.getFastestInterval() +
                        " power=" + locationRequest.getPriority());
        // googleApiClient comes from LocationManager2; when it is null the request is only logged
        // and no updates are registered.
        if (googleApiClient == null) {
            GallevoLog.debug("IllegalState: GoogleApiClient null when starting " +
                    "location updates");
            return;
        }
        // Passing ThreadDispatcher's looper makes onLocationChanged run on that thread, which the
        // looper assertion there checks.
        PendingResult<Status> result = LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, locationRequest, this, ThreadDispatcher.getLooper());
        PlayServicesHelper.logFailedResult(result,
                "LocationUpdateManager:requestLocationUpdates");
    }

    @Override
    public final void onStopLocationUpdates() {
        // The filter is reset before the null check, so its state is cleared even when no updates
        // can be removed.
        smoother.initWindows();
        if (googleApiClient == null) {
            GallevoLog.debug("IllegalState: GoogleApiClient null when stopping " +
                    "location updates");
            return;
        }
        PendingResult<Status> result =
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        PlayServicesHelper.logFailedResult(result,
                "LocationUpdateManager:removeLocationUpdates");
        GallevoLog.debug("Stopped location updates");
    }

    @SuppressLint("NewApi")
    @Override
    public final void onLocationChanged(Location fix) {
        LooperAssertions.assertOnExpectedLooper();
        if (!connected) {
            return;
        }

        GPS.GpsBuilder builder = new GPS.GpsBuilder();
        long timestamp;
        if (AndroidCompat.isAtLeastJellyBeanMr1()) {
            // Uses the fix's elapsed-realtime clock rather than the arrival time: nanoseconds
            // divided by 1,000,000 give milliseconds, which Clock.toWallClock converts.
            timestamp = Clock.toWallClock(fix.getElapsedRealtimeNanos() / 1000000L);
            long now = Clock.getTimestamp();
            // A fix is dropped if it is older than the last accepted one, lies in the future, or
            // is more than 2,000 ms old: with now at 10,000 and a fix at 7,500 the gap is 2,500,
            // so it is discarded.
            if (timestamp < lastFixMillis || timestamp > now || now - timestamp > 2000L) {
                // Monotonicity violation. Fixes not in chronological order
                return;
            }
            lastFixMillis = timestamp;
        } else {
            // On older platforms the arrival time is used, so no ordering check is made.
            timestamp = Clock.getTimestamp();
        }

        // Update GPS Information
        builder.timestamp = timestamp;
        // The int casts truncate altitude, bearing and accuracy to whole numbers, so an accuracy
        // of 12.9 m is stored as 12.
        builder.altitude = (int) fix.getAltitude();
        builder.latitude = fix.getLatitude();
        builder.longitude = fix.getLongitude();
        // Optional values are set only when the fix reports them; otherwise the builder's defaults
        // are kept.
        if (fix.hasBearing()) {
            builder.course = (int) fix.getBearing();
        }
        if (fix.hasAccuracy()) {
            builder.horizontalAccuracy = (int) fix.getAccuracy();
        }
        if (fix.hasSpeed()) {
            builder.rawSpeed = fix.getSpeed();
        }

        // Nothing is stored here; the point leaves only through the filter's estimate callback.
        smoother.addLocation(builder.build());
    }

    public final void updateRequest(LocationRequest request) {
        if (googleApiClient == null) {
            return;
        }
        // Only a priority change takes effect; a new request with the same priority but different
        // intervals is ignored, and the old request stays in use.
        if (request.getPriority() != locationRequest.getPriority()) {
            // When connected, the swap happens between stop() and start() so the next registration
            // uses the new request; otherwise the request is just stored for a later start.
            if (googleApiClient.isConnected()) {
                stop();
                locationRequest = request;
                start();
            } else {
                locationRequest = request;
            }
        }
    }
}
