/*
 * Drives two event-bridge processors by hand: an EventManager with only the rapid-acceleration
 * detector enabled, and a TripTrailProcessor replaying a stored track. Afterwards it checks what
 * each wrote to the store. Calls follow trip order: trip start, points, trip end, then disabling
 * or flushing.
 */
package com.gallevo.sdk.event.bridge;

import static com.gallevo.sdk.Samples.T0;
import static com.gallevo.sdk.Samples.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallevo.sdk.Samples;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.GpsStream;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.swig.CDetectorType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBridgeTest {
  private DataStore store;

  @Before
  public void setUp() {
    store = Samples.store();
  }

  @Test
  public void gentleStartGivesNoEvent() {
    // After two fixes at rest, speed climbs 1.5 m/s each second up to 12 m/s.
    List<GPS> run = Samples.drive(T0, 37.2, -121.9, 90, 0, 0, 1.5, 3, 4.5, 6, 7.5, 9, 10.5, 12, 12);
    EventManager manager = new EventManager(store);
    manager.enable(CDetectorType.RAPID_ACCELERATION_DETECTOR);
    manager.processTripStart(T0);
    for (GPS fix : run) {
      manager.feedGps(fix);
    }
    manager.processTripEnd(last(run).timestamp);
    // Detectors are disabled only after processTripEnd.
    manager.disableDetectors();
    assertEquals(0, store.getEvents(T0, last(run).timestamp).size());
  }

  @Test
  public void tripTrailFromStoredTrack() {
    // 2 km east, then 1 km south
    List<GPS> track = new ArrayList<>(Samples.drive(T0, 37.2, -121.9, 90, Samples.repeat(20, 100)));
    GPS corner = last(track);
    // The second leg starts one second after the corner, 0.00018° south of it, heading 180°.
    List<GPS> south = Samples.drive(corner.timestamp + 1000, corner.latitude - 0.00018, corner.longitude,
        180, Samples.repeat(20, 50));
    track.addAll(south);
    Samples.save(store, track);

    TripTrailProcessor processor = new TripTrailProcessor(store);
    processor.replay(new GpsStream(store, T0, last(track).timestamp), null);
    processor.processTripEnd(last(track).timestamp);
    // Forces a flush before the trail is read back.
    store.flushIfNeeded(true);

    List<TripTrail> trail = store.getDataPoints(TripTrail.class, T0, last(track).timestamp, -1);
    // With 150 fixes, the trail must have between 4 and 36 points.
    assertTrue(trail.size() > 3 && trail.size() < track.size() / 4);
    Set<Long> fixTimes = new HashSet<>();
    for (GPS fix : track) {
      fixTimes.add(fix.timestamp);
    }
    int marks = 0;
    for (TripTrail point : trail) {
      // Trail points are taken from fixes, never interpolated between them.
      assertTrue(fixTimes.contains(point.timestamp));
      marks += point.isSpeedLimitPoint ? 1 : 0;
    }
    // At least three trail points must be speed-limit points.
    assertTrue(marks >= 3);
    assertEquals(T0, trail.get(0).timestamp);
    assertEquals(last(track).timestamp, last(trail).timestamp);
    // the turn is kept
    assertTrue(trail.stream().anyMatch(p -> p.timestamp == south.get(0).timestamp));
  }
}
