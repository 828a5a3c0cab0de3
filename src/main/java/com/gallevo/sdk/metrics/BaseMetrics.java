/*
 * Defines what every metric collector provides: the broadcast actions it listens for, how it folds
 * a matching intent into its counts, its metric type, and a drain that returns its JSON and clears
 * it. A shared helper loads a collector's saved JSON state from a file.
 */
package com.gallevo.sdk.metrics;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.gallevo.sdk.thrift.SdkMetricType;
import com.gallevo.sdk.utilities.FileUtils;
import com.gallevo.sdk.utilities.GallevoLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseMetrics {

  /**
   * Reads the whole file as UTF-8 and parses it as a JSON object. Returns null when the file is
   * absent, unreadable or not a JSON object, so callers must handle null.
   */
  protected static JSONObject readJsonFile(Context context, final String fileName) {
    String json;
    try {
      byte[] contentBytes = FileUtils.readFile(context, fileName);
      json = new String(contentBytes, Charset.forName("UTF-8"));
    } catch (FileNotFoundException e) {
      return null;
    } catch (IOException e) {
      GallevoLog.debug("Exception occurred when reading the file: " + e.getMessage());
      return null;
    }

    try {
      return new JSONObject(json);
    } catch (JSONException e) {
      GallevoLog.debug("Couldn't create JSON object: " + e.getMessage());
      return null;
    }
  }

  abstract void handleIntent(Intent intent);

  abstract List<String> getActions();

  abstract SdkMetricType getMetricType();

  @Nullable
  abstract JSONObject drainMetrics();
}
