/*
 * Apache Thrift struct with three required fields (data type, driver id, payload bytes) and four
 * optional ones (client type, data version id, application id, user id), readable and writable
 * through the field-tagged standard scheme or the positional tuple scheme. Presence is null versus
 * non-null for object fields and a bit in __isset_bitfield for the primitive dataVersionId. read
 * and write choose the scheme from the protocol; the standard scheme calls validate on both read
 * and write, the tuple scheme does neither.
 */
package com.gallevo.sdk.thrift;

import java.io.Serializable;
import java.nio.ByteBuffer;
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
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * Upload envelope sent to SQS: one batch of serialized, gzipped data points of one type.
 */
public class Data implements Serializable, Cloneable, Comparable, TBase {
    /**
     * Struct name passed to writeStructBegin by the standard scheme.
     */
    private static final TStruct STRUCT_DESC = new TStruct("Data");

    /**
     * Each descriptor holds the wire name, a type code and the field id; the type code must agree
     * with the type the standard reader checks for that id, or the reader skips the field.
     */
    private static final TField DATA_TYPE_FIELD_DESC = new TField("data_type", (byte) 8, (short) 1);
    private static final TField DRIVER_ID_FIELD_DESC = new TField("driver_id", (byte) 11, (short) 2);
    private static final TField DATA_FIELD_DESC = new TField("data", (byte) 11, (short) 3);
    private static final TField CLIENT_TYPE_FIELD_DESC = new TField("client_type", (byte) 8, (short) 4);
    private static final TField DATA_VERSION_ID_FIELD_DESC = new TField("data_version_id", (byte) 6, (short) 5);
    private static final TField APPLICATION_ID_FIELD_DESC = new TField("application_id", (byte) 11, (short) 6);
    private static final TField USER_ID_FIELD_DESC = new TField("user_id", (byte) 11, (short) 7);

    /**
     * Keyed by scheme class; read and write fetch the factory for the protocol's scheme and get a
     * fresh scheme object each call.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemeFactories = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    static {
        schemeFactories.put(StandardScheme.class, new DataStandardSchemeFactory());
        schemeFactories.put(TupleScheme.class, new DataTupleSchemeFactory());
    }

    /**
     * Public fields may be assigned directly; for every object field null means unset, so
     * assigning null removes the field from output and comparisons.
     */
    public ZDRDataType dataType; // required
    public String driverId; // required
    public ByteBuffer data; // required
    public ZDRClientType clientType;
    /**
     * Presence lives in __isset_bitfield, not in the value, because 0 can be a real value; set it
     * through setDataVersionId or clear it with setDataVersionIdIsSet(false).
     */
    public short dataVersionId;
    public String applicationId;
    public String userId;

    /**
     * Maps Thrift field ids and wire names to constants; ids must match the descriptors above and
     * the case labels in the schemes.
     */
    public enum DataField implements TFieldIdEnum {
        DATA_TYPE((short)1, "data_type"),
        DRIVER_ID((short)2, "driver_id"),
        DATA((short)3, "data"),
        CLIENT_TYPE((short)4, "client_type"),
        DATA_VERSION_ID((short)5, "data_version_id"),
        APPLICATION_ID((short)6, "application_id"),
        USER_ID((short)7, "user_id");

        /**
         * Filled once when the enum initializes, keyed by wire name, e.g. "driver_id" to
         * DRIVER_ID.
         */
        private static final Map<String, DataField> BY_NAME = new HashMap<String, DataField>();

