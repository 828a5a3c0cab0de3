// Stands in for Play services' LocationSettingsResult: the status of a location settings check.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Parcelable {
  private final Status status;

  LocationSettingsResult(Status status) {
    this.status = status;
  }

  public Status getStatus() {
    return status;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only the status code is parceled, so the message and resolution are lost.
    dest.writeInt(status.getStatusCode());
  }

  public static final Parcelable.Creator<LocationSettingsResult> CREATOR =
      new Parcelable.Creator<LocationSettingsResult>() {
        @Override
        public LocationSettingsResult createFromParcel(Parcel in) {
          return new LocationSettingsResult(new Status(in.readInt()));
        }

        @Override
        public LocationSettingsResult[] newArray(int size) {
          return new LocationSettingsResult[size];
        }
      };
}
