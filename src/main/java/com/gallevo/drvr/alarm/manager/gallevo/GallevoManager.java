/*
 * Wraps the Gallevo SDK lifecycle and drive-distance tracking. enableGallevoSDK reads the SDK key
 * and active user from shared preferences, builds a configuration with detection AUTO_ON and
 * filtered driver attributes, and registers CopilotBroadcastReceiver and
 * CopilotNotificationProvider; disableGallevoSDK switches detection to AUTO_OFF.
 * startGallevoOperations begins a self-rescheduling runnable that, every two seconds while the
 * receiver's drive-active flag stays set, adds the growth of the active drive's distance to the
 * stored shift total. triggerCollision broadcasts a simulated accident in the same form as a real
 * one.
 */
package com.gallevo.drvr.alarm.manager.gallevo;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.gallevo.drvr.alarm.LogHelper;
import com.gallevo.drvr.alarm.manager.AppBroadcastManager;
import com.gallevo.drvr.alarm.manager.LocationManager;
import com.gallevo.drvr.alarm.manager.SharedSPreferenceManager;
import com.gallevo.drvr.alarm.manager.callback.CallbackResult;
import com.gallevo.drvr.alarm.manager.callback.Result;
import com.gallevo.drvr.alarm.manager.models.User;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.ActiveDriveInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoDriverAttributes;
import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

/**
 * Process-wide singleton that wraps Gallevo SDK setup and teardown and polls trip distance on its
 * own background thread.
 */
public class GallevoManager {
    private static final String LOG_TAG = GallevoManager.class.getSimpleName();
    /**
     * Simulated accidents carry the text "null" as their id, not a null reference.
     */
    private static final String MOCK_COLLISION_ID = "null";
    private static GallevoManager mGallevoManager;

    /**
     * Only the context from the first getInstance call is kept; contexts passed later are ignored.
     */
    private Context mContext;

    private SharedSPreferenceManager mSharedPreferencesManager;
    private Handler mDistanceUpdaterHandler;
    private AppBroadcastManager mAppBroadcastManager;

    /**
     * Set when the polling runnable is posted and cleared by the runnable when it stops, so
     * startGallevoOperations never starts a second loop while one is running.
     */
    private boolean isDistancePollingActive;

    private GallevoManager(Context context) {
        mContext = context;
        mSharedPreferencesManager = SharedSPreferenceManager.getInstance(mContext);

        // Polling runs on this thread's looper, so the preference reads and writes happen off the
        // caller's thread, one run at a time.
        HandlerThread handlerThread = new HandlerThread("Distance Polling Thread");
        handlerThread.start();
        mDistanceUpdaterHandler = new Handler(handlerThread.getLooper());

        mAppBroadcastManager = AppBroadcastManager.getInstance(mContext);

        isDistancePollingActive = false;
    }

    public static GallevoManager getInstance(Context context) {
        if (mGallevoManager == null) {
            mGallevoManager = new GallevoManager(context);
        }
        return mGallevoManager;
    }

    /**
     * The completion callback is empty, so the teardown result is not reported to anyone.
     */
    public void tearDownSDK() {
        LogHelper.d(LOG_TAG, "tearDownSDK()");
        Gallevo.teardown(mContext, new GallevoOperationCallback() {
            @Override
            public void onCompletion(GallevoOperationResult result) {

            }
        });
    }

