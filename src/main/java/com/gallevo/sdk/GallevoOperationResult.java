/*
 * Reports success or failure of an SDK call as an integer status plus, for errors only, a code and
 * message; instances come only from createError and createSuccess because the constructor is
 * private.
 */
package com.gallevo.sdk;

public class GallevoOperationResult {

  private int status;
  private GallevoErrorCode errorCode;
  private String errorMessage;

  public boolean isSuccess() {
    return (status == Status.SUCCESS);
  }

  public GallevoErrorCode getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public static GallevoOperationResult createError(GallevoErrorCode gallevoErrorCode, String logMessage) {
    return new GallevoOperationResult(Status.ERROR, gallevoErrorCode, logMessage);
  }

  public static GallevoOperationResult createSuccess() {
    // A success carries no code or message, so both getters return null for it.
    return new GallevoOperationResult(Status.SUCCESS, null, null);
  }

  private GallevoOperationResult(int status, GallevoErrorCode gallevoErrorCode, String logMessage) {
    this.status = status;
    this.errorCode = gallevoErrorCode;
    this.errorMessage = logMessage;
  }

  private static final class Status {

    public final static int SUCCESS = 1;

    public final static int ERROR = 2;

    private final static int[] codes = {
            SUCCESS, ERROR
    };

  }


}
