// Stands in for Play services' ActivityRecognitionApi: keeps the PendingIntents results go to.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ActivityRecognitionApi {
  private final Set<PendingIntent> registered = new LinkedHashSet<>();

  public synchronized PendingResult<Status> requestActivityUpdates(GoogleApiClient client,
      long detectionIntervalMillis, PendingIntent callbackIntent) {
    // The detection interval is ignored; nothing here detects activities.
    registered.add(callbackIntent);
    return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
  }

  public synchronized PendingResult<Status> removeActivityUpdates(GoogleApiClient client,
      PendingIntent callbackIntent) {
    registered.remove(callbackIntent);
    return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
  }

  /**
   * For the host: the PendingIntents results go to. A result is delivered by sending one with a
   * fill-in intent that carries an ActivityRecognitionResult extra.
   */
  public synchronized List<PendingIntent> getRegisteredIntents() {
    return new ArrayList<>(registered);
  }
}
