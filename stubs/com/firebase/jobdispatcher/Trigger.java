// Stands in for JobDispatcher's Trigger: the job triggers.
package com.firebase.jobdispatcher;

public final class Trigger {
  public static final JobTrigger NOW = new JobTrigger();

  private Trigger() {
  }

  public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
    // Unchecked here; the library throws on a negative or reversed window.
    return new JobTrigger.ExecutionWindowTrigger(windowStart, windowEnd);
  }
}
