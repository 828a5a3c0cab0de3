package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Invalid uses -1 so that every non-negative value stays free for real states.
 */
public enum ZTaskState implements TEnum {
  Invalid(-1),
  ReadyToRun(0),
  Queued(1),
  Finished(2),
  ReadyToRerun(3),
  RerunQueued(4);

  private final int value;

  private ZTaskState(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  @Override
  public final int getValue() {
    return value;
  }

  /**
   * Find a the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static ZTaskState findByValue(int value) {
    // A negative value other than -1 returns null, not Invalid.
    switch (value) {
      case -1:
        return Invalid;
      case 0:
        return ReadyToRun;
      case 1:
        return Queued;
      case 2:
        return Finished;
      case 3:
        return ReadyToRerun;
      case 4:
        return RerunQueued;
      default:
        return null;
    }
  }
}
