package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Numbering starts at 1, so a zero read from the wire has no matching constant.
 */
public enum TripStartDetectionModeAndroid implements TEnum {
  Default(1),
  NoGoogleActivityRecognitionMode(2),
  FallbackNoPowerLocation(3);

  private final int value;

  private TripStartDetectionModeAndroid(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  @Override
  public final int getValue() {
    return value;
  }

  /**
   * Find a the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static TripStartDetectionModeAndroid findByValue(int value) {
    // Zero and any value above 3 fall to the default and return null.
    switch (value) {
      case 1:
        return Default;
      case 2:
        return NoGoogleActivityRecognitionMode;
      case 3:
        return FallbackNoPowerLocation;
      default:
        return null;
    }
  }
}
