/*
 * Runs a sticky background service that keeps the driver's duty notification, trip polling and
 * accident reporting going while the app is not in front. The first onStartCommand calls init(),
 * which builds the shared managers and starts a private HandlerThread. It then registers a
 * receiver for drive and accident broadcasts and queues work on that thread. Broadcasts become
 * handler messages or posted runnables: a drive end starts minute-by-minute polling for the
 * processed trip, and an accident switches the notification to collision text and queues
 * REPORT_ACCIDENT. Flags kept in SharedSPreferenceManager let a recreated service resume an
 * unfinished trip fetch and see a prior shutdown.
 */
package com.gallevo.drvr.alarm.manager;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.location.LocationListener;
import com.google.gson.Gson;
import com.gallevo.drvr.alarm.LogHelper;
import com.gallevo.drvr.alarm.MainActivity;
import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.manager.callback.CallbackResult;
import com.gallevo.drvr.alarm.manager.callback.Result;
import com.gallevo.drvr.alarm.manager.models.DriverFeed;
import com.gallevo.drvr.alarm.manager.models.DutySession;
import com.gallevo.drvr.alarm.manager.gallevo.GallevoManager;
import com.gallevo.sdk.AccidentInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements LocationListener so the service itself can be passed to removeLocationUpdates in
 * stopLocationUpdates; onLocationChanged does nothing.
 */
public class ManagerService extends Service implements LocationListener {

    /**
     * Action strings checked in onStartCommand; an intent with any other action only runs init().
     */
    public static final String ACTION_TOGGLE_LOCATION_UPDATES = "toggle_location_updates";

    public static final String ACTION_END_DRIVE = "end_drive_action";

    public static final String ACTION_START_DRIVE = "start_drive_action";

    public static final String ACTION_INIT = "init_action";

    /**
     * Has the same value as INIT_SCHEDULE_MANAGER, which is the constant onStartCommand compares
     * against, so an intent built with either one matches.
     */
    public static final String ACTION_INIT_SCHEDULE_MANAGER = "init_schedule_manager";

    static final String LOG_TAG = ManagerService.class.getSimpleName();

    static final String RUNNABLE_TAG = LOG_TAG + ".Runnable;";

    /**
     * Period of mDayPollRunnable in milliseconds, so the schedule check and alarm setup rerun
     * every second.
     */
    private static final int CHECK_AND_SET_ALARM_DELAY = 1 * 1000;

    public static final String INIT_SCHEDULE_MANAGER = "init_schedule_manager";

    /**
     * Limit on fetch attempts for the recent trip. Attempts are 60 s apart, so a trip that never
     * arrives stops polling after about two hours.
     */
    static final int TRIP_PROCESS_RETRY_COUNT = 120;

    /**
     * Refilled from SharedSPreferenceManager in each fetch callback; the persisted count is the
     * real state, so it survives a service restart.
     */
    private int recentTripFetchTries;


    /**
     * Wraps the AccidentInfo as a Message obj so a failed report can re-send the same container.
     */
    private static class AccidentReportContainer {
        public AccidentInfo accidentInfo;
    }

    public static final String FETCH_RECENT_TRIP = "fetch_recent_trip";
    Context mContext;

    /**
     * Set as the last step of init(); after that, init() only rechecks the schedule.
     */
    boolean mIsInitialized;

    /**
     * True while the ordinary on-duty notification is showing; false after a collision
     * notification or stopForeground, so the next non-collision call rebuilds it.
     */
    private boolean mIsForeground;

    LocationManager mLocationManager;

    ManagerServiceHandler mManagerServiceHandler;

    /**
     * Null until fetchRecentTrip first runs; onStartCommand checks it so an instance that already
     * started polling does not start a second chain.
     */
    Runnable mRecentTripRunnable = null;

    SharedSPreferenceManager mSharedPreferenceManager;

    NotificationManager mNotificationManager;

    GallevoManager mGallevoManager;

    WakeUpReceiver mWakeUpReceiver;

    NetworkManager mNetworkManager;

    AppBroadcastManager mAppBroadcastManager;

    ScheduleManager mScheduleManager;

    BroadcastReceiver mBroadCastReceiver;

