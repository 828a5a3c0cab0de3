/*
 * Packages a detection trip state, its start reason, a duration and a count into a Parcelable.
 * Unlike the GPS usage event, it has a public constructor and no sending helper, so callers build
 * and deliver it themselves. Unparceling goes from CREATOR through the bridge constructor to the
 * private Parcel constructor.
 */
package com.gallevo.sdk.metrics.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.detection.TripState;
import com.gallevo.sdk.thrift.ZDRTripStartReason;

/**
 * Parcelable snapshot of a trip state and start reason. The parcel order is state, durationMillis,
 * reason, count.
 */
public class InDetectionStateEvent implements Parcelable {
  public static final Parcelable.Creator<InDetectionStateEvent> CREATOR =
      new Parcelable.Creator<InDetectionStateEvent>() {
        public final InDetectionStateEvent createFromParcel(Parcel in) {
          return new InDetectionStateEvent(in, (byte) 0);
        }

        public final InDetectionStateEvent[] newArray(int size) {
          return new InDetectionStateEvent[size];
        }
      };
  public long durationMillis;
  public int count;
  public TripState state;
  public ZDRTripStartReason reason;

  InDetectionStateEvent(Parcel in, byte unused) {
    this(in);
  }

  public InDetectionStateEvent(
      TripState state, long durationMillis, ZDRTripStartReason reason, int count) {
    this.state = state;
    this.durationMillis = durationMillis;
    this.reason = reason;
    this.count = count;
  }

  private InDetectionStateEvent(Parcel in) {
    // Both enums come back through valueOf on the names that writeToParcel wrote, so the two
    // string reads must line up with the state and reason writes.
    this.state = TripState.valueOf(in.readString());
    this.durationMillis = in.readLong();
    this.reason = ZDRTripStartReason.valueOf(in.readString());
    this.count = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(state == null ? null : state.name());
    dest.writeLong(durationMillis);
    dest.writeString(reason == null ? null : reason.name());
    dest.writeInt(count);
  }
}
