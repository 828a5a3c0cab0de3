/*
 * Holds a status code together with the raw byte payload that came with it.
 */
package com.gallevo.sdk.utilities;

public final class StatusPayload
{
    public StatusPayload(int statusCode, byte thriftResponse[])
    {
        this.statusCode = statusCode;
        this.payload = thriftResponse;
    }

    public byte[] payload;
    public int statusCode;
}
