package com.gallevo.sdk.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Helper class for android.os.Parcelable that implements the parcel writing/reading logic in a way
 * that avoids boiler plate code.
 *
 * Constraints:
 * - All public, non-static, non-final members are included in the parcel.
 * - Only members of type 'int', 'long', 'double', 'float', 'boolean', Strings, and Enums are
 *   supported. Members of any other type are skipped.
 *
 * Other choices and their implications:
 * - Members are parceled in the order of their names and not by order of definition.
 * - The name of the concrete class is written first so that the right class can be instantiated
 *   when reading the parcel.
 */
public abstract class GallevoParcelable implements Parcelable {

  /**
   * Use this method from your constructors to populate this object from the contents of the passed
   * {@link android.os.Parcel}.
   * @param obj the object whose public members are populated
   * @param sourceParcel a {@link android.os.Parcel}
   */
  protected static void hydrate(GallevoParcelable obj, Parcel sourceParcel) {
    // getFields() returns public members including inherited ones, and in no fixed order; sorting
    // by name gives both sides the same sequence.
    final Field[] fields = obj.getClass().getFields();
    Arrays.sort(fields, compareMemberByName);

    try {
      for (Field publicField : fields) {
        final int modifiers = publicField.getModifiers();
        // This skip must stay identical to the one in writeToParcel, or every later read lands on
        // the wrong value.
        if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
          continue;
        }

        final Class<String> stringClass = String.class;
        final Class<?> memberClass = publicField.getType();
        Object memberValue;
        if (stringClass.isAssignableFrom(memberClass)) {
          // Reads are positional, so each branch must consume exactly what the matching
          // writeToParcel branch wrote, in the same order.
          memberValue = sourceParcel.readString();
        } else if (memberClass == Integer.TYPE) {
          memberValue = sourceParcel.readInt();
        } else if (memberClass == Long.TYPE) {
          memberValue = sourceParcel.readLong();
        } else if (memberClass == Boolean.TYPE) {
          // Booleans travel as one byte, 1 for true; any other byte reads back as false.
          memberValue = (sourceParcel.readByte() == (byte) 1);
        } else if (memberClass == Double.TYPE) {
          memberValue = sourceParcel.readDouble();
        } else if (memberClass == Float.TYPE) {
          memberValue = sourceParcel.readFloat();
        } else if (memberClass.isEnum()) {
          final String val = sourceParcel.readString();
          // A null enum was written as a null string and is restored as null.
          if (val == null) {
            memberValue = null;
          } else {
            // Throws IllegalArgumentException if the written name no longer exists in the enum;
            // that exception is not caught here.
            memberValue = Enum.valueOf((Class<Enum>) publicField.getType(), val);
          }
        } else {
          // Unsupported types are not written to the parcel, so they are skipped here too.
          continue;
        }
        publicField.set(obj, memberValue);
      }
    } catch (IllegalAccessException e) {
      // On access failure the remaining members keep their constructor values.
      GallevoLog.debug(e.toString());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // First, write the name of the class so that it can be included in the resulting parcel
    // and then instantiated at read.
    dest.writeString(getClass().getName());

    // Parcel the class data members.
    final Field[] fields = getClass().getFields();
    // The same name order as hydrate, so positional reads line up.
    Arrays.sort(fields, compareMemberByName);

    try {
      for (Field publicField : fields) {
        final int modifiers = publicField.getModifiers();
        if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
          continue;
        }

        final Class<String> stringClass = String.class;
        final Class<?> memberClass = publicField.getType();
        if (stringClass.isAssignableFrom(memberClass)) {
          dest.writeString((String) publicField.get(this));
        } else if (memberClass == Integer.TYPE) {
          dest.writeInt(publicField.getInt(this));
        } else if (memberClass == Long.TYPE) {
          dest.writeLong(publicField.getLong(this));
        } else if (memberClass == Boolean.TYPE) {
          // Stored as a single byte, 1 or 0, and decoded in hydrate.
          dest.writeByte(publicField.getBoolean(this) ? (byte) 1 : (byte) 0);
        } else if (memberClass == Double.TYPE) {
          dest.writeDouble(publicField.getDouble(this));
        } else if (memberClass == Float.TYPE) {
          dest.writeFloat(publicField.getFloat(this));
        } else if (memberClass.isEnum()) {
          final Enum<?> value = (Enum<?>) publicField.get(this);
          // The enum is stored by name, so renaming a constant breaks reading older parcels.
          dest.writeString(value == null ? null : value.name());
        }
        // Members of unsupported types are skipped.
      }
    } catch (IllegalAccessException e) {
      GallevoLog.debug(e.toString());
    }
  }

  private static final class MemberNameComparator implements Comparator {
    private MemberNameComparator() {}

    /**
     * <p>
     * Implements the Comparator interface.
     * </p>
     *
     * @param object1 A {@link Field} to compare.
     * @param object2 The other {@link Field} to compare.
     * @return < 0 if object1's name is before object2's name, 0 if both have the same and > 0 if
     *         comes after. This method is using the same natural ordering of {@link Field#getName()}
     *         on each.
     */
    @Override
    public final int compare(Object object1, Object object2) {
      final Field x = (Field) object1;
      final Field y = (Field) object2;
      // Field names are unique within a class but can repeat across a hierarchy, in which case the
      // relative order of equal names is whatever the sort leaves.
      return x.getName().compareTo(y.getName());
    }
  }

  /**
   * A single shared instance; the comparator keeps no state.
   */
  private static Comparator<Field> compareMemberByName = new MemberNameComparator();

  public static final Creator<GallevoParcelable> CREATOR =
      new Creator<GallevoParcelable>()
      {
        private GallevoParcelable newInstanceFromParcel(Parcel sourceParcel) {
          try {
            // The first string is the class name written by writeToParcel.
            final String className = sourceParcel.readString();
            // Instantiate the object and configure its members.
            final GallevoParcelable instance =
                (GallevoParcelable) Class.forName(className).newInstance();
            hydrate(instance, sourceParcel);
            return instance;
          } catch (ClassNotFoundException e) {
            GallevoLog.debug(e.toString());
          } catch (InstantiationException e) {
            GallevoLog.debug(e.toString());
          } catch (IllegalAccessException e) {
            GallevoLog.debug(e.toString());
          }
          // Any failure yields a null element instead of an exception.
          return null;
        }

        @Override
        public final GallevoParcelable createFromParcel(Parcel sourceParcel) {
          return newInstanceFromParcel(sourceParcel);
        }

        /**
         * @param size The array size
         * @return An array holding {@link GallevoParcelable}s.
         */
        @Override
        public final GallevoParcelable[] newArray(int size) {
          return new GallevoParcelable[size];
        }
      };
}
