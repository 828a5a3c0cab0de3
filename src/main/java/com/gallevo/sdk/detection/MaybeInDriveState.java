package com.gallevo.sdk.detection;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.metrics.events.GpsUsageEvent;
import com.gallevo.sdk.metrics.events.InDetectionStateEvent;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.trip.TripManager;
import com.gallevo.sdk.utilities.Clock;

/**
 * This state debounces possible trip starts before the trip is started.
 * We move to in drive state when we get fast GPS updates and end when the evidence for a drive
 * goes away.
 */
public final class MaybeInDriveState extends UserState {
  /**
   * Millisecond reference for the 125-second and 25-second limits below.
   */
  private long   startTime           = Clock.getTimestamp();
  private long   stateEnterTime;      // for logging
  private int    gpsUpdateCount;

  /**
   * Becomes true on the first strong vehicle reading or GPS fix; it starts the detectors exactly
   * once.
   */
  private boolean tripStartNotified  = false;
  boolean         startLocationRecorded = false;

  private int  fastSpeedCount = 0;
  private int  speedCount     = 0;
  private Context   context;

  public MaybeInDriveState(TripStateMachine stateMachine, Context context) {
    super(TripState.MAYBE_IN_DRIVE, stateMachine, 4);
    this.context = context;
    stateEnterTime = Clock.getTimestamp();
    gpsUpdateCount = 0;
  }

  @Override
  public final TripState onActivityRecognized(ActivityRecognitionResult result) {
    // More than 125 s without confirming a drive gives up; this check runs before any other
    // evidence is used.
    if (Clock.toWallClock(result.getElapsedRealtimeMillis()) - startTime > 125 * 1000) {
      return TripState.END;
    }

    RecognizedActivity activity = RecognizedActivity.fromActivityRecognitionResult(result);
    int confidence = activity.getInVehicleConfidence();

    // A reading of 90 or more starts the candidate but does not by itself move to IN_DRIVE; only
    // GPS speed does that.
    if (confidence >= 90) {
      startTripCandidate(Clock.toWallClock(result.getElapsedRealtimeMillis()));
    }

    // Strong tilting is inconclusive, so it neither ends nor advances the state.
    if (result.getActivityConfidence(DetectedActivity.TILTING) >= 90) {
      return stateData.state;
    }

    if (confidence < 15) {
      return TripState.END;
    }

    return stateData.state;
  }

  @Override
  public final TripState onGps(GPS gps) {
    if (gps.timestamp - startTime > 125 * 1000) {
      return TripState.END;
    }

    gpsUpdateCount += 1;
    // Any fix starts the candidate, so the detectors always run before the end detector processes
    // it.
    startTripCandidate(gps.timestamp);

    // save the start location
    if (!startLocationRecorded) {
      // Only the first fix is kept; InDriveState passes it to notifyDriveStart.
      stateData.extras.values.put("kTripStartLocation", gps);
      startLocationRecorded = true;
    }

    // call the end drive detectors
    TripEndDetector endDetector = stateMachine.endDetector;
    endDetector.processGps(gps);

    // Unlike the later states, walking here ends the candidate outright instead of debouncing it.
    if (!endDetector.isValid || endDetector.walking || endDetector.stopped) {
      return TripState.END;
    }

    stateMachine.detectors.processGps(gps);

    // If speed has been at least 4 m/s in 3 gps updates move to in drive
    if (gps.estimatedSpeed >= 4.0) {
      ++fastSpeedCount;

      // The fast fixes need not be consecutive; slower fixes in between do not reset the count.
      if (fastSpeedCount >= 3) {
        return TripState.IN_DRIVE;
      }
    }

    if (gps.estimatedSpeed >= 1.0) {
      speedCount += 1;
    }

    // if no gps update has shown a speed of at least 1 m/s after 25 seconds we give up
    // and end the drive.
    if (speedCount <= 0 && gps.timestamp - startTime > 25 * 1000) {
      return TripState.END;
    }

    return stateData.state;
  }

