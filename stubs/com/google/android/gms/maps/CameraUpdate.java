// Stands in for Google Maps' CameraUpdate: where to move the camera (not kept).
package com.google.android.gms.maps;

public final class CameraUpdate {
  CameraUpdate() {
  }
}
