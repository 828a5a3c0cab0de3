// Stands in for JobDispatcher's JobParameters: the job a JobService is asked to run.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Lacks the library's getService, getConstraints and getLifetime.
 */
public interface JobParameters {
  String getTag();

  Bundle getExtras();

  JobTrigger getTrigger();

  boolean isRecurring();
}
