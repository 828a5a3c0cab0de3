/*
 * Translates between the SDK's DataPoint classes and the thrift ZDRDataType enum in both
 * directions, and between the thrift ZDREventType and the public GallevoEventType. Two static
 * lists, filled once when the class loads, hold a set of DataPoint classes and a set of data
 * types. The mappings themselves are explicit switches and class comparisons, so each pair has to
 * be kept in step by hand across methods. Unmapped inputs yield null, except in the SDK-to-thrift
 * event conversion, which throws instead.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.data.AccidentMotion;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.AccidentRawGravity;
import com.gallevo.sdk.data.AccidentSummary;
import com.gallevo.sdk.data.Battery;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.GPSDerivedFeature;
import com.gallevo.sdk.data.InsurancePeriodEvent;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.data.RawGravity;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.SdkLog;
import com.gallevo.sdk.data.SpeedBand;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripInsight;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.data.feedback.EventFeedback;
import com.gallevo.sdk.data.feedback.TripFeedback;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.thrift.ZDREventType;

import java.util.ArrayList;

public final class DataTypeMapper {

  /**
   * Insertion order here is the order callers see from getDataPointClasses. Some entries, such as
   * TripTrail, GPSDerivedFeature and TripInsight, have no branch in toDataType and map to null
   * there.
   */
  private static ArrayList<Class<? extends DataPoint>> dataPointClasses = new ArrayList<>();

  static {
    dataPointClasses.add(Battery.class);
    dataPointClasses.add(ClientSnapshot.class);
    dataPointClasses.add(Driver.class);
    dataPointClasses.add(Event.class);
    dataPointClasses.add(GPS.class);
    dataPointClasses.add(Motion.class);
    dataPointClasses.add(AccidentMotion.class);
    dataPointClasses.add(Trip.class);
    dataPointClasses.add(PartialTrip.class);
    dataPointClasses.add(RecognizedActivity.class);
    dataPointClasses.add(RawAccelerometer.class);
    dataPointClasses.add(AccidentRawAccelerometer.class);
    dataPointClasses.add(RawGravity.class);
    dataPointClasses.add(AccidentRawGravity.class);
    dataPointClasses.add(SdkLog.class);
    dataPointClasses.add(TripTrail.class);
    dataPointClasses.add(SpeedBand.class);
    dataPointClasses.add(GPSDerivedFeature.class);
    dataPointClasses.add(TripFeedback.class);
    dataPointClasses.add(EventFeedback.class);
    dataPointClasses.add(TripInsight.class);
    dataPointClasses.add(InsurancePeriodEvent.class);
  }

  /**
   * Includes GeoFence, for which toDataPointClass has no case, so looking that constant up there
   * returns null.
   */
  private static ArrayList<ZDRDataType> dataTypes = new ArrayList<ZDRDataType>();

  static {
    dataTypes.add(ZDRDataType.Battery);
    dataTypes.add(ZDRDataType.Driver);
    dataTypes.add(ZDRDataType.GeoFence);
    dataTypes.add(ZDRDataType.GPS);
    dataTypes.add(ZDRDataType.Motion);
    dataTypes.add(ZDRDataType.RecognizedActivity);
    dataTypes.add(ZDRDataType.TripSummary);
    dataTypes.add(ZDRDataType.AccidentRawAccelerometer);
    dataTypes.add(ZDRDataType.AccidentRawGravity);
    dataTypes.add(ZDRDataType.SdkLog);
    dataTypes.add(ZDRDataType.ClientSnapshot);
    dataTypes.add(ZDRDataType.SpeedBand);
    dataTypes.add(ZDRDataType.TripFeedback);
    dataTypes.add(ZDRDataType.EventFeedback);
    dataTypes.add(ZDRDataType.InsurancePeriodEvent);
  }

  /**
   * Returns the shared static list itself rather than a copy, so any change a caller makes is seen
   * by every later caller.
   */
  public static ArrayList<Class<? extends DataPoint>> getDataPointClasses() {
    return dataPointClasses;
  }

  /**
   * Picks the class by enum constant. A null dataType throws NullPointerException at the switch,
   * and any constant without a case, such as GeoFence, falls to the null default.
   */
  public static Class<? extends DataPoint> toDataPointClass(ZDRDataType dataType) {
    switch (dataType) {
      case Battery:
        return Battery.class;
      case Driver:
        return Driver.class;
      case Event:
        return Event.class;
      case GPS:
        return GPS.class;
      case Motion:
        return Motion.class;
      case AccidentMotion:
        return AccidentMotion.class;
      case ClientSnapshot:
        return ClientSnapshot.class;
      // The Trip data type resolves to TripSummary.class, not Trip.class, so it shares a result
      // with the TripSummary case below.
      case Trip:
        return TripSummary.class;
      case RawAccelerometer:
        return RawAccelerometer.class;
      case AccidentRawAccelerometer:
        return AccidentRawAccelerometer.class;
      case RawGravity:
        return RawGravity.class;
      case AccidentRawGravity:
        return AccidentRawGravity.class;
      case RecognizedActivity:
        return RecognizedActivity.class;
      case SdkLog:
        return SdkLog.class;
      case TripSummary:
          return TripSummary.class;
      case AccidentSummary:
        return AccidentSummary.class;
      case SpeedBand:
        return SpeedBand.class;
      case InsurancePeriodEvent:
        return InsurancePeriodEvent.class;
      case TripFeedback:
        return TripFeedback.class;
      case EventFeedback:
        return EventFeedback.class;
      default:
        return null;
    }
  }

  /**
   * Matches by exact class identity with ==, so a subclass of a listed type is not recognised and
   * returns null, as does a null argument. Trip.class and TripSummary.class both give TripSummary,
   * so Trip.class -> TripSummary -> toDataPointClass yields TripSummary.class, not Trip.class.
   */
  public static ZDRDataType toDataType(Class<? extends DataPoint> actualType) {
    if (actualType == Battery.class) {
      return ZDRDataType.Battery;
    } else if (actualType == ClientSnapshot.class) {
      return ZDRDataType.ClientSnapshot;
    } else if (actualType == Driver.class) {
      return ZDRDataType.Driver;
    } else if (actualType == Event.class) {
      return ZDRDataType.Event;
    } else if (actualType == GPS.class) {
      return ZDRDataType.GPS;
    } else if (actualType == Motion.class) {
      return ZDRDataType.Motion;
    } else if (actualType == AccidentMotion.class) {
      return ZDRDataType.AccidentMotion;
    } else if (actualType == Trip.class) {
      return ZDRDataType.TripSummary;
    } else if (actualType == RecognizedActivity.class) {
      return ZDRDataType.RecognizedActivity;
    } else if (actualType == RawAccelerometer.class) {
      return ZDRDataType.RawAccelerometer;
    } else if (actualType == AccidentRawAccelerometer.class) {
      return ZDRDataType.AccidentRawAccelerometer;
    } else if (actualType == RawGravity.class) {
      return ZDRDataType.RawGravity;
    } else if (actualType == AccidentRawGravity.class) {
      return ZDRDataType.AccidentRawGravity;
    } else if (actualType == SdkLog.class) {
      return ZDRDataType.SdkLog;
    } else if (actualType == TripSummary.class) {
      return ZDRDataType.TripSummary;
    } else if (actualType == AccidentSummary.class) {
      return ZDRDataType.AccidentSummary;
    } else if (actualType == SpeedBand.class) {
      return ZDRDataType.SpeedBand;
    } else if (actualType == TripFeedback.class) {
      return ZDRDataType.TripFeedback;
    } else if (actualType == EventFeedback.class) {
      return ZDRDataType.EventFeedback;
    } else if (actualType == InsurancePeriodEvent.class) {
      return ZDRDataType.InsurancePeriodEvent;
    } else {
      return null;
    }
  }

  /**
   * Converts a thrift event type to the SDK event type.
   * @param eventType thrift event type
   * @return SDK event type, or null if the type has no SDK counterpart.
   */
  public static GallevoEventType toGallevoEventType(ZDREventType eventType) {
    // Only five thrift event types have an SDK counterpart; any other constant falls out of the
    // switch to the null return. A null eventType throws NullPointerException at the switch.
    switch (eventType) {
      case OverSpeeding:
        return GallevoEventType.SPEEDING;
      case PhoneUse:
        return GallevoEventType.PHONE_USE;
      case HardBrake:
        return GallevoEventType.HARD_BRAKE;
      case AggressiveAcceleration:
        return GallevoEventType.AGGRESSIVE_ACCELERATION;
      case Accident:
        return GallevoEventType.COLLISION;
    }
    return null;
  }

  /**
   * Converts an SDK event type to the thrift event type.
   * @param eventType SDK event type
   * @return thrift event type
   */
  public static ZDREventType toZDREventType(GallevoEventType eventType) {
    // Inverse of toGallevoEventType for its five pairs; for example SPEEDING gives OverSpeeding,
    // and OverSpeeding maps back to SPEEDING.
    switch (eventType) {
      case SPEEDING:
        return ZDREventType.OverSpeeding;
      case PHONE_USE:
        return ZDREventType.PhoneUse;
      case HARD_BRAKE:
        return ZDREventType.HardBrake;
      case AGGRESSIVE_ACCELERATION:
        return ZDREventType.AggressiveAcceleration;
      case COLLISION:
        return ZDREventType.Accident;
    }
    // Reached only for a value that no case handles; unlike the reverse mapping, this throws
    // instead of returning null.
    throw new UnsupportedOperationException();
  }
}
