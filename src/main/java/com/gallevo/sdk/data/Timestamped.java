package com.gallevo.sdk.data;

/**
 * Implemented by anything ordered or filtered by time.
 */
public interface Timestamped {

    public long getTimestamp();
}
