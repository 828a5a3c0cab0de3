// Stands in for Play services' PendingResult: the stand-ins answer at once, so the result is known.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {
  private final R result;

  public PendingResult(R result) {
    this.result = result;
  }

  public void setResultCallback(ResultCallback<? super R> callback) {
    // Calls back synchronously, where the library posts to the main thread.
    callback.onResult(result);
  }

  public R await(long time, TimeUnit unit) {
    return result;
  }
}
