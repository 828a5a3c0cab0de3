package com.gallevo.drvr.alarm.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.gallevo.drvr.alarm.LogHelper;
import com.gallevo.drvr.alarm.OnDutyActivity;
import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.manager.callback.CallbackResult;
import com.gallevo.drvr.alarm.manager.callback.Result;
import com.gallevo.drvr.alarm.manager.constants.Constants;
import com.gallevo.drvr.alarm.manager.models.DriverFeed;
import com.gallevo.drvr.alarm.manager.models.OnBoardingInformation;
import com.gallevo.drvr.alarm.manager.models.Schedule;
import com.gallevo.drvr.alarm.manager.models.User;
import com.gallevo.drvr.alarm.manager.gallevo.GallevoManager;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class is a singleton implementation that handles the business logic.
 */
public class Manager {

    private static final String LOG_TAG = Manager.class.getSimpleName();

    private ManagerHandler mManagerHandler;
    private static Manager mManager;
    private Context mContext;
    private ScheduleManager mScheduleManager;
    private NotificationManager mNotificationManager;
    private GallevoManager mGallevoManager;
    private SharedSPreferenceManager mSharedPreferenceManager;
    private AppBroadcastManager mAppBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private NetworkManager mNetworkManager;

    private boolean mIsInitialized;
    private CallbackResult<Boolean> mDriverFeedCallback;
    private String fleetId;
    private static final String MANUAL_DRIVE = "MANUAL_DRIVE";

    /**
     * Gets the singleton instance.
     *
     * @param context
     * @return Manager instance.
     */
    public static Manager getInstance(Context context) {

        // Creating the instance is not synchronized. If two threads call this at the same time on
        // first use, two instances could be built, each with its own thread and receivers.
        if (mManager == null) {
            mManager = new Manager(context);
            mManager.init(context);
        }
        return mManager;
    }

    /**
     * Constructor
     *
     * @param context
     */
    private Manager(Context context) {
        mContext = context;
    }

    /**
     * Stores the last on duty time.
     *
     * @param timeStamp
     */
    public void setLastOnDutyTime(long timeStamp) {
        mSharedPreferenceManager.setLastOnDutyTime(timeStamp);
    }

    public long getLastOnDutyTime() {
        return mSharedPreferenceManager.getLastOnDutyTime();
    }

    public void setCurrentOnDutyTime(long timestamp) {
        mSharedPreferenceManager.setCurrentOnDutyTime(timestamp);
    }

    public long getCurrentOnDutyTime() {
        return mSharedPreferenceManager.getCurrentOnDutyTime();
    }

    /**
     * sets the onboarding info such as the first name, company name and the auth token.
     * @param onBoardingInformation
     */
    public void setOnBoardingInformation(OnBoardingInformation onBoardingInformation) {

        LogHelper.d(LOG_TAG, "setOnBoardingInformation()");
        mSharedPreferenceManager.setOnBoardingInformation(onBoardingInformation);
    }

    /**
     * resets the driver feed.
     */
    public void resetDriverFeed () {
        mNetworkManager.resetDriverFeed();
    }

    /**
     * stores the boolean value for permission response.
     * @param isGranted
     */
    public void setLocationPermissionGranted(boolean isGranted) {
        mSharedPreferenceManager.setLocationPermissionGranted(isGranted);
    }


    /**
     * returns the stored location permission response.
     * true if user grants the permission.
     * @return
     */
    public boolean isLocationPermissionGranted() {
        return mSharedPreferenceManager.isLocationPermissionGranted();
    }

    /**
     * Displays a notification that the location permission is not granted.
     * Clicking it opens OnDutyActivity to check the location permission.
     */
    public void displayLocationPermissionNotification() {
        Intent resultIntent = new Intent(mContext, OnDutyActivity.class);

        // With CLEAR_TOP, an existing OnDutyActivity is reused and the activities above it are
        // cleared. The "check_location" action tells it to recheck the permission.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.setAction("check_location");

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );

