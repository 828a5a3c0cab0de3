/*
 * Returns the great-circle distance in meters between two points given in degrees, using the
 * haversine formula on a sphere of radius 6371 km.
 */
package com.gallevo.sdk.utilities;

public final class GeoMath {

  /**
   * calculate distance between two geo locations in meters
   */
  public static double haversineDistance(
      double latitude1,
      double longitude1,
      double latitude2,
      double longitude2
  ) {
    double earthRadius = 6371 * 1000; // radius of the earth in meters
    double lat = Math.toRadians(latitude2 - latitude1);
    double lng = Math.toRadians(longitude2 - longitude1);

    double a =
        Math.sin(lat / 2) * Math.sin(lat / 2) +
            Math.sin(lng / 2) * Math.sin(lng / 2)
                * Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2));

    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    // Example: two points one degree of latitude apart give c ≈ 0.01745 rad, so about 111,195 m.
    return earthRadius * c;
  }

}
