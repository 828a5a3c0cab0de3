package com.gallevo.sdk.cleanup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.AnyThread;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.GallevoBroadcastReceiver;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoNotificationProvider;
import com.gallevo.sdk.data.DataPointMessage;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.SdkKey;
import com.gallevo.sdk.services.GallevoJobScheduler;
import com.gallevo.sdk.thrift.ZDRClientLogLevel;
import com.gallevo.sdk.thrift.ZDRInsurancePeriod;
import com.gallevo.sdk.utilities.GallevoAuthenticateResponse;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lightweight wrapper over SharedPreferences, to store most of Gallevo's core
 * configuration, state, and cache attributes.
 */
public final class SdkPreferences {

  /**
   * This is the one process-wide instance. Its preferences field stays null until getInstance
   * runs, and until then every instance method would fail on that null store.
   */
  private static final SdkPreferences instance = new SdkPreferences();

  /**
   * Wrapper enum for the preference keys we store.
   */
  @VisibleForTesting
  enum PreferenceKey {
    SESSION_ID("gallevo_latest_session_id"),
    INSURANCE_PERIOD("gallevo_insurance_period"),
    TRACKING_ID("gallevo_latest_tracking_id"),
    GALLEVO_CONFIGURATION("gallevo_configuration"),
    LAST_AUTHENTICATION_SUCCESS_TIMESTAMP("gallevo_last_authentication_success"),
    GALLEVO_CONFIG_VERSION("gallevo_config_version"),
    APP_INTENT_SERVICE("gallevo_app_intent_service"),
    NOTIFICATION_PROVIDER_CLASS("gallevo_notification_provider"),
    GALLEVO_SDK_CONFIG("gallevo_sdk_config"),
    LAST_SAVED_DRIVER_KEY("last_saved_driver_key"),
    DEBUG_TIMESTAMP("debug_timestamp"),
    FEEDBACK_TIMESTAMP("gallevo_latest_feedback_timestamp"),
    LAST_SDK_METRIC_TIMESTAMP("gallevo_last_sdk_metric_timestamp"),
    /**
     * The four job timestamps below use the scheduler's job tags as their preference keys.
     * Renaming a tag therefore orphans the value that was already stored.
     */
    LAST_UPLOAD_JOB_TIMESTAMP(GallevoJobScheduler.JobType.UPLOAD.getTag()),
    LAST_CLEANUP_JOB_TIMESTAMP(GallevoJobScheduler.JobType.CLEANUP.getTag()),
    LAST_LAME_DUCK_WATERMARK_TIMESTAMP(GallevoJobScheduler.JobType.LAME_DUCK_WATERMARK.getTag()),
    LAST_KILL_SWITCH_POLLER_TIMESTAMP(GallevoJobScheduler.JobType.KILL_SWITCH_POLLER.getTag()),
    MIGRATED("gallevo_migrated"),
    LAST_ACTIVITY("gallevo_last_activity"),
    LAST_ACTIVITY_GENERATED_AT_TIMESTAMP("gallevo_last_activity_generated_at_timestamp"),
    LAST_ACTIVITY_TIMESTAMP("gallevo_last_activity_timestamp"),
    DRIVER_ID("gallevo_driver_id"),
    IS_SDK_SETUP_INTERNALLY("gallevo_is_sdk_setup_internally"),
    IS_SDK_SETUP_EXTERNALLY("gallevo_is_sdk_setup_externally"),
    LOCATION_MODE_STATE("location_mode_state"),
    GOOGLE_PLAY_LOCATION_STATE("google_play_location_state"),
    LOCATION_PERMISSION_STATE("location_settings_state"),
    SEND_LOCATION_SETTING_BROADCAST("send_location_setting_broadcast");

    final String value;

    PreferenceKey(String value) {
      this.value = value;
    }
  }

  /**
   * Wrapper enum for the preference keys that are no longer in use.
   */
  @VisibleForTesting
  enum LegacyPreferenceKey {
    GALLEVO_AUTHENTICATION_RESPONSE("gallevo_authentication_response"),
    APPLICATION_KEY_STRING("gallevo_application_key"),
    USERID("gallevo_latest_userid"),
    /**
     * The trailing comma before the semicolon is legal Java and declares no extra constant.
     */
    BUILD_VERSION("kBuildVersionKey"),;

    final String value;

    LegacyPreferenceKey(String value) {
      this.value = value;
    }
  }

