/*
 * Writes upload maps as tagged binary. EMBEDDED is the only encoding, and getSerializer returns a
 * new stateless Serializer. Its write walks the map recursively, tagging each value and writing
 * nested lists and maps in place, so the output is depth-first.
 */
package com.gallevo.sdk.serialization;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Binary encodings for upload maps. EMBEDDED writes each value as a one-byte tag and a body, in
 * the buffer's byte order (little-endian as used): 0 null; 1 false; 2 true; 3 int32 (Byte, Short,
 * Integer); 4 int64 (Long); 5 float64 (Float, Double); 6 string: int32 byte count + UTF-8 bytes;
 * 7 list: int32 count + values; 8 map: int32 count + per entry a key (string body, no tag) and a
 * value. Any other type throws IllegalArgumentException.
 */
public enum SerializerType {
  EMBEDDED;

  public Serializer getSerializer() {
    return new Serializer();
  }

  public static final class Serializer {
    /**
     * A buffer too small for the whole output throws BufferOverflowException part way through.
     */
    public void write(ByteBuffer buf, Map<String, Object> map) {
      writeValue(buf, map);
    }

    private static void writeValue(ByteBuffer buf, Object value) {
      if (value == null) {
        buf.put((byte) 0);
      } else if (value instanceof Boolean) {
        // Booleans use two tags, so they need no body byte.
        buf.put((byte) ((Boolean) value ? 2 : 1));
      } else if (value instanceof Byte || value instanceof Short || value instanceof Integer) {
        buf.put((byte) 3).putInt(((Number) value).intValue());
      } else if (value instanceof Long) {
        buf.put((byte) 4).putLong((Long) value);
      } else if (value instanceof Float || value instanceof Double) {
        buf.put((byte) 5).putDouble(((Number) value).doubleValue());
      } else if (value instanceof String) {
        // Example: "ab" becomes tag 6, then length 2 as four bytes, then 'a' and 'b': seven bytes
        // in all.
        writeString(buf.put((byte) 6), (String) value);
      } else if (value instanceof List) {
        List<?> list = (List<?>) value;
        buf.put((byte) 7).putInt(list.size());
        for (Object item : list) {
          writeValue(buf, item);
        }
      } else if (value instanceof Map) {
        Map<?, ?> map = (Map<?, ?>) value;
        buf.put((byte) 8).putInt(map.size());
        // Entries are written in the map's own iteration order; a key that is not a String throws
        // ClassCastException.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
          writeString(buf, (String) entry.getKey());
          writeValue(buf, entry.getValue());
        }
      } else {
        throw new IllegalArgumentException("Cannot serialize " + value.getClass().getName());
      }
    }

    private static void writeString(ByteBuffer buf, String s) {
      byte[] bytes = s.getBytes(Charset.forName("UTF-8"));
      buf.putInt(bytes.length).put(bytes);
    }
  }
}
