/*
 * Wraps one optional ZDRDataType value as a Thrift struct so that it can be written to and read
 * from Thrift protocols. The read and write methods look up the protocol's scheme class in the
 * static schemes map. They then hand the struct either to a field-by-field standard scheme or to a
 * compact tuple scheme, and both encode the value as its i32 number. A null dataType means "not
 * set", and equality, hashing, ordering, copying and both encoders all branch on that one presence
 * test. The static initializer registers both scheme factories and the field metadata when the
 * class is initialized.
 */
package com.gallevo.sdk.thrift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class DataTypeStruct implements Serializable, Cloneable, Comparable<DataTypeStruct>, TBase<DataTypeStruct, DataTypeStruct._Fields> {
    /**
     * Struct name given to writeStructBegin by the standard scheme; toString prints the same
     * string as its prefix, not the Java class name.
     */
    private static final TStruct STRUCT_DESC = new TStruct("ZDRDataTypeStruct");

    /**
     * Descriptor for field id 1 with Thrift type code 8 (i32), which is how the enum travels on
     * the wire; the standard reader matches incoming fields against this id and type.
     */
    private static final TField DATA_TYPE_FIELD_DESC = new TField("dataType", (byte) 8, (short) 1);

    /**
     * Keyed by the scheme class that a protocol reports through getScheme; the static block fills
     * it with two entries.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
    public static final Map<DataTypeStruct._Fields, FieldMetaData> metaDataMap;
    private static final DataTypeStruct._Fields[] optionals;
    /**
     * Null is the unset state, and presence everywhere below is tested as dataType != null.
     */
    public ZDRDataType dataType;

    /**
     * Links the struct's single field to its Thrift id and its name for the generic TBase
     * accessors.
     */
    public enum _Fields implements TFieldIdEnum {
        DATA_TYPE("dataType");

        /**
         * Name-to-constant index, filled once by the static block below.
         */
        private static final Map<String, DataTypeStruct._Fields> byName = new HashMap();
        private final short thriftFieldId = 1;
        private final String fieldName;

        static {
            for (DataTypeStruct._Fields field : EnumSet.allOf(DataTypeStruct._Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Only id 1 resolves; any other id returns null, which is how fieldForId reports an
         * unknown field.
         */
        public static DataTypeStruct._Fields findByThriftId(int fieldId) {
            return fieldId != 1 ? null : DATA_TYPE;
        }

        _Fields(String fieldName) {
            this.fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this.thriftFieldId;
        }

        public String getFieldName() {
            return this.fieldName;
        }
    }

    private static final class DataTypeStandardSchemeFactory implements SchemeFactory {
        private DataTypeStandardSchemeFactory() {
        }

        public IScheme getScheme() {
            return new DataTypeStandardScheme();
        }
    }

    private static final class DataTypeStandardScheme extends StandardScheme<DataTypeStruct> {
        private DataTypeStandardScheme() {
        }

        /**
         * Reads fields until the stop marker and keeps field 1 only when it arrives as an i32; any
         * other id, or field 1 with another type, is skipped. Example: field 2 (string), then
         * field 1 (i32 3), then stop gives a skipped string and dataType =
         * ZDRDataType.findByValue(3).
         */
        public void read(TProtocol iprot, DataTypeStruct struct) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                // Type code 0 is Thrift's stop marker, which ends the field list.
                if (schemeField.type == (byte) 0) {
                    break;
                }
                switch (schemeField.id) {
                    case (short) 1:
                        if (schemeField.type != (byte) 8) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.dataType = ZDRDataType.findByValue(iprot.readI32());
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                // Runs for kept and skipped fields alike, so the protocol stays aligned for the
                // next readFieldBegin.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            DataTypeStruct.validate();
        }

        /**
         * Emits field 1 only when it is set, so an unset struct is written as just a struct begin,
         * the stop marker and a struct end.
         */
        public void write(TProtocol oprot, DataTypeStruct struct) throws TException {
            DataTypeStruct.validate();
            oprot.writeStructBegin(DataTypeStruct.STRUCT_DESC);
            if (struct.dataType != null && struct.isDataTypeSet()) {
                oprot.writeFieldBegin(DataTypeStruct.DATA_TYPE_FIELD_DESC);
                oprot.writeI32(struct.dataType.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static final class DataTypeTupleSchemeFactory implements SchemeFactory {
        private DataTypeTupleSchemeFactory() {
        }

        public IScheme getScheme() {
            return new DataTypeTupleScheme();
        }
    }

    private static final class DataTypeTupleScheme extends TupleScheme<DataTypeStruct> {
        private DataTypeTupleScheme() {
        }

        /**
         * The tuple form writes no field headers: first a presence bit, then the i32 only when
         * that bit is on, and read must consume them in the same order.
         */
        public void write(TProtocol prot, DataTypeStruct struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            BitSet optionals = new BitSet();
            if (struct.isDataTypeSet()) {
                optionals.set(0);
            }
            // Width 1 because there is one optional field; bit 0 stands for dataType.
            oprot.writeBitSet(optionals, 1);
            if (struct.isDataTypeSet()) {
                oprot.writeI32(struct.dataType.getValue());
            }
        }

        public void read(TProtocol prot, DataTypeStruct struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // When bit 0 is clear, nothing more is read and dataType keeps whatever value the
            // instance already held.
            if (iprot.readBitSet(1).get(0)) {
                struct.dataType = ZDRDataType.findByValue(iprot.readI32());
            }
        }
    }

    public DataTypeStruct() {
    }

    /**
     * Copies only when the source is set; an unset source leaves this instance unset.
     */
    public DataTypeStruct(DataTypeStruct other) {
        if (other.isDataTypeSet()) {
            this.dataType = other.dataType;
        }
    }

    /**
     * Delegates to the copy constructor; the enum constant reference is shared, not duplicated.
     */
    public DataTypeStruct deepCopy() {
        return new DataTypeStruct(this);
    }

    /**
     * Returns the struct to the unset state, so both writers then omit the value.
     */
    public void clear() {
        this.dataType = null;
    }

    public final boolean isDataTypeSet() {
        return this.dataType != null;
    }

    /**
     * A null value clears the field; any other value is cast, so an object that is not a
     * ZDRDataType throws ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case DATA_TYPE:
                if (value == null) {
                    this.dataType = null;
                    return;
                } else {
                    this.dataType = (ZDRDataType) value;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Returns the raw field, which is null when unset.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case DATA_TYPE:
                return this.dataType;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null field throws IllegalArgumentException, not a false result.
     */
    public boolean isSet(_Fields field) {
        if (field != null) {
            switch (field) {
                case DATA_TYPE:
                    return isDataTypeSet();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Equal when both sides are unset, or both are set to equal values; one set and one unset
     * compare unequal.
     */
    public boolean equals(Object that) {
        if (that == null || !(that instanceof DataTypeStruct)) {
            return false;
        }
        DataTypeStruct other = (DataTypeStruct) that;
        boolean this_present_dataType = isDataTypeSet();
        boolean that_present_dataType = other.isDataTypeSet();
        if ((this_present_dataType || that_present_dataType) && !(this_present_dataType && that_present_dataType && this.dataType.equals(other.dataType))) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the presence flag and then the value's number, so an unset struct hashes as the list
     * [false] and a set one as [true, n], matching equals.
     */
    public int hashCode() {
        List<Object> list = new ArrayList();
        boolean present_dataType = isDataTypeSet();
        list.add(Boolean.valueOf(present_dataType));
        if (present_dataType) {
            list.add(Integer.valueOf(this.dataType.getValue()));
        }
        return list.hashCode();
    }

    /**
     * Unset sorts before set because Boolean false compares below true. Example: unset versus set
     * gives a negative result; when both are set, TBaseHelper compares the two enum values.
     */
    public int compareTo(DataTypeStruct other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isDataTypeSet()).compareTo(Boolean.valueOf(other.isDataTypeSet()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isDataTypeSet()) {
            lastComparison = TBaseHelper.compareTo(this.dataType, other.dataType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * The protocol's scheme must be one of the two classes registered in schemes, since the
     * factory is looked up by that key.
     */
    public void read(TProtocol iprot) throws TException {
        ((SchemeFactory) schemes.get(iprot.getScheme())).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        ((SchemeFactory) schemes.get(oprot.getScheme())).getScheme().write(oprot, this);
    }

    /**
     * Produces "ZDRDataTypeStruct()" when unset, otherwise "ZDRDataTypeStruct(dataType:" followed
     * by the enum's toString and a closing parenthesis.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("ZDRDataTypeStruct(");
        if (isDataTypeSet()) {
            sb.append("dataType:");
            if (this.dataType == null) {
                sb.append("null");
            } else {
                sb.append(this.dataType);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Both standard read and standard write call this; its body is empty, so every state, unset
     * included, passes.
     */
    public static void validate() {
    }

    static {
        // Registers the two scheme factories that read and write dispatch to.
        schemes.put(StandardScheme.class, new DataTypeStandardSchemeFactory());
        schemes.put(TupleScheme.class, new DataTypeTupleSchemeFactory());
        optionals = new _Fields[]{_Fields.DATA_TYPE};
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
        // Requirement code 2 marks the field optional in Thrift, and type code 16 marks it as an
        // enum of ZDRDataType.
        tmpMap.put(_Fields.DATA_TYPE, new FieldMetaData("dataType", (byte) 2, new EnumMetaData((byte) 16, ZDRDataType.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Publishes the read-only metadata map under this class in Thrift's global registry so
        // that generic helpers can look it up.
        FieldMetaData.addStructMetaDataMap(DataTypeStruct.class, metaDataMap);
    }
}
