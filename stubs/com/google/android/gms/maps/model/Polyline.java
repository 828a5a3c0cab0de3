// Stands in for Google Maps' Polyline: a line on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
  private final List<LatLng> points;

  public Polyline(PolylineOptions options) {
    this.points = new ArrayList<>(options.points);
  }

  public List<LatLng> getPoints() {
    return points;
  }
}
