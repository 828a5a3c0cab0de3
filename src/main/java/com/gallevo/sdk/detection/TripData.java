package com.gallevo.sdk.detection;

import java.util.HashMap;

/**
 * Container type that is used to pass data into a state
 */

public final class TripData {
  /**
   * Values are untyped; the getters cast, so reading a key stored with a different type throws
   * ClassCastException.
   */
  HashMap<String, Object> values;

  public TripData() {
    values = new HashMap<>();
  }

  public final void setString(String key, String data) {
    values.put(key, data);
  }

  /**
   * Returns null for a missing key.
   */
  public final String getString(String key) {
    return (String)values.get(key);
  }

  public final void setInt(String key, int value) {
    values.put(key, value);
  }

  /**
   * Returns null for a missing key, so callers must check it before unboxing.
   */
  public final Integer getInt(String key) {
    return (Integer) values.get(key);
  }
}
