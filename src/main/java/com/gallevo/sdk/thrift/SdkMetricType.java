package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Each constant carries the integer written on the wire, so renumbering or reusing a value would
 * make stored or received data decode as a different metric.
 */
public enum SdkMetricType implements TEnum {
  NetworkUsage(0),
  GpsUsage(1),
  RecognizedActivityUsage(2),
  CPU(3),
  Geofence(4),
  InDetectionState(5),
  DistanceFromPreviousTrip(6),
  GeofenceRemoval(7),
  SignificantLocationIgnore(8),
  JobScheduler(9);

  private final int value;

  private SdkMetricType(int value) {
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
  public static SdkMetricType findByValue(int value) {
    // Values outside 0 to 9 return null rather than throwing, so callers must handle a null for
    // codes this build does not know.
    switch (value) {
      case 0:
        return NetworkUsage;
      case 1:
        return GpsUsage;
      case 2:
        return RecognizedActivityUsage;
      case 3:
        return CPU;
      case 4:
        return Geofence;
      case 5:
        return InDetectionState;
      case 6:
        return DistanceFromPreviousTrip;
      case 7:
        return GeofenceRemoval;
      case 8:
        return SignificantLocationIgnore;
      case 9:
        return JobScheduler;
      default:
        return null;
    }
  }
}
