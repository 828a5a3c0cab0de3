package com.gallevo.sdk.utilities;

import android.content.Intent;

import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.LocationPointWithTimestamp;
import com.gallevo.sdk.GallevoDriveType;
import com.gallevo.sdk.GallevoEvent;
import com.gallevo.sdk.GallevoUserMode;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.thrift.ZDRTripType;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides helper methods to parse drive information from driveIntents.
 */
public final class DriveIntentHelper {

  //////////////////////////////////////////////////////////////////////////////////////////////////////
  // Drive start
  //////////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Convenience method to check if an intent is for a DriveStart.
   *
   * @param intent Intent to check
   * @return Return true if the intent is a Gallevo DriveStart Intent, false otherwise
   */
  public static boolean isDriveStart(Intent intent) {
    // Comparing with the constant first tolerates a null action.
    return "com.gallevo.sdk.drive_start".equals(intent.getAction());
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////
  // Drive end/analyzed and the data in it.
  //////////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Convenience method to check if an intent is for a DriveEnd.
   *
   * @param intent Intent to check
   * @return Return true if the intent is a Gallevo DriveEnd Intent, false otherwise
   */
  public static boolean isDriveEnd(Intent intent) {
    return "com.gallevo.sdk.drive_end".equals(intent.getAction());
  }

  /**
   * Convenience method to check if an intent is for a DriveAnalyzed.
   *
   * @param intent Intent to check
   * @return Return true if the intent is a Gallevo DriveAnalyzed Intent, false otherwise
   */
  public static boolean isDriveAnalyzed(Intent intent) {
    return "com.gallevo.sdk.drive_analyzed".equals(intent.getAction());
  }

  /**
   * Populates the driveInfo object with all the information from a Drive Intent.
   *
   * @param intent Intent to check
   * @param driveInfo DriveInfo object that will be populated with the drive data
   * @return False if the intent is not a drive end/analyzed intent or no matching data store exists
   */
  public static boolean populateDriveInfo(Intent intent, DriveInfo driveInfo) {
    // Check that this is a drive intent
    if (isDriveEnd(intent) || isDriveAnalyzed(intent)) {
      // May be null when the intent has no "data" extra; it is passed on unchecked.
      Trip trip = intent.getParcelableExtra("data");
      // Returns null unless a store matches the intent's driver id, in which case nothing is
      // populated.
      DataStore dataStore = DataStore.getIfMatching(intent.getStringExtra(
          "driver_id"));

      // Sanity check the data store
      if (dataStore == null) {
        return false;
      }

      // Build the TripSummary so we can extract all data using a common interface
      TripSummary tripSummary = TripUploadUtils.buildTripSummary(trip, dataStore, false);

      // TRIP DATA
      {
        final Trip actualTrip = tripSummary.trip;

        // DriveIds are derived from startTimeMillis.
        driveInfo.driveId = Long.valueOf(actualTrip.timestamp).toString();
        driveInfo.startTimeMillis = actualTrip.timestamp;
        driveInfo.endTimeMillis = actualTrip.timestampEnd;
        // Empty ids become null so callers see one "absent" value.
        driveInfo.trackingId = TripUploadUtils.emptyToNull(actualTrip.trackingId);
        driveInfo.sessionId = TripUploadUtils.emptyToNull(actualTrip.sessionId);

        if (!actualTrip.isValid) {
          driveInfo.driveType = GallevoDriveType.INVALID;
        } else {
          // Bicycle and Transit still count as valid trips but are reported as not driving.
          if (actualTrip.tripTypeV2 == ZDRTripType.Bicycle ||
              actualTrip.tripTypeV2 == ZDRTripType.Transit) {
            driveInfo.driveType = GallevoDriveType.NON_DRIVING;
          } else {
            driveInfo.driveType = GallevoDriveType.DRIVE;
          }
        }

        if (actualTrip.tripTypeV2 == ZDRTripType.Driver) {
          driveInfo.userMode = GallevoUserMode.DRIVER;
        } else if (actualTrip.tripTypeV2 == ZDRTripType.Passenger) {
          driveInfo.userMode = GallevoUserMode.PASSENGER;
        } else {
          // Any trip type other than Driver or Passenger leaves the user mode unset.
          driveInfo.userMode = null;
        }

        // Invalid drives carry no further data
        if (driveInfo.driveType != GallevoDriveType.INVALID) {
          // Invalid drives keep whatever distance, speed and waypoints driveInfo already held.
          driveInfo.distanceMeters = actualTrip.distance;
          driveInfo.averageSpeed = actualTrip.averageSpeed;
          driveInfo.maxSpeed = actualTrip.maxSpeed;

          List<TripTrail> waypoints = tripSummary.tripTrail;
          ArrayList<LocationPointWithTimestamp> waypointsFormatted = new
              ArrayList<LocationPointWithTimestamp>();
          for (TripTrail waypoint : waypoints) {
            // Each trail point becomes a timestamped location, in the order the summary lists
            // them.
            waypointsFormatted.add(new LocationPointWithTimestamp(new LocationPoint(waypoint.latitude,
                waypoint.longitude), waypoint.timestamp));
          }
          driveInfo.waypoints = waypointsFormatted;

          // When not a drive we skip driving specific data
          if (driveInfo.driveType == GallevoDriveType.DRIVE) {

            List<Event> events = tripSummary.events;
            for (Event e : events) {
              final GallevoEvent gallevoEvent = SdkUtils.toGallevoEvent(e);
              // Event types with no SDK counterpart come back null and are dropped.
              if (gallevoEvent != null) {
                driveInfo.events.add(gallevoEvent);
              }
            }
            // The insight score is scaled by 100 and rounded, so 0.874 becomes 87; -1 means no
            // insight was available.
            driveInfo.score.gallevoScore = (tripSummary.tripInsight != null) ?
                (int) Math.round(tripSummary.tripInsight.gallevoScore * 100.0) :
                -1;
          }
        }
      }
      // Returns true whenever a store matched, whatever the drive type.
      return true;
    }
    return false;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////
  // Drive Resume
  //////////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Convenience method to check if an intent is for a DriveResume.
   *
   * @param intent Intent to check
   * @return Return true if the intent is a Gallevo DriveResume Intent, false otherwise
   */
  public static boolean isDriveResume(Intent intent) {
    return "com.gallevo.sdk.drive_resume".equals(intent.getAction());
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////
  // Accidents and location changes
  //////////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Convenience method to check if an intent is for an Accident.
   *
   * @param intent Intent to check
   * @return Return true if the intent is a Gallevo Accident Intent, false otherwise
   */
  public static boolean isAccident(Intent intent) {
    return "com.gallevo.sdk.accident".equals(intent.getAction());
  }

  /**
   * Convenience method to check if an intent is for a Location Permission change.
   *
   * @param intent Intent to check
   * @return Return true if the intent is a Gallevo LocationPermissionChange Intent, false
   * otherwise
   */
  public static boolean isLocationPermissionChange(Intent intent) {
    // Uses the same null-tolerant comparison as the other intent checks.
    return "com.gallevo.sdk.location_permission_change"
        .equals(intent.getAction());
  }

  /**
   * Convenience method to check if an intent is for a Location Setting change.
   *
   * @param intent Intent to check
   * @return Return true if the intent is a Gallevo Location Setting Change Intent, false otherwise
   */
  public static boolean isLocationSettingChange(Intent intent) {
    return "com.gallevo.sdk.location_setting_change"
        .equals(intent.getAction());
  }


}
