/*
 * Handles each incoming intent on the IntentService worker thread. If the intent carries an
 * activity recognition result, it extracts the result and rebroadcasts it through LocalBroadcaster
 * under the "com.gallevo.sdk.ActivityRecognitionResult" action.
 */
package com.gallevo.sdk.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;

/**
 * Broadcasts incoming {@code ActivityRecognitionResult}s locally.
 */
public class UserActivityService extends IntentService {

  /**
   * Default constructor.
   */
  public UserActivityService() {
    // IntentService uses this name for its worker thread.
    super("UserActivityService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (ActivityRecognitionResult.hasResult(intent)) {
      if (ActivityRecognitionResult.hasResult(intent)) {
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        Intent broadcastIntent = new Intent("com.gallevo.sdk.ActivityRecognitionResult");
        broadcastIntent.putExtra("DATA_POINT_EXTRA_KEY", result);
        // Receivers read the result from the "DATA_POINT_EXTRA_KEY" extra.
        LocalBroadcaster.getInstance(this).sendBroadcast(broadcastIntent);
      }
    }
  }
}
