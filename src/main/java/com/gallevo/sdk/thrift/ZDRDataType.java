/*
 * Maps each kind of data record to a fixed integer code and back, so getValue and findByValue
 * round-trip for every constant here.
 */
package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

public enum ZDRDataType implements TEnum {
  /**
   * Codes run contiguously from 1 to 26 with no constant for 0, so an int left at its default of
   * zero names no type.
   */
  Trip(1),
  Event(2),
  Battery(3),
  Motion(4),
  GPS(5),
  GeoFence(6),
  Driver(7),
  ClientSnapshot(8),
  RecognizedActivity(9),
  ClientApplicationSettings(10),
  AccidentMotion(11),
  RawAccelerometer(12),
  RawGravity(13),
  AccidentRawAccelerometer(14),
  AccidentRawGravity(15),
  SdkLog(16),
  TripSummary(17),
  AccidentSummary(18),
  SpeedBand(19),
  SdkMetric(20),
  TripFeedback(21),
  EventFeedback(22),
  SpeedLimitQueryPoint(23),
  Fare(24),
  TripTrailPoint(25),
  InsurancePeriodEvent(26);

  /**
   * Set once by the constructor and never changed, so a constant's code stays fixed for the life
   * of the program.
   */
  private final int value;

  private ZDRDataType(int value) {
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
  public static ZDRDataType findByValue(int value) {
    // Each case repeats a constructor argument above; a constant added without a matching case
    // gets a code that findByValue cannot resolve.
    switch (value) {
      case 1:
        return Trip;
      case 2:
        return Event;
      case 3:
        return Battery;
      case 4:
        return Motion;
      case 5:
        return GPS;
      case 6:
        return GeoFence;
      case 7:
        return Driver;
      case 8:
        return ClientSnapshot;
      case 9:
        return RecognizedActivity;
      case 10:
        return ClientApplicationSettings;
      case 11:
        return AccidentMotion;
      case 12:
        return RawAccelerometer;
      case 13:
        return RawGravity;
      case 14:
        return AccidentRawAccelerometer;
      case 15:
        return AccidentRawGravity;
      case 16:
        return SdkLog;
      case 17:
        return TripSummary;
      case 18:
        return AccidentSummary;
      case 19:
        return SpeedBand;
      case 20:
        return SdkMetric;
      case 21:
        return TripFeedback;
      case 22:
        return EventFeedback;
      case 23:
        return SpeedLimitQueryPoint;
      case 24:
        return Fare;
      case 25:
        return TripTrailPoint;
      case 26:
        return InsurancePeriodEvent;
      // Any code outside 1..26, such as 0, -1 or 27, lands here, so callers must check for null
      // before using the result.
      default:
        return null;
    }
  }
}
