package com.gallevo.sdk.insurance;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.thrift.ZDRInsurancePeriod;

/**
 * Call these methods to start and stop the insurance related periods.
 */
public final class GallevoInsurance {

  /**
   * Static entry points only; never instantiated.
   */
  private GallevoInsurance() {}

  /**
   * Starts insurance period 1.
   *
   * @param context (Required) The application context
   * @param operationCallback (Optional) Callback to notify whether the operation succeeded or
   *                          failed.
   */
  public static void startPeriod1(@NonNull Context context,
                                  @Nullable GallevoOperationCallback operationCallback) {
    // The application context is passed on so the SDK holds no reference to an activity or other
    // short-lived context.
    GallevoImpl.startInsurancePeriod(context.getApplicationContext(),
        ZDRInsurancePeriod.Period1, operationCallback);
  }

  /**
   * Starts a drive with insurance period 2.
   *
   * @param context (Required) The application context
   * @param trackingId (Required) The tracking id of the drive.
   * @param operationCallback (Optional) Callback to notify whether the operation succeeded or
   *                          failed.
   */
  public static void startDriveWithPeriod2(@NonNull Context context,
                                           @NonNull String trackingId,
                                           @Nullable GallevoOperationCallback
                                                 operationCallback) {
    // Period 2 starts a drive with the given tracking id, unlike period 1, which only starts the
    // period without a drive.
    GallevoImpl.startDriveWithInsurance(context.getApplicationContext(), trackingId,
        ZDRInsurancePeriod.Period2, operationCallback);
  }

  /**
   * Starts a drive with insurance period 3.
   *
   * @param context (Required) The application context
   * @param trackingId (Required) The tracking id of the drive.
   * @param operationCallback (Optional) Callback to notify whether the operation succeeded or
   *                          failed.
   */
  public static void startDriveWithPeriod3(@NonNull Context context,
                                           @NonNull String trackingId,
                                           @Nullable GallevoOperationCallback
                                                 operationCallback) {
    // Same as period 2 but with Period3; both go through the same drive start path.
    GallevoImpl.startDriveWithInsurance(context.getApplicationContext(), trackingId,
        ZDRInsurancePeriod.Period3, operationCallback);
  }

  /**
   * Stops the currently running insurance period.
   *
   * @param context (Required) The application context
   * @param operationCallback (Optional) Callback to notify whether the operation succeeded or
   *                          failed.
   */
  public static void stopPeriod(@NonNull Context context,
                                @Nullable GallevoOperationCallback operationCallback) {
    // Takes no period argument, so whichever period is currently running is the one stopped.
    GallevoImpl.stopInsurancePeriod(context.getApplicationContext(),
        operationCallback);
  }
}
