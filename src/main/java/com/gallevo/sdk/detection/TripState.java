package com.gallevo.sdk.detection;

/**
 * States of the trip detection state machine.
 */

public enum TripState {
  /**
   * Initial state; every state treats arriving from it other than MAYBE_IN_DRIVE or MANUAL_DRIVE
   * as illegal.
   */
  START,

  /* State to recover from a previous trip whose end is unknown. */
  PARTIAL_TRIP,

  /* A trip may have started but we are not yet sure. */
  MAYBE_IN_DRIVE,

  /* A trip has been definitely started. The next transition is to drive ending or drive ending by walking. */
  IN_DRIVE,

  /* Drive ending is a debouncing state where we wait to see whether the drive continues. */
  DRIVE_ENDING,

  /* We may be walking, which adds to the evidence that the user got off the car. */
  DRIVE_ENDING_BY_WALKING,

  /* The client started the trip. */
  MANUAL_DRIVE,

  /* A trip has just been ended. */
  END,

  /**
   * Any state except MAYBE_IN_DRIVE that sees this as the previous state logs an illegal
   * transition.
   */
  TEARDOWN
}
