package com.gallevo.sdk.walking;

import static com.gallevo.sdk.Samples.T0;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallevo.sdk.Samples;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkingDetectorTest {

  @Test
  public void walkingFromStepsAtWalkingPace() {
    assertTrue(walks(1.4, 1.8, 2.5));
  }

  @Test
  public void noWalkingFromADriveOnARoughRoad() {
    assertFalse(walks(15, 2.2, 1.5));
  }

  /**
   * 40 s of fixes at speed m/s once a second and motion at 5 Hz, shaken up and down at hz with the
   * given amplitude (m/s^2), as TripEndDetector feeds its WalkingDetector.
   */
  private static boolean walks(double speed, double hz, double amplitude) {
    WalkingDetector detector = new WalkingDetector();
    detector.walkingDetector.enableDetection();
    double lat = 37.2;
    for (long t = 0; t < 40_000; t += 200) {
      if (t % 1000 == 0) {
        detector.addGps(Samples.gps(T0 + t, lat, -121.9, speed, 0));
        lat += speed / 111_195.0;
      }
      detector.addMotion(Samples.motion(T0 + t, 0.1, 0, amplitude * Math.sin(2 * Math.PI * hz * t / 1000.0), 0));
    }
    boolean walking = detector.isWalking();
    detector.walkingDetector.disableDetection();
    return walking;
  }
}
