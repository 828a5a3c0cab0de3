package com.gallevo.sdk.detection;

/**
 * Drive ending timeout, in seconds.
 */
public final class DriveTimeouts {

  /**
   * Mutable and static, so a change here affects every DriveEndingState, including ones already
   * running; 300 seconds by default.
   */
  public static int timeoutSeconds = 5 * 60;
}
