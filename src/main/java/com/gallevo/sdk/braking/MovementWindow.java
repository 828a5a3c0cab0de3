package com.gallevo.sdk.braking;

import com.gallevo.sdk.data.GPS;

/**
 * Marks a window where car is moving. It has a start and end time.
 */
public final class MovementWindow {

  /**
   * Start GPS.
   */
  public GPS startGps;

  /**
   * End GPS.
   */
  public GPS endGps;

  /**
   * Start time of the movement window. By default it is {@code -1}.
   */
  public long startTime = -1L;

  /**
   * End time of the movement window. By default it is {@code -1}.
   */
  public long endTime = -1L;

  /**
   * Starts the movement window at the given GPS fix.
   */
  public void startWith(GPS startGps) {
    // Only the start is set. endTime stays -1 until a caller assigns it.
    this.startTime = startGps.timestamp;
    this.startGps = startGps;
  }
}
