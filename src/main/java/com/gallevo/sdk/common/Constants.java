/*
 * Holds fixed messages shown to the app; the private constructor blocks instances.
 */
package com.gallevo.sdk.common;

/**
 * Texts the SDK reports to the app.
 */
public final class Constants {
  public static final String UNSUPPORTED_ANDROID_VERSION_MESSAGE =
      "The Gallevo SDK needs Android 4.0.3 (API 15) or later.";

  private Constants() {}
}
