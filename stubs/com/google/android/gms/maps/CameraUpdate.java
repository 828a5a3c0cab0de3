// Stands in for Google Maps' CameraUpdate: a point, or bounds with padding, to move the camera to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
  final LatLng target;
  final LatLngBounds bounds;
  final int padding;

  CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
    this.target = target;
    this.bounds = bounds;
    this.padding = padding;
  }
}
