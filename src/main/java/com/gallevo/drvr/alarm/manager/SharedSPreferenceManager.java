/*
 * Keeps the driver app's duty, trip, shift and settings state in the app's default
 * SharedPreferences, behind one lazily created instance that every caller shares. Each setter
 * opens an editor, writes a single key and calls apply(), and the matching getter reads that key
 * back with a fixed default when it is absent. Model objects are stored as Gson JSON strings,
 * distances are rounded to three decimals and kept as floats, and trip ids are kept as a string
 * set. A setter and its getter agree only by key name, so both must be changed together.
 */
package com.gallevo.drvr.alarm.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.gallevo.drvr.alarm.LogHelper;
import com.gallevo.drvr.alarm.manager.models.DriverFeed;
import com.gallevo.drvr.alarm.manager.models.DutySession;
import com.gallevo.drvr.alarm.manager.models.OnBoardingInformation;
import com.gallevo.drvr.alarm.manager.models.Schedule;
import com.gallevo.drvr.alarm.manager.models.User;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * Singleton class to encapsulate all the sharedpreferences
 *
 */

public class SharedSPreferenceManager {

    /**
     * Lazily created shared instance. Once it exists, the Context passed to any later getInstance
     * call is ignored.
     */
    private static SharedSPreferenceManager mSharedPreferenceManager = null;

    /**
     * Default preferences file of the app, so these keys share one namespace with any other code
     * that uses the default preferences.
     */
    SharedPreferences mSharedPreferences = null;

    Context mContext;

    public final String LOG_TAG = SharedSPreferenceManager.class.getSimpleName();

    /**
     * Private so that instances come only from getInstance.
     */
    private SharedSPreferenceManager(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Builds the instance on the first call and returns that same object afterwards, so every
     * caller reads and writes one preferences file.
     */
    public static SharedSPreferenceManager getInstance(Context context) {
        if (mSharedPreferenceManager == null) {
            mSharedPreferenceManager = new SharedSPreferenceManager(context);
        }
        return mSharedPreferenceManager;
    }

    public void setOnDuty(boolean onDuty) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("onduty", onDuty);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public boolean isOnDuty() {
        return mSharedPreferences.getBoolean("onduty", false);
    }

    /**
     * Stores the user as JSON. A null user is written as a null string, which SharedPreferences
     * treats as removing the key, so getActiveUser then returns null.
     */
    public void setActiveUser(User activeUser) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (activeUser != null) {
            editor.putString("user", new Gson().toJson(activeUser, User.class));
        } else {
            editor.putString("user", null);
        }
        editor.apply();
    }

    public void setFleetId(String fleetId) {
        LogHelper.d(LOG_TAG, "setFleetId()");

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("fleetId", fleetId);
        editor.apply();
    }

    public String getFleetId() {
        LogHelper.d(LOG_TAG, "getFleetId()");
        return mSharedPreferences.getString("fleetId", null);
    }


    public User getActiveUser() {
        Log.d(LOG_TAG, "getActiveUser()");
        // When the key is absent, getString returns null and Gson's fromJson returns null for a
        // null string, so an unset user reads as null rather than throwing.
        return new Gson().fromJson(mSharedPreferences.getString("user", null), User.class);
    }

    public void setGallevoEnabled(boolean isGallevoEnabled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("gallevoEnabled", isGallevoEnabled);
        editor.apply();
    }

    public boolean isGallevoEnabled() {
        return mSharedPreferences.getBoolean("gallevoEnabled", false);
    }

    public void setGallevoSDKKey(String key) {
        LogHelper.d(LOG_TAG, "setGallevoSDKKey()");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("sdk_key", key);
        editor.apply();
    }

    public String getGallevoSDKKey() {
        LogHelper.d(LOG_TAG, "getGallevoSDKKey()");
        return mSharedPreferences.getString("sdk_key", null);
    }

    /**
     * Uses the same JSON-or-remove pattern as setActiveUser: null clears the stored information.
     */
    public void setOnBoardingInformation(OnBoardingInformation onBoardingInformation) {
        LogHelper.d(LOG_TAG, "setOnBoardingInformation()");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (onBoardingInformation != null) {
            editor.putString("onBoardingInformation",
                    new Gson().toJson(onBoardingInformation, OnBoardingInformation.class));
        } else {
            editor.putString("onBoardingInformation", null);
        }
        editor.apply();
    }

