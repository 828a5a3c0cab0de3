/*
 * Wraps the support library's LocalBroadcastManager so app components can send, receive and stop
 * receiving in-process broadcasts by action string, through one shared, lazily created instance.
 * Receivers register for an action, and sendLocalBroadcast delivers an Intent with that action and
 * optional extras.
 */
package com.gallevo.drvr.alarm.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

public class AppBroadcastManager {

    private static AppBroadcastManager mAppBroadcastManager;
    private Context context;

    /**
     * Once the instance exists, the context passed on later calls is ignored.
     */
    public static AppBroadcastManager getInstance(@NonNull Context context) {
        if (mAppBroadcastManager == null) {
            mAppBroadcastManager = new AppBroadcastManager(context);
        }
        return mAppBroadcastManager;
    }

    private AppBroadcastManager(@NonNull Context context) {
        // The application context is stored because the static instance outlives any caller's
        // context.
        this.context = context.getApplicationContext();
    }

    public void sendLocalBroadcast(String action) {
        sendLocalBroadcast(action, null);
    }

    public void sendLocalBroadcast(String action, Bundle data) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent broadcastIntent = new Intent(action);
        // With null data the Intent carries only the action; the one-argument overload relies on
        // this.
        if (data != null) {
            broadcastIntent.putExtras(data);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    public void registerReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter intentFilter = new IntentFilter(action);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Removes the receiver from every action it was registered for.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
