/*
 * Acts as the static front end of the SDK and owns a single process-wide instance that holds the
 * driver's preferences, the per-driver data store and the detection components. Most public calls
 * run their work on a worker thread through runOnWorker, and their results are posted back to a
 * main-looper handler for the app's callback. getOrCreate builds the instance only while the
 * preferences say the SDK is set up internally, and teardown clears that flag and drops the
 * instance. Setup validates the configuration, then either authenticates or reuses the cached
 * server config, derives and stores the internal driver id, records a driver data point and starts
 * services. The external setup flag is set last, and isSetup also requires the setup alarm's
 * PendingIntent to exist. Insurance periods and manual drives are built on
 * applyDriveDetectionMode, stopInsurance and startDriveInternal, and they share the tracking id
 * and insurance period kept in the store.
 */
package com.gallevo.sdk.core;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.ActiveDriveInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.GallevoBroadcastReceiver;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoDriverAttributes;
import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.GallevoNotificationProvider;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.GallevoState;
import com.gallevo.sdk.braking.AccidentDetector;
import com.gallevo.sdk.accident.state.DetectionContext;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.common.Constants;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.DataPointMessage;
import com.gallevo.sdk.data.InsurancePeriodEvent;
import com.gallevo.sdk.data.SdkKey;
import com.gallevo.sdk.data.SdkLog;
import com.gallevo.sdk.data.SensorAvailability;
import com.gallevo.sdk.data.feedback.EventFeedback;
import com.gallevo.sdk.data.feedback.TripFeedback;
import com.gallevo.sdk.feedback.GallevoFeedback;
import com.gallevo.sdk.metrics.MetricsManager;
import com.gallevo.sdk.receiver.NoPowerLocationUpdateReceiver;
import com.gallevo.sdk.receiver.SetupReceiver;
import com.gallevo.sdk.services.TripService;
import com.gallevo.sdk.services.TripServiceStarter;
import com.gallevo.sdk.services.GallevoJobScheduler;
import com.gallevo.sdk.services.GallevoJobService;
import com.gallevo.sdk.services.GallevoService;
import com.gallevo.sdk.swig.CLoggerConfiguration;
import com.gallevo.sdk.thrift.TripStartDetectionModeAndroid;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.thrift.ZDRInsuranceEventType;
import com.gallevo.sdk.thrift.ZDRInsurancePeriod;
import com.gallevo.sdk.thrift.ZDRTransportationMode;
import com.gallevo.sdk.thrift.ZDRTravelerMode;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.trip.TripState;
import com.gallevo.sdk.trip.LocationStateMonitor;
import com.gallevo.sdk.trip.PartialTripRecovery;
import com.gallevo.sdk.trip.SetupAlarm;
import com.gallevo.sdk.trip.TripDataLogger;
import com.gallevo.sdk.trip.TripManager;
import com.gallevo.sdk.trip.WakeupAlarm;
import com.gallevo.sdk.activity.NoPowerLocationManager;
import com.gallevo.sdk.activity.SensorManagerFactory;
import com.gallevo.sdk.activity.GoogleApiManager;
import com.gallevo.sdk.upload.UploadScheduler;
import com.gallevo.sdk.utilities.AndroidCompat;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.DataTypeMapper;
import com.gallevo.sdk.utilities.LogDispatcher;
import com.gallevo.sdk.utilities.LooperAssertions;
import com.gallevo.sdk.utilities.NativeLibraryLoader;
import com.gallevo.sdk.utilities.SdkLogSink;
import com.gallevo.sdk.utilities.SdkUtils;
import com.gallevo.sdk.utilities.GallevoAuthenticateResponse;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Static methods act as the public API; instance state is only reached through the singleton from
 * getOrCreate or peekInstance. Instance methods assume construction happened on the expected
 * looper and that the stored configuration and driver id exist.
 */
final public class GallevoImpl {

  /**
   * Held in startServices while the background GallevoService is started on releases below Android
   * O.
   */
  public static final Object serviceStartLock = new Object();
  /**
   * Held by dispatchServiceCommand so that trip service commands from different threads reach
   * TripServiceStarter one at a time.
   */
  public static final Object dispatchLock = new Object();

  // Locks in this module
  public static final Object autoDetectLock = new Object();
  /**
   * fallbackLock is held around starting the fallback tracker in startFallbackIfNeeded, and
   * autoDetectLock is held around starting the auto detector in startServices.
   * applyDriveDetectionMode starts and stops both without these locks.
   */
  public static final Object fallbackLock = new Object();

  private static final long FIFTEEN_MINUTES_MILLIS =
      TimeUnit.MINUTES.toMillis(15);

  /**
   * The singleton is set only by getOrCreate. It is cleared by clearInstance, by the setup failure
   * and re-setup paths, and by getOrCreate itself when the internal setup flag is false. It keeps
   * only the application context, which lives as long as the process.
   */
  @SuppressLint("StaticFieldLeak")
  static GallevoImpl instance;

  /**
   * Application context taken in the constructor. Jobs, alarms and detectors created later are all
   * bound to it rather than to the caller's context.
   */
  public Context appContext;
  /**
   * Preferences for the application context; holds the driver id, configuration, tracking id,
   * insurance period and setup flags that the static methods read.
   */
  public SdkPreferences driverStore;
  /**
   * Opened in the constructor for the driver id stored at that moment. teardownInternal flushes
   * it, closes it and sets it to null.
   */
  public DataStore database;
  /**
   * getActiveDriveInfo reads this; a null value means no drive is in progress and makes
   * getGallevoState report isDriveInProgress as false.
   */
  public TripState driveState = null;

  /**
   * Created on demand by startTripTracking and stopped and nulled by teardownInternal.
   * startDriveInternal and stopDriveTracking treat a null tracker as "no manual drive running".
   */
  public TripManager driveTracker;
  // Event dispatching
  public TripDataLogger tripDataLogger;

  /**
   * Set lazily on the first startServices call and reused by later calls on the same instance.
   */
  private GallevoJobScheduler serviceScheduler;

  /**
   * Built lazily by getAutoDetector. teardownInternal sets it to null after stopping it, so the
   * next access builds a fresh manager.
   */
  private GoogleApiManager autoDetector;

  /**
   * Built lazily by getFallbackTracker and nulled after stop in teardownInternal, in the same way
   * as autoDetector.
   */
  private NoPowerLocationManager fallbackTracker;

  /**
   * Built once in the constructor with the data store. teardownInternal unregisters and disables
   * it, and it is not rebuilt because the instance is dropped after teardown.
   */
  private final MetricsManager metricsCollector;

  /**
   * Built in the constructor with the instance's executor. teardownInternal cancels its pending
   * settings task and then sets it to null.
   */
  public LocationStateMonitor locationMonitor;

  /**
   * Single-thread scheduled executor created lazily by getExecutor. teardownInternal calls
   * shutdownNow and nulls it, so a later getExecutor call builds a new one.
   */
  private ScheduledExecutorService executorService;

  /**
   * Lets the long branching in setup end with one final holder that the shared failure teardown,
   * the callback and the broadcast code all read.
   */
  static final class ResultHolder {
    GallevoOperationResult result;

    ResultHolder(GallevoOperationResult result) {
      this.result = result;
    }
  }

  /**
   * A unit of work for runOnWorker: execute runs on the worker thread, and its return value goes
   * to callback on the main looper. When callback is null the result is computed and then dropped.
   */
  private abstract static class OperationTask {

    @Nullable
    GallevoOperationCallback callback;

    private OperationTask(@Nullable GallevoOperationCallback callback) {
      this.callback = callback;
    }

    @Nullable
    public abstract GallevoOperationResult execute();
  }

  /**
   * Switches to a new insurance period. stopInsurance runs first: it sets AUTO_OFF, ends a tracked
   * manual drive and writes an End event for the current period. For Period1 detection is then
   * turned back to AUTO_ON before the new period is stored and a Start event is written. For
   * example, moving from Period2 to Period1 writes End(Period2), sets the mode to AUTO_OFF and
   * then AUTO_ON, and writes Start(Period1). A failure from stopInsurance is returned unchanged
   * and no Start event is written.
   */
  static GallevoOperationResult startInsurancePeriodInternal(
      final Context context, ZDRInsurancePeriod insurancePeriod) {
    // Returns null unless the preferences mark the SDK as set up internally.
    final GallevoImpl instance = GallevoImpl.getOrCreate(context);
    if (instance == null) {
      final GallevoOperationResult result = GallevoOperationResult
          .createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call startInsurancePeriod before setup.");
      SdkUtils.logFailure(result);
      return result;
    }
    // Stopping first means the previous period's End event is always written before the new Start
    // event, so no two periods are open at once.
    GallevoOperationResult result = stopInsurance(context);
    if (result.isSuccess()) {
      // Only Period1 re-enables automatic detection; any other period keeps the AUTO_OFF mode that
      // stopInsurance just applied.
      if (insurancePeriod == ZDRInsurancePeriod.Period1) {
        GallevoOperationResult setDriveDetectionModeResult =
          instance.applyDriveDetectionMode(
            context, GallevoDriveDetectionMode.AUTO_ON);
        if (!setDriveDetectionModeResult.isSuccess()) {
          return setDriveDetectionModeResult;
        }
      }
      final SdkPreferences store = instance.driverStore;
      store.setInsurancePeriod(insurancePeriod);
      GallevoLog.debug("Starting insurance period with id : " + insurancePeriod.name());
      final InsurancePeriodEvent event = new InsurancePeriodEvent(insurancePeriod,
          Clock.getTimestamp(), ZDRInsuranceEventType.Start);
      // The Start event carries the current timestamp and is flushed at once, so it is stored even
      // if the process dies soon after.
      instance.database.addDataPoint(event);
      instance.database.flushIfNeeded(true);
      result = GallevoOperationResult.createSuccess();
    }
    return result;
  }

