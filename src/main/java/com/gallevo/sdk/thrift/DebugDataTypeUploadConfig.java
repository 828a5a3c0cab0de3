/*
 * Holds a single optional string field and converts it to and from Thrift protocols. The field
 * counts as set exactly when it is non-null, so no isset bits are kept. read and write choose a
 * field-tagged standard scheme or a compact tuple scheme according to the protocol's scheme class.
 * equals, hashCode, compareTo and toString take the field into account only when it is set.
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
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * Comparable and TBase are used as raw types, so compareTo takes Object and casts it; any other
 * argument type throws ClassCastException.
 */
public class DebugDataTypeUploadConfig implements Serializable, Cloneable, Comparable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("DebugDataTypeUploadConfig");

    /**
     * Wire type 11 is STRING, and the field id is 1.
     */
    private static final TField DEBUG_DATA_TYPE_FIELD_DESC = new TField("debug_data_type", (byte) 11, (short) 1);

    /**
     * read and write look up the scheme factory here by the class that the protocol's getScheme()
     * returns; any other class yields null, and the call fails with NullPointerException.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemeFactories = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    static {
        schemeFactories.put(StandardScheme.class, new DebugDataTypeUploadConfigStandardSchemeFactory());
        schemeFactories.put(TupleScheme.class, new DebugDataTypeUploadConfigTupleSchemeFactory());
    }

    /**
     * A null value means unset; no separate flag is kept for this field.
     */
    public String debugDataType;

    public enum DebugDataTypeUploadConfigField implements TFieldIdEnum {
        DEBUG_DATA_TYPE((short)1, "debug_data_type");

        /**
         * Filled once, in the static block below, keyed by the wire name "debug_data_type".
         */
        private static final Map<String, DebugDataTypeUploadConfigField> BY_NAME = new HashMap<String, DebugDataTypeUploadConfigField>();

        static {
            for (DebugDataTypeUploadConfigField field : EnumSet.allOf(DebugDataTypeUploadConfigField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the field constant that matches fieldId, or null if it is not found.
         */
        public static DebugDataTypeUploadConfigField findByThriftId(int fieldId) {
            // Only wire id 1 is known; any other id returns null, and the standard reader skips
            // such fields.
            switch (fieldId) {
                case 1:
                    return DEBUG_DATA_TYPE;
                default:
                    return null;
            }
        }

        private final short thriftId;
        private final String fieldName;

        DebugDataTypeUploadConfigField(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public final short getThriftFieldId() {
            return thriftId;
        }

        @Override
        public final String getFieldName() {
            return fieldName;
        }
    }

    private static final DebugDataTypeUploadConfigField[] optionals = {DebugDataTypeUploadConfigField.DEBUG_DATA_TYPE};
    public static final Map<DebugDataTypeUploadConfigField, FieldMetaData> metaDataMap;

    static {
        Map<DebugDataTypeUploadConfigField, FieldMetaData> tmpMap = new EnumMap<DebugDataTypeUploadConfigField, FieldMetaData>(DebugDataTypeUploadConfigField.class);
        tmpMap.put(DebugDataTypeUploadConfigField.DEBUG_DATA_TYPE, new FieldMetaData("debug_data_type", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(DebugDataTypeUploadConfig.class, metaDataMap);
    }

    /**
     * The field stays null, so a new instance writes only a field stop and prints
     * "DebugDataTypeUploadConfig()".
     */
    public DebugDataTypeUploadConfig() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public DebugDataTypeUploadConfig(DebugDataTypeUploadConfig other) {
        // The String reference is shared, which is enough for a deep copy because Java strings are
        // immutable.
        if (other.isSetDebugDataType()) {
            this.debugDataType = other.debugDataType;
        }
    }

    @Override
    public TBase deepCopy() {
        return new DebugDataTypeUploadConfig(this);
    }

    @Override
    public void clear() {
        this.debugDataType = null;
    }

    /** Returns true if field debugDataType is set (has been assigned a value) and false otherwise */
    public final boolean isSetDebugDataType() {
        return this.debugDataType != null;
    }

    @Override
    public void setFieldValue(TFieldIdEnum fieldId, Object value) {
        // fieldId must be this struct's enum constant; value must be a String or null, otherwise a
        // ClassCastException is thrown. Storing null makes the field unset.
        DebugDataTypeUploadConfigField field = (DebugDataTypeUploadConfigField) fieldId;
        switch (field) {
            case DEBUG_DATA_TYPE:
                if (value == null) {
                    this.debugDataType = null;
                } else {
                    this.debugDataType = (String) value;
                }
                break;
        }
    }

    @Override
    public Object getFieldValue(TFieldIdEnum fieldId) {
        DebugDataTypeUploadConfigField field = (DebugDataTypeUploadConfigField) fieldId;
        switch (field) {
            case DEBUG_DATA_TYPE:
                // Returns null when the field is unset.
                return this.debugDataType;
            }
        throw new IllegalStateException();
    }

    /** Returns true if field field is set (has been assigned a value) and false otherwise */
    @Override
    public boolean isSet(TFieldIdEnum fieldId) {
        DebugDataTypeUploadConfigField field = (DebugDataTypeUploadConfigField) fieldId;
        // A null field is rejected explicitly before the switch.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case DEBUG_DATA_TYPE:
                return isSetDebugDataType();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof DebugDataTypeUploadConfig))
            return false;
        DebugDataTypeUploadConfig that = (DebugDataTypeUploadConfig) obj;

        // Equal when both values are null, or both are non-null and hold equal text; if only one
        // is set, the result is false.
        boolean this_present_debugDataType = true && this.isSetDebugDataType();
        boolean that_present_debugDataType = true && that.isSetDebugDataType();
        if (this_present_debugDataType || that_present_debugDataType) {
            if (!(this_present_debugDataType && that_present_debugDataType))
                return false;
            if (!this.debugDataType.equals(that.debugDataType))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Unset yields the list [false], and a set value "x" yields [true, "x"], so equal objects
        // always build equal lists.
        List<Object> list = new ArrayList<Object>();

        boolean present_debugDataType = true && (isSetDebugDataType());
        list.add(present_debugDataType);
        if (present_debugDataType)
            list.add(debugDataType);

        return list.hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // The cast runs before the class check, so only a subclass reaches the comparison by class
        // name.
        DebugDataTypeUploadConfig typedOther = (DebugDataTypeUploadConfig)other;
        if (!this.getClass().equals(typedOther.getClass())) {
            return this.getClass().getName().compareTo(typedOther.getClass().getName());
        }

        int lastComparison = 0;

        // Unset sorts before set (false is less than true); when both are set, the strings are
        // compared through TBaseHelper.
        lastComparison = Boolean.valueOf(isSetDebugDataType()).compareTo(typedOther.isSetDebugDataType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDebugDataType()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.debugDataType, typedOther.debugDataType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public TFieldIdEnum fieldForId(int fieldId) {
        return DebugDataTypeUploadConfigField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // A fresh scheme is obtained from the factory for each call.
        schemeFactories.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        schemeFactories.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DebugDataTypeUploadConfig(");

        // The inner null check cannot be reached once isSetDebugDataType has passed, so a set
        // value is printed as-is after "debug_data_type:".
        if (isSetDebugDataType()) {
            sb.append("debug_data_type:");
            if (this.debugDataType == null) {
                sb.append("null");
            } else {
                sb.append(this.debugDataType);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public static void validate() {
    }

    private static class DebugDataTypeUploadConfigStandardSchemeFactory implements SchemeFactory {
        public DebugDataTypeUploadConfigStandardScheme getScheme() {
            return new DebugDataTypeUploadConfigStandardScheme();
        }
    }

    private static class DebugDataTypeUploadConfigStandardScheme extends StandardScheme<DebugDataTypeUploadConfig> {

        @Override
        public void read(TProtocol iprot, DebugDataTypeUploadConfig struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 1: // DEBUG_DATA_TYPE
                        // A field with id 1 but a non-string wire type is skipped, and the current
                        // value is kept.
                        if (schemeField.type == TType.STRING) {
                            struct.debugDataType = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    default:
                        // Unknown ids are skipped, so input with extra fields still parses.
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                // Called after every field, skipped ones included, to keep the protocol in step.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            DebugDataTypeUploadConfig.validate();
        }

        @Override
        public void write(TProtocol oprot, DebugDataTypeUploadConfig struct) throws TException {
            DebugDataTypeUploadConfig.validate();

            // Writes the field only when it is non-null, then a field stop; an unset struct
            // becomes just the struct markers and the stop.
            oprot.writeStructBegin(STRUCT_DESC);
            if (struct.debugDataType != null) {
                if (struct.isSetDebugDataType()) {
                    oprot.writeFieldBegin(DEBUG_DATA_TYPE_FIELD_DESC);
                    oprot.writeString(struct.debugDataType);
                    oprot.writeFieldEnd();
                }
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class DebugDataTypeUploadConfigTupleSchemeFactory implements SchemeFactory {
        public DebugDataTypeUploadConfigTupleScheme getScheme() {
            return new DebugDataTypeUploadConfigTupleScheme();
        }
    }

    private static class DebugDataTypeUploadConfigTupleScheme extends TupleScheme<DebugDataTypeUploadConfig> {

        @Override
        public void write(TProtocol prot, DebugDataTypeUploadConfig struct) throws TException {
            // Writes a 1-bit presence set, then the string only if bit 0 is on, with no field tag
            // or stop marker.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            BitSet optionals = new BitSet();
            if (struct.isSetDebugDataType()) {
                optionals.set(0);
            }
            oprot.writeBitSet(optionals, 1);
            if (struct.isSetDebugDataType()) {
                oprot.writeString(struct.debugDataType);
            }
        }

        @Override
        public void read(TProtocol prot, DebugDataTypeUploadConfig struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // The reader must use the same width of 1; the string is read only when bit 0 is on,
            // and otherwise the field is left as it was.
            BitSet incoming = iprot.readBitSet(1);
            if (incoming.get(0)) {
                struct.debugDataType = iprot.readString();
            }
        }
    }

}
