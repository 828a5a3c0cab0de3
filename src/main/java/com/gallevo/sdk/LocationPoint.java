/*
 * Parcelable latitude/longitude pair. Both values go into the parcel as two doubles, latitude
 * first, and the CREATOR reads them back in that order.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A latitude/longitude pair in degrees.
 */
public class LocationPoint implements Parcelable {
  public double latitude;
  public double longitude;

  public LocationPoint(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public int describeContents() {
    // 0 means the parcelled data holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(latitude);
    dest.writeDouble(longitude);
  }

  public static final Creator<LocationPoint> CREATOR = new Creator<LocationPoint>() {
    @Override
    public LocationPoint createFromParcel(Parcel source) {
      // Java evaluates arguments left to right, so the first readDouble fills latitude.
      return new LocationPoint(source.readDouble(), source.readDouble());
    }

    @Override
    public LocationPoint[] newArray(int size) {
      return new LocationPoint[size];
    }
  };
}