    Manager mManager;

    // this runnable only needs to be posted once. It will take care of itself.
    private final Runnable mDayPollRunnable = new Runnable() {
        // Runs on the handler thread and posts itself again at the end, so a single post in init()
        // keeps it going for the life of the looper. It is posted before mScheduleManager is
        // assigned in init(), which is why it fetches the instance itself when the field is still
        // null.
        @Override
        public void run(){
            LogHelper.d(RUNNABLE_TAG, "Polling Day.");
            if (mSharedPreferenceManager != null && mGallevoManager != null){
                LogHelper.d("auto", "auto schedule :"
                                + mSharedPreferenceManager.isSchedulingEnabled());
                LogHelper.d(RUNNABLE_TAG,
                        "is Gallevo enabled: " + mGallevoManager.isGallevoEnabled());
            }
            if (mScheduleManager == null){
                LogHelper.d(RUNNABLE_TAG, "Schedule Manager is NULL. Initializing.");
                mScheduleManager = ScheduleManager.getInstance(mContext);
            }
            // Alarms are only checked once a schedule exists; with no schedule the poll just logs
            // and reschedules.
            if (mSharedPreferenceManager.getSchedule() == null) {
                LogHelper.d(RUNNABLE_TAG, "schedule is NULL.");
            } else {
                mScheduleManager.checkAndSetAlarm();
            }
            mManagerServiceHandler.postDelayed(mDayPollRunnable, CHECK_AND_SET_ALARM_DELAY);
        }
    };

    /**
     * Runs on the handler thread through REPORT_ACCIDENT. On SUCCESS it broadcasts the result,
     * drops the collision text by calling startOrStopForeground(false), and clears the persisted
     * accident flag. Any other result re-sends the same container at once, with no delay, so
     * reporting repeats until a SUCCESS arrives.
     */
    private void reportAccident(final AccidentReportContainer container) {
        AccidentInfo accidentInformation = container.accidentInfo;
        mNetworkManager.reportAccident(
                accidentInformation.accidentId,
                accidentInformation.location.latitude,
                accidentInformation.location.longitude,
                new CallbackResult<Result>(){
                    @Override
                    public void onComplete(Result result) {
                        if (result == Result.SUCCESS) {
                            Log.d(LOG_TAG, "accident successfully reported");
                            mAppBroadcastManager.sendLocalBroadcast("accident_report_succeeded");
                            startOrStopForeground(false);
                            mSharedPreferenceManager.setAccidentDetected(false);
                        }
                        else {
                            mManagerServiceHandler.obtainMessage(ManagerServiceTasks.REPORT_ACCIDENT.getNum(), container).sendToTarget();
                            mAppBroadcastManager.sendLocalBroadcast("accident_report_failed");

                        }
                    }
                });
    }

    /**
     * Handles TOGGLE_ON_DUTY_STATUS after the notification is refreshed; here it only makes sure
     * the LocationManager instance exists.
     */
    private void toggleOnDutyStatus(){
        LogHelper.d(LOG_TAG, "toggleOnDutyStatus()");
        if (mLocationManager == null) {
            LogHelper.d(LOG_TAG, "LocationManager is null. Initializing...");
            mLocationManager = LocationManager.getInstance(mContext);
        }
    }

    private void initlocationManager(){
        LogHelper.i(LOG_TAG, "initlocationManager()");
        if (mLocationManager == null) {
            LogHelper.d(LOG_TAG, "LocationManager is null. Initializing...");
            mLocationManager = LocationManager.getInstance(mContext);
        }
    }

    /**
     * Does nothing if the LocationManager was never obtained; otherwise removes this service as a
     * listener.
     */
    private void stopLocationUpdates(){
        LogHelper.i(LOG_TAG, "stopLocationUpdates()");
        if (mLocationManager == null) {
            LogHelper.d(LOG_TAG, "LocationManager is NULL. Returning.");
            return;
        }
        mLocationManager.removeLocationUpdates(this);
    }

    public ManagerService() {
    }

