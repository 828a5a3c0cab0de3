/*
 * Converts Thrift-encoded SDK configuration between binary or JSON bytes and an object, and splits
 * it into helper views. The static parsers fill a fresh instance and return null when Thrift
 * reports a decode error, so callers must check the result before using the getters. Each getter
 * wraps one sub-struct of the configuration in a new helper object.
 */
package com.gallevo.sdk.data;

import android.support.annotation.NonNull;

import com.gallevo.sdk.thrift.SdkConfig;
import com.gallevo.sdk.utilities.GallevoLog;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.transport.TMemoryBuffer;

public final class DataPointMessage extends SdkConfig {

    /**
     * Binary parse; on TException the error is logged and null is returned instead of a partly
     * filled object.
     */
    public static DataPointMessage fromBinary(final byte[] binaryConfig) {
        DataPointMessage sdkConfig = new DataPointMessage();
        try {
            TDeserializer deserializer = new TDeserializer(new TBinaryProtocol.Factory());
            deserializer.deserialize(sdkConfig, binaryConfig);
        } catch (TException e) {
            GallevoLog.error("Thrift deserialize error: %s", e.getMessage());
            sdkConfig = null;
        }
        return sdkConfig;
    }

    public final String toJson() {
        try {
            // 4096 is only the starting capacity of the buffer.
            TMemoryBuffer buffer = new TMemoryBuffer(4096);
            this.write(new TJSONProtocol(buffer));
            // The buffer's backing array can be larger than what was written, so only the first
            // length() bytes become the string.
            return new String(buffer.getArray(), 0, buffer.length());
        } catch(TException e) {
            GallevoLog.error("Thrift json serialize error: %s", e.getMessage());
            return null;
        }
    }

    public static DataPointMessage fromJson(final String jsonConfig) {
        DataPointMessage sdkConfig = new DataPointMessage();
        try {
            TDeserializer deserializer = new TDeserializer(new TJSONProtocol.Factory());
            // The string is turned into bytes with the platform default charset; on failure the
            // stack trace is printed rather than logged, and null is returned.
            deserializer.deserialize(sdkConfig, jsonConfig.getBytes());
        } catch (TException e) {
            e.printStackTrace();
            sdkConfig = null;
        }

        return sdkConfig;
    }

    @NonNull
    public final EventData getEventData() {
        return new EventData(this.eventDetection);
    }

    @NonNull
    public final ConfigSettings getSensorData() {
        return new ConfigSettings(this.upload);
    }

    @NonNull
    public final TripStartDetectionSettings getTripInfo() {
        return new TripStartDetectionSettings(this.tripDetection);
    }

    @NonNull
    public final DataTypeWrapper getDataTypeWrapper() {
        return new DataTypeWrapper(this.misc);
    }

}