  /**
   * Runs on the worker looper. It checks the platform, Play Services and configuration,
   * authenticates or reuses the cached server config, stores the derived driver id, records a
   * driver point and starts services. Any failure after the first checks tears the SDK down: with
   * shouldTearDown, teardownSdk also clears stored preferences; without it, teardownInternal keeps
   * them. The callback always runs; the host-scoped broadcast is sent for every case except the
   * early platform and notification-provider errors.
   */
  static void setup(
      final Context context,
      final GallevoConfiguration configuration,
      final Class appIntentServiceClass,
      final Class notificationProviderClass,
      final GallevoOperationCallback callback,
      final boolean shouldTearDown
  ) {
    // The public setup posts here through ThreadDispatcher.postToWorker. The constructor reached
    // through getOrCreate asserts the same looper.
    LooperAssertions.assertOnExpectedLooper();
    GallevoOperationResult result = null;
    // The Android version check comes first. A missing notification provider is rejected only when
    // AndroidCompat reports the foreground service as not enabled.
    if (!AndroidCompat.isAtLeastIceCreamSandwichMr1()) {
      result = GallevoOperationResult.createError(
          GallevoErrorCode.ANDROID_VERSION_NOT_SUPPORTED,
          Constants.UNSUPPORTED_ANDROID_VERSION_MESSAGE);
    } else if (notificationProviderClass == null && !AndroidCompat.isForegroundServiceEnabled(context)) {
      result = GallevoOperationResult.createError(
          GallevoErrorCode.NOTIFICATION_PROVIDER_ERROR,
          "Notification Provider is required for Gallevo SDK setup"
      );
    }
    // These early errors return before any teardown, callback wrapping or broadcast, so no
    // SETUP_FAILURE broadcast is sent for them and an existing setup is left untouched.
    if (result != null) {
      SdkUtils.logFailure(result);
      if (callback != null) {
        callback.onCompletion(result);
      }
      return;
    }

    GallevoLog.debug("Setup running on thread %s", Thread.currentThread().getName());

    final ResultHolder resultHolder;

    // Any code other than SUCCESS fails setup. The availability check is repeated below to tell
    // the update-required code apart from other unavailable states.
    boolean isGooglePlayServicesAvailable =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
            ConnectionResult.SUCCESS;
    if (!isGooglePlayServicesAvailable) {
      final GallevoOperationResult googlePlayServicesError;
      boolean isGooglePlayServicesUpdateRequired =
          ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ==
              GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
      if (isGooglePlayServicesUpdateRequired) {
        googlePlayServicesError = GallevoOperationResult.createError(
            GallevoErrorCode.GOOGLE_PLAY_SERVICES_UPDATE_REQUIRED,
            "Cannot setup gallevo SDK as Google Play Services version installed on device needs " +
                "to be updated."
        );
      } else {
        googlePlayServicesError = GallevoOperationResult.createError(
                GallevoErrorCode.GOOGLE_PLAY_SERVICES_UNAVAILABLE,
                "Cannot setup Gallevo SDK as Google Play services is not available on this device."
        );
      }
      SdkUtils.logFailure(googlePlayServicesError);
      // On a Play Services failure, configuration checks and authentication are skipped; the
      // holder goes straight to the failure teardown near the end.
      resultHolder = new ResultHolder(googlePlayServicesError);
    } else {

      GallevoOperationResult operationResult = null;

      // Driver id checks run in order: null or empty, then disallowed characters, then length. For
      // example, a 65-character id made of allowed characters passes the first two checks and
      // fails the third. Unlike tracking and session ids, the driver id is rejected when too long
      // rather than truncated.
      if (configuration.getDriverId() == null || "".equals(configuration.getDriverId())) {
        operationResult = GallevoOperationResult.createError(
            GallevoErrorCode.INVALID_DRIVER_ID,
            "Invalid value supplied for driver id. It should be a non null, non empty string which uniquely identifies this driver for this application");
      } else if (!SdkUtils.isValidInputParameter(configuration.getDriverId())) {
        operationResult = GallevoOperationResult
            .createError(
                GallevoErrorCode.INVALID_DRIVER_ID,
                "Not a valid driver Id, cannot continue. Please look at Gallevo.isValidInputParameter(String) for list of disallowed characters in driverId");
      } else if (configuration.getDriverId().length() > 64) {
        operationResult = GallevoOperationResult.createError(
            GallevoErrorCode.INVALID_DRIVER_ID,
            "driverId cannot be longer than 64 characters.");
      } else {
        // Only null or empty is rejected here; the key's format is checked later by SdkKey.parse,
        // on the key returned in the server config.
        final String sdkKey = configuration.getSdkKey();
        if (sdkKey == null || "".equals(sdkKey)) {
          operationResult = GallevoOperationResult
              .createError(
                  GallevoErrorCode.INVALID_SDK_KEY,
                  "Not a valid sdk key, cannot continue. To get your key, please sign up at https://developers.sdk-vendor.example..  If you have already signed up, ensure that you are using the SDK key from your account and not the Analytics API key for SDK setup.");
        }
      }

      // A null result at this point means every configuration check passed.
      if (operationResult == null) {
        operationResult = GallevoOperationResult.createSuccess();
      }

      if (operationResult.isSuccess()) {
        SdkPreferences store = SdkPreferences.getInstance(context);
        GallevoConfiguration prevConfig = store.getConfiguration();
        // An identical configuration on a set-up SDK needs no network call. Only the receiver and
        // notification classes are stored again, since they can change while the configuration
        // stays equal, and services are restarted.
        if (isSetup(context) && prevConfig != null && configuration.equals(prevConfig)) {
          GallevoLog.info("Gallevo is already setup for this driver Id.");
          store.setAppIntentServiceClass(appIntentServiceClass);
          store.setNotificationProviderClass(notificationProviderClass);
          getOrCreate(context).startServices();
          operationResult = GallevoOperationResult.createSuccess();
        } else {

        // For a changed configuration the old setup is torn down only when shouldTearDown is set,
        // which the public setup always passes. When it is false, the stored values are
        // overwritten by the code below.
        if (isSetup(context) && prevConfig != null && !configuration.equals(prevConfig)) {
          if (shouldTearDown) {
            GallevoLog.info("Gallevo is setup already with a different configuration. Tearing it down and re-initializing");
            GallevoImpl gallevoInstance = getOrCreate(context);
            if (null != gallevoInstance) {
              gallevoInstance.teardownSdk(context);
              instance = null;
            }
          }
        }

        // the installation id is the device's ANDROID_ID
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The installation id feeds both the driver id hash and the driver key, so a change in
        // ANDROID_ID changes both.
        final String installationId = deviceId;

        GallevoAuthenticateResponse response = null;

        boolean createAccount;
        // A config version other than 3 always authenticates. With version 3 and an equal stored
        // configuration, authentication happens only when no successful authentication time is
        // recorded. For example, version 3, an equal configuration and a stored timestamp reuse
        // the cached sdk config as a status-200 response without a network call.
        if ((store.getConfigVersion() != 3)) {
          createAccount = true;
        } else {
          GallevoConfiguration storedConfig = store.getConfiguration();
          if (storedConfig != null && configuration.equals(storedConfig)) {
            createAccount = store.getLastAuthenticationSuccessTimestamp() == null;
          } else {
            createAccount = true;
          }
        }

        if (createAccount) { // this call can result in http failure
          // isNetworkResponse marks the response as freshly fetched, as opposed to the cached one
          // built below.
          response = SdkUtils.authenticate(context, configuration, deviceId);
          response.isNetworkResponse = true;
        } else {
          final DataPointMessage config = store.getSdkConfig();
          if (null == config) {
            // With no cached config the response stays null, and the check below reports it as an
            // invalid SDK key.
            response = null;
          } else {
            response = new GallevoAuthenticateResponse(config, 200);
            response.isNetworkResponse = false;
          }
        }

        GallevoOperationResult httpCallResult = null;

        // A null response, 401 or 403 maps to INVALID_SDK_KEY; any other status except 200 maps to
        // NETWORK_NOT_AVAILABLE. For example, a 500 reply fails setup with the network error.
        if (response == null || response.statusCode == 401 || response.statusCode == 403) {
          httpCallResult = GallevoOperationResult
              .createError(
                  GallevoErrorCode.INVALID_SDK_KEY,
                  "Not a valid sdk key, cannot continue. To get your key, please sign up at https://developers.sdk-vendor.example..  If you have already signed up, ensure that you are using the SDK key from your account and not the Analytics API key for SDK setup.");
        } else if (response.statusCode != 200) {
          httpCallResult = GallevoOperationResult
              .createError(
                  GallevoErrorCode.NETWORK_NOT_AVAILABLE,
                  "Cannot setup on device as network connectivity is unavailable or is flaky. " +
                      "Gallevo setup requires network connectivity. Try again after connecting" +
                      " the device to a reliable network. Contact support@sdk-vendor.example if problem persists.");
        }

        if (httpCallResult != null) {
          SdkUtils.logFailure(httpCallResult);
          operationResult = httpCallResult;
        } else {

          // The key is parsed from the server-provided config, not from the configuration
          // argument, so a cached config supplies the key when no network call was made.
          final SdkKey parseSdkKey = SdkKey.parse(response.sdkConfig.sdkKey);
          if (null == parseSdkKey) {
            httpCallResult = GallevoOperationResult.createError(
                GallevoErrorCode.INVALID_SDK_KEY,
                "Unable to parse SDK key. Please contact support@sdk-vendor.example if issue persists.");
            SdkUtils.logFailure(httpCallResult);
            operationResult = httpCallResult;
          } else {
            // An empty or missing account id falls back to the application id.
            if (parseSdkKey.accountId == null || "".equals(parseSdkKey.accountId)) {
              parseSdkKey.accountId = parseSdkKey.applicationId;
            }
            final String packageName = context.getPackageName();
            // The stored internal driver id depends on the package name, the application id, the
            // app's driver id and the installation id, so the same app driver id yields a
            // different internal id when any of the other three differs.
            final String driverId = SdkUtils.computeShortHash(packageName,
                parseSdkKey.applicationId, configuration.getDriverId(), installationId);
            if (driverId == null || "".equals(driverId)) {
              httpCallResult = GallevoOperationResult.createError(
                  GallevoErrorCode.GALLEVO_SDK_ERROR,
                  "Driver Id could not be computed. Driver id: " +
                      configuration.getDriverId()
              );
              SdkUtils.logFailure(httpCallResult);
              operationResult = httpCallResult;
            } else {
              GallevoLog.debug("Created new id : " + driverId);
              // The driver id must be stored before getOrCreate below, because the constructor
              // opens the DataStore for whatever id the store holds at that moment.
              store.setDriverId(driverId);

              store.saveAuthenticationResponse(response);

              store.setAppIntentServiceClass(appIntentServiceClass);
              store.setNotificationProviderClass(notificationProviderClass);
              store.saveConfiguration(configuration);
              // An existing instance while the internal flag is still false is only logged; the
              // instance is kept as is.
              if ((instance != null) && (!store.isSdkSetupInternally())) {
                GallevoLog.debug("Gallevo instance is not null even though this is a new setup call");
              }
              // This flag must be set before getOrCreate on the next line; otherwise getOrCreate
              // clears the singleton and returns null.
              store.setSdkSetupInternally(true);

              final GallevoImpl serviceInstance =
                  GallevoImpl.getOrCreate(context);

              // store driver point if config has changed or this is the first time we are saving it.
              final String applicationId = parseSdkKey.applicationId;

              final SensorAvailability sensorAvailability =
                  SensorAvailability.detect(context);
              // we are using lastSavedDriverKey to detect if we need to save another driver point.
              // If lastSavedDriverKey changes then we will get into if block below and save
              // a new driver point.
              final String lastSavedDriverKey = serviceInstance.driverStore.getLastSavedDriverKey();

              // constructs a unique string from hashcode of the five inputs we have.
              final String driverKey = String.valueOf(
                  applicationId.hashCode()
                      ^ installationId.hashCode()
                      ^ configuration.getDriverId().hashCode()
                      ^ configuration.getDriverAttributes().hashCode()
                      ^ sensorAvailability.hashCode());

              // driverKey is the XOR of five hash codes printed in decimal, and a driver point is
              // written only when it differs from the last saved key. For example, repeating setup
              // with the same inputs writes nothing, while changing the driver attributes changes
              // the XOR and writes a new point.
              if (!driverKey.equals(lastSavedDriverKey)) {
                final Driver driverPoint = new Driver();
                driverPoint.applicationId = applicationId;
                driverPoint.installationId = installationId;
                driverPoint.timestamp = Clock.getTimestamp();
                driverPoint.userId = configuration.getDriverId();
                final GallevoDriverAttributes driverAttributes = configuration
                    .getDriverAttributes();
                if (driverAttributes != null) {
                  driverPoint.groupId = driverAttributes.getGroup();
                  driverPoint
                      .attributes = driverAttributes.getJsonForUpload();
                }
                final HashMap<String, Object> deviceInfoMap =
                    new HashMap<String, Object>();
                // deviceInfo becomes a JSON object with a single "sensors" member, serialized
                // through Gson.
                deviceInfoMap.put("sensors", sensorAvailability.sensors);
                final JsonElement deviceAttributesJson = new Gson()
                    .toJsonTree(deviceInfoMap);
                driverPoint
                    .deviceInfo = deviceAttributesJson
                    .getAsJsonObject().toString();
                GallevoLog.debug("Saving driver point");
                serviceInstance.database.addDataPoint(driverPoint);
                serviceInstance.database.flushIfNeeded(true);
                // The key is stored only after the point is added and flushed, so a failure before
                // this line makes the next setup write the point again.
                serviceInstance.driverStore.setLastSavedDriverKey(driverKey);
              } // end if when driver point needs to be sent.

              // startServices runs while the external flag is still false, so isSetup keeps
              // reporting false until the flag is set just below.
              serviceInstance.startServices();

              // This flag should be set at the end after everything else is checked
              store.setSdkSetupExternally(true);
              GallevoLog.info("Gallevo is setup.");

              operationResult = GallevoOperationResult.createSuccess();
            }
          }
        }
        }
      } else {
        // Only configuration validation failures are logged here; authentication and key failures
        // are logged where they are created.
        SdkUtils.logFailure(operationResult);
      }
      resultHolder = new ResultHolder(operationResult);
    }

    // Any failed result tears down whatever instance exists. getOrCreate returns null when the
    // internal flag is false, and in that case nothing is torn down and the singleton stays as
    // getOrCreate left it.
    if (!resultHolder.result.isSuccess()) {
      final GallevoImpl gallevoInstance = getOrCreate(
          context);
      if (null != gallevoInstance) {
        if (shouldTearDown) {
          gallevoInstance.teardownSdk(context);
        } else {
          gallevoInstance.teardownInternal(context);
        }
        instance = null;
      }
    }

    // The callback runs before the broadcast. Through the public setup, the callback is a wrapper
    // that only posts the app's callback to the main looper.
    if (callback != null) {
      callback.onCompletion(resultHolder.result);
    }
    // The success or failure broadcast is sent globally after the callback, and its action
    // reflects the same result the callback received.
    final String packageName = context.getPackageName();
    // The broadcast action is prefixed with the host package name, so only that app's receivers
    // match. For example, "com.app" becomes "com.app.GALLEVO.SETUP_SUCCESS".
    final String action = resultHolder.result.isSuccess() ?
        packageName + ".GALLEVO.SETUP_SUCCESS" :
        packageName + ".GALLEVO.SETUP_FAILURE";
    context.sendBroadcast(new Intent(action));
    // Only a successful setup sends these two local broadcasts, one for location settings and one
    // for location permission.
    if (resultHolder.result.isSuccess()) {
      // start listening to Location provider changes
      final LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(context);
      final Intent importantChanges = new Intent("com.gallevo.sdk.LOCATION_SETTINGS");
      localBroadcaster.sendBroadcast(importantChanges);
      final Intent permissionChanges = new Intent("com.gallevo.sdk.LOCATION_PERMISSION");
      localBroadcaster.sendBroadcast(permissionChanges);
    }
  }

