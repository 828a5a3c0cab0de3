/*
 * Java handle to a native transit detector built on a CDataSource. Callers feed tile bytes through
 * addGisData and GPS fixes through processGps, bracket a stretch with enableDetection and
 * disableDetection, and query isTransitSegment. Each call passes this wrapper's native address;
 * delete or finalize frees the native detector when this wrapper owns it.
 */
package com.gallevo.sdk.swig;

public class CTransitDetector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  // Native code only keeps the source's pointer and a weak reference to it; this keeps the source
  // alive as long as the detector.
  private final CDataSource dataSource;

  protected CTransitDetector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    // Wrappers built from an existing native address hold no data source, so keeping one alive is
    // up to the caller.
    dataSource = null;
  }

  protected static long getCPtr(CTransitDetector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CTransitDetector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CTransitDetector(CDataSource dataSource) {
    // swigCPtr stays 0 until the native call returns, so if that call throws, a later delete or
    // finalize has nothing to free.
    swigCMemOwn = true;
    swigCPtr = cdetectorlibJNI.new_CTransitDetector(CDataSource.getCPtr(dataSource), dataSource);
    this.dataSource = dataSource;
  }

  /**
   * Adds one railway tile (see the tile format in the native library); false if it was not
   * accepted.
   */
  public boolean addGisData(byte[] data) {
    return cdetectorlibJNI.CTransitDetector_addGisData(swigCPtr, this, data);
  }

  public void processGps(CGps gps) {
    // A null gps passes address 0; the same holds for enableDetection and disableDetection.
    cdetectorlibJNI.CTransitDetector_processGps(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

  public void enableDetection(CGps gps) {
    cdetectorlibJNI.CTransitDetector_enableDetection(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

  public void disableDetection(CGps gps) {
    cdetectorlibJNI.CTransitDetector_disableDetection(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

  /**
   * Answered once detection has been disabled; false before.
   */
  public boolean isTransitSegment() {
    return cdetectorlibJNI.CTransitDetector_isTransitSegment(swigCPtr, this);
  }

}
