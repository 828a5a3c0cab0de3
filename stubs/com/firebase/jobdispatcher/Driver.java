// Stands in for JobDispatcher's Driver: schedules and cancels jobs for a FirebaseJobDispatcher.
package com.firebase.jobdispatcher;

public interface Driver {
  void schedule(Job job);

  void cancel(String tag);
}
