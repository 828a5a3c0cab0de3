// Stands in for Play services' LocationServices: fused location and settings, served by Android.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
  public static final Api API = new Api();
  public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
  public static final SettingsApi SettingsApi = new SettingsApi();

  /**
   * Play services has no such method; this one returns Android's LocationManager for the client's
   * context.
   */
  static android.location.LocationManager locationManager(GoogleApiClient client) {
    return (android.location.LocationManager) client.getContext()
        .getSystemService(Context.LOCATION_SERVICE);
  }
}
