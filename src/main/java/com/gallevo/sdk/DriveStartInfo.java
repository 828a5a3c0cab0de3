/*
 * Carries a new drive's ids, start time and start location through an Android Parcel.
 * writeToParcel lets GallevoParcelable write its part first and then appends the location. The
 * CREATOR reads the same three parts in the same order: class name, hydrated members, location.
 */
package com.gallevo.sdk;

import android.os.Parcel;

import com.gallevo.sdk.utilities.GallevoParcelable;

/**
 * Information about a drive that just started, sent with {@code drive_start}.
 */
public class DriveStartInfo extends GallevoParcelable {
  public String driveId;
  public long startTimeMillis;
  public String trackingId;
  public String sessionId;
  public LocationPoint startLocation;

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // GallevoParcelable skips object members, so the location follows them.
    dest.writeParcelable(startLocation, flags);
  }

  /**
   * Android finds this by the field name CREATOR when unparcelling; reading any part out of order
   * would shift every later value.
   */
  public static final Creator<DriveStartInfo> CREATOR = new Creator<DriveStartInfo>() {
    @Override
    public DriveStartInfo createFromParcel(Parcel source) {
      // The class name that GallevoParcelable writes first.
      source.readString();
      DriveStartInfo info = new DriveStartInfo();
      hydrate(info, source);
      info.startLocation = source.readParcelable(LocationPoint.class.getClassLoader());
      return info;
    }

    @Override
    public DriveStartInfo[] newArray(int size) {
      return new DriveStartInfo[size];
    }
  };
}
