// Stands in for Google Maps' GoogleMap: keeps markers and lines; draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  public interface OnMapLoadedCallback {
    void onMapLoaded();
  }

  private final List<Marker> markers = new ArrayList<>();
  private final List<Polyline> polylines = new ArrayList<>();
  private OnMarkerClickListener markerClickListener;

  GoogleMap() {
  }

  public void clear() {
    markers.clear();
    polylines.clear();
  }

  /**
   * The style is ignored and nothing is returned, whereas Google Maps returns whether the style
   * applied.
   */
  public void setMapStyle(MapStyleOptions style) {
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options);
    markers.add(marker);
    return marker;
  }

  public Polyline addPolyline(PolylineOptions options) {
    Polyline polyline = new Polyline(options);
    polylines.add(polyline);
    return polyline;
  }

  /**
   * Camera moves are dropped, so the camera never changes in this stub.
   */
  public void moveCamera(CameraUpdate update) {
  }

  public void animateCamera(CameraUpdate update) {
  }

  /** Nothing is drawn here, so the map counts as loaded at once. */
  public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
    callback.onMapLoaded();
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    markerClickListener = listener;
  }

  // For the host: what the map holds, and a tap on one of its markers.

  public List<Marker> getMarkers() {
    return new ArrayList<>(markers);
  }

  public List<Polyline> getPolylines() {
    return new ArrayList<>(polylines);
  }

  /** Hands a tap on a marker of this map to the app's listener; false if none took it. */
  public boolean clickMarker(Marker marker) {
    return markerClickListener != null && markers.contains(marker)
        && markerClickListener.onMarkerClick(marker);
  }
}
