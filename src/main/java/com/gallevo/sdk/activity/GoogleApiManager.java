/*
 * Ties activity recognition to the location manager's lifecycle. When location updates start it
 * asks for activity results every 20 seconds, delivered as broadcasts through one PendingIntent,
 * and when they stop it removes them again.
 */
package com.gallevo.sdk.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.receiver.UserActivityReceiver;
import com.gallevo.sdk.trip.LocationManager2;
import com.google.android.gms.location.ActivityRecognition;

/**
 * The auto-detector: while started, activity recognition results are sent to
 * {@link UserActivityReceiver}, which starts a drive when the user is in a vehicle.
 */
public class GoogleApiManager extends LocationManager2 {
  private static final long ACTIVITY_UPDATE_INTERVAL_MS = 20000L;

  private final PendingIntent activityIntent;

  GoogleApiManager(Context context) {
    super(context);
    // One PendingIntent is built here and shared by request and removal, since
    // removeActivityUpdates matches on that intent; FLAG_UPDATE_CURRENT reuses an existing match.
    activityIntent = PendingIntent.getBroadcast(this.context, 0,
        new Intent(this.context, UserActivityReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Override
  public void onLocationUpdatesStarted() {
    ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(googleApiClient,
        ACTIVITY_UPDATE_INTERVAL_MS, activityIntent);
  }

  @Override
  public void onStopLocationUpdates() {
    ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient, activityIntent);
  }
}
