/*
 * Routes intents to the trip manager by action string. GPS, motion and activity-recognition
 * samples are read from one shared extra key, the clock is reset, and the sample is passed on. An
 * accident event finds its trip, either the active drive or a stored one matched by start
 * timestamp, then schedules an immediate accident upload and the general upload scheduler. A
 * confirmed near-accident with high-impulse upload enabled only records a debug timestamp. A
 * drive-detection-mode intent forwards the mode, and unmatched actions do nothing.
 */
package com.gallevo.sdk.trip;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.braking.EventBroadcaster;
import com.gallevo.sdk.accident.state.AccidentDetector;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.thread.receiver.ManagedReceiver;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.upload.AccidentUploadTask;
import com.gallevo.sdk.upload.UploadScheduler;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class IntentReceiver extends ManagedReceiver {
  TripManager delegate;

  public IntentReceiver(TripManager delegate) {
    this.delegate = delegate;
  }

  /**
   * Dispatches each received intent according to its action.
   */
  @Override
  public final void handleIntent(Context context, Intent intent) {
    // getAction is dereferenced directly, so an intent with no action throws at the first equals
    // call.
    String action = intent.getAction();
    if (action.equals("com.gallevo.sdk.GPS")) {
      GPS gpsPoint = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
      if (gpsPoint != null) {
        long currentTime = gpsPoint.timestamp;
        Clock.reset();
        this.delegate.onGpsPoint(gpsPoint);
      }
    } else if (action.equals("com.gallevo.sdk.Motion")) {
      Motion motion = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
      if (motion != null) {
        long currentTime = motion.timestamp;
        Clock.reset();
        this.delegate.onMotion(motion);
      }
    } else if (action.equals("com.gallevo.sdk.ActivityRecognitionResult")) {
      ActivityRecognitionResult activityResult =
          intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
      activityResult.getTime();
      Clock.reset();
      this.delegate.onActivityRecognized(activityResult);
    } else if (action.equals(EventBroadcaster.actionFor(ZDREventType.Accident))) {
      Event event = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
      // A missing start timestamp reads as -1. That case, like a null event, makes the whole
      // branch do nothing.
      long tripStartTimestamp = intent.getLongExtra("EventTripStartTimestamp", -1L);
      if (event != null && tripStartTimestamp != -1L) {
        TripManager tripManager = this.delegate;
        if (!AccidentDetector.isRealAccident(event)) {
          GallevoLog.debug("Not real accident");
        } else {
          GallevoLog.debug("Accident occured at %d", Long.valueOf(event.timestamp));
          // The same clock value is stored as the debug timestamp and passed to the upload task,
          // which ties the two records together.
          long timestamp = Clock.getTimestamp();
          SdkPreferences.getInstance(tripManager.context)
              .setDebugTimestamp(Long.valueOf(timestamp));
          // Use the running trip if it matches, else look the trip up in the store.
          Trip trip;
          if (tripManager.activeDrive != null
              && tripManager.activeDrive.trip.timestamp == tripStartTimestamp) {
            trip = tripManager.activeDrive.trip;
          } else {
            // The start timestamp is used as both ends of the range, with a third argument of 1.
            // Only a result of exactly one trip is accepted, and any other count leaves trip null.
            List trips = tripManager.dataStore.getTrips(tripStartTimestamp, tripStartTimestamp, 1);
            if (trips.size() == 1) {
              trip = (Trip) trips.get(0);
            } else {
              trip = null;
            }
          }
          if (trip == null) {
            GallevoLog.debug("Trip for accident not found");
          } else {
            Context appContext = tripManager.context;
            ScheduledExecutorService executorService = tripManager.executorService;
            // The upload task is scheduled with zero delay only while the executor is not shut
            // down. The general upload scheduler is called either way.
            if (!executorService.isShutdown()) {
              executorService.schedule(new AccidentUploadTask(appContext,
                  DataStore.getInstance(), trip, timestamp), 0L, TimeUnit.SECONDS);
            }
            UploadScheduler.schedule(appContext, executorService);
          }
        }
      }
    } else if (action.equals(EventBroadcaster.actionFor(ZDREventType.NearAccident))) {
      Event event = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
      long tripStartTimestamp = intent.getLongExtra("EventTripStartTimestamp", -1L);
      if (event != null && tripStartTimestamp != -1L) {
        SdkPreferences preferences = SdkPreferences.getInstance(this.delegate.context);
        // Both conditions must hold: the event passes the confirmed-near-accident check, and the
        // config's event summary has uploadOnHighImpulse set. Otherwise nothing is recorded.
        if (AccidentDetector.isConfirmedNearAccident(event)
            && preferences.getSdkConfig().getEventData().getEventSummary()
                .uploadOnHighImpulse) {
          GallevoLog.debug("Uploading on high impulse near accident occured at %d",
              Long.valueOf(event.timestamp));
          preferences.setDebugTimestamp(Long.valueOf(Clock.getTimestamp()));
        }
      }
    } else if (action.equals("com.gallevo.sdk.DriveDetectionMode")) {
      // The cast assumes the extra is a GallevoDriveDetectionMode. A missing extra passes null to
      // setDetectionMode.
      GallevoDriveDetectionMode detectionMode = (GallevoDriveDetectionMode)
          intent.getSerializableExtra("DRIVE_DETECTION_MODE_EXTRA_KEY");
      this.delegate.setDetectionMode(detectionMode);
    }
  }
}
