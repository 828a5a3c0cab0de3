package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * High is 0 and Low is 1, so the numbers fall as confidence rises; the value is not a confidence
 * score.
 */
public enum ZDRCollisionConfidence implements TEnum {
  /**
	 * Indicates that a collision was detect with a high degree of confidence.
	 */
  High(0),
  /**
	 * Indicates that a possible collision was detected with less than desirable degree of confidence.
	 */
  Low(1);

  private final int value;

  private ZDRCollisionConfidence(int value) {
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
  public static ZDRCollisionConfidence findByValue(int value) {
    // Only 0 and 1 resolve, and every other value returns null.
    switch (value) {
      case 0:
        return High;
      case 1:
        return Low;
      default:
        return null;
    }
  }
}