  /**
   * These are the only keys copied out of the app's default SharedPreferences when the private
   * store is first created. Keys added later are not part of this migration.
   */
  private static final EnumSet<PreferenceKey> migratedKeys = EnumSet.of(
      PreferenceKey.SESSION_ID,
      PreferenceKey.TRACKING_ID,
      PreferenceKey.GALLEVO_CONFIGURATION,
      PreferenceKey.LAST_AUTHENTICATION_SUCCESS_TIMESTAMP,
      PreferenceKey.GALLEVO_CONFIG_VERSION,
      PreferenceKey.APP_INTENT_SERVICE,
      PreferenceKey.GALLEVO_SDK_CONFIG,
      PreferenceKey.LAST_SAVED_DRIVER_KEY,
      PreferenceKey.DEBUG_TIMESTAMP,
      PreferenceKey.FEEDBACK_TIMESTAMP);

  /**
   * This is the private preferences file that holds every key in PreferenceKey.
   */
  private final static String PREFERENCES_NAME = "com.gallevo.sdk._prefs";

  private SharedPreferences preferences;
  private Boolean sdkSetupInternally;
  private Boolean sdkSetupExternally;
  private Class<? extends GallevoBroadcastReceiver> appIntentServiceClass;
  private Class<? extends GallevoNotificationProvider> notificationProviderClass;
  private String savedDriverKey;
  private String trackingId;
  private String sessionId;
  private ZDRInsurancePeriod insurancePeriod;
  /**
   * In this class -1 means "not loaded or not set", both here and as a stored config version. The
   * getters reload from disk while the field holds -1.
   */
  private int configVersion = -1;
  private DataPointMessage sdkConfig;
  private Long lastAuthenticationSuccessTimestamp;
  private Long debugTimestamp;
  private Long feedbackTimestamp;
  /**
   * -1 doubles as "not loaded", so a stored -1 is read from disk again on every call.
   */
  private long lastSdkMetricTimestamp = -1;
  private String driverId;

  private SdkPreferences() {
  }

  /**
   * Returns the singleton instance of SdkPreferences. This is the only valid and approved way to
   * get a reference to this class. This method is safe to call from any thread.
   *
   * @param context A context from which to source preferences. Preferably an 'Application' context.
   * @return The singleton instance of SdkPreferences
   */
  @AnyThread
  public static synchronized SdkPreferences getInstance(Context context) {

    // Only the first call to getInstance opens the store. That call needs a non-null context, and
    // later calls do not use it.
    if (instance.preferences == null) {
      SharedPreferences preferences =
          context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

      // The migrated flag is read by its raw string, which must stay equal to
      // PreferenceKey.MIGRATED's value, or every start would run the migration again.
      if (!preferences.getBoolean("gallevo_migrated", false)) {
        SharedPreferences oldPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor newPrefsEditor = preferences.edit();

        // A missing configuration in the default preferences is taken to mean there is nothing to
        // move. The flag is still set so this check runs only once per install.
        if (!oldPreferences.contains(PreferenceKey.GALLEVO_CONFIGURATION.value)) {
          newPrefsEditor.putBoolean(PreferenceKey.MIGRATED.value, true);
          newPrefsEditor.apply();
        } else {
          SharedPreferences.Editor editor = oldPreferences.edit();

          // Only the keys in migratedKeys are copied, and only as strings. A key whose old value
          // is not a string throws ClassCastException, so it is neither copied nor removed from
          // the old preferences.
          for (PreferenceKey key : migratedKeys) {
            String keyString = key.value;
            try {
              String value = oldPreferences.getString(keyString, null);
              if (value != null) {
                newPrefsEditor.putString(keyString, value);
              }
              // The old key is removed even when it held no value, so the old preferences keep
              // none of the migrated string keys.
              editor.remove(keyString);
            } catch (ClassCastException ex) {
              // Value is not a string; skip it.
            }
          }

          // Legacy keys are dropped from the old preferences and are never copied to the new file.
          for (LegacyPreferenceKey key : LegacyPreferenceKey.values()) {
            editor.remove(key.value);
          }
          // The new file is written before the old keys are removed. Both use apply(), so neither
          // write blocks the caller.
          newPrefsEditor.putBoolean(PreferenceKey.MIGRATED.value, true);
          newPrefsEditor.apply();
          editor.apply();
        }
      }
      // The preferences field is assigned only after migration, so callers of getInstance never
      // see a half-migrated store. Every later call skips this block. The context of the first
      // call decides which file is used.
      instance.preferences = preferences;
    }

    return instance;
  }

