package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Drive at 0 and Driver at 1 are separate values, so code that reads the type must treat them as
 * separate cases.
 */
public enum ZDRTripType implements TEnum {
  Drive(0),
  Driver(1),
  Passenger(2),
  Bicycle(3),
  Transit(4);

  private final int value;

  private ZDRTripType(int value) {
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
  public static ZDRTripType findByValue(int value) {
    // Values outside 0 to 4 return null.
    switch (value) {
      case 0:
        return Drive;
      case 1:
        return Driver;
      case 2:
        return Passenger;
      case 3:
        return Bicycle;
      case 4:
        return Transit;
      default:
        return null;
    }
  }
}
