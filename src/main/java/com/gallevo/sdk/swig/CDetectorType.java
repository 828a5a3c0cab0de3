/*
 * Numbers the five detector kinds 0 through 4 in declaration order; CEventManager sends their
 * swigValue() when it enables detectors or creates events.
 */
package com.gallevo.sdk.swig;

public enum CDetectorType {
  RAPID_ACCELERATION_DETECTOR,
  MOUNT_DETECTOR,
  HARD_BRAKE_DETECTOR,
  OVER_SPEEDING_DETECTOR,
  PHONE_USE_DETECTOR;

  public final int swigValue() {
    return swigValue;
  }

  public static CDetectorType swigToEnum(int swigValue) {
    CDetectorType[] swigValues = CDetectorType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CDetectorType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CDetectorType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private CDetectorType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private CDetectorType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private CDetectorType(CDetectorType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because an enum constructor may not read a non-constant
   * static field of its own enum. It starts at 0, and each no-argument constructor takes the
   * current value and increments it.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
