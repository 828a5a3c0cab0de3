/*
 * Connects a native walking detector to Java. A subclass of the nested callback receives
 * walkingDetected and walkingStopped with timestamps, the detector is built around that callback,
 * and GPS fixes and motion samples flow in through processGps and processMotion, with
 * enableDetection and disableDetection switching detection on and off. Each wrapper holds its
 * native address and an ownership flag; delete frees owned native memory once and zeroes the
 * address.
 */
package com.gallevo.sdk.swig;

public class CWalkingDetector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CWalkingDetector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CWalkingDetector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CWalkingDetector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Subclass this and override the two event methods; the public constructor registers the
   * instance, so native events reach the overrides.
   */
  public static class CWalkingDetectorCallback {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected CWalkingDetectorCallback(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(CWalkingDetectorCallback obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          cdetectorlibJNI.delete_CWalkingDetector_CWalkingDetectorCallback(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    protected void swigDirectorDisconnect() {
      // Ownership is dropped first, so delete forgets the address without freeing the native
      // callback.
      swigCMemOwn = false;
      delete();
    }

    public void swigReleaseOwnership() {
      swigCMemOwn = false;
      // Java flag and native side are switched together, so exactly one side remains the owner.
      cdetectorlibJNI.CWalkingDetector_CWalkingDetectorCallback_change_ownership(this, swigCPtr, false);
    }

    public void swigTakeOwnership() {
      swigCMemOwn = true;
      cdetectorlibJNI.CWalkingDetector_CWalkingDetectorCallback_change_ownership(this, swigCPtr, true);
    }

    public void walkingDetected(long timestamp) {
      // Without an override the event is forwarded to the native base method with its timestamp
      // unchanged.
      cdetectorlibJNI.CWalkingDetector_CWalkingDetectorCallback_walkingDetected(swigCPtr, this, timestamp);
    }

    public void walkingStopped(long timestamp) {
      cdetectorlibJNI.CWalkingDetector_CWalkingDetectorCallback_walkingStopped(swigCPtr, this, timestamp);
    }

    public CWalkingDetectorCallback() {
      this(cdetectorlibJNI.new_CWalkingDetectorCallback(), true);
      // Needs the native address stored by this(...), so it must come second.
      cdetectorlibJNI.CWalkingDetector_CWalkingDetectorCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
    }

  }

  /**
   * The caller keeps the callback reachable for the detector's lifetime.
   */
  public CWalkingDetector(CWalkingDetectorCallback callback) {
    // The callback's address and the callback object are passed together; a null callback passes
    // address 0.
    this(cdetectorlibJNI.new_CWalkingDetector(CWalkingDetectorCallback.getCPtr(callback), callback), true);
  }

  public void enableDetection() {
    cdetectorlibJNI.CWalkingDetector_enableDetection(swigCPtr, this);
  }

  public void disableDetection() {
    cdetectorlibJNI.CWalkingDetector_disableDetection(swigCPtr, this);
  }

  public void processGps(CGps gps) {
    // A null gps passes address 0.
    cdetectorlibJNI.CWalkingDetector_processGps(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

  public void processMotion(CMotion motion) {
    // The sample's address is passed, so the CMotion must not be deleted before this call returns.
    cdetectorlibJNI.CWalkingDetector_processMotion(swigCPtr, this, CMotion.getCPtr(motion), motion);
  }

}