  /**
   * Drops the static in memory cache so that values are reloaded from SharedPreferences.
   */
  public static synchronized void clearMemoryCache() {
    // Only fields set back to null or -1 here are reloaded from disk by their getters. Nothing on
    // disk is touched.
    instance.driverId = null;
    instance.configVersion = -1;
    instance.sdkConfig = null;
    instance.lastAuthenticationSuccessTimestamp = null;
    instance.debugTimestamp = null;
    instance.appIntentServiceClass = null;
    instance.sessionId = null;
    instance.savedDriverKey = null;
    instance.trackingId = null;
    instance.feedbackTimestamp = null;
    instance.notificationProviderClass = null;
    instance.sdkSetupInternally = null;
    instance.sdkSetupExternally = null;
    instance.insurancePeriod = null;
    instance.lastSdkMetricTimestamp = -1;
  }

  /**
   * Removes all keys and values from SdkPreferences.
   */
  @SuppressLint("ApplySharedPref")
  public synchronized void clear() {
    // The memory cache is cleared before the file so the getters cannot serve values that have
    // been erased. commit() writes synchronously, so the file is already empty when this method
    // returns.
    clearMemoryCache();
    SharedPreferences.Editor editor = preferences.edit();
    editor.clear();
    editor.commit();
  }

  /**
   * Convenience API to save a configuration in SdkPreferences, using all the derivative saves.
   *
   * @param config The configuration to save
   */
  public synchronized void saveConfiguration(GallevoConfiguration config) {
    JSONObject json = null;
    // The assignment inside the condition runs only when config is non-null. This lets a null
    // config and a config whose toJson() returns null share one path.
    boolean isJsonNull = config == null || (json = config.toJson()) == null;

    if (isJsonNull) {
      saveValue(PreferenceKey.GALLEVO_CONFIGURATION, null);
      // Version -1 makes getConfiguration return null even though the JSON key is also cleared.
      saveConfigVersion(-1);
    } else {
      String stringJson = json.toString();
      GallevoLog.debug("Saving config json: %s", stringJson);
      saveValue(PreferenceKey.GALLEVO_CONFIGURATION, stringJson);
      // Version 3 is the only format getConfiguration can read. Saving any other number here would
      // make the stored configuration unreadable.
      saveConfigVersion(3);
    }
  }

  /**
   * Convenience API to read the stored configuration object, using all the relevant derivative API
   * calls.
   *
   * @return The stored configuration
   */
  public synchronized GallevoConfiguration getConfiguration() {
    GallevoConfiguration config = null;
    int configVersion = getConfigVersion();
    // A stored version of -1, or no stored version at all, means there is no configuration.
    if (configVersion == -1) {
      return null;
    }
    if (3 == configVersion) {
      String json = loadString(PreferenceKey.GALLEVO_CONFIGURATION);
      if (json != null) {
        try {
          JSONObject jsonObj = new JSONObject(json);
          // If the stored JSON is malformed, the exception is swallowed and the method returns
          // null, just as it does when nothing is stored.
          config = new GallevoConfiguration(jsonObj);
        } catch (JSONException ignore) {
        }

      }
    }
    return config;
  }

  /**
   * Returns mode of detection to be used for data capture
   */
  public synchronized GallevoDriveDetectionMode getDriveDetectionMode() {
    GallevoConfiguration config = getConfiguration();
    return (config == null) ? null : config.getGallevoDriveDetectionMode();
  }

  /**
   * Save configuration version
   *
   * @param configVersion Config Version to be saved
   */
  @VisibleForTesting
  private synchronized void saveConfigVersion(int configVersion) {
    this.configVersion = configVersion;
    saveValue(PreferenceKey.GALLEVO_CONFIG_VERSION, String.valueOf(configVersion));
  }

  /**
   * Getter for ConfigVersion in SdkPreferences
   *
   * @return Integer version of configuration being used by the SDK
   */
  public synchronized int getConfigVersion() {

    if (configVersion == -1) {
      String configVersionString = loadString(PreferenceKey.GALLEVO_CONFIG_VERSION);
      if (configVersionString == null) {
        return -1;
      }
      // A non-numeric stored value throws NumberFormatException to the caller. A stored "-1" is
      // parsed again on every call.
      configVersion = Integer.parseInt(configVersionString);
    }
    return configVersion;
  }

  /**
   * Save DataPointMessage sdk config Inmemory and in sharedPreferences
   *
   * @param sdkConfigMessage to be saved
   */
  @VisibleForTesting
  private synchronized void saveSdkConfig(DataPointMessage sdkConfigMessage) {
    sdkConfig = sdkConfigMessage;
    if (sdkConfigMessage == null) {
      saveValue(PreferenceKey.GALLEVO_SDK_CONFIG, null);
    } else {
      saveValue(PreferenceKey.GALLEVO_SDK_CONFIG, sdkConfigMessage.toJson());
    }
    // The log level is applied on every save, so clearing the SDK config also puts logging back at
    // Info.
    applyLogLevel(sdkConfigMessage);
  }

