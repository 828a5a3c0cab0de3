/*
 * Wraps a detector that decides whether the device holder is the driver or a passenger, configured
 * with the side the driver exits on. Trip boundaries are reported with startTrip and endTrip
 * timestamps, and motion and GPS samples are fed in through the process methods. The result comes
 * back as a CDriverPassengerDetectionStatus, and debug text and a detector id come back as
 * strings.
 */
package com.gallevo.sdk.swig;

public class CDriverPassengerDetector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CDriverPassengerDetector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CDriverPassengerDetector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Only the first call can free the object; later calls see a zero handle and return.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CDriverPassengerDetector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CDriverPassengerDetector(CDriverExitDirection exitDirection) {
    // A null exitDirection throws NullPointerException here, before any underlying object is
    // created.
    this(cdetectorlibJNI.new_CDriverPassengerDetector(exitDirection.swigValue()), true);
  }

  public void startTrip(long timestamp) {
    cdetectorlibJNI.CDriverPassengerDetector_startTrip(swigCPtr, this, timestamp);
  }

  public void endTrip(long timestamp, boolean timedOut) {
    cdetectorlibJNI.CDriverPassengerDetector_endTrip(swigCPtr, this, timestamp, timedOut);
  }

  public CDriverPassengerDetectionStatus getDriverPassengerDetectionStatus() {
    // An integer outside 0 to 2 makes swigToEnum throw IllegalArgumentException.
    return CDriverPassengerDetectionStatus.swigToEnum(cdetectorlibJNI.CDriverPassengerDetector_getDriverPassengerDetectionStatus(swigCPtr, this));
  }

  public void processMotion(CMotion motion) {
    cdetectorlibJNI.CDriverPassengerDetector_processMotion(swigCPtr, this, CMotion.getCPtr(motion), motion);
  }

  public void processGps(CGps gps) {
    cdetectorlibJNI.CDriverPassengerDetector_processGps(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

  public String getDebugData() {
    return cdetectorlibJNI.CDriverPassengerDetector_getDebugData(swigCPtr, this);
  }

  public String getDetectorId() {
    return cdetectorlibJNI.CDriverPassengerDetector_getDetectorId(swigCPtr, this);
  }

}
