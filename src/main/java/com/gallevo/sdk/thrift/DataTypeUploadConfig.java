/*
 * Holds one optional enum value of type ZDRDataType and three optional boolean flags, and converts
 * them to and from Thrift protocols. The nested field enum ties each field to its wire id and
 * name, and the other methods use it to look fields up. The enum's presence is simply whether it
 * is non-null, while the three primitive flags need bits in a shared isset byte to tell "set to
 * false" from "never set". read and write choose between a field-tagged standard scheme and a
 * compact tuple scheme according to the protocol's scheme class. equals, hashCode, compareTo and
 * toString all look only at fields that are set.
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

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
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
 * Comparable and TBase are used as raw types, so compareTo takes Object and casts it; passing any
 * other type throws ClassCastException.
 */
public class DataTypeUploadConfig implements Serializable, Cloneable, Comparable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("DataTypeUploadConfig");

    /**
     * Each descriptor pairs the wire name, the Thrift type code (8 is I32, 2 is BOOL) and the
     * field id; the flags carry ids 1 to 3 and dataType carries 4, so the wire ids do not follow
     * the order in which the fields are declared.
     */
    private static final TField DATA_TYPE_FIELD_DESC = new TField("dataType", (byte) 8, (short) 4);
    private static final TField ONLY_ON_WIFI_FIELD_DESC = new TField("only_on_wifi", (byte) 2, (short) 1);
    private static final TField ONLY_WHEN_CHARGING_FIELD_DESC = new TField("only_when_charging", (byte) 2, (short) 2);
    private static final TField ONLY_ON_DEBUG_UPLOAD_FIELD_DESC = new TField("only_on_debug_upload", (byte) 2, (short) 3);

    /**
     * read and write look up the scheme factory here by the class that the protocol's getScheme()
     * returns; if a protocol reports any other class, the lookup yields null and the call fails
     * with NullPointerException.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemeFactories = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    static {
        schemeFactories.put(StandardScheme.class, new DataTypeUploadConfigStandardSchemeFactory());
        schemeFactories.put(TupleScheme.class, new DataTypeUploadConfigTupleSchemeFactory());
    }

    /**
     * A null value means unset; this field has no bit in the isset byte.
     */
    public ZDRDataType dataType;
    /**
     * Primitive booleans cannot be null, so whether each flag is set is tracked separately in
     * __isset_bitfield; a raw false can mean either unset or explicitly set to false.
     */
    public boolean onlyOnWifi;
    public boolean onlyWhenCharging;
    public boolean onlyOnDebugUpload;

    public enum DataTypeUploadConfigField implements TFieldIdEnum {
        DATA_TYPE((short)4, "dataType"),
        ONLY_ON_WIFI((short)1, "only_on_wifi"),
        ONLY_WHEN_CHARGING((short)2, "only_when_charging"),
        ONLY_ON_DEBUG_UPLOAD((short)3, "only_on_debug_upload");

        /**
         * Filled once, in the static block below, from every constant and keyed by wire name such
         * as "only_on_wifi".
         */
        private static final Map<String, DataTypeUploadConfigField> BY_NAME = new HashMap<String, DataTypeUploadConfigField>();

        static {
            for (DataTypeUploadConfigField field : EnumSet.allOf(DataTypeUploadConfigField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the field constant that matches fieldId, or null if it is not found.
         */
        public static DataTypeUploadConfigField findByThriftId(int fieldId) {
            // Keyed by wire id rather than by declaration order, so 4 maps to DATA_TYPE even
            // though it is declared first, and findByThriftId(1) returns ONLY_ON_WIFI.
            switch (fieldId) {
                case 4:
                    return DATA_TYPE;
                case 1:
                    return ONLY_ON_WIFI;
                case 2:
                    return ONLY_WHEN_CHARGING;
                case 3:
                    return ONLY_ON_DEBUG_UPLOAD;
                default:
                    return null;
            }
        }

        private final short thriftId;
        private final String fieldName;

        DataTypeUploadConfigField(short thriftId, String fieldName) {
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

    // isset id assignments
    private static final int __ONLYONWIFI_ISSET_ID = 0;
    private static final int __ONLYWHENCHARGING_ISSET_ID = 1;
    private static final int __ONLYONDEBUGUPLOAD_ISSET_ID = 2;
    /**
     * Bit 0 marks onlyOnWifi, bit 1 onlyWhenCharging and bit 2 onlyOnDebugUpload; for example,
     * when only the last two are set the byte holds 6 (binary 110).
     */
    private byte __isset_bitfield = 0;
    private static final DataTypeUploadConfigField[] optionals = {DataTypeUploadConfigField.DATA_TYPE, DataTypeUploadConfigField.ONLY_ON_WIFI, DataTypeUploadConfigField.ONLY_WHEN_CHARGING, DataTypeUploadConfigField.ONLY_ON_DEBUG_UPLOAD};
    public static final Map<DataTypeUploadConfigField, FieldMetaData> metaDataMap;

    static {
        // EnumMap keeps the entries in declaration order; all four fields are registered as
        // OPTIONAL.
        Map<DataTypeUploadConfigField, FieldMetaData> tmpMap = new EnumMap<DataTypeUploadConfigField, FieldMetaData>(DataTypeUploadConfigField.class);
        tmpMap.put(DataTypeUploadConfigField.DATA_TYPE, new FieldMetaData("dataType", TFieldRequirementType.OPTIONAL,
                new EnumMetaData(TType.ENUM, ZDRDataType.class)));
        tmpMap.put(DataTypeUploadConfigField.ONLY_ON_WIFI, new FieldMetaData("only_on_wifi", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(DataTypeUploadConfigField.ONLY_WHEN_CHARGING, new FieldMetaData("only_when_charging", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(DataTypeUploadConfigField.ONLY_ON_DEBUG_UPLOAD, new FieldMetaData("only_on_debug_upload", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.BOOL)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map globally under this class, so Thrift's metadata lookups by struct
        // class can find it.
        FieldMetaData.addStructMetaDataMap(DataTypeUploadConfig.class, metaDataMap);
    }

    /**
     * The isset byte stays 0, so all four fields start unset: a new instance writes only a field
     * stop and prints "DataTypeUploadConfig()".
     */
    public DataTypeUploadConfig() {
        this.onlyOnWifi = false;
        this.onlyWhenCharging = false;
        this.onlyOnDebugUpload = false;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public DataTypeUploadConfig(DataTypeUploadConfig other) {
        // The isset byte is copied first so that the copy reports exactly the same set flags; the
        // booleans are then copied by value even when unset, and the dataType reference is shared.
        __isset_bitfield = other.__isset_bitfield;
        if (other.isSetDataType()) {
            this.dataType = other.dataType;
        }
        this.onlyOnWifi = other.onlyOnWifi;
        this.onlyWhenCharging = other.onlyWhenCharging;
        this.onlyOnDebugUpload = other.onlyOnDebugUpload;
    }

    @Override
    public TBase deepCopy() {
        return new DataTypeUploadConfig(this);
    }

    @Override
    public void clear() {
        this.dataType = null;
        // Zeroing the byte marks all three flags unset, and resetting their raw values to false
        // leaves the object in the same state as a newly constructed one.
        __isset_bitfield = 0;
        this.onlyOnWifi = false;
        this.onlyWhenCharging = false;
        this.onlyOnDebugUpload = false;
    }

    /** Returns true if field dataType is set (has been assigned a value) and false otherwise */
    public final boolean isSetDataType() {
        return this.dataType != null;
    }

    /** Returns true if field onlyOnWifi is set (has been assigned a value) and false otherwise */
    public final boolean isSetOnlyOnWifi() {
        // Flag bits are set by the three IsSet helpers below and cleared only through
        // setFieldValue with null or through clear().
        return EncodingUtils.testBit(__isset_bitfield, __ONLYONWIFI_ISSET_ID);
    }

    /**
     * Marks the flag as set without changing its value; the readers call this right after
     * assigning the value they read.
     */
    public final void setOnlyOnWifiIsSet() {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ONLYONWIFI_ISSET_ID, true);
    }

    /** Returns true if field onlyWhenCharging is set (has been assigned a value) and false otherwise */
    public final boolean isSetOnlyWhenCharging() {
        return EncodingUtils.testBit(__isset_bitfield, __ONLYWHENCHARGING_ISSET_ID);
    }

    public final void setOnlyWhenChargingIsSet() {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ONLYWHENCHARGING_ISSET_ID, true);
    }

    /** Returns true if field onlyOnDebugUpload is set (has been assigned a value) and false otherwise */
    public final boolean isSetOnlyOnDebugUpload() {
        return EncodingUtils.testBit(__isset_bitfield, __ONLYONDEBUGUPLOAD_ISSET_ID);
    }

    public final void setOnlyOnDebugUploadIsSet() {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ONLYONDEBUGUPLOAD_ISSET_ID, true);
    }

    @Override
    public void setFieldValue(TFieldIdEnum fieldId, Object value) {
        // fieldId must be a constant of this struct's field enum: any other TFieldIdEnum causes a
        // ClassCastException, and null causes a NullPointerException when the switch runs.
        DataTypeUploadConfigField field = (DataTypeUploadConfigField) fieldId;
        switch (field) {
            case DATA_TYPE:
                // Storing null leaves dataType unset, since its presence is tested by a non-null
                // check.
                if (value == null) {
                    this.dataType = null;
                } else {
                    this.dataType = (ZDRDataType) value;
                }
                break;

            case ONLY_ON_WIFI:
                if (value == null) {
                    // A null value only clears the bit and leaves the old raw value in place;
                    // equals, hashCode and both writers then skip the field, but getFieldValue
                    // still returns that old value.
                    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __ONLYONWIFI_ISSET_ID);
                } else {
                    // The value is unboxed from Boolean, so any other type throws
                    // ClassCastException.
                    this.onlyOnWifi = (Boolean) value;
                    setOnlyOnWifiIsSet();
                }
                break;

            case ONLY_WHEN_CHARGING:
                if (value == null) {
                    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __ONLYWHENCHARGING_ISSET_ID);
                } else {
                    this.onlyWhenCharging = (Boolean) value;
                    setOnlyWhenChargingIsSet();
                }
                break;

            case ONLY_ON_DEBUG_UPLOAD:
                if (value == null) {
                    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __ONLYONDEBUGUPLOAD_ISSET_ID);
                } else {
                    this.onlyOnDebugUpload = (Boolean) value;
                    setOnlyOnDebugUploadIsSet();
                }
                break;
        }
    }

    @Override
    public Object getFieldValue(TFieldIdEnum fieldId) {
        DataTypeUploadConfigField field = (DataTypeUploadConfigField) fieldId;
        switch (field) {
            case DATA_TYPE:
                // The flags are returned autoboxed whether or not they are set; callers need isSet
                // to tell an unset false from one that was set to false.
                return this.dataType;

            case ONLY_ON_WIFI:
                return this.onlyOnWifi;

            case ONLY_WHEN_CHARGING:
                return this.onlyWhenCharging;

            case ONLY_ON_DEBUG_UPLOAD:
                return this.onlyOnDebugUpload;

        }
        throw new IllegalStateException();
    }

    /** Returns true if field field is set (has been assigned a value) and false otherwise */
    @Override
    public boolean isSet(TFieldIdEnum fieldId) {
        DataTypeUploadConfigField field = (DataTypeUploadConfigField) fieldId;
        // A null field is rejected here explicitly rather than failing inside the switch.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case DATA_TYPE:
                return isSetDataType();
            case ONLY_ON_WIFI:
                return isSetOnlyOnWifi();
            case ONLY_WHEN_CHARGING:
                return isSetOnlyWhenCharging();
            case ONLY_ON_DEBUG_UPLOAD:
                return isSetOnlyOnDebugUpload();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof DataTypeUploadConfig))
            return false;
        DataTypeUploadConfig that = (DataTypeUploadConfig) obj;

        // Two fields count as equal when both are unset, or when both are set and hold equal
        // values; if only one of them is set, the objects are unequal.
        boolean this_present_dataType = true && this.isSetDataType();
        boolean that_present_dataType = true && that.isSetDataType();
        if (this_present_dataType || that_present_dataType) {
            if (!(this_present_dataType && that_present_dataType))
                return false;
            if (!this.dataType.equals(that.dataType))
                return false;
        }

        boolean this_present_onlyOnWifi = true && this.isSetOnlyOnWifi();
        boolean that_present_onlyOnWifi = true && that.isSetOnlyOnWifi();
        if (this_present_onlyOnWifi || that_present_onlyOnWifi) {
            if (!(this_present_onlyOnWifi && that_present_onlyOnWifi))
                return false;
            // Because presence is checked first, an object with onlyOnWifi set to false is not
            // equal to one where the flag is unset, even though both raw values are false.
            if (this.onlyOnWifi != that.onlyOnWifi)
                return false;
        }

        boolean this_present_onlyWhenCharging = true && this.isSetOnlyWhenCharging();
        boolean that_present_onlyWhenCharging = true && that.isSetOnlyWhenCharging();
        if (this_present_onlyWhenCharging || that_present_onlyWhenCharging) {
            if (!(this_present_onlyWhenCharging && that_present_onlyWhenCharging))
                return false;
            if (this.onlyWhenCharging != that.onlyWhenCharging)
                return false;
        }

        boolean this_present_onlyOnDebugUpload = true && this.isSetOnlyOnDebugUpload();
        boolean that_present_onlyOnDebugUpload = true && that.isSetOnlyOnDebugUpload();
        if (this_present_onlyOnDebugUpload || that_present_onlyOnDebugUpload) {
            if (!(this_present_onlyOnDebugUpload && that_present_onlyOnDebugUpload))
                return false;
            if (this.onlyOnDebugUpload != that.onlyOnDebugUpload)
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The list holds a presence flag for each field, followed by the field's value only when
        // it is set, which matches equals: for example, with only onlyOnWifi set to true the list
        // is [false, true, true, false, false].
        List<Object> list = new ArrayList<Object>();

        boolean present_dataType = true && (isSetDataType());
        list.add(present_dataType);
        if (present_dataType)
            list.add(dataType.getValue());

        boolean present_onlyOnWifi = true && (isSetOnlyOnWifi());
        list.add(present_onlyOnWifi);
        if (present_onlyOnWifi)
            list.add(onlyOnWifi);

        boolean present_onlyWhenCharging = true && (isSetOnlyWhenCharging());
        list.add(present_onlyWhenCharging);
        if (present_onlyWhenCharging)
            list.add(onlyWhenCharging);

        boolean present_onlyOnDebugUpload = true && (isSetOnlyOnDebugUpload());
        list.add(present_onlyOnDebugUpload);
        if (present_onlyOnDebugUpload)
            list.add(onlyOnDebugUpload);

        return list.hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // The cast runs before the class check, so a non-DataTypeUploadConfig argument throws;
        // only a subclass reaches the comparison by class name.
        DataTypeUploadConfig typedOther = (DataTypeUploadConfig)other;
        if (!this.getClass().equals(typedOther.getClass())) {
            return this.getClass().getName().compareTo(typedOther.getClass().getName());
        }

        int lastComparison = 0;

        // Fields are compared in declaration order, and the first difference decides the result.
        // Within a field, unset sorts before set because false is less than true: if this has no
        // dataType and the other does, the result is -1 at once and no later field is examined.
        lastComparison = Boolean.valueOf(isSetDataType()).compareTo(typedOther.isSetDataType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataType()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.dataType, typedOther.dataType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetOnlyOnWifi()).compareTo(typedOther.isSetOnlyOnWifi());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOnlyOnWifi()) {
            // Among set flags, false sorts before true.
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.onlyOnWifi, typedOther.onlyOnWifi);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetOnlyWhenCharging()).compareTo(typedOther.isSetOnlyWhenCharging());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOnlyWhenCharging()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.onlyWhenCharging, typedOther.onlyWhenCharging);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetOnlyOnDebugUpload()).compareTo(typedOther.isSetOnlyOnDebugUpload());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOnlyOnDebugUpload()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.onlyOnDebugUpload, typedOther.onlyOnDebugUpload);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public TFieldIdEnum fieldForId(int fieldId) {
        return DataTypeUploadConfigField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // A fresh scheme object is obtained from the factory on every call, so the schemes keep no
        // state between calls.
        schemeFactories.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        schemeFactories.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Only set fields appear, under their wire names, and first decides whether a ", "
        // separator is needed; for example, with wifi true and debug false set, the output is
        // "DataTypeUploadConfig(only_on_wifi:true, only_on_debug_upload:false)".
        StringBuilder sb = new StringBuilder("DataTypeUploadConfig(");
        boolean first = true;

        if (isSetDataType()) {
            sb.append("dataType:");
            if (this.dataType == null) {
                sb.append("null");
            } else {
                sb.append(this.dataType);
            }
            first = false;
        }
        if (isSetOnlyOnWifi()) {
            if (!first) sb.append(", ");
            sb.append("only_on_wifi:");
            sb.append(this.onlyOnWifi);
            first = false;
        }
        if (isSetOnlyWhenCharging()) {
            if (!first) sb.append(", ");
            sb.append("only_when_charging:");
            sb.append(this.onlyWhenCharging);
            first = false;
        }
        if (isSetOnlyOnDebugUpload()) {
            if (!first) sb.append(", ");
            sb.append("only_on_debug_upload:");
            // first is not updated after this block because no field follows it.
            sb.append(this.onlyOnDebugUpload);
        }
        sb.append(")");
        return sb.toString();
    }

    public static void validate() {
    }

    private static class DataTypeUploadConfigStandardSchemeFactory implements SchemeFactory {
        public DataTypeUploadConfigStandardScheme getScheme() {
            return new DataTypeUploadConfigStandardScheme();
        }
    }

    private static class DataTypeUploadConfigStandardScheme extends StandardScheme<DataTypeUploadConfig> {

        @Override
        public void read(TProtocol iprot, DataTypeUploadConfig struct) throws TException {
            // Fields are read in whatever order they arrive until a STOP marker. The struct is not
            // cleared first, so any field missing from the input keeps its previous value and set
            // flag.
            TField schemeField;
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 4: // DATA_TYPE
                        if (schemeField.type == TType.I32) {
                            // The wire i32 is mapped back to the enum through findByValue, and the
                            // field's presence then depends only on whether that result is
                            // non-null.
                            struct.dataType = ZDRDataType.findByValue(iprot.readI32());
                        } else {
                            // A known id that arrives with an unexpected wire type is skipped
                            // rather than read into the field.
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 1: // ONLY_ON_WIFI
                        if (schemeField.type == TType.BOOL) {
                            struct.onlyOnWifi = iprot.readBool();
                            struct.setOnlyOnWifiIsSet();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 2: // ONLY_WHEN_CHARGING
                        if (schemeField.type == TType.BOOL) {
                            struct.onlyWhenCharging = iprot.readBool();
                            struct.setOnlyWhenChargingIsSet();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 3: // ONLY_ON_DEBUG_UPLOAD
                        if (schemeField.type == TType.BOOL) {
                            struct.onlyOnDebugUpload = iprot.readBool();
                            struct.setOnlyOnDebugUploadIsSet();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    default:
                        // Unknown field ids are skipped, so input that carries extra fields still
                        // parses.
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                // readFieldEnd runs after every field, including skipped ones, so that the
                // protocol stays in step.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            DataTypeUploadConfig.validate();
        }

        @Override
        public void write(TProtocol oprot, DataTypeUploadConfig struct) throws TException {
            DataTypeUploadConfig.validate();

            // Only set fields are written: the flags first, in id order 1 to 3, then dataType with
            // id 4, followed by a field stop. The standard reader accepts any order.
            oprot.writeStructBegin(STRUCT_DESC);
            if (struct.isSetOnlyOnWifi()) {
                oprot.writeFieldBegin(ONLY_ON_WIFI_FIELD_DESC);
                oprot.writeBool(struct.onlyOnWifi);
                oprot.writeFieldEnd();
            }
            if (struct.isSetOnlyWhenCharging()) {
                oprot.writeFieldBegin(ONLY_WHEN_CHARGING_FIELD_DESC);
                oprot.writeBool(struct.onlyWhenCharging);
                oprot.writeFieldEnd();
            }
            if (struct.isSetOnlyOnDebugUpload()) {
                oprot.writeFieldBegin(ONLY_ON_DEBUG_UPLOAD_FIELD_DESC);
                oprot.writeBool(struct.onlyOnDebugUpload);
                oprot.writeFieldEnd();
            }
            if (struct.dataType != null) {
                if (struct.isSetDataType()) {
                    oprot.writeFieldBegin(DATA_TYPE_FIELD_DESC);
                    oprot.writeI32(struct.dataType.getValue());
                    oprot.writeFieldEnd();
                }
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class DataTypeUploadConfigTupleSchemeFactory implements SchemeFactory {
        public DataTypeUploadConfigTupleScheme getScheme() {
            return new DataTypeUploadConfigTupleScheme();
        }
    }

    private static class DataTypeUploadConfigTupleScheme extends TupleScheme<DataTypeUploadConfig> {

        @Override
        public void write(TProtocol prot, DataTypeUploadConfig struct) throws TException {
            // This scheme is chosen only when the protocol reports TupleScheme, which is what
            // makes the cast hold.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit positions follow declaration order (0 dataType, 1 wifi, 2 charging, 3 debug),
            // not the wire ids. The values that follow carry no tags; for example, with dataType
            // and debug set, bits 0 and 3 are written, then one i32 and one bool.
            BitSet optionals = new BitSet();
            if (struct.isSetDataType()) {
                optionals.set(0);
            }
            if (struct.isSetOnlyOnWifi()) {
                optionals.set(1);
            }
            if (struct.isSetOnlyWhenCharging()) {
                optionals.set(2);
            }
            if (struct.isSetOnlyOnDebugUpload()) {
                optionals.set(3);
            }
            oprot.writeBitSet(optionals, 4);
            if (struct.isSetDataType()) {
                oprot.writeI32(struct.dataType.getValue());
            }
            if (struct.isSetOnlyOnWifi()) {
                oprot.writeBool(struct.onlyOnWifi);
            }
            if (struct.isSetOnlyWhenCharging()) {
                oprot.writeBool(struct.onlyWhenCharging);
            }
            if (struct.isSetOnlyOnDebugUpload()) {
                oprot.writeBool(struct.onlyOnDebugUpload);
            }
        }

        @Override
        public void read(TProtocol prot, DataTypeUploadConfig struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // The width of 4 and the order of the bits must match the writer, because any
            // difference shifts every value read after it.
            BitSet incoming = iprot.readBitSet(4);
            if (incoming.get(0)) {
                // No isset call is needed here, since dataType's presence is its non-null value.
                struct.dataType = ZDRDataType.findByValue(iprot.readI32());
            }
            if (incoming.get(1)) {
                struct.onlyOnWifi = iprot.readBool();
                struct.setOnlyOnWifiIsSet();
            }
            if (incoming.get(2)) {
                struct.onlyWhenCharging = iprot.readBool();
                struct.setOnlyWhenChargingIsSet();
            }
            if (incoming.get(3)) {
                struct.onlyOnDebugUpload = iprot.readBool();
                struct.setOnlyOnDebugUploadIsSet();
            }
        }
    }

}
