// Stands in for JobDispatcher's JobTrigger: when a job may run (NOW, or an execution window).
package com.firebase.jobdispatcher;

public class JobTrigger {
  JobTrigger() {
  }

  /** Seconds from scheduling. */
  public static final class ExecutionWindowTrigger extends JobTrigger {
    private final int windowStart;
    private final int windowEnd;

    ExecutionWindowTrigger(int windowStart, int windowEnd) {
      this.windowStart = windowStart;
      this.windowEnd = windowEnd;
    }

    public int getWindowStart() {
      return windowStart;
    }

    public int getWindowEnd() {
      return windowEnd;
    }
  }
}
