/*
 * Starts trips from location updates delivered to this receiver when the no-power fallback mode is
 * active. Each fix is filtered by time, turned into a GPS point and fed to a GpsSpeedFilter. The
 * filter's smoothed estimates feed a GpsBufferedDetector, and a trip starts once both displacement
 * and speed clear their thresholds. The filter, detector, context and last accepted timestamp are
 * fields, so this state persists across calls on the same receiver instance.
 */
package com.gallevo.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.detection.GpsBufferedDetector;
import com.gallevo.sdk.detection.TripState;
import com.gallevo.sdk.thrift.TripStartDetectionModeAndroid;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.utilities.AndroidCompat;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.GpsSmoothingState;
import com.gallevo.sdk.utilities.GpsSpeedFilter;
import com.gallevo.sdk.utilities.GallevoLog;

public class NoPowerLocationUpdateReceiver extends GallevoReceiver {
  /**
   * Set to the application context in handleIntent before any fix is added, because the estimate
   * listener reads it when starting a trip.
   */
  Context context;
  GpsBufferedDetector displacementTracker;
  private GpsSpeedFilter locationStream;
  /**
   * Wall-clock millis of the last accepted fix. Starting at zero lets the first fix pass the
   * ordering check.
   */
  private long lastLocationTime = 0;

  /**
   * True only when drive detection is AUTO_ON and the configured trip-start mode is
   * FallbackNoPowerLocation.
   */
  public static boolean isNoPowerFallback(SdkPreferences preferences) {
    TripStartDetectionModeAndroid tripTrackingDetectionMode =
        preferences.getSdkConfig().getTripInfo().getTripStartDetectionMode();
    boolean isAutoMode =
        preferences.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON;
    return isAutoMode &&
        tripTrackingDetectionMode == TripStartDetectionModeAndroid.FallbackNoPowerLocation;
  }

  @Override
  final void handleIntent(final Context context, final Intent intent) {
    if (isNoPowerFallback(SdkPreferences.getInstance(context))) {
      GallevoImpl gallevo = GallevoImpl.getOrCreate(context);
      // Fixes are ignored while a drive tracker exists, so this path only acts before a trip is
      // being tracked.
      if (gallevo != null &&
          gallevo.driveTracker == null) {
        this.context = context.getApplicationContext();
        Bundle bundle = intent.getExtras();
        Location location = (Location) bundle.get("location");
        if (location != null) {
          long elapsedRealtimeNanos;
          long gpsUnixMillis;
          if (AndroidCompat.isAtLeastJellyBeanMr1()) {
            elapsedRealtimeNanos = location.getElapsedRealtimeNanos();
            // Dividing elapsed-realtime nanoseconds by 1,000,000 gives milliseconds, which
            // Clock.toWallClock turns into a time comparable with Clock.getTimestamp().
            gpsUnixMillis = Clock.toWallClock(elapsedRealtimeNanos / 1000000L);
            long nowSystemMillis = Clock.getTimestamp();
            // A fix is dropped if it is older than the last accepted one, later than now, or more
            // than 2000 ms old. For example, with now at 10,000 and the fix at 7,500, the gap is
            // 2,500, so the fix is discarded.
            if (gpsUnixMillis < lastLocationTime ||
                gpsUnixMillis > nowSystemMillis ||
                (nowSystemMillis - gpsUnixMillis) > 2000) {
              return;
            }
            lastLocationTime = gpsUnixMillis;
          } else {
            // Without elapsed-realtime support, the fix is stamped with the current time and skips
            // these checks, and lastLocationTime is left unchanged.
            gpsUnixMillis = Clock.getTimestamp();
          }
          GPS.GpsBuilder gpsBuilder = new GPS.GpsBuilder();
          gpsBuilder.timestamp = gpsUnixMillis;
          gpsBuilder.altitude = (int) location.getAltitude();
          gpsBuilder.latitude = location.getLatitude();
          gpsBuilder.longitude = location.getLongitude();
          if (location.hasBearing()) {
            gpsBuilder.course = (int) location.getBearing();
          }
          if (location.hasAccuracy()) {
            gpsBuilder.horizontalAccuracy = (int) location.getAccuracy();
          }
          if (location.hasSpeed()) {
            gpsBuilder.rawSpeed = location.getSpeed();
          }
          // The speed filter and its listener are created on the first accepted fix and reused for
          // later ones.
          if (locationStream == null) {
            locationStream = new GpsSpeedFilter(new GpsSpeedFilter.EstimateListener() {
              @Override
              public void onEstimate(GpsSmoothingState smoothed,
                                     boolean isSmoothGpsPoint) {
                GPS gps = smoothed.gps;
                // The builder copies the raw fields and adds the filter's estimated speed and
                // smoothed coordinates, so the detector sees both.
                GPS.GpsBuilder builder = new GPS.GpsBuilder();
                builder.timestamp = gps.timestamp;
                builder.altitude = gps.altitude;
                builder.latitude = gps.latitude;
                builder.longitude = gps.longitude;
                builder.course = gps.course;
                builder.horizontalAccuracy = gps.horizontalAccuracy;
                builder.rawSpeed = gps.rawSpeed;
                builder.estimatedSpeed = smoothed.estimatedSpeed;
                builder.smoothedLatitude = smoothed.smoothedLatitude;
                builder.smoothedLongitude = smoothed.smoothedLongitude;
                gps = builder.build();
                if (displacementTracker == null) {
                  // The detector is created with the first smoothed point's timestamp and then
                  // accumulates each later point.
                  displacementTracker = new GpsBufferedDetector(gps.timestamp);
                }
                displacementTracker.addGps(gps);
                // As soon as there's high displacement, start trip tracking
                boolean movedOver500m =
                    displacementTracker.totalDisplacement > 500.0;
                boolean startTrip;
                if (movedOver500m) {
                  // Check to ensure that more than 2 speedy points are present
                  int speedPointCount = 0;
                  // Counting stops at three points with an estimated speed of at least 4.0. For
                  // example, displacement 620 with speeds 3.5, 4.2, 5.0 and 4.0 gives a count of
                  // three and starts a trip; with only two such points, no trip starts.
                  for (GPS point : displacementTracker.gpsBuffer.getPoints()) {
                    if (point.estimatedSpeed >= 4.0) {
                      ++speedPointCount;
                      if (speedPointCount > 2) {
                        break;
                      }
                    }
                  }
                  startTrip = speedPointCount > 2;
                  if (!startTrip) {
                    GallevoLog.debug("Trip not started despite displacement as " +
                            "only %d speed points",
                        speedPointCount);
                  }
                } else {
                  startTrip = false;
                }
                if (startTrip) {
                  GallevoLog.debug(
                      "Detected potential auto trip");
                  GallevoImpl gallevo = GallevoImpl.getOrCreate(NoPowerLocationUpdateReceiver.this.context);
                  if (gallevo != null) {
                    gallevo.startTripTracking(4,
                        TripState.MAYBE_IN_DRIVE, null,
                        ZDRTripStartReason.NoPowerLocationDisplacement);
                    if (gallevo.driveTracker == null) {
                      gallevo.startTripTracking(
                          4,
                          TripState.MAYBE_IN_DRIVE, null,
                          ZDRTripStartReason.NoPowerLocationDisplacement);
                    }
                  }
                }
              }
            });
          }
          locationStream.addLocation(gpsBuilder.build());
        }
      }
    }
  }
}
