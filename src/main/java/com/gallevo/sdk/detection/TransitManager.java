/*
 * Holds per-trip transit detection state that DetectorManager reads and writes directly through
 * package-private fields: the lazily created native detector, GPS waiting for GIS data, and the
 * grids already requested. transitEnabled starts true and disableTransit turns it off for good.
 * After that, DetectorManager stops feeding samples and requesting grids.
 */
package com.gallevo.sdk.detection;

import android.content.Context;

import com.gallevo.sdk.bridge.GpsSample;
import com.gallevo.sdk.bridge.TransitDataSource;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.gis.GisGrid;
import com.gallevo.sdk.swig.CTransitDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public final class TransitManager {

    DataStore dataStore;
    final List<GpsSample> pendingGps = new ArrayList<>();
    CTransitDetector transitDetector;
    final List<GisGrid> gisRequests = new ArrayList<>();
    final ScheduledExecutorService executorService;

    boolean transitEnabled;
    TransitDataSource transitSource;
    Context context;

    public TransitManager(DataStore dataStore, Context context, ScheduledExecutorService executorService) {
        this.dataStore = dataStore;
        this.context = context;
        transitEnabled = true;
        this.executorService = executorService;
    }

    /**
     * Disables transit detection and drops the pending GIS requests.
     * @param gps the gps sample passed to the detector when disabling detection.
     */
    public final void disableTransit(GpsSample gps) {
        // The detector object is kept after disabling, so getTripType can still read its transit
        // verdict.
        if (transitDetector != null) {
            transitDetector.disableDetection(gps);
        }
        transitEnabled = false;
        transitSource = null;
        gisRequests.clear();
    }
}
