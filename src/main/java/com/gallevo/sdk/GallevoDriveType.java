package com.gallevo.sdk;

/**
 * Enum for DriveType
 */
public enum GallevoDriveType {
  /**
   * DriveType is invalid
   */
  INVALID(0),

  /**
   * DriveType is non driving
   */
  NON_DRIVING(1),

  /**
   * DriveType is driving
   */
  DRIVE(2);

  private final int value;

  private GallevoDriveType(int value) {
    // INVALID is 0, NON_DRIVING is 1 and DRIVE is 2. These numbers stay fixed.
    this.value = value;
  }

  public final int getValue() {
    return value;
  }
}
