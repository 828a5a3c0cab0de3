package com.gallevo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.utilities.DriveIntentHelper;
import com.gallevo.sdk.utilities.GallevoLog;

/**
 * You must implement this class to receive Gallevo broadcasts.
 */
public abstract class GallevoBroadcastReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    // A null intent is ignored. An intent that matches no known kind is dropped without a
    // callback.
    if (intent != null) {
      if (DriveIntentHelper.isDriveStart(intent)) {
        // The start info is read from the "data" extra. If it is missing, onDriveStart is not
        // called.
        DriveStartInfo driveStartInfo = DriveIntentHelper.isDriveStart(intent) ? (DriveStartInfo) intent.getParcelableExtra("data") : null;
        if (driveStartInfo != null) {
          GallevoLog.debug("Invoking onDriveStart");
          onDriveStart(context, driveStartInfo);
        }
      } else if (DriveIntentHelper.isDriveEnd(intent)) {
        EstimatedDriveInfo info = new EstimatedDriveInfo();
        if (DriveIntentHelper.populateDriveInfo(intent, info)) {
          GallevoLog.debug("Invoking onDriveEnd for driveId: " + info.driveId);
          // The score at drive end is an estimate, so it is set to -1. The real score comes with
          // onDriveAnalyzed.
          info.score.gallevoScore = -1;
          onDriveEnd(context, info);
        }
      } else if (DriveIntentHelper.isDriveAnalyzed(intent)) {
        AnalyzedDriveInfo info = new AnalyzedDriveInfo();
        // The callback fires only when the intent could fill in the drive info.
        if (DriveIntentHelper.populateDriveInfo(intent, info)) {
          GallevoLog.debug("Invoking onDriveAnalyzed for driveId: " + info.driveId);
          onDriveAnalyzed(context, info);
        }
      } else {
        // Resume is checked separately from the accident and location chain below, so it does not
        // stop those checks.
        if (DriveIntentHelper.isDriveResume(intent)) {
          DriveResumeInfo driveInfo = DriveIntentHelper.isDriveResume(intent) ? (DriveResumeInfo) (intent.getParcelableExtra("data")) : null;
          if (driveInfo != null) {
            GallevoLog.debug("Invoking onDriveResume");
            onDriveResume(context, driveInfo);
          }
        }

        if (DriveIntentHelper.isAccident(intent)) {
          AccidentInfo accidentInfo = DriveIntentHelper.isAccident(intent) ? (AccidentInfo) intent.getParcelableExtra("data") : null;
          if (accidentInfo != null) {
            GallevoLog.debug("Invoking onAccident");
            onAccident(context, accidentInfo);
          }
        } else if (DriveIntentHelper.isLocationPermissionChange(intent)) {
          // A permission-change intent without a "data" extra gives null, and the callback is
          // skipped. Missing data is never treated as false.
          Boolean granted = DriveIntentHelper.isLocationPermissionChange(intent) && intent.hasExtra("data")
                  ? intent.getBooleanExtra("data", false) : null;
          if (granted != null) {
            GallevoLog.debug("Invoking onLocationPermissionsChange(%s)", granted.toString());
            onLocationPermissionsChange(context, granted);
          }
        } else if (DriveIntentHelper.isLocationSettingChange(intent)) {
          // The settings result is read back as a Parcelable through
          // GallevoLocationSettingsResult.CREATOR.
          GallevoLocationSettingsResult gallevoLocationSettingsResult =
                  DriveIntentHelper.isLocationSettingChange(intent) && intent.hasExtra("data") ?
                          (GallevoLocationSettingsResult)intent.getParcelableExtra("data") : null;
          if (gallevoLocationSettingsResult != null) {
            GallevoLog.debug("Invoking onLocationSettingsChange(%s)", gallevoLocationSettingsResult.isSuccess());
            onLocationSettingsChange(context, gallevoLocationSettingsResult);
          }
        }
      }
    }
  }

  /**
   * The function to override to receive the drive start information.
   * @param context current context
   * @param driveStartInfo Information about the drive that just started.
   */
  public abstract void onDriveStart(Context context, DriveStartInfo driveStartInfo);

  /**
   * The function to override to receive the drive end information.
   * @param context current context
   * @param estimatedDriveInfo Information about the drive that just ended.
   */
  public abstract void onDriveEnd(Context context, EstimatedDriveInfo estimatedDriveInfo);

  /**
   * The function to override to receive the drive resume information.
   * @param context current context
   * @param driveResumeInfo Information about the drive that just resumed.
   */
  public abstract void onDriveResume(Context context, DriveResumeInfo driveResumeInfo);

  /**
   * The function to override to receive the analyzed drive information.
   * @param context current context
   * @param analyzedDriveInfo Analyzed metrics about the drive.
   */
  public abstract void onDriveAnalyzed(Context context, AnalyzedDriveInfo analyzedDriveInfo);

  public abstract void onAccident(Context context, AccidentInfo accidentInfo);

  public abstract void onLocationPermissionsChange(Context context, boolean granted);

  public abstract void onLocationSettingsChange(Context context, GallevoLocationSettingsResult gallevoLocationSettingsResult);
}
