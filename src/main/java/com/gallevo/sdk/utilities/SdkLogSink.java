/*
 * Single shared CLoggerSink that forwards each log level to the matching GallevoLog level, with
 * the tag as a prefix.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.swig.CLoggerSink;

public final class SdkLogSink extends CLoggerSink {
  /**
   * The private constructor makes INSTANCE the only sink.
   */
  public static final SdkLogSink INSTANCE = new SdkLogSink();

  private SdkLogSink() { }

  @Override
  public void logDebug(final String tag, final String message) {
    GallevoLog.debug(format(tag, message));
  }

  @Override
  public void logInfo(final String tag, final String message) {
    GallevoLog.info(format(tag, message));
  }

  @Override
  public void logWarn(final String tag, final String message) {
    GallevoLog.warn(format(tag, message));
  }

  @Override
  public void logError(final String tag, final String message) {
    GallevoLog.error(format(tag, message));
  }

  /**
   * Example: tag "gps" and message "fix lost" become "[gps] fix lost".
   */
  private static String format(final String tag, final String message) {
    return "[" + tag + "] " + message;
  }
}
