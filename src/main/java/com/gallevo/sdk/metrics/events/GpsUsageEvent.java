/*
 * Carries one GPS usage measurement (trip phase, duration, source label and count) as a Parcelable
 * that can travel inside an Intent. Outside unparceling, the static broadcast method is the only
 * way to build one, because the field constructor is private. Unparceling goes from CREATOR
 * through the package-private bridge constructor to the private Parcel constructor.
 */
package com.gallevo.sdk.metrics.events;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.thread.receiver.LocalBroadcaster;

/**
 * Parcelable payload of a "gps_usage_event" local broadcast. Fields are written and read in the
 * same order: phase, durationMillis, source, count.
 */
public class GpsUsageEvent implements Parcelable {
  public static final Parcelable.Creator<GpsUsageEvent> CREATOR = new Parcelable.Creator<GpsUsageEvent>() {
    public final GpsUsageEvent createFromParcel(Parcel in) {
      // The byte argument only selects the bridge constructor, and its value is ignored.
      return new GpsUsageEvent(in, (byte) 0);
    }

    public final GpsUsageEvent[] newArray(int size) {
      return new GpsUsageEvent[size];
    }
  };
  public TripPhase phase;
  public long durationMillis;
  public String source;
  public int count;

  GpsUsageEvent(Parcel in, byte unused) {
    this(in);
  }

  private GpsUsageEvent(TripPhase phase, long durationMillis, String source, int count) {
    this.phase = phase;
    this.durationMillis = durationMillis;
    this.source = source;
    this.count = count;
  }

  private GpsUsageEvent(Parcel in) {
    // Reads must stay in the order writeToParcel writes. The phase arrives as a constant name, and
    // TripPhase.valueOf maps it back.
    this.phase = TripPhase.valueOf(in.readString());
    this.durationMillis = in.readLong();
    this.source = in.readString();
    this.count = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The enum is sent by its name so that the reader can resolve it with valueOf.
    dest.writeString(phase == null ? null : phase.name());
    dest.writeLong(durationMillis);
    dest.writeString(source);
    dest.writeInt(count);
  }

  public static void broadcast(Context context, TripPhase phase, long durationMillis, String source,
      int count) {
    LocalBroadcaster broadcaster = LocalBroadcaster.getInstance(context);
    GpsUsageEvent event =
        new GpsUsageEvent(phase, durationMillis, source, count);
    Intent intent = new Intent();
    // The action and the extra key are the same string, so a receiver filtering on this action
    // reads the event back under that key.
    intent.setAction("gps_usage_event");
    intent.putExtra("gps_usage_event", event);
    broadcaster.sendBroadcast(intent);
  }

  /**
   * Defines the phase of the trip.
   */
  public enum TripPhase {
    afterTripEnd, inTrip, falseInDetection
  }
}
