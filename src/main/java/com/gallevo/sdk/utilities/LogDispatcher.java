/*
 * Stores an SDK log as a data point in the running SDK's data store; with no instance or no store
 * the log is dropped.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.data.SdkLog;

public final class LogDispatcher {

  public static void dispatchLog(SdkLog log) {

    GallevoImpl sdk = GallevoImpl.peekInstance();
    if (sdk != null) {
      DataStore db = sdk.database;
      if (db != null) {
        db.addDataPoint(log);
      }
    }
  }
}
