// Stands in for Google Maps' MarkerOptions: the position of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
  LatLng position;

  public MarkerOptions position(LatLng position) {
    this.position = position;
    return this;
  }

  /**
   * The icon is dropped, unlike Google Maps.
   */
  public MarkerOptions icon(BitmapDescriptor icon) {
    return this;
  }

  /** Nothing is drawn, so the anchor is not kept. */
  public MarkerOptions anchor(float u, float v) {
    return this;
  }
}
