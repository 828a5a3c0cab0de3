// Stands in for Play services' ActivityRecognitionResult: activities recognised at one time.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult implements Parcelable {
  private final List<DetectedActivity> probableActivities;
  private final long time;
  private final long elapsedRealtimeMillis;

  public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time,
      long elapsedRealtimeMillis) {
    // No checks here, while the library's constructor rejects a null or empty list of activities.
    this.probableActivities = probableActivities;
    this.time = time;
    this.elapsedRealtimeMillis = elapsedRealtimeMillis;
  }

  public static boolean hasResult(Intent intent) {
    return extractResult(intent) != null;
  }

  /** The result found among the intent's extras, whatever its key, or null. */
  public static ActivityRecognitionResult extractResult(Intent intent) {
    if (intent == null) {
      return null;
    }
    intent.setExtrasClassLoader(ActivityRecognitionResult.class.getClassLoader());
    Bundle extras = intent.getExtras();
    if (extras != null) {
      for (String key : extras.keySet()) {
        Object value = extras.get(key);
        if (value instanceof ActivityRecognitionResult) {
          return (ActivityRecognitionResult) value;
        }
      }
    }
    return null;
  }

  public List<DetectedActivity> getProbableActivities() {
    return probableActivities;
  }

  /** The activity with the highest confidence; UNKNOWN with confidence 0 when there is none. */
  public DetectedActivity getMostProbableActivity() {
    DetectedActivity best = new DetectedActivity(DetectedActivity.UNKNOWN, 0);
    for (DetectedActivity activity : probableActivities) {
      if (activity.getConfidence() > best.getConfidence()) {
        best = activity;
      }
    }
    return best;
  }

  /** The confidence of the given activity type, 0 if it was not recognised. */
  public int getActivityConfidence(int activityType) {
    for (DetectedActivity activity : probableActivities) {
      if (activity.getType() == activityType) {
        return activity.getConfidence();
      }
    }
    return 0;
  }

  public long getTime() {
    return time;
  }

  public long getElapsedRealtimeMillis() {
    return elapsedRealtimeMillis;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(probableActivities.size());
    for (DetectedActivity activity : probableActivities) {
      dest.writeInt(activity.getType());
      dest.writeInt(activity.getConfidence());
    }
    dest.writeLong(time);
    dest.writeLong(elapsedRealtimeMillis);
  }

  public static final Parcelable.Creator<ActivityRecognitionResult> CREATOR =
      new Parcelable.Creator<ActivityRecognitionResult>() {
        @Override
        public ActivityRecognitionResult createFromParcel(Parcel in) {
          int count = in.readInt();
          List<DetectedActivity> activities = new ArrayList<>(count);
          for (int i = 0; i < count; i++) {
            activities.add(new DetectedActivity(in.readInt(), in.readInt()));
          }
          return new ActivityRecognitionResult(activities, in.readLong(), in.readLong());
        }

        @Override
        public ActivityRecognitionResult[] newArray(int size) {
          return new ActivityRecognitionResult[size];
        }
      };
}
