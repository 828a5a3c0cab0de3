/*
 * Mutable pair of a drive snapshot and a trip type, with the type defaulting to Drive.
 */
package com.gallevo.sdk.trip;

import com.gallevo.sdk.ActiveDriveInfo;
import com.gallevo.sdk.thrift.ZDRTripType;

final public class TripState {
  public ActiveDriveInfo activeDriveInfo;
  public ZDRTripType tripType;

  public TripState() {
    tripType = ZDRTripType.Drive;
  }
}
