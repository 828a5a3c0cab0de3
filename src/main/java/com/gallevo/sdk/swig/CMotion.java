/*
 * Holds one motion sample as a native object. The constructor packs the sensor readings, proximity
 * flag and timestamp into new native memory this wrapper owns, and delete or finalize frees it.
 * Instances are passed by address to CMotionList.add and CWalkingDetector.processMotion.
 */
package com.gallevo.sdk.swig;

public class CMotion {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CMotion(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CMotion obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A zero address marks a wrapper whose native sample is already gone; ownership is cleared
    // before freeing, so the native delete runs at most once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CMotion(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The doubles follow the native field order: acceleration, gyroscope, pitch, quaternion (w first),
   * roll, yaw.
   */
  public CMotion(double accelerationX, double accelerationY, double accelerationZ, double gyroscopeX, double gyroscopeY, double gyroscopeZ, double pitch, double quaternionW, double quaternionX, double quaternionY, double quaternionZ, double roll, double yaw, boolean proximity, long timestamp) {
    // Owned, so delete or finalize on this wrapper frees the native sample.
    this(cdetectorlibJNI.new_CMotion__SWIG_0(accelerationX, accelerationY, accelerationZ, gyroscopeX, gyroscopeY, gyroscopeZ, pitch, quaternionW, quaternionX, quaternionY, quaternionZ, roll, yaw, proximity, timestamp), true);
  }

}
