/*
 * Exercises DataStore directly. Points written newest first come back in ascending time order
 * through GpsStream and MotionReader, and a store that was closed still accepts writes once a
 * query reopens it.
 */
package com.gallevo.sdk.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

  @Test
  public void tripPointsComeBackInTimeOrder() {
    DataStore store = new DataStore(RuntimeEnvironment.getApplication(), "abcdefghijkl");
    long start = 1_000_000L;
    List<GPS> fixes = new ArrayList<>();
    for (int i = 0; i < 5; i++) {
      GPS.GpsBuilder b = new GPS.GpsBuilder();
      b.timestamp = start + i * 1000L;
      b.latitude = 37.0 + i * 0.001;
      b.longitude = -122.0;
      b.horizontalAccuracy = 10;
      b.rawSpeed = i;
      fixes.add(b.build());
    }
    // Stored newest first, and more motion samples than one page of the reader.
    for (int i = fixes.size() - 1; i >= 0; i--) {
      store.addDataPoint(fixes.get(i));
    }
    int motionCount = 2500;
    // 2500 samples 2 ms apart cover start to start+4998, inside the 10 s window being read.
    for (int i = motionCount - 1; i >= 0; i--) {
      Motion.MotionBuilder b = new Motion.MotionBuilder();
      b.timestamp = start + i * 2L;
      b.accelerationX = i;
      store.addDataPoint(b.buildMotion());
    }

    GpsStream gps = new GpsStream(store, start, start + 10_000L);
    for (GPS expected : fixes) {
      assertEquals(expected, gps.nextItem());
    }
    assertFalse(gps.hasNext());
    // lastGps holds the last fix the stream returned.
    assertEquals(fixes.get(fixes.size() - 1), gps.lastGps);

    MotionReader<Motion> motion = new MotionReader<>(store, Motion.class, start, start + 10_000L);
    for (int i = 0; i < motionCount; i++) {
      // If the reader runs out early, m is null and the next line throws.
      Motion m = motion.hasNext() ? motion.nextItem() : null;
      assertEquals(start + i * 2L, m.timestamp);
      assertEquals(i, m.accelerationX, 0.0);
    }
    assertFalse(motion.hasNext());
  }

  @Test
  public void pointsAddedAfterTheStoreIsClosedAndReopenedAreWritten() {
    DataStore store = new DataStore(RuntimeEnvironment.getApplication(), "abcdefghijkl");
    store.closeStore();
    // a query opens the database again
    assertEquals(0, store.getGpsPoints(0, 2_000_000L).size());
    GPS.GpsBuilder b = new GPS.GpsBuilder();
    b.timestamp = 1_000_000L;
    b.horizontalAccuracy = 10;
    store.addDataPoint(b.build());
    // The write after the reopen must be readable.
    assertEquals(1, store.getGpsPoints(0, 2_000_000L).size());
  }
}
