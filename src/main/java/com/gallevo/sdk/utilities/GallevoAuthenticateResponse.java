/*
 * Pairs an SDK configuration message with a status code and a flag that marks a network response.
 * Two instances are equal when their status codes match and their configurations are deeply equal.
 * The flag is left out of that comparison.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.DataPointMessage;

// A very thin wrapper around DataPointMessage
public final class GallevoAuthenticateResponse
{
    public int statusCode;
    /**
     * Defaults to false and the constructor never sets it, so callers set it after construction.
     * toString prints it.
     */
    public boolean isNetworkResponse = false;
    public DataPointMessage sdkConfig;

    public GallevoAuthenticateResponse(DataPointMessage config, int statusCode)
    {
        this.sdkConfig = config;
        this.statusCode = statusCode;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof GallevoAuthenticateResponse)
        {
            GallevoAuthenticateResponse otherAuthResponse =
                    (GallevoAuthenticateResponse) other;
            // this.sdkConfig must be non-null here because deepEquals is called on it.
            return ((this.statusCode == otherAuthResponse.statusCode) &&
                    (this.sdkConfig.deepEquals(otherAuthResponse.sdkConfig)));

        }
        return false;
    }

    @Override
    public String toString()
    {
        return "GallevoAuthenticateResponse{" +
                "statusCode=" + statusCode +
                ", sdkConfig=" + sdkConfig +
                ", isNetworkResponse=" + isNetworkResponse +
                '}';
    }

}
