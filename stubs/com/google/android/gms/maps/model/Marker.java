// Stands in for Google Maps' Marker: a marker on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
  private final LatLng position;

  public Marker(MarkerOptions options) {
    this.position = options.position;
  }

  public LatLng getPosition() {
    return position;
  }

  /**
   * The icon is ignored here.
   */
  public void setIcon(BitmapDescriptor icon) {
  }
}
