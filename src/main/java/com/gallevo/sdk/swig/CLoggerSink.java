/*
 * Java peer of a native logger sink that can call back into Java. The public constructor creates
 * the native object and registers this instance with it, so native log calls can land in a
 * subclass's overrides. swigCPtr holds the native address and swigCMemOwn whether this wrapper
 * frees it; delete frees it at most once, whether called directly or from finalize.
 */
package com.gallevo.sdk.swig;

public class CLoggerSink {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CLoggerSink(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CLoggerSink obj) {
    // Null maps to 0, so a missing sink is passed as address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Clearing ownership before the native delete and zeroing the address afterwards makes
    // repeated calls, including a later finalize, do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CLoggerSink(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Ownership is dropped first, so delete only forgets the address and never frees the native
    // object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // The Java flag and the native side are both switched, so the native object is freed by
    // exactly the side now marked as owner.
    cdetectorlibJNI.CLoggerSink_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    cdetectorlibJNI.CLoggerSink_change_ownership(this, swigCPtr, true);
  }

  /**
   * The four log methods have no native body; a subclass overrides them to receive native logs.
   */
  public void logDebug(String tag, String message) {
    cdetectorlibJNI.CLoggerSink_logDebug(swigCPtr, this, tag, message);
  }

  public void logInfo(String tag, String message) {
    cdetectorlibJNI.CLoggerSink_logInfo(swigCPtr, this, tag, message);
  }

  public void logWarn(String tag, String message) {
    cdetectorlibJNI.CLoggerSink_logWarn(swigCPtr, this, tag, message);
  }

  public void logError(String tag, String message) {
    cdetectorlibJNI.CLoggerSink_logError(swigCPtr, this, tag, message);
  }

  public CLoggerSink() {
    this(cdetectorlibJNI.new_CLoggerSink(), true);
    // Must come after the this(...) call, because it needs the native address stored there.
    cdetectorlibJNI.CLoggerSink_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
