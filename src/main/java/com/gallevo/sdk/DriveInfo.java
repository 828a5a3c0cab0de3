/*
 * Plain data for a finished drive, subclassed for the estimated and analysed stages. events starts
 * as an empty list and score as a new Score, so both are non-null unless a caller replaces them.
 */
package com.gallevo.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Information about a finished drive.
 */
public class DriveInfo {
  public String driveId;
  public long startTimeMillis;
  public long endTimeMillis;
  public String trackingId;
  public String sessionId;
  public GallevoDriveType driveType;
  public GallevoUserMode userMode;
  public double distanceMeters;
  public double averageSpeed;
  public double maxSpeed;
  public List<LocationPointWithTimestamp> waypoints;
  public List<GallevoEvent> events = new ArrayList<GallevoEvent>();
  public Score score = new Score();

  /**
   * The drive's score, -1 while it is not known.
   */
  public static class Score {
    public int gallevoScore;
  }
}
