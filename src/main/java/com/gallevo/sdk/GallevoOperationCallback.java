/*
 * Single-method callback that delivers an SDK operation's result.
 */
package com.gallevo.sdk;

/**
 * Receives the result of an SDK operation, on the looper of the thread that started it.
 */
public interface GallevoOperationCallback {
  void onCompletion(GallevoOperationResult result);
}
