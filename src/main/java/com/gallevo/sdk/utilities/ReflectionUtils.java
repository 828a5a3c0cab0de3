package com.gallevo.sdk.utilities;

import android.support.annotation.NonNull;

import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.DataPointFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reflection helpers for data point serialisation.
 */
public final class ReflectionUtils {
  /**
   * Get all the non-transient serializable fields of a class (i.e including parent classes).
   */
  @NonNull
  public static Field[] getSerializableFields(Class<?> klass) {
    // A set is used, so the order of the returned fields is not defined; callers must not rely on
    // it.
    Set<Field> fields = new HashSet<>();
    Class<?> current = klass;
    try {
      // Walks up from the given class, stopping at DataPointFactory or after DataPoint, so fields
      // of their superclasses are never included.
      while ((current != DataPointFactory.class) && (current != null)) {
        List<Field> fieldList = Arrays.asList(current.getDeclaredFields());
        for (int i = 0; i < fieldList.size(); i++) {
          Field field = fieldList.get(i);
          if (Modifier.isTransient(field.getModifiers()) ||
              "serialVersionUID".equals(field.getName())) {
            continue;
          }
          fields.add(field);
        }
        if (current == DataPoint.class) { // don't go to Object
          break;
        } else {
          current = current.getSuperclass();
        }
      }
    } catch (SecurityException e) {
      GallevoLog.debug("Security Exception in " + klass.getName());
      // The exception is rethrown after logging; callers still see the failure.
      throw e;
    }

    Field[] result = new Field[fields.size()];
    fields.toArray(result);

    return result;
  }

  /**
   * Instantiate an object (of a derived class).
   *
   * @param klass the class representing a base class
   * @return an instantiated object of type {@param klass}
   */
  public static <T> T instantiate(Class<? extends T> klass) {
    T result = null;

    try {
      result = klass.newInstance();
    } catch (final InstantiationException | IllegalAccessException e) {
      // returns null when the class can't be instantiated
    }

    return result;
  }
}
