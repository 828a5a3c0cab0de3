/*
 * On each broadcast, reschedules the wakeup alarm through the WakeupAlarm instance. Its onReceive
 * override only defers to the base class.
 */
package com.gallevo.sdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.trip.WakeupAlarm;

public class WakeupReceiver extends GallevoReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
  }

  @Override
  final void handleIntent(final Context context, final Intent intent) {
    WakeupAlarm.getInstance().scheduleWakeup(context);
  }
}
