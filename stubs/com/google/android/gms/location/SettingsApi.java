// Stands in for Play services' SettingsApi: satisfied when Android's GPS provider is enabled.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
  public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
      LocationSettingsRequest request) {
    // Only the GPS provider is checked; the request's priorities are ignored.
    boolean gpsEnabled = LocationServices.locationManager(client)
        .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    return new PendingResult<>(new LocationSettingsResult(new Status(
        gpsEnabled ? CommonStatusCodes.SUCCESS : CommonStatusCodes.RESOLUTION_REQUIRED)));
  }
}
