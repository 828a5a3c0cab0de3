/*
 * Returns the stored data points of one upload type for a time range. Trip and TripSummary
 * requests both get TripSummary objects built from stored trips. Other types that map to a data
 * point class are read straight from the store. GeoFence and unmapped types get an empty list.
 */
package com.gallevo.sdk.upload;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.ConfigSettings;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.DataPointMessage;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.utilities.DataTypeMapper;
import com.gallevo.sdk.utilities.TripUploadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fetches the data points of the different data types from the local data store.
 */
public final class UploadDataProvider {
  private final DataStore tripStore;
  private final DataPointMessage sdkConfig;

  public UploadDataProvider(final DataStore tripStore,
                            final DataPointMessage sdkConfig) {
    this.tripStore = tripStore;
    this.sdkConfig = sdkConfig;
  }

  public List<? extends DataPoint> fetchData(
      ZDRDataType dataType,
      long startTime,
      long endTime,
      int limit) {
    List<? extends DataPoint> result;
    if (dataType == ZDRDataType.TripSummary || dataType == ZDRDataType.Trip) {
      final ConfigSettings configSettings = sdkConfig.getSensorData();
      final ArrayList<TripSummary> summaries = new ArrayList<>();
      for (Trip trip : tripStore.getTrips(startTime, endTime, limit)) {
        // The loop stops at the first trip that is not yet analyzed, so the result holds only the
        // leading run of ANALYZED trips in store order. An analyzed trip that comes after an
        // unanalyzed one is left out.
        if (trip.state != Trip.TripState.ANALYZED) {
          break;
        }
        TripSummary tripSummary = TripUploadUtils.buildTripSummary(
            trip,
            tripStore,
            true);
        tripSummary.summaryOnly = configSettings.summaryOnly;
        // experimentId is copied only when the config has one set; otherwise the summary gets
        // null.
        tripSummary.experimentId = sdkConfig.hasExperimentId() ? sdkConfig.experimentId : null;
        summaries.add(tripSummary);
      }
      result = summaries;
    } else if (DataTypeMapper.toDataPointClass(dataType) != null) {
      result = tripStore.getDataPoints(
          DataTypeMapper.toDataPointClass(dataType),
          startTime,
          endTime,
          limit);
    } else if (dataType == ZDRDataType.GeoFence) {
      result = Collections.emptyList();
    } else {
      new IllegalStateException("Unable to fetch data points of unknown type: " + dataType.name());
      result = Collections.emptyList();
    }
    return result;
  }
}
