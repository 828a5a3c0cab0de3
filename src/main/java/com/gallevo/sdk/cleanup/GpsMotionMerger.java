/*
 * Merges two time-ordered streams into one sequence of callbacks. It keeps one look-ahead point
 * from each stream and always emits the earlier one; subclasses receive the points through onGps
 * and onMotion.
 */
package com.gallevo.sdk.cleanup;

import android.support.annotation.Nullable;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;

/**
 * Replays stored GPS and motion points in timestamp order; on equal timestamps motion goes first.
 */
public abstract class GpsMotionMerger {

  public final void replay(GpsStream gps, @Nullable MotionReader<? extends Motion> motion) {
    GPS nextGps = gps.hasNext() ? gps.nextItem() : null;
    Motion nextMotion = motion != null && motion.hasNext() ? motion.nextItem() : null;
    while (nextGps != null || nextMotion != null) {
      if (nextGps == null || (nextMotion != null && nextMotion.timestamp <= nextGps.timestamp)) {
        onMotion(nextMotion);
        // Reached only when nextMotion is non-null, which requires a non-null reader, so motion
        // cannot be null here.
        nextMotion = motion.hasNext() ? motion.nextItem() : null;
      } else {
        onGps(nextGps);
        nextGps = gps.hasNext() ? gps.nextItem() : null;
      }
    }
  }

  protected abstract void onGps(GPS gps);

  protected abstract void onMotion(Motion motion);
}
