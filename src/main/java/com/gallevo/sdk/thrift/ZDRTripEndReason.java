package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Enum for trip end reasons.
 */
public enum ZDRTripEndReason implements TEnum {
  /**
   * The values run from 0 to 9 with no gaps, and each reason keeps the number shown.
   */
  AutoOff(0),
  ManualStop(1),
  ManualStart(2),
  Teardown(3),
  WalkingActivity(4),
  WalkingDetector(5),
  DriveTimeout(6),
  PartialTrip(7),
  /**
   * Invalid trip, one which does not meet the trip minimums
   */
  InvalidTrip(8),
  /**
   * Not much displacement has happened for a while
   */
  LowDisplacement(9);

  private final int value;

  private ZDRTripEndReason(int value) {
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
  public static ZDRTripEndReason findByValue(int value) {
    // Values outside 0 to 9 return null.
    switch (value) {
      case 0:
        return AutoOff;
      case 1:
        return ManualStop;
      case 2:
        return ManualStart;
      case 3:
        return Teardown;
      case 4:
        return WalkingActivity;
      case 5:
        return WalkingDetector;
      case 6:
        return DriveTimeout;
      case 7:
        return PartialTrip;
      case 8:
        return InvalidTrip;
      case 9:
        return LowDisplacement;
      default:
        return null;
    }
  }
}