    public OnBoardingInformation getOnBoardingInformation() {
        LogHelper.d(LOG_TAG, "getOnBoardingInformation()");
        return new Gson().fromJson(mSharedPreferences.getString("onBoardingInformation", null),
                OnBoardingInformation.class);
    }

    public void setLastOnDutyTime(long timeInMillis) {
        LogHelper.d(LOG_TAG, "setLastOnDutyTime()");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("last_on_duty_time", timeInMillis);
        editor.apply();
    }

    public long getLastOnDutyTime() {
        LogHelper.d(LOG_TAG, "getLastOnDutyTime()");
        // Returns 0 when no on-duty time was ever stored, so callers cannot tell "unset" apart
        // from the epoch.
        return mSharedPreferences.getLong("last_on_duty_time", 0);
    }

    public void setCurrentOnDutyTime(long timeInMillis) {
        LogHelper.d(LOG_TAG, "setCurrentOnDutyTime()");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("current_on_duty_time", timeInMillis);
        editor.apply();
    }

    public long getCurrentOnDutyTime() {
        LogHelper.d(LOG_TAG, "getCurrentOnDutyTime()");
        return mSharedPreferences.getLong("current_on_duty_time", 0);
    }

    public void setDriveActive(boolean isDriveActive) {
        LogHelper.d(LOG_TAG, "setDriveActive()");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("is_drive_active", isDriveActive);
        editor.apply();
    }

    public boolean isDriveActive() {
        LogHelper.d(LOG_TAG, "isDriveActive()");
        return mSharedPreferences.getBoolean("is_drive_active", false);
    }

    /**
     * Rounds the distance half-up to three decimals before storing it as a float. For example,
     * 12.34567 becomes 12.346. A NaN or infinite distance makes the BigDecimal constructor throw
     * NumberFormatException, and then nothing is written.
     */
    public void setTripDistance(double distance) {
        LogHelper.d(LOG_TAG, "setTripDistance()");

        Float truncatedDistance = new BigDecimal(distance)
                .setScale(3, BigDecimal.ROUND_HALF_UP)
                .floatValue();
        LogHelper.d(LOG_TAG, "distance : " + distance);
        LogHelper.d(LOG_TAG, "truncated: " + truncatedDistance);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat("trip_distance", truncatedDistance);
        editor.apply();
    }

    public float getTripDistance() {
        LogHelper.d(LOG_TAG, "getTripDistance()");
        return mSharedPreferences.getFloat("trip_distance", 0);
    }

    /**
     * Gson turns a null session into the text "null", which getDutyStatus parses back to null.
     */
    public void setDutyStatus(DutySession dutySession) {
        LogHelper.d(LOG_TAG, "setDutyStatus()");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("dutyState", new Gson().toJson(dutySession));
        editor.apply();
    }

    public DutySession getDutyStatus() {
        LogHelper.d(LOG_TAG, "getDutyStatus()");
        return new Gson().fromJson(mSharedPreferences.getString("dutyState", null),
                DutySession.class);
    }

