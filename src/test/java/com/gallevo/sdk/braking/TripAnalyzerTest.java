package com.gallevo.sdk.braking;

import static com.gallevo.sdk.Samples.T0;
import static com.gallevo.sdk.Samples.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.GallevoEvent;
import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.Samples;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.swig.CEventSeverity;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.thrift.ZDRTripType;
import com.gallevo.sdk.utilities.DriveIntentHelper;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripAnalyzerTest {

  @Test
  public void overSpeedingFromSpeedLimitReply() {
    DataStore store = Samples.store();
    // 12 m/s, then 15 s at 20 m/s with a 22 m/s peak, then 12 m/s again; the limit is 13.41 m/s
    double[] speeds = new double[40];
    for (int i = 0; i < speeds.length; i++) {
      speeds[i] = i < 10 || i >= 25 ? 12 : i == 17 ? 22 : 20;
    }
    List<GPS> fixes = Samples.drive(T0, 37.2, -121.9, 90, speeds);
    Samples.save(store, fixes);
    Trip trip = new Trip();
    trip.timestamp = T0;
    trip.timestampEnd = last(fixes).timestamp;
    trip.tripTypeV2 = ZDRTripType.Drive;
    byte[] reply = ("{\"speed_limits\":[{\"speed_limit_begin_timestamp\":" + T0
        + ",\"speed_limit_mps\":13.41}]}").getBytes(StandardCharsets.US_ASCII);

    TripAnalyzer.runDetectors(reply, store, trip);

    List<Event> events = store.getEvents(trip.timestamp, trip.timestampEnd);
    assertEquals(1, events.size());
    Event event = events.get(0);
    assertEquals(ZDREventType.OverSpeeding, event.eventType);
    assertEquals(fixes.get(10).timestamp, event.timestamp);
    assertEquals(fixes.get(24).timestamp, event.timestampEnd);
    assertEquals(CEventSeverity.HIGH.swigValue(), event.severity);

    DriveInfo info = new DriveInfo();
    Intent analyzed = new Intent("com.gallevo.sdk.drive_analyzed").putExtra("data", trip)
        .putExtra("driver_id", Samples.DRIVER_ID);
    assertTrue(DriveIntentHelper.populateDriveInfo(analyzed, info));
    assertEquals(1, info.events.size());
    GallevoEvent speeding = info.events.get(0);
    assertEquals(GallevoEventType.SPEEDING, speeding.eventType);
    assertEquals(13.41, speeding.speedingInfo.speedLimit, 0.01);
    assertEquals(22, speeding.speedingInfo.maxSpeed, 0.01);
    assertEquals((14 * 20 + 22) / 15.0, speeding.speedingInfo.avgSpeed, 0.01);
  }
}
