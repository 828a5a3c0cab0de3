// Stands in for Google Maps' Marker: a marker on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
  private final LatLng position;
  private BitmapDescriptor icon;

  public Marker(MarkerOptions options) {
    this.position = options.position;
    this.icon = options.icon;
  }

  public LatLng getPosition() {
    return position;
  }

  public void setIcon(BitmapDescriptor icon) {
    this.icon = icon;
  }
}
