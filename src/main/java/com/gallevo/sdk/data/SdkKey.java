/*
 * Decodes an SDK key from a Base64 string that holds Thrift binary-encoded fields.
 */
package com.gallevo.sdk.data;

import android.util.Base64;

import com.gallevo.sdk.thrift.SdkKeyFields;
import com.gallevo.sdk.utilities.GallevoLog;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryInputTransport;

public final class SdkKey extends SdkKeyFields {
    // CHECKSTYLE:OFF MagicNumber
    public static SdkKey parse(String base64Str) {
        // Returns null instead of throwing when the text is not valid Base64
        // (IllegalArgumentException) or the bytes do not form valid key fields (TException); both
        // cases are only logged. Flag 0 is Base64.DEFAULT.
        SdkKey sdkKey = null;
        try {
            byte[] bytes = Base64.decode(base64Str, 0);
            TMemoryInputTransport transport = new TMemoryInputTransport(bytes);
            TBinaryProtocol protocol = new TBinaryProtocol(transport);
            sdkKey = new SdkKey();
            sdkKey.read(protocol);
        } catch (IllegalArgumentException iae) {
            GallevoLog.debug("Error decoding base64 string for sdkkey: %s", iae.getMessage());
            sdkKey = null;
        } catch (TException e) {
            GallevoLog.debug("Error decoding base64 string for sdkkey: %s", e.getMessage());
            sdkKey = null;
        }
        return sdkKey;
    }
    // CHECKSTYLE:ON MagicNumber
}