  /**
   * Drops the singleton reference without stopping anything, and always returns null.
   */
  static GallevoImpl clearInstance() {
    instance = null;
    return instance;
  }

  @Nullable
  synchronized public static GallevoImpl getOrCreate(Context context) {
    if (SdkPreferences.getInstance(context).isSdkSetupInternally()) {
      if (instance == null) {
        instance = new GallevoImpl(context);
      }
    } else {
      instance = null;
    }
    return instance;
  }

  /**
   * Get the instance of {@link GallevoImpl} only if it has already been created.
   * This method will NEVER construct a new instance.
   */
  @AnyThread
  synchronized public static GallevoImpl peekInstance() {
    // The class lock shared with getOrCreate means this never sees a half-assigned reference, but
    // it may return null before setup or after teardown.
    return instance;
  }

  /**
   * The native library is loaded and its logger sink set before any component is built. The data
   * store is opened for the driver id already in the preferences, so setup must store that id
   * before the first construction.
   */
  private GallevoImpl(Context context) {
    LooperAssertions.assertOnExpectedLooper();

    NativeLibraryLoader.loadNativeLibrary(context);
    CLoggerConfiguration.setLoggerSink(SdkLogSink.INSTANCE);

    appContext = context.getApplicationContext();
    driverStore = SdkPreferences.getInstance(appContext);

    String driverId = driverStore.getDriverId();
    database = DataStore.getOrCreate(appContext, driverId);
    // Calling getExecutor here creates the executor, so every instance has one from construction
    // onward. The monitor receives the caller's context rather than the application context.
    locationMonitor = new LocationStateMonitor(context, driverStore, getExecutor());
    metricsCollector = new MetricsManager(appContext, database);
  }

