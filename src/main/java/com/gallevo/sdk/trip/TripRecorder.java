/*
 * Builds a Trip record while a drive runs. The constructor fills fixed trip metadata, and
 * addGpsPoint adds up distance, maximum speed and the last plausible moving point. endTrip works
 * out end time, validity, drive time and average speed, then broadcasts GPS usage for the trip and
 * for the time after it ended. An ActiveDriveInfo snapshot is rebuilt at construction and as
 * distance grows, and endTrip clears it.
 */
package com.gallevo.sdk.trip;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.ActiveDriveInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.AccelerometerFrequency;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.metrics.events.GpsUsageEvent;
import com.gallevo.sdk.thrift.ZDRInsurancePeriod;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.thrift.ZDRTripType;
import com.gallevo.sdk.utilities.AndroidCompat;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.GeoMath;
import com.gallevo.sdk.utilities.TripUploadUtils;

public final class TripRecorder {
  @NonNull
  public final Trip trip;
  public double distance;
  public double maxSpeed;
  @VisibleForTesting
  public boolean manualStart;
  @VisibleForTesting
  public GPS lastGps;
  @VisibleForTesting
  public GPS lastValidGps;
  private final Context context;

  private ActiveDriveInfo activeDriveInfo;

  public static TripRecorder create(final long timestamp, final String trackingId,
                                    final String sessionId,
                                    final ZDRInsurancePeriod insurancePeriod,
                                    @NonNull final ZDRTripStartReason tripStartReason,
                                    final Context context) {
    return new TripRecorder(timestamp, trackingId, sessionId, insurancePeriod, tripStartReason,
        context);
  }

  private TripRecorder(final long timestamp, final String trackingId,
                       final String sessionId,
                       final ZDRInsurancePeriod insurancePeriod,
                       @NonNull final ZDRTripStartReason tripStartReason,
                       final Context context) {
    this.trip = new Trip();
    this.distance = 0.0f;
    // Starts at -1, so the first GPS speed at or above -1 replaces it through Math.max.
    this.maxSpeed = -1.0f;
    this.manualStart = false;
    this.lastGps = null;
    this.lastValidGps = null;

    // Manual trips need a tracking id, automatic ones must not have one.
    final boolean manualTripStartTrackingIdMatch =
        (tripStartReason == ZDRTripStartReason.Manual) ^
            (trackingId == null || trackingId.isEmpty());
    if (!manualTripStartTrackingIdMatch) {
      String.format("%s trip with invalid tracking id: %s", tripStartReason.name(), trackingId);
    }
    this.manualStart = (tripStartReason == ZDRTripStartReason.Manual);

    // Null ids become empty strings here, and updateActiveDriveInfo turns empty ones back into
    // null.
    this.trip.trackingId = (trackingId == null) ? "" : trackingId;
    this.trip.sessionId = (sessionId == null) ? "" : sessionId;
    this.trip.insurancePeriod = insurancePeriod;
    this.trip.timestamp = timestamp;
    this.trip.accelerometerFrequency = AccelerometerFrequency.getAccelerometerFrequency();
    this.trip.buildNumber = "android-5.1.0";
    this.trip.deviceMode = "Device";
    this.trip.deviceVersion = AndroidCompat.versionName;
    this.trip.deviceType = Build.MANUFACTURER + "-" + Build.MODEL;
    this.trip.minDriveSpeedMPS = 2.2351999282836914;
    this.trip.maxIdleTimeSeconds = 300;
    this.trip.tripTypeV2 = ZDRTripType.Drive;
    this.trip.tripEndReason = "";

    this.trip.tripStartReason = tripStartReason;
    this.context = context;

    // Must run after trip.timestamp is set, because addGpsPoint reads activeDriveInfo on every
    // point.
    this.updateActiveDriveInfo();
  }

