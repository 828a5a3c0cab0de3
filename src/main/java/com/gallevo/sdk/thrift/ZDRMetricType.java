package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * These values are separate from SdkMetricType; for example 4 is SignificantIgnoreMetric here but
 * Geofence there, so the two must not be interchanged.
 */
public enum ZDRMetricType implements TEnum {
  DistanceFromPrevTripMetric(0),
  FalseInDetectionMetric(1),
  GeofenceBreachMetric(2),
  GeofenceRemovalMetric(3),
  SignificantIgnoreMetric(4);

  private final int value;

  private ZDRMetricType(int value) {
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
  public static ZDRMetricType findByValue(int value) {
    // Values outside 0 to 4 return null.
    switch (value) {
      case 0:
        return DistanceFromPrevTripMetric;
      case 1:
        return FalseInDetectionMetric;
      case 2:
        return GeofenceBreachMetric;
      case 3:
        return GeofenceRemovalMetric;
      case 4:
        return SignificantIgnoreMetric;
      default:
        return null;
    }
  }
}
