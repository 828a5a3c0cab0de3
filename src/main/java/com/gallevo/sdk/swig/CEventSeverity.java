/*
 * Ranks events as NOT_AVAILABLE 0, LOW 1 or HIGH 2. CEvent passes swigValue() to the underlying
 * constructor, and CEvent.getSeverity maps the stored integer back.
 */
package com.gallevo.sdk.swig;

public enum CEventSeverity {
  NOT_AVAILABLE(0),
  LOW(1),
  HIGH(2);

  public final int swigValue() {
    return swigValue;
  }

  public static CEventSeverity swigToEnum(int swigValue) {
    CEventSeverity[] swigValues = CEventSeverity.class.getEnumConstants();
    // For HIGH, swigToEnum(2) finds index 2 holding value 2 and returns it directly. For 5, the
    // range check fails, the scan matches nothing, and the method throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CEventSeverity swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CEventSeverity.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private CEventSeverity() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private CEventSeverity(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private CEventSeverity(CEventSeverity swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
