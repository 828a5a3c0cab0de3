/*
 * Pages through one stored type in ascending time order, so a large range is never loaded at once.
 * Paging resumes from the last timestamp returned rather than from a row offset.
 * sameTimestampCount counts how many points at that timestamp were already returned, so the next
 * page can skip them.
 */
package com.gallevo.sdk.cleanup;

import com.gallevo.sdk.data.DataPoint;

import java.util.List;

/**
 * Reads the stored points of one class in a time range, oldest first, a page at a time.
 */
public class MotionReader<T extends DataPoint> {
  private static final int PAGE_SIZE = 1000;

  private final DataStore store;
  private final Class<T> klass;
  private final long end;
  /** The current page; the first one is read by the constructor. */
  public List<T> prefetched;
  private int index;
  private boolean exhausted;
  private long lastTimestamp;
  /** Points already returned whose timestamp equals lastTimestamp. */
  private int sameTimestampCount;

  public MotionReader(DataStore store, Class<T> klass, long start, long end) {
    this.store = store;
    this.klass = klass;
    this.end = end;
    this.lastTimestamp = start;
    this.prefetched = store.getDataPoints(klass, start, end, PAGE_SIZE);
    // A short first page means the range holds nothing more.
    this.exhausted = prefetched.size() < PAGE_SIZE;
  }

  public boolean hasNext() {
    if (index >= prefetched.size() && !exhausted) {
      // The next page starts at the last timestamp returned, skipping the points at that
      // timestamp that were already returned.
      int limit = PAGE_SIZE + sameTimestampCount;
      // Example: if the last three points returned all had timestamp 500, the query runs from 500
      // with a limit of 1003. It drops the first three results and counts as exhausted if fewer
      // than 1003 come back.
      List<T> page = store.getDataPoints(klass, lastTimestamp, end, limit);
      exhausted = page.size() < limit;
      prefetched = page.subList(Math.min(sameTimestampCount, page.size()), page.size());
      index = 0;
    }
    return index < prefetched.size();
  }

  /**
   * The next point; call only after hasNext() returned true.
   */
  public T nextItem() {
    T item = prefetched.get(index++);
    sameTimestampCount = item.timestamp == lastTimestamp ? sameTimestampCount + 1 : 1;
    lastTimestamp = item.timestamp;
    return item;
  }
}
