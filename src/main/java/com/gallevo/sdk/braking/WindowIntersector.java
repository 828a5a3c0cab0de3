package com.gallevo.sdk.braking;

/**
 * Intersects Movement of three segments and gives out a resultant movement.
 */
public final class WindowIntersector {
  MovementWindow mergedWindow;

  MovementTracker firstTracker = new MovementTracker();
  MovementTracker secondTracker = new MovementTracker();
  MovementTracker thirdTracker = new MovementTracker();

  /**
   * Intersect takes input three movement windows, and gives a intersected window.
   *
   * @param win1 A movement window.
   * @param win2 A movement window.
   * @param win3 A movement window.
   * @return Resultant intersected movement window, or {@code null} if they do not overlap.
   */
  static MovementWindow intersect(MovementWindow win1, MovementWindow win2, MovementWindow win3) {
    if (win1 == null || win2 == null || win3 == null) return null;

    // The overlap runs from the latest start to the earliest end. Touching windows give a
    // zero-length result rather than null.
    long newStartTime = Math.max(Math.max(win1.startTime, win2.startTime), win3.startTime);
    long newEndTime = Math.min(Math.min(win1.endTime, win2.endTime), win3.endTime);
    MovementWindow win = new MovementWindow();
    win.startTime = newStartTime;
    win.endTime = newEndTime;
    return win.startTime <= win.endTime ? win : null;
  }
}