  /**
   * Utility to return ApplicationId from SDK Key set in {@link DataPointMessage}
   *
   * @return Application Id
   */
  public synchronized String getApplicationId() {
    DataPointMessage sdkConfig = getSdkConfig();
    if (sdkConfig == null) {
      return null;
    }
    if (!sdkConfig.hasSdkKey()) {
      return null;
    }
    // The application id is taken from the stored SDK key, and SdkKey.parse decides what happens
    // with a malformed key.
    return SdkKey.parse(sdkConfig.sdkKey).applicationId;
  }

  private static void applyLogLevel(DataPointMessage sdkConfigMessage) {
    // The level falls back to Info when there is no config, no misc section, or no log level set
    // in it.
    if (sdkConfigMessage == null || sdkConfigMessage.misc == null || !sdkConfigMessage.misc
        .isClientLogLevelSet()) {
      GallevoLog.setLogLevel(ZDRClientLogLevel.Info);
      return;
    }
    GallevoLog.setLogLevel(sdkConfigMessage.misc.clientLogLevel);
  }

  /**
   * Retrieve the saved {@link DataPointMessage}. if not available in memory, load it from
   * sharedPreferences
   *
   * @return Saved Sdk Config
   */
  public synchronized DataPointMessage getSdkConfig() {
    if (sdkConfig == null) {
      String jsonBlob = loadString(PreferenceKey.GALLEVO_SDK_CONFIG);
      if (jsonBlob == null) {
        return null;
      }

      // The log level is also applied when the config is lazily loaded, so a process that never
      // saves a config still gets the configured level.
      sdkConfig = DataPointMessage.fromJson(jsonBlob);
      applyLogLevel(sdkConfig);
      GallevoLog.debug("Sdk Config from SharedPref: %s", jsonBlob);
    }

    return sdkConfig;
  }

  /**
   * Save last successful authentication time in sharedPreferences and memory
   *
   * @param lastAuthenticationSuccessTimestamp last successful authentication time
   */
  @VisibleForTesting
  private synchronized void saveLastAuthenticationSuccessTimestamp(
      Long lastAuthenticationSuccessTimestamp) {
    if (lastAuthenticationSuccessTimestamp == null) {
      saveValue(PreferenceKey.LAST_AUTHENTICATION_SUCCESS_TIMESTAMP, null);
    } else {
      saveValue(PreferenceKey.LAST_AUTHENTICATION_SUCCESS_TIMESTAMP,
          lastAuthenticationSuccessTimestamp.toString());
    }
    this.lastAuthenticationSuccessTimestamp = lastAuthenticationSuccessTimestamp;
  }

  /**
   * Load last successful authentication time either from memory or sharedPreferences
   *
   * @return last successful authentication time
   */
  public synchronized Long getLastAuthenticationSuccessTimestamp() {
    if (lastAuthenticationSuccessTimestamp == null) {
      String lastAuthenticationSuccessTimestampString =
          loadString(PreferenceKey.LAST_AUTHENTICATION_SUCCESS_TIMESTAMP);
      if (lastAuthenticationSuccessTimestampString == null) {
        return null;
      }
      // A timestamp that is not numeric throws NumberFormatException to the caller.
      lastAuthenticationSuccessTimestamp = Long.parseLong(lastAuthenticationSuccessTimestampString);
    }
    return lastAuthenticationSuccessTimestamp;
  }

  /**
   * Save debug timestamp in shared preference
   *
   * @param debugTimestamp debug timestamp to save
   */
  public synchronized void setDebugTimestamp(Long debugTimestamp) {
    if (debugTimestamp == null) {
      saveValue(PreferenceKey.DEBUG_TIMESTAMP, null);
    } else {
      saveValue(PreferenceKey.DEBUG_TIMESTAMP, debugTimestamp.toString());
    }
    this.debugTimestamp = debugTimestamp;
  }

  public synchronized Long getDebugTimestamp() {
    if (debugTimestamp == null) {
      String debugTimestampString = loadString(PreferenceKey.DEBUG_TIMESTAMP);
      if (debugTimestampString == null) {
        return null;
      }
      debugTimestamp = Long.parseLong(debugTimestampString);
    }
    return debugTimestamp;
  }

