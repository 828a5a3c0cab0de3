/*
 * Manages one Google Play services location client on behalf of subclasses. Subclasses get
 * onLocationUpdatesStarted once a connection is usable, and onStopLocationUpdates before a
 * connected client is torn down. start builds and connects a client only when fine-location
 * permission is granted, and it broadcasts the permission state on every attempt. stop disconnects
 * a connected client, or sets pendingStop while a connection is still pending. Callbacks re-post
 * their work through ThreadDispatcher, and a failed connection schedules a delayed reconnect.
 */
package com.gallevo.sdk.trip;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.utilities.AndroidCompat;
import com.gallevo.sdk.utilities.LooperAssertions;
import com.gallevo.sdk.utilities.GallevoLog;

public abstract class LocationManager2 implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

  protected Context context;
  /**
   * Set only in the posted connected callback and cleared by doStop. A client that exists while
   * this is false is still connecting.
   */
  protected boolean connected;
  protected GoogleApiClient googleApiClient;
  /**
   * Set by stop while the client is still connecting. Cleared by start, by the connected callback
   * before it calls stop, and by the failure path.
   */
  private boolean pendingStop;
  /**
   * Counts stop requests; a scheduled reconnect is skipped if stop was asked for after it was
   * scheduled.
   */
  private int stopCount;

  protected LocationManager2(Context context) {
    this.context = context.getApplicationContext();
  }

  public final boolean start() {
    this.pendingStop = false;
    return this.startLocationUpdates();
  }

  private boolean startLocationUpdates() {
    LooperAssertions.assertOnExpectedLooper();

    boolean started = false;
    // An existing client means a start is already underway or done, so this returns false without
    // reconnecting.
    if (this.googleApiClient == null) {
      boolean permissionAvailable = AndroidCompat.checkPermission(this.context,
          Manifest.permission.ACCESS_FINE_LOCATION);
      final Intent permissionIntent = new Intent("com.gallevo.sdk.LOCATION_PERMISSION");
      permissionIntent.putExtra("LOCATION_PERMISSION_STATE_EXTRA_KEY",
          permissionAvailable);
      LocalBroadcaster.getInstance(this.context).sendBroadcast(permissionIntent);
      if (permissionAvailable) {
        this.googleApiClient = new GoogleApiClient.Builder(this.context).addApi(
            LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
        this.googleApiClient.connect();
        GallevoLog.debug("Connecting for Location Updates.");
        started = true;
      }
    }
    return started;
  }

  public final void stop() {
    this.stopCount++;
    // With a connected client, the loop stops it at once. With no client, it tries start and
    // returns if that fails; otherwise the new, still-connecting client ends the loop and
    // pendingStop is set. So stopping an idle manager connects once and then stops on connect.
    while (this.googleApiClient == null || this.connected) {
      if (this.googleApiClient != null) {
        this.doStop();
        return;
      }

      if (!this.start()) {
        return;
      }
    }

    // Still connecting: stop once the connection is established.
    this.pendingStop = true;
  }

  private void doStop() {
    LooperAssertions.assertOnExpectedLooper();

    if (this.googleApiClient != null) {
      // onStopLocationUpdates runs only when the client reports connected. The disconnect and
      // field resets happen for any existing client.
      if (this.googleApiClient.isConnected()) {
        this.onStopLocationUpdates();
      }

      this.googleApiClient.disconnect();
      this.googleApiClient = null;
      this.connected = false;
      GallevoLog.debug("Stopping Location Updates");
    }
  }

  public abstract void onStopLocationUpdates();

  @Override
  @MainThread
  public final synchronized void onConnected(Bundle connectionHint) {
    // The posted work checks the client again because doStop may clear it before the runnable
    // runs. connected is set after the subclass hook, and then any pending stop is carried out.
    ThreadDispatcher.postWhenReady(this.context, new Runnable() {
      @Override
      public final void run() {
        if (LocationManager2.this.googleApiClient != null &&
            LocationManager2.this.googleApiClient.isConnected()) {
          GallevoLog.debug("%s : connected for location updates", this.getClass().getName());
          LocationManager2.this.onLocationUpdatesStarted();
          LocationManager2.this.connected = true;
          if (LocationManager2.this.pendingStop) {
            LocationManager2.this.pendingStop = false;
            LocationManager2.this.stop();
          }
        }
      }
    });

    // Entering and leaving the empty block makes the callback return only after any thread holding
    // fallbackLock releases it.
    synchronized(GallevoImpl.fallbackLock) {
      // Only waits for current holders of the fallback lock.
    }
  }

  public abstract void onLocationUpdatesStarted();

  @Override
  @MainThread
  public final synchronized void onConnectionSuspended(int cause) {
    GallevoLog.debug("%s : Connection suspended in location client manager", this.getClass()
        .getName());
    final RuntimeException e = new RuntimeException(
        this.getClass().getName() + ":Connection suspended in location client manager.");
  }

  @Override
  @MainThread
  public final synchronized void onConnectionFailed(@NonNull final ConnectionResult result) {
    ThreadDispatcher.postWhenReady(context, new Runnable() {
      @Override
      public final void run() {
        GallevoLog.debug("%s : Connection to Location client failed: %s",
            this.getClass().getName(), result.toString());
        new RuntimeException(
            this.getClass().getName() + ":LocationClient Connection Failed : " + result.toString());
        LocationManager2.this.doStop();
        if (LocationManager2.this.pendingStop) {
          LocationManager2.this.pendingStop = false;
        } else {
          final int scheduledStopCount = LocationManager2.this.stopCount;
          ThreadDispatcher.postDelayed(context, new Runnable() {
            @Override
            public final void run() {
              if (scheduledStopCount == LocationManager2.this.stopCount) {
                LocationManager2.this.reconnectIfNeeded();
              }
            }
          }, 60000L);
        }
      }
    });

    synchronized(GallevoImpl.fallbackLock) {
      // Only waits for current holders of the fallback lock.
    }
  }

  final synchronized void reconnectIfNeeded() {
    if (this.googleApiClient != null) {
      this.googleApiClient.connect();
    } else {
      // After a failure, doStop has nulled the client, so this path repeats the permission check
      // and builds a new client.
      this.startLocationUpdates();
    }

  }
}
