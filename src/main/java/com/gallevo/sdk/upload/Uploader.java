/*
 * Runs one upload cycle. It first runs post-trip analysis, then walks the configured data types,
 * except the client snapshot. For each allowed type it fetches batches of points newer than that
 * type's watermark and sends them through the queue uploader. After each successful batch it
 * advances the watermark in the client snapshot and stores it. Whether a type may upload, and up
 * to which timestamp, depends on network, Wi-Fi, charging and the debug and feedback timestamps,
 * all captured once at the start of the cycle. The snapshot and then debug data are sent last, and
 * every batch attempt broadcasts a network event with its timing and byte count.
 */
package com.gallevo.sdk.upload;

import android.content.Context;
import android.content.Intent;

import com.amazonaws.auth.BasicAWSCredentials;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.ConfigSettings;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.DataPointMessage;
import com.gallevo.sdk.data.SdkKey;
import com.gallevo.sdk.metrics.events.NetworkEvent;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.thrift.DataTypeUploadConfig;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class Uploader {
  /* Types whose debug upload may extend up to the feedback timestamp */
  private static final Set<ZDRDataType> uploadTypes =
      EnumSet.of(ZDRDataType.GPS, ZDRDataType.Motion);
  private Context context;
  private String driverId;
  private final SdkPreferences sdkStore;
  private final DataStore stateStore;
  private final DebugDataUploader debugDataUploader;
  private SqsUploader uploader;

  /**
   * Takes its store and queue uploader from the caller instead of building them from stored
   * preferences.
   */
  public Uploader(Context context, String driverId, DataStore stateStore, SqsUploader uploader) {
    this.context = context;
    this.driverId = driverId;
    this.stateStore = stateStore;
    this.uploader = uploader;
    this.debugDataUploader = new DebugDataUploader(context, stateStore.debugDataStore);
    this.sdkStore = SdkPreferences.getInstance(context);
  }

  public Uploader(Context context) {
    this.context = context;
    this.sdkStore = SdkPreferences.getInstance(context);
    this.stateStore = DataStore.getInstance();
    this.driverId = this.sdkStore.getDriverId();
    this.debugDataUploader = new DebugDataUploader(context, stateStore.debugDataStore);

    String applicationId = this.sdkStore.getApplicationId();
    String applicationDriverId = sdkStore.getConfiguration().getDriverId();
    SdkKey sdkKey = SdkKey.parse(this.sdkStore.getSdkConfig().sdkKey);
    // When the key cannot be parsed the queue uploader stays null, and every later upload call
    // returns 1.
    if (sdkKey == null) {
      GallevoLog.debug("Couldn't initialize the uploader. SDK key is NULL.");
      return;
    }
    BasicAWSCredentials credentials = new BasicAWSCredentials(sdkKey.accessKey, sdkKey.secretKey);
    this.uploader =
        new SqsUploader(
            applicationId,
            this.driverId,
            applicationDriverId,
            sdkKey.queueUrl,
            credentials);
  }

  /**
   * Uploads any data that hasn't been uploaded yet
   *
   * @return 0 on success, 1 if there is no uploader, 2 otherwise
   */
  public final int upload() {
    if (uploader == null) {
      GallevoLog.debug("uploader is NULL. Cannot continue uploader task.");
      return 1;
    }

    boolean interrupted = false;
    final DataPointMessage sdkConfig = SdkPreferences.getInstance(context).getSdkConfig();
    ConfigSettings config = sdkConfig.getSensorData();
    // Connectivity and charging are read once here, so changes during the cycle do not affect
    // which types upload.
    UploadState state = UploadState.capture(context, config);

    // Post-trip analysis runs before any data type is sent, even when the cycle then finds no
    // upload configuration.
    new PostTripAnalysisTask(context, stateStore).run();

    int uploadError = 0;

    final List<DataTypeUploadConfig> uploadConfigs =
        sdkConfig.getSensorData().enabledTypesUploadConfig;

    if (uploadConfigs == null || uploadConfigs.isEmpty()) {
      // With nothing configured, the cycle skips uploads and ends returning 2 without sending
      // debug data.
      uploadError = 2;
    } else {
      long uploadedBytesStart = uploader.bytesSent;
      UploadDataProvider dataProvider = new UploadDataProvider(stateStore, sdkConfig);

      ClientSnapshot snapshot = stateStore.getClientSnapshot();

      // Three failed batches in a single cycle end the whole cycle.
      int maxUploadRetries = 3;
      // Failed uploads are counted across all data types of this cycle
      int numRetries = 0;

      typeLoop:
      for (DataTypeUploadConfig uploadConfig : uploadConfigs) {
        // Thread.interrupted clears the interrupt flag when it reads it, so the result is kept in
        // a local to survive until the final check.
        if (Thread.interrupted()) {
          interrupted = true;
          break;
        }

        // The client snapshot is uploaded on its own after all other types
        if (uploadConfig.dataType == null || uploadConfig.dataType == ZDRDataType.ClientSnapshot) {
          continue;
        }

        long endTimestamp = -1L;

        // With no network every type is skipped, but the loop still completes and the snapshot
        // block below still runs.
        if (!state.networkAvailable || uploadConfig.dataType == null) {
          continue;
        }

        // Debug-only types normally upload up to the debug timestamp. GPS and Motion reach to the
        // later of the feedback and debug timestamps when a feedback timestamp is set and the
        // device is on Wi-Fi and charging: debug 1000 and feedback 5000 give 5000.
        if (uploadConfig.onlyOnDebugUpload) {
          long debugTimestamp = state.debugTimestamp;
          Long feedbackTimestamp = state.feedbackTimestamp;
          if (uploadTypes.contains(uploadConfig.dataType)
              && feedbackTimestamp >= 0
              && state.charging
              && state.wifi) {
            endTimestamp = Math.max(feedbackTimestamp, debugTimestamp);
          } else {
            endTimestamp = debugTimestamp;
          }
        } else {
          boolean allowed = true;
          if (uploadConfig.onlyOnWifi) {
            allowed = state.wifi;
          }
          if (uploadConfig.onlyWhenCharging) {
            allowed = allowed && state.charging;
          }
          // Regular types upload up to now; an unmet Wi-Fi or charging requirement yields -1,
          // which skips the type.
          endTimestamp = allowed ? Clock.getTimestamp() : -1;
        }

        // Only a positive end timestamp uploads, so a debug timestamp of zero or below also skips
        // the type.
        if (endTimestamp > 0) {
          while (numRetries < maxUploadRetries) {
            if (Thread.interrupted()) {
              interrupted = true;
              break typeLoop;
            }
            // Batches of at most 10000 points start just after the watermark, so points already
            // uploaded are not fetched again.
            List<? extends DataPoint> batchPoints =
                dataProvider.fetchData(
                    uploadConfig.dataType,
                    snapshot.getUploadWatermark(uploadConfig.dataType) + 1,
                    endTimestamp,
                    10000);
            // An empty batch means the type is fully caught up and ends its inner loop normally.
            if (batchPoints.isEmpty()) {
              break;
            }

            // The last point's timestamp is recorded before the send, so it is set even when the
            // upload then fails.
            snapshot.setMaxSavedTimestamp(
                uploadConfig.dataType,
                batchPoints.get(batchPoints.size() - 1).timestamp);

            long startUploadTime = Clock.getTimestamp();
            long startUploadedBytes = uploader.bytesSent;
            long watermark = uploader.upload(batchPoints);
            long networkTime = Clock.getTimestamp() - startUploadTime;

            // A non-positive watermark means failure; the watermark is unchanged, so the next pass
            // refetches the same range.
            if (watermark <= 0) {
              numRetries++;
              sendNetworkEvent(false, networkTime, state, 0);
              continue;
            }
            long uploadedBytes =
                uploader.bytesSent - startUploadedBytes;
            sendNetworkEvent(true, networkTime, state, uploadedBytes);

            snapshot.setUploadWatermark(uploadConfig.dataType, watermark);
            snapshot.timestamp = Clock.getTimestamp();

            // Saving and flushing after every batch keeps watermark progress if the cycle stops
            // midway.
            stateStore.addDataPoint(snapshot);
            stateStore.flushIfNeeded(true);
            GallevoLog.debug("Updated watermarks for " + sdkStore.getDriverId()
                + " for type: " + uploadConfig.dataType.name()
                + " till timestamp " + watermark);
          }
          if (numRetries >= maxUploadRetries) {
            // Stop once uploads keep failing
            uploadError = 1;
            // Leaving the type loop here skips every remaining type and the snapshot block; upload
            // then returns 2.
            break;
          }
        }
      }

      if (!interrupted && uploadError == 0) {
        snapshot.timestamp = Clock.getTimestamp();
        // The snapshot upload's returned watermark is not checked.
        if (containsSnapshot(uploadConfigs)
            && numRetries < maxUploadRetries
            && !Thread.interrupted()) {
          List<ClientSnapshot> data = Collections.singletonList(snapshot);
          uploader.upload(data);
        }
        // The snapshot is stored locally whether or not it was sent.
        stateStore.addDataPoint(snapshot);

        stateStore.flushIfNeeded(true);
        long uploadedBytesEnd = uploader.bytesSent;
        GallevoLog.debug(
            "Uploaded bytes in this cycle: %d",
            (uploadedBytesEnd - uploadedBytesStart));
      }
    }

    // Interruption, exhausted retries and missing configuration all end here with 2; debug data is
    // sent only after a fully clean cycle.
    if (!Thread.interrupted() && !interrupted && uploadError == 0) {
      debugDataUploader.uploadDebugData(config);
    } else {
      return 2;
    }
    return 0;
  }

  /**
   * Reports whether any configured entry targets the client snapshot type.
   */
  private static boolean containsSnapshot(List<DataTypeUploadConfig> configs) {
    for (final DataTypeUploadConfig config : configs) {
      if (config.dataType == ZDRDataType.ClientSnapshot) {
        return true;
      }
    }

    return false;
  }

  /**
   * The broadcast reports the Wi-Fi state captured at the start of the cycle, not the state at
   * send time.
   */
  private void sendNetworkEvent(
      boolean success,
      long networkTime,
      UploadState state,
      long bytesSent) {
    LocalBroadcaster broadcaster = LocalBroadcaster.getInstance(context);
    NetworkEvent networkEvent =
        new NetworkEvent(
            "upload", success, state.wifi, bytesSent, networkTime);
    Intent intent = new Intent();
    intent.setAction("network_event");
    intent.putExtra("network_event", networkEvent);
    broadcaster.sendBroadcast(intent);
  }
}
