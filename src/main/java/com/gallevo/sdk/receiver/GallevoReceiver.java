/*
 * Base for the SDK's broadcast receivers. onReceive hands the work to ThreadDispatcher instead of
 * doing it inline, and each subclass supplies only handleIntent, which runs after the shared
 * recovery and permission steps.
 */
package com.gallevo.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.core.HandlerTask;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.gallevo.sdk.core.GallevoImpl;
import com.gallevo.sdk.trip.LocationStateMonitor;
import com.gallevo.sdk.trip.PartialTripRecovery;

public abstract class GallevoReceiver extends BroadcastReceiver {
  /**
   * Package-private, so only receivers in this package can implement it. It is called from the
   * dispatched task, not directly from onReceive.
   */
  abstract void handleIntent(Context context, Intent intent);

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // goAsync keeps the broadcast open after onReceive returns, and the pending result is finished
    // in onDispatched.
    final PendingResult pendingResult = goAsync();
    ThreadDispatcher.postWhenReady(context, new HandlerTask() {
      @Override
      public void onDispatched() {
        pendingResult.finish();
      }

      @Override
      public void run() {
        // Each broadcast first recovers any partial trip and, when location permission is held and
        // the stored permission state is not, restarts fallback detection before the subclass runs.
        PartialTripRecovery.recoverPartialTrip(context);

        LocationStateMonitor locationMonitor = GallevoImpl.getOrCreate(context).locationMonitor;
        if (locationMonitor != null &&
            LocationStateMonitor.hasLocationPermission(context) &&
            !locationMonitor.sdkState.getLocationPermissionState()) {
          GallevoImpl.getOrCreate(context).startFallbackIfNeeded();
          locationMonitor.updateLocationPermission(context);
        }
        GallevoReceiver.this.handleIntent(context, intent);
      }
    });
  }
}
