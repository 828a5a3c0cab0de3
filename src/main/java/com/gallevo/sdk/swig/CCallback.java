/*
 * Wraps a callback object whose saveEvent a Java subclass can override to receive CEvent
 * instances. The constructor first creates the underlying object, then connects this Java object
 * to it, so that calls from the other side can reach the override.
 */
package com.gallevo.sdk.swig;

public class CCallback {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    cdetectorlibJNI.CCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    cdetectorlibJNI.CCallback_change_ownership(this, swigCPtr, true);
  }

  public void saveEvent(CEvent event) {
    // Subclasses use the explicit variant, so an override that calls super.saveEvent reaches the
    // base behaviour instead of dispatching back into itself.
    if (getClass() == CCallback.class) cdetectorlibJNI.CCallback_saveEvent(swigCPtr, this, CEvent.getCPtr(event), event);
    else cdetectorlibJNI.CCallback_saveEventSwigExplicitCCallback(swigCPtr, this, CEvent.getCPtr(event), event);
  }

  public CCallback() {
    this(cdetectorlibJNI.new_CCallback(), true);
    cdetectorlibJNI.CCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
