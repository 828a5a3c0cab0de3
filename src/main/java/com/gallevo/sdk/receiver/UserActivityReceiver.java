package com.gallevo.sdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.detection.TripState;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.trip.LocationStateMonitor;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.GallevoLog;

/**
 * Handles activity recognition results. They are only stored when not in auto mode, forwarded
 * while a trip runs, and otherwise may start a trip.
 */
public class UserActivityReceiver extends GallevoReceiver {
  @Override
  final void handleIntent(final Context context, final Intent intent) {
    GallevoImpl gallevo = GallevoImpl.getOrCreate(context);
    // getOrCreate may return null; nothing can be handled without an instance.
    if (gallevo == null) {
      return;
    }
    SdkPreferences prefs = gallevo.driverStore;

    // event received when the user activity changes. If in auto mode
    // and we are not already tracking a trip, we might have potentially
    // started a trip.
    ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
    if (prefs.getDriveDetectionMode() != GallevoDriveDetectionMode.AUTO_ON) {
      // log the data point in DB
      saveActivity(result, gallevo);
      return;
    }
    if (gallevo.driveTracker != null) {
      // A trip is being tracked: forward the result with a local broadcast.
      // We also log the data point.
      Intent broadcast = new Intent("com.gallevo.sdk.ActivityRecognitionResult")
              .putExtra("DATA_POINT_EXTRA_KEY", result);
      LocalBroadcaster.getInstance(context).sendBroadcast(broadcast);
      saveActivity(result, gallevo);
    } else {
      LocationStateMonitor locationMonitor = gallevo.locationMonitor;
      // Starting a trip is considered only if a location monitor exists and
      // updateLocationPermission returns true.
      boolean shouldAttemptStartTrip =
          locationMonitor != null && locationMonitor.updateLocationPermission(context);
      if (shouldAttemptStartTrip) {
        RecognizedActivity newActivity = RecognizedActivity.fromActivityRecognitionResult(result);
        RecognizedActivity lastActivity = prefs.getLastActivity();
        boolean startTrip = false;
        // discard old events
        if (Clock.getTimestamp() - newActivity.generatedAtTimestamp <=
            120000L) {
          // if the activity is in vehicle with high enough confidence, start trip
          int inVehicleConfidence = newActivity.getInVehicleConfidence();
          if (inVehicleConfidence >= 48) {
            startTrip = true;
          } else if (lastActivity != null &&
              lastActivity.generatedAtTimestamp <= newActivity.generatedAtTimestamp &&
              (newActivity.generatedAtTimestamp - lastActivity.generatedAtTimestamp) <
                  300000L) {
            // Aggregate the recent last activity's confidence with a weighted current
            // confidence to see if it crosses the threshold
            int inVehicleConfidenceLast = lastActivity.getInVehicleConfidence();
            // -1 means the last activity had no in-vehicle confidence. Otherwise the current value
            // counts twice, for example 40*2 + 45 = 125, which reaches 120.
            if (inVehicleConfidenceLast != -1 &&
                (inVehicleConfidence * 2 +
                    inVehicleConfidenceLast) >= 120) {
              startTrip = true;
            }
          }
        }
        // now call startTripTracking based on the criteria above
        if (startTrip) {
          GallevoLog.debug(
              "Detected potential auto trip");
          GallevoImpl gallevo2 =
              GallevoImpl.getOrCreate(context);
          if (gallevo2 != null) {
            gallevo2.startTripTracking(4,
                TripState.MAYBE_IN_DRIVE, null,
                ZDRTripStartReason.GoogleActivity);
            if (gallevo2.driveTracker == null) {
              gallevo2.startTripTracking(4,
                  TripState.MAYBE_IN_DRIVE, null,
                  ZDRTripStartReason.GoogleActivity);
            }
            // The timestamp is recorded only if driveTracker was set by the calls above.
            if (gallevo2.driveTracker != null) {
              gallevo2.driveTracker.lastActivityTimestamp =
                  Clock.toWallClock(result.getElapsedRealtimeMillis());
            }
          }
        }
      }
      // Every result is stored, whether or not a trip was started.
      saveActivity(result, gallevo);
    }
  }

  private static void saveActivity(ActivityRecognitionResult result, GallevoImpl impl) {
    RecognizedActivity activity = RecognizedActivity.fromActivityRecognitionResult(result);
    // A result is kept as the last activity unless type 5 has confidence 100. It is still stored
    // in the database either way.
    if (result.getActivityConfidence(5) != 100) {
      SdkPreferences prefs = impl.driverStore;
      prefs.saveLastActivity(activity);
    }
    DataStore database = impl.database;
    GallevoLog.debug("Saving recognized activity: " +
        activity.timestamp + " - " + activity.activity);
    database.addDataPoint(activity);
    database.flushIfNeeded(true);
  }
}
