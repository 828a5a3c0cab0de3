/*
 * Keeps start and stop alarms for collision detection in step with a stored weekly schedule. A
 * dedicated handler thread runs a check every hour, and the check rebuilds the alarms when the
 * default timezone differs from the stored one or the stored weekday differs from today. A rebuild
 * parses today's colon-separated start and end times into Calendars dated today, cancels earlier
 * alarms, and schedules exact wake-up broadcasts to WakeUpReceiver with start and stop actions. It
 * then stores the day and sends a "schedule_changed" local broadcast. The cached start and end
 * Calendars are shared by setAlarms on the handler thread and by isWithinScheduleForDay on its
 * caller's thread.
 */
package com.gallevo.drvr.alarm.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.gallevo.drvr.alarm.LogHelper;
import com.gallevo.drvr.alarm.manager.constants.Constants;
import com.gallevo.drvr.alarm.manager.models.Schedule;

import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleManager {
    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static ScheduleManager sScheduleManager;
    /**
     * Start of today's window, cached together with mEndCalendar; both are rewritten by setAlarms
     * and by the slow path of isWithinScheduleForDay.
     */
    private Calendar mStartCalendar;
    private Calendar mEndCalendar;
    private Context mContext;
    private SharedSPreferenceManager mSharedPreferencesManager;

    /**
     * Held so cancelAlarms can cancel the exact objects from the last setAlarms run; both stay
     * null until the first successful run.
     */
    private PendingIntent startCollisionPendingIntent;
    private PendingIntent stopCollisionPendingIntent;
    private AppBroadcastManager mAppBroadcastManager;

    private ScheduleManagerHandler mScheduleManagerHandler;
    private static final String SCHEDULE_LOG_TAG = "schedule";
    private static final String LOG_TAG = ScheduleManager.class.getSimpleName();
    /**
     * 1000 * 60 * 60 = 3,600,000 ms between checks.
     */
    private static final int CHECK_AND_SET_ALARM_DELAY = 1000 * 60 * 60; // 1 hr
    /**
     * Reschedules itself, so one post in the constructor keeps the check repeating every hour for
     * as long as the handler thread's looper runs.
     */
    private Runnable mCheckAndSetAlarmsRunnable = new Runnable() {
        @Override
        public void run() {
            // The check itself runs in handleMessage on the handler thread; the next run is queued
            // only after this message.
            mScheduleManagerHandler.obtainMessage(
                    ScheduleManagerHandlerTasks.CHECK_DAY.ordinal()).sendToTarget();
            mScheduleManagerHandler
                    .postDelayed(mCheckAndSetAlarmsRunnable, CHECK_AND_SET_ALARM_DELAY);
        }
    };

    /**
     * Seeds the stored timezone with the current one when none is stored yet. The first check then
     * sees no change unless the zone differs from the stored one, and starts the hourly loop.
     */
    private ScheduleManager(Context context) {
        mContext = context;
        mSharedPreferencesManager = SharedSPreferenceManager.getInstance(mContext);

        // Alarm checks and preference reads happen on this thread rather than the caller's; the
        // thread is started first because getLooper needs a running thread to return its looper.
        HandlerThread handlerThread = new HandlerThread("Schedule Manager Handler Thread");
        handlerThread.start();
        mScheduleManagerHandler = new ScheduleManagerHandler(handlerThread.getLooper());
        mAppBroadcastManager = AppBroadcastManager.getInstance(mContext);

        // Initialize timezone to current timezone when none is stored yet.
        if (mSharedPreferencesManager.getTimezone() == null) {
            mSharedPreferencesManager.setTimezone(TimeZone.getDefault().getID());
        }
        // Queued rather than called, so the first check runs on the handler thread, possibly after
        // the constructor has returned.
        mScheduleManagerHandler.post(mCheckAndSetAlarmsRunnable);
    }

    /**
     * Uses the cached start and end once both exist and were built for today; otherwise this
     * method rebuilds them from the schedule. Both comparisons are strict, so the exact
     * start or end instant counts as outside.
     */
    public boolean isWithinScheduleForDay() {
        LogHelper.d(LOG_TAG, "isWithinScheduleForDay");
        Calendar currentCalendar = Calendar.getInstance();
        // The cache counts as fresh only when both Calendars exist and the start falls on today's
        // year and day of year; a start built yesterday fails the DAY_OF_YEAR test and is rebuilt
        // below.
        if (mEndCalendar != null && mStartCalendar != null
                && mStartCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                && mStartCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
            LogHelper.d(LOG_TAG, "checking between start and end calendar.");
            // For a 09:00–17:00 window, a call at 12:30 returns true and a call at 18:00 returns
            // false.
            return (currentCalendar.compareTo(mStartCalendar) > 0) && (currentCalendar
                    .compareTo(mEndCalendar) < 0);
        } else {
            Schedule schedule = mSharedPreferencesManager.getSchedule();
            if (schedule == null) {
                LogHelper.d(LOG_TAG, "schedule is NULL.");
            } else {
                // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday) and is mapped through
                // Constants.INT_DAY_OF_WEEK to the key Schedule uses.
                int day = currentCalendar.get(Calendar.DAY_OF_WEEK);
                final Schedule.ScheduleForDay scheduleForDay = schedule
                        .getScheduleForDay(Constants.INT_DAY_OF_WEEK.get(day));
                // If either time is missing there is no window for today: the method returns false
                // and leaves the cache untouched.
                if (scheduleForDay == null || scheduleForDay.getStartTime() == null
                        || scheduleForDay.getEndTime() == null) {
                    LogHelper.d(LOG_TAG, "schedule for the day is NULL.");
                } else {
                    // Refreshing the cache lets later calls on the same day take the fast path
                    // above.
                    mStartCalendar = getStartCalendar(scheduleForDay);
                    mEndCalendar = getEndCalendar(scheduleForDay);
                    return (currentCalendar.compareTo(mStartCalendar) > 0)
                            && (currentCalendar.compareTo(mEndCalendar) < 0);
                }
            }
            // Reached when there is no schedule or today lacks a start or end time.
            return false;
        }
    }

    /**
     * Takes a Calendar DAY_OF_WEEK value such as getCurrentDay returns. Returns true when there is
     * no schedule, no entry for the day, or neither time set; when at least one time is set, the
     * result is the inverse of the scheduling-enabled preference.
     */
    public boolean isManualSchedulingActiveForDay(int day) {
        Schedule schedule = mSharedPreferencesManager.getSchedule();
        if (schedule == null) {
            return true;
        } else {
            final Schedule.ScheduleForDay scheduleForDay = schedule
                    .getScheduleForDay(Constants.INT_DAY_OF_WEEK.get(day));
            if (scheduleForDay == null
                    || (scheduleForDay.getStartTime() == null && scheduleForDay.getEndTime() == null)) {
                return true;
            }
        }
        return !mSharedPreferencesManager.isSchedulingEnabled();
    }

    /**
     * Returns 1 to 7 in Calendar's numbering, the form isManualSchedulingActiveForDay expects.
     */
    public int getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day;
    }

    /**
     * Token 0 is the hour and token 1 the minute, with seconds set to 0, so "17:45" gives today at
     * 17:45:00. A value without a colon throws ArrayIndexOutOfBoundsException, and a non-numeric
     * part throws NumberFormatException.
     */
    private Calendar getEndCalendar(Schedule.ScheduleForDay scheduleForDay) {
        LogHelper.d(LOG_TAG, "getEndCalendar()");
        Calendar calendar = Calendar.getInstance();
        String startTime = scheduleForDay.getStartTime();
        String[] startTimeTokens = startTime.split(":");
        String endTime = scheduleForDay.getEndTime();
        String[] endTimeTokens = endTime.split(":");

        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), Integer.parseInt(endTimeTokens[0]), Integer
                        .parseInt(endTimeTokens[1]), 0);
        return calendar;
    }

    /**
     * Builds today's date at the start time the same way, so "08:30" gives today at 08:30:00; both
     * times are logged for tracing.
     */
    private Calendar getStartCalendar(Schedule.ScheduleForDay scheduleForDay) {
        LogHelper.d(LOG_TAG, "getStartCalendar()");
        Calendar calendar = Calendar.getInstance();
        LogHelper.d(SCHEDULE_LOG_TAG, "****** hour of day ******" + calendar.get(Calendar.HOUR_OF_DAY));
        String startTime = scheduleForDay.getStartTime();
        String[] startTimeTokens = startTime.split(":");
        String endTime = scheduleForDay.getEndTime();
        String[] endTimeTokens = endTime.split(":");
        LogHelper.d(SCHEDULE_LOG_TAG, "start hour: " + startTimeTokens[0]);
        LogHelper.d(SCHEDULE_LOG_TAG, "start minute: " + startTimeTokens[1]);
        LogHelper.d(SCHEDULE_LOG_TAG, "end hour: " + endTimeTokens[0]);
        LogHelper.d(SCHEDULE_LOG_TAG, "end minute: " + endTimeTokens[1]);

        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), Integer.parseInt(startTimeTokens[0]), Integer
                        .parseInt(startTimeTokens[1]), 0);
        return calendar;
    }

    /**
     * Only the context from the first call is kept; later arguments are ignored.
     */
    public static ScheduleManager getInstance(Context context) {
        if (sScheduleManager == null) {
            sScheduleManager = new ScheduleManager(context);
        }
        return sScheduleManager;
    }

    /**
     * Runs on the dedicated thread's looper and turns each message code back into a task.
     */
    private class ScheduleManagerHandler extends Handler {
        public ScheduleManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the enum ordinal put there by obtainMessage in the runnable.
            ScheduleManagerHandlerTasks task = ScheduleManagerHandlerTasks.valueOf(msg.what);
            switch (task) {
            case CHECK_DAY:
                checkAndSetAlarm();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Rebuilds today's alarms from the stored schedule. If there is no schedule or today lacks a
     * time, nothing is cancelled, set or stored, so the hourly check keeps retrying.
     */
    void setAlarms() {
        LogHelper.d(LOG_TAG, "setAlarms()");
        Calendar calendar = Calendar.getInstance();
        Schedule schedule = mSharedPreferencesManager.getSchedule();
        if (schedule == null) {
            LogHelper.d(SCHEDULE_LOG_TAG, "schedule is NULL. Returning.");
        } else {
            // Taken from the same Calendar as the alarms and stored at the end, so
            // checkAndSetAlarm can tell when the weekday changes.
            final int day = calendar.get(Calendar.DAY_OF_WEEK);
            Schedule.ScheduleForDay scheduleForDay = schedule
                    .getScheduleForDay(Constants.INT_DAY_OF_WEEK.get(day));
            if (scheduleForDay == null || scheduleForDay.getStartTime() == null
                    || scheduleForDay.getEndTime() == null) {
                LogHelper.d(SCHEDULE_LOG_TAG, "schedule for the day is NULL. Returning.");
            } else {
                mStartCalendar = getStartCalendar(scheduleForDay);
                LogHelper.d(SCHEDULE_LOG_TAG, "start Calendar Hour: " + mStartCalendar.get(Calendar.HOUR_OF_DAY));
                mEndCalendar = getEndCalendar(scheduleForDay);
                Calendar currentCalendar = Calendar.getInstance();

                AlarmManager alarm = (AlarmManager) (mContext
                        .getSystemService(Context.ALARM_SERVICE));
                // Cancelling first keeps a rebuild after a timezone or day change from leaving the
                // previous start or stop alarms pending.
                cancelAlarms(alarm);

                // The start alarm is set only while the end lies ahead. AlarmManager fires an
                // alarm whose time has passed at once, so for a 09:00–17:00 window: at 07:00 start
                // fires at 09:00, at 12:00 it fires immediately, and at 18:00 no start alarm is
                // set.
                if (mEndCalendar.compareTo(currentCalendar) > 0) {
                    LogHelper.d(LOG_TAG, "End time still not reached. Setting Start Alarm.");
                    Intent wakeUpIntent = new Intent(mContext.getApplicationContext(),
                            WakeUpReceiver.class);
                    wakeUpIntent.setAction("start_collision_detection");
                    wakeUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 10 with FLAG_CANCEL_CURRENT replaces any earlier pending intent
                    // for this action; the result is kept for cancelAlarms.
                    startCollisionPendingIntent = PendingIntent
                            .getBroadcast(mContext.getApplicationContext(),
                                    10, wakeUpIntent,
                                    PendingIntent.FLAG_CANCEL_CURRENT);

                    addAlarms(alarm, mStartCalendar, startCollisionPendingIntent);
                }

                Intent wakeUpIntent2 = new Intent(mContext.getApplicationContext(),
                        WakeUpReceiver.class);
                wakeUpIntent2.setAction("stop_collision_detection");
                wakeUpIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The stop alarm is always set with request code 11; if the end has already
                // passed, it fires immediately.
                stopCollisionPendingIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(),
                        11, wakeUpIntent2,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                addAlarms(alarm, mEndCalendar, stopCollisionPendingIntent);

                // Before the start time: stop collision detection right away, without replacing the end alarm.
                if (currentCalendar.compareTo(mStartCalendar) < 0) {
                    Intent wakeUpIntent3 = new Intent(mContext.getApplicationContext(),
                            WakeUpReceiver.class);
                    wakeUpIntent3.setAction("stop_collision_detection");
                    wakeUpIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Scheduled for the current instant, so the stop broadcast arrives at once. At
                    // 07:00 with 09:00–17:00, the result is stop now, start at 09:00 and stop
                    // again at 17:00.
                    PendingIntent stopCollisionNowPendingIntent = PendingIntent.getBroadcast(
                            mContext.getApplicationContext(),
                            12, wakeUpIntent3,
                            PendingIntent.FLAG_CANCEL_CURRENT);

                    addAlarms(alarm, currentCalendar, stopCollisionNowPendingIntent);
                }

                // Stored only on this success path, which is what makes the day test in
                // checkAndSetAlarm pass until the weekday changes.
                mSharedPreferencesManager.setCurrentDay(day);
                LogHelper.d(SCHEDULE_LOG_TAG, "Successfully set the alarms.");
                // Tells local listeners that the alarms and cached window were rebuilt.
                mAppBroadcastManager.sendLocalBroadcast("schedule_changed");
            }
        }
    }

    /**
     * Runs hourly on the handler thread. A timezone change and a day change can both trigger in
     * one run: if the first setAlarms stores today, the day test then passes, but if it stores
     * nothing, setAlarms runs a second time.
     */
    void checkAndSetAlarm() {
        String currentTimzone = TimeZone.getDefault().getID();
        LogHelper.d(LOG_TAG, "current time zone: " + currentTimzone);
        LogHelper.d(LOG_TAG, "timezone in shared pref manager: " + mSharedPreferencesManager.getTimezone());
        if (mStartCalendar != null) {
            LogHelper.d(LOG_TAG, "start calendar time zone:" + mStartCalendar.getTimeZone().getID());
            LogHelper.d(LOG_TAG, "start day: " + mStartCalendar.get(Calendar.DAY_OF_WEEK));
            LogHelper.d(LOG_TAG, "start hour: " + mStartCalendar.get(Calendar.HOUR_OF_DAY));
            LogHelper.d(LOG_TAG, "start minute: " + mStartCalendar.get(Calendar.MINUTE));
        } else {
            LogHelper.d(LOG_TAG, "start calendar is NULL.");
        }

        if (mEndCalendar != null) {
            LogHelper.d(LOG_TAG, "end calendar time zone:" + mEndCalendar.getTimeZone().getID());
            LogHelper.d(LOG_TAG, "end day: " + mEndCalendar.get(Calendar.DAY_OF_WEEK));
            LogHelper.d(LOG_TAG, "end hour: " + mEndCalendar.get(Calendar.HOUR_OF_DAY));
            LogHelper.d(LOG_TAG, "end minute: " + mEndCalendar.get(Calendar.MINUTE));
        } else {
            LogHelper.d(LOG_TAG, "end calendar is NULL.");
        }

        // RTC_WAKEUP alarms hold an absolute epoch instant, so after a zone change the wall-clock
        // times of today's window must be recomputed; the zone is stored first so the next hourly
        // check does not rebuild again.
        if (!currentTimzone.equals(mSharedPreferencesManager.getTimezone())) {
            LogHelper.d("timezone",
                    "timezone changed: " + mSharedPreferencesManager.getTimezone() + " : " + currentTimzone);
            mSharedPreferencesManager.setTimezone(currentTimzone);
            setAlarms();
        }

        Calendar currentCalendar = Calendar.getInstance();
        // Compares weekdays only; the stored value is the DAY_OF_WEEK from the last successful
        // setAlarms.
        if (mSharedPreferencesManager.getDay() == currentCalendar.get(Calendar.DAY_OF_WEEK)) {
            LogHelper.d(LOG_TAG, "Still the same day. Returning.");
        } else {
            setAlarms();
        }
    }

    /**
     * Cancels by building PendingIntents equal to those setAlarms used: same request code and an
     * intent equal under Intent.filterEquals, which compares action and component but ignores
     * flags, so the missing FLAG_ACTIVITY_NEW_TASK does not stop the match.
     */
    private void cancelAlarms(AlarmManager alarm) {
        Intent wakeUpIntent = new Intent("FOOFOOFOO");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                0, wakeUpIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(pendingIntent);

        // Matches the start alarm, request code 10.
        Intent wakeUpIntent2 = new Intent(mContext.getApplicationContext(), WakeUpReceiver.class);
        wakeUpIntent2.setAction("start_collision_detection");
        pendingIntent = PendingIntent.getBroadcast(mContext,
                10, wakeUpIntent2,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(pendingIntent);

        // Matches the end-time stop alarm, request code 11.
        Intent wakeUpIntent3 = new Intent(mContext.getApplicationContext(), WakeUpReceiver.class);
        wakeUpIntent3.setAction("stop_collision_detection");
        pendingIntent = PendingIntent.getBroadcast(mContext, 11, wakeUpIntent3,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(pendingIntent);

        // Matches the immediate stop alarm, request code 12.
        Intent wakeUpIntentWorkaRound =
                new Intent(mContext.getApplicationContext(), WakeUpReceiver.class);
        wakeUpIntentWorkaRound.setAction("stop_collision_detection");
        pendingIntent = PendingIntent.getBroadcast(mContext,
                12, wakeUpIntentWorkaRound,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(pendingIntent);

        // Android at this target SDK only logs a null cancel; Robolectric's AlarmManager throws.
        if (startCollisionPendingIntent != null) alarm.cancel(startCollisionPendingIntent);
        if (stopCollisionPendingIntent != null) alarm.cancel(stopCollisionPendingIntent);
    }

    /**
     * Chooses the most exact call the platform offers: from API 23 the alarm also fires during
     * Doze idle, on API 19–22 setExact is needed because plain set became inexact there, and below
     * 19 plain set is already exact. RTC_WAKEUP takes epoch milliseconds and wakes the device.
     */
    private void addAlarms(AlarmManager alarm, Calendar calendar, PendingIntent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogHelper.d(SCHEDULE_LOG_TAG, "set for API 23.");
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LogHelper.d(SCHEDULE_LOG_TAG, "set for API greater than or equal to 19.");
            alarm.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intent);
        } else {
            LogHelper.d(SCHEDULE_LOG_TAG, "set for API less than 19.");
            alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intent);
        }
    }

    /**
     * Handler task codes travel in Message.what as ordinals.
     */
    private static enum ScheduleManagerHandlerTasks {
        CHECK_DAY;

        public static ScheduleManagerHandlerTasks valueOf(int ordinal) {
            // An ordinal outside the declared constants throws ArrayIndexOutOfBoundsException.
            return values()[ordinal];
        }
    }
}
