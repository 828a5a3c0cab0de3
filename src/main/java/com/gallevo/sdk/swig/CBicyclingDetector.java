/*
 * Wraps a handle to an underlying bicycling detector and forwards each call to cdetectorlibJNI,
 * passing the handle and this object. A caller constructs it, calls start, feeds CMotion and CGps
 * samples, and reads results as CDetectionStatus values that swigToEnum converts from integers.
 * The handle stays usable until delete runs, and finalize also calls delete.
 */
package com.gallevo.sdk.swig;

public class CBicyclingDetector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CBicyclingDetector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CBicyclingDetector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CBicyclingDetector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CBicyclingDetector() {
    this(cdetectorlibJNI.new_CBicyclingDetector(), true);
  }

  public void start() {
    cdetectorlibJNI.CBicyclingDetector_start(swigCPtr, this);
  }

  /**
   * If the returned integer matches no constant, swigToEnum throws IllegalArgumentException
   * instead of returning.
   */
  public CDetectionStatus stop() {
    return CDetectionStatus.swigToEnum(cdetectorlibJNI.CBicyclingDetector_stop(swigCPtr, this));
  }

  public CDetectionStatus detectionStatus() {
    return CDetectionStatus.swigToEnum(cdetectorlibJNI.CBicyclingDetector_detectionStatus(swigCPtr, this));
  }

  public void processMotion(CMotion motion) {
    cdetectorlibJNI.CBicyclingDetector_processMotion(swigCPtr, this, CMotion.getCPtr(motion), motion);
  }

  public void processGps(CGps gps) {
    cdetectorlibJNI.CBicyclingDetector_processGps(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

}
