package com.gallevo.sdk.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.GallevoNotificationContainer;
import com.gallevo.sdk.GallevoNotificationProvider;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.trip.WakeupAlarm;
import com.gallevo.sdk.utilities.AndroidCompat;
import com.gallevo.sdk.utilities.ReflectionUtils;
import com.gallevo.sdk.utilities.GallevoLog;

/**
 * Service that provides the capability of having a foreground notification while tracking a trip.
 */
public class TripService extends Service {

  /**
   * Request the {@code TripService} moves into the foreground (in-drive). This call is ignored if
   * it is already in the foreground.
   */
  public static final int START_FOREGROUND = 1;
  /**
   * Request the {@code TripService} moves into the foreground (in-drive). This call is ignored if
   * it is already in the foreground.
   */
  public static final int START_MANUAL_DRIVE = 2;
  /**
   * Request the {@code TripService} leaves the foreground and stops itself.
   */
  public static final int STOP_FOREGROUND = 3;
  /**
   * Request the {@code TripService} moves into the foreground (maybe-in-drive). This call is
   * ignored if it is already in the foreground.
   */
  public static final int MAYBE_START_AUTO_DRIVE = 4;
  /**
   * Mode constants passed to startForegroundMode; 0 is not a mode, and createNotificationContainer
   * returns null for it.
   */
  @VisibleForTesting
  static final class ForegroundMode {
    public static final int MAYBE_IN_DRIVE = 1;
    public static final int IN_DRIVE = 2;

    private static final int[] modes = new int[]{MAYBE_IN_DRIVE, IN_DRIVE};

    public static int[] copyValues() {
      return modes.clone();
    }

    protected ForegroundMode() {
    }
  }
  /**
   * Static, so it is shared by every instance and read by isTripServiceInForeground without an
   * instance; it is reset in onDestroy and on STOP_FOREGROUND.
   */
  private static boolean foregroundActive = false;
  /**
   * Records the ForegroundMode last passed to startForeground; 0 until the service first enters
   * the foreground.
   */
  private int foregroundNotificationType = 0;

  /** {@code true} when {@code TripService} is in the foreground (in a trip) */
  public static boolean isTripServiceInForeground() {
    return foregroundActive;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // Return null because this does not want to be bound.
    return null;
  }

  @Override
  @MainThread
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      // -1 matches no case, so an intent without "calledFrom" only waits on the dispatch lock.
      int calledFrom = intent.getIntExtra("calledFrom", -1);
      String className = intent.getStringExtra("notificationProviderClassName");

      switch (calledFrom) {
        case START_FOREGROUND:
          startProviderForeground(className);
          break;

        case START_MANUAL_DRIVE:
          startProviderForeground(className);
          break;

        case MAYBE_START_AUTO_DRIVE:
          startForegroundMode(ForegroundMode.MAYBE_IN_DRIVE, className);
          break;

        case STOP_FOREGROUND:
          // On O and later a service started through startForegroundService must call
          // startForeground before it stops, so a stop request that arrives first still posts a
          // notification.
          if (AndroidCompat.isAtLeastO() && !foregroundActive) {
            // A service started with startForegroundService has to call startForeground.
            startProviderForeground(className);
          }
          foregroundActive = false;
          WakeupAlarm.getInstance().cancelWakeup(this);
          GallevoLog.debug("Stopping trip service");
          stopSelf(startId);
          break;
      }
      // The empty block returns only once whichever thread holds GallevoImpl.dispatchLock
      // releases it, so the command is not finished while a dispatch is in progress.
      synchronized (GallevoImpl.dispatchLock) {
        // Waits until the dispatch lock is free.
      }
    }
    // START_STICKY makes the system recreate the service after it is killed; the redelivered
    // intent is then null, which skips all handling above.
    return START_STICKY;
  }

  @MainThread
  private void startProviderForeground(String className) {
    startForegroundMode(ForegroundMode.IN_DRIVE, className);
  }

  /**
   * Does nothing if already in the foreground, if foreground services are not allowed, or if no
   * notification can be built, so a second request with another mode never switches the
   * notification.
   */
  @MainThread
  private void startForegroundMode(int mode, String className) {
    if (!foregroundActive) {
      if (!AndroidCompat.isForegroundServiceEnabled(this)) {
        return;
      }
      int notificationId;
      Notification notification;
      GallevoNotificationContainer container =
          createNotificationContainer(this, mode, className);
      if (container == null) {
        return;
      }
      notificationId = container.getId();
      notification = container.getNotification();
      // foregroundActive is false on entry here, so this branch is not reached from the check
      // above.
      if (foregroundActive && mode == foregroundNotificationType) {
        GallevoLog.debug("Already in foreground. Ignoring startForeground call");
      } else {
        foregroundActive = true;
        foregroundNotificationType = mode;
        GallevoLog.debug("Making foreground service");
        startForeground(notificationId, notification);
      }
    }
  }

  private GallevoNotificationContainer createNotificationContainer(Context context,
      int notificationMode,
      String notificationProviderClassName) {
    // 0 is not a ForegroundMode value, so no provider is loaded for it.
    if (notificationMode == 0) {
      return null;
    }
    GallevoNotificationProvider notificationProvider = null;
    if (notificationProviderClassName != null) {
      try {
        // The provider is given as a class name so it can travel in the intent; a missing class
        // leaves the provider null and is reported below.
        Class<?> clazz =
            getClass().getClassLoader().loadClass(notificationProviderClassName);
        notificationProvider = (GallevoNotificationProvider) ReflectionUtils.instantiate(clazz);
      } catch (ClassNotFoundException e) {
        // Ignore
      }
    }
    if (notificationProvider == null) {
      GallevoLog.error("Unable to instantiate GallevoNotificationProvider class");
      return null;
    }
    String fName = null;
    GallevoNotificationContainer container = null;
    switch (notificationMode) {
      case ForegroundMode.IN_DRIVE:
        fName = "getInDriveNotificationContainer";
        container = notificationProvider.getInDriveNotificationContainer(context);
        break;
      case ForegroundMode.MAYBE_IN_DRIVE:
        // Below O the maybe-in-drive mode yields no container and no error is logged, so the
        // service stays in the background.
        if (AndroidCompat.isAtLeastO()) {
          fName = "getMaybeInDriveNotificationContainer";
          container = notificationProvider.getMaybeInDriveNotificationContainer(context);
        }
        break;
    }
    if (fName != null && container == null) {
      GallevoLog.error(
          "Sdk cannot move into foreground. GallevoNotificationProvider.%s call returns null.",
          fName);
    }

    return container;
  }

  @MainThread
  @Override
  public void onDestroy() {
    foregroundActive = false;
    GallevoLog.debug("Trip Service destroyed.");
    super.onDestroy();
  }
}
