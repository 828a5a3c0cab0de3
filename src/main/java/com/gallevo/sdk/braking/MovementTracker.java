package com.gallevo.sdk.braking;

/**
 * MovementTracker tracks the beginning and end of movement dictated by the input GPS speed.
 */
public final class MovementTracker {
  private static final double MAX_SPEED_THRESHOLD = 0.2;
  private static final long STOPPED_TIME_LIMIT = 15000L;
  private static final long SUSTAINED_THRESHOLD_MS = 3000L;

  private MovementWindow current = null;
  private MovementWindow previous = null;

  /**
   * GPS update invoked here by the user.
   *
   * @param timestamp the timestamp of the GPS entry.
   * @param speed the speed at the given timestamp.
   */
  public void update(long timestamp, double speed) {
    // Speeds of 0.2 or less count as stopped.
    if (speed > MAX_SPEED_THRESHOLD) {
      if (current == null && previous == null) {
        current = new MovementWindow();
        current.startTime = timestamp;
      } else {
        if (current == null) {
          // Car stopped before, but now moving again, have we been stopped
          // for too long?
          if (timestamp - previous.endTime <= STOPPED_TIME_LIMIT) {
            // no, we have not been stopped for too long
            current = previous;
          } else {
            // yes, we have been stopped for too long.
            // start a new window.
            current = new MovementWindow();
            current.startTime = timestamp;
          }
          previous = null;
        }
      }
      // While moving, every fix extends the window's end, including the fix that opened it.
      current.endTime = timestamp;
    } else {
      if (current != null) {
        previous = current;
        current = null;
      }
    }
  }

  /**
   * Gives the current window if it is sustained, else the previous one if that is sustained.
   *
   * @return the sustained window, or {@code null} if there is none.
   */
  public MovementWindow getSustainedWindow() {
    if (current != null && isSustained(current)) {
      return current;
    } else if (isSustained(previous)) {
      return previous;
    } else {
      return null;
    }
  }

  /**
   * A sustained window is one that is more than the sustained threshold.
   *
   * @param window A window.
   * @return A boolean of whether it is sustained or not.
   */
  private static boolean isSustained(MovementWindow window) {
    // A window must be strictly longer than 3000 ms. A window whose endTime is still -1 never
    // qualifies.
    return window != null && (window.endTime - window.startTime) > SUSTAINED_THRESHOLD_MS;
  }
}