  @Override
  public final TripState onMotion(@NonNull Motion motion) {
    // Motion is ignored until the candidate has started, because the end detector has no start
    // time before then.
    if (tripStartNotified) {
      // end if we are walking because a trip isn't possible
      TripEndDetector endDetector = stateMachine.endDetector;
      endDetector.processMotion(motion);
      if (endDetector.walking) {
        return TripState.END;
      }
      stateMachine.detectors.processMotion(motion);
    }
    return stateData.state;

  }

  @Override
  public final TripState onManualTrigger(String trackingId) {
    return TripState.MANUAL_DRIVE;
  }

  @Override
  public final TripState onTripRestart() {
    //  If the trip has just been restarted we need to go back to this state only
    return stateData.state;
  }

  @Override
  public final void handleState(UserStateData stateBeforeEnter,
                                TripManager tripRecorder,
                                StateTimer tripTimer) {
    switch (stateBeforeEnter.state) {
      case START:
        stateMachine.endDetector.stop();
        stateMachine.detectors.endTrip(null, false);
        tripRecorder.startHighAccuracyUpdates();
        tripRecorder.startLowAccuracyUpdates();
        // The start reason is copied forward so InDriveState and onExit can report it; it can be
        // null.
        stateData.extras.setInt("kTripStartReason",
                                stateBeforeEnter.extras.getInt("kTripStartReason"));
        break;
      case IN_DRIVE:
      case DRIVE_ENDING:
      case DRIVE_ENDING_BY_WALKING:
      case PARTIAL_TRIP:
      case MANUAL_DRIVE:
      case END:
      case TEARDOWN:
        logIllegalTransition(stateBeforeEnter.state);
        break;
    }
    // Reset here as well as in the constructor, so the lifespan and GPS count measure only this
    // entry.
    stateEnterTime = Clock.getTimestamp();
    gpsUpdateCount = 0;
  }

  @Override
  public final void onExit(UserStateData destinationstate) {
    // do this only when we are not tail ending to the same state
    if(destinationstate.state != TripState.MAYBE_IN_DRIVE) {
      long stateLifespan = Clock.getTimestamp() - stateEnterTime;

      Integer reasonValue = stateData.extras.getInt("kTripStartReason");
      ZDRTripStartReason tripStartReason = null;
      if (reasonValue != null) {
        tripStartReason = ZDRTripStartReason.findByValue(reasonValue);
      }

      if (tripStartReason == null) {
        tripStartReason = ZDRTripStartReason.Auto;
      }

      InDetectionStateEvent stateEvent = new InDetectionStateEvent(destinationstate.state,
                                                                   stateLifespan,
                                                                   tripStartReason,
                                                                   gpsUpdateCount);
      Intent intent = new Intent();
      intent.setAction("in_detection_event");
      intent.putExtra("in_detection_event", stateEvent);
      LocalBroadcaster.getInstance(context).sendBroadcast(intent);

      // Every exit except a confirmed drive or teardown is reported as a false detection.
      if (destinationstate.state != TripState.IN_DRIVE && destinationstate.state != TripState.TEARDOWN) {
        GpsUsageEvent.broadcast(context, GpsUsageEvent.TripPhase.falseInDetection,
                                stateLifespan, tripStartReason.name(),
                                gpsUpdateCount);
      }

      gpsUpdateCount = 0;
    }
  }

  @Override
  protected final TripState resolveMode(GallevoDriveDetectionMode newDetectionMode) {
    switch (newDetectionMode) {
      case AUTO_OFF:
        // Unlike the other states, no end reason is set here.
        return TripState.END;
      case AUTO_ON:
        return stateData.state;
    }
    return stateData.state;
  }

  private void startTripCandidate(long timestamp) {
    if (!tripStartNotified) {
      // The first evidence timestamp becomes the trip start time used by InDriveState.
      stateData.extras.values.put("kMaybeTripStartTimestamp", timestamp);
      tripStartNotified = true;
      stateMachine.endDetector.start(timestamp);
      stateMachine.detectors.startDetectors(timestamp);
    }
  }

}
