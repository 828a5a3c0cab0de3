/*
 * Wraps an overridable data source that answers GPS and motion queries for a time range with
 * CGpsList and CMotionList results. Like CCallback, it connects this Java object to the underlying
 * one after construction. swigReleaseOwnership and swigTakeOwnership move ownership either way:
 * each updates the local flag and reports the change to cdetectorlibJNI.
 */
package com.gallevo.sdk.swig;

public class CDataSource {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CDataSource(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Dropping ownership first means the following delete only zeroes the handle and does not free
    // the object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    cdetectorlibJNI.CDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    cdetectorlibJNI.CDataSource_change_ownership(this, swigCPtr, true);
  }

  public CGpsList getGps(long startTimestamp, long endTimestamp, boolean sortTimestamp, int size) {
    // The true flag makes the Java list wrapper the owner of the returned result.
    return new CGpsList(cdetectorlibJNI.CDataSource_getGps(swigCPtr, this, startTimestamp, endTimestamp, sortTimestamp, size), true);
  }

  public CMotionList getMotion(long startTimestamp, long endTimestamp, boolean sortTimestamp, int size) {
    return new CMotionList(cdetectorlibJNI.CDataSource_getMotion(swigCPtr, this, startTimestamp, endTimestamp, sortTimestamp, size), true);
  }

  public CDataSource() {
    this(cdetectorlibJNI.new_CDataSource(), true);
    cdetectorlibJNI.CDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
