// Stands in for Google Maps' PolylineOptions: the points of a line to add (colour and width are not kept).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {
  final List<LatLng> points = new ArrayList<>();

  public PolylineOptions add(LatLng... points) {
    Collections.addAll(this.points, points);
    return this;
  }

  public PolylineOptions color(int color) {
    return this;
  }

  public PolylineOptions width(float width) {
    return this;
  }
}
