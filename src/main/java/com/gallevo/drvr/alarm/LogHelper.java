/*
 * Static logging wrapper: each call writes to Android's Log and, when the preference manager
 * reports logging enabled, also to Timber with the active user's email in both the tag and the
 * message. initLogHelper must run before i or d, because it sets the preference manager they read
 * and resets the cached email that setEmail fills on first use.
 */
package com.gallevo.drvr.alarm;

import android.content.Context;
import android.util.Log;

import com.gallevo.drvr.alarm.manager.SharedSPreferenceManager;
import com.gallevo.drvr.alarm.manager.models.User;

import timber.log.Timber;

public class LogHelper {

    /**
     * Cached, rewritten email; empty means not yet found, so every enabled log call retries
     * setEmail until an active user exists.
     */
    static String email;
    static Context mContext;
    static SharedSPreferenceManager mSharedSPreferenceManager;

    public static void initLogHelper(Context context ){
        mContext = context;
        mSharedSPreferenceManager = SharedSPreferenceManager.getInstance(mContext);
        email = "";
    }

    public static void i(String logTag, String logMessage){
        Log.i(logTag, logMessage);
        if(mSharedSPreferenceManager.isLoggingEnabled()) {
            if(email.equals("")){
                setEmail();
            }
            Timber.tag(logTag + "," + email).i(email + " : " + logMessage);
        }
    }



    public static void d(String logTag, String logMessage){
        Log.d(logTag, logMessage);
        if(mSharedSPreferenceManager.isLoggingEnabled()) {

            if(email.equals("")){
                setEmail();
            }
            Timber.tag(logTag + "," + email).d(email + " : " + logMessage);
        }
    }

    public static void setEmail(){
        User user = mSharedSPreferenceManager.getActiveUser();
        if(user == null){
            Log.d("LogHelper", "user is null");
        }else{
            email = user.getEmail();
            // Both '+' and '@' become dots, e.g. name+tag@host becomes name.tag.host, before the
            // value is joined into the Timber tag after a comma.
            email = email.replaceAll("\\+", ".");
            email = email.replaceAll("@", ".");
        }
    }
}
