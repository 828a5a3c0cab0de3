/*
 * Java handle for a native CGps: swigCPtr holds the native address, and swigCMemOwn says whether
 * this object must free it. delete frees owned memory at most once and zeroes the pointer, and
 * finalize calls it as a fallback.
 */
package com.gallevo.sdk.swig;

public class CGps {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CGps(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CGps obj) {
    // A null handle maps to address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CGps(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CGps(double latitude, double longitude, int altitude, double rawSpeed, int horizontalAccuracy, int verticalAccuracy, int heading, int course, long timestamp, double smoothedLatitude, double smoothedLongitude, double estimatedSpeed) {
    this(cdetectorlibJNI.new_CGps__SWIG_2(latitude, longitude, altitude, rawSpeed, horizontalAccuracy, verticalAccuracy, heading, course, timestamp, smoothedLatitude, smoothedLongitude, estimatedSpeed), true);
  }

}
