// Stands in for Play services' LocationRequest: priority and intervals of a fused location request.
package com.google.android.gms.location;

public final class LocationRequest {
  public static final int PRIORITY_HIGH_ACCURACY = 100;
  public static final int PRIORITY_NO_POWER = 105;

  /**
   * Priority starts at 0 here, not Play services' balanced-power default.
   */
  private int priority;
  private long interval;
  private long fastestInterval;

  public LocationRequest setPriority(int priority) {
    this.priority = priority;
    return this;
  }

  public LocationRequest setInterval(long millis) {
    this.interval = millis;
    return this;
  }

  public LocationRequest setFastestInterval(long millis) {
    this.fastestInterval = millis;
    return this;
  }

  public int getPriority() {
    return priority;
  }

  public long getInterval() {
    return interval;
  }

  public long getFastestInterval() {
    return fastestInterval;
  }
}
