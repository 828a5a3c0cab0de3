/*
 * Receives events detected by the native library and copies each field into an Event. The event
 * type is converted through EventManager, and the severity becomes its numeric SWIG value. Each
 * Event is added to the data store, which is then asked to flush if needed. Null events are
 * ignored.
 */
package com.gallevo.sdk.event.bridge;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.swig.CCallback;
import com.gallevo.sdk.swig.CEvent;

/**
 * Callback passed to cpp library to save detected events.
 */
final class EventCallback extends CCallback {
  private final DataStore sink;

  public EventCallback(DataStore store) {
    sink = store;
  }

  @Override
  public final void saveEvent(CEvent event) {
    if (event != null) {
      Event zdEvent = new Event();
      zdEvent.eventDetectorId = event.getEventDetectorId();
      // Native types other than the three mapped ones become null here.
      zdEvent.eventType = EventManager.toZdEventType(event.getEventType());
      zdEvent.latitudeStart = event.getLatitudeStart();
      zdEvent.latitudeEnd = event.getLatitudeEnd();
      zdEvent.longitudeStart = event.getLongitudeStart();
      zdEvent.longitudeEnd = event.getLongitudeEnd();
      zdEvent.severity = event.getSeverity().swigValue();
      zdEvent.timestamp = event.getTimestamp();
      zdEvent.timestampEnd = event.getTimestampEnd();
      zdEvent.data = event.getData();
      sink.addDataPoint(zdEvent);
      sink.flushIfNeeded(true);
    }
  }
}