        static {
            for (DataField field : EnumSet.allOf(DataField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the field constant that matches fieldId, or null if it is not found.
         */
        public static DataField findByThriftId(int fieldId) {
            // Ids outside 1 to 7 return null, which fieldForId passes straight back.
            switch (fieldId) {
                case 1:
                    return DATA_TYPE;
                case 2:
                    return DRIVER_ID;
                case 3:
                    return DATA;
                case 4:
                    return CLIENT_TYPE;
                case 5:
                    return DATA_VERSION_ID;
                case 6:
                    return APPLICATION_ID;
                case 7:
                    return USER_ID;
                default:
                    return null;
            }
        }

        /**
         * thriftId is the tag written before the value by the standard scheme; fieldName is the
         * snake_case wire name.
         */
        private final short thriftId;
        private final String fieldName;

        DataField(short thriftId, String fieldName) {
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
    private static final int __DATAVERSIONID_ISSET_ID = 0;
    /**
     * Bit 0 records whether dataVersionId is set; the other seven bits are not used by this
     * struct.
     */
    private byte __isset_bitfield = 0;
    private static final DataField[] optionals = {DataField.CLIENT_TYPE, DataField.DATA_VERSION_ID, DataField.APPLICATION_ID, DataField.USER_ID};
    public static final Map<DataField, FieldMetaData> metaDataMap;

    static {
        // Built in an EnumMap, wrapped read-only and registered with FieldMetaData so the Thrift
        // library can look up Data's fields by class.
        Map<DataField, FieldMetaData> tmpMap = new EnumMap<DataField, FieldMetaData>(DataField.class);
        // The three REQUIRED entries are exactly the fields validate enforces.
        tmpMap.put(DataField.DATA_TYPE, new FieldMetaData("data_type", TFieldRequirementType.REQUIRED,
                new EnumMetaData(TType.ENUM, ZDRDataType.class)));
        tmpMap.put(DataField.DRIVER_ID, new FieldMetaData("driver_id", TFieldRequirementType.REQUIRED,
                new FieldValueMetaData(TType.STRING)));
        // The true flag marks data as binary, although it shares the STRING type with text fields.
        tmpMap.put(DataField.DATA, new FieldMetaData("data", TFieldRequirementType.REQUIRED,
                new FieldValueMetaData(TType.STRING, true)));
        // OPTIONAL entries may be absent: validate ignores them and both writers omit them when
        // unset.
        tmpMap.put(DataField.CLIENT_TYPE, new FieldMetaData("client_type", TFieldRequirementType.OPTIONAL,
                new EnumMetaData(TType.ENUM, ZDRClientType.class)));
        tmpMap.put(DataField.DATA_VERSION_ID, new FieldMetaData("data_version_id", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.I16)));
        tmpMap.put(DataField.APPLICATION_ID, new FieldMetaData("application_id", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(DataField.USER_ID, new FieldMetaData("user_id", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(Data.class, metaDataMap);
    }

    /**
     * Leaves every field unset; dataVersionId is 0 with its bit clear.
     */
    public Data() {
    }

    public Data(
            ZDRDataType dataType,
            String driverId,
            ByteBuffer data) {
        this();
        this.dataType = dataType;
        this.driverId = driverId;
        // The payload is copied, so later changes to the caller's buffer don't reach this struct;
        // optional fields stay unset.
        this.data = org.apache.thrift.TBaseHelper.copyBinary(data);
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public Data(Data other) {
        // The bitfield is copied first, so dataVersionId keeps its presence even though its value
        // is copied unconditionally below.
        __isset_bitfield = other.__isset_bitfield;
        if (other.isSetDataType()) {
            // Enum constants and Strings are shared by reference; only the payload buffer gets its
            // own copy.
            this.dataType = other.dataType;
        }
        if (other.isSetDriverId()) {
            this.driverId = other.driverId;
        }
        if (other.isSetData()) {
            this.data = org.apache.thrift.TBaseHelper.copyBinary(other.data);
        }
        if (other.isSetClientType()) {
            this.clientType = other.clientType;
        }
        this.dataVersionId = other.dataVersionId;
        if (other.isSetApplicationId()) {
            this.applicationId = other.applicationId;
        }
        if (other.isSetUserId()) {
            this.userId = other.userId;
        }
    }

    @Override
    public TBase deepCopy() {
        // Goes through the copy constructor, so the copy has its own payload bytes.
        return new Data(this);
    }

    @Override
    public void clear() {
        // Returns the struct to the no-arg state: object fields null, dataVersionId 0 and its bit
        // cleared.
        this.dataType = null;
        this.driverId = null;
        this.data = null;
        this.clientType = null;
        setDataVersionIdIsSet(false);
        this.dataVersionId = 0;
        this.applicationId = null;
        this.userId = null;
    }

    /** Returns true if field dataType is set (has been assigned a value) and false otherwise */
    public final boolean isSetDataType() {
        return this.dataType != null;
    }

    /** Returns true if field driverId is set (has been assigned a value) and false otherwise */
    public final boolean isSetDriverId() {
        return this.driverId != null;
    }

    /** Returns true if field data is set (has been assigned a value) and false otherwise */
    public final boolean isSetData() {
        return this.data != null;
    }

    /** Returns true if field clientType is set (has been assigned a value) and false otherwise */
    public final boolean isSetClientType() {
        return this.clientType != null;
    }

    /**
     * Sets the value and its presence bit together and returns this so calls can be chained.
     */
    public Data setDataVersionId(short dataVersionId) {
        this.dataVersionId = dataVersionId;
        setDataVersionIdIsSet(true);
        return this;
    }

    /** Returns true if field dataVersionId is set (has been assigned a value) and false otherwise */
    public final boolean isSetDataVersionId() {
        // For example, with __isset_bitfield equal to 1, bit 0 is set and this returns true.
        return EncodingUtils.testBit(__isset_bitfield, __DATAVERSIONID_ISSET_ID);
    }

    public final void setDataVersionIdIsSet(boolean value) {
        // EncodingUtils.setBit returns a new byte with only the chosen bit changed, so the other
        // bits are kept.
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DATAVERSIONID_ISSET_ID, value);
    }

    /** Returns true if field applicationId is set (has been assigned a value) and false otherwise */
    public final boolean isSetApplicationId() {
        return this.applicationId != null;
    }

    /** Returns true if field userId is set (has been assigned a value) and false otherwise */
    public final boolean isSetUserId() {
        return this.userId != null;
    }

    @Override
    public void setFieldValue(TFieldIdEnum fieldId, Object value) {
        // The cast throws ClassCastException for another struct's field id; a null field id fails
        // with NullPointerException at the switch.
        DataField field = (DataField) fieldId;
        switch (field) {
            case DATA_TYPE:
                if (value == null) {
                    this.dataType = null;
                } else {
                    this.dataType = (ZDRDataType) value;
                }
                break;

            case DRIVER_ID:
                if (value == null) {
                    this.driverId = null;
                } else {
                    this.driverId = (String) value;
                }
                break;

            case DATA:
                if (value == null) {
                    this.data = null;
                } else {
                    // The buffer is stored as given, unlike the three-argument constructor, which
                    // copies it.
                    this.data = (ByteBuffer) value;
                }
                break;

            case CLIENT_TYPE:
                if (value == null) {
                    this.clientType = null;
                } else {
                    this.clientType = (ZDRClientType) value;
                }
                break;

            case DATA_VERSION_ID:
                // Null only clears the presence bit; the old number stays in dataVersionId, but
                // isSet, the writers and equals treat it as absent.
                if (value == null) {
                    setDataVersionIdIsSet(false);
                } else {
                    // The value must be a Short; a boxed Integer throws ClassCastException here.
                    this.dataVersionId = (Short) value;
                    setDataVersionIdIsSet(true);
                }
                break;

            case APPLICATION_ID:
                if (value == null) {
                    this.applicationId = null;
                } else {
                    this.applicationId = (String) value;
                }
                break;

            case USER_ID:
                if (value == null) {
                    this.userId = null;
                } else {
                    this.userId = (String) value;
                }
                break;

        }
    }

    @Override
    public Object getFieldValue(TFieldIdEnum fieldId) {
        // For dataVersionId the short is returned even when unset, so use isSet to tell an absent
        // field from a 0.
        DataField field = (DataField) fieldId;
        switch (field) {
            case DATA_TYPE:
                return this.dataType;

            case DRIVER_ID:
                return this.driverId;

            case DATA:
                return this.data;

            case CLIENT_TYPE:
                return this.clientType;

            case DATA_VERSION_ID:
                return this.dataVersionId;

            case APPLICATION_ID:
                return this.applicationId;

            case USER_ID:
                return this.userId;

        }
        // Reached only if DataField gains a constant without a case here.
        throw new IllegalStateException();
    }

    /** Returns true if field field is set (has been assigned a value) and false otherwise */
    @Override
    public boolean isSet(TFieldIdEnum fieldId) {
        DataField field = (DataField) fieldId;
        // Null is rejected with IllegalArgumentException before the switch, unlike getFieldValue
        // and setFieldValue.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case DATA_TYPE:
                return isSetDataType();
            case DRIVER_ID:
                return isSetDriverId();
            case DATA:
                return isSetData();
            case CLIENT_TYPE:
                return isSetClientType();
            case DATA_VERSION_ID:
                return isSetDataVersionId();
            case APPLICATION_ID:
                return isSetApplicationId();
            case USER_ID:
                return isSetUserId();
        }
        throw new IllegalStateException();
    }

    /**
     * Two structs are equal when every field is either absent in both or present in both with
     * equal values; dataVersionId counts only when its bit is set, so an unset 5 equals an unset
     * 0.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof Data))
            return false;
        Data that = (Data) obj;

        boolean this_present_dataType = true && this.isSetDataType();
        boolean that_present_dataType = true && that.isSetDataType();
        if (this_present_dataType || that_present_dataType) {
            if (!(this_present_dataType && that_present_dataType))
                return false;
            if (!this.dataType.equals(that.dataType))
                return false;
        }

        boolean this_present_driverId = true && this.isSetDriverId();
        boolean that_present_driverId = true && that.isSetDriverId();
        if (this_present_driverId || that_present_driverId) {
            if (!(this_present_driverId && that_present_driverId))
                return false;
            if (!this.driverId.equals(that.driverId))
                return false;
        }

        boolean this_present_data = true && this.isSetData();
        boolean that_present_data = true && that.isSetData();
        if (this_present_data || that_present_data) {
            if (!(this_present_data && that_present_data))
                return false;
            // ByteBuffer.equals compares only the bytes between position and limit, so reading
            // from one buffer can make equal structs unequal.
            if (!this.data.equals(that.data))
                return false;
        }

        boolean this_present_clientType = true && this.isSetClientType();
        boolean that_present_clientType = true && that.isSetClientType();
        if (this_present_clientType || that_present_clientType) {
            if (!(this_present_clientType && that_present_clientType))
                return false;
            if (!this.clientType.equals(that.clientType))
                return false;
        }

        boolean this_present_dataVersionId = true && this.isSetDataVersionId();
        boolean that_present_dataVersionId = true && that.isSetDataVersionId();
        if (this_present_dataVersionId || that_present_dataVersionId) {
            if (!(this_present_dataVersionId && that_present_dataVersionId))
                return false;
            // Compared as primitives, and only when both bits are set.
            if (this.dataVersionId != that.dataVersionId)
                return false;
        }

        boolean this_present_applicationId = true && this.isSetApplicationId();
        boolean that_present_applicationId = true && that.isSetApplicationId();
        if (this_present_applicationId || that_present_applicationId) {
            if (!(this_present_applicationId && that_present_applicationId))
                return false;
            if (!this.applicationId.equals(that.applicationId))
                return false;
        }

        boolean this_present_userId = true && this.isSetUserId();
        boolean that_present_userId = true && that.isSetUserId();
        if (this_present_userId || that_present_userId) {
            if (!(this_present_userId && that_present_userId))
                return false;
            if (!this.userId.equals(that.userId))
                return false;
        }

        return true;
    }

    /**
     * Builds a list holding a presence flag for each field, followed by the value when present,
     * and hashes that list; enums contribute getValue(), their wire number. Equal structs build
     * equal lists, which keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        List<Object> list = new ArrayList<Object>();

        boolean present_dataType = true && (isSetDataType());
        list.add(present_dataType);
        if (present_dataType)
            list.add(dataType.getValue());

        boolean present_driverId = true && (isSetDriverId());
        list.add(present_driverId);
        if (present_driverId)
            list.add(driverId);

        boolean present_data = true && (isSetData());
        list.add(present_data);
        // ByteBuffer.hashCode also depends on the remaining bytes only, so moving the buffer's
        // position changes this struct's hash.
        if (present_data)
            list.add(data);

        boolean present_clientType = true && (isSetClientType());
        list.add(present_clientType);
        if (present_clientType)
            list.add(clientType.getValue());

        boolean present_dataVersionId = true && (isSetDataVersionId());
        list.add(present_dataVersionId);
        if (present_dataVersionId)
            list.add(dataVersionId);

        boolean present_applicationId = true && (isSetApplicationId());
        list.add(present_applicationId);
        if (present_applicationId)
            list.add(applicationId);

        boolean present_userId = true && (isSetUserId());
        list.add(present_userId);
        if (present_userId)
            list.add(userId);

        return list.hashCode();
    }

    /**
     * Orders by class name first, then field by field in id order: an unset field sorts before a
     * set one (false before true), and two set fields compare by value. For example, with equal
     * dataTypes, a struct without driverId sorts before one that has it.
     */
    @Override
    public int compareTo(Object other) {
        // The cast comes first, so a non-Data argument throws ClassCastException; the class check
        // only tells Data apart from a subclass.
        Data typedOther = (Data)other;
        if (!this.getClass().equals(typedOther.getClass())) {
            return this.getClass().getName().compareTo(typedOther.getClass().getName());
        }

        int lastComparison = 0;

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
        lastComparison = Boolean.valueOf(isSetDriverId()).compareTo(typedOther.isSetDriverId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDriverId()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.driverId, typedOther.driverId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetData()).compareTo(typedOther.isSetData());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetData()) {
            // Set payloads compare by their remaining bytes, in order.
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.data, typedOther.data);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetClientType()).compareTo(typedOther.isSetClientType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetClientType()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.clientType, typedOther.clientType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDataVersionId()).compareTo(typedOther.isSetDataVersionId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataVersionId()) {
            // Reached only when both bits are set, so unset values never take part.
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.dataVersionId, typedOther.dataVersionId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetApplicationId()).compareTo(typedOther.isSetApplicationId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetApplicationId()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.applicationId, typedOther.applicationId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUserId()).compareTo(typedOther.isSetUserId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUserId()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.userId, typedOther.userId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Gives the Thrift library the field constant for a wire id, or null for an unknown one.
     */
    @Override
    public TFieldIdEnum fieldForId(int fieldId) {
        return DataField.findByThriftId(fieldId);
    }

    /**
     * The protocol names its scheme class and the matching factory's scheme fills this struct; a
     * scheme class missing from the map yields null and a NullPointerException.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        schemeFactories.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        schemeFactories.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Required fields always print, showing null when absent; optional fields print only when set,
     * each after a comma. A struct with only dataType set prints its dataType followed by
     * driver_id:null and data:null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Data(");
        boolean first = true;

        sb.append("data_type:");
        if (this.dataType == null) {
            sb.append("null");
        } else {
            sb.append(this.dataType);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("driver_id:");
        if (this.driverId == null) {
            sb.append("null");
        } else {
            sb.append(this.driverId);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("data:");
        if (this.data == null) {
            sb.append("null");
        } else {
            // TBaseHelper formats the payload's bytes rather than the buffer object.
            org.apache.thrift.TBaseHelper.toString(this.data, sb);
        }
        first = false;
        // first is already false here, so each optional field that prints starts with a comma.
        if (isSetClientType()) {
            if (!first) sb.append(", ");
            sb.append("client_type:");
            if (this.clientType == null) {
                sb.append("null");
            } else {
                sb.append(this.clientType);
            }
            first = false;
        }
        if (isSetDataVersionId()) {
            if (!first) sb.append(", ");
            sb.append("data_version_id:");
            // Printed only when its bit is set, since 0 could also be a real value.
            sb.append(this.dataVersionId);
            first = false;
        }
        if (isSetApplicationId()) {
            if (!first) sb.append(", ");
            sb.append("application_id:");
            if (this.applicationId == null) {
                sb.append("null");
            } else {
                sb.append(this.applicationId);
            }
            first = false;
        }
        if (isSetUserId()) {
            if (!first) sb.append(", ");
            sb.append("user_id:");
            if (this.userId == null) {
                sb.append("null");
            } else {
                sb.append(this.userId);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks only the three required fields; the exception message includes toString, so it
     * carries the struct's contents.
     */
    public void validate() throws TException {
        // check for required fields
        if (dataType == null) {
            throw new TProtocolException("Required field 'data_type' was not present! Struct: " + toString());
        }
        if (driverId == null) {
            throw new TProtocolException("Required field 'driver_id' was not present! Struct: " + toString());
        }
        if (data == null) {
            throw new TProtocolException("Required field 'data' was not present! Struct: " + toString());
        }
    }

    /**
     * Each getScheme call returns a new scheme instance.
     */
    private static class DataStandardSchemeFactory implements SchemeFactory {
        public DataStandardScheme getScheme() {
            return new DataStandardScheme();
        }
    }

    private static class DataStandardScheme extends StandardScheme<Data> {

        /**
         * Reads fields in whatever order they arrive until STOP; a known id with an unexpected
         * type, or an unknown id, is skipped instead of failing. Fields that never arrive keep
         * their earlier values, and validate at the end throws if a required one is still missing.
         */
        @Override
        public void read(TProtocol iprot, Data struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                // A field of type STOP marks the end of the struct.
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 1: // DATA_TYPE
                        if (schemeField.type == TType.I32) {
                            struct.dataType = ZDRDataType.findByValue(iprot.readI32());
                        } else {
                            // Wrong wire type for a known id: the value is skipped and the field
                            // stays as it was.
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 2: // DRIVER_ID
                        if (schemeField.type == TType.STRING) {
                            struct.driverId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 3: // DATA
                        if (schemeField.type == TType.STRING) {
                            // readBinary returns the bytes as a ByteBuffer, so the payload is
                            // never decoded as text.
                            struct.data = iprot.readBinary();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 4: // CLIENT_TYPE
                        if (schemeField.type == TType.I32) {
                            struct.clientType = ZDRClientType.findByValue(iprot.readI32());
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 5: // DATA_VERSION_ID
                        if (schemeField.type == TType.I16) {
                            // Direct assignment bypasses setDataVersionId, so the presence bit is
                            // set on the next line.
                            struct.dataVersionId = iprot.readI16();
                            struct.setDataVersionIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 6: // APPLICATION_ID
                        if (schemeField.type == TType.STRING) {
                            struct.applicationId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 7: // USER_ID
                        if (schemeField.type == TType.STRING) {
                            struct.userId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    default:
                        // Unknown ids are skipped, so input carrying extra fields still reads.
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // Runs after the whole struct is read, so a missing required field throws
            // TProtocolException with the fields read so far in its message.
            struct.validate();
        }

        @Override
        public void write(TProtocol oprot, Data struct) throws TException {
            // Validation comes before anything is written, so a struct lacking a required field
            // writes nothing at all.
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            // For the required fields these null checks always pass, since validate has already
            // run.
            if (struct.dataType != null) {
                oprot.writeFieldBegin(DATA_TYPE_FIELD_DESC);
                oprot.writeI32(struct.dataType.getValue());
                oprot.writeFieldEnd();
            }
            if (struct.driverId != null) {
                oprot.writeFieldBegin(DRIVER_ID_FIELD_DESC);
                oprot.writeString(struct.driverId);
                oprot.writeFieldEnd();
            }
            if (struct.data != null) {
                oprot.writeFieldBegin(DATA_FIELD_DESC);
                oprot.writeBinary(struct.data);
                oprot.writeFieldEnd();
            }
            // For object fields set means non-null, so the outer and inner checks agree.
            if (struct.clientType != null) {
                if (struct.isSetClientType()) {
                    oprot.writeFieldBegin(CLIENT_TYPE_FIELD_DESC);
                    oprot.writeI32(struct.clientType.getValue());
                    oprot.writeFieldEnd();
                }
            }
            // dataVersionId has no null state, so its bit alone decides whether it is written.
            if (struct.isSetDataVersionId()) {
                oprot.writeFieldBegin(DATA_VERSION_ID_FIELD_DESC);
                oprot.writeI16(struct.dataVersionId);
                oprot.writeFieldEnd();
            }
            if (struct.applicationId != null) {
                if (struct.isSetApplicationId()) {
                    oprot.writeFieldBegin(APPLICATION_ID_FIELD_DESC);
                    oprot.writeString(struct.applicationId);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.userId != null) {
                if (struct.isSetUserId()) {
                    oprot.writeFieldBegin(USER_ID_FIELD_DESC);
                    oprot.writeString(struct.userId);
                    oprot.writeFieldEnd();
                }
            }
            // The STOP marker ends the field list; the standard reader loops until it sees it.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class DataTupleSchemeFactory implements SchemeFactory {
        public DataTupleScheme getScheme() {
            return new DataTupleScheme();
        }
    }

    /**
     * Positional encoding with no field ids or types: the three required values in fixed order,
     * then a 4-bit presence set, then the present optional values in bit order. Reader and writer
     * must keep exactly this order, and neither calls validate.
     */
    private static class DataTupleScheme extends TupleScheme<Data> {

        @Override
        public void write(TProtocol prot, Data struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Precondition: all three required fields are set; a null dataType throws
            // NullPointerException at getValue.
            oprot.writeI32(struct.dataType.getValue());
            oprot.writeString(struct.driverId);
            oprot.writeBinary(struct.data);
            // Bit i marks optional field i: 0 clientType, 1 dataVersionId, 2 applicationId, 3
            // userId. With only userId set the set is {3}.
            BitSet optionals = new BitSet();
            if (struct.isSetClientType()) {
                optionals.set(0);
            }
            if (struct.isSetDataVersionId()) {
                optionals.set(1);
            }
            if (struct.isSetApplicationId()) {
                optionals.set(2);
            }
            if (struct.isSetUserId()) {
                optionals.set(3);
            }
            // Exactly four bits are written, matching readBitSet(4) in the reader.
            oprot.writeBitSet(optionals, 4);
            // Values follow in bit order, so the reader consumes them by testing the same bits in
            // the same order.
            if (struct.isSetClientType()) {
                oprot.writeI32(struct.clientType.getValue());
            }
            if (struct.isSetDataVersionId()) {
                oprot.writeI16(struct.dataVersionId);
            }
            if (struct.isSetApplicationId()) {
                oprot.writeString(struct.applicationId);
            }
            if (struct.isSetUserId()) {
                oprot.writeString(struct.userId);
            }
        }

        @Override
        public void read(TProtocol prot, Data struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Required values are read first, in the order they were written, with no type checks
            // and no validation.
            struct.dataType = ZDRDataType.findByValue(iprot.readI32());
            struct.driverId = iprot.readString();
            struct.data = iprot.readBinary();
            BitSet incoming = iprot.readBitSet(4);
            // Each bit decides whether a value follows, so an unset bit consumes nothing and
            // leaves the field as it was.
            if (incoming.get(0)) {
                struct.clientType = ZDRClientType.findByValue(iprot.readI32());
            }
            if (incoming.get(1)) {
                struct.dataVersionId = iprot.readI16();
                // Direct assignment bypasses setDataVersionId, so the presence bit is set
                // explicitly.
                struct.setDataVersionIdIsSet(true);
            }
            if (incoming.get(2)) {
                struct.applicationId = iprot.readString();
            }
            if (incoming.get(3)) {
                struct.userId = iprot.readString();
            }
        }
    }

}
