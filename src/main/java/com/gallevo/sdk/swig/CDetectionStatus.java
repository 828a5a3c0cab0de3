/*
 * Maps the three detection outcomes to the integers 0, 1 and 2, which the no-argument constructor
 * assigns in declaration order, and converts them back with swigToEnum.
 */
package com.gallevo.sdk.swig;

public enum CDetectionStatus {
  STATUS_UNKNOWN,
  STATUS_YES,
  STATUS_NO;

  public final int swigValue() {
    return swigValue;
  }

  public static CDetectionStatus swigToEnum(int swigValue) {
    CDetectionStatus[] swigValues = CDetectionStatus.class.getEnumConstants();
    // Fast path: when constants are numbered from 0 in order, the value is also the array index,
    // so swigToEnum(1) returns STATUS_YES without scanning. Otherwise a linear scan runs, and if
    // nothing matches, the method throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CDetectionStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CDetectionStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private CDetectionStatus() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private CDetectionStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private CDetectionStatus(CDetectionStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
