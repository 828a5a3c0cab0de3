/*
 * Parcelable data for a resumed drive: its ids and start time, plus the start and end of its gap,
 * in milliseconds.
 */
package com.gallevo.sdk;

import com.gallevo.sdk.utilities.GallevoParcelable;

/**
 * Information about a drive resumed after the process was gone, sent with {@code drive_resume}.
 */
public class DriveResumeInfo extends GallevoParcelable {
  public String driveId;
  public long startTimeMillis;
  public String trackingId;
  public String sessionId;
  public long driveGapStartTimestampMillis;
  public long driveGapEndTimestampMillis;
}
