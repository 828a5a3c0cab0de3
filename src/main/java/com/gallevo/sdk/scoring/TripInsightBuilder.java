/*
 * Turns a trip and its events into a TripInsight in one pass. Hard brakes and aggressive
 * accelerations are counted, and phone-use and speeding durations are summed. Each total is then
 * turned into a score.
 */
package com.gallevo.sdk.scoring;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripInsight;
import com.gallevo.sdk.thrift.ZDREventType;

import java.util.List;

/**
 * Scores a trip from its events; every score lies in [0, 1], 1 being best. Aggression falls with
 * hard brakes and aggressive accelerations per 100 km, as exp(-rate / 50) (one per 10 km gives
 * 0.82; trips under 1 km count as 1 km). Distraction and law abiding fall with the share of the
 * trip spent in phone use and over speeding, as 1 - 2 * share (at least 0). The overall score is
 * the mean of the three.
 */
public final class TripInsightBuilder {
  private static final TripInsightBuilder instance = new TripInsightBuilder();

  public static TripInsightBuilder getInstance() {
    return instance;
  }

  public static TripInsight createInsight(Trip trip, List<Event> events) {
    int aggressiveEvents = 0;
    long phoneUseMillis = 0;
    long speedingMillis = 0;
    for (Event event : events) {
      // An event that ends before it starts counts as zero length.
      long duration = Math.max(0, event.timestampEnd - event.timestamp);
      if (event.eventType == ZDREventType.HardBrake
          || event.eventType == ZDREventType.AggressiveAcceleration) {
        aggressiveEvents++;
      } else if (event.eventType == ZDREventType.PhoneUse) {
        phoneUseMillis += duration;
      } else if (event.eventType == ZDREventType.OverSpeeding) {
        speedingMillis += duration;
      }
    }
    // Example: two hard brakes on a 20 km trip give 10 per 100 km, and exp(-0.2) = 0.82. A 500 m
    // trip counts as 1 km, so one event there gives 100 and a score of 0.14.
    double per100Km = aggressiveEvents * 100.0 / Math.max(trip.distance / 1000.0, 1.0);
    double aggression = Math.exp(-per100Km / 50.0);
    // At least 1 ms, so a zero-length trip cannot divide by zero. Example: 3 minutes of phone use
    // on a 30-minute trip is a share of 0.1, giving a distraction score of 0.8.
    long tripMillis = Math.max(1, trip.timestampEnd - trip.timestamp);
    double distraction = Math.max(0.0, 1.0 - 2.0 * phoneUseMillis / tripMillis);
    double lawAbiding = Math.max(0.0, 1.0 - 2.0 * speedingMillis / tripMillis);
    return new TripInsight(aggression, distraction, lawAbiding,
        (aggression + distraction + lawAbiding) / 3.0, trip.timestamp);
  }
}
