package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Denotes the reason for which a collision was detected
 */
public enum ZDRCollisionReason implements TEnum {
  /**
	 * Collision was detected as a result of majority voting by all the associated sensors.
	 */
  Voting(0),
  /**
	 * Collision was mocked to test the SDK.
	 */
  MockAccident(1),
  /**
	 * Collision was detected while sensors were frozen.
	 */
  SensorsFrozen(2),
  /**
	 * Collision was likely, but the trip ended before the user became static.
	 */
  TripEndedBeforeUserStatic(3);

  /**
   * The integer, not the ordinal, is what gets serialized, so constants can be reordered in source
   * as long as each keeps its value.
   */
  private final int value;

  private ZDRCollisionReason(int value) {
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
  public static ZDRCollisionReason findByValue(int value) {
    // A reason code added elsewhere beyond 3 comes back as null here until a matching case is
    // added.
    switch (value) {
      case 0:
        return Voting;
      case 1:
        return MockAccident;
      case 2:
        return SensorsFrozen;
      case 3:
        return TripEndedBeforeUserStatic;
      default:
        return null;
    }
  }
}