    /**
     * Throws on bind, so the service can only be used through startService-style intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // init() runs before anything else so the managers and handler used below exist, even on a
        // restart.
        LogHelper.i(LOG_TAG, "onStartCommand()");
        init();
        // On the first start init() has already begun polling and set mRecentTripRunnable, so this
        // only fires when the persisted flag is set but this instance has no polling chain.
        if (mSharedPreferenceManager.isTripBeingProcessed() && mRecentTripRunnable == null) {
            LogHelper.d(LOG_TAG, "trip is being processed");
            fetchRecentTrip();
        }
        // A null intent comes from a sticky restart; the service re-derives the notification and
        // queues the duty toggle from stored state.
        if (intent == null){
            init();
            LogHelper.d(LOG_TAG, "intent is going NULL.");
            toggleLocationUpdates();
            startOrStopForeground(false);
        } else {
            String action = intent.getAction();
            if (action != null){
                init();
                LogHelper.d(LOG_TAG, "action is : " + action);
                if (action.equals(ACTION_INIT)) {
                    init();
                } else if (action.equals(ACTION_TOGGLE_LOCATION_UPDATES)) {
                    LogHelper.d(LOG_TAG, "received location intent.");
                    toggleLocationUpdates();
                } else if (action.equals(ACTION_START_DRIVE)) {
                    LogHelper.d(LOG_TAG, "ACTION_START_DRIVE");
                    // Starts the drive operations directly, the same call the on_drive_start
                    // broadcast makes.
                    mGallevoManager.startGallevoOperations();
                } else if (action.equals(ACTION_END_DRIVE)) {
                    // nothing to do when a drive is ended
                } else if (action.equals(INIT_SCHEDULE_MANAGER)){
                    // Replaces the field with ScheduleManager.getInstance; nothing else is done
                    // for this action.
                    mScheduleManager = ScheduleManager.getInstance(mContext);
                }
            }
        }
        // If the process is killed, the system recreates the service and calls this method again
        // with a null intent, which is why the null branch above does its own setup.
        return START_STICKY;
    }

    /**
     * Reads the persisted on-duty flag and queues TOGGLE_ON_DUTY_STATUS on the handler thread. The
     * Boolean is attached as msg.obj, but handleMessage does not read it for this task.
     */
    private void toggleLocationUpdates() {
        LogHelper.d(LOG_TAG, "toggleLocationUpdates");
        if (mContext == null) {
            LogHelper.d(LOG_TAG, "context is GOING NULL. This shouldn't happen. Initializing.");
            init();
        }
        if (mSharedPreferenceManager == null) {
            LogHelper.d(LOG_TAG, "sharedPreferenceManager is NULL. Initializing.. Context is: " + mContext);
            mSharedPreferenceManager = SharedSPreferenceManager.getInstance(mContext);
        }
        Boolean isOnDuty = mSharedPreferenceManager.isOnDuty();
        mManagerServiceHandler.obtainMessage(ManagerServiceTasks.TOGGLE_ON_DUTY_STATUS.getNum(), isOnDuty)
                .sendToTarget();
    }

