/*
 * Keeps timestamped points ordered newest first and trims those older than a time window measured
 * back from the newest point. Range queries walk that order and return matching points oldest
 * first. Every public method synchronizes on the buffer.
 */
package com.gallevo.sdk.utilities;

import android.support.annotation.NonNull;

import com.gallevo.sdk.data.Timestamped;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class TimeWindowBuffer<TDataPoint extends Timestamped> {

  private int windowMillis;

  // keep items sorted in decreasing order of time field
  private LinkedList<TDataPoint> points;
  private final Class<? extends TDataPoint> elementClass;

  public TimeWindowBuffer(int windowSeconds, @NonNull Class<TDataPoint> elementClass) {
    this.windowMillis = windowSeconds * 1000;
    this.elementClass = elementClass;
    this.points = new LinkedList<>();
  }

  /**
   * Add a data point to the sorted list of points and ensure it
   * spans as close to windowMillis worth of data as possible, subject to not dropping
   * the newest point if it's by itself.
   */
  public final synchronized void insertSorted(TDataPoint point) {
    if (point == null) {
      new IllegalStateException("Null datapoint: " + this.elementClass.getName());
      return;
    }

    ListIterator<TDataPoint> iter = points.listIterator();

    // Counts only points strictly newer than the new one, so a point whose timestamp equals
    // existing ones goes in front of them.
    int i = 0;
    while (iter.hasNext()) {
      TDataPoint curPoint = iter.next();
      if (curPoint.getTimestamp() > point.getTimestamp()) {
        i++;
      } else {
        break;
      }
    }
    points.add(i, point);

    // With a 10 s window and the newest point at 50000, points before 40000 are removed and one at
    // exactly 40000 stays. The newest point is never removed, but an inserted point older than the
    // window is dropped at once.
    long windowStartingTimestamp = points.getFirst().getTimestamp() - this.windowMillis;
    try {
      while (points.getLast().getTimestamp() < windowStartingTimestamp) {
        points.removeLast();
      }
    } catch (NoSuchElementException ex) {
      GallevoLog.debug("Illegal state: " + ex.getMessage());
    }
  }

  /**
   * Returns the live list, not a copy.
   */
  public final synchronized LinkedList<TDataPoint> getPoints() {
    return points;
  }

  public final synchronized List<TDataPoint> getPointsInRange(long windowStart, long windowEnd) {
    List<TDataPoint> result = collectInRange(windowStart, windowEnd,
        true, true);
    return result;
  }

  public final synchronized List<TDataPoint> collectInRange(
      long windowStart, long windowEnd, boolean includeWindowStart, boolean includeWindowEnd) {

    List<TDataPoint> rangePoints = new ArrayList<>();

    // Because the list is newest first, the loop stops at the first point before windowStart.
    // Inserting at index 0 reverses the result to oldest first.
    for (TDataPoint src : this.points) {
      if (src.getTimestamp() < windowStart) {
        break;
      }
      if (src.getTimestamp() > windowEnd) {
        continue;
      }
      if (!includeWindowStart && src.getTimestamp() == windowStart) {
        continue;
      }

      if (!includeWindowEnd && src.getTimestamp() == windowEnd) {
        continue;
      }
      rangePoints.add(0, src);
    }

    return rangePoints;
  }

}
