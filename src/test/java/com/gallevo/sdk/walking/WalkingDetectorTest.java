/*
 * Checks that the walking detector, fed a drive on a rough road the way TripEndDetector feeds it,
 * does not mistake the shaking for steps.
 */
package com.gallevo.sdk.walking;

import static com.gallevo.sdk.Samples.T0;
import static org.junit.Assert.assertFalse;

import com.gallevo.sdk.Samples;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkingDetectorTest {

  @Test
  public void noWalkingFromADriveOnARoughRoad() {
    // 40 s at 15 m/s: fixes once a second, motion at 5 Hz shaken up and down at 2.2 Hz by
    // 1.5 m/s^2, as TripEndDetector feeds its WalkingDetector
    WalkingDetector detector = new WalkingDetector();
    detector.walkingDetector.enableDetection();
    double lat = 37.2;
    // Steps of 200 ms give 200 motion samples; every fifth step also adds a point and moves lat 15
    // m on, so points are one second and 15 m apart.
    for (long t = 0; t < 40_000; t += 200) {
      if (t % 1000 == 0) {
        detector.addGps(Samples.gps(T0 + t, lat, -121.9, 15, 0));
        lat += 15 / Samples.METRES_PER_DEGREE;
      }
      double shake = 1.5 * Math.sin(2 * Math.PI * 2.2 * t / 1000.0);
      detector.addMotion(Samples.motion(T0 + t, 0.1, 0, shake, 0));
    }
    assertFalse(detector.isWalking());
    detector.walkingDetector.disableDetection();
  }
}