    /**
     * The order matters: the handler must exist before the day poll and messages are posted, and
     * the managers must exist before the receivers that use them are registered.
     */
    private void init() {
        LogHelper.i(LOG_TAG, "init()");
        if (mIsInitialized){
            LogHelper.d(LOG_TAG, "service is already running.");
            checkScheduleAndMaybeStartForeground();
            return;
        }
        mIsForeground = false;
        mContext = this.getApplicationContext();
        // The dedicated looper runs every queued task and posted runnable of this service one at a
        // time, off the main thread.
        HandlerThread thread = new HandlerThread("MANAGER_SERVICE_THREAD");
        thread.start();
        mManagerServiceHandler = new ManagerServiceHandler(thread.getLooper());
        mSharedPreferenceManager = SharedSPreferenceManager.getInstance(mContext);
        mNotificationManager = NotificationManager.getInstance(mContext);
        mManagerServiceHandler.post(mDayPollRunnable);
        mNetworkManager = NetworkManager.getInstance(mContext);
        mAppBroadcastManager = AppBroadcastManager.getInstance(mContext);
        mGallevoManager = GallevoManager.getInstance(mContext);
        mManager = Manager.getInstance(mContext);
        mWakeUpReceiver = new WakeUpReceiver();
        // Registered before the shutdown check below, so this receiver can get the
        // resuming_from_shutdown broadcast that init() may send.
        mAppBroadcastManager.registerReceiver(mWakeUpReceiver, "resuming_from_shutdown");
        mScheduleManager = ScheduleManager.getInstance(mContext);

        mBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogHelper.d("recent", "onReceive() service");
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equals("on_drive_end")) {
                        LogHelper.d("recent", "on drive end service() service");

                        // A second on_drive_end while a fetch is pending is ignored. Otherwise the
                        // count is reset to 0 and the flag is persisted before polling starts, so
                        // a restart resumes it.
                        if (mSharedPreferenceManager.isTripBeingProcessed()) {
                            LogHelper.d(LOG_TAG, "There's already a trip being processed.");
                        } else {
                            mSharedPreferenceManager.setRecentTripFetchTries(0);
                            mSharedPreferenceManager.setTripBeingProcessed(true);
                            fetchRecentTrip();
                        }
                    } else if (intent.getAction().equals("on_drive_start")) {
                        LogHelper.d(LOG_TAG, "Manager service has received drive start");
                        // Set trip distance to 0 when user starts a new trip.
                        mSharedPreferenceManager.setTripDistance(0.0);

                        mGallevoManager.startGallevoOperations();
                    } else if (intent.getAction().equals("on_drive_resume")) {
                        LogHelper.d(LOG_TAG, "Manager service has received drive resume");
                        mGallevoManager.startGallevoOperations();
                    } else if (intent.getAction().equals("on_accident")) {

                        AccidentInfo accidentInfo = null;
                        // The accident arrives as a JSON string extra parsed with Gson; with no
                        // extra, accidentInfo stays null and the broadcast is ignored.
                        if (intent.hasExtra("accident_information")){
                            Log.d(LOG_TAG, "found accident info");
                            Gson gson = new Gson();
                            accidentInfo = gson.fromJson(intent.getStringExtra("accident_information"), AccidentInfo.class);
                            Log.d(LOG_TAG, "accident information: "
                                    + accidentInfo.accidentId + ": "
                                    + accidentInfo.location.latitude + ": "
                                    + accidentInfo.location.longitude);
                        }
                        if (accidentInfo != null){
                            // The collision notification is shown before the report is queued, so
                            // it is already up while the report is pending.
                            startOrStopForeground(true);
                            triggerAccidentReporting(accidentInfo);
                        }
                    }
                }
            }
        };
        mAppBroadcastManager.registerReceiver(mBroadCastReceiver, "on_drive_end");
        mAppBroadcastManager.registerReceiver(mBroadCastReceiver, "on_drive_start");
        mAppBroadcastManager.registerReceiver(mBroadCastReceiver, "on_drive_resume");
        mAppBroadcastManager.registerReceiver(mBroadCastReceiver, "on_accident");

        // On a fresh start after the process died mid-fetch, polling resumes from the persisted
        // retry count rather than from 0.
        if (mSharedPreferenceManager.isTripBeingProcessed()) {
            LogHelper.d(LOG_TAG, "Recent trip was being processed. Attempting to fetch it if not already in feed.");
            fetchRecentTrip();
        }

        checkScheduleAndMaybeStartForeground();

        // -1 is the stored value for no recorded shutdown day; any other value is announced to
        // listeners such as mWakeUpReceiver.
        if (mSharedPreferenceManager.getDayBeforeShutdown() != -1) {
            LogHelper.d(LOG_TAG, "app is resuming from a shutdown");
            mAppBroadcastManager.sendLocalBroadcast("resuming_from_shutdown");
        }

        // Location setup is queued to the handler thread rather than run inline.
        mManagerServiceHandler.obtainMessage(ManagerServiceTasks.START_LOCATION.getNum()).sendToTarget();
        // Set last so a failure part way through does not mark the service as ready.
        mIsInitialized = true;
    }

    /**
     * Called on every init(), so each start command rechecks the schedule. When the condition
     * fails it does nothing and does not stop an existing foreground state.
     */
    private void checkScheduleAndMaybeStartForeground(){
        LogHelper.d("test", "checkScheduleAndMaybeStartForeground");
        // Foreground collision detection is enabled while the user is on duty, either inside
        // today's automatic schedule or when manual scheduling is active for the current day.
        if (mSharedPreferenceManager.isOnDuty() && mScheduleManager.isWithinScheduleForDay()
                ||
                (mSharedPreferenceManager.isOnDuty()
                        && mScheduleManager.isManualSchedulingActiveForDay(mScheduleManager.getCurrentDay()))) {
            LogHelper.d(LOG_TAG, "user is on duty, toggling notificatoins");
            // the collision detector is a boolean that will disable
            // the case where the background operations complete
            // stopping the foreground status even if there's an accident report
            // in process.
            mGallevoManager.enableGallevoSDK(new CallbackResult<Result>() {
                @Override
                public void onComplete(Result result) {
                    Log.d(LOG_TAG, "enableGallevoSDK onComplete()");
                    // Only a SUCCESS result shows the on-duty notification; a failure is just
                    // logged.
                    if (result == Result.SUCCESS) {
                        startOrStopForeground(false);
                        Log.d(LOG_TAG, "succesfully enabled the gallevo SDK.");
                    } else {
                        Log.d(LOG_TAG, "Failed to enable the Gallevo SDK.");
                    }
                }
            });
            // A drive still marked active in preferences, for example across a restart, has its
            // operations started again.
            if (mSharedPreferenceManager.isDriveActive()) {
                LogHelper.d(LOG_TAG, "drive is still active, continuing gallevo operations");
                mGallevoManager.startGallevoOperations();
            }
        }
    }

    /**
     * The persisted accident flag is set here and cleared only by a successful report in
     * reportAccident.
     */
    private void triggerAccidentReporting(AccidentInfo accidentInfo){
        Log.d(LOG_TAG, "triggerAccidentReporting()");
        AccidentReportContainer container = new AccidentReportContainer();
        container.accidentInfo = accidentInfo;
        mManagerServiceHandler.obtainMessage(ManagerServiceTasks.REPORT_ACCIDENT.getNum(), container).sendToTarget();
        mSharedPreferenceManager.setAccidentDetected(true);
    }

    /**
     * Clears the stored most recent trip first; it is written again only when polling ends. The
     * fetch runs as a runnable on the handler thread and reposts itself every 60 s while results
     * are empty.
     */
    private void fetchRecentTrip() {
        LogHelper.d("recent", "fetchRecentTripService");
        mSharedPreferenceManager.setMostRecentTrip(null);

        mRecentTripRunnable = new Runnable() {
            @Override
            public void run() {
                mNetworkManager.fetchRecentTrip(new CallbackResult<DriverFeed>() {
                    @Override
                    public void onComplete(DriverFeed result) {
                        // Example: after a reset to 0, empty results store 1, 2, … and repost. The
                        // 121st fetch reads 120, takes the else branch, clears the flag, stores
                        // the result, which may be null, and broadcasts trip_processed.
                        recentTripFetchTries = mSharedPreferenceManager.getRecentTripFetchTries();

                        if (result == null && recentTripFetchTries < TRIP_PROCESS_RETRY_COUNT){
                            LogHelper.d("recent", "trip fetch count: " + recentTripFetchTries);
                            mSharedPreferenceManager.setRecentTripFetchTries(recentTripFetchTries + 1);
                            mManagerServiceHandler.postDelayed(
                                    mRecentTripRunnable, 60000L
                            );
                        } else {
                            // Reached on a non-null result or once the count reaches
                            // TRIP_PROCESS_RETRY_COUNT; either way polling stops because nothing
                            // is reposted.
                            if (result != null || recentTripFetchTries >= TRIP_PROCESS_RETRY_COUNT) {
                                LogHelper.d("recent", "found recent trip service.");
                                mSharedPreferenceManager.setTripBeingProcessed(false);
                                mSharedPreferenceManager.setMostRecentTrip(result);
                                mAppBroadcastManager
                                        .sendLocalBroadcast("trip_processed");
                            }
                        }
                    }
                });
            }
        };
        mManagerServiceHandler.post(mRecentTripRunnable);
    }

    @Override
    public void onLocationChanged(Location location) {
        // not used by drvr.
    }

    /**
     * Reached from onStartCommand on the main thread and from the handler thread, so it is
     * synchronized to keep mIsForeground and the startForeground calls in step.
     */
    private synchronized void startOrStopForeground(boolean collisionDetected) {
        LogHelper.d(LOG_TAG, "startOnDutyForeground()");
        Intent resultIntent = new Intent(mContext, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        resultIntent,
                        0
                );
        String title = getString(R.string.collision_detection_active);
        // Makes sure a DutySession is stored before the on-duty time is read.
        if (mSharedPreferenceManager.getDutyStatus() == null) {
            LogHelper.d(LOG_TAG, "Current duty status is NULL. This shouldn't happen.");
            mSharedPreferenceManager.setDutyStatus(new DutySession());
        }
        Long onDutyTime = mSharedPreferenceManager.getCurrentOnDutyTime();
        LogHelper.d(LOG_TAG, "current on Duty time is: " + onDutyTime);
        String message = "";
        // The since-time is added only for a non-collision notification with a nonzero on-duty
        // time. With time 0 and no collision, the message is just ".".
        if (!collisionDetected) {
            LogHelper.d(LOG_TAG, "drive is NOT active.");
            if (onDutyTime != 0) {
                Date date = new Date(onDutyTime);
                DateFormat formatter = new SimpleDateFormat("hh:mm a, 'on' EEE MM/dd.");
                message += " Since " + formatter.format(date);
            }
        }
        if (collisionDetected) {
            message = "Collision Detected! Reporting Collision.";
        }
        message += ".";

        if (mSharedPreferenceManager.isOnDuty()) {
            // When on duty, startForeground is called once. It is called again only to switch the
            // notification to or from the collision text. Reusing id 4590 replaces the existing
            // notification rather than adding a second one.
            if (collisionDetected || !mIsForeground) {
                startForeground(4590, mNotificationManager.getNotification(title, message, R.drawable.group, resultPendingIntent));
                // A collision notification leaves mIsForeground false, so the next non-collision
                // call replaces it with the ordinary text.
                mIsForeground = !collisionDetected;
            }
        } else {
            // Off duty, the notification is removed whatever collisionDetected is.
            stopForeground(true);
            mIsForeground = false;
        }

    }

    /**
     * Each number is used as Message.what for mManagerServiceHandler and mapped back by
     * valueOf(int), a linear search that returns null for an unknown number.
     */
    enum ManagerServiceTasks {
        INIT(1),
        START_LOCATION(2),
        STOP_LOCATION(3),
        TOGGLE_ON_DUTY_STATUS(4),
        DRIVE_IN_PROGRESS(5),
        REPORT_ACCIDENT(6);
        private int num;

        ManagerServiceTasks(int num){
            this.num = num;
        }

        static ManagerServiceTasks valueOf(int val) {
            for (ManagerServiceTasks task: values()) {
                if (task.num == val) {
                    return task;
                }
            }
            return null;
        }

        int getNum() {
            return num;
        }
    }

    /**
     * Bound to the MANAGER_SERVICE_THREAD looper from init(), so its tasks and the posted
     * runnables run in order on one thread.
     */
    private class ManagerServiceHandler extends Handler {

        public ManagerServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ManagerServiceTasks task = ManagerServiceTasks.valueOf(msg.what);

            // A what value with no matching task makes task null, and switching on a null enum
            // throws; INIT and DRIVE_IN_PROGRESS have no branch and do nothing.
            switch(task){
                case START_LOCATION:
                    initlocationManager();
                    break;
                case STOP_LOCATION:
                    LogHelper.d(LOG_TAG, "STOP_LOCATION");
                    stopLocationUpdates();
                    break;
                case TOGGLE_ON_DUTY_STATUS:
                    startOrStopForeground(false);
                    toggleOnDutyStatus();
                    break;
                case REPORT_ACCIDENT:
                    Log.d(LOG_TAG, "REPORT_ACCIDENT");
                    AccidentReportContainer container = (AccidentReportContainer) msg.obj;
                    reportAccident(container);
                    break;
            }
        }
    }
}
