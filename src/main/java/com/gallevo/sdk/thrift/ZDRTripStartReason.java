package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Enum for trip start reasons.
 */
public enum ZDRTripStartReason implements TEnum {
  /**
   * Manual is 0 and Auto is 1, with the detection-specific reasons numbered after them up to 7.
   */
  Manual(0),
  Auto(1),
  GoogleActivity(2),
  NoActivityDisplacement(3),
  NoPowerLocationDisplacement(4),
  GeofenceBreach(5),
  SignificantLocation(6),
  /**
   * Geofence is invalid, i.e. ignored
   */
  InvalidGeofence(7);

  private final int value;

  private ZDRTripStartReason(int value) {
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
  public static ZDRTripStartReason findByValue(int value) {
    // Values outside 0 to 7 return null.
    switch (value) {
      case 0:
        return Manual;
      case 1:
        return Auto;
      case 2:
        return GoogleActivity;
      case 3:
        return NoActivityDisplacement;
      case 4:
        return NoPowerLocationDisplacement;
      case 5:
        return GeofenceBreach;
      case 6:
        return SignificantLocation;
      case 7:
        return InvalidGeofence;
      default:
        return null;
    }
  }
}
