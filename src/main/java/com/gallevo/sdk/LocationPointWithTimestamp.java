/*
 * Pairs a location with the time it was recorded; both fields stay mutable and unchecked.
 */
package com.gallevo.sdk;

/**
 * A waypoint of a drive: a location and the time it was recorded.
 */
public class LocationPointWithTimestamp {
  public LocationPoint location;
  public long timestamp;

  public LocationPointWithTimestamp(LocationPoint location, long timestamp) {
    this.location = location;
    this.timestamp = timestamp;
  }
}
