// Stands in for Play services' ActivityRecognition: the activity recognition API.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class ActivityRecognition {
  public static final Api API = new Api();
  public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();
}
