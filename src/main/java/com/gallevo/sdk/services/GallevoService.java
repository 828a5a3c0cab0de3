package com.gallevo.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.utilities.GallevoLog;

/**
 * Service that handles starting the SDK.
 */
public class GallevoService extends Service{

  /**
   * Also used when the intent is null, which happens when START_STICKY restarts the service.
   */
  public static final int SOURCE_IMPL_SETUP = 1;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  @MainThread
  public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    GallevoLog.debug("Gallevo Service started.");
    switch (intent == null ? SOURCE_IMPL_SETUP : intent.getIntExtra("calledFrom", -1)) {
      case SOURCE_IMPL_SETUP: {
        // Blocks until GallevoImpl.serviceStartLock is free, so the command completes only after
        // SDK setup holding that lock finishes.
        synchronized (GallevoImpl.serviceStartLock) {
          // Waits until the service start lock is free.
        }
        break;
      }
    }
    return START_STICKY;
  }

  @Override
  @MainThread
  public void onDestroy() {
    GallevoLog.debug("Gallevo Service destroyed.");
    super.onDestroy();
  }
}
