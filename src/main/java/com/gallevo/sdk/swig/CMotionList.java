/*
 * Wraps a native list of motion samples that this wrapper creates and owns. add hands a CMotion's
 * native address to the list, and delete or finalize frees the list.
 */
package com.gallevo.sdk.swig;

public class CMotionList {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CMotionList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CMotionList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CMotionList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CMotionList() {
    this(cdetectorlibJNI.new_CMotionList__SWIG_0(), true);
  }

  /**
   * The list keeps its own copy of the element.
   */
  public void add(CMotion x) {
    // The wrapper x is passed along with its address, so it stays reachable for the length of the
    // native call; a null x passes address 0.
    cdetectorlibJNI.CMotionList_add(swigCPtr, this, CMotion.getCPtr(x), x);
  }

}