  /**
   * Set the feedback timestamp
   */
  public synchronized void setFeedbackTimestamp(Long feedbackTimestamp) {
    if (feedbackTimestamp == null) {
      saveValue(PreferenceKey.FEEDBACK_TIMESTAMP, null);
    } else {
      saveValue(PreferenceKey.FEEDBACK_TIMESTAMP, feedbackTimestamp.toString());
    }
    this.feedbackTimestamp = feedbackTimestamp;
  }

  public synchronized Long getFeedbackTimestamp() {
    if (feedbackTimestamp == null) {
      String feedbackTimestampString = loadString(PreferenceKey.FEEDBACK_TIMESTAMP);
      if (feedbackTimestampString == null) {
        return null;
      }
      feedbackTimestamp = Long.parseLong(feedbackTimestampString);
    }
    return feedbackTimestamp;
  }

  /**
   * Save the user's custom intent service class, in memory and in shared preferences.
   *
   * @param clazz The user's custom intent service class.
   */
  public synchronized void setAppIntentServiceClass(
      @Nullable Class<? extends GallevoBroadcastReceiver> clazz) {
    this.appIntentServiceClass = clazz;
    // Only the class name is stored, and it is resolved again through this class's loader when
    // read.
    saveValue(PreferenceKey.APP_INTENT_SERVICE, clazz == null ? null : clazz.getName());
  }

  /**
   * Read the user's custom intent service class, from memory cache or shared preferences.
   *
   * @return The stored class, if available, else null.
   */
  public synchronized Class<? extends GallevoBroadcastReceiver> getAppIntentServiceClass() {
    if (appIntentServiceClass == null) {
      String className = loadString(PreferenceKey.APP_INTENT_SERVICE);
      if (className != null) {
        try {
          // The cast is unchecked. A stored name of some class that does not extend the receiver
          // is not caught here.
          appIntentServiceClass = (Class<? extends GallevoBroadcastReceiver>) getClass()
              .getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
          // Class not available; leave it unset.
        }
      }
    }
    return appIntentServiceClass;
  }

  /**
   * Raw save method to save any key-value pair to SharedPreferences
   *
   * @param key   Preference key to be saved
   * @param value Value to be associated with key
   */
  private void saveValue(PreferenceKey key, String value) {
    // Each call opens its own editor and uses apply(). Writing null removes the key, so a later
    // loadString returns null for it.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key.value, value);
    editor.apply();
  }

  /**
   * Raw load method for a preference key
   *
   * @param key The preference key
   * @return The value stored against the given preference key, if available.
   */
  private String loadString(PreferenceKey key) {
    return preferences.getString(key.value, null);
  }

  /**
   * Save the given session id
   *
   * @param sessionId Latest session id
   */
  public synchronized void setSessionId(String sessionId) {
    this.sessionId = sessionId;
    saveValue(PreferenceKey.SESSION_ID, sessionId);
  }

  /**
   * Save the given insurance period
   *
   * @param insurancePeriod Latest insurance period
   */
  public synchronized void setInsurancePeriod(ZDRInsurancePeriod insurancePeriod) {
    this.insurancePeriod = insurancePeriod;
    saveValue(PreferenceKey.INSURANCE_PERIOD,
        insurancePeriod == null ? null : insurancePeriod.name());
  }

  /**
   * Load the insurance period.
   *
   * @return The latest insurance period that was saved.
   */
  public synchronized ZDRInsurancePeriod getInsurancePeriod() {
    if (insurancePeriod == null) {
      String insurancePeriodStr = loadString(PreferenceKey.INSURANCE_PERIOD);
      if (insurancePeriodStr != null) {
        // valueOf throws IllegalArgumentException if the stored name matches no constant, for
        // example after a constant is renamed.
        insurancePeriod = ZDRInsurancePeriod.valueOf(
            insurancePeriodStr
        );
      }
    }
    return insurancePeriod;
  }


  /**
   * Load the session id.
   *
   * @return The latest saved session id.
   */
  public synchronized String getSessionId() {
    if (sessionId == null) {
      sessionId = loadString(PreferenceKey.SESSION_ID);
    }
    // The value returned here comes straight from disk, not from the cached field.
    return loadString(PreferenceKey.SESSION_ID);
  }

  /**
   * Save the driverKey of latest registered driver.
   *
   * @param driverKey driverKey of latest registered driver.
   */
  public synchronized void setLastSavedDriverKey(String driverKey) {
    this.savedDriverKey = driverKey;
    saveValue(PreferenceKey.LAST_SAVED_DRIVER_KEY, driverKey);
  }

  /**
   * Load the latest saved driver's driverKey.
   *
   * @return The latest saved driverKey.
   */
  public synchronized String getLastSavedDriverKey() {
    if (savedDriverKey == null) {
      savedDriverKey = loadString(PreferenceKey.LAST_SAVED_DRIVER_KEY);
    }
    return savedDriverKey;
  }

