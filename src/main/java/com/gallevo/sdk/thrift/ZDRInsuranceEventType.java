package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Start is 1 and End is 2, and 0 maps to neither.
 */
public enum ZDRInsuranceEventType implements TEnum {
  Start(1),
  End(2);

  private final int value;

  private ZDRInsuranceEventType(int value) {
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
  public static ZDRInsuranceEventType findByValue(int value) {
    // Values other than 1 and 2 return null.
    switch (value) {
      case 1:
        return Start;
      case 2:
        return End;
      default:
        return null;
    }
  }
}
