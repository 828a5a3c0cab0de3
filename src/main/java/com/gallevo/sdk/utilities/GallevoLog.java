/*
 * Routes SDK log messages to two places: Android logcat, filtered by a fixed per-level switch, and
 * LogDispatcher as SdkLog records, filtered by a changeable threshold. setLogLevel sets that
 * threshold and also pushes a matching level to the native logger configuration, so the Java and
 * native sides change together.
 */
package com.gallevo.sdk.utilities;

import android.util.Log;

import com.gallevo.sdk.data.SdkLog;
import com.gallevo.sdk.swig.CLogLevel;
import com.gallevo.sdk.swig.CLoggerConfiguration;
import com.gallevo.sdk.thrift.ZDRClientLogLevel;

public final class GallevoLog {

  /**
   * Holds an android.util.Log priority; messages at or above it are dispatched. Because it starts
   * at INFO, debug messages are not dispatched until setLogLevel is called with Debug or Verbose.
   */
  private static int logThreshold = Log.INFO;

  /**
   * Logs a debug message, formatted with the given arguments if there are any.
   */
  public static void debug(String message, Object... args) {
    log("GallevoSDKDebug", Log.DEBUG, message, args);
  }
  public static void error(String message, Object... args) {
    log("GallevoSDKLog", Log.ERROR, message, args);
  }
  public static void info(String message, Object... args) {
    log("GallevoSDKLog", Log.INFO, message, args);
  }
  public static void warn(String message, Object... args) {
    log("GallevoSDKLog", Log.WARN, message, args);
  }
  private static void log(String tag, int logLevel, String message, Object... args) {
    // basic validation
    if (tag.length() == 0 || message == null || message.length() == 0) {
      return;
    }

    // Formatting runs only when arguments are given, so a message containing a literal percent
    // sign and no arguments passes through untouched.
    if (args.length > 0) {
      message = String.format(message, args);
    }

    switch (logLevel) {
      case Log.ERROR:
        Log.e(tag, message);
        break;
      case Log.WARN:
        Log.w(tag, message);
        break;
      case Log.INFO:
        Log.i(tag, message);
        break;
      // Debug and verbose messages never reach logcat, whatever the threshold; they can still be
      // dispatched below.
      case Log.DEBUG:
      case Log.VERBOSE:
        break;
      default:
        Log.println(logLevel, tag, message);
    }

    // Dispatch if it meets the current threshold
    if (logLevel >= logThreshold) {
      // Map between log levels
      int currentLogLevel;
      // Worked example: after setLogLevel(Warn) the threshold is WARN, so info() still prints to
      // logcat but is not dispatched, while warn() is dispatched as an SdkLog at WARN.
      switch (logLevel) {
        case Log.VERBOSE:
        case Log.DEBUG:
          currentLogLevel = SdkLog.LogLevel.DEBUG;
          break;
        case Log.INFO:
          currentLogLevel = SdkLog.LogLevel.INFO;
          break;
        case Log.WARN:
          currentLogLevel = SdkLog.LogLevel.WARN;
          break;
        case Log.ERROR:
        case Log.ASSERT:
          currentLogLevel = SdkLog.LogLevel.ERROR;
          break;
        default:
          currentLogLevel = SdkLog.LogLevel.DEBUG;
      }
      LogDispatcher.dispatchLog(
          SdkLog.newSdkLog(currentLogLevel, message, tag, "GallevoLogger"));
    }
  }

  public static void setLogLevel(ZDRClientLogLevel level) {
    int newLogLevel;
    switch (level) {
      case Error:
        newLogLevel = Log.ERROR;
        break;
      case Warn:
        newLogLevel = Log.WARN;
        break;
      case Debug:
        newLogLevel = Log.DEBUG;
        break;
      case Verbose:
        newLogLevel = Log.VERBOSE;
        break;
      default:
        newLogLevel = Log.INFO;
    }
    logThreshold = newLogLevel;

    CLogLevel cLogLevel;
    switch (level) {
      case Error:
        cLogLevel = CLogLevel.LOGLEVEL_ERROR;
        break;
      case Warn:
        cLogLevel = CLogLevel.LOGLEVEL_WARN;
        break;
      // The native log levels set here have no verbose value, so Verbose is sent as DEBUG there.
      case Debug:
      case Verbose:
        cLogLevel = CLogLevel.LOGLEVEL_DEBUG;
        break;
      default:
        cLogLevel = CLogLevel.LOGLEVEL_INFO;
        break;
    }
    CLoggerConfiguration.setLogLevel(cLogLevel);
  }
}