  /**
   * Save the trackingId of latest registered driver.
   *
   * @param trackingId Latest tracking id
   */
  public synchronized void setTrackingId(String trackingId) {
    this.trackingId = trackingId;
    saveValue(PreferenceKey.TRACKING_ID, trackingId);
  }

  /**
   * Load the tracking id.
   *
   * @return The latest saved tracking id.
   */
  public synchronized String getTrackingId() {
    if (trackingId == null) {
      trackingId = loadString(PreferenceKey.TRACKING_ID);
    }
    return trackingId;
  }

  /**
   * Store last sent SdkMetrics timestamp in sharedPreferences and static cache
   */
  public synchronized void setLastSdkMetricTimestamp(long timestamp) {
    this.lastSdkMetricTimestamp = timestamp;
    saveValue(PreferenceKey.LAST_SDK_METRIC_TIMESTAMP, String.valueOf(timestamp));
  }

  /**
   * Load last sent SdkMetrics timestamp
   */
  public synchronized long getLastSdkMetricTimestamp() {
    // Without a stored value this returns -1.
    if (lastSdkMetricTimestamp == -1) {
      String lastSdkMetricTimestampString = loadString(PreferenceKey.LAST_SDK_METRIC_TIMESTAMP);
      if (lastSdkMetricTimestampString != null) {
        lastSdkMetricTimestamp = Long.parseLong(lastSdkMetricTimestampString);
      }
    }
    return lastSdkMetricTimestamp;
  }

  /**
   * Saves the timestamp of the last upload job.
   *
   * @param lastUploadTimestamp last upload job timestamp.
   */
  public synchronized void setLastUploadJobTimestamp(long lastUploadTimestamp) {
    // These job timestamps are not cached in memory, so clearMemoryCache has no effect on them and
    // every read goes to disk.
    saveValue(PreferenceKey.LAST_UPLOAD_JOB_TIMESTAMP, String.valueOf(lastUploadTimestamp));
  }

  /**
   * Returns the timestamp of the last UploadJob.
   *
   * @return last upload job timestamp, or -1 if none was saved.
   */
  public synchronized long getLastUploadJobTimestamp() {
    String lastUploadTimestampString = loadString(PreferenceKey.LAST_UPLOAD_JOB_TIMESTAMP);
    if (lastUploadTimestampString != null) {
      return Long.parseLong(lastUploadTimestampString);
    }
    return -1;
  }

  /**
   * Saves the timestamp of the last cleanup job.
   *
   * @param lastCleanupTimestamp last cleanup job timestamp.
   */
  public synchronized void setLastCleanupJobTimestamp(long lastCleanupTimestamp) {
    saveValue(PreferenceKey.LAST_CLEANUP_JOB_TIMESTAMP, String.valueOf(lastCleanupTimestamp));
  }

  /**
   * Returns the timestamp of the last CleanupJob.
   *
   * @return last cleanup job timestamp, or -1 if none was saved.
   */
  public synchronized long getLastCleanupJobTimestamp() {
    String lastCleanupTimestampString = loadString(PreferenceKey.LAST_CLEANUP_JOB_TIMESTAMP);
    if (lastCleanupTimestampString != null) {
      return Long.parseLong(lastCleanupTimestampString);
    }
    return -1;
  }

  /**
   * Saves the timestamp of the last lame duck watermark check.
   *
   * @param lastLameDuckWatermarkTimestamp last lame duck watermark job timestamp.
   */
  public synchronized void setLastLameDuckWatermarkTimestamp(long lastLameDuckWatermarkTimestamp) {
    saveValue(PreferenceKey.LAST_LAME_DUCK_WATERMARK_TIMESTAMP,
        String.valueOf(lastLameDuckWatermarkTimestamp));
  }

  /**
   * Returns the timestamp of the last lame duck watermark check.
   *
   * @return last lame duck watermark job timestamp, or -1 if none was saved.
   */
  public synchronized long getLastLameDuckWatermarkTimestamp() {
    String lastLameDuckWatermarkTimestampString =
        loadString(PreferenceKey.LAST_LAME_DUCK_WATERMARK_TIMESTAMP);
    if (lastLameDuckWatermarkTimestampString != null) {
      return Long.parseLong(lastLameDuckWatermarkTimestampString);
    }
    return -1;
  }

