package com.gallevo.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallevo.sdk.braking.AccidentDetector;
import com.gallevo.sdk.braking.EventBroadcaster;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.utilities.SdkUtils;

import java.util.Map;

/**
 * The base class for all Gallevo API calls.
 */
@TargetApi(14)
public abstract class Gallevo {

    /**
     * Setup SDK.
     *
     * @param context                 Your current context.
     * @param configuration           Configuration for Gallevo. See {@link GallevoConfiguration}.
     * @param broadcastReceiverClass  The receiver class where Gallevo SDK broadcast its intent.
     * @param notificationProviderCls Provider of the notifications shown by the SDK.
     * @param callback                Callback {@link GallevoOperationCallback} for setup completion.
     */
    public static synchronized void setup(@NonNull final Context context,
                                          @NonNull final GallevoConfiguration configuration,
                                          @Nullable final Class<? extends GallevoBroadcastReceiver> broadcastReceiverClass,
                                          final Class<? extends GallevoNotificationProvider> notificationProviderCls,
                                          @Nullable final GallevoOperationCallback callback) {
        // Only the application context is passed on, so the SDK never holds an Activity beyond its
        // lifetime. Every public entry point does the same.
        GallevoImpl.setup(context.getApplicationContext(), configuration, broadcastReceiverClass, notificationProviderCls, callback);
    }

    /**
     * Teardown Gallevo sdk instance.
     *
     * @param context  Your current context.
     * @param callback callback for teardown completion.
     */
    public static synchronized void teardown(@NonNull final Context context,
                                             @Nullable final GallevoOperationCallback callback) {
        // The class lock orders teardown against setup and the other synchronized calls made from
        // any thread.
        GallevoImpl.teardown(context.getApplicationContext(), callback);
    }

    /**
     * Sets Gallevo drive detection mode.
     *
     * @param context                   Your current context.
     * @param gallevoDriveDetectionMode The new drive detection mode.
     * @param callback                  Callback for success/failure of operation {@link GallevoOperationCallback}.
     */
    public static synchronized void setGallevoDriveDetectionMode(@NonNull final Context context,
                                                                  @NonNull final GallevoDriveDetectionMode gallevoDriveDetectionMode,
                                                                  @Nullable final GallevoOperationCallback callback) {
        // Switching to AUTO_OFF means drives start and stop only through startDrive and stopDrive.
        GallevoImpl.setDriveDetectionMode(context.getApplicationContext(), gallevoDriveDetectionMode, callback);
    }

    /**
     * Manually start a drive.
     *
     * @param context    Your current context.
     * @param trackingId the unique string that you wish to associate with this drive.
     * @param callback   callback for startDrive completion.
     */
    public static synchronized void startDrive(@NonNull final Context context,
                                               @NonNull final String trackingId,
                                               @Nullable final GallevoOperationCallback callback) {
        // The tracking id is later needed to stop this drive, so callers must keep it.
        GallevoImpl.startDrive(context.getApplicationContext(), trackingId, callback);
    }

    /**
     * Manually stop a drive.
     *
     * @param context    Your current context.
     * @param trackingId a unique reference id that identifies the drive.
     * @param callback   callback for stopDrive completion
     */
    public static synchronized void stopDrive(@NonNull final Context context,
                                              @NonNull final String trackingId,
                                              @Nullable final GallevoOperationCallback callback) {
        // Pass the same tracking id that was given to startDrive.
        GallevoImpl.stopDrive(context.getApplicationContext(), trackingId, callback);
    }

    /**
     * Start a manual drive session.
     *
     * @param context   Your current context.
     * @param sessionId the unique string that you wish to associate with this session.
     * @return the result of the operation; an SDK_NOT_SETUP error if the SDK is not set up.
     */
    public static synchronized GallevoOperationResult startSession(@NonNull final Context context,
                                                                    @NonNull final String sessionId) {
        // Sessions need a set-up SDK, so the error result is returned and logged without reaching
        // the implementation.
        if(!GallevoImpl.isSetup(context.getApplicationContext())) {
            GallevoOperationResult operationResult = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call startSession before setup.");
            SdkUtils.logFailure(operationResult);
            return operationResult;
        } else {
            return GallevoImpl.startSession(context.getApplicationContext(), sessionId);
        }
    }

