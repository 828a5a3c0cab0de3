// Stands in for timber-loggly's LogglyTree: a Timber tree writing to android.util.Log, not Loggly.
package com.github.tony19.timber.loggly;

import android.util.Log;

import timber.log.Timber;

public class LogglyTree extends Timber.Tree {
  /** Nothing is sent to Loggly, so the token is not used. */
  public LogglyTree(String token) {
  }

  @Override
  protected void log(int priority, String tag, String message, Throwable t) {
    Log.println(priority, tag != null ? tag : "Loggly", message);
  }
}
