/*
 * Sets up the SDK and records two pieces of feedback for the same trip: an occurrence of a hard
 * brake and a drive category. It then waits for the drive feedback to be stored and checks how
 * each public argument maps onto the stored EventFeedback and TripFeedback records.
 */
package com.gallevo.sdk.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.TestSdk;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.feedback.EventFeedback;
import com.gallevo.sdk.data.feedback.TripFeedback;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.thrift.ZDRTransportationMode;
import com.gallevo.sdk.thrift.ZDRTravelerMode;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GallevoFeedbackTest {

  @Test
  public void eventAndDriveFeedbackStored() throws Exception {
    Context context = TestSdk.start();
    assertTrue(TestSdk.setup(context, new GallevoConfiguration(TestSdk.SDK_KEY, "driver-1"))
        .isSuccess());

    // The trip id is passed as a string and stored as the long tripTimestamp. The final true comes
    // back as falseEvent = false.
    GallevoFeedback.addEventOccurrence(context, "1700000000000", 1700000060000L,
        GallevoEventType.HARD_BRAKE, true);
    GallevoFeedback.addDriveCategory(context, "1700000000000",
        GallevoFeedback.DriveCategory.CAR_PASSENGER);
    DataStore store = DataStore.getInstance();
    // Polls until the drive feedback is stored. Event feedback is read only after that.
    assertTrue(TestSdk.runUntil(
        () -> !store.getDataPoints(TripFeedback.class, 0, Long.MAX_VALUE, -1).isEmpty()));

    List<EventFeedback> events = store.getDataPoints(EventFeedback.class, 0, Long.MAX_VALUE, -1);
    assertEquals(1, events.size());
    assertEquals(1700000000000L, events.get(0).tripTimestamp);
    assertEquals(1700000060000L, events.get(0).eventTimestamp);
    assertEquals(ZDREventType.HardBrake, events.get(0).eventType);
    assertFalse(events.get(0).falseEvent);
    TripFeedback drive = store.getDataPoints(TripFeedback.class, 0, Long.MAX_VALUE, -1).get(0);
    assertEquals(1700000000000L, drive.tripTimestamp);
    // CAR_PASSENGER splits into transportation mode Car and traveler mode Passenger.
    assertEquals(ZDRTransportationMode.Car, drive.transportationMode);
    assertEquals(ZDRTravelerMode.Passenger, drive.travelerMode);
    assertFalse(drive.falseTrip);
  }
}
