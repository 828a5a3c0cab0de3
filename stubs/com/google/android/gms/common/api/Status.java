// Stands in for Play services' Status: the result code of a call to the (stand-in) service.
package com.google.android.gms.common.api;

public final class Status {
  private final int statusCode;

  public Status(int statusCode) {
    this.statusCode = statusCode;
  }

  public boolean isSuccess() {
    return statusCode == CommonStatusCodes.SUCCESS;
  }

  public int getStatusCode() {
    return statusCode;
  }
}