    public void triggerCollision() {
        LogHelper.d(LOG_TAG, "triggerCollision()");
        AccidentInfo accidentInfo = new AccidentInfo();
        accidentInfo.accidentId = MOCK_COLLISION_ID;

        // Falls back to (-1.0, -1.0) when LocationManager has no last known location; the JSON
        // under "accident_information" and the "on_accident" action match
        // CopilotBroadcastReceiver.onAccident.
        double latitude = -1.0;
        double longitude = -1.0;
        LocationManager locationManager = LocationManager.getInstance(mContext);
        Location location = locationManager.getLastKnownLocation();
        if (null != location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        accidentInfo.location = new LocationPoint(latitude, longitude);
        accidentInfo.confidence = GallevoAccidentConfidence.HIGH;

        Bundle accidentBundle = new Bundle();
        Gson gson = new Gson();
        accidentBundle.putString("accident_information", gson.toJson(accidentInfo));
        mAppBroadcastManager.sendLocalBroadcast("on_accident", accidentBundle);
    }

    /**
     * The callback is called directly in both branches, so it must not be null.
     */
    public void disableGallevoSDK(GallevoOperationCallback callback) {
        // When the SDK is not set up, detection is already off and the callback gets success.
        boolean isSetUp = Gallevo.isSDKSetup(mContext);
        if (isSetUp) {
            Gallevo.setGallevoDriveDetectionMode(mContext,
                    GallevoDriveDetectionMode.AUTO_OFF, callback);
        } else {
            callback.onCompletion(GallevoOperationResult.createSuccess());
        }
    }

    /**
     * Maps the SDK result to Result.SUCCESS or Result.FAILURE, logging the SDK error message on
     * failure.
     */
    public void enableGallevoSDK(final CallbackResult<Result> callbackResult) {
        GallevoOperationCallback gallevoOperationCallback =
                new GallevoOperationCallback() {
            @Override
            public void onCompletion(GallevoOperationResult gallevoOperationResult) {
                if (!gallevoOperationResult.isSuccess()) {
                    LogHelper.d(LOG_TAG, "unable to set up gallevo SDK." +
                            gallevoOperationResult.getErrorMessage());
                    callbackResult.onComplete(Result.FAILURE);
                } else {
                    LogHelper.d(LOG_TAG, "successfully set up the gallevo SDK.");
                    callbackResult.onComplete(Result.SUCCESS);
                }
            }
        };

        enableGallevoSDK(gallevoOperationCallback);
    }

    /**
     * Checks the user first, then the SDK key and driver id, reporting GALLEVO_SDK_ERROR through
     * the callback without calling Gallevo.setup when any is null.
     */
    private void enableGallevoSDK(GallevoOperationCallback gallevoSetupCallback) {
        LogHelper.i(LOG_TAG, "enableGallevoSDK()");
        String sdkKey = mSharedPreferencesManager.getGallevoSDKKey();

        User user = mSharedPreferencesManager.getActiveUser();
        if (user == null) {
            gallevoSetupCallback.onCompletion(
                    GallevoOperationResult.createError(
                            GallevoErrorCode.GALLEVO_SDK_ERROR, "User was NULL."
                    )
            );

            return;
        }
        String driverId = user.getDriverId();

        if (sdkKey == null || driverId == null) {
            LogHelper.d(LOG_TAG, "sdk key is: "+ sdkKey + " and the user is: " + user);
            if (gallevoSetupCallback != null) {
                GallevoOperationResult operationResult =
                        GallevoOperationResult.createError(GallevoErrorCode.GALLEVO_SDK_ERROR, "unable to initialize");
                gallevoSetupCallback.onCompletion(operationResult);
                return;
            }
        }

        // AUTO_ON makes the SDK start detecting drives on its own once setup succeeds.
        final GallevoConfiguration configuration = new GallevoConfiguration(
                sdkKey,
                driverId,
                GallevoDriveDetectionMode.AUTO_ON
        );

        //Driver Attributes
        GallevoDriverAttributes attributes = getDriverAttributes(user);
        configuration.setDriverAttributes(attributes);


        //Gallevo events are delivered to CopilotBroadcastReceiver
        Gallevo.setup(mContext,
                configuration,
                CopilotBroadcastReceiver.class,
                CopilotNotificationProvider.class,
                gallevoSetupCallback);
    }

    /**
     * Each attribute is set only when it passes Gallevo.isValidInputParameter (and a null check
     * for the strings); any exception or throwable is swallowed, returning whatever attributes
     * were set before it.
     */
    private GallevoDriverAttributes getDriverAttributes(User user) {
        GallevoDriverAttributes driverAttributes = new GallevoDriverAttributes();
        try {
            //Setting phone number
            if (Gallevo.isValidInputParameter(String.valueOf(user.getPhoneNumber()))) {
                String phNumber = String.valueOf(user.getPhoneNumber());
                driverAttributes.setPhoneNumber(phNumber);
            }

            //Setting Email
            if (user.getEmail() != null
                    && Gallevo.isValidInputParameter(user.getEmail())) {
                driverAttributes.setEmail(user.getEmail());
            }

            //Setting First Name
            if (user.getFirstName() != null
                    && Gallevo.isValidInputParameter(user.getFirstName())) {
                driverAttributes.setFirstName(user.getFirstName());
            }

            //Setting last name
            if (user.getLastName() != null
                    && Gallevo.isValidInputParameter(user.getLastName())) {
                driverAttributes.setLastName(user.getLastName());
            }
        } catch (Exception ex) {

        } catch (Throwable throwable) {

        }
        return driverAttributes;
    }

    /**
     * A second call while polling is active only logs.
     */
    public void startGallevoOperations() {
        if (isDistancePollingActive) {
            LogHelper.d(LOG_TAG, "distance polling is already active.");
        } else {
            LogHelper.d(LOG_TAG, "starting operations.");
            isDistancePollingActive = true;
            mDistanceUpdaterHandler.post(mDistanceCalculationRunnable);
        }
    }

    /**
     * Each run stores the SDK's current trip distance and adds its difference from the previously
     * stored trip distance to the shift total. Example: stored trip 1200 m, SDK reports 1500 m,
     * shift total 5000 → diff 300, trip becomes 1500, total 5300. If the drive flag is off or no
     * drive info exists, it clears isDistancePollingActive so a later start can restart it.
     */
    Runnable mDistanceCalculationRunnable = new Runnable() {
        @Override
        public void run() {
            ActiveDriveInfo activeDriveInfo = Gallevo.getActiveDriveInfo(mContext);
            if (activeDriveInfo == null) {
                LogHelper.d(LOG_TAG, "active drive information is going NULL.");
            }
            LogHelper.d(LOG_TAG, "isDriveActive: "+ mSharedPreferencesManager.isDriveActive());
            if (mSharedPreferencesManager.isDriveActive()
                    && activeDriveInfo != null) { //activeDriveInfo may be null; keep this check
                LogHelper.d(LOG_TAG, "active distance meters: " + activeDriveInfo.distanceMeters);
                double updatedTripDistance = activeDriveInfo.distanceMeters;
                double previousTripDistance = mSharedPreferencesManager.getTripDistance();
                mSharedPreferencesManager.setTripDistance(activeDriveInfo.distanceMeters);
                float previousTotalShiftDistance = mSharedPreferencesManager.getTotalShiftDistance();
                LogHelper.d(LOG_TAG, "total shift distance is: " + previousTotalShiftDistance);
                double distanceDiff = updatedTripDistance - previousTripDistance;
                LogHelper.d(LOG_TAG, "distance diff is: " + distanceDiff);
                mSharedPreferencesManager.setTotalShiftDistance(
                        previousTotalShiftDistance + distanceDiff
                );
                // Rescheduling in 2 * 1000 = 2000 ms happens only in this branch, so the loop ends
                // itself once the drive stops.
                mDistanceUpdaterHandler.postDelayed(mDistanceCalculationRunnable, 2 * 1000);
            } else {
                isDistancePollingActive = false;
            }
        }
    };

    /**
     * Same setup check that disableGallevoSDK uses to decide whether to call the SDK.
     */
    public boolean isGallevoEnabled() {
        return Gallevo.isSDKSetup(mContext);
    }
}
