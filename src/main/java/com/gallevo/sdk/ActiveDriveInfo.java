/*
 * Plain public fields describing the drive in progress, with no accessors, checks or defaults
 * beyond Java's.
 */
package com.gallevo.sdk;

/**
 * Information about the drive in progress, see {@link Gallevo#getActiveDriveInfo}.
 */
public class ActiveDriveInfo {
  public long startTimeMillis;
  public String driveId;
  public double distanceMeters;
  public String sessionId;
  public String trackingId;
  public LocationPoint currentLocation;
  public double currentSpeed;
}
