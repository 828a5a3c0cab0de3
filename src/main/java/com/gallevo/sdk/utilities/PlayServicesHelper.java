/*
 * Wraps Google Play services calls: it logs failed Status results asynchronously and synchronously
 * checks whether the device's location settings satisfy a high-accuracy location request. The
 * check blocks for up to five seconds to connect and up to five more for the settings answer. It
 * reports problems as error entries in a GallevoLocationSettingsResult.
 */
package com.gallevo.sdk.utilities;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.gallevo.sdk.GallevoLocationSettingsResult;

import java.util.concurrent.TimeUnit;

public class PlayServicesHelper {

  public PlayServicesHelper() {
  }

  /**
   * Attaches a callback that logs the description with the status code name when the result fails;
   * successful results are ignored.
   */
  public static void logFailedResult(PendingResult<Status> pendingResult, final String description) {
    pendingResult.setResultCallback(new ResultCallback<Status>() {
          @Override
          public void onResult(@NonNull Status status) {
            if (!status.isSuccess()) {
              String errorMessage = "Failed: " + description +
                  " -> " +
                  CommonStatusCodes.getStatusCodeString(status.getStatusCode());
              GallevoLog.debug(errorMessage);
              new IllegalStateException(errorMessage);
            }
          }
      });
  }

  public static GallevoLocationSettingsResult isHighAccuracyLocationEnabled(Context context) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
         new IllegalStateException(
         "GooglePlayApiHelper#checkIsHighAccuracyLocationEnabledSync called on main thread");
    }
    // The client is built with only the location API, which the settings check below requires.
    GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
        .addApi(LocationServices.API)
        .build();

    // blockingConnect waits at most 5 seconds on the calling thread.
    ConnectionResult connectionResult =
        googleApiClient.blockingConnect(5L, TimeUnit.SECONDS);

    GallevoLocationSettingsResult gallevoLocationSettingsResult = new GallevoLocationSettingsResult();
    // A connection failure returns early with only the connection error recorded, so no settings
    // check is made.
    if (!connectionResult.isSuccess() || !googleApiClient.isConnected()) {
      GallevoLog.debug(PlayServicesHelper.class + ":Play services connection failed - " + connectionResult.getErrorCode());
      gallevoLocationSettingsResult.errors.add(GallevoLocationSettingsResult.Error.GOOGLE_PLAY_SERVICES_CONNECTION_ERROR);
      return gallevoLocationSettingsResult;
    }

    LocationRequest locationRequest = new LocationRequest();
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

    PendingResult<LocationSettingsResult> locationSettingsResultPendingResult =
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

    LocationSettingsResult locationSettingsResult =
        locationSettingsResultPendingResult.await(5L, TimeUnit.SECONDS);
    // A failed status, such as settings that need changing, adds an error and keeps the Play
    // services result so the caller can inspect or resolve it.
    if (!locationSettingsResult.getStatus().isSuccess()) {
      gallevoLocationSettingsResult.errors.add(GallevoLocationSettingsResult.Error.GOOGLE_PLAY_SERVICES_ERROR_RESULT);
      gallevoLocationSettingsResult.locationSettingsResultFromGooglePlayService = locationSettingsResult;
      return gallevoLocationSettingsResult;
    }
    // An empty errors list means high-accuracy location is available.
    return gallevoLocationSettingsResult;
  }

}
