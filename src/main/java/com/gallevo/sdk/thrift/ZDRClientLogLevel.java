package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Log level constants.
 */
public enum ZDRClientLogLevel implements TEnum {
  /**
   * The wire values rise from Error at 0 to Verbose at 4, and a comparison of levels would depend
   * on that order.
   */
  Error(0),
  Warn(1),
  Info(2),
  Debug(3),
  Verbose(4);

  private final int value;

  private ZDRClientLogLevel(int value) {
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
  public static ZDRClientLogLevel findByValue(int value) {
    // An unknown level such as 5 returns null, not a fallback level.
    switch (value) {
      case 0:
        return Error;
      case 1:
        return Warn;
      case 2:
        return Info;
      case 3:
        return Debug;
      case 4:
        return Verbose;
      default:
        return null;
    }
  }
}
