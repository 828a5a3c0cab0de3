package com.gallevo.sdk.upload;

import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.AccidentSummary;
import com.gallevo.sdk.data.SdkKey;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Task that uploads the events and trip data for a detected accident.
 */
public final class AccidentUploadTask implements Runnable {

  private SqsUploader uploader;
  private Trip trip;
  private long endTime;
  private DataStore tripStore;
  private SdkPreferences sdkSettings;

  /**
   * Constructor of AccidentUploadTask.
   *
   * @param context the Android context
   * @param tripStore the underlying database where the info should be fetched.
   * @param trip the trip for which the accident details need to be fetched.
   * @param accidentTime the time at which this is detected.
   */
  public AccidentUploadTask(Context context, DataStore tripStore,
      Trip trip, long accidentTime) {
    this.trip = trip;
    endTime = accidentTime;
    // Settings are read when the task is built, not when it runs.
    sdkSettings = SdkPreferences.getInstance(context);
    this.tripStore = tripStore;

    String driverId = sdkSettings.getDriverId();
    String applicationId = sdkSettings.getApplicationId();
    String userId = sdkSettings.getConfiguration() == null
        ? null : sdkSettings.getConfiguration().getDriverId();
    SdkKey sdkKey = SdkKey.parse(sdkSettings.getSdkConfig().sdkKey);
    // With no parseable key the uploader stays null, and run() then returns without uploading.
    if (sdkKey == null) {
      GallevoLog.debug("Couldn't initialize the uploader. SDK key is NULL.");
      return;
    }
    BasicAWSCredentials credentials = new BasicAWSCredentials(sdkKey.accessKey,
        sdkKey.secretKey);
    // The application id is passed as the uploader's application id, and the configuration's
    // driver id as its user id.
    uploader = new SqsUploader(applicationId, driverId, userId, sdkKey.queueUrl,
        credentials);
  }

  @Override
  public void run() {
    // Either field being null means construction bailed out early or no store was given.
    if (tripStore == null || uploader == null) {
      GallevoLog.debug("Couldn't complete AccidentUploadTask as datastore or uploader is NULL.");
      return;
    }
    AccidentSummary accidentSummary = new AccidentSummary();
    accidentSummary.timestamp = endTime;
    accidentSummary.trip = trip;
    // Events from the trip start to the accident time go into the single summary.
    accidentSummary.events = tripStore.getEvents(trip.timestamp, endTime);
    List<AccidentSummary> accidentSummaries = new ArrayList<>(1);
    accidentSummaries.add(accidentSummary);
    // Up to three attempts; upload returns a positive timestamp only when the batch was sent.
    for (int i = 0; i < 3; i++) {
      if (uploader.upload(accidentSummaries) > 0) {
        break;
      }
    }
  }

}
