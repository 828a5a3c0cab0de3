/*
 * Mirrors the native log levels as Java constants, each carrying the integer the native side uses.
 * The constants take no argument, so the no-arg constructor numbers them from the shared counter
 * in declaration order: DEBUG 0, INFO 1, WARN 2, ERROR 3. swigToEnum turns a native integer back
 * into a constant.
 */
package com.gallevo.sdk.swig;

public enum CLogLevel {
  LOGLEVEL_DEBUG,
  LOGLEVEL_INFO,
  LOGLEVEL_WARN,
  LOGLEVEL_ERROR;

  public final int swigValue() {
    return swigValue;
  }

  public static CLogLevel swigToEnum(int swigValue) {
    CLogLevel[] swigValues = CLogLevel.class.getEnumConstants();
    // Fast path when a value equals its constant's position, as with every constant here: 2
    // indexes straight to LOGLEVEL_WARN.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // The linear scan covers values that differ from positions; a value no constant carries, such
    // as 7, falls through to the exception.
    for (CLogLevel swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CLogLevel.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private CLogLevel() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private CLogLevel(int swigValue) {
    this.swigValue = swigValue;
    // Later constants without an explicit value continue counting from this one plus one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private CLogLevel(CLogLevel swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
