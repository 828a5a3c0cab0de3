/*
 * Receives location fixes without starting any location work of its own: a no-power request
 * delivers fixes through a broadcast to NoPowerLocationUpdateReceiver rather than to a listener.
 * onLocationUpdatesStarted builds the PendingIntent and registers it, and onStopLocationUpdates
 * removes updates with that same PendingIntent, so the field must survive between the two calls.
 */
package com.gallevo.sdk.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.gallevo.sdk.receiver.NoPowerLocationUpdateReceiver;
import com.gallevo.sdk.trip.LocationManager2;
import com.gallevo.sdk.utilities.PlayServicesHelper;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.concurrent.TimeUnit;

/**
 * Implementation of LocationManager2 that delivers no-power location updates
 * to a broadcast receiver.
 */
public final class NoPowerLocationManager extends LocationManager2 {

    /**
     * Caps delivery at one fix per second, 1,000 ms.
     */
    private static final long FIX_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1);
    private PendingIntent pendingIntent;

    NoPowerLocationManager(Context context) {
        super(context);
    }

    @Override
    public final void onLocationUpdatesStarted() {
        GallevoLog.debug("%s : connected for noPowerLocation updates", getClass().getName());
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each start,
        // updating its extras if one already exists.
        pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NoPowerLocationUpdateReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        LocationRequest request = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_NO_POWER)
                .setFastestInterval(FIX_INTERVAL_MS);
        PendingResult<Status> result = LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, request, pendingIntent);
        PlayServicesHelper.logFailedResult(result,
                "NoPowerLocationUpdateManager.requestActivityUpdates");
    }

    @Override
    public final void onStopLocationUpdates() {
        PendingResult<Status> result =
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        googleApiClient, pendingIntent);
        PlayServicesHelper.logFailedResult(result,
                "NoPowerLocationUpdateManager:removeLocationUpdates");
        // Cleared after removal; the next start fetches it again.
        pendingIntent = null;
        GallevoLog.debug("Stopped noPowerLocation updates");
    }
}
