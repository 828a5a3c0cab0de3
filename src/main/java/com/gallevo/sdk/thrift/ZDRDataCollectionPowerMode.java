package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * The wire values rise from 0 for LowPower to 3 for HighPower, in order of increasing collection.
 */
public enum ZDRDataCollectionPowerMode implements TEnum {
  /**
   * Runs detection slowly (infrequent sensor sampling and GPS locations)
   */
  LowPower(0),
  /**
   * Battery lifetime optimizations keep it on meek-mode for short stretches of time
   */
  MixedPower(1),
  /**
   * Battery lifetime optimizations may keep it on meek-mode for longer stretches of time
   */
  IntermediatePower(2),
  /**
   * We collect as much as possible
   */
  HighPower(3);

  private final int value;

  private ZDRDataCollectionPowerMode(int value) {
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
  public static ZDRDataCollectionPowerMode findByValue(int value) {
    // Values outside 0 to 3 return null instead of defaulting to a power mode.
    switch (value) {
      case 0:
        return LowPower;
      case 1:
        return MixedPower;
      case 2:
        return IntermediatePower;
      case 3:
        return HighPower;
      default:
        return null;
    }
  }
}
