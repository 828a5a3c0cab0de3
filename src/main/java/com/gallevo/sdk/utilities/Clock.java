package com.gallevo.sdk.utilities;

import android.os.SystemClock;

import java.util.Date;

/**
 * Wall-clock time derived from elapsed realtime, so device clock changes after startup do not
 * shift timestamps.
 */
public final class Clock {

  private static TimeSource clock = new ElapsedClock();

  public static void reset() {
    // no-op
  }

  public interface TimeSource {
    long getTimestamp();

    long toWallClock(long deviceTime);
  }

  /**
   * A clock that derives wall clock time from the elapsed realtime, anchored to the
   * wall clock and elapsed realtime captured when this class is loaded.
   */
  private static final class ElapsedClock implements TimeSource {
    /**
     * Both anchors are captured once, when the class loads, and are fixed from then on.
     */
    private static final long startWallTime = new Date().getTime();
    private static final long startElapsedTime = SystemClock.elapsedRealtime();

    @Override
    public final long getTimestamp() {
      return toWallClock(SystemClock.elapsedRealtime());
    }

    @Override
    public final long toWallClock(long elapsedRealTime) {
      // Example: if the anchor is wall 1000 and elapsed 200, then elapsed 700 maps to wall 1500.
      return startWallTime + (elapsedRealTime - startElapsedTime);
    }
  }

  public static long getTimestamp() {
    return clock.getTimestamp();
  }

  public static long toWallClock(long deviceTime) {
    return clock.toWallClock(deviceTime);
  }
}
