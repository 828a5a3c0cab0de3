package com.gallevo.sdk.feedback;

import android.content.Context;
import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.core.GallevoImpl;

/**
 * Static entry points only; the private constructor prevents instances.
 */
public final class GallevoFeedback {
  private GallevoFeedback() { }

  /**
   * Passes the application context rather than the caller's, so no activity is held by the
   * feedback call; generatedByUser marks whether the user reported the event.
   */
  public static void addEventOccurrence(@NonNull final Context context,
                                        @NonNull final String driveId,
                                        final long eventTime,
                                        @NonNull final GallevoEventType eventType,
                                        final boolean generatedByUser) {
    GallevoImpl.addEventFeedback(context.getApplicationContext(), driveId, eventTime, eventType,
        generatedByUser);
  }

  /**
   * Records the user's category for a drive; the drive is named by driveId and the application
   * context is passed on.
   */
  public static void addDriveCategory(@NonNull final Context context,
                                      @NonNull final String driveId,
                                      @NonNull final DriveCategory driveCategory) {
    GallevoImpl.addDriveCategoryFeedback(context.getApplicationContext(), driveId, driveCategory);
  }

  /**
   * Enum class to represent different categories for a GallevoDrive.
   */
  public enum DriveCategory {
    /**
     * Trip was a drive taken in a car.
     */
    CAR,
    /**
     * Trip was a drive in a car, and user was the driver.
     */
    CAR_DRIVER,
    /**
     * Trip was a drive taken in a car, and user was a passenger.
     */
    CAR_PASSENGER,
    /**
     * Trip was taken by train.
     */
    TRAIN,
    /**
     * Trip was taken by bus.
     */
    BUS,
    /**
     * Trip was taken by bicycle.
     */
    BICYCLE,
    /**
     * Trip was a travel by foot.
     */
    FOOT,
    /**
     * Trip was a ride on a motorcycle.
     */
    MOTORCYCLE,
    TRANSIT,
    /**
     * Trip is invalid.
     */
    INVALID,
    /**
     * Trip wasn't driven in a car.
     */
    NOT_CAR,
    /**
     * Trip does not fit in any of the above categories.
     */
    OTHER,
  }
}