    /**
     * Stop a session.
     *
     * @return the result of the operation; an SDK_NOT_SETUP error if the SDK is not set up.
     */
    public static synchronized GallevoOperationResult stopSession(@NonNull final Context context) {
        // This uses the same setup guard as startSession, so stopping before setup returns an
        // error rather than throwing.
        if(!GallevoImpl.isSetup(context.getApplicationContext())) {
            GallevoOperationResult operationResult = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call stopSession before setup.");
            SdkUtils.logFailure(operationResult);
            return operationResult;
        } else {
            return GallevoImpl.stopSession(context.getApplicationContext());
        }
    }

    /**
     * Checks whether given string is a valid input parameter.
     *
     * @param inputParameter : input parameter can either be developerKey or driverId
     * @return status: true: on valid input parameter
     */
    public static boolean isValidInputParameter(@Nullable final String inputParameter) {
        // Use this check on sdkKey and driverId before building a GallevoConfiguration.
        return SdkUtils.isValidInputParameter(inputParameter);
    }

    /**
     * Is Gallevo initialized and intent set up.
     *
     * @param context  Your current context.
     * @return true if Gallevo has been setup.
     */
    public static boolean isSDKSetup(@NonNull final Context context) {
        // This is not synchronized, so it can answer while setup or teardown is still running on
        // another thread.
        return GallevoImpl.isSetup(context.getApplicationContext());
    }

    /**
     * Trigger mock accident to test the accident detection library.
     * @param context Your current context.
     * @param confidence Confidence of the mock accident.
     * @param callback Callback from the function call {@link GallevoOperationCallback}
     */
    public static synchronized void triggerMockAccident(@NonNull final Context context,
            @NonNull final GallevoAccidentConfidence confidence,
            @Nullable final GallevoOperationCallback callback) {
        GallevoImpl.triggerMockAccident(context.getApplicationContext(), confidence, callback);
    }

    /**
     * Returns the SDK version
     *
     * @return The SDK version string
     */
    public static String getBuildVersion() {
        // This is a fixed string reported as the SDK version. Keep it in step with each release.
        return "android-5.1.0";
    }

    /**
     * Check if this device supports accident detection or not
     *
     * @param context  Your current context.
     * @return true if accident detection is supported, false otherwise
     */
    public static boolean isAccidentDetectionSupported(@NonNull final Context context) {
        // This depends only on the device sensors and does not need the SDK to be set up.
        return AccidentDetector.hasRequiredSensors(context.getApplicationContext());
    }

    /**
     * Get the states for various gallevo events for the specific device.
     *
     * @param context Your current context.
     * @return Map<{@link GallevoEventType}, {@link Boolean}> if event is supported or not
     */
    public static Map<GallevoEventType, Boolean> getEventSupportForDevice(@NonNull final Context context) {
        // This is not synchronized and does not need setup. Each event type maps to whether it is
        // supported on this device.
        return EventBroadcaster.getEventTypeStates(context.getApplicationContext());
    }

    /**
     * Uploads all debug data & logs.
     *
     * @param context Your current context.
     * @return {@link GallevoOperationResult}
     */
    public static synchronized GallevoOperationResult uploadAllDebugDataAndLogs(@NonNull final Context context) {
        // Unlike the session calls, this setup failure is returned without being logged.
        if(!GallevoImpl.isSetup(context.getApplicationContext())) {
            return GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call send debug report before setup.");
        } else {
            return GallevoImpl.sendDebugReport(context.getApplicationContext());
        }
    }

    /**
     * Wipe out any data the SDK has collected.
     *
     * @param context Your current context.
     * @param callback Callback for completion of the operation.
     */
    public static synchronized void wipeOut(@NonNull final Context context,
            @Nullable final GallevoOperationCallback callback) {
        GallevoImpl.wipeOut(context.getApplicationContext(), callback);
    }

    /**
     * Get information of current active drive.
     *
     * @param context Your current context.
     * @return ActiveDriveInfo if there is an active drive, else null
     */
    public static synchronized ActiveDriveInfo getActiveDriveInfo(@NonNull final Context context) {
        // This reads the current instance without creating one, so it returns null when none
        // exists instead of starting the SDK.
        GallevoImpl impl = GallevoImpl.peekInstance();
        return impl == null ? null : impl.getActiveDriveInfo();
    }

    /**
     * Returns the current Gallevo state, or null if the SDK is not set up.
     *
     * @param context Your current context
     */
    public static synchronized GallevoState getGallevoState(@NonNull final Context context) {
        // A null return here means the SDK is not set up, not that there is an error.
        return !GallevoImpl.isSetup(context.getApplicationContext()) ? null : GallevoImpl.getGallevoState(context.getApplicationContext());
    }

    /**
     * The private constructor keeps the class from being instantiated. It is used only through its
     * static methods.
     */
    private Gallevo() {
    }

}
