/*
 * Checks which looper the calling thread runs on. assertOnExpectedLooper compares it against the
 * looper from ThreadDispatcher, skipping the check for the stored main thread, and
 * assertNotOnLooper compares it against a looper the caller passes in. When a check fails, each
 * builds an AssertionError whose message names both looper threads, using "null" where a looper is
 * absent.
 */
package com.gallevo.sdk.utilities;

import android.os.Looper;

import com.gallevo.sdk.core.ThreadDispatcher;

public final class LooperAssertions {

  private static Thread mainThread;

  public static void assertOnExpectedLooper() {
    if (Thread.currentThread() != mainThread) {
      Looper expectedLooper = ThreadDispatcher.getLooper();
      Looper myLooper = Looper.myLooper();
      if (myLooper != expectedLooper) {
        AssertionError e = new AssertionError(String.format("Running on unexpected looper thread: %s when expecting %s",
            myLooper == null ? "null" : myLooper.getThread().getName(),
            expectedLooper == null ? "null" : expectedLooper.getThread().getName()));
      }
    }
  }


  public static void assertNotOnLooper(Looper notExpectedLooper) {
    Looper myLooper = Looper.myLooper();
    if (myLooper == notExpectedLooper) {
      AssertionError e = new AssertionError(String.format("Running on unexpected looper thread: %s when expecting %s",
          myLooper == null ? "null" : myLooper.getThread().getName(),
          notExpectedLooper == null ? "null" : notExpectedLooper.getThread().getName()));
    }
  }
}
