/*
 * Wraps a manager that runs several detectors over one stream of trip data. Callers enable
 * detectors by CDetectorType, each with a CCallback that can receive events. They then report trip
 * start, motion and GPS samples, and trip end through the process methods. disableDetectors
 * changes the set of enabled detectors and getEnabledDetectorCount reports its size, and each call
 * forwards this object's handle to cdetectorlibJNI.
 */
package com.gallevo.sdk.swig;

public class CEventManager {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CEventManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CEventManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CEventManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void enableDetector(CDetectorType detectorType, CCallback callback) {
    // The callback is passed both as a handle, which is 0 when the callback is null, and as the
    // Java object itself.
    cdetectorlibJNI.CEventManager_enableDetector__SWIG_0(swigCPtr, this, detectorType.swigValue(), CCallback.getCPtr(callback), callback);
  }

  public void enableDetector(CDetectorType detectorType, CCallback callback, byte[] options) {
    // The options bytes are passed through unchanged, next to the detector type's integer value.
    cdetectorlibJNI.CEventManager_enableDetector__SWIG_1(swigCPtr, this, detectorType.swigValue(), CCallback.getCPtr(callback), callback, options);
  }

  public void processTripStart(long timestamp) {
    cdetectorlibJNI.CEventManager_processTripStart(swigCPtr, this, timestamp);
  }

  public void processMotion(CMotion motion) {
    cdetectorlibJNI.CEventManager_processMotion(swigCPtr, this, CMotion.getCPtr(motion), motion);
  }

  public void processGps(CGps gps) {
    cdetectorlibJNI.CEventManager_processGps(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

  public void processTripEnd(long timestamp) {
    cdetectorlibJNI.CEventManager_processTripEnd(swigCPtr, this, timestamp);
  }

  public void disableDetectors() {
    cdetectorlibJNI.CEventManager_disableDetectors(swigCPtr, this);
  }

  public int getEnabledDetectorCount() {
    return cdetectorlibJNI.CEventManager_getEnabledDetectorCount(swigCPtr, this);
  }

  public void createFakeEvent(CDetectorType detectorType, long eventStart, long eventEnd) {
    // Sends the detector type as its integer value and the two times unchanged.
    cdetectorlibJNI.CEventManager_createFakeEvent(swigCPtr, this, detectorType.swigValue(), eventStart, eventEnd);
  }

  public CEventManager() {
    this(cdetectorlibJNI.new_CEventManager(), true);
  }

}
