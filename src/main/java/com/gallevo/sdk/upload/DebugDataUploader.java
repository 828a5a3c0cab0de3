package com.gallevo.sdk.upload;

import android.content.Context;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.cleanup.DebugDataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.ConfigSettings;
import com.gallevo.sdk.thrift.DebugDataTypeUploadConfig;
import com.gallevo.sdk.utilities.HttpUtils;
import com.gallevo.sdk.utilities.StatusPayload;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle uploading data from the the {@link DebugDataStore}.
 */
public final class DebugDataUploader {

  private static final String UPLOAD_URL =
      "https://api-gateway.telematics.example/v1/debug_data?sdkkey=%s&encoding_format=json";

  private final Context context;
  private final DebugDataStore debugDataStore;

  DebugDataUploader(Context context, DebugDataStore debugDataStore) {
    this.context = context;
    this.debugDataStore = debugDataStore;
  }


  /**
   * Upload the debug data to the servers.
   */
  final void uploadDebugData(ConfigSettings configSettings) {
    // Build the set of debug data types that can be uploaded.
    Set<Object> debugDataUploadTypes = new HashSet<>();
    // With no upload config the type set stays empty, so no entries match and nothing is uploaded.
    if (configSettings.isEnabledDebugDataTypesUploadConfigSet()) {
      for (DebugDataTypeUploadConfig debugDataTypeUploadConfig :
          configSettings.enabledDebugDataTypesUploadConfig) {
        if (debugDataTypeUploadConfig.isSetDebugDataType()) {
          debugDataUploadTypes.add(debugDataTypeUploadConfig.debugDataType);
        }
      }
    }

    // Fetch all debug data entries.
    List<DebugDataStore.DebugDataEntry> debugDataEntries = debugDataStore.getEntries();

    // Returning here skips the preferences lookup and the HTTP request when there is nothing to
    // send.
    if (debugDataEntries.isEmpty()) {
      return;
    }

    // Build the JSONArray that needs to be uploaded to the server.
    GallevoConfiguration gallevoConfiguration = SdkPreferences.getInstance(context)
        .getConfiguration();

    // If gallevo config is null, we can't upload the debug data. So ignore the upload.
    if (gallevoConfiguration == null) {
      return;
    }

    String sdkKey = gallevoConfiguration.getSdkKey();
    // Locale.US keeps the URL formatting independent of the device locale.
    String url = String.format(Locale.US, UPLOAD_URL, sdkKey);
    JSONArray entries = new JSONArray();
    long newTimestamp = 0L;
    for (DebugDataStore.DebugDataEntry entry : debugDataEntries) {
      // Entries of types not enabled are skipped but are still removed by deleteUntil if older
      // than an uploaded entry.
      if (debugDataUploadTypes.contains(entry.type)) {
        try {
          JSONObject entryToUpload = new JSONObject();
          entryToUpload.put("type", entry.type);
          entryToUpload.put("key", entry.key);
          entryToUpload.put("value", entry.value);
          // Tracks the newest uploaded timestamp, e.g. entries at 100 and 250 give 250, so the
          // later delete covers both.
          newTimestamp = Math.max(newTimestamp, entry.timestamp);
          entries.put(entryToUpload);
        } catch (JSONException ex) {
          // A failed entry is dropped from this request but stays in the store unless deleteUntil
          // covers its timestamp.
          GallevoLog.debug("UploadDebugData error:" + ex.getMessage());
        }
      }
    }

    if (entries.length() == 0) {
      return;
    }

    StatusPayload statusPayload = HttpUtils.httpPost("debugData", context, url,
        entries, "debugData");

    final int HTTP_OK = 200;

    if (statusPayload.statusCode == HTTP_OK) {
      // Delete the debug data entries that were successfully uploaded.
      debugDataStore.deleteUntil(newTimestamp);
      GallevoLog.debug("Uploaded debug data: %d points", entries.length());
    } else {
      GallevoLog.debug("Debug data upload failed with status: %d", statusPayload.statusCode);
    }
  }
}
