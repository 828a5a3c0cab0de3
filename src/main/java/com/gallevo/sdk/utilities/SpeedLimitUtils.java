package com.gallevo.sdk.utilities;

import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.SpeedLimitPoint;
import com.gallevo.sdk.data.TripTrail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SpeedLimitUtils {

  /**
   * Maps the speed limit marked points of the trip trail to GPS points.
   * Consecutive speed limit points of the trail are matched to GPS points by timestamp; the
   * GPS point midway between the two matches gives the location and speed of the sample.
   * @param dataStore store to read accurate GPS points from
   * @param tripStart start of the range of GPS points
   * @param tripEnd end of the range of GPS points
   * @param tripTrailPoints trip trail points
   * @return speed limit samples
   */
  public static List<SpeedLimitPoint> buildSpeedLimitSamples(
      DataStore dataStore,
      final long tripStart, final long tripEnd,
      List<TripTrail> tripTrailPoints) {
    List<TripTrail> speedLimitTripTrailPoints = new ArrayList<>();
    for (TripTrail tripTrail : tripTrailPoints) {
      if (tripTrail.isSpeedLimitPoint) {
        speedLimitTripTrailPoints.add(tripTrail);
      }
    }
    // Binary search below assumes these GPS points are sorted by ascending timestamp.
    List<GPS> gpsList = dataStore.getAccurateGps(tripStart, tripEnd);
    return matchTrailToGps(gpsList, speedLimitTripTrailPoints);
  }

  /**
   * Matches each pair of consecutive trail points to GPS points by timestamp and builds a
   * speed limit sample from the GPS point between the matches, with the course from the first
   * to the second trail point. Pairs without a GPS match are counted and logged.
   */
  @VisibleForTesting
  private static List<SpeedLimitPoint> matchTrailToGps(List<GPS> gpsList,
                                                       List<TripTrail> tripTrailPoints) {
    List<Long> gpsTimestamps = new ArrayList<>();
    for (int i=0; i < gpsList.size(); i++) {
      gpsTimestamps.add(gpsList.get(i).timestamp);
    }
    List<SpeedLimitPoint> speedLimitPts = new ArrayList<>();
    int numMissed = 0;
    for (int i = 1; i < tripTrailPoints.size(); i++) {
      TripTrail beginTripTrail =  tripTrailPoints.get(i - 1);
      TripTrail endTripTrail =  tripTrailPoints.get(i);
      // Only exact timestamp matches count; a negative result means the pair is skipped and
      // counted as missed.
      int beginIndex =  Collections.binarySearch(gpsTimestamps, beginTripTrail.timestamp);
      int endIndex =  Collections.binarySearch(gpsTimestamps, endTripTrail.timestamp);
      if (beginIndex >= 0 && endIndex >= 0) {
        // The sample point is the GPS point at the index midway between the two matches. Example:
        // indices 4 and 9 give index 6.
        int avgIndex = (beginIndex + endIndex) / 2;
        // guard against an index past the GPS list
        if (avgIndex < gpsList.size()) {
          GPS gps = gpsList.get(avgIndex);
          SpeedLimitPoint sl = new SpeedLimitPoint();
          sl.speedLimitBeginTimestamp = beginTripTrail.timestamp;
          sl.rawSpeed = gps.estimatedSpeed;
          sl.latitude = gps.smoothedLatitude;
          sl.longitude = gps.smoothedLongitude;
          //get course
          double lat1 = beginTripTrail.latitude;
          double long1 = beginTripTrail.longitude;
          double lat2 = endTripTrail.latitude;
          double long2 = endTripTrail.longitude;

          double lat1Rad = Math.toRadians(lat1);
          double lat2Rad = Math.toRadians(lat2);
          double dLng = Math.toRadians(long2 - long1);

          // Initial great-circle bearing from the begin point to the end point, normalised to 0 to
          // 359 degrees and truncated to whole degrees.
          double y = Math.sin(dLng) * Math.cos(lat2Rad);
          double x = Math.cos(lat1Rad) * Math.sin(lat2Rad) -
              Math.sin(lat1Rad) * Math.cos(lat2Rad) * Math.cos(dLng);
          sl.course = (int)(((Math.toDegrees(Math.atan2(y, x)) + 360) % 360));
          speedLimitPts.add(sl);
        }
      } else {
        numMissed++;
      }
    }

    if (numMissed > 0) {
      String msg = "Speed limit marked pts in Trip Trail don't match GPS timestamp: " + numMissed;
      GallevoLog.debug(msg);
    }
    return speedLimitPts;
  }
}
