/*
 * Runnable that the delayed handler notifies after dispatch, even if skipped.
 */
package com.gallevo.sdk.core;

public interface HandlerTask extends Runnable {
  void onDispatched();
}
