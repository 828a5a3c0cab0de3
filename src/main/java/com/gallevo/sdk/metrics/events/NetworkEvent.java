package com.gallevo.sdk.metrics.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable network interval. The constructor's argument order differs from the parcel order;
 * only writeToParcel and the parcel constructor must agree.
 */
public class NetworkEvent implements Parcelable {
  public static final Parcelable.Creator<NetworkEvent> CREATOR =
      new Parcelable.Creator<NetworkEvent>() {
        public final NetworkEvent createFromParcel(Parcel in) {
          return new NetworkEvent(in, (byte) 0);
        }

        public final NetworkEvent[] newArray(int size) {
          return new NetworkEvent[size];
        }
      };
  public String networkType;
  public boolean connected;
  public boolean metered;
  public long startTime;
  public long endTime;

  NetworkEvent(Parcel in, byte unused) {
    this(in);
  }

  public NetworkEvent(
      String networkType, boolean connected, boolean metered, long startTime, long endTime) {
    this.connected = connected;
    this.metered = metered;
    this.startTime = startTime;
    this.endTime = endTime;
    this.networkType = networkType;
  }

  private NetworkEvent(Parcel in) {
    this.networkType = in.readString();
    // Booleans travel as ints, 1 for true and 0 for false, and any nonzero value reads back as
    // true.
    this.connected = in.readInt() != 0;
    this.metered = in.readInt() != 0;
    this.startTime = in.readLong();
    this.endTime = in.readLong();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(networkType);
    dest.writeInt(connected ? 1 : 0);
    dest.writeInt(metered ? 1 : 0);
    dest.writeLong(startTime);
    dest.writeLong(endTime);
  }
}