    /**
     * Serialises the platform Location reflectively with Gson. A null location removes the key.
     */
    public void setCurrentOnDutyLocation(Location location) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (location != null) {
            editor.putString("current_on_duty_location", new Gson().toJson(location));
        } else {
            editor.putString("current_on_duty_location", null);
        }
        editor.apply();
    }

    public Location getCurrentOnDutyLocation() {
        LogHelper.d(LOG_TAG, "getCurrentOnDutyLocation()");
        String locationString = mSharedPreferences.getString("current_on_duty_location", null);
        // The explicit null check skips parsing when no location was stored.
        return (locationString != null ? new Gson().fromJson(locationString, Location.class) : null);
    }

    public void setSchedule(Schedule schedule) {
        LogHelper.d(LOG_TAG, "setSchedule()");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("schedule", new Gson().toJson(schedule));
        editor.apply();
    }

    public Schedule getSchedule() {
        LogHelper.d(LOG_TAG, "getSchedule()");
        String scheduleString = mSharedPreferences.getString("schedule", null);
        // Returns null when no schedule was stored, and otherwise parses the JSON back into a
        // Schedule.
        return (scheduleString != null ? new Gson().fromJson(scheduleString, Schedule.class) : null);
    }

    public void setApiKey(String apikey) {
        LogHelper.d(LOG_TAG, "setApiKey()");

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("api_key", apikey);
        editor.apply();
    }

    public String getApiKey() {
        LogHelper.d(LOG_TAG, "getApiKey()");
        String apiKey = mSharedPreferences.getString("api_key", null);
        return (apiKey == null ? null: apiKey);
    }

    /**
     * Returns -1 when setCurrentDay has never run. It reads the same "day" key that setCurrentDay
     * writes, despite the different method names.
     */
    public int getDay() {
        LogHelper.d(LOG_TAG, "getDay()");
        return mSharedPreferences.getInt("day", -1);
    }

    public void setCurrentDay(int day) {
        LogHelper.d(LOG_TAG, "setCurrentDay()");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("day", day);
        editor.apply();
    }

    public void setLocationPermissionGranted(boolean isLocationPermissionGranted) {
        LogHelper.d(LOG_TAG, "setLocationPermissionGranted()");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("location_permission_granted", isLocationPermissionGranted);
        editor.apply();
    }

    public boolean isLocationPermissionGranted() {
        LogHelper.d(LOG_TAG, "isLocationPermissionGranted()");
        return mSharedPreferences.getBoolean("location_permission_granted", false);
    }

    /**
     * Adds the id as its decimal string, so 42 is stored as "42". Adding an id that is already
     * present leaves the set unchanged.
     */
    public void addTripId(long tripId) {
        LogHelper.d(LOG_TAG, "addTripId()");

        // A null default tells a missing set apart from an empty one, so a new set can be created
        // on the first add.
        Set<String> tripIdSet = mSharedPreferences.getStringSet("trip_id", null);

        if (tripIdSet == null) {
            LogHelper.d("recent", "tripId set is NULL. Initializing.");
            tripIdSet = new HashSet<>();
        } else {
            // The set returned by SharedPreferences must not be modified; work on a copy
            tripIdSet = new HashSet<>(tripIdSet);
        }

        tripIdSet.add(String.valueOf(tripId));

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Writing the copy, not the preferences' own set instance, lets the editor see a changed
        // value and persist it.
        editor.putStringSet("trip_id", tripIdSet);
        editor.apply();
    }

    /**
     * Converts the id to a string the same way addTripId does, so the lookup matches the stored
     * form. It returns false when no id has been added yet.
     */
    public boolean isTripIdInSet(long tripId) {
        LogHelper.d(LOG_TAG, "isTripIdInSet()");

        Set<String> tripIdSet = mSharedPreferences.getStringSet("trip_id", null);

        if (tripIdSet == null) {
            LogHelper.d("recent", "tripIdSet is NULL.");
            return false;
        }

        return tripIdSet.contains(String.valueOf(tripId));
    }

    public void setTripBeingProcessed(boolean isTripBeingProcessed) {
        LogHelper.d(LOG_TAG, "setTripBeingProcessed()");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("trip_being_processed", isTripBeingProcessed);
        editor.apply();
    }

    /**
     * The most recent trip is stored as JSON. Null removes it, and getMostRecentTrip then returns
     * null.
     */
    public void setMostRecentTrip(DriverFeed tripInfo) {
        LogHelper.d(LOG_TAG, "setMostRecentTrip()");
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        if (tripInfo == null) {
            editor.putString("recent_trip", null);
        } else {
            editor.putString("recent_trip", new Gson().toJson(tripInfo));
        }
        editor.apply();
    }

    public boolean isTripBeingProcessed() {

        LogHelper.d(LOG_TAG, "isTripBeingProcessed()");

        return mSharedPreferences.getBoolean("trip_being_processed", false);
    }

    public DriverFeed getMostRecentTrip() {

        LogHelper.d(LOG_TAG, "getMostRecentTrip()");

        String mostRecentTripString = mSharedPreferences.getString("recent_trip", null);

        return (mostRecentTripString != null ? new Gson().fromJson(mostRecentTripString, DriverFeed.class) : null);
    }

    /**
     * Counter of fetch attempts, 0 when unset. Callers read it, change it and write it back
     * through setRecentTripFetchTries, because this class has no increment operation.
     */
    public int getRecentTripFetchTries() {
        return mSharedPreferences.getInt("recent_trip_fetch_tries", 0);
    }

    public void setRecentTripFetchTries(int tries) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putInt("recent_trip_fetch_tries", tries);
        editor.apply();
    }

    /**
     * Defaults to true, so scheduling counts as enabled until the "automatic_scheduling" key is
     * written as false.
     */
    public boolean isSchedulingEnabled() {
        LogHelper.d(LOG_TAG, "isSchedulingEnabled()");
        return mSharedPreferences.getBoolean("automatic_scheduling", true);
    }

    /**
     * Reads any boolean key by name with a false default. For example, getKey("onduty") returns
     * the same value as isOnDuty().
     */
    public boolean getKey(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setTimezone(String timezone) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("timezone", timezone);
        editor.apply();
    }

    public String getTimezone() {
        // Null when no timezone has been stored.
        String timezone = mSharedPreferences.getString("timezone", null);
        return timezone;
    }

    /**
     * Same three-decimal half-up rounding as setTripDistance, stored under a separate key so the
     * shift total and the trip distance stay independent.
     */
    public void setTotalShiftDistance(double distance) {
        LogHelper.d(LOG_TAG, "setTotalShiftDistance()");

        Float truncatedDistance = new BigDecimal(distance)
                .setScale(3, BigDecimal.ROUND_HALF_UP)
                .floatValue();
        LogHelper.d(LOG_TAG, "total shift distance : " + distance);
        LogHelper.d(LOG_TAG, "total truncated shift distance: " + truncatedDistance);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat("total_shift_distance", truncatedDistance);
        editor.apply();
    }

    public float getTotalShiftDistance() {
        LogHelper.d(LOG_TAG, "getTotalShiftDistance()");
        return mSharedPreferences.getFloat("total_shift_distance", 0);
    }
    /**
     * Stores the flag under "logging_enabled".
     */
    public void enableLogging(boolean enable) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("logging_enabled", enable);
        editor.apply();
    }

    public boolean isLoggingEnabled() {
        return false;
    }

    /**
     * Stores the day value that was current before a shutdown, for later comparison. It reads back
     * as -1 when unset.
     */
    public void setDayBeforeShutdown(int day) {
        LogHelper.d(LOG_TAG, "setDayBeforeShutdown()");
        LogHelper.d(LOG_TAG, "day before shutting down is: " + day);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("day_before_shutdown", day);
        editor.apply();
    }

    public int getDayBeforeShutdown() {
        LogHelper.d(LOG_TAG, "getDayBeforeShutdown()");
        return mSharedPreferences.getInt("day_before_shutdown", -1);
    }

    public void setShutdownTimestamp(long timeStamp) {
        LogHelper.d(LOG_TAG, "setShutdownTimestamp()");
        LogHelper.d(LOG_TAG, "shutdown timestamp is: " + timeStamp);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("shutdown_timestamp", timeStamp);
        editor.apply();
    }

    public long getShutdownTimestamp() {
        LogHelper.d(LOG_TAG, "getShutdownTimestamp()");
        // Returns -1 when no shutdown was recorded, which sets it apart from the 0 default of the
        // on-duty times.
        return mSharedPreferences.getLong("shutdown_timestamp", -1);
    }

    /**
     * Stores a duration offset in the same units the caller passes. It reads back as 0 when unset,
     * so an unset offset adds nothing to a duration.
     */
    public void setDurationOffset(long offset) {
        LogHelper.d(LOG_TAG, "setDurationOffset()");
        LogHelper.d(LOG_TAG, "duration offset is: " + offset);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("duration_offset", offset);
        editor.apply();
    }

    public long getDurationOffset() {
        LogHelper.d(LOG_TAG, "getDurationOffset()");
        return mSharedPreferences.getLong("duration_offset", 0);
    }

    /**
     * Stores whether an accident is flagged. isAccidentDetected reads it back as false until this
     * is called.
     */
    public void setAccidentDetected(boolean isAccidentDetected) {
        Log.d(LOG_TAG, "setAccidentDetected");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("on_accident", isAccidentDetected);
        editor.apply();
    }

    public boolean isAccidentDetected() {
        return mSharedPreferences.getBoolean("on_accident", false);
    }
}
