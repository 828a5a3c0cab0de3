package com.gallevo.sdk.trip;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.detection.TripState;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public final class PartialTripRecovery {

  @NonNull final Context context;
  @NonNull final DataStore tripStore;
  @NonNull final SdkPreferences sdkState;
  @NonNull final ScheduledExecutorService executorService;
  /**
   * When the current TripManager was created: recorded data before it belongs to the partial trip.
   */
  final long managerStartMillis;

  PartialTripRecovery(Context context,
                      @NonNull DataStore tripStore,
                      @NonNull SdkPreferences sdkState,
                      @NonNull ScheduledExecutorService dispatcherThread,
                      long managerStartMillis) {
    // Keeps the application context so no shorter-lived context is retained.
    this.context = context.getApplicationContext();
    this.tripStore = tripStore;
    this.sdkState = sdkState;
    this.executorService = dispatcherThread;
    this.managerStartMillis = managerStartMillis;
  }

  /**
   * Returns the newest partial trip stamped strictly before currentTimeMillis, or null if a trip
   * was recorded from that partial trip's timestamp until now.
   */
  public static PartialTrip findPartialTrip(@NonNull DataStore database, long currentTimeMillis) {
    // Find the most recent partial trip before the given time
    final List<PartialTrip> partialTrips =
        database.queryDataPoints(PartialTrip.class, 0, currentTimeMillis - 1, 1,
            DataStore.SortOrder.DESCENDING);
    PartialTrip partialTrip = partialTrips.isEmpty() ? null : partialTrips.get(0);

    if (partialTrip != null) {
      // Check if there was a Trip after this Partial trip
      final List<?> trips =
          database.getTrips(partialTrip.timestamp, Clock.getTimestamp(), 1);
      if (!trips.isEmpty()) {
        GallevoLog.debug("Partial trips are old. Ignoring them");
        partialTrip = null;
      }
    }

    return partialTrip;
  }

  /**
   * picks the lat/long for the start location of the Trip based on provided GPS list.
   *
   * @param gpsList List of GPS signals near the time.
   * @param allowImperfection boolean denoting if you should pick non-realistic GPS if this run
   *                          doesn't have realistic GPS.
   * @return the picked location to be used as tripStart or tripEnd.
   */
  @VisibleForTesting
  static GPS pickGps(final List<GPS> gpsList, final boolean allowImperfection) {
    // The last matching GPS in the list.
    GPS matchingGps = null;
    // Speeds below this minimum or above 100 are treated as unrealistic.
    final double minSpeed = 2.2351999282836914;
    final double maxSpeed = 100.0;

    // With imperfection allowed, the last entry is returned even if its speed is out of range; an
    // empty list gives null.
    if (allowImperfection) {
      // Pick the last location regardless of its speed
      if (!gpsList.isEmpty()) {
        matchingGps = gpsList.get(gpsList.size() - 1);
      }
    } else {
      // Otherwise pick the last GPS that has a realistic speed
      for (final GPS gps : gpsList) {
        // The negated >= also rejects NaN speeds, which a plain < test would let through.
        if (gps.estimatedSpeed > maxSpeed || !(gps.estimatedSpeed >= minSpeed)) {
          continue;
        } else {
          matchingGps = gps;
        }
      }
    }

    return matchingGps;
  }

  /**
   * Recovers a partial trip if no drive is being tracked.
   *
   * @param context the calling context.
   */
  public static void recoverPartialTrip(final Context context) {
    GallevoImpl gallevo = GallevoImpl.getOrCreate(context);
    // Does nothing if the SDK cannot be created or a drive is already being tracked.
    if (gallevo == null || gallevo.driveTracker != null) {
      // if a driveTracker is running already then do not do the following.
      return;
    }
    PartialTrip partialTrip = findPartialTrip(gallevo.database, Clock.getTimestamp());
    if (partialTrip != null) {
      GallevoLog.debug("Partial trip found on external api or baseSetUp receiver call");
      // Auto-start and manual partial trips resume with different tracking modes, 4 and 2, keeping
      // the original start reason.
      if (partialTrip.isAutoStart()) {
        gallevo.startTripTracking(4, TripState.PARTIAL_TRIP, null,
            partialTrip.tripStartReason);
      } else {
        gallevo.startTripTracking(2, TripState.PARTIAL_TRIP, null,
            partialTrip.tripStartReason);
      }
    }
  }
}
