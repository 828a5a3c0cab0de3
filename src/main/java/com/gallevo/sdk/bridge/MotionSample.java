/*
 * Copies a stored motion sample's acceleration, gyroscope, orientation, proximity and timestamp
 * into a native CMotion, in CMotion's argument order.
 */
package com.gallevo.sdk.bridge;

import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.swig.CMotion;

/**
 * A motion sample copied into a native CMotion for the detector library.
 */
public final class MotionSample extends CMotion {

  public MotionSample(Motion m) {
    super(m.accelerationX, m.accelerationY, m.accelerationZ, m.gyroscopeX, m.gyroscopeY,
        m.gyroscopeZ, m.pitch, m.quaternionW, m.quaternionX, m.quaternionY, m.quaternionZ, m.roll,
        m.yaw, m.proximity, m.timestamp);
  }
}
