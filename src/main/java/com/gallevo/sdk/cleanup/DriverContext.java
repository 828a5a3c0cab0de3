/*
 * Immutable pair of an Android context and a driver id, both set once at construction.
 */
package com.gallevo.sdk.cleanup;

import android.content.Context;

/**
 * A context paired with the driver whose data it works on.
 */
public final class DriverContext {
  public final Context context;
  public final String driverId;

  public DriverContext(Context context, String driverId) {
    this.context = context;
    this.driverId = driverId;
  }
}
