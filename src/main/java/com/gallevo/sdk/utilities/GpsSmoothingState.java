package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.GPS;

public final class GpsSmoothingState {
  // Out-of-range initial values mark an estimate that is not yet set.
  public double estimatedSpeed = -1.0;
  /**
   * -200 lies outside every valid latitude and longitude, so it marks "no position yet".
   */
  public double smoothedLatitude = -200.0;
  public double smoothedLongitude = -200.0;

  public GPS gps;
  public long timestamp;
}
