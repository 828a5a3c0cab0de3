// Stands in for Google Maps' BitmapDescriptor: the image of a marker (not kept).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
  BitmapDescriptor() {
  }
}
