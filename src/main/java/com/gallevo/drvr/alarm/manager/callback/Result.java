package com.gallevo.drvr.alarm.manager.callback;

/**
 * Enumeration for callback result
 */
public enum Result {
    /**
     * SUCCESS and FAILURE are the only values a callback can receive.
     */
    SUCCESS,
    FAILURE;
}
