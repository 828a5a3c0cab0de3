// Stands in for Play services' FusedLocationProviderApi: requests go to Android's LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
  /** Android listener registered for each fused listener. */
  private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

  /** Updates arrive on the calling thread's looper, or the main looper if it has none. */
  public PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
      LocationRequest request, LocationListener listener) {
    Looper looper = Looper.myLooper();
    return requestLocationUpdates(client, request, listener,
        looper != null ? looper : Looper.getMainLooper());
  }

  public PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
      LocationRequest request, LocationListener listener, Looper looper) {
    android.location.LocationManager manager = LocationServices.locationManager(client);
    android.location.LocationListener relay;
    synchronized (relays) {
      relay = relays.get(listener);
      if (relay == null) {
        relay = new Relay(listener);
        relays.put(listener, relay);
      } else {
        manager.removeUpdates(relay);
      }
    }
    // Only the fastest interval sets Android's minimum time, with no minimum distance, and the
    // request's own interval is not used. Any priority other than high accuracy gets only the
    // passive provider, which delivers only fixes that other apps asked for, where the fused
    // provider would use network or other sources.
    manager.requestLocationUpdates(provider(request), request.getFastestInterval(), 0f, relay,
        looper);
    return success();
  }

  /** Android adds each fix to the intent under LocationManager.KEY_LOCATION_CHANGED. */
  public PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
      LocationRequest request, PendingIntent callbackIntent) {
    LocationServices.locationManager(client).requestLocationUpdates(provider(request),
        request.getFastestInterval(), 0f, callbackIntent);
    return success();
  }

  public PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
      LocationListener listener) {
    android.location.LocationListener relay;
    synchronized (relays) {
      relay = relays.remove(listener);
    }
    if (relay != null) {
      LocationServices.locationManager(client).removeUpdates(relay);
    }
    return success();
  }

  public PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
      PendingIntent callbackIntent) {
    if (callbackIntent != null) {
      LocationServices.locationManager(client).removeUpdates(callbackIntent);
    }
    return success();
  }

  /** The newest last known fix of Android's providers, or null. */
  public Location getLastLocation(GoogleApiClient client) {
    android.location.LocationManager manager = LocationServices.locationManager(client);
    Location last = null;
    for (String provider : manager.getAllProviders()) {
      Location fix = manager.getLastKnownLocation(provider);
      if (fix != null && (last == null || fix.getTime() > last.getTime())) {
        last = fix;
      }
    }
    return last;
  }

  private static String provider(LocationRequest request) {
    return request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
        ? android.location.LocationManager.GPS_PROVIDER
        : android.location.LocationManager.PASSIVE_PROVIDER;
  }

  private static PendingResult<Status> success() {
    return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
  }

  private static final class Relay implements android.location.LocationListener {
    private final LocationListener listener;

    Relay(LocationListener listener) {
      this.listener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
      listener.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
  }
}
