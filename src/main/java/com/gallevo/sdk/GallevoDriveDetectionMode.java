package com.gallevo.sdk;

/**
 * Enum for drive detection mode
 */
public enum GallevoDriveDetectionMode {
  /**
   * Using this enum will result in Gallevo automatic drive detection.
   */
  AUTO_ON(0),

  /**
   * Using this enum will turn off automatic drive detection in the Gallevo SDK.
   * Drive start needs to be initiated by calling {@link Gallevo#startDrive(Context, String, GallevoOperationCallback)}, and
   * drive end needs to be initiated by calling {@link Gallevo#stopDrive(Context, String, GallevoOperationCallback)}.
   */
  AUTO_OFF(1);

  private final int value;

  /**
   * Constructor for a {@link GallevoDriveDetectionMode} class
   * @param value
   */
  private GallevoDriveDetectionMode(int value) {
    // AUTO_ON is 0 and AUTO_OFF is 1. Keep these numbers stable.
    this.value = value;
  }

  public final int getValue() {
    return value;
  }
}
