package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Enum denoting mode of transport for a specific motion period.
 */
public enum ZDRTransportationMode implements TEnum {
  /**
   * User was in a car
   */
  Car(0),
  /**
   * User was on a train
   */
  Train(1),
  /**
   * User was on a bus
   */
  Bus(2),
  /**
   * User was on a bicycle
   */
  Bicycle(3),
  /**
   * User was on a motorcycle
   */
  Motorcycle(4),
  /**
   * User was on foot
   */
  OnFoot(5),
  /**
   * User was in some form of mass transit
   */
  Transit(6),
  /**
   * User was not in a car
   */
  NotCar(98),
  /**
   * Other
   */
  Other(99);

  /**
   * Values 0 to 6 are specific modes, and NotCar and Other sit at 98 and 99, leaving 7 to 97
   * unassigned.
   */
  private final int value;

  private ZDRTransportationMode(int value) {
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
  public static ZDRTransportationMode findByValue(int value) {
    // A value in the gap, such as 50, returns null rather than Other.
    switch (value) {
      case 0:
        return Car;
      case 1:
        return Train;
      case 2:
        return Bus;
      case 3:
        return Bicycle;
      case 4:
        return Motorcycle;
      case 5:
        return OnFoot;
      case 6:
        return Transit;
      case 98:
        return NotCar;
      case 99:
        return Other;
      default:
        return null;
    }
  }
}
