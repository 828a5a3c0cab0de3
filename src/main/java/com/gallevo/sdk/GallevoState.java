/*
 * Plain snapshot fields: the configuration, the foreground-service flag and the drive-in-progress
 * flag.
 */
package com.gallevo.sdk;

/**
 * A snapshot of the SDK's state, see {@link Gallevo#getGallevoState}.
 */
public class GallevoState {
  public GallevoConfiguration gallevoConfiguration;
  public boolean isForegroundService;
  public boolean isDriveInProgress;
}
