package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Numbering starts at 1, so 0 does not map to either client.
 */
public enum ZDRClientType implements TEnum {
  /**
   * iOS client
   */
  ios(1),
  /**
   * Android client
   */
  android(2);

  private final int value;

  private ZDRClientType(int value) {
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
  public static ZDRClientType findByValue(int value) {
    // Any value other than 1 or 2 returns null.
    switch (value) {
      case 1:
        return ios;
      case 2:
        return android;
      default:
        return null;
    }
  }
}
