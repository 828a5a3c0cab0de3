// Stands in for Google Maps' MapStyleOptions: a map style (its JSON is not kept).
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class MapStyleOptions {
  private MapStyleOptions() {
  }

  /** Opens the style's raw resource; throws Resources.NotFoundException if it is missing. */
  public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
    try (InputStream in = context.getResources().openRawResource(resourceId)) {
      return new MapStyleOptions();
    } catch (IOException e) {
      throw new IllegalStateException("Unable to read style " + resourceId, e);
    }
  }
}
