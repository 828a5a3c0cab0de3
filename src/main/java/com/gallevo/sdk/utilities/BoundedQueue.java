/*
 * Keeps only the newest elements up to a fixed count, dropping the oldest first. Both add and
 * getItems synchronize on the queue.
 */
package com.gallevo.sdk.utilities;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class BoundedQueue<T> {

  private int capacity;

  private LinkedList<T> items;
  private final Class<T> elementClass;

  public BoundedQueue(int capacity, @NonNull Class<T> elementClass) {
    this.capacity = capacity;
    this.elementClass = elementClass;
    this.items = new LinkedList<>();
  }

  /**
   * Add a data point and ensure the buffer is within capacity.
   */
  public final synchronized void add(T elem) {
    if (elem == null) {
      new IllegalStateException("Null datapoint: " + this.elementClass.getName());
      return;
    }

    // Appends at the tail, then polls from the head. With capacity 3, a fourth add drops the first
    // element, and capacity 0 keeps nothing.
    this.items.add(elem);

    try {
      while (this.items.size() > this.capacity) {
        this.items.poll();
      }
    } catch (NoSuchElementException e) {
      GallevoLog.debug("Illegal state: " + e.getMessage());
    }
  }

  /**
   * Returns the internal list itself, not a copy, so callers see later adds and evictions.
   */
  public final synchronized LinkedList<T> getItems() {
    return this.items;
  }
}
