/*
 * Mutable holder for a context, an installation id and a configuration; the last two are left
 * unset by the constructor.
 */
package com.gallevo.sdk.trip;

import android.content.Context;

import com.gallevo.sdk.GallevoConfiguration;

public final class TrackingContext {
  public Context context;
  public String installationId;
  public GallevoConfiguration configuration;

  public TrackingContext(Context context) {
    this.context = context;
  }
}
