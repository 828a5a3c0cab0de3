package com.gallevo.drvr.alarm.manager.callback;

/**
 * Interface to communicate a result back to its caller.
 * @param <T> type of the result
 */
public interface CallbackResult<T> {
    /**
     * Method that will be called when the request is complete.
     * @param result result of the request
     */
    public void onComplete(T result);
}
