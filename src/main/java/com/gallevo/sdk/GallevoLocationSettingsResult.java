/*
 * Carries the outcome of a location-settings check across a Parcel, as the broadcast receiver
 * reads it back from an intent extra. The result counts as successful exactly when the errors list
 * is empty. writeToParcel writes the error names as a string list followed by the Play services
 * result, and the private Parcel constructor reads them in that same order, turning each name back
 * into an Error value.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationSettingsResult;

import java.util.ArrayList;
import java.util.List;

public class GallevoLocationSettingsResult implements Parcelable {
  public enum Error {
    GOOGLE_PLAY_SERVICES_ERROR_RESULT,
    AIRPLANE_MODE_ON,
    GOOGLE_PLAY_SERVICES_CONNECTION_ERROR
  }

  /**
   * Public and mutable; adding any Error value makes isSuccess return false.
   */
  public List<Error> errors = new ArrayList<>();
  public LocationSettingsResult locationSettingsResultFromGooglePlayService;

  public boolean isSuccess() {
    return errors.isEmpty();
  }

  public GallevoLocationSettingsResult() {
  }

  private GallevoLocationSettingsResult(Parcel src) {
    List<String> errorList = new ArrayList<>();
    // Must read in the order writeToParcel wrote: the name list first, then the parcelable.
    src.readStringList(errorList);
    for (String error : errorList) {
      errors.add(Error.valueOf(error));
    }

    locationSettingsResultFromGooglePlayService = src.readParcelable(LocationSettingsResult.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    List<String> errorList = new ArrayList<>();
    for (Error error : errors) {
      errorList.add(error.name());
    }

    dest.writeStringList(errorList);
    dest.writeParcelable(locationSettingsResultFromGooglePlayService, flags);
  }

  public static final Parcelable.Creator<GallevoLocationSettingsResult> CREATOR =
      new Parcelable.Creator<GallevoLocationSettingsResult>() {
        @Override
        public GallevoLocationSettingsResult createFromParcel(Parcel in) {
          return new GallevoLocationSettingsResult(in);
        }

        @Override
        public GallevoLocationSettingsResult[] newArray(int size) {
          return new GallevoLocationSettingsResult[size];
        }
      };
}
