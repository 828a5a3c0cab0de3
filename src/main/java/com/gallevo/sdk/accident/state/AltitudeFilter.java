package com.gallevo.sdk.accident.state;

import android.support.annotation.NonNull;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.utilities.GeoMath;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.ArrayList;
import java.util.List;

/**
 * altitudeGrade is total absolute altitude change per metre travelled. altitudeRatio is the share
 * of 10-point windows with grade >= 0.1. Both stay 0.0 when 20 or fewer points survive filtering.
 */
final class AltitudeFilter {

  double altitudeGrade = 0.0;
  double altitudeRatio = 0.0;

  private int windowCount = 0;
  private int hillWindowCount = 0;

  AltitudeFilter(List<GPS> gpsPoints) {
    final double kF = 0.1;
    final int WINDOW_SIZE = 10;

    //Need more than two windows' worth of filtered points
    List<GPS> filteredGpsPoints = filterGps(gpsPoints);
    // At least 21 points means windowCount >= 2, so the ratio below never divides by zero.
    if (filteredGpsPoints.size() <= WINDOW_SIZE * 2) {
      GallevoLog.debug("AccidentAltitudeFilter: Not enough filtered points %d",
          filteredGpsPoints.size());
      return;
    }

    //Compute distances. This is needed to compute grade over windows
    double[] distancesFromPrev = new double[filteredGpsPoints.size()];
    // distancesFromPrev[k] is the step from point k-1 to point k. Index 0 has no predecessor.
    distancesFromPrev[0] = 0.0;

    double totalDistance = 0.0;
    double altDiff = 0.0;
    for (int i = 1; i < filteredGpsPoints.size(); i++) {
      GPS curr = filteredGpsPoints.get(i);
      GPS prev = filteredGpsPoints.get(i - 1);

      distancesFromPrev[i] = GeoMath.haversineDistance(
          prev.smoothedLatitude, prev.smoothedLongitude,
          curr.smoothedLatitude, curr.smoothedLongitude);
      altDiff += Math.abs(curr.altitude - prev.altitude);
      totalDistance += distancesFromPrev[i];
    }

    // Integer division drops trailing points from the ratio, though not from the grade. E.g. 25
    // points give 2 windows, and points 20-24 are unused there.
    windowCount = filteredGpsPoints.size() / WINDOW_SIZE;
    hillWindowCount = 0; //0 so far, we'll add to this.

    //Now that we have our distances, time to filter altitudes
    for (int i = 0; i < windowCount; i++) {
      double endAlt = filteredGpsPoints.get((i * WINDOW_SIZE) + (WINDOW_SIZE - 1)).altitude;
      double startAlt = filteredGpsPoints.get(i * WINDOW_SIZE).altitude;

      double altDiffVal = endAlt - startAlt;
      double distance = 0.0;
      for (int j = 0; j < WINDOW_SIZE; j++) {
        distance += distancesFromPrev[(i * WINDOW_SIZE) + j];
      }

      // The 1 m floor keeps near-stationary windows from dividing by zero. E.g. a 2 m rise over 15
      // m gives 0.133, which counts as a hill.
      hillWindowCount += Math.abs(altDiffVal / Math.max(1.0, distance)) >= kF ? 1 : 0;
    }

    //Overall grade and share of hilly windows
    altitudeGrade = altDiff / Math.max(1.0, totalDistance);
    altitudeRatio = 1.0 * hillWindowCount / windowCount;

    GallevoLog.debug("Overall grade: %f. Ratio: %f numWindows %d",
        altitudeGrade, altitudeRatio, windowCount);
  }

  @NonNull
  private static List<GPS> filterGps(List<GPS> pre) {
    // Keeps points at least 500 ms after the last kept point, with horizontalAccuracy <= 65 and
    // speed >= 0. Spacing is measured from kept points only, so rejected points never shift it.
    List<GPS> post = new ArrayList<>(pre.size());
    GPS lastAddedPoint = null;

    for (int ii = 0; ii < pre.size(); ii++) {
      GPS point = pre.get(ii);
      if (lastAddedPoint != null) {
        //Case 1: We just added one, only add the next point if it's 500 ms after last point
        if (point.timestamp - lastAddedPoint.timestamp < 500) {
          continue;
        }
      }

      if (point.horizontalAccuracy > 65 || point.estimatedSpeed < 0.0) {
        continue;
      }
      post.add(point);
      lastAddedPoint = point;
    }

    return post;
  }

}