        // The fixed id 4590 makes repeated calls replace one notification instead of stacking new
        // ones.
        mNotificationManager.displayNotification(4590,
                mNotificationManager.getNotification("Location Permission Not Granted.",
                        "Couldn't activate collision detectioon.",
                        R.drawable.group,
                        resultPendingIntent));
    }

    /**
     * Triggers collision upon accident.
     */
    public void triggerCollision () {
        LogHelper.d(LOG_TAG, "triggerCollision()");
        mGallevoManager.triggerCollision();
    }

    /**
     * Gets the scheduled time for work for the day (i.e start time and end time).
     *
     * @return
     */
    public Schedule.ScheduleForDay getScheduleForDay() {

        // Returns null when no schedule is stored or when the day has no entry.
        Schedule.ScheduleForDay dayOfWeekSchedule = null;
        Schedule schedule = mSharedPreferenceManager.getSchedule();

        if (schedule == null) {
            LogHelper.d(LOG_TAG, "schedule is NULL.");
            return dayOfWeekSchedule;
        }

        // Getting the day of week.
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is the key used for the lookup in
        // Constants.INT_DAY_OF_WEEK.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        // Getting the schedule for the day.
        dayOfWeekSchedule = schedule.getScheduleForDay(Constants.INT_DAY_OF_WEEK.get(dayOfWeek));

        // if schedule for the day is null.
        if (dayOfWeekSchedule == null) {
            LogHelper.d(LOG_TAG, "schedule for today is NULL.");
            return null;
        }

        return dayOfWeekSchedule;
    }

    public void fetchRecentTrip(final CallbackResult<DriverFeed> callback) {

        // Only one retry runnable is kept. A second call replaces the field, while any pending
        // retry of the earlier call still posts whatever the field holds at that moment.
        mRecentTripRunnable = new Runnable() {
            @Override
            public void run() {
                mNetworkManager.fetchRecentTrip(new CallbackResult<DriverFeed>() {

                    @Override
                    public void onComplete(DriverFeed result) {

                        if (result == null) {
                            // A null result means there is no recent trip yet, so the fetch is
                            // retried every 5000 ms with no limit on the number of tries. The
                            // callback fires only once, when a non-null trip arrives.
                            mManagerHandler.postDelayed(mRecentTripRunnable, 5000);
                        }
                        else {
                            LogHelper.d(LOG_TAG, "found recent trip");
                            callback.onComplete(result);
                        }
                    }
                });
            }
        };

        mManagerHandler.post(mRecentTripRunnable);
    }

    /**
     * Holds the runnable that retries itself in fetchRecentTrip. It is a field so the anonymous
     * callback can post it again.
     */
    Runnable mRecentTripRunnable = null;

    /**
     * Returns the most recent trip from the cache.
     * @return
     */
    public DriverFeed getMostRecentTrip() {
        return mSharedPreferenceManager.getMostRecentTrip();
    }

    /**
     * Returns true if the trip is still being processed.
     *
     * @return
     */
    public boolean isTripBeingProcessed() {
        return mSharedPreferenceManager.isTripBeingProcessed();
    }


    /**
     * This queries the shared preference manager for the user and returns it.
     * @return return the current active user.
     */
    public User getActiveUser () {
        return mSharedPreferenceManager.getActiveUser();
    }

    /**
     * Returns the Fleet Id.
     * @return
     */
    public String getFleetId() {
        return mSharedPreferenceManager.getFleetId();
    }

    public boolean getBooleanPreference(String key) {
        return mSharedPreferenceManager.getKey(key);
    }

    /**
     * returns the bool value for schedule enable/disable.
     * @return
     */
    public boolean isSchedulingEnabled() {
        return mSharedPreferenceManager.isSchedulingEnabled();
    }

    /*
     * Sets up the alarms for the on and off duty time.
     */
    public void setAlarms() {

        LogHelper.d(LOG_TAG, "setAlarms()");

        // The schedule manager is created lazily, because it is first assigned only after a
        // successful authenticate.
        if (mScheduleManager == null) {
            LogHelper.d(LOG_TAG, "scheduleManager is NULL. Initializing.");
            mScheduleManager = ScheduleManager.getInstance(mContext);
        }
        mScheduleManager.setAlarms();
    }

    /**
     * Returns the total distance covered by the driver in this shift.
     * @return sum of all the trip distances in this shift
     */
    public double getTotalShiftDistance() {
        LogHelper.d(LOG_TAG, "getTotalShiftDistance()");
        return mSharedPreferenceManager.getTotalShiftDistance();
    }

    public void setDayBeforeShutdown(int day) {
        LogHelper.d(LOG_TAG, "setDayBeforeShutdown()");
        mSharedPreferenceManager.setDayBeforeShutdown(day);
    }

    public int getDayBeforeShutdown() {
        LogHelper.d(LOG_TAG, "getDayBeforeShutdown()");
        return mSharedPreferenceManager.getDayBeforeShutdown();
    }

    public void setTripDistance(double distance) {
        LogHelper.d(LOG_TAG, "setTripDistance()");
        mSharedPreferenceManager.setTripDistance(distance);
    }

    public void setTotalShiftDistance(double distance) {
        LogHelper.d(LOG_TAG, "setTotalShiftDistance()");
        mSharedPreferenceManager.setTotalShiftDistance(distance);
    }

    public void setShutdownTimestamp(long timestamp) {
        LogHelper.d(LOG_TAG, "setShutdownTimestamp()");
        mSharedPreferenceManager.setShutdownTimestamp(timestamp);
    }

    public long getShutdownTimestamp() {
        LogHelper.d(LOG_TAG, "getShutdownTimestamp()");
        return mSharedPreferenceManager.getShutdownTimestamp();
    }

    public void setDurationOffset(long milliseconds) {
        LogHelper.d(LOG_TAG, "setDurationOffset()");
        mSharedPreferenceManager.setDurationOffset(milliseconds);
    }

    public long getDurationOffset() {
        LogHelper.d(LOG_TAG, "getDurationOffset()");
        return mSharedPreferenceManager.getDurationOffset();
    }

    /**
     * Returns the result whether the current time falls within the scheduled time for the day.
     *
     * @return
     */
    public boolean isWithinScheduleForDay() {

        // The schedule manager is created here on demand, as in setAlarms, because it may not
        // exist yet.
        if (mScheduleManager == null) {
            LogHelper.d(LOG_TAG, "schedule manager is NULL. Initializing.");
            mScheduleManager = ScheduleManager.getInstance(mContext);
        }

        return mScheduleManager.isWithinScheduleForDay();
    }

    /**
     * Returns true if accident is detected.
     * @return
     */
    public boolean isAccidentDetected() {

        Log.d(LOG_TAG, "isAccidentDetected()");
        return mSharedPreferenceManager.isAccidentDetected();
    }

    /**
     * initializes the manager instance
     *
     * @param context
     */
    private void init(Context context) {

        LogHelper.i(LOG_TAG, "init()");

        // If manager is already initialized.
        if (mIsInitialized) {
            LogHelper.d(LOG_TAG, "Manager is already initialized.");
            return;
        }

        // Starting the manager thread to process messages in background.
        HandlerThread handlerThread = new HandlerThread("manager thread");
        handlerThread.start();

        // The application context is stored so the singleton never holds an Activity context. This
        // assignment replaces the one made in the constructor.
        mContext = context.getApplicationContext();
        // Every handler task runs in order on this one background looper. The looper must exist
        // before registerReceiver below, because that method posts to it.
        mManagerHandler = new ManagerHandler(handlerThread.getLooper());

        mSharedPreferenceManager = SharedSPreferenceManager.getInstance(mContext);
        mAppBroadcastManager = AppBroadcastManager.getInstance(mContext);
        mNotificationManager = NotificationManager.getInstance(mContext);
        mGallevoManager = GallevoManager.getInstance(mContext);
        mNetworkManager = NetworkManager.getInstance(mContext);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                processIntent(intent);
            }
        };

        // Registering for the drive start and end broadcasts.
        registerReceiver(mBroadcastReceiver, "on_drive_start");
        registerReceiver(mBroadcastReceiver, "on_drive_end");

        // Starting the Manager Service.
        startService();

        // Set last, so the guard above only skips work once the whole setup has finished.
        mIsInitialized = true;
    }

    /**
     * Method enables the user to clearly process different actions that the app receives
     * as an intent.
     *
     * @param intent action to be performed
     */
    private void processIntent(Intent intent) {

        // getAction() may be null. equals would then throw a NullPointerException for any intent
        // that has no action.
        if (intent != null) {

            // Processing events for start and end of the drive by forwarding them to ManagerService.
            if (intent.getAction().equals("on_drive_start")) {
                // Trip distance is reset to 0 at both the start and the end of a drive, so each
                // trip is counted from zero.
                mSharedPreferenceManager.setTripDistance(0);
                Intent serviceIntent = new Intent(mContext, ManagerService.class);
                serviceIntent.setAction("start_drive_action");
                mContext.startService(serviceIntent);
            } else if (intent.getAction().equals("on_drive_end")) {
                mSharedPreferenceManager.setTripDistance(0);
                Intent stopDriveIntent = new Intent(mContext, ManagerService.class);
                stopDriveIntent.setAction("end_drive_action");
                mContext.startService(stopDriveIntent);
            }
        }
    }

    /**
     * Starts the Manager Service
     */
    private void startService() {

        LogHelper.i(LOG_TAG, "startService()");
        Intent intent = new Intent(mContext.getApplicationContext(), ManagerService.class);
        intent.setAction("init_action");
        mContext.startService(intent);
    }

    /**
     * Sets the duty status on the Gallevo SDK.
     * @param isOnDuty true for on duty
     * @param callback
     */
    public void setOnDuty(final boolean isOnDuty, final CallbackResult<Result> callback) {
        LogHelper.d(LOG_TAG, "setOnDuty()");

        // If the SDK Key is null, acquire the SDK Key.
        if (mSharedPreferenceManager.getGallevoSDKKey() == null) {

            mManagerHandler.obtainMessage(ManagerTasks.ACQUIRE_SDK_KEY.ordinal(),
                    new CallbackResult<Result>() {
                        @Override
                        public void onComplete(Result result) {

                            // If result is FAILURE. Stop the method here.
                            if (result == Result.FAILURE) {
                                LogHelper.d(LOG_TAG, "Unable to fetch the SDK Key.");
                                callback.onComplete(Result.FAILURE);
                                return;
                            }
                            // This call runs on the handler thread and queues a second message.
                            // The status change therefore runs after the key check, in message
                            // order.
                            setOnDutyStatus(isOnDuty, callback);
                        }
                    }).sendToTarget();
        } else {
            setOnDutyStatus(isOnDuty, callback);
        }
    }

    /**
     * Sets the duty status on the Gallevo SDK.
     * @param isOnDuty true for on duty
     * @param callback
     */
    private void setOnDutyStatus(boolean isOnDuty, CallbackResult<Result> callback) {

        LogHelper.i(LOG_TAG, "setOnDutyStatus()");
        mManagerHandler.obtainMessage(ManagerTasks.SET_ON_DUTY_STATUS.ordinal(),
                new OnDutyContainer(isOnDuty, callback)).sendToTarget();
    }

    /**
     * Gets the duty status of the user.
     *
     * @return true - on duty.
     */
    public boolean isUserOnDuty() {
        return mSharedPreferenceManager.isOnDuty();
    }

    /**
     * Uses Branch SDK to get the token and other informaton that is required for invoking the
     * Auth API.
     * @param incomingIntent
     * @param currentActivity
     * @param callbackResult
     */
    public void getOnBoardingData (Intent incomingIntent,
                                   Activity currentActivity,
                                   final CallbackResult<OnBoardingInformation> callbackResult) {

        Branch branch = Branch.getInstance();
        final OnBoardingInformation onBoardingInformation = new OnBoardingInformation();

        branch.initSession(new Branch.BranchReferralInitListener(){
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {

                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked before showing up.
                    LogHelper.i(LOG_TAG, "deep link data received.");

                    try {
                        // getBoolean throws JSONException when the key is missing. The catch below
                        // logs it, and the finally block still hands back the information object,
                        // empty if nothing was set.
                        boolean clickedBranchLink = referringParams.getBoolean("+clicked_branch_link");
                        // if user had earlier clicked on the branch link.
                        if (clickedBranchLink && referringParams.has("token")){
                            LogHelper.d(LOG_TAG, "found token.");
                            String token = referringParams.getString("token");
                            // The token is three Base64 parts joined by ':', in the order first
                            // name, company name, auth token. The parts are decoded with the
                            // platform default charset.
                            String[] splited = token.split(":");

                            onBoardingInformation.setFirstName(new String(Base64.decode(splited[0],
                                    Base64.DEFAULT)));
                            onBoardingInformation.setCompanyName(new String(Base64.decode(splited[1],
                                    Base64.DEFAULT)));
                            onBoardingInformation.setAuthToken(new String(Base64.decode(splited[2],
                                    Base64.DEFAULT)));

                        } else {
                            //there is no branch link.
                            LogHelper.d(LOG_TAG, "branch key is missing.");
                        }
                    } catch (JSONException ex) {
                            LogHelper.d(LOG_TAG, "Exception is: " + ex.getLocalizedMessage());
                    } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException ex) {
                            LogHelper.d(LOG_TAG, "Exception is: " + ex.getLocalizedMessage());
                    } finally {
                        LogHelper.d(LOG_TAG, "reaching here");
                        // This runs whether the parse succeeded or failed, so the caller always
                        // gets a non-null object once Branch succeeds. Its fields may be unset.
                        callbackResult.onComplete(onBoardingInformation);
                    }

                } else {
                    // On a Branch error the callback is never called.
                    LogHelper.d(LOG_TAG, "Error in getting data from Branch");
                }
            }
        }, incomingIntent.getData(),
                currentActivity);
    }

    /**
     * gets the on boarding information.
     * @return
     */
    public OnBoardingInformation getOnBoardingInformation() {
        return mSharedPreferenceManager.getOnBoardingInformation();
    }

    /**
     * Registers the listener for the given broadcast action.
     *
     * @param broadcastReceiver
     * @param action
     */
    public void registerReceiver(BroadcastReceiver broadcastReceiver, String action) {

        LogHelper.d(LOG_TAG, "registerReceiver()");
        ReceiverContainer receiverContainer = new ReceiverContainer(broadcastReceiver, action);
        mManagerHandler.obtainMessage(ManagerTasks.REGISTER_RECEIVER.ordinal(),
                receiverContainer).sendToTarget();
    }

    /**
     * Removes the listener from every action it was registered for.
     *
     * @param broadcastReceiver
     */
    public void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        LogHelper.d(LOG_TAG, "unregisterReceiver()");
        mManagerHandler.obtainMessage(ManagerTasks.UN_REGISTER_RECEIVER.ordinal(),
                new ReceiverContainer(broadcastReceiver, null)).sendToTarget();
    }

    /**
     * Gets the distance covered in the current trip.
     *
     * @return distance of the current trip
     */
    public float getTripDistance() {
        return mSharedPreferenceManager.getTripDistance();
    }

    /**
     * fetch the driver feed.
     * @param callbackResult
     */
    public void getDriverFeed(final CallbackResult<List<DriverFeed>> callbackResult) {

        // Fetch the driver feed.
        mNetworkManager.getDriverFeed(callbackResult);
    }

    public void getTrip(long tripId, CallbackResult<Map<String, Object>> callbackResult) {

        mManagerHandler.obtainMessage(ManagerTasks.GET_TRIP_DETAILS.ordinal(),
                new Manager.TripDetailContainer(tripId, callbackResult)).sendToTarget();
    }

    public void setDriverFeedCallback(CallbackResult<Boolean> callbackResult) {

        mDriverFeedCallback = callbackResult;
    }

    /**
     * Authenticates with the given auth token and, on success, starts the schedule manager.
     * @param authToken
     * @param callbackResult
     */
    public void authenticate(String authToken, final CallbackResult<Result> callbackResult) {

        mNetworkManager.authenticate(authToken, new CallbackResult<Result>() {
            @Override
            public void onComplete(Result result) {

                if (result == Result.FAILURE) {
                    LogHelper.d(LOG_TAG, "unable to authenticate.");
                    callbackResult.onComplete(Result.FAILURE);
                } else {
                    LogHelper.d(LOG_TAG, "Successfully authenticated.");
                    // Authentication must succeed before the schedule manager is created and the
                    // service is told to start it.
                    mScheduleManager = ScheduleManager.getInstance(mContext);
                    Intent intent = new Intent(mContext, ManagerService.class);
                    intent.setAction("init_schedule_manager");
                    mContext.startService(intent);
                    callbackResult.onComplete(Result.SUCCESS);
                }
            }
        });
    }

    /*
     * Enum class for all the tasks handled by the handler.
     */
    enum ManagerTasks {
        SIGN_UP,
        LOGIN,
        ACQUIRE_SDK_KEY,
        SET_ON_DUTY_STATUS,
        REGISTER_RECEIVER,
        UN_REGISTER_RECEIVER,
        START_DRIVE,
        STOP_DRIVE,
        GET_TRIP_DETAILS;

        /**
         * The int is the ordinal that was passed to obtainMessage. The order of these constants
         * therefore defines the message codes, and reordering them changes what each code means.
         * An out-of-range index throws ArrayIndexOutOfBoundsException.
         */
        static ManagerTasks valueOf(int index) {
            return values()[index];
        }
    }

    /**
     * This the container required to pass the input and output parameters
     * to the Handler class.
     */
    private static class UserContainer {
        public User user;
        public String password;
        public CallbackResult<Result> callbackResult;

        public UserContainer(User user, String password, CallbackResult<Result> callbackResult) {
            this.user = user;
            this.password = password;
            this.callbackResult = callbackResult;
        }
    }

    /**
     * This the container required to pass the input and output parameters
     * to the Handler class.
     *
     */
    private static class OnDutyContainer {
        public boolean onDuty;
        public CallbackResult<Result> callbackResult;

        public OnDutyContainer(boolean onDuty, CallbackResult<Result> callbackResult) {
            this.onDuty = onDuty;
            this.callbackResult = callbackResult;
        }
    }

    /**
     * This the container required to pass the input and output parameters
     * to the Handler class.
     *
     */
    private static class ReceiverContainer {
        public BroadcastReceiver broadcastReceiver;
        public String action;

        public ReceiverContainer(BroadcastReceiver broadcastReceiver, String action) {
            this.broadcastReceiver = broadcastReceiver;
            this.action = action;
        }
    }

    /**
     * This the container required to pass the input and output parameters
     * to the Handler class.
     *
     */
    private static class TripDetailContainer {
        public long tripId;
        public CallbackResult<Map<String, Object>> callbackResult;

        public TripDetailContainer(long tripId, CallbackResult<Map<String, Object>> callbackResult) {
            this.tripId = tripId;
            this.callbackResult = callbackResult;
        }
    }

    /**
     * This Handler will handle all the operations on background thread. To ensure that the
     * execution of these operations doesn't sit on main thread.
     */
    private class ManagerHandler extends Handler {

        ManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // msg.what always comes from a ManagerTasks ordinal, and msg.obj must be the matching
            // container type, or the cast fails.
            switch (ManagerTasks.valueOf(msg.what)) {
                case SIGN_UP:

                    LogHelper.d(LOG_TAG, "SIGN_UP");
                    // The container is cast here but not used further.
                    UserContainer signUpContainer = (UserContainer) msg.obj;
                    break;

                case LOGIN:

                    LogHelper.d(LOG_TAG, "LOGIN");
                    UserContainer loginContainer = (UserContainer) msg.obj;
                    CallbackResult<Result> loginCallback = loginContainer.callbackResult;
                    break;

                case ACQUIRE_SDK_KEY:
                    // the caller's callback.
                    final CallbackResult<Result> callback = (CallbackResult<Result>) msg.obj;
                    // Creates the preferences manager on demand in case this message is handled
                    // before that field has been assigned.
                    if (mSharedPreferenceManager == null) {
                        LogHelper.d(LOG_TAG, "shared preference manager is NULL. Initializing.");
                        mSharedPreferenceManager = SharedSPreferenceManager.getInstance(mContext);
                    }
                    // Succeeds if the SDK key is stored in the shared preference.
                    if (mSharedPreferenceManager.getGallevoSDKKey() != null) {
                        callback.onComplete(Result.SUCCESS);
                    } else {
                        callback.onComplete(Result.FAILURE);
                    }
                    break;

                case SET_ON_DUTY_STATUS:
                    LogHelper.d(LOG_TAG, "SET_ON_DUTY_STATUS");
                    final OnDutyContainer container = (OnDutyContainer) msg.obj;
                    final CallbackResult<Result> statusCallback = container.callbackResult;
                    final boolean onDuty = container.onDuty;

                    if (onDuty) {

                        mGallevoManager.enableGallevoSDK(new CallbackResult<Result>() {
                            @Override
                            public void onComplete(Result result) {

                                if (result == Result.FAILURE) {

                                    LogHelper.d(LOG_TAG, "Unable to start the SDK.");
                                    statusCallback.onComplete(Result.FAILURE);
                                } else {

                                    LogHelper.d(LOG_TAG, "Successfully enabled the Gallevo SDK.");
                                    // The duty flag is stored before the location service is
                                    // toggled. That lets the "toggle_location_updates" action read
                                    // the new status when it runs.
                                    mSharedPreferenceManager.setOnDuty(onDuty);
                                    LogHelper.d("timer", "Manager: " + mSharedPreferenceManager.getCurrentOnDutyTime());
                                    // The start time is set only when it is 0, so going on duty
                                    // again during a running shift keeps the first start time.
                                    // That start time is what the off-duty step uses to compute
                                    // the shift length.
                                    if (mSharedPreferenceManager.getCurrentOnDutyTime() == 0) {
                                        LogHelper.d("timer", "Manager setting current duty time to current time.");
                                        setCurrentOnDutyTime(System.currentTimeMillis());
                                    }

                                    Intent service = new Intent(mContext, ManagerService.class);
                                    service.setAction("toggle_location_updates");
                                    mContext.startService(service);

                                    // notifying the driver feed listener.
                                    if (mDriverFeedCallback != null) {
                                        mDriverFeedCallback.onComplete(onDuty);
                                    }

                                    statusCallback.onComplete(Result.SUCCESS);
                                }

                            }
                        });
                    } else {

                        mGallevoManager.disableGallevoSDK(new GallevoOperationCallback() {
                            @Override
                            public void onCompletion(GallevoOperationResult gallevoOperationResult) {

                                // On failure, the duty flag and all shift values are left
                                // unchanged.
                                if (!gallevoOperationResult.isSuccess()) {
                                    LogHelper.d(LOG_TAG, "Unable to turn off Gallevo SDK.");
                                    statusCallback.onComplete(Result.FAILURE);
                                } else {

                                    LogHelper.d(LOG_TAG, "Successfully torn down the Gallevo SDK.");
                                    mSharedPreferenceManager.setOnDuty(onDuty);
                                    Intent service = new Intent(mContext, ManagerService.class);
                                    service.setAction("toggle_location_updates");
                                    mContext.startService(service);

                                    // notifying the driver feed listener.
                                    if (mDriverFeedCallback != null) {
                                        mDriverFeedCallback.onComplete(onDuty);
                                    }
                                    // Shift length in ms is now minus the shift start minus the
                                    // stored offset. Example: shift start 1,000,000, now
                                    // 4,600,000, offset 600,000 gives 3,000,000. This must run
                                    // before the resets below, because it reads the start time and
                                    // the offset that they set back to zero.
                                    mSharedPreferenceManager.setLastOnDutyTime(System.currentTimeMillis()
                                            - mSharedPreferenceManager.getCurrentOnDutyTime() -
                                            getDurationOffset());
                                    // After the last-duty duration is saved, the shift start, trip
                                    // distance, shift distance and offset are all zeroed. A zero
                                    // shift start is what tells the next on-duty step to record a
                                    // fresh start time.
                                    mSharedPreferenceManager.setCurrentOnDutyTime(0);
                                    mSharedPreferenceManager.setTripDistance(0);
                                    mSharedPreferenceManager.setTotalShiftDistance(0);
                                    mSharedPreferenceManager.setDurationOffset(0);
                                    statusCallback.onComplete(Result.SUCCESS);
                                }
                            }
                        });
                    }
                    break;

                case REGISTER_RECEIVER:
                    LogHelper.d(LOG_TAG, "REGISTER_RECEIVER");
                    ReceiverContainer receiverContainer = (ReceiverContainer) msg.obj;
                    mAppBroadcastManager.registerReceiver(receiverContainer.broadcastReceiver,
                            receiverContainer.action);
                    break;

                case UN_REGISTER_RECEIVER:
                    LogHelper.d(LOG_TAG, "UN_REGISTER_RECEIVER");
                    // Reuses the variable declared in the REGISTER_RECEIVER case, since switch
                    // cases share a single scope.
                    receiverContainer = (ReceiverContainer) msg.obj;
                    mAppBroadcastManager.unregisterReceiver(receiverContainer.broadcastReceiver);
                    break;

                case START_DRIVE:
                    Gallevo.startDrive(mContext, MANUAL_DRIVE, new GallevoOperationCallback() {
                        @Override
                        public void onCompletion(GallevoOperationResult gallevoOperationResult) {
                            // Any completion of a manual drive throws on the callback thread.
                            throw new UnsupportedOperationException("Manual drives not yet supported");
                        }
                    });
                    break;

                case STOP_DRIVE:
                    Gallevo.stopDrive(mContext, MANUAL_DRIVE, new GallevoOperationCallback() {
                        @Override
                        public void onCompletion(GallevoOperationResult gallevoOperationResult) {
                            throw new UnsupportedOperationException("Manual drives not yet supported");
                        }
                    });
                    break;

                case GET_TRIP_DETAILS:

                    TripDetailContainer tripDetailContainer = (TripDetailContainer) msg.obj;
                    // Runs on the handler thread, and the callback's thread depends on
                    // NetworkManager.getTrip.
                    getTripDetails(tripDetailContainer.tripId, tripDetailContainer.callbackResult);
                    break;
            }
        }
    }

    private void getTripDetails(long tripId, CallbackResult<Map<String, Object>> callbackResult) {
        LogHelper.d(LOG_TAG, "getTripDetails()");

        mNetworkManager.getTrip(tripId, callbackResult);
    }
}
