package com.gallevo.drvr.alarm.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * LocationManager
 * <p/>
 * Class for communicating with GMS api
 * Connects to GMS api and requests and removes location requests.
 */
public class LocationManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final static String LOG_TAG
            = LocationManager.class.getSimpleName();

    @SuppressWarnings("CanBeFinal")
    Context mContext;
    GoogleApiClient mGoogleApiClient;
    boolean mIsConnected;
    private static LocationManager mLocationManager;

    /**
     * Initialises private variables and Connects to GoogleApiClient
     *
     * @param context Context used to build the GoogleApiClient
     */
    private LocationManager(Context context) {
        Log.i(LOG_TAG, "LocationManager()");

        mContext = context;
        mIsConnected = false;

        // Always true here because each new instance starts with a null client.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Blocks the calling thread until the connection resolves, so this must not run on the
        // main thread; onConnected may set mIsConnected during this wait.
        mGoogleApiClient.blockingConnect();
    }

    /**
     * Unsynchronized lazy singleton; the context from the first call is kept, so later callers'
     * contexts are ignored.
     */
    public static LocationManager getInstance(Context context) {
        Log.i(LOG_TAG, "getInstance()");
        if (mLocationManager == null){
            mLocationManager = new LocationManager(context);
        }
        return mLocationManager;
    }

    /**
     * OnConnected callback of {@link GoogleApiClient}
     *
     * @param bundle Extras bundle
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(LOG_TAG, "onConnected()");
        // Set only here and never cleared, so after a suspension requestLocationUpdates still
        // reports connected while removeLocationUpdates checks the client directly.
        mIsConnected = true;
    }

    /**
     * OnConnectionSuspended callback for {@link GoogleApiClient}
     *
     * @param i Connection Cause code
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(LOG_TAG, "onConnectionSuspended()");
    }

    /**
     * Connection failed callback for {@link GoogleApiClient}
     *
     * @param connectionResult Cause of connection failure
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(LOG_TAG, "onConnectionFailed(): " + connectionResult.toString());
    }

    /**
     * Call back for location update from {@link com.google.android.gms.location.FusedLocationProviderApi}
     *
     * @param location Location update
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.i(LOG_TAG, "onLocationChanged()");
    }

    /**
     * Requests location updates for given listener
     *
     * @param intervalMilSec  interval between updates in milliseconds
     * @param locationListener LocationListener instance
     *
     * @return requested or not
     */
    boolean requestLocationUpdates(long intervalMilSec, LocationListener locationListener) {
        Log.i(LOG_TAG, "requestLocationUpdates()");
        // Returns false when not connected and when fine-location permission is missing, so
        // callers cannot tell which case applied.
        if (false == mIsConnected) {
            Log.d(LOG_TAG, "not connected");
            return false;
        } else {
            Log.d(LOG_TAG, "This is an instance of : " + this.toString());

            int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);

            if (PackageManager.PERMISSION_GRANTED == result) {
                LocationRequest mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(intervalMilSec);
                // Fastest interval equals the interval, so updates arrive no faster than
                // requested; for example 5000 gives at most one update every 5 seconds.
                mLocationRequest.setFastestInterval(intervalMilSec);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, locationListener);
                return true;
            }
            return false;
        }
    }

    /**
     * Remove location updates for given Location listener
     *
     * @param locationListener LocationListener instance
     */
    void removeLocationUpdates(LocationListener locationListener) {
        Log.i(LOG_TAG, "removeLocationUpdates()");
        // Skips removal when disconnected, leaving the listener registered with no error.
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
                    locationListener);
        }
    }

    /**
     * Returns null without fine-location permission, and may also return null when no fix is
     * available.
     */
    public Location getLastKnownLocation() {
        Location result;

        int permissionCheck = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);

        if (PackageManager.PERMISSION_GRANTED == permissionCheck) {
            result = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } else {
            result = null;
        }

        return result;
    }
}
