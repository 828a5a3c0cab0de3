// Stands in for JobDispatcher's Job: service, tag, extras, trigger and recurrence of a job.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class Job implements JobParameters {
  static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

  private final String tag;
  final String service;
  private final Bundle extras;
  private final boolean recurring;
  private final JobTrigger trigger;

  Job(String tag, String service, Bundle extras, boolean recurring, JobTrigger trigger) {
    this.tag = tag;
    this.service = service;
    this.extras = extras;
    this.recurring = recurring;
    this.trigger = trigger;
  }

  @Override
  public String getTag() {
    return tag;
  }

  @Override
  public Bundle getExtras() {
    return extras;
  }

  @Override
  public JobTrigger getTrigger() {
    return trigger;
  }

  @Override
  public boolean isRecurring() {
    return recurring;
  }

  int windowStartSeconds() {
    return trigger instanceof JobTrigger.ExecutionWindowTrigger
        ? ((JobTrigger.ExecutionWindowTrigger) trigger).getWindowStart() : 0;
  }

  /** The intent that starts the job's service; its extras carry the job. */
  Intent toIntent(Context context) {
    Intent intent = new Intent(ACTION_EXECUTE).setClassName(context, service)
        .putExtra("tag", tag).putExtra("extras", extras).putExtra("recurring", recurring);
    if (trigger instanceof JobTrigger.ExecutionWindowTrigger) {
      JobTrigger.ExecutionWindowTrigger window = (JobTrigger.ExecutionWindowTrigger) trigger;
      intent.putExtra("trigger", new int[] {window.getWindowStart(), window.getWindowEnd()});
    }
    return intent;
  }

  static Job fromIntent(Intent intent) {
    int[] window = intent.getIntArrayExtra("trigger");
    return new Job(intent.getStringExtra("tag"), intent.getComponent().getClassName(),
        intent.getBundleExtra("extras"), intent.getBooleanExtra("recurring", false),
        window != null ? Trigger.executionWindow(window[0], window[1]) : Trigger.NOW);
  }

  public static final class Builder {
    private String tag;
    private String service;
    private Bundle extras;
    private boolean recurring;
    private JobTrigger trigger = Trigger.NOW;

    Builder() {
    }

    public Builder setTag(String tag) {
      this.tag = tag;
      return this;
    }

    public Builder setService(Class<? extends JobService> service) {
      this.service = service.getName();
      return this;
    }

    public Builder setRecurring(boolean recurring) {
      this.recurring = recurring;
      return this;
    }

    /** Nothing watches the device's state, so constraints are not kept. */
    public Builder setConstraints(int... constraints) {
      return this;
    }

    public Builder setExtras(Bundle extras) {
      this.extras = extras;
      return this;
    }

    public Builder setTrigger(JobTrigger trigger) {
      this.trigger = trigger;
      return this;
    }

    /** A job always replaces the one scheduled under its tag. */
    public Builder setReplaceCurrent(boolean replaceCurrent) {
      return this;
    }

    public Job build() {
      // Builds without any checks, unlike the library, whose build throws when the job is invalid,
      // for instance without a tag or service.
      return new Job(tag, service, extras, recurring, trigger);
    }
  }
}
