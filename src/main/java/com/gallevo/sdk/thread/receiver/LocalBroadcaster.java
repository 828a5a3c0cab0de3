/*
 * Process-wide singleton that delivers intents to receivers registered in its two maps.
 * sendBroadcast only posts a task to the worker handler and returns; deliver then looks up
 * registrations by action, tests each filter, and calls the matching receivers outside the lock.
 * The maps are shared with ManagedReceiver, and receiverFilters doubles as the lock object for
 * both.
 */
package com.gallevo.sdk.thread.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.gallevo.sdk.core.ThreadDispatcher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's in-process broadcast bus. An intent reaches the {@link ManagedReceiver}s whose filters
 * match it, later, on the SDK's worker looper, in the order intents were sent.
 */
public final class LocalBroadcaster {
  /**
   * Created once by getInstance and kept for the process's lifetime.
   */
  private static LocalBroadcaster instance;

  // Both maps are filled by ManagedReceiver and guarded by the receiverFilters lock.
  final HashMap<ManagedReceiver, ArrayList<IntentFilter>> receiverFilters = new HashMap<>();
  final HashMap<String, ArrayList<Registration>> actionReceivers = new HashMap<>();

  /**
   * The application context, not the caller's, so no shorter-lived context is held by the
   * singleton.
   */
  private final Context appContext;
  /**
   * Built at construction from ThreadDispatcher's looper; every delivery runs on that looper's
   * thread.
   */
  private final Handler handler = new Handler(ThreadDispatcher.getLooper());

  /**
   * One entry per filter: if a receiver has two registrations whose filters both match an intent,
   * deliver calls it twice.
   */
  static final class Registration {
    final IntentFilter filter;
    final ManagedReceiver receiver;

    Registration(IntentFilter filter, ManagedReceiver receiver) {
      this.filter = filter;
      this.receiver = receiver;
    }
  }

  private LocalBroadcaster(Context appContext) {
    this.appContext = appContext;
  }

  /**
   * Synchronized so concurrent first calls create a single instance; the context of later calls is
   * ignored.
   */
  public static synchronized LocalBroadcaster getInstance(Context context) {
    if (instance == null) {
      instance = new LocalBroadcaster(context.getApplicationContext());
    }
    return instance;
  }

  public void sendBroadcast(final Intent intent) {
    // Posting instead of delivering inline means the sender never runs receiver code; the
    // handler's queue keeps intents in send order.
    handler.post(new Runnable() {
      @Override
      public void run() {
        deliver(intent);
      }
    });
  }

  private void deliver(Intent intent) {
    // A copy, since receivers may register or unregister while the intent is delivered.
    ArrayList<ManagedReceiver> receivers = new ArrayList<>();
    synchronized (receiverFilters) {
      // Only the action narrows the lookup; an action with no registrations ends delivery with no
      // receiver called.
      ArrayList<Registration> entries = actionReceivers.get(intent.getAction());
      if (entries == null) {
        return;
      }
      for (Registration entry : entries) {
        // A negative result means no match; false keeps the intent's type as set instead of
        // resolving it through the content resolver, and the last argument is a log tag.
        if (entry.filter.match(appContext.getContentResolver(), intent, false, "LocalBroadcaster") >= 0) {
          receivers.add(entry.receiver);
        }
      }
    }
    // Receivers run after the lock is released, so one may register or unregister without blocking
    // on it.
    for (ManagedReceiver receiver : receivers) {
      receiver.onReceive(appContext, intent);
    }
  }
}
