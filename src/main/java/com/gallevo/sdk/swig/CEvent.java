/*
 * Wraps one detected event: start and end timestamps, event type, start and end coordinates,
 * severity, the id of the detector that produced it, and a data string. Each getter reads a field
 * of the underlying event through cdetectorlibJNI, and type and severity integers are converted
 * back with swigToEnum. CCallback.saveEvent receives instances, and the public constructor builds
 * an owned one.
 */
package com.gallevo.sdk.swig;

public class CEvent {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CEvent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CEvent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the free, so a repeat call, or finalize after an explicit delete,
   * never frees the same handle twice. An event this wrapper does not own only has its handle
   * zeroed.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long getTimestamp() {
    return cdetectorlibJNI.CEvent_timestamp_get(swigCPtr, this);
  }

  public long getTimestampEnd() {
    return cdetectorlibJNI.CEvent_timestampEnd_get(swigCPtr, this);
  }

  public CEventType getEventType() {
    return CEventType.swigToEnum(cdetectorlibJNI.CEvent_eventType_get(swigCPtr, this));
  }

  public double getLatitudeEnd() {
    return cdetectorlibJNI.CEvent_latitudeEnd_get(swigCPtr, this);
  }

  public double getLongitudeEnd() {
    return cdetectorlibJNI.CEvent_longitudeEnd_get(swigCPtr, this);
  }

  public double getLatitudeStart() {
    return cdetectorlibJNI.CEvent_latitudeStart_get(swigCPtr, this);
  }

  public double getLongitudeStart() {
    return cdetectorlibJNI.CEvent_longitudeStart_get(swigCPtr, this);
  }

  public CEventSeverity getSeverity() {
    return CEventSeverity.swigToEnum(cdetectorlibJNI.CEvent_severity_get(swigCPtr, this));
  }

  public String getEventDetectorId() {
    return cdetectorlibJNI.CEvent_eventDetectorId_get(swigCPtr, this);
  }

  public String getData() {
    return cdetectorlibJNI.CEvent_data_get(swigCPtr, this);
  }

  public CEvent(long timestamp, long timestampEnd, CEventType eventType, double latitudeStart, double longitudeStart, double latitudeEnd, double longitudeEnd, CEventSeverity severity, String eventDetectorId, String data) {
    // eventType and severity are sent as swigValue() integers. A null for either throws
    // NullPointerException before anything is created.
    this(cdetectorlibJNI.new_CEvent(timestamp, timestampEnd, eventType.swigValue(), latitudeStart, longitudeStart, latitudeEnd, longitudeEnd, severity.swigValue(), eventDetectorId, data), true);
  }

}
