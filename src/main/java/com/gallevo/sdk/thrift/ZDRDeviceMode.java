package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Device modes
 */
public enum ZDRDeviceMode implements TEnum {
  /**
   * Device is 0 and Simulator is 1.
   */
  Device(0),
  Simulator(1);

  private final int value;

  private ZDRDeviceMode(int value) {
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
  public static ZDRDeviceMode findByValue(int value) {
    // Any other value returns null, so a missing mode cannot be taken to mean Device.
    switch (value) {
      case 0:
        return Device;
      case 1:
        return Simulator;
      default:
        return null;
    }
  }
}
