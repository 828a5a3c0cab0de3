/*
 * Gives the exit side explicit values: UNKNOWN 0, LEFT 1 and RIGHT 2. The CDriverPassengerDetector
 * constructor sends swigValue() for the chosen constant.
 */
package com.gallevo.sdk.swig;

public enum CDriverExitDirection {
  UNKNOWN(0),
  LEFT(1),
  RIGHT(2);

  public final int swigValue() {
    return swigValue;
  }

  public static CDriverExitDirection swigToEnum(int swigValue) {
    CDriverExitDirection[] swigValues = CDriverExitDirection.class.getEnumConstants();
    // The index lookup succeeds only when a value equals its position, which holds here for 0, 1
    // and 2.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CDriverExitDirection swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CDriverExitDirection.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private CDriverExitDirection() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private CDriverExitDirection(int swigValue) {
    // An explicit value also resets the shared counter to value plus one. A later constant
    // declared without an argument would continue from there: after RIGHT(2) it would get 3.
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private CDriverExitDirection(CDriverExitDirection swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
