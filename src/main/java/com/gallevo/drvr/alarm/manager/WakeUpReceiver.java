package com.gallevo.drvr.alarm.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.gallevo.drvr.alarm.LogHelper;
import com.gallevo.drvr.alarm.OnDutyActivity;
import com.gallevo.drvr.alarm.manager.callback.CallbackResult;
import com.gallevo.drvr.alarm.manager.callback.Result;
import com.gallevo.drvr.alarm.manager.constants.Constants;

import java.util.Calendar;

/**
 * Broadcast receiver used for startCollisionDetection() and stopCollisionDetection().
 */
public class WakeUpReceiver extends BroadcastReceiver {
  private final static String LOG_TAG = WakeUpReceiver.class.getSimpleName();
  /**
   * Receiver. Will check day again.
   *
   * @param c      context
   * @param intent broadcasted intent
   */
  @Override
  public void onReceive(final Context c, final Intent intent) {
    LogHelper.d(LOG_TAG, "onReceive(): " + intent.getAction());
    PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);

    // The wake lock is taken before any branch runs; it is released at the end and on every path
    // that returns early.
    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "");
    wl.acquire();
    // The manager is built from the application context so the shared instance does not hold on to
    // this short-lived receiver context.
    final Manager sManager = Manager.getInstance(c.getApplicationContext());
    //When the device time changes, re-initialize the service and reschedule the alarms.
    if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
      LogHelper.d(LOG_TAG, "time has changed.");
      Intent serviceIntent = new Intent(c, ManagerService.class);
      // ACTION_TIME_CHANGED and ACTION_TIMEZONE_CHANGED both restart the service and rebuild the
      // alarms, because alarm times set earlier refer to the old clock.
      serviceIntent.setAction("init_action");
      c.startService(serviceIntent);
      ScheduleManager sm = ScheduleManager.getInstance(c);
      sm.setAlarms();
    }
    //When the timezone changes, re-initialize the service and reschedule the alarms.
    if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
      LogHelper.d(LOG_TAG, "timezone has changed.");
      Intent serviceIntent = new Intent(c, ManagerService.class);
      serviceIntent.setAction("init_action");
      c.startService(serviceIntent);
      ScheduleManager sm = ScheduleManager.getInstance(c);
      sm.setAlarms();
    }

    if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
      LogHelper.d(LOG_TAG, "screen on");
    }
    // After a package replace the service is restarted with "init_action"; after a boot the
    // alarms, which Android dropped, are rebuilt too.
    if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
      LogHelper.d(LOG_TAG, "Package replaced.");
      Intent serviceIntent = new Intent(c, ManagerService.class);
      serviceIntent.setAction("init_action");
      c.startService(serviceIntent);
    }
    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
      LogHelper.d(LOG_TAG, "boot completed");
      LogHelper.d(LOG_TAG, "Triggering service init()");
      Intent serviceIntent = new Intent(c, ManagerService.class);
      serviceIntent.setAction("init_action");
      c.startService(serviceIntent);
      ScheduleManager.getInstance(c).setAlarms();
    }
    if (intent.getAction().equals(Constants.RESUMING_FROM_SHUTDOWN)) {
      LogHelper.d(LOG_TAG, "Resuming from shutdown");
      // DAY_OF_WEEK runs from 1 (Sunday) to 7, so -1 marks that no shutdown day was recorded, and
      // both branches below skip that case.
      int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
      int dayBeforeShudown = sManager.getDayBeforeShutdown();
      LogHelper.d(LOG_TAG, "current day is: " + currentDay);
      LogHelper.d(LOG_TAG, "day before shutdown was: " + dayBeforeShudown);
      // Only the weekday is compared, so a shutdown lasting exactly a whole number of weeks counts
      // as the same day.
      if (currentDay != dayBeforeShudown && dayBeforeShudown != -1) {
        // day has changed while shutdown.
        LogHelper.d(LOG_TAG, "The day has changed.");
        // Check if device is currently in schedule.
        if (!sManager.isWithinScheduleForDay()) {
          LogHelper.d(LOG_TAG, "not within schedule for day.");
          // Get the previous offset.
          long durationOffset = sManager.getDurationOffset();
          LogHelper.d(LOG_TAG, "duration  offset is: " + durationOffset);
          // Get the previous start time stamp.
          long shutdownTimestamp = sManager.getShutdownTimestamp();
          LogHelper.d(LOG_TAG, "shutdown timestamp is: " + shutdownTimestamp);
          // Get the current time stamp.
          long currentTimestamp = System.currentTimeMillis();
          // Get new offset.
          long newOffset = currentTimestamp - shutdownTimestamp + durationOffset;
          // save new offset.
          sManager.setDurationOffset(newOffset);
          // stop collision detection
          stopCollisionDetection(c, sManager);
        } else {
          // Within schedule for the new day.
          // Reset the paramaters.
          Log.d(LOG_TAG, "Is within schedule for next day. So resetting.");
          // on duty timer
          sManager.setCurrentOnDutyTime(0);
          LogHelper.d(LOG_TAG, "setting trip distance to zero.");
          // trip miles driven.
          sManager.setTripDistance(0);
          LogHelper.d(LOG_TAG, "setting total trip distance to zero.");
          // total shift miles driven.
          sManager.setTotalShiftDistance(0);
          LogHelper.d(LOG_TAG, "setting duration offset to zero.");
          // duration offset
          sManager.setDurationOffset(0);
        }
      } else if (currentDay == dayBeforeShudown && dayBeforeShudown != -1) {
        // still the same day.
        LogHelper.d(LOG_TAG, "still the same day.");
        // Get the previous offset.
        long durationOffset = sManager.getDurationOffset();
        LogHelper.d(LOG_TAG, "duration  offset is: " + durationOffset);
        // Get the previous start time stamp.
        long shutdownTimestamp = sManager.getShutdownTimestamp();
        LogHelper.d(LOG_TAG, "shutdown timestamp is: " + shutdownTimestamp);
        // Get the current time stamp.
        long currentTimestamp = System.currentTimeMillis();
        // Get new offset.
        long newOffset = currentTimestamp - shutdownTimestamp + durationOffset;
        // save new offset.
        sManager.setDurationOffset(newOffset);

        LogHelper.d(LOG_TAG, "Time for display: " + sManager.getLastOnDutyTime() + " : " + getTimeForDisplay(sManager.getLastOnDutyTime()));
        // On the same day the duty state is matched to the schedule: duty stops outside the
        // schedule and starts inside it, and nothing changes when state and schedule already
        // agree.
        if (!sManager.isWithinScheduleForDay() && sManager.isUserOnDuty()) {
          LogHelper.d(LOG_TAG, "not within schedule for day. Stopping on duty.");
          stopCollisionDetection(c, sManager);
        } else if (sManager.isWithinScheduleForDay() && !sManager.isUserOnDuty()) {
          LogHelper.d(LOG_TAG, "Is within schedule for day. Starting on duty.");
          startCollisionDetection(c, sManager);
        }
      }
      // Reset last day before shutdown.
      LogHelper.d(LOG_TAG, "resetting last day before shutdown.");
      // The marker is cleared whatever happened above, so a second resume broadcast is handled as
      // if there had been no recorded shutdown.
      sManager.setDayBeforeShutdown(-1);
    } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
      LogHelper.d(LOG_TAG, "shutdown");
      // The device is shutting down
      // Save the current day
      int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
      LogHelper.d(LOG_TAG, "setting shutdown day: " + currentDay);
      sManager.setDayBeforeShutdown(currentDay);
      // Save current time.
      long currentTime = System.currentTimeMillis();
      LogHelper.d(LOG_TAG, "setting shutdown timestamp: " + currentTime);
      // The day and the timestamp saved here are the ones the resume branch above reads on the
      // next start.
      sManager.setShutdownTimestamp(currentTime);
    }

    if (intent.getAction().equals(Constants.START_COLLISION_DETECTION)) {
      LogHelper.d(LOG_TAG, "start collision detection intent received.");
      // A true result means nothing was requested, so the wake lock is released and the method
      // returns. A false result means the duty change is still running in the background and the
      // lock is released now.
      if (startCollisionDetection(c, sManager)) {
        wl.release();
        return;
      }
    } else if (intent.getAction().equals(Constants.STOP_COLLISION_DETECTION)) {
      LogHelper.d(LOG_TAG, "stop collision detection intent received.");
      if (stopCollisionDetection(c, sManager)) {
        wl.release();
        return;
      }
    }
    wl.release();
  }

  /**
   * Method that will check if should start Collision Detection. If so will start Collision detection and toggle UI.
   * @param c Context
   * @param sManager Manager instance.
   * @return true if collision detection was not started, false if it was requested.
   */
  private boolean startCollisionDetection(final Context c, final Manager sManager) {
    //check if scheduling is enabled in settings.
    if (!sManager.isSchedulingEnabled()) {
      LogHelper.d(LOG_TAG, "scheduling is not enabled in settings.Returning.");
      return true;
    }

    //check if location permission has been granted.
    if (!sManager.isLocationPermissionGranted()) {
      LogHelper.d(LOG_TAG, "Location Permission hasn't been granted.");
      //display notification.
      sManager.displayLocationPermissionNotification();
      return true;
    }

    //check if collision detection is already running.
    if (sManager.isUserOnDuty()) {
      LogHelper.d(LOG_TAG, "User is already on Duty. Returning.");
      return true;
    }

    //start collision detection.
    sManager.setOnDuty(true, new CallbackResult<Result>() {
      @Override
      public void onComplete(Result result) {
        LogHelper.d(LOG_TAG,"onComplete()");
        //check if app is in foreground.
        if (OnDutyActivity.mIsForeground) {
          LogHelper.d(LOG_TAG,"App is in foreground.Toggling UI.");
          //if yes toggle UI again.
          // Toggle UI and return
          Intent toggleUIIntent = new Intent(c.getApplicationContext(), OnDutyActivity.class);
          toggleUIIntent.setAction(Constants.START_COLLISION_DETECTION);
          // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
          // context.
          toggleUIIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          c.startActivity(toggleUIIntent);
        } else {
          LogHelper.d(LOG_TAG,"App not in foreground. Returning.");
        }
      }
    });
    return false;
  }

  /**
   * Method that will stop Collision detection if should stop and if successfully stop will toggle UI.
   * @param c Context
   * @param sManager Manager instance.
   * @return true if collision detection was not stopped, false if stopping was requested.
   */
  private boolean stopCollisionDetection(final Context c, final Manager sManager) {
    //check if scheduling is enabled in settings.
    if (!sManager.isSchedulingEnabled()) {
      LogHelper.d(LOG_TAG, "scheduling is not enabled in settings.Returning.");
      return true;
    }

    //check if collision detection is already stopped.
    if (!sManager.isUserOnDuty()) {
      LogHelper.d(LOG_TAG, "User is already off Duty. Returning.");
      return true;
    }

    //stop collision detection.
    sManager.setOnDuty(false, new CallbackResult<Result>() {
      @Override
      public void onComplete(Result result) {
        LogHelper.d(LOG_TAG,"onComplete(): stopCollisionDetection");
        //check if app is in foreground.
        if (OnDutyActivity.mIsForeground) {
          LogHelper.d(LOG_TAG,"App is in foreground.Toggling UI.");
          //if yes toggle UI again.
          // Toggle UI and return
          Intent toggleUIIntent = new Intent(c.getApplicationContext(), OnDutyActivity.class);
          toggleUIIntent.setAction(Constants.STOP_COLLISION_DETECTION);
          toggleUIIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          c.startActivity(toggleUIIntent);
        } else {
          LogHelper.d(LOG_TAG,"App not in foreground. Returning.");
        }
      }
    });
    return false;
  }
  /**
   * Method that converts and returns the time that is passed in milliseconds to the format (hh:mm:ss)
   * @param milliseconds Milliseconds
   * @return Time as a string in the format (hh:mm:ss)
   */
  public String getTimeForDisplay(long milliseconds) {
    String timeString = "";

    // The cast applies to milliseconds before the division, so values above Integer.MAX_VALUE wrap
    // around. Example: 3,725,000 ms gives 3725 s, shown as "01:02:05".
    int secondsPassed = (int) milliseconds / 1000;
    int hours = secondsPassed / 3600;
    int remainder = secondsPassed % 3600;
    int minutes = remainder / 60;
    int seconds = remainder % 60;

    // Hours are never capped at 24, and a value of 100 or more simply prints all its digits.
    String hoursString = ((hours < 10 ? "0" : "") + hours);
    String minutesString = ((minutes < 10 ? "0" : "") + minutes);
    String secondsString = ((seconds < 10 ? "0" : "") + seconds);

    timeString += (hoursString + ":" + minutesString + ":" + secondsString);
    return timeString;
  }


}
