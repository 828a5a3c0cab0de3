/*
 * Read-only view of one native trip-trail point. Every getter fetches one field (latitude,
 * longitude, timestamp, course, speed-limit mark) from the native object at swigCPtr on each call,
 * with nothing cached on the Java side. Points reach Java through
 * CTripTrailGeneratorCallback.saveTripTrailPoint; swigCMemOwn decides whether delete frees the
 * native point.
 */
package com.gallevo.sdk.swig;

public class CTripTrailPoint {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CTripTrailPoint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CTripTrailPoint obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Ownership is cleared before the native delete and the address zeroed after it, so a second
    // call, such as from finalize, does nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CTripTrailPoint(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public double getLatitude() {
    // Each getter passes this wrapper as well as the address, keeping it reachable during the
    // native read.
    return cdetectorlibJNI.CTripTrailPoint_latitude_get(swigCPtr, this);
  }

  public double getLongitude() {
    return cdetectorlibJNI.CTripTrailPoint_longitude_get(swigCPtr, this);
  }

  public long getTimestamp() {
    return cdetectorlibJNI.CTripTrailPoint_timestamp_get(swigCPtr, this);
  }

  public short getCourse() {
    return cdetectorlibJNI.CTripTrailPoint_course_get(swigCPtr, this);
  }

  public boolean getSpeedLimitMark() {
    return cdetectorlibJNI.CTripTrailPoint_speedLimitMark_get(swigCPtr, this);
  }

}
