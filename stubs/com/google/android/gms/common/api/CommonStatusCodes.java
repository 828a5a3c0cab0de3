// Stands in for Play services' CommonStatusCodes: the status codes the stand-ins answer with.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
  public static final int SUCCESS = 0;
  public static final int RESOLUTION_REQUIRED = 6;

  public static String getStatusCodeString(int statusCode) {
    switch (statusCode) {
      case SUCCESS:
        return "SUCCESS";
      case RESOLUTION_REQUIRED:
        return "RESOLUTION_REQUIRED";
      // Every other code falls here, unlike the library, which names many more.
      default:
        return "unknown status code: " + statusCode;
    }
  }
}
