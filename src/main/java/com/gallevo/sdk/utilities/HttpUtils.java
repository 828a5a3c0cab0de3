/*
 * Performs blocking HTTPS GET and POST requests with 20-second connect and read timeouts and
 * returns the status code with the body. Every completed response is reported as a NetworkEvent
 * through a local broadcast carrying the path, success flag, Wi-Fi state, byte count and time to
 * response. An IOException instead yields HTTP_NOT_FOUND with a null body and no event.
 */
package com.gallevo.sdk.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.amazonaws.util.IOUtils;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.metrics.events.NetworkEvent;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;

/**
 * Http Utils.
 * Make sure you call these methods from a background thread.
 */
public final class HttpUtils {

  // Http Get Request
  public static StatusPayload httpGet(
      String path,
      Context context,
      String urlString) {

    HttpsURLConnection urlConnection = null;
    try {
      byte[] downloadedData = null;
      int responseCode;
      // Timing starts before the connection opens and stops when the status code arrives, so it
      // excludes reading the body.
      long startTimestamp = Clock.getTimestamp();

      URL url = new URL(urlString);
      urlConnection = (HttpsURLConnection) url.openConnection();
      urlConnection.setConnectTimeout(20000);
      urlConnection.setReadTimeout(20000);
      responseCode = urlConnection.getResponseCode();
      long responseTime = Clock.getTimestamp() - startTimestamp;
      // Only 200 reads the body; any other code, including other 2xx codes, returns a null payload
      // and records a failure with zero bytes.
      if (HttpURLConnection.HTTP_OK == responseCode) { // 200
        downloadedData = IOUtils.toByteArray(new BufferedInputStream(urlConnection.getInputStream()));
        GallevoLog.debug("From connection: code=" + responseCode +
            " length=" + downloadedData.length);
        recordNetworkEvent(context, path, true, responseTime, downloadedData.length);
      } else {
        GallevoLog.debug("From connection: code=" + responseCode);
        recordNetworkEvent(context, path, false, responseTime, 0);
      }
      return new StatusPayload(responseCode, downloadedData);
    } catch (IOException e) {
      GallevoLog.debug("HTTP Error=" + e.toString());
      // Any I/O failure, such as a timeout or a refused connection, is mapped to 404 with a null
      // payload.
      return new StatusPayload(HttpURLConnection.HTTP_NOT_FOUND, null);
    } finally {
      // Disconnect runs on every path, including the error returns.
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

  // Http Post Request
  public static StatusPayload httpPost(
      String path,
      Context context,
      String urlString,
      Object outputObject,
      @Nullable String dataType) {

    HttpsURLConnection urlConnection = null;
    try {
      byte[] downloadedData = null;
      int responseCode;
      long startTimestamp = Clock.getTimestamp();

      URL url = new URL(urlString);
      urlConnection = (HttpsURLConnection) url.openConnection();
      urlConnection.setConnectTimeout(20000);
      urlConnection.setReadTimeout(20000);
      urlConnection.setRequestMethod("POST");
      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(true);
      urlConnection.setUseCaches (false);
      urlConnection.setRequestProperty("Content-Type", "application/json");

      // The body is whatever outputObject.toString() returns, sent under the application/json
      // content type.
      DataOutputStream wr = new DataOutputStream(
          urlConnection.getOutputStream());

      // The body is written as UTF-8 bytes.
      String requestMessage = outputObject.toString();
      wr.write(requestMessage.getBytes("UTF-8"));
      // size() counts the bytes written, which is the UTF-8 length of the body.
      int uplinkBytes = wr.size();
      wr.flush();
      wr.close();

      responseCode = urlConnection.getResponseCode();
      long responseTime = Clock.getTimestamp() - startTimestamp;
      if (HttpURLConnection.HTTP_OK == responseCode) { // 200
        downloadedData = IOUtils.toByteArray(new BufferedInputStream(urlConnection.getInputStream()));
        GallevoLog.debug("From HTTP POST connection: code=" + responseCode +
            " length=" + downloadedData.length + " dataType= "
            + dataType);
        // POST counts both directions: uplink body bytes plus downloaded bytes on success, and
        // only the uplink bytes on failure.
        recordNetworkEvent(context, path, true, responseTime, uplinkBytes + downloadedData.length);
      } else {
        recordNetworkEvent(context, path, false, responseTime, uplinkBytes);
        GallevoLog.debug("From HTTP POST connection: code=" + responseCode +
            " dataType= " + dataType);
      }

      return new StatusPayload(responseCode, downloadedData);
    } catch (IOException e) {
      GallevoLog.debug("HTTP POST Error=" + e.toString() +
          " dataType= " + dataType);
      return new StatusPayload(HttpURLConnection.HTTP_NOT_FOUND, null);
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

  private static void recordNetworkEvent(
      Context context,
      String path,
      boolean success,
      long responseTime,
      long dataSize) {

    // Records whether Wi-Fi is enabled on the device, not whether this request actually went over
    // it.
    boolean wifiEnabled = ((WifiManager) context.getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    NetworkEvent networkEvent = new
        NetworkEvent(path, success, wifiEnabled, dataSize, responseTime);

    // Receivers must listen for the "network_event" action and read the NetworkEvent from the
    // extra of the same name.
    Intent intent = new Intent();
    intent.setAction("network_event");
    intent.putExtra("network_event", networkEvent);

    LocalBroadcaster.getInstance(context).sendBroadcast(intent);
  }

}
