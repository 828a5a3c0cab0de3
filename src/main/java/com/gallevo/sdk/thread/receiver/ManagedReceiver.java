/*
 * Lets a BroadcastReceiver register itself with a LocalBroadcaster by editing that broadcaster's
 * two maps directly. receiverFilters maps each receiver to the filters it added, and
 * actionReceivers maps each action to its registrations. Both methods lock on receiverFilters,
 * which serves as the lock for both maps. A registered flag gates onReceive, so intents arriving
 * after unregister are not passed to handleIntent.
 */
package com.gallevo.sdk.thread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public abstract class ManagedReceiver extends BroadcastReceiver {

  private boolean registered;

  public final void register(LocalBroadcaster broadcaster, IntentFilter filter) {
    registered = true;
    synchronized (broadcaster.receiverFilters) {
      LocalBroadcaster.Registration entry = new LocalBroadcaster.Registration(filter, this);
      // Registering the same filter again appends it again, and one shared Registration entry is
      // added under each of its actions.
      ArrayList<IntentFilter> registered = broadcaster.receiverFilters.get(this);
      if (registered == null) {
        registered = new ArrayList<>(1);
        broadcaster.receiverFilters.put(this, registered);
      }
      registered.add(filter);
      for (int i = 0; i < filter.countActions(); i++) {
        String action = filter.getAction(i);
        ArrayList<LocalBroadcaster.Registration> entries = broadcaster.actionReceivers.get(action);
        if (entries == null) {
          entries = new ArrayList<>(1);
          broadcaster.actionReceivers.put(action, entries);
        }
        entries.add(entry);
      }
    }
  }

  public final void unregister(LocalBroadcaster broadcaster) {
    synchronized (broadcaster.receiverFilters) {
      ArrayList<IntentFilter> filters = broadcaster.receiverFilters.remove(this);
      if (filters != null) {
        for (int i = 0; i < filters.size(); i++) {
          IntentFilter filter = filters.get(i);
          for (int j = 0; j < filter.countActions(); j++) {
            String action = filter.getAction(j);
            ArrayList<LocalBroadcaster.Registration> receivers = broadcaster.actionReceivers.get(action);
            if (receivers != null) {
              // Stepping k back after a removal re-checks that index, so every entry for this
              // receiver is dropped, duplicates included.
              for (int k = 0; k < receivers.size(); k++) {
                if (receivers.get(k).receiver == this) {
                  receivers.remove(k);
                  k--;
                }
              }
              // Emptied action lists are removed, so actionReceivers keeps only actions that still
              // have receivers.
              if (receivers.size() <= 0) {
                broadcaster.actionReceivers.remove(action);
              }
            }
          }
        }
      }
    }
    registered = false;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (registered) {
      handleIntent(context, intent);
    }
  }

  public abstract void handleIntent(Context context, Intent intent);
}
