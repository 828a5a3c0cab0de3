package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Values jump from 16 to 100, leaving 17 to 99 unassigned, so any value in that range returns null
 * from findByValue.
 */
public enum ZDREventType implements TEnum {
  /**
   * User reports an event
   */
  UserReported(0),
  /**
   * User accelerated with force
   */
  AggressiveAcceleration(1),
  /**
   * User did a hard brake
   */
  HardBrake(2),
  /**
   * User made a sharp left turn
   */
  HardLeftTurn(3),
  /**
   * User made a sharp right turn
   */
  HardRightTurn(4),
  /**
   * User made a sharp u turn
   */
  HardUTurn(5),
  /**
   * User changed a lane rapidly and with force
   */
  AggressiveLaneChange(6),
  /**
   * User used their phone in transit
   */
  PhoneUse(7),
  /**
   * Metered trip
   */
  MeteredTrip(8),
  /**
   * User drove over the speed limit
   */
  OverSpeeding(9),
  /**
   * Data collection state
   */
  DataCollectionState(10),
  /**
   * User followed another vehicle too closely while in transit
   */
  Tailgating(11),
  /**
   * User had an accident
   */
  Accident(12),
  /**
   * User had a near accident
   */
  NearAccident(13),
  /**
   * Debug
   */
  Debug(14),
  /**
   * Missing trip section
   */
  MissingTripSection(15),
  /**
   * Device is in mount
   */
  DeviceInMount(16),
  /**
   * User changed a lane
   */
  LaneChange(100),
  /**
   * User drove over a rumble strip
   */
  RumbleStrip(101),
  /**
   * User was forced to brake by someone
   */
  ForcedBrake(102),
  /**
   * User crossed a stop sign
   */
  StopSign(103),
  /**
   * User merged into traffic using an entry ramp
   */
  EntryRamp(104),
  /**
   * User left traffic using an exit ramp
   */
  ExitRamp(105),
  /**
   * User was distracted from the road
   */
  Distraction(106),
  /**
   * User moderately accelerated
   */
  MildAcceleration(107),
  /**
   * User moderately braked
   */
  MildBrake(108),
  /**
   * Driver used their phone
   */
  PhoneUseByDriver(109),
  /**
   * User made a moderately sharp left turn
   */
  MildLeftTurn(110),
  /**
   * User made a moderately sharp right turn
   */
  MildRightTurn(111),
  /**
   * User's phone dropped from their hand
   */
  PhoneDrop(112),
  /**
   * Crash at 113 is a separate value from Accident at 12; the two never share a code.
   */
  Crash(113);

  /**
   * The integer, not the ordinal, is what Thrift writes, and ordinals here stop matching the
   * values after DeviceInMount.
   */
  private final int value;

  private ZDREventType(int value) {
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
  public static ZDREventType findByValue(int value) {
    // Only 0 to 16 and 100 to 113 resolve; for example 50 returns null.
    switch (value) {
      case 0:
        return UserReported;
      case 1:
        return AggressiveAcceleration;
      case 2:
        return HardBrake;
      case 3:
        return HardLeftTurn;
      case 4:
        return HardRightTurn;
      case 5:
        return HardUTurn;
      case 6:
        return AggressiveLaneChange;
      case 7:
        return PhoneUse;
      case 8:
        return MeteredTrip;
      case 9:
        return OverSpeeding;
      case 10:
        return DataCollectionState;
      case 11:
        return Tailgating;
      case 12:
        return Accident;
      case 13:
        return NearAccident;
      case 14:
        return Debug;
      case 15:
        return MissingTripSection;
      case 16:
        return DeviceInMount;
      case 100:
        return LaneChange;
      case 101:
        return RumbleStrip;
      case 102:
        return ForcedBrake;
      case 103:
        return StopSign;
      case 104:
        return EntryRamp;
      case 105:
        return ExitRamp;
      case 106:
        return Distraction;
      case 107:
        return MildAcceleration;
      case 108:
        return MildBrake;
      case 109:
        return PhoneUseByDriver;
      case 110:
        return MildLeftTurn;
      case 111:
        return MildRightTurn;
      case 112:
        return PhoneDrop;
      case 113:
        return Crash;
      default:
        return null;
    }
  }
}
