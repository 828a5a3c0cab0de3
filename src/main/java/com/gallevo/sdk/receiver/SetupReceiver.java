/*
 * On each broadcast, after the shared base-class steps, schedules the setup alarm using the
 * application context.
 */
package com.gallevo.sdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.trip.SetupAlarm;

public class SetupReceiver extends GallevoReceiver {
  @Override
  final void handleIntent(final Context context, final Intent intent) {
    SetupAlarm.scheduleSetupAlarm(context.getApplicationContext());
  }
}
