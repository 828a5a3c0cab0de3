/*
 * Names five event kinds, which the no-argument constructor numbers 0 through 4 in declaration
 * order; CEvent stores them as those integers.
 */
package com.gallevo.sdk.swig;

public enum CEventType {
  AggressiveAcceleration,
  DeviceInMount,
  HardBrake,
  OverSpeeding,
  PhoneUse;

  public final int swigValue() {
    return swigValue;
  }

  public static CEventType swigToEnum(int swigValue) {
    CEventType[] swigValues = CEventType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CEventType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Reached only when no constant carries the value, for example -1.
    throw new IllegalArgumentException("No enum " + CEventType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private CEventType() {
    // Takes the shared counter and increments it, so AggressiveAcceleration gets 0 and PhoneUse
    // gets 4.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private CEventType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private CEventType(CEventType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
