package com.gallevo.sdk;

public enum GallevoUserMode {
  /**
   * Driver mode.
   */
  DRIVER(0),

  /**
   * Passenger mode.
   */
  PASSENGER(1);

  private final int value;

  /**
   * Constructor for a {@link GallevoUserMode} class
   * @param value
   */
  private GallevoUserMode(int value) {
    // DRIVER is 0 and PASSENGER is 1. These numbers stay fixed.
    this.value = value;
  }

  public final int getValue() {
    return value;
  }
}
