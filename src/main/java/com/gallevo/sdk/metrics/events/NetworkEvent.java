/*
 * Records one network request (endpoint, success and Wi-Fi flags, byte count and latency) as a
 * Parcelable. Writing and reading follow the same order: endpoint, success, onWifi, bytes,
 * latencyMillis. CREATOR reaches the private Parcel constructor through the package-private
 * bridge.
 */
package com.gallevo.sdk.metrics.events;

import android.os.Parcel;
import android.os.Parcelable;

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
  public String endpoint;
  public boolean success;
  public boolean onWifi;
  public long bytes;
  public long latencyMillis;

  NetworkEvent(Parcel in, byte unused) {
    this(in);
  }

  public NetworkEvent(
      String endpoint, boolean success, boolean onWifi, long bytes, long latencyMillis) {
    this.success = success;
    this.onWifi = onWifi;
    this.bytes = bytes;
    this.latencyMillis = latencyMillis;
    this.endpoint = endpoint;
  }

  private NetworkEvent(Parcel in) {
    this.endpoint = in.readString();
    // Booleans travel as ints written as 1 or 0, and reading treats any nonzero value as true.
    this.success = in.readInt() != 0;
    this.onWifi = in.readInt() != 0;
    this.bytes = in.readLong();
    this.latencyMillis = in.readLong();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(endpoint);
    dest.writeInt(success ? 1 : 0);
    dest.writeInt(onWifi ? 1 : 0);
    dest.writeLong(bytes);
    dest.writeLong(latencyMillis);
  }
}