  public final void endTrip(final String tripEndReason, final boolean isValid,
                            DataStore dataStore) {
    final long endTimestamp = Clock.getTimestamp();

    // Manual trips end at the current clock time and count as valid. Automatic trips end at the
    // last valid GPS point, or become invalid with zero duration when no valid point came after
    // the start.
    if (this.manualStart) {
      this.trip.timestampEnd = endTimestamp;
      this.trip.isValid = true;
    } else {
      if (this.lastValidGps == null || this.lastValidGps.timestamp <= this.trip.timestamp) {
        this.trip.timestampEnd = this.trip.timestamp;
        this.trip.isValid = false;
      } else {
        this.trip.timestampEnd = this.lastValidGps.timestamp;
        this.trip.isValid = isValid;
      }
    }

    this.trip.tripEndReason = tripEndReason != null ? tripEndReason : "";
    this.trip.distance = this.distance;
    this.trip.maxSpeed = this.maxSpeed;
    // For example, a start of 1000000 and an end of 1600000 give 600.0; a distance of 6000.0 then
    // gives an average of 10.0. Zero drive time yields -1.0 instead of a division.
    this.trip.driveTime = (this.trip.timestampEnd - this.trip.timestamp) / 1000.0;

    if (0.0 != this.trip.driveTime) {
      this.trip.averageSpeed = this.trip.distance / this.trip.driveTime;
    } else {
      this.trip.averageSpeed = -1.0;
    }

    this.activeDriveInfo = null;
    // The first broadcast covers the trip span and its GPS point count. The second covers the
    // recorded end up to the real end time, which has zero length for manual trips.
    GpsUsageEvent.broadcast(this.context, GpsUsageEvent.TripPhase.inTrip,
        this.trip.timestampEnd - this.trip.timestamp, this.trip.tripStartReason.name(),
        dataStore.getGpsPoints(this.trip.timestamp, this.trip.timestampEnd).size());
    GpsUsageEvent.broadcast(this.context, GpsUsageEvent.TripPhase.afterTripEnd,
        endTimestamp - this.trip.timestampEnd, this.trip.tripEndReason,
        dataStore.getGpsPoints(this.trip.timestampEnd, endTimestamp).size());
  }

  public final void addGpsPoint(GPS gpsPoint) {
    this.maxSpeed = Math.max(this.maxSpeed, gpsPoint.estimatedSpeed);

    // Drop suspicious drive points
    if (!(gpsPoint.estimatedSpeed > 100.0)) {
      if (gpsPoint.estimatedSpeed >= 2.2351999282836914) {
        this.lastValidGps = gpsPoint;
      }
    }

    // Distance is the sum of haversine distances between consecutive smoothed positions, so the
    // first point adds nothing.
    if (this.lastGps != null) {
      this.distance += GeoMath.haversineDistance(this.lastGps.smoothedLatitude,
          this.lastGps.smoothedLongitude, gpsPoint.smoothedLatitude, gpsPoint.smoothedLongitude);
    }
    this.lastGps = gpsPoint;

    // Refreshes the snapshot once distance has grown by more than 20 since the last one, or while
    // the snapshot has no location yet.
    if (this.distance - this.activeDriveInfo.distanceMeters > 20.0 ||
        this.activeDriveInfo.currentLocation == null) {
      this.updateActiveDriveInfo();
    }
  }

  public final ActiveDriveInfo updateActiveDriveInfo() {
    final ActiveDriveInfo result = new ActiveDriveInfo();
    result.startTimeMillis = this.trip.timestamp;
    result.driveId = (Long.valueOf(result.startTimeMillis)).toString();
    result.distanceMeters = this.distance;
    result.sessionId = TripUploadUtils.emptyToNull(this.trip.sessionId);
    result.trackingId = TripUploadUtils.emptyToNull(trip.trackingId);
    result.currentLocation = lastGps == null ? null :
        new LocationPoint(lastGps.smoothedLatitude, lastGps.smoothedLongitude);
    long lastGpsPointTimestamp = (this.lastGps != null) ? this.lastGps.timestamp : 0L;
    // Speed is reported as -1.0 when the last GPS timestamp is more than 30000 behind the current
    // clock.
    result.currentSpeed = (Clock.getTimestamp() -
        lastGpsPointTimestamp > 30000L) ? -1.0 :
        this.lastGps.estimatedSpeed;
    this.activeDriveInfo = result;
    return result;
  }
}
