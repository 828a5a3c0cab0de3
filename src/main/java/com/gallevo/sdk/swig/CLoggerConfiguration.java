/*
 * Static entry points that hand a Java sink object and a log level to the native logger, so native
 * log output can reach Java code.
 */
package com.gallevo.sdk.swig;

/**
 * Process-wide settings of the native logger.
 */
public class CLoggerConfiguration {

  /**
   * The sink must stay reachable while native code may log through it.
   */
  public static void setLoggerSink(CLoggerSink sink) {
    cdetectorlibJNI.CLoggerConfiguration_setLoggerSink(CLoggerSink.getCPtr(sink), sink);
  }

  public static void setLogLevel(CLogLevel level) {
    // Only the level's integer code crosses to native code, taken from CLogLevel.swigValue.
    cdetectorlibJNI.CLoggerConfiguration_setLogLevel(level.swigValue());
  }

}
