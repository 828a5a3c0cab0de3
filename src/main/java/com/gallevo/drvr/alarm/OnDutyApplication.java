/*
 * Process-wide setup run when the application starts: installs MultiDex, starts Crashlytics and
 * Branch, plants a Loggly Timber tree, then initializes LogHelper, whose remote log calls go to
 * that tree.
 */
package com.gallevo.drvr.alarm;

import android.app.Application;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.github.tony19.timber.loggly.LogglyTree;
import com.google.android.gms.common.GoogleApiAvailability;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

public class OnDutyApplication extends Application {

    private static final String LOGGLY_TOKEN = "YOUR_LOGGLY_TOKEN";

    @Override
    public void onCreate(){
        // Installed before super.onCreate, so classes from secondary dex files can load during the
        // setup that follows.
        MultiDex.install(this);
        super.onCreate();

        // Enable fabric crashlytics
        Fabric.with(this, new Crashlytics());

        // Start Branch
        Branch.getAutoInstance(this);

        // Use the Loggly token
        Timber.plant(new LogglyTree(LOGGLY_TOKEN));

        // context is passed because we need to use shared preference manager
        LogHelper.initLogHelper(getApplicationContext());

        Fabric.with(this, new Crashlytics());

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        apiAvailability.isGooglePlayServicesAvailable(this);
    }
}
