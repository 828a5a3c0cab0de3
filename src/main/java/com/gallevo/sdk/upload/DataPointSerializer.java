/*
 * Turns a list of data points into gzip-compressed bytes. Each point becomes a map, all maps go
 * under one "data_points" key, the embedded serializer writes that map into a little-endian
 * buffer, and the written bytes are gzipped.
 */
package com.gallevo.sdk.upload;

import com.gallevo.sdk.serialization.SerializerType;
import com.gallevo.sdk.data.DataPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Serializes data points into gzip compressed bytes for upload.
 */
public final class DataPointSerializer {
  private static byte[] gzip(byte[] uncompressed) {
    byte[] compressed = null;
    try {
      ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
      GZIPOutputStream gZipOutputStream = new GZIPOutputStream(bOutputStream);
      gZipOutputStream.write(uncompressed);
      gZipOutputStream.close();
      bOutputStream.close();
      compressed = bOutputStream.toByteArray();
    } catch (IOException e) {
      // will not happen
    }
    return compressed;
  }

  public static <T extends DataPoint> byte[] serialize(List<T> dataPoints) {
    ArrayList<Map<String, Object>> datamaps = new ArrayList<>();
    for (T dataPoint : dataPoints) {
      datamaps.add(dataPoint.asMapForUpload());
    }

    Map<String, Object> obj = new HashMap<>();
    obj.put("data_points", datamaps);

    // The buffer size comes from the map's toString length, doubled, plus 36; a toString of 500
    // characters gives 1036 bytes.
    int bufferSize = (obj.toString().length() * 2) + 36;
    ByteBuffer buf = ByteBuffer
        .allocate(bufferSize)
        .order(ByteOrder.LITTLE_ENDIAN);

    SerializerType.EMBEDDED.getSerializer().write(buf, obj);
    // flip sets the limit to the number of bytes written, so only those bytes are copied and
    // gzipped, not the unused tail of the buffer.
    buf.flip();
    byte[] bytes = new byte[buf.limit()];
    buf.get(bytes);
    return gzip(bytes);
  }
}
