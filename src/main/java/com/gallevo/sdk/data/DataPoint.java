package com.gallevo.sdk.data;

import com.gallevo.sdk.utilities.GallevoLog;
import com.gallevo.sdk.utilities.GallevoParcelable;
import com.gallevo.sdk.utilities.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TEnum;

/** This class is used as the base class for thrift classes */
public abstract class DataPoint extends GallevoParcelable implements Timestamped {

    public long timestamp;

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public DataPoint() {}

    public DataPoint(DataPoint source) {
        this.timestamp = source.timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataPoint)) {
            return false;
        }
        DataPoint that = (DataPoint) o;

        if (timestamp != that.timestamp) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    public abstract int uploadSizeBytes();

    /**
     * Convert a thrift object into Map of key value pairs, more useful for an uploadable format.
     *
     * @return Map
     */
    public Map<String, Object> asMapForUpload() {
        // A new map is built on every call, so callers such as subclasses may change it freely.
        final Map<String, Object> map = new HashMap<String, Object>();
        // For the given class get fields
        final Field fields[] = ReflectionUtils.getSerializableFields(this.getClass());
        try {
            for (final Field field : fields) {
                // skip getting field that are null
                // copy by value if its string or primitive
                // copy by calling getValue if it TEnum
                // copy by calling name if it Enum
                final Class<?> fieldType = field.getType();
                // Null fields are left out of the map. A field of a type other than String,
                // primitive, TEnum or Enum is also dropped silently.
                if (field.get(this) != null) {
                    if (String.class.isAssignableFrom(fieldType) || fieldType.isPrimitive()) {
                        map.put(field.getName(), field.get(this));
                    } else if (TEnum.class.isAssignableFrom(fieldType)) {
                        // Thrift enums are stored as their integer value, while plain Java enums
                        // are stored by name.
                        map.put(field.getName(), ((TEnum) field.get(this)).getValue());
                    } else if (fieldType.isEnum()) {
                        map.put(field.getName(), ((Enum<?>) field.get(this)).name());
                    }
                }
            }
        } catch (final IllegalAccessException e) {
            GallevoLog.debug(e.toString());
        }
        return map;
    }
}
