/*
 * Drives a native trip-trail generator together with a Java callback. A subclass of the nested
 * callback overrides saveTripTrailPoint, the generator is built around that callback, and
 * processGps and endTrip feed it fixes and the trip's end while native code reports points back
 * through the callback. Both classes pair a native address with an ownership flag, and delete
 * frees owned native memory once.
 */
package com.gallevo.sdk.swig;

public class CTripTrailGenerator {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CTripTrailGenerator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CTripTrailGenerator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CTripTrailGenerator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Callback base class: its public constructor links the native object to this Java instance, so
   * native calls reach a subclass's override of saveTripTrailPoint.
   */
  public static class CTripTrailGeneratorCallback {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected CTripTrailGeneratorCallback(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(CTripTrailGeneratorCallback obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          cdetectorlibJNI.delete_CTripTrailGenerator_CTripTrailGeneratorCallback(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    protected void swigDirectorDisconnect() {
      // Ownership is cleared first, so delete only zeroes the address and leaves the native object
      // alone.
      swigCMemOwn = false;
      delete();
    }

    public void swigReleaseOwnership() {
      swigCMemOwn = false;
      // Both the Java flag and the native side are switched, so exactly one side stays responsible
      // for freeing.
      cdetectorlibJNI.CTripTrailGenerator_CTripTrailGeneratorCallback_change_ownership(this, swigCPtr, false);
    }

    public void swigTakeOwnership() {
      swigCMemOwn = true;
      cdetectorlibJNI.CTripTrailGenerator_CTripTrailGeneratorCallback_change_ownership(this, swigCPtr, true);
    }

    /**
     * The point is only valid during the call.
     */
    public void saveTripTrailPoint(CTripTrailPoint point) {
      // Without an override this forwards the point's address and wrapper to the native base
      // method.
      cdetectorlibJNI.CTripTrailGenerator_CTripTrailGeneratorCallback_saveTripTrailPoint(swigCPtr, this, CTripTrailPoint.getCPtr(point), point);
    }

    public CTripTrailGeneratorCallback() {
      this(cdetectorlibJNI.new_CTripTrailGeneratorCallback(), true);
      // Runs after this(...) so the native address it needs is already stored.
      cdetectorlibJNI.CTripTrailGenerator_CTripTrailGeneratorCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
    }

  }

  /**
   * The caller keeps the callback reachable for the generator's lifetime.
   */
  public CTripTrailGenerator(CTripTrailGeneratorCallback callback) {
    // The callback's address and the callback object are passed together; a null callback passes
    // address 0.
    this(cdetectorlibJNI.new_CTripTrailGenerator(CTripTrailGeneratorCallback.getCPtr(callback), callback), true);
  }

  public void processGps(CGps gps) {
    cdetectorlibJNI.CTripTrailGenerator_processGps(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

  public void endTrip(long timestamp) {
    cdetectorlibJNI.CTripTrailGenerator_endTrip(swigCPtr, this, timestamp);
  }

}
