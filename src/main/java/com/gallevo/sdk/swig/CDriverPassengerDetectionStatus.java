/*
 * Holds the driver-or-passenger result as UNKNOWN 0, DRIVER 1 or PASSENGER 2;
 * CDriverPassengerDetector.getDriverPassengerDetectionStatus produces it from an integer.
 */
package com.gallevo.sdk.swig;

public enum CDriverPassengerDetectionStatus {
  UNKNOWN(0),
  DRIVER(1),
  PASSENGER(2);

  public final int swigValue() {
    return swigValue;
  }

  public static CDriverPassengerDetectionStatus swigToEnum(int swigValue) {
    CDriverPassengerDetectionStatus[] swigValues = CDriverPassengerDetectionStatus.class.getEnumConstants();
    // Values 0 to 2 are returned by index. Any other value, such as 3 or -1, fails the range
    // check, finds no constant in the scan, and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CDriverPassengerDetectionStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CDriverPassengerDetectionStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private CDriverPassengerDetectionStatus() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private CDriverPassengerDetectionStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private CDriverPassengerDetectionStatus(CDriverPassengerDetectionStatus swigEnum) {
    // Copies another constant's value and moves the shared counter to one past it.
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
