/*
 * Plain data for one drive event: its type, severity, time span and start and end locations;
 * speedingInfo holds the speeds that belong to speeding events.
 */
package com.gallevo.sdk;

/**
 * One event of a drive.
 */
public class GallevoEvent {
  public GallevoEventType eventType;
  public long startTimestampMillis;
  public long endTimestampMillis;
  public LocationPoint startLocation;
  public LocationPoint endLocation;
  public GallevoEventSeverity severity;
  public SpeedingInfo speedingInfo;

  /**
   * Speeds of a speeding event in metres per second, -1 where not known.
   */
  public class SpeedingInfo {
    public double speedLimit;
    public double maxSpeed;
    public double avgSpeed;
  }
}
