/*
 * Parcelable accident record: the plain fields go through GallevoParcelable's writing and hydrate,
 * while location is written and read here by hand. Reading must mirror writing: skip the class
 * name, hydrate, then read the location last.
 */
package com.gallevo.sdk;

import android.os.Parcel;

import com.gallevo.sdk.utilities.GallevoParcelable;

/**
 * An accident detected during a drive, sent with {@code accident}.
 */
public class AccidentInfo extends GallevoParcelable {
  public String driveId;
  public LocationPoint location;
  public long timestampMillis;
  public String sessionId;
  public String trackingId;
  public GallevoAccidentConfidence confidence;
  public String accidentId;

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // GallevoParcelable skips object members, so the location follows them.
    dest.writeParcelable(location, flags);
  }

  public static final Creator<AccidentInfo> CREATOR = new Creator<AccidentInfo>() {
    @Override
    public AccidentInfo createFromParcel(Parcel source) {
      // The class name that GallevoParcelable writes first.
      source.readString();
      AccidentInfo info = new AccidentInfo();
      hydrate(info, source);
      // Read after hydrate because writeToParcel writes it after the superclass members;
      // LocationPoint's class loader is needed to rebuild it.
      info.location = source.readParcelable(LocationPoint.class.getClassLoader());
      return info;
    }

    @Override
    public AccidentInfo[] newArray(int size) {
      return new AccidentInfo[size];
    }
  };
}