  /**
   * Saves the timestamp of the last kill switch poller run.
   *
   * @param killSwitchPollerTimestamp last kill switch poller job timestamp.
   */
  public synchronized void setLastKillSwitchPollerTimestamp(long killSwitchPollerTimestamp) {
    saveValue(PreferenceKey.LAST_KILL_SWITCH_POLLER_TIMESTAMP,
        String.valueOf(killSwitchPollerTimestamp));
  }

  /**
   * Set the class name of notification provider
   *
   * @param notificationProviderClass class of notification provider
   */
  public synchronized void setNotificationProviderClass(
      Class<? extends GallevoNotificationProvider> notificationProviderClass) {
    this.notificationProviderClass = notificationProviderClass;
    saveValue(PreferenceKey.NOTIFICATION_PROVIDER_CLASS,
        notificationProviderClass == null ? null : notificationProviderClass.getName());
  }

  /**
   * Get the class name of notification provider
   *
   * @return class of notification provider
   */
  public synchronized Class<? extends GallevoNotificationProvider> getNotificationProviderClass() {
    if (this.notificationProviderClass == null) {
      String className = loadString(PreferenceKey.NOTIFICATION_PROVIDER_CLASS);
      if (className != null) {
        try {
          this.notificationProviderClass = (Class<? extends GallevoNotificationProvider>)
              getClass().getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
          // Class not available; leave it unset.
        }
      }
    }
    return this.notificationProviderClass;
  }

  /**
   * Saves the last activity in shared preferences.
   * @param recognizedActivity the activity to save
   */
  public synchronized void saveLastActivity(RecognizedActivity recognizedActivity) {
    // The three values are written with separate apply() calls, so a reader in another process
    // could see only some of them. recognizedActivity must not be null.
    saveValue(PreferenceKey.LAST_ACTIVITY, recognizedActivity.activity);
    saveValue(PreferenceKey.LAST_ACTIVITY_GENERATED_AT_TIMESTAMP,
        String.valueOf(recognizedActivity.generatedAtTimestamp));
    saveValue(PreferenceKey.LAST_ACTIVITY_TIMESTAMP,
        String.valueOf(recognizedActivity.timestamp));
  }

  /**
   * Returns the last saved activity from shared preferences.
   * @return The last activity.
   */
  @Nullable
  public synchronized RecognizedActivity getLastActivity() {
    String activity = loadString(PreferenceKey.LAST_ACTIVITY);
    String timeStampString = loadString(PreferenceKey.LAST_ACTIVITY_TIMESTAMP);
    String generatedAtTimeStampString = loadString(PreferenceKey.LAST_ACTIVITY_GENERATED_AT_TIMESTAMP);
    RecognizedActivity recognizedActivity = null;
    // An activity is rebuilt only when all three parts are stored. If any one is missing, the
    // method returns null.
    if (activity != null && timeStampString != null && generatedAtTimeStampString != null) {
      recognizedActivity = new RecognizedActivity();
      recognizedActivity.activity = activity;
      recognizedActivity.generatedAtTimestamp = Long.parseLong(generatedAtTimeStampString);
      recognizedActivity.timestamp = Long.parseLong(timeStampString);
    }
    return recognizedActivity;
  }

  /**
   * Save the given driverId to shared preferences
   *
   * @param driverId driver id to save
   */
  public synchronized void setDriverId(String driverId) {
    this.driverId = driverId;
    saveValue(PreferenceKey.DRIVER_ID, driverId);
  }

  /**
   * Load the driverId
   *
   * @return driverId previously saved
   */
  public synchronized String getDriverId() {
    if (driverId == null) {
      driverId = loadString(PreferenceKey.DRIVER_ID);
    }
    return driverId;
  }

  /**
   * Save location permission state of host app
   *
   * @param permissionState latest state of permissions given to host app
   */
  public synchronized void setLocationPermissionState(boolean permissionState) {
    saveValue(PreferenceKey.LOCATION_PERMISSION_STATE, String.valueOf(permissionState));
  }

  /**
   * Save location mode state of phone
   *
   * @param locationMode latest state of the locationMode of the phone
   */
  public synchronized void setLocationModeState(int locationMode) {
    saveValue(PreferenceKey.LOCATION_MODE_STATE, String.valueOf(locationMode));
  }

  /**
   * Save google play location state
   *
   * @param play latest state of the google play location state of the phone
   */
  public synchronized void setGooglePlayLocationState(boolean play) {
    saveValue(PreferenceKey.GOOGLE_PLAY_LOCATION_STATE, String.valueOf(play));
  }

