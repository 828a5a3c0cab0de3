/*
 * Builds the settings screen in code on top of a preference XML resource. A profile category shows
 * read-only user details, a schedule category holds an automatic-scheduling switch, and a version
 * category shows the app version. onCreatePreferences loads the XML, fetches the Manager
 * singleton, runs the section builders in order, and then hooks the scheduling switch so that
 * turning it on asks the Manager to set alarms. The builders read mActivity, stored in
 * onAttach(Activity), and mManager, so they work only after attachment and after the Manager
 * lookup.
 */
package com.gallevo.drvr.alarm.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.util.Log;

import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.fragments.helpers.MySwitchPreferenceCompat;
import com.gallevo.drvr.alarm.manager.Manager;
import com.gallevo.drvr.alarm.manager.SharedSPreferenceManager;
import com.gallevo.drvr.alarm.manager.models.User;

public class SettingsFragment extends PreferenceFragmentCompat {

    private OnFragmentInteractionListener mListener;
    /**
     * Set in onAttach and read by setSchedule, setVersion and setLogging for the package manager
     * and the action bar.
     */
    Activity mActivity;

    Manager mManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * The arguments bundle is empty, and onCreate reads nothing from it.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("set", "onCreate()");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
           // noop
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey){
        Log.d("set", "onCreatePreferences()");
        addPreferencesFromResource(R.xml.preferences);
        // Must be assigned before setProfile runs, because setProfile reads the active user and
        // the fleet id from it.
        mManager = Manager.getInstance(getContext());
        PreferenceScreen screen = this.getPreferenceScreen();
        // The order of these calls decides the category order on screen: profile, then schedule,
        // then version. Each is appended after whatever the XML resource already added.
        setProfile(screen);
        setSchedule(screen);
        setVersion(screen);
        Log.d("set", "add preference screen.");
        setPreferenceScreen(screen);
        Log.d("set", "end preference screen.");
        // setSchedule adds a switch under this key. The cast assumes the preference found is a
        // MySwitchPreferenceCompat.
        MySwitchPreferenceCompat preference = (MySwitchPreferenceCompat) findPreference("automatic_scheduling");
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("ch", "onPreferenceChange(): " + ((Boolean) newValue).booleanValue());
                boolean isSchedulingActive = (Boolean) newValue;
                // Only turning the switch on triggers setAlarms; turning it off does nothing in
                // this listener. Returning true lets the new value be saved.
                if (isSchedulingActive) {
                    mManager.setAlarms();
                }
                return true;
            }
        });
    }

    /**
     * Builds a LOGGING category with an "Enable Logging" switch keyed "logging_enabled", the same
     * way setSchedule builds its switch. The switch defaults to the flag from
     * SharedSPreferenceManager.
     */
    private void setLogging(PreferenceScreen prefScreen) {
        Log.d("set", "setLogging()");
        // add to pref screen
        PreferenceCategory loggingCategoryPref = new PreferenceCategory(getContext());
        loggingCategoryPref.setTitle("LOGGING");
        loggingCategoryPref.setLayoutResource(R.layout.settings_category_layotu);
        prefScreen.addPreference(loggingCategoryPref);
        if (mActivity == null) Log.d("switch", "activity is NULL.");
        if (mActivity.getActionBar() == null) Log.d("switch", "bar is NULL.");
        boolean isLoggingEnabled = SharedSPreferenceManager.getInstance(getContext().getApplicationContext()).isLoggingEnabled();
        Log.d("set", "start creating pref");
        MySwitchPreferenceCompat logPref = new MySwitchPreferenceCompat(getContext());
        Log.d("set", "end creating pref");
        logPref.setKey("logging_enabled");
        logPref.setLayoutResource(R.layout.settings_switch_only_layout);
        logPref.setDefaultValue(isLoggingEnabled);
        logPref.setTitle("Enable Logging");
        prefScreen.addPreference(logPref);
    }

    private void setVersion(PreferenceScreen prefScreen) {
        Log.d("set", "setVersion()");
        // add to pref screen
        PreferenceCategory versionCategoryPref = new PreferenceCategory(getContext());
        versionCategoryPref.setTitle("VERSION");
        versionCategoryPref.setLayoutResource(R.layout.settings_category_layotu);
        prefScreen.addPreference(versionCategoryPref);

        PackageInfo pInfo;
        // Both start as null so that a failed lookup leaves them null and the check below skips
        // the version row.
        String versionName = null;
        Integer versionCode = null;
        try {
            // Flags 0 requests only the basic package info, which already holds the version name
            // and code.
            pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When the package lookup fails, the VERSION header is still shown but stays empty.
        if (versionName != null && versionCode != null) {
            Preference version = new Preference(getContext());
            version.setEnabled(false);
            version.setLayoutResource(R.layout.settings_inactive_layout);
            // The title shows the version name followed by the version code in parentheses.
            version.setTitle(versionName + " (" + versionCode + ")");
            versionCategoryPref.addPreference(version);
        }
    }

    /**
     * Adds a SCHEDULE category and the "automatic_scheduling" switch that onCreatePreferences
     * later finds and listens to.
     */
    private void setSchedule(PreferenceScreen prefScreen) {
        Log.d("set", "setSchedule()");
        // add to pref screen
        PreferenceCategory scheduleCategoryPref = new PreferenceCategory(getContext());
        scheduleCategoryPref.setTitle("SCHEDULE");
        scheduleCategoryPref.setLayoutResource(R.layout.settings_category_layotu);
        prefScreen.addPreference(scheduleCategoryPref);

        if (mActivity == null) Log.d("switch", "activity is NULL.");
        if (mActivity.getActionBar() == null) Log.d("switch", "bar is NULL.");
        boolean isSchedulingEnabled = SharedSPreferenceManager.getInstance(getContext().getApplicationContext()).isSchedulingEnabled();
        Log.d("set", "start creating pref");
        MySwitchPreferenceCompat schedulePreference = new MySwitchPreferenceCompat(getContext());
        Log.d("set", "end creating pref");
        schedulePreference.setKey("automatic_scheduling");
        schedulePreference.setLayoutResource(R.layout.settings_switch_only_layout);
        // The stored flag from SharedSPreferenceManager is only a default. A value already saved
        // under this key takes precedence when the switch is shown.
        schedulePreference.setDefaultValue(isSchedulingEnabled);
        schedulePreference.setTitle("Automatic Scheduling");
        prefScreen.addPreference(schedulePreference);
    }

    /**
     * Adds a PROFILE category with three disabled rows for name, fleet id and email. The user is
     * dereferenced directly, so getActiveUser must return a user here.
     */
    private void setProfile(PreferenceScreen prefScreen) {
        Log.d("set", "setProfile()");
        // add to pref screen
        PreferenceCategory profileCategoryPref = new PreferenceCategory(getContext());
        profileCategoryPref.setTitle("PROFILE");
        profileCategoryPref.setLayoutResource(R.layout.settings_category_layotu);
        prefScreen.addPreference(profileCategoryPref);

        Preference usernamePreference = new Preference(getContext());
        User user = mManager.getActiveUser();
        usernamePreference.setEnabled(false);
        usernamePreference.setLayoutResource(R.layout.settings_inactive_layout);
        // Joins the first and last names with a single space.
        usernamePreference.setTitle(user.getFirstName() + " " + user.getLastName());
        profileCategoryPref.addPreference(usernamePreference);

        Preference fleetIdPreference = new Preference(getContext());
        fleetIdPreference.setLayoutResource(R.layout.settings_inactive_layout);
        fleetIdPreference.setTitle(mManager.getFleetId());
        fleetIdPreference.setEnabled(false);
        profileCategoryPref.addPreference(fleetIdPreference);

        Preference emailPref = new Preference(getContext());
        emailPref.setLayoutResource(R.layout.settings_inactive_layout);
        emailPref.setEnabled(false);
        emailPref.setTitle(user.getEmail());
        profileCategoryPref.addPreference(emailPref);
    }

    /**
     * Only forwards to the superclass; mActivity is set in the onAttach(Activity) overload.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
