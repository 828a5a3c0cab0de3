/*
 * Fans merged GPS and motion samples out to trip consumers. GPS goes to the recorder, the trip-end
 * detector, the detector manager and then each listener in list order. Motion goes only to the
 * detector manager and the listeners. Each of the three named consumers is optional and is skipped
 * when null, but the listener list must not be null.
 */
package com.gallevo.sdk.trip;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallevo.sdk.braking.BaseDetector;
import com.gallevo.sdk.cleanup.GpsMotionMerger;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.detection.DetectorManager;
import com.gallevo.sdk.detection.TripEndDetector;

import java.util.List;

final class DataPointDispatcher extends GpsMotionMerger {

  @Nullable private final TripRecorder tripRecorder;
  @Nullable private final TripEndDetector tripEndDetector;
  @Nullable private final DetectorManager detectorManager;
  /**
   * Read by index on every sample. The list reference is kept as passed in, so changes its owner
   * makes show up in later dispatches.
   */
  private final List<BaseDetector> listeners;

  DataPointDispatcher(@Nullable TripRecorder tripRecorder,
                      @Nullable TripEndDetector tripEndDetector,
                      @Nullable DetectorManager detectorManager,
                      @NonNull List<BaseDetector> listeners) {
    this.tripRecorder = tripRecorder;
    this.tripEndDetector = tripEndDetector;
    this.detectorManager = detectorManager;
    this.listeners = listeners;
  }

  @Override
  protected final void onGps(GPS point) {
    if (this.tripRecorder != null) {
      this.tripRecorder.addGpsPoint(point);
    }
    if (this.tripEndDetector != null) {
      this.tripEndDetector.processGps(point);
    }
    if (this.detectorManager != null) {
      this.detectorManager.processGps(point);
    }

    for (int i = 0; i < this.listeners.size(); i++) {
      this.listeners.get(i).onGps(point);
    }
  }

  @Override
  protected final void onMotion(Motion point) {
    if (this.detectorManager != null) {
      this.detectorManager.processMotion(point);
    }

    for (int i = 0; i < this.listeners.size(); i++) {
      this.listeners.get(i).onMotion(point);
    }
  }
}