  /**
   * Save whether to send location setting state broadcast
   *
   * @param sendLocationSettingsState: whether to send the location setting broadcast
   */
  public synchronized void setSendLocationSettingBroadcast(boolean sendLocationSettingsState) {
    saveValue(PreferenceKey.SEND_LOCATION_SETTING_BROADCAST,
            String.valueOf(sendLocationSettingsState));
  }

  /**
   * Load location mode state of phone
   *
   * @return latest state of the locationMode of the phone
   */
  public synchronized int getLocationModeState() {
    String locationModeString = loadString(PreferenceKey.LOCATION_MODE_STATE);
    // Without a stored value this returns -1.
    return locationModeString != null ? Integer.parseInt(locationModeString) : -1;
  }

  /**
   * Load location permission state of host app
   *
   * @return latest state of permissions given to host app
   */
  public synchronized boolean getLocationPermissionState() {
    String permissionString = loadString(PreferenceKey.LOCATION_PERMISSION_STATE);
    // A missing value counts as false. Boolean.parseBoolean accepts "true" in any case.
    return permissionString != null && Boolean.parseBoolean(permissionString);
  }

  /**
   * Load google play location state of phone
   *
   * @return latest google play location state of phone
   */
  public synchronized boolean getGooglePlayLocationState() {
    String play = loadString(PreferenceKey.GOOGLE_PLAY_LOCATION_STATE);
    return play != null && Boolean.parseBoolean(play);
  }

  /**
   * Load whether location permission is granted or not
   *
   * @return whether location permission is granted or not
   */
  public synchronized boolean isLocationPermissionEnabled() {
    // This reads the same key as getLocationPermissionState and returns the same result.
    String permissionString = loadString(PreferenceKey.LOCATION_PERMISSION_STATE);
    return permissionString != null && Boolean.parseBoolean(permissionString);
  }

  /**
   * Save authentication response into shared preferences.
   *
   * @param authenticationResponse Authenticate Response received from server
   */
  public synchronized void saveAuthenticationResponse(
      GallevoAuthenticateResponse authenticationResponse) {
    // A null response clears the SDK config, the config version and the authentication time
    // together.
    if (authenticationResponse == null) {
      saveSdkConfig(null);
      saveConfigVersion(-1);
      saveLastAuthenticationSuccessTimestamp((Long) null);
      return;
    }
    // Only a network response with status 200 updates anything. Any other response leaves all
    // stored values as they were.
    if (authenticationResponse.isNetworkResponse) {
      if (authenticationResponse.statusCode == 200) {
        saveSdkConfig(authenticationResponse.sdkConfig);
        // Setting version 3 after an authentication makes getConfiguration parse whatever is
        // stored under the configuration key.
        saveConfigVersion(3);
        saveLastAuthenticationSuccessTimestamp(System.currentTimeMillis());
        return;
      }
    }
  }

  /**
   * Return whether SDK has been setup internally
   *
   * @return boolean internalSetup
   */
  public synchronized boolean isSdkSetupInternally() {
    if (sdkSetupInternally == null) {
      String setupInternallyString = loadString(PreferenceKey.IS_SDK_SETUP_INTERNALLY);
      if (setupInternallyString != null) {
        sdkSetupInternally = Boolean.parseBoolean(setupInternallyString);
      }
    }
    // The identity check works because parseBoolean's result is autoboxed through Boolean.valueOf,
    // which returns the shared TRUE instance. A missing value therefore reads as false.
    return sdkSetupInternally == Boolean.TRUE;
  }

  /**
   * Sets whether SDK has been setup internally
   *
   * @param val boolean internalSetup
   */
  public synchronized void setSdkSetupInternally(boolean val) {
    sdkSetupInternally = val;
    saveValue(PreferenceKey.IS_SDK_SETUP_INTERNALLY, String.valueOf(sdkSetupInternally));
  }

  /**
   * Return whether SDK has been setup externally
   *
   * @return boolean externalSetup
   */
  public synchronized boolean isSdkSetupExternally() {
    if (sdkSetupExternally == null) {
      String setupExternallyString = loadString(PreferenceKey.IS_SDK_SETUP_EXTERNALLY);
      if (setupExternallyString != null) {
        sdkSetupExternally = Boolean.parseBoolean(setupExternallyString);
      }
    }
    // A missing value leaves the field null, so every call returns false and reads the disk again.
    return sdkSetupExternally == Boolean.TRUE;
  }

  /**
   * Sets whether SDK has been setup externally
   *
   * @param val boolean externalSetup
   */
  public synchronized void setSdkSetupExternally(boolean val) {
    sdkSetupExternally = val;
    saveValue(PreferenceKey.IS_SDK_SETUP_EXTERNALLY, String.valueOf(sdkSetupExternally));
  }
}
