/*
 * Pairs an HTTP status code with the message payload decoded from the reply.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.DataPointMessage;

public final class ApiResponses {
  public static final class Response {
    public int statusCode;
    public DataPointMessage payload;
  }
}
