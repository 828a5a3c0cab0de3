/*
 * Java handle for a native GPS list, with the same single-free ownership as CGps; the public
 * constructor creates and owns a new, empty native list.
 */
package com.gallevo.sdk.swig;

public class CGpsList {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CGpsList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CGpsList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CGpsList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CGpsList() {
    this(cdetectorlibJNI.new_CGpsList__SWIG_0(), true);
  }

  /**
   * The list keeps its own copy of the element.
   */
  public void add(CGps x) {
    // Passes both native addresses, together with the Java objects themselves, to the native add.
    cdetectorlibJNI.CGpsList_add(swigCPtr, this, CGps.getCPtr(x), x);
  }

}
