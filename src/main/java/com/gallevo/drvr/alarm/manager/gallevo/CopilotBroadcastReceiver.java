package com.gallevo.drvr.alarm.manager.gallevo;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.gallevo.drvr.alarm.LogHelper;
import com.gallevo.drvr.alarm.manager.AppBroadcastManager;
import com.gallevo.drvr.alarm.manager.SharedSPreferenceManager;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.AnalyzedDriveInfo;
import com.gallevo.sdk.DriveResumeInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.EstimatedDriveInfo;
import com.gallevo.sdk.GallevoBroadcastReceiver;
import com.gallevo.sdk.GallevoDriveType;
import com.gallevo.sdk.GallevoLocationSettingsResult;

/**
 * Receives Gallevo SDK events and relays them as local app broadcasts. The drive-active flag in
 * shared preferences is what gates distance polling in GallevoManager.
 */
public class CopilotBroadcastReceiver extends GallevoBroadcastReceiver {
  private static String LOG_TAG = CopilotBroadcastReceiver.class.getSimpleName();

  /**
   * Marks the drive as active and broadcasts the drive start locally.
   */

  @Override
  public void onDriveStart(final Context context, final DriveStartInfo driveStartInfo) {
    LogHelper.i(LOG_TAG, "onDriveStart()");

    SharedSPreferenceManager mSharedSPreferenceManager =
        SharedSPreferenceManager.getInstance(context.getApplicationContext());
    mSharedSPreferenceManager.setDriveActive(true);
    AppBroadcastManager appBroadcastManager = getBroadcastManager(context);
    appBroadcastManager.sendLocalBroadcast("on_drive_start");
  }

  /**
   * Marks the drive as inactive; ignores invalid drives and drives shorter than three minutes,
   * and broadcasts the drive info of the others locally.
   */

  @Override
  public void onDriveEnd(final Context context, final EstimatedDriveInfo driveInfo) {
    LogHelper.i(LOG_TAG, "onDriveEnd()");
    SharedSPreferenceManager mSharedSPreferenceManager =
            SharedSPreferenceManager.getInstance(context.getApplicationContext());
    mSharedSPreferenceManager.setDriveActive(false);
    // Skips invalid drives and drives under 3 * 60 * 1000 = 180000 ms.
    if(driveInfo.driveType == GallevoDriveType.INVALID ||
            ((driveInfo.endTimeMillis - driveInfo.startTimeMillis) < 1000 * 60 * 3)) {
      return;
    }

    Bundle bundle = new Bundle();
    Gson gson = new Gson();
    // The drive info is sent as a JSON string under "driveInfo"; receivers must parse it back with
    // Gson.
    bundle.putString("driveInfo", gson.toJson(driveInfo));
    AppBroadcastManager appBroadcastManager = getBroadcastManager(context);
    appBroadcastManager.sendLocalBroadcast("on_drive_end", bundle);
  }

  /**
   * Analyzed drives are not processed.
   */
  @Override
  public void onDriveAnalyzed(final Context context, final AnalyzedDriveInfo analyzedDriveInfo) {
  }

  /**
   * Marks the drive as active again and broadcasts the resume locally.
   */

  @Override
  public void onDriveResume(final Context context, final DriveResumeInfo driveResumeInfo) {
    LogHelper.i(LOG_TAG, "onDriveResume()");

    SharedSPreferenceManager mSharedSPreferenceManager =
        SharedSPreferenceManager.getInstance(context.getApplicationContext());
    mSharedSPreferenceManager.setDriveActive(true);
    AppBroadcastManager appBroadcastManager = getBroadcastManager(context);
    appBroadcastManager.sendLocalBroadcast("on_drive_resume");
  }

  /**
   * This event is triggered whenever an accident is detected.
   */

  @Override
  public void onAccident(final Context context, final AccidentInfo accidentInfo) {
    LogHelper.i(LOG_TAG, "onAccident()");
    Bundle accidentBundle = new Bundle();
    Gson gson = new Gson();
    // Uses the same "accident_information" key and "on_accident" action as
    // GallevoManager.triggerCollision, so receivers handle real and triggered accidents alike.
    accidentBundle.putString("accident_information", gson.toJson(accidentInfo));
    getBroadcastManager(context).sendLocalBroadcast("on_accident",
            accidentBundle);
  }

  /**
   * This event is triggered whenever the location permissions of the app change.
   */

  @Override
  public void onLocationPermissionsChange(Context context, boolean permissionsEnabled) {
    LogHelper.i(LOG_TAG, "onLocationPermissinsChange() : " + permissionsEnabled);
    AppBroadcastManager appBroadcastManager = getBroadcastManager(context);
    // Only the change is broadcast; the new permission state is logged but not sent.
    appBroadcastManager.sendLocalBroadcast("on_location_permission_changed");
  }

  /**
   * This event gets triggered on every location settings change.
   */

  @Override
  public void onLocationSettingsChange(Context context,
                                       GallevoLocationSettingsResult gallevoLocationSettingsResult) {
    // The settings result is logged but not included in the broadcast.
    LogHelper.i(LOG_TAG, "onLocationSettingsChange(): " + gallevoLocationSettingsResult.isSuccess());
    AppBroadcastManager appBroadcastManager = getBroadcastManager(context);
    appBroadcastManager.sendLocalBroadcast("on_location_settings_changed");
  }

  private AppBroadcastManager getBroadcastManager(Context context) {
    AppBroadcastManager appBroadcastManager =
        AppBroadcastManager.getInstance(context.getApplicationContext());
    return appBroadcastManager;
  }

}
