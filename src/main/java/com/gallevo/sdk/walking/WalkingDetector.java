/*
 * Feeds GPS and motion samples to a native walking detector and keeps the walking flag that the
 * detector's callbacks set. The add methods wrap each sample in a bridge type and pass it on while
 * holding this object's lock, and isWalking holds the same lock when it reads the flag.
 */
package com.gallevo.sdk.walking;

import com.gallevo.sdk.bridge.GpsSample;
import com.gallevo.sdk.bridge.MotionSample;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.swig.CWalkingDetector;
import com.gallevo.sdk.utilities.GallevoLog;

/**
 * This class acts as the thread safe JAVA wrapper for the walking detector in
 * SDK C++ core
 */
public final class WalkingDetector {
  /**
   * The callback has to exist before the constructor body runs, because the native detector is
   * built with it; field initializers run first, so it is ready.
   */
  private WalkingCallback callback = new WalkingCallback();

  private final class WalkingCallback extends CWalkingDetector.CWalkingDetectorCallback {
    public WalkingCallback() {
      super();
    }

    @Override
    public void walkingDetected(long timestamp) {
      walking = true;
      GallevoLog.debug("Walking detected. start at %d", timestamp);
    }

    @Override
    public void walkingStopped(long timestamp) {
      GallevoLog.debug("Walking stopped. stop at %d", timestamp);
      walking = false;
    }
  }

  public WalkingDetector() {
    super();
    walkingDetector = new CWalkingDetector(callback);
  }

  public CWalkingDetector walkingDetector;
  boolean walking;

  public synchronized boolean isWalking() {
    return walking;
  }

  public synchronized void addGps(GPS gps) {
    walkingDetector.processGps(new GpsSample(gps));
  }

  public synchronized void addMotion(Motion motion) {
    walkingDetector.processMotion(new MotionSample(motion));
  }
}