  /**
   * Queues partial trip recovery, then runs the internal setup on the worker with shouldTearDown
   * set to true. The callback is wrapped so that app code runs on the main looper. The wrapper
   * calls callback without a null check, so a non-null callback is expected here.
   */
  @AnyThread
  public static void setup(final Context context,
                           final GallevoConfiguration configuration,
                           final Class<? extends GallevoBroadcastReceiver> appIntentServiceClass,
                           final Class<? extends GallevoNotificationProvider> notificationProviderClass,
                           final GallevoOperationCallback callback) {
    prepareSdk(context);
    final Handler mainHandler = SdkUtils.createMainHandler();
    // wrap the callback so it causes app code to be executed on the application looper
    final GallevoOperationCallback wrappedCallback = new GallevoOperationCallback() {
      @Override
      public void onCompletion(final GallevoOperationResult result) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onCompletion(result);
          }
        });
      }
    };
    ThreadDispatcher.postToWorker(new Runnable() {
      @Override
      public void run() {
        // The application context is passed on, so the stored classes, jobs and broadcasts do not
        // depend on the caller's component context.
        setup(context.getApplicationContext(), configuration, appIntentServiceClass,
            notificationProviderClass, wrappedCallback, true);
      }
    });
  }

  @AnyThread
  public static void teardown(final Context context,
                              @Nullable GallevoOperationCallback callback) {
    prepareSdk(context);
    runOnWorker(new OperationTask(callback) {
      @Nullable
      @Override
      public GallevoOperationResult execute() {
        GallevoLog.debug("Gallevo: Calling teardown");

        final GallevoImpl instance = getOrCreate(context);
        GallevoOperationResult result;
        if (instance != null) {
          // Tear down with the application context.
          result = instance.teardownSdk(context.getApplicationContext());
          clearInstance();
        } else {
          result = GallevoOperationResult.createSuccess();
        }
        return result;
      }
    });
  }

  /**
   * Called from both setup paths. It schedules the upload, cleanup and kill switch jobs, queues a
   * job for databases that belong to other driver ids, and starts detection for AUTO_ON. Below
   * Android O it also starts the background service and the wakeup alarm. Finally it checks
   * location settings and permission and schedules the setup alarm that isSetup looks for.
   */
  public final void startServices() {
    if (serviceScheduler == null) {
      serviceScheduler = GallevoJobScheduler.getInstance(this.appContext);
    }
    serviceScheduler.scheduleJobType(GallevoJobScheduler.JobType.UPLOAD, false);
    serviceScheduler.scheduleJobType(GallevoJobScheduler.JobType.CLEANUP, false);
    serviceScheduler.scheduleJobType(GallevoJobScheduler.JobType.KILL_SWITCH_POLLER, false);

    Context appContext = this.appContext;
    String currentDriverId = driverStore.getDriverId();
    String[] databaseNames = appContext.databaseList();

    // Database files for which driverIdFromFileName gives an empty string are skipped. Every other
    // id that differs from the current one is collected. For example, databases for ids "a" and
    // "b" with current id "a" give the bundle string "b". The current driver id must be non-null
    // here.
    List<String> lameDuckDrivers = new ArrayList<String>(databaseNames.length);
    for (String databaseName : databaseNames) {
      String driverId = DataStore.driverIdFromFileName(databaseName);
      if ("".equals(driverId)) {
        continue;
      }

      if (!currentDriverId.equals(driverId)) {
        lameDuckDrivers.add(driverId);
      }
    }
    if (!lameDuckDrivers.isEmpty()) {
      Bundle lameDuckDriverBundle = new Bundle();
      lameDuckDriverBundle.putString("driver_ids_bundle_key",
              TextUtils.join(",", lameDuckDrivers));
      // The job uses the tag gallevo_lame_duck, which teardownInternal cancels by name. No job is
      // scheduled when every driver database belongs to the current driver.
      serviceScheduler.scheduleJob(serviceScheduler.buildJob("gallevo_lame_duck",
              new int[]{2}, 3600, 3600, lameDuckDriverBundle));
    }

    // The auto detector starts only in AUTO_ON; other modes leave it as it is.
    if (driverStore.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON) {
      synchronized (autoDetectLock) {
        getAutoDetector().start();
      }
    }

    startFallbackIfNeeded();

    // Below Android O, start the GallevoService and schedule the wakeup alarm.
    if (!AndroidCompat.isAtLeastO()) {
      synchronized (serviceStartLock) {
        if (!AndroidCompat.isAtLeastO()) {
          GallevoLog.debug("Starting gallevo service with command %d", 1);
          appContext.startService(
              new Intent(appContext, GallevoService.class).putExtra("calledFrom", 1));
        }
      }

      // The wakeup alarm is scheduled only on releases below O, together with the service start
      // above.
      WakeupAlarm.getInstance().scheduleWakeup(this.appContext);
    }

    // The settings check runs on the location monitor's executor, not the caller's thread.
    new LocationStateMonitor.SettingsCheckTask(appContext, locationMonitor.sdkState, true)
        .executeOnExecutor(locationMonitor.executorService, new Void[0]);

    // The current permission state is pushed to the monitor on every start, so it does not depend
    // on a later permission broadcast.
    boolean hasPermission = LocationStateMonitor.hasLocationPermission(appContext);
    locationMonitor.notifyPermissionChange(appContext, hasPermission);
    // isSetup looks for the PendingIntent behind this alarm, so without this step isSetup keeps
    // returning false even after the external flag is set.
    SetupAlarm.scheduleSetupAlarm(this.appContext);
  }

  /**
   * The fallback tracker starts only when the mode is AUTO_ON and the server config's trip start
   * detection mode is FallbackNoPowerLocation. The stored sdk config must be present, since its
   * trip info is read without a null check.
   */
  public final void startFallbackIfNeeded() {
    if (driverStore.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON) {
      TripStartDetectionModeAndroid tripDetectionMode =
          driverStore.getSdkConfig().getTripInfo().getTripStartDetectionMode();
      if (tripDetectionMode == TripStartDetectionModeAndroid.FallbackNoPowerLocation) {
        synchronized (fallbackLock) {
          getFallbackTracker().start();
        }
      }
    }
  }

  @AnyThread
  public static void addDriveCategoryFeedback(
      @NonNull final Context context,
      @NonNull final String driveId,
      @NonNull final GallevoFeedback.DriveCategory driveCategory) {
    runOnWorker(new OperationTask(null) {
      @Override
      public GallevoOperationResult execute() {
        final TripFeedback feedback = new TripFeedback();
        feedback.timestamp = Clock.getTimestamp();
        try {
          feedback.tripTimestamp = Long.parseLong(driveId);
        } catch (NumberFormatException e) {
          return GallevoOperationResult.createError(
              GallevoErrorCode.GALLEVO_SDK_ERROR,
              "Invalid driveId: " + driveId + ". Feedback ignored"
          );
        }

        // The category is applied before the setup check, so an invalid drive id is reported even
        // when the SDK is not set up.
        applyDriveCategory(feedback, driveCategory);

        GallevoImpl instance = getOrCreate(context);
        if (instance == null) {
          return GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call addDriveCategoryFeedback before setup.");
        }

        // The feedback time is also stored in the preferences before the data point is written and
        // flushed.
        instance.driverStore.setFeedbackTimestamp(feedback.timestamp);

        final DataStore dataStore = instance.database;
        GallevoLog.debug("Saving feedback: " + feedback.toString());
        dataStore.addDataPoint(feedback);
        instance.database.flushIfNeeded(true);
        return GallevoOperationResult.createSuccess();
      }
    });
  }

  @VisibleForTesting
  static void applyDriveCategory(
      TripFeedback feedback,
      @NonNull GallevoFeedback.DriveCategory driveCategory) {
    feedback.falseTrip = false;
    switch (driveCategory) {
      case CAR:
        feedback.transportationMode = ZDRTransportationMode.Car;
        break;
      case CAR_DRIVER:
        feedback.travelerMode = ZDRTravelerMode.Driver;
        feedback.transportationMode = ZDRTransportationMode.Car;
        break;
      case CAR_PASSENGER:
        feedback.travelerMode = ZDRTravelerMode.Passenger;
        feedback.transportationMode = ZDRTransportationMode.Car;
        break;
      case TRAIN:
        feedback.transportationMode = ZDRTransportationMode.Train;
        break;
      case BUS:
        feedback.transportationMode = ZDRTransportationMode.Bus;
        break;
      case BICYCLE:
        feedback.transportationMode = ZDRTransportationMode.Bicycle;
        break;
      case FOOT:
        feedback.transportationMode = ZDRTransportationMode.OnFoot;
        break;
      case MOTORCYCLE:
        feedback.transportationMode = ZDRTransportationMode.Motorcycle;
        break;
      case TRANSIT:
        feedback.transportationMode = ZDRTransportationMode.Transit;
        break;
      case INVALID:
        feedback.falseTrip = true;
        break;
      case NOT_CAR:
        feedback.transportationMode = ZDRTransportationMode.NotCar;
        break;
      case OTHER:
        feedback.transportationMode = ZDRTransportationMode.Other;
        break;
      default:
        throw new UnsupportedOperationException();
    }
  }

  /**
   * Adds feedback for an event
   */
  public static void addEventFeedback(
      @NonNull final Context context,
      @NonNull final String driveId,
      final long eventTimestamp,
      @NonNull final GallevoEventType eventType,
      final boolean truePositive) {
    runOnWorker(new OperationTask(null) {
      @Override
      public GallevoOperationResult execute() {
        final EventFeedback feedback = new EventFeedback();
        feedback.timestamp = Clock.getTimestamp();
        try {
          feedback.tripTimestamp = Long.parseLong(driveId);
        } catch (NumberFormatException e) {
          return GallevoOperationResult.createError(
              GallevoErrorCode.GALLEVO_SDK_ERROR,
              "Invalid driveId: " + driveId + ". Feedback ignored."
          );
        }
        feedback.eventTimestamp = eventTimestamp;
        feedback.falseEvent = !truePositive;
        // The public event type is converted to the stored ZDR event type before the setup check
        // runs.
        feedback.eventType = DataTypeMapper.toZDREventType(eventType);

        GallevoImpl instance = getOrCreate(context);
        if (instance == null) {
          return GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call addEventFeedback before setup.");
        }
        instance.driverStore.setFeedbackTimestamp(feedback.timestamp);
        final DataStore dataStore = instance.database;
        GallevoLog.debug("Saving feedback: " + feedback.toString());
        dataStore.addDataPoint(feedback);
        instance.database.flushIfNeeded(true);
        return GallevoOperationResult.createSuccess();
      }
    });
  }

  /**
   * Full teardown: teardownInternal stops trips, detection, jobs and storage, then the wakeup
   * alarm is cancelled, the service is stopped and all preferences are cleared. It returns success
   * even when the SDK was not set up. The singleton itself is left to the caller to drop.
   */
  final GallevoOperationResult teardownSdk(final Context context) {

    GallevoOperationResult gallevoOperationResult;

    // If we are not setup, then short circuit
    if (!SdkPreferences.getInstance(context).isSdkSetupInternally()) {
      GallevoLog.debug("Calling teardown: SDK not setup or already torn down.");
      gallevoOperationResult = GallevoOperationResult.createSuccess();
    } else {
      final SdkLog sdkLog = SdkLog.newSdkLog(SdkLog.LogLevel.INFO, "SDK teardown",
          getClass().getSimpleName(), "teardown");
      // The teardown log is dispatched before teardownInternal closes the data store.
      LogDispatcher.dispatchLog(sdkLog);

      // Immediately tear down any trips and drives
      teardownInternal(context);

      // Cancel the wakeup alarm
      WakeupAlarm.getInstance().cancelWakeup(context);

      //Stop gallevo service from running
      context.stopService(new Intent(context, GallevoService.class));

      // Clear out SharedPreferences and internal state
      driverStore.clear();

      GallevoLog.info("Gallevo is torn down.");
      GallevoOperationResult result = GallevoOperationResult.createSuccess();
      gallevoOperationResult = result;
    }
    return gallevoOperationResult;
  }

  /**
   * Releases the SDK's runtime resources and marks the SDK as not set up.
   */
  final void teardownInternal(final Context context) {

    // If we are not setup, then short circuit
    if (!SdkPreferences.getInstance(context).isSdkSetupInternally()) {
      GallevoLog.debug("Calling teardownInternal: SDK not setup or already torn down.");
      return;
    }

    // Tear down any active trips, provided we have initialized a non-null trip tracker
    if (driveTracker != null){
      driveTracker.stopAndReset();
      driveTracker = null;
    }

    // Stop running trip service
    TripServiceStarter.startTripService(this.appContext, 3);

    // Stop monitoring for drive events
    getAutoDetector().stop();
    autoDetector = null;

    getFallbackTracker().stop();
    fallbackTracker = null;

    metricsCollector.unregister(LocalBroadcaster.getInstance(metricsCollector.context));
    metricsCollector.enabled = false;

    GallevoJobScheduler gallevoJobScheduler = GallevoJobScheduler.getInstance(context);
    // For each job type, both its tag and its required tag are cancelled, and the type is added to
    // the scheduler's pendingJobTypes.
    for (GallevoJobScheduler.JobType jobType : GallevoJobScheduler.JobType.values()) {
      gallevoJobScheduler.dispatcher.cancel(jobType.getTag());
      gallevoJobScheduler.dispatcher.cancel(jobType.getRequiredTag());
      gallevoJobScheduler.pendingJobTypes.add(jobType);
    }
    gallevoJobScheduler.dispatcher.cancel("gallevo_lame_duck");
    GallevoJobService.cancelAllJobs();

    if (database != null) {
      // The store is flushed before it is closed so that queued points such as teardown data are
      // written to storage.
      database.flushIfNeeded(true);
      database.closeStore();
      DataStore.clear();
      database = null;
    }

    if (null != executorService) {
      // shutdownNow interrupts the running task and discards queued ones; the next getExecutor
      // call creates a new executor.
      executorService.shutdownNow();
      executorService = null;
    }

    if (locationMonitor.settingsTask != null) {
      locationMonitor.settingsTask.cancel(true);
    }
    locationMonitor = null;

    AlarmManager alarmManager = SetupAlarm.getAlarmManager(this.appContext);
    GallevoLog.debug("Stopping setupAlarm");
    alarmManager.cancel(SetupAlarm.getSetupIntent(this.appContext));

    // Both flags are cleared here and the preference memory cache is dropped, so later reads go
    // back to stored values.
    SdkPreferences.getInstance(context).setSdkSetupExternally(false);
    SdkPreferences.getInstance(context).setSdkSetupInternally(false);
    SdkPreferences.clearMemoryCache();
  }

  /**
   * Saves the mode in the stored configuration, announces it with a local broadcast, then starts
   * or stops detection. AUTO_ON starts the auto detector and also the fallback tracker when
   * isNoPowerFallback agrees; any other mode stops both. It returns success whenever it completes.
   * The stored configuration must exist, since it is read without a null check.
   */
  private GallevoOperationResult applyDriveDetectionMode(Context appContext,
      GallevoDriveDetectionMode driveDetectionMode) {

    GallevoConfiguration config = driverStore.getConfiguration();
    GallevoLog.debug("Setting driveDetectionMode to %s", driveDetectionMode.name());
    config.setDriveDetectionMode(driveDetectionMode);

    SdkPreferences.getInstance(appContext).saveConfiguration(config);

    Intent intent = new Intent();
    intent.setAction("com.gallevo.sdk.DriveDetectionMode");
    intent.putExtra("DRIVE_DETECTION_MODE_EXTRA_KEY", driveDetectionMode);
    LocalBroadcaster.getInstance(appContext).sendBroadcast(intent);

    if (driveDetectionMode == GallevoDriveDetectionMode.AUTO_ON) {
      getAutoDetector().start();
      if (NoPowerLocationUpdateReceiver.isNoPowerFallback(driverStore)) {
        getFallbackTracker().start();
      }
    } else {
      getAutoDetector().stop();
      getFallbackTracker().stop();
    }

    return GallevoOperationResult.createSuccess();
  }

  @AnyThread
  public static void setDriveDetectionMode(final Context context, final GallevoDriveDetectionMode driveDetectionMode, final GallevoOperationCallback callback) {
    prepareSdk(context);
    runOnWorker(new OperationTask(callback) {
      @Override
      public GallevoOperationResult execute() {
        final GallevoImpl instance = getOrCreate(context);
        GallevoOperationResult gallevoOperationResult;
        if (instance == null) {
          GallevoOperationResult result = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call setGallevoDriveDetectionMode before setup."
          );
          SdkUtils.logFailure(result);
          gallevoOperationResult = result;
        } else {
          gallevoOperationResult = instance.applyDriveDetectionMode(context, driveDetectionMode);
        }

        return gallevoOperationResult;
      }
    });
  }

  /**
   * Starts an insurance period
   *
   * @param insurancePeriod The ZDRInsurancePeriod to start.
   * @param callback        callback
   */
  @AnyThread
  public static void startInsurancePeriod(final Context context,
                                          final ZDRInsurancePeriod insurancePeriod,
                                          @Nullable final GallevoOperationCallback callback) {
    prepareSdk(context);
    runOnWorker(new OperationTask(callback) {

      @Override
      @Nullable
      public GallevoOperationResult execute() {
        GallevoOperationResult result;
        if (!isSetup(context)) {
          result = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call startInsurancePeriod before setup.");
          SdkUtils.logFailure(result);
        } else {
          final SdkPreferences store = getStore(context);
          if (store.getInsurancePeriod() == insurancePeriod) {
            // NOOP with CallBack.
            result = GallevoOperationResult.createSuccess();
          } else {
            result = startInsurancePeriodInternal(context, insurancePeriod);
          }
        }
        return result;
      }
    });
  }

  /**
   * Start an insurance period and a drive
   *
   * @param trackingId      The tracking id of the drive. Can be null. If it is non-null, the
   *                        string must contain only alphanumeric characters or hyphens; spaces,
   *                        punctuation, and other symbols are not allowed.
   * @param insurancePeriod The ZDRInsurancePeriod to start.
   * @param callback        callback
   */
  @AnyThread
  public static void startDriveWithInsurance(final Context context, final String trackingId,
                                             @NonNull final ZDRInsurancePeriod
                                                 insurancePeriod,
                                             @Nullable final GallevoOperationCallback callback) {
    prepareSdk(context);

    runOnWorker(new OperationTask(callback) {
      @Nullable
      @Override
      public GallevoOperationResult execute() {
        GallevoLog.debug("Calling startDriveWithInsurance%s with %s",
            insurancePeriod.name(), trackingId);
        GallevoOperationResult result;
        if (!isSetup(context)) {
          result = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call startInsurancePeriod before setup.");
          SdkUtils.logFailure(result);
        } else {
          final SdkPreferences store = getStore(context);
          String truncatedTrackingId = trackingId == null ?
            null :
            trackingId.substring(0, Math.min(trackingId.length(), 64));
          if (store != null && store.getInsurancePeriod() == insurancePeriod &&
              truncatedTrackingId != null &&
              truncatedTrackingId.equals(store.getTrackingId())) {
            // NOOP with CallBack.
            result = GallevoOperationResult.createSuccess();
          } else {
            // A failure while switching periods skips the drive start and is returned as is.
            result = startInsurancePeriodInternal(context, insurancePeriod);
            if (result.isSuccess()) {
              GallevoImpl instance = GallevoImpl.getOrCreate(
                  context);
              if (instance == null) {
                result = GallevoOperationResult.createError(
                    GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call startInsurancePeriod before setup.");
                SdkUtils.logFailure(result);
              } else {
                // The untruncated tracking id is passed on; startDriveInternal validates and
                // truncates it itself.
                result = startDriveInternal(instance, context, trackingId);
              }
            }
          }
        }

        return result;
      }
    });
  }

  /**
   * Stops the currently active insurance period.
   *
   * @param callback callback
   */
  @AnyThread
  public static void stopInsurancePeriod(@NonNull final Context context,
                                         @Nullable final GallevoOperationCallback callback) {
    prepareSdk(context);
    runOnWorker(new OperationTask(callback) {
      @Override
      @Nullable
      public GallevoOperationResult execute() {

        GallevoOperationResult result;

        if (!isSetup(context)) {
          result = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call stopInsurancePeriod before setup.");
          SdkUtils.logFailure(result);
        } else {
          result = stopInsurance(context);
        }

        return result;
      }
    });
  }

  /**
   * Explicitly start a drive
   * @param context the Android context
   * @param trackingId the tracking id of the drive
   * @param callback callback
   */
  @AnyThread
  public static void startDrive(final Context context, final String trackingId,
                                  @Nullable final GallevoOperationCallback callback) {
    prepareSdk(context);
    runOnWorker(new OperationTask(callback) {
      @Nullable
      @Override
      public GallevoOperationResult execute() {
        GallevoLog.debug("Calling startDrive with %s", trackingId);
        GallevoOperationResult result;
        GallevoImpl instance = getOrCreate(context);
        if (instance == null) {
          result = GallevoOperationResult.createError(
            GallevoErrorCode.SDK_NOT_SETUP,
            "Cannot call startDrive before setup.");
          SdkUtils.logFailure(result);
        } else {
          result = startDriveInternal(instance, context, trackingId);
        }
        return result;
      }
    });
  }

  /**
   * Explicitly stop a drive
   * @param context the Android context
   * @param trackingId the tracking id of the drive
   * @param callback callback
   */
  @AnyThread
  public static void stopDrive(final Context context, final String trackingId,
                                @Nullable final GallevoOperationCallback callback) {
    prepareSdk(context);
    runOnWorker(new OperationTask(callback) {
      @Nullable
      @Override
      public GallevoOperationResult execute() {
        GallevoLog.debug("Calling stopDrive with %s", trackingId);
        GallevoOperationResult result;
        GallevoImpl instance = getOrCreate(context);
        if (instance == null) {
          result = GallevoOperationResult.createError(
            GallevoErrorCode.SDK_NOT_SETUP,
            "Cannot call stopDrive before setup.");
          SdkUtils.logFailure(result);
        } else {
          result = instance.stopDriveTracking(context, trackingId);
        }
        return result;
      }
    });
  }

  /**
   * Compares the tracking id, truncated to 64 characters, with the stored one. A match with a
   * running tracker stops the manual drive and clears the stored id. A match with no tracker
   * returns NO_MANUAL_DRIVE and keeps the stored id. A mismatch returns NO_MANUAL_DRIVE when
   * nothing is stored and INVALID_TRACKING_ID otherwise. For example, stored "trip-1" with
   * argument "trip-2" gives INVALID_TRACKING_ID with both ids in the message.
   */
  private GallevoOperationResult stopDriveTracking(Context context, final String trackingId) {

    LooperAssertions.assertOnExpectedLooper();

    GallevoOperationResult result;

    // First, check if SDK is setup
    if (!isSetup(context)) {
      result = GallevoOperationResult.createError(
          GallevoErrorCode.SDK_NOT_SETUP, "Cannot call stopDrive before setup.");
      SdkUtils.logFailure(result);
      return result;
    }

    // Next, check if trackingId is invalid
    if (trackingId == null || "".equals(trackingId)) {
      result =  GallevoOperationResult.createError(
          GallevoErrorCode.INVALID_TRACKING_ID,
          "Tracking id of a drive cannot be null or empty.");
      SdkUtils.logFailure(result);
      return result;
    }

    // The same 64-character truncation is used in startDriveInternal, so ids longer than 64
    // characters match on their first 64 characters.
    String truncatedTrackingId = trackingId.substring(
        0,
        Math.min(trackingId.length(), 64));
    String currentTrackingId = driverStore.getTrackingId();

    if (truncatedTrackingId.equals(currentTrackingId)) {
      if (driveTracker != null) {
        driveTracker.stopManualDrive();
        GallevoLog.debug("Stopping manual drive");

        driverStore.setTrackingId(null);
        result = GallevoOperationResult.createSuccess();
        return result;
      } else {
        // No active drive present
        result = GallevoOperationResult.createError(
            GallevoErrorCode.NO_MANUAL_DRIVE,
            String.format(Locale.US,
                "No active drive present. stopDrive() for tracking id %1$s ignored.",
                truncatedTrackingId));
        return result;
      }
    } else {
      if (currentTrackingId == null) {
        // Called stopDrive, without calling startDrive
        result = GallevoOperationResult.createError(
            GallevoErrorCode.NO_MANUAL_DRIVE,
            String.format(
                Locale.US,
                "No active drive present. stopDrive() for tracking id %1$s ignored.",
                truncatedTrackingId));
      } else {
        // Tracking id does not match
        String message = String.format(
            Locale.US,
            "Tracking id sent (%1$s) to stopDrive does not match the tracking id sent to " +
                "startDrive (%2$s). This is a no-op.",
            truncatedTrackingId,
            currentTrackingId);
        result = GallevoOperationResult.createError(
            GallevoErrorCode.INVALID_TRACKING_ID,
            message
        );
      }
      SdkUtils.logFailure(result);
      return result;
    }
  }

  /**
   * Starts a session with the given id.
   *
   * @param context   Any {@link android.content.Context}.
   * @param sessionId The session id. The string must contain only alphanumeric characters
   *                  or hyphens; spaces, punctuation, and other symbols are not allowed.
   * @return {@link com.gallevo.sdk.GallevoOperationResult} object. This object will contain
   *         {@link com.gallevo.sdk.GallevoErrorCode} if the operation result
   *         is unsuccessful. The gallevoErrorCode in the result can be either of
   *
   *         {@link com.gallevo.sdk.GallevoErrorCode#SDK_NOT_SETUP}
   *         {@link com.gallevo.sdk.GallevoErrorCode#INVALID_SESSION_ID}
   */
  @AnyThread
  public static GallevoOperationResult startSession(Context context, String sessionId) {
    prepareSdk(context);
    final SdkPreferences store = SdkPreferences.getInstance(context);
    GallevoOperationResult result;
    if (!isSetup(context) || store == null) {
      result = GallevoOperationResult.createError(
          GallevoErrorCode.SDK_NOT_SETUP, "Cannot call startSession before setup.");
      SdkUtils.logFailure(result);
    } else if (sessionId == null || "".equals(sessionId)) {
      result = GallevoOperationResult.createError(
          GallevoErrorCode.INVALID_SESSION_ID,
          "Session id cannot be null or empty.");
      SdkUtils.logFailure(result);
    } else if (!SdkUtils.isValidInputParameter(sessionId)) {
      result = GallevoOperationResult.createError(
          GallevoErrorCode.INVALID_SESSION_ID,
          "Not a valid session id. Please look at Gallevo.isValidInputParameter(String) " +
              "for list of disallowed characters in session id.");
      SdkUtils.logFailure(result);
    } else {
      final String truncatedSessionId = sessionId.substring(0, Math.min(sessionId.length(), 64));
      GallevoLog.debug("Starting session with id : " + truncatedSessionId);
      store.setSessionId(truncatedSessionId);
      result = GallevoOperationResult.createSuccess();
    }
    return result;
  }

  @AnyThread
  public static GallevoOperationResult stopSession(Context context) {
    prepareSdk(context);
    final SdkPreferences store = SdkPreferences.getInstance(context);
    GallevoOperationResult result;
    if (!isSetup(context) || store == null) {
      result = GallevoOperationResult.createError(
          GallevoErrorCode.SDK_NOT_SETUP, "Cannot call stopSession before setup.");
      SdkUtils.logFailure(result);
    } else {
      GallevoLog.debug("Stopping session");
      store.setSessionId(null);
      result = GallevoOperationResult.createSuccess();
    }
    return result;
  }

  /**
   * Shared by stopInsurancePeriod and startInsurancePeriodInternal. It sets AUTO_OFF, stops a
   * tracked manual drive when getGallevoState reports a drive in progress, writes an End event for
   * any stored period and clears the period. It succeeds when no period is active. If stopping the
   * drive fails, that error is returned and the period stays stored with no End event.
   */
  private static GallevoOperationResult stopInsurance(final Context context) {

    GallevoOperationResult result;

    final GallevoImpl instance = getOrCreate(context);
    if (instance == null) {
      result = GallevoOperationResult.createError(
          GallevoErrorCode.SDK_NOT_SETUP,
          "Cannot call stopInsurancePeriod before setup.");
      SdkUtils.logFailure(result);
      return result;
    }
    GallevoOperationResult setDriveDectionResult = instance
        .applyDriveDetectionMode(context, GallevoDriveDetectionMode.AUTO_OFF);
    if (!setDriveDectionResult.isSuccess()) {
      result = GallevoOperationResult.createError(
          GallevoErrorCode.SDK_NOT_SETUP,
          "Cannot call stopInsurancePeriod before setup.");
      SdkUtils.logFailure(result);
      return result;
    }

    final SdkPreferences store = getStore(context);
    // getGallevoState returns null unless isSetup holds, and in that case no manual drive is
    // stopped.
    final GallevoState gallevoState =
        getGallevoState(context);
    // if an active drive is tracked, stop it (an automatic drive, without a tracking id, is ended
    // by the AUTO_OFF above)
    if (gallevoState != null && gallevoState.isDriveInProgress && store.getTrackingId() != null) {
      result = instance
        .stopDriveTracking(context, store.getTrackingId());
      if (!result.isSuccess()) {
        return result;
      }
    }

    final ZDRInsurancePeriod insurancePeriod = store.getInsurancePeriod();
    // An End event is written only when a period is stored; the stored period is cleared in every
    // case.
    if (insurancePeriod != null) {
      final InsurancePeriodEvent event = new InsurancePeriodEvent(insurancePeriod,
          Clock.getTimestamp(), ZDRInsuranceEventType.End);
      instance.database.addDataPoint(event);
      instance.database.flushIfNeeded(true);
    }
    store.setInsurancePeriod(null);
    GallevoLog.debug("Stopping insurance period");
    result = GallevoOperationResult.createSuccess();
    return result;
  }

  /**
   * Returns whether setup was completed and the setup alarm is scheduled.
   *
   * @param context .
   * @return .
   */
  @AnyThread
  public static boolean isSetup(Context context) {
    final boolean setupCalled = SdkPreferences.getInstance(context).isSdkSetupExternally();
    if (setupCalled) {
      // check to see if the alarm is set.
      final Context appContext = context.getApplicationContext();
      final Intent intent = new Intent(appContext, SetupReceiver.class);
      final PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 0, intent,
          PendingIntent.FLAG_NO_CREATE);
      return alarmIntent != null;
    }
    return false;
  }

  /**
   * Returns the current state of the SDK, or null if the SDK is not set up.
   * See {@link GallevoState} for more details.
   */
  @AnyThread
  public static GallevoState getGallevoState(Context context) {
    GallevoState state = null;
    prepareSdk(context);
    if (isSetup(context)) {
      final GallevoState newState = new GallevoState();

      final SdkPreferences store = SdkPreferences.getInstance(context);

      // the stored configuration serves as a presence indicator.
      final GallevoConfiguration configuration =
          (store == null) ? null : store.getConfiguration();

      if (configuration != null) {
        newState.gallevoConfiguration = configuration;
        if (SdkPreferences.getInstance(context) != null) {
          newState.isForegroundService = TripService
              .isTripServiceInForeground();

          final GallevoImpl gallevoImplInstance = GallevoImpl.peekInstance();
          newState.isDriveInProgress = gallevoImplInstance != null &&
              gallevoImplInstance.getActiveDriveInfo() != null;
          state = newState;
        }
      }
    }
    return state;
  }

  @AnyThread
  public static GallevoOperationResult sendDebugReport(final Context context) {
    prepareSdk(context);
    GallevoLog.debug("GallevoImpl: sendDebugReport");
    final long timestamp = Clock.getTimestamp();
    final SdkPreferences store = SdkPreferences.getInstance(context);
    GallevoOperationResult result;
    if (!isSetup(context) || store == null) {
      result = GallevoOperationResult.createError(
          GallevoErrorCode.SDK_NOT_SETUP, "Cannot call send debug report before setup.");
    } else {
      store.setDebugTimestamp(timestamp);
      ThreadDispatcher.postWhenReady(context, new Runnable() {
        @Override
        public void run() {
          final GallevoImpl gallevoInstance =
              getOrCreate(context);
          if (gallevoInstance != null) {
            UploadScheduler.schedule(context, gallevoInstance.getExecutor());
          }
        }
      });
      result = GallevoOperationResult.createSuccess();
    }
    return result;
  }

  @AnyThread
  public static void wipeOut(Context context, @Nullable GallevoOperationCallback callback) {
    prepareSdk(context);
    runOnWorker(new OperationTask(callback) {
      @Override
      public GallevoOperationResult execute() {

        GallevoOperationResult result;

        // Only wipe out data once the SDK has been torn down.
        if (isSetup(context)) {
          GallevoLog.debug("Wipe out request denied since SDK is setup");
          result = GallevoOperationResult
            .createError(
              GallevoErrorCode.GALLEVO_SDK_NOT_TORN_DOWN,
              "Cannot wipe out while sdk is running.");
        } else {
          SdkPreferences.getInstance(context).clear();
          for (String db : context.databaseList()) {
            if (db.startsWith("com.gallevo.sdk.db.")) {
              context.deleteDatabase(db);
            }
          }
          result = GallevoOperationResult.createSuccess();
        }


        return result;
      }
    });
  }

  @AnyThread
  public static void triggerMockAccident(Context context, GallevoAccidentConfidence level,
                                         GallevoOperationCallback callback) {
    prepareSdk(context);
    runOnWorker(new OperationTask(callback) {
      @Nullable
      @Override
      public GallevoOperationResult execute() {
        GallevoLog.debug("Triggering mock accident with %s", level.name());
        GallevoImpl instance = getOrCreate(context);
        GallevoOperationResult result;
        if (instance == null) {
          result = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot trigger mock accident before setup.");
          SdkUtils.logFailure(result);

        } else {
          result = triggerMockAccidentInternal(instance, context, level);
        }
        return result;
      }
    });
  }

  /**
   * Retrieve the immutable {@link ActiveDriveInfo} only if a drive is currently active.
   * Return null if not.
   */
  @AnyThread
  public final ActiveDriveInfo getActiveDriveInfo() {
    return driveState == null ? null : driveState.activeDriveInfo;
  }

  @AnyThread
  public static SdkPreferences getStore(Context context) {
    return SdkPreferences.getInstance(context);
  }

  @AnyThread
  @NonNull
  public final ScheduledExecutorService getExecutor() {
    if (executorService == null) {
      executorService = new ScheduledThreadPoolExecutor(1);
    }
    return executorService;
  }

  @NonNull
  private GoogleApiManager getAutoDetector() {
    if (autoDetector == null) {
      autoDetector = SensorManagerFactory.createGoogleApiManager(appContext);
    }
    return autoDetector;
  }

  @NonNull
  private NoPowerLocationManager getFallbackTracker() {
    if (fallbackTracker == null) {
      fallbackTracker = SensorManagerFactory.createNoPowerManager(appContext);
    }
    return fallbackTracker;
  }

  /**
   * Runs the task in background and invokes the callback on the app thread
   */
  @AnyThread
  private static void runOnWorker(@NonNull final OperationTask task) {
    final Handler handler = SdkUtils.createMainHandler();
    ThreadDispatcher.postToWorker(new Runnable() {
      @Override
      public void run() {
        final GallevoOperationResult result = task.execute();
        boolean succeeded = handler.post(new Runnable() {
              @Override
              public void run() {
                if (task.callback != null) {
                  task.callback.onCompletion(result);
                }
              }
            }
        );
        if (!succeeded) {
          GallevoLog.debug("Failed to post result to app handler %s",
              handler.getLooper().getThread().getName());
        }
      }
    });
  }

  public static void dispatchServiceCommand(Context context, int command) {
    synchronized (dispatchLock) {
      TripServiceStarter.startTripService(context, command);
    }
  }

  /**
   * Sends the service command on every call. A tracker is built only when none exists, using the
   * detection mode stored at that moment, and only that new tracker receives the trip state, id
   * and reason. A running tracker ignores them. The wakeup alarm is scheduled on every call.
   */
  public final void startTripTracking(final int command,
                                      final com.gallevo.sdk.detection.TripState tripState,
                                      final String tripId,
                                      ZDRTripStartReason reason) {

    dispatchServiceCommand(appContext, command);
    if (null == driveTracker) {
      GallevoDriveDetectionMode driveDetectionMode = driverStore
          .getConfiguration().getGallevoDriveDetectionMode();
      driveTracker = new TripManager(appContext, driveDetectionMode,
          database, locationMonitor, getExecutor());
      driveTracker.handlePartialTrip(tripState, tripId, reason);
    }

    // schedule the wakeup alarm
    WakeupAlarm.getInstance().scheduleWakeup(appContext);
  }

  /**
   * Called by the public entry points such as setup, startDrive and getGallevoState. It queues
   * partial trip recovery for when ThreadDispatcher is ready, so recovery runs later rather than
   * on the caller's thread.
   */
  private static void prepareSdk(final Context context) {
    // Recover any partial trip
    ThreadDispatcher.postWhenReady(context, new Runnable() {
      @Override
      public void run() {
        PartialTripRecovery.recoverPartialTrip(context);
      }
    });
  }

  /**
   * Checks isSetup, a non-empty tracking id and allowed characters, then truncates the id to 64
   * characters. A different stored id is stopped first, and the result of that stop is ignored.
   * For example, stored "a" and new "b" stop "a" and then start "b". With no tracker one is
   * created through startTripTracking with command 2 and a MANUAL_DRIVE state; otherwise the
   * existing tracker starts the manual drive. The truncated id is stored last.
   */
  static GallevoOperationResult startDriveInternal(
      GallevoImpl instance, Context context, String trackingId) {
    LooperAssertions.assertOnExpectedLooper();

    GallevoOperationResult result;
    if (!isSetup(context)) {
      result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
          "Cannot call startDrive before setup.");
      SdkUtils.logFailure(result);
      return result;
    }

    if (trackingId == null || "".equals(trackingId)) {
      result = GallevoOperationResult
        .createError(
          GallevoErrorCode.INVALID_TRACKING_ID, "Tracking id of a drive cannot be null or empty.");
      SdkUtils.logFailure(result);
      return result;
    }

    if (!SdkUtils.isValidInputParameter(trackingId)) {
      result = GallevoOperationResult
        .createError(
          GallevoErrorCode.INVALID_TRACKING_ID,
          "Not a valid tracking id. Please look at Gallevo.isValidInputParameter(String) " +
              "for list of disallowed characters in tracking id."
      );
      SdkUtils.logFailure(result);
      return result;
    }

    final SdkPreferences store = instance.driverStore;
    String newDriveId = trackingId.substring(0, Math.min(trackingId.length(), 64));
    String existingDriveId = store.getTrackingId();
    // if there is an existing drive id, stop it.
    if (existingDriveId != null && !existingDriveId.equals(newDriveId)) {
      instance.stopDriveTracking(context, existingDriveId);
    }

    // start a manual drive.
    if (null == instance.driveTracker) {
      // Building the tracker through startTripTracking also sends command 2 to the trip service
      // and schedules the wakeup alarm.
      instance
          .startTripTracking(
              2,
              com.gallevo.sdk.detection.TripState.MANUAL_DRIVE,
              newDriveId,
              ZDRTripStartReason.Manual);
      // start a manual drive.
      if (null == instance.driveTracker) {
        instance
            .startTripTracking(
                2,
                com.gallevo.sdk.detection.TripState.MANUAL_DRIVE,
                newDriveId,
                ZDRTripStartReason.Manual);
      } else {
        instance.driveTracker.startManualDrive(newDriveId);
      }
    } else {
      instance.driveTracker.startManualDrive(newDriveId);
    }

    // cache the drive id
    store.setTrackingId(newDriveId);
    GallevoLog.debug("Starting drive with tracking id : " + newDriveId);

    result = GallevoOperationResult.createSuccess();
    return result;
  }

  /**
   * Requires isSetup, an active drive and a current location, and each failure is logged and
   * returned. It builds an AccidentDetector bound to the drive's start time, creates accident info
   * for now at the current location with the given confidence, wraps it in a state-layer detector
   * event labelled "Fake Accident", and records it as an Accident event.
   */
  static GallevoOperationResult triggerMockAccidentInternal(GallevoImpl instance,
                                                             Context context,
                                                             GallevoAccidentConfidence level) {

    GallevoOperationResult result = null;
    ActiveDriveInfo activeDriveInfo = null;

    if (!isSetup(context)) {
      result = GallevoOperationResult.createError(
          GallevoErrorCode.SDK_NOT_SETUP,
          "Cannot trigger mock accident before setup.");
    } else {
      activeDriveInfo = instance.getActiveDriveInfo();
      if (activeDriveInfo == null) {
        result = GallevoOperationResult.createError(
            GallevoErrorCode.MOCK_ACCIDENT_ERROR,
            "No trip in progress.");
      }
    }

    if (result != null) {
      SdkUtils.logFailure(result);
      return result;
    }

    final long timestamp = Clock.getTimestamp();
    // The location comes from the active drive info; a drive without any location fix yields
    // MOCK_ACCIDENT_ERROR.
    final LocationPoint location = activeDriveInfo.currentLocation;
    if (null == location) {
      result = GallevoOperationResult.createError(
          GallevoErrorCode.MOCK_ACCIDENT_ERROR,
          "No GPS points found. Ensure that High accuracy mode is enabled in " +
          "Location Settings on this device.");
      SdkUtils.logFailure(result);
      return result;
    }

    ZDREventType eventType = ZDREventType.Accident;
    // The accident config is read (a default one when the server sent none) before the detector is
    // built.
    instance.driverStore.getSdkConfig().getEventData().getEventSummary();
    final LocalBroadcaster localBroadcaster =
        LocalBroadcaster.getInstance(instance.appContext);
    // Build an accident detector for the fake accident.
    AccidentDetector accidentDetector =
        new AccidentDetector(
            instance.appContext, instance.database, localBroadcaster, activeDriveInfo.startTimeMillis);
    HashMap<String, Double> payload = new HashMap<>();
    AccidentInfo accidentInfo = accidentDetector
            .createAccidentInfo(timestamp, location, level);

    DetectionContext detectionContext = new DetectionContext();
    String debugInfo = "Fake Accident";
    com.gallevo.sdk.accident.state.AccidentDetector accidentEvent =
        new com.gallevo.sdk.accident.state.AccidentDetector(detectionContext, accidentInfo, payload,
            -1.0, null, debugInfo);

    // The event is recorded with type Accident, and the call reports success once recordAccident
    // returns.
    accidentDetector.recordAccident(accidentEvent, eventType);
    result = GallevoOperationResult.createSuccess();
    return result;
  }
}
