/*
 * Wraps the native event manager. Every detector is enabled with one shared EventCallback bound to
 * the given data store. GPS and motion samples are wrapped in bridge sample types and passed to
 * native processing, and the events it detects flow back through the callback into the store.
 * Static helpers map native event types to the stored type and check which sensors each detector
 * needs.
 */
package com.gallevo.sdk.event.bridge;

import com.gallevo.sdk.bridge.GpsSample;
import com.gallevo.sdk.bridge.MotionSample;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.SensorAvailability;
import com.gallevo.sdk.swig.CDetectorType;
import com.gallevo.sdk.swig.CEventManager;
import com.gallevo.sdk.swig.CEventType;
import com.gallevo.sdk.thrift.ZDREventType;

/**
 * Wraps the cpp EventManager object to marshal android data-types and cpp data-types.
 */
public final class EventManager extends CEventManager {
  private final EventCallback callback;

  static ZDREventType toZdEventType(CEventType cEventType) {
    ZDREventType type = null;
    // Event types outside these three cases yield null; a null argument throws
    // NullPointerException from the enum switch.
    switch(cEventType) {
      case AggressiveAcceleration:
        type = ZDREventType.AggressiveAcceleration;
        break;
      case DeviceInMount:
        type = ZDREventType.DeviceInMount;
        break;
      case OverSpeeding:
        type = ZDREventType.OverSpeeding;
        break;
    }

    return type;
  }

  public static boolean hasRequiredSensors(CDetectorType detectorType, SensorAvailability sensorAvailability) {
    // Rapid acceleration needs only GPS, mount detection needs both accelerometer and GPS; any
    // other detector type reports false.
    switch(detectorType) {
      case RAPID_ACCELERATION_DETECTOR:
        return sensorAvailability.isAvailable("gps");

      case MOUNT_DETECTOR:
        return sensorAvailability.isAvailable("accelerometer") &&
            sensorAvailability.isAvailable("gps");

      default:
        return false;
    }
  }

  public EventManager(DataStore store) {
    super();
    // Built once, so every detector enabled on this manager reports through the same callback and
    // store.
    callback = new EventCallback(store);
  }

  /**
   * Enable detector in cpp library with default configuration.
   */
  public final void enable(CDetectorType detectorId) {
    super.enableDetector(detectorId, callback);
  }

  /**
   * Enable detector in cpp library with configuration.
   */
  public final void enableWithConfig(CDetectorType detectorId, byte[] config) {
    super.enableDetector(detectorId, callback, config);
  }

  /**
   * Feed gps sample to cpp library.
   */
  public final void feedGps(GPS gps) {
    super.processGps(new GpsSample(gps));
  }

  /**
   * Feed motion sample to cpp library.
   */
  public final void feedMotion(Motion motion) {
    super.processMotion(new MotionSample(motion));
  }
}
