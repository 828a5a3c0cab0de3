package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Enum for traveler modes.
 * These denote what the user was doing the majority of the time during the trip.
 */
public enum ZDRTravelerMode implements TEnum {
  /**
   * User was driving
   */
  Driver(0),
  /**
   * User was not driving
   */
  Passenger(1);

  /**
   * Driver is 0 and Passenger is 1, and any other value has no constant.
   */
  private final int value;

  private ZDRTravelerMode(int value) {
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
  public static ZDRTravelerMode findByValue(int value) {
    // Unknown values return null, so a caller cannot tell a missing mode from an invalid one
    // without its own check.
    switch (value) {
      case 0:
        return Driver;
      case 1:
        return Passenger;
      default:
        return null;
    }
  }
}
