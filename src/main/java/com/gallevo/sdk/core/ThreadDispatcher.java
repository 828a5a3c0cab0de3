/*
 * Runs work on one background thread, through two handlers that share its looper. postToWorker
 * sends tasks straight to the worker handler. postDelayed and postWhenReady tag each message with
 * the hash of the current driver id and send it to the delayed handler. At dispatch, that handler
 * reads the driver id again and runs the task only when a driver id exists and its hash equals the
 * tag. The application context, cached by the first postDelayed call, is needed to read the driver
 * id.
 */
package com.gallevo.sdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.gallevo.sdk.cleanup.SdkPreferences;

public final class ThreadDispatcher {
  private static final Handler workerHandler;
  private static final Handler delayedHandler;

  @SuppressLint("StaticFieldLeak")
  private static Context appContext; // ApplicationContext

  static {
    HandlerThread handlerThread = new HandlerThread("ZdHandler");
    handlerThread.start();

    workerHandler = new Handler(handlerThread.getLooper());
    delayedHandler = new Handler(handlerThread.getLooper()) {
      @Override
      public final void dispatchMessage(Message msg) {
        // Only run messages posted while the same driver was active.
        String activeDriverId = currentDriverId();
        // A null driver id never matches, so a task posted while no driver was set (tag 0) does
        // not run.
        boolean activeDriverMatch = activeDriverId != null &&
            (activeDriverId.hashCode() == msg.arg1);
        if (activeDriverMatch) {
          super.dispatchMessage(msg);
        }

        // onDispatched fires whether or not the task ran, so a HandlerTask learns its message was
        // consumed.
        Runnable task = msg.getCallback();
        if (task instanceof HandlerTask) {
          ((HandlerTask) task).onDispatched();
        }
      }
    };
  }

  public static Looper getLooper() {
    return workerHandler.getLooper();
  }

  public static void postToWorker(Runnable run) {
    Message.obtain(workerHandler, run).sendToTarget();
  }

  public static void postWhenReady(Context context, Runnable run) {
    postDelayed(context, run, 0);
  }

  public static void postDelayed(Context context, Runnable run, long delayMs) {
    // The first caller's context fixes the cached application context for all later driver id
    // reads.
    if (appContext == null) {
      appContext = context.getApplicationContext();
    }

    String driverId = currentDriverId();
    Message message = Message.obtain(delayedHandler, run);
    // The hash is taken at post time, so a driver change before dispatch drops the task.
    message.arg1 = (driverId == null ? 0 : driverId.hashCode());
    delayedHandler.sendMessageDelayed(message, delayMs);
  }

  @Nullable
  private static String currentDriverId() {
    if (appContext != null &&
        SdkPreferences.getInstance(appContext).isSdkSetupInternally()) {
      SdkPreferences store = GallevoImpl.getStore(appContext);
      return (store == null ? null : store.getDriverId());
    }
    return null;
  }
}
