/*
 * Holds an SDK configuration message made of six optional fields: a key string, four nested config
 * structs and an experiment id string. It moves that message to and from Thrift protocols. read
 * and write look up a scheme factory in SCHEME_FACTORIES by the protocol's scheme class. The
 * standard scheme writes tagged fields by id and skips unknown or mistyped ones, while the tuple
 * scheme writes a six-bit presence mask followed by the present values in fixed order. A field
 * counts as set exactly when it is non-null, and compareTo, deepEquals, hashCode, toString and the
 * copy constructor all walk the fields in id order by that rule.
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
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * Fields are public and mutable with no locking, so callers that share an instance across threads
 * must synchronize themselves. Field is the TBase field-id type that getFieldValue, setFieldValue
 * and isSet switch on for generic access.
 */
public class SdkConfig implements Serializable, Cloneable, Comparable<SdkConfig>, TBase<SdkConfig, SdkConfig.Field> {

    /**
     * Struct name passed to writeStructBegin by the standard scheme.
     */
    private static final TStruct STRUCT_DESC = new TStruct("SdkConfig");
    /**
     * Each descriptor pairs a wire name, a type code and a field id. Ids 1 to 6 must match the
     * cases in StandardSchemeImpl.read and Field.findByThriftId, or a reader skips the written
     * field as unknown. Type 11 is Thrift's string code and 12 its struct code, the same values
     * read checks through TType.STRING and TType.STRUCT.
     */
    private static final TField SDK_KEY_FIELD_DESC = new TField("sdk_key", (byte)11, (short)1);
    private static final TField TRIP_DETECTION_FIELD_DESC = new TField("trip_detection", (byte)12, (short)2);
    private static final TField EVENT_DETECTION_FIELD_DESC = new TField("event_detection", (byte)12, (short)3);
    private static final TField UPLOAD_FIELD_DESC = new TField("upload", (byte)12, (short)4);
    private static final TField MISC_FIELD_DESC = new TField("misc", (byte)12, (short)5);
    private static final TField EXPERIMENT_ID_FIELD_DESC = new TField("experiment_id", (byte)11, (short)6);


    /**
     * Null means absent. Any non-null value is treated as set and is serialized by both schemes.
     */
    public String sdkKey;

    /**
     * Nested configs are held by reference. Only deepCopy passes them to their own copy
     * constructors instead of sharing them.
     */
    public TripDetectionSdkConfig tripDetection;

    public EventDetectionSdkConfig eventDetection;

    public UploadSdkConfig upload;

    public MiscSdkConfig misc;

    public String experimentId;


    /**
     * Presence is only this null test, with no separate isset bitmap. Assigning null directly or
     * through setFieldValue unsets the field.
     */
    public final boolean hasSdkKey()
    {
        return this.sdkKey != null;
    }


    public final boolean hasTripDetection()
    {
        return this.tripDetection != null;
    }


    public final boolean hasEventDetection()
    {
        return this.eventDetection != null;
    }


    public final boolean hasUpload()
    {
        return this.upload != null;
    }


    public final boolean hasMisc()
    {
        return this.misc != null;
    }


    public final boolean hasExperimentId()
    {
        return this.experimentId != null;
    }


    /**
     * Orders first by class name when the runtime classes differ, then field by field in id order.
     * For each field an unset value sorts before a set one, because Boolean false is less than
     * true, and values are compared only when both sides have them. Example: if this has sdkKey
     * and other does not, the result is positive at the first field and later fields are never
     * looked at. A null other throws NullPointerException from other.getClass().
     */
    @Override
    public int compareTo(SdkConfig other)
    {
        int lastComparison = 0;
        if (!getClass().equals(other.getClass()))
        {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        // Comparing presence first means TBaseHelper.compareTo below is only reached when both
        // values are non-null.
        lastComparison = Boolean.valueOf(hasSdkKey()).compareTo(Boolean.valueOf(other.hasSdkKey()));
        if (lastComparison != 0)
        {
            return lastComparison;
        }
        if (hasSdkKey())
        {
            lastComparison = TBaseHelper.compareTo(this.sdkKey, other.sdkKey);
            if (lastComparison != 0)
            {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(hasTripDetection()).compareTo(Boolean.valueOf(other.hasTripDetection()));
        if (lastComparison != 0)
        {
            return lastComparison;
        }
        if (hasTripDetection())
        {
            lastComparison = TBaseHelper.compareTo(this.tripDetection, other.tripDetection);
            if (lastComparison != 0)
            {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(hasEventDetection()).compareTo(Boolean.valueOf(other.hasEventDetection()));
        if (lastComparison != 0)
        {
            return lastComparison;
        }
        if (hasEventDetection())
        {
            lastComparison = TBaseHelper.compareTo(this.eventDetection, other.eventDetection);
            if (lastComparison != 0)
            {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(hasUpload()).compareTo(Boolean.valueOf(other.hasUpload()));
        if (lastComparison != 0)
        {
            return lastComparison;
        }
        if (hasUpload())
        {
            lastComparison = TBaseHelper.compareTo(this.upload, other.upload);
            if (lastComparison != 0)
            {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(hasMisc()).compareTo(Boolean.valueOf(other.hasMisc()));
        if (lastComparison != 0)
        {
            return lastComparison;
        }
        if (hasMisc())
        {
            lastComparison = TBaseHelper.compareTo(this.misc, other.misc);
            if (lastComparison != 0)
            {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(hasExperimentId()).compareTo(Boolean.valueOf(other.hasExperimentId()));
        if (lastComparison != 0)
        {
            return lastComparison;
        }
        if (hasExperimentId())
        {
            lastComparison = TBaseHelper.compareTo(this.experimentId, other.experimentId);
            if (lastComparison != 0)
            {
                return lastComparison;
            }
        }
        return 0;
    }


    /**
     * Delegates to the enum lookup, so an id outside 1 to 6 yields null rather than an exception.
     */
    @Override
    public Field fieldForId(int fieldId)
    {
        return Field.findByThriftId(fieldId);
    }


    /**
     * A null field throws NullPointerException at the switch. An unset field comes back as null,
     * which here is the same state as unset. The default branch cannot be reached with the six
     * existing constants.
     */
    @Override
    public Object getFieldValue(Field field)
    {
        switch (field) {
        case SDK_KEY:
            return this.sdkKey;
        case TRIP_DETECTION:
            return this.tripDetection;
        case EVENT_DETECTION:
            return this.eventDetection;
        case UPLOAD:
            return this.upload;
        case MISC:
            return this.misc;
        case EXPERIMENT_ID:
            return this.experimentId;
        default:
            throw new IllegalStateException();
        }
    }


    /**
     * Unlike getFieldValue, a null field is rejected explicitly with IllegalArgumentException
     * before the switch.
     */
    @Override
    public boolean isSet(Field field)
    {
        if (field == null)
        {
            throw new IllegalArgumentException();
        }

        switch (field) {
        case SDK_KEY:
            return hasSdkKey();
        case TRIP_DETECTION:
            return hasTripDetection();
        case EVENT_DETECTION:
            return hasEventDetection();
        case UPLOAD:
            return hasUpload();
        case MISC:
            return hasMisc();
        case EXPERIMENT_ID:
            return hasExperimentId();
        default:
            throw new IllegalStateException();
        }
    }


    /**
     * The scheme is chosen by the protocol's getScheme class. A class other than StandardScheme or
     * TupleScheme gets null from the map, and the chained call then throws NullPointerException.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }


    /**
     * Casts o to the field's declared type, so a value of the wrong type throws ClassCastException
     * and leaves the field unchanged. Null clears the field, making its has method return false. A
     * null field throws at the switch.
     */
    @Override
    public void setFieldValue(Field field, Object o) {
        switch (field) {
        case SDK_KEY:
            if (o == null) {
                this.sdkKey = null;
            } else {
                this.sdkKey = (String)o;
            }
            break;
        case TRIP_DETECTION:
            if (o == null) {
                this.tripDetection = null;
            } else {
                this.tripDetection = (TripDetectionSdkConfig)o;
            }
            break;
        case EVENT_DETECTION:
            if (o == null) {
                this.eventDetection = null;
            } else {
                this.eventDetection = (EventDetectionSdkConfig)o;
            }
            break;
        case UPLOAD:
            if (o == null) {
                this.upload = null;
            } else {
                this.upload = (UploadSdkConfig)o;
            }
            break;
        case MISC:
            if (o == null) {
                this.misc = null;
            } else {
                this.misc = (MiscSdkConfig)o;
            }
            break;
        case EXPERIMENT_ID:
            if (o == null) {
                this.experimentId = null;
            } else {
                this.experimentId = (String)o;
            }
            break;
        default:
            break;
        }
    }


    /**
     * Uses the same factory lookup as read. Writer and reader must use protocols of the same
     * scheme, because the tagged and tuple layouts are not interchangeable.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Starts with all six fields unset, the same state clear produces.
     */
    public SdkConfig() {}


    /**
     * Tagged encoding: each field carries its id and type on the wire. Field order therefore does
     * not matter to the reader, and fields it does not know can be skipped.
     */
    private static final class StandardSchemeImpl extends StandardScheme<SdkConfig> {

        @Override
        public void read(TProtocol iprot, SdkConfig struct) throws TException {

            iprot.readStructBegin();
            // Each pass consumes one field header, then its value or a skip, then the field end.
            // The loop ends only at the STOP marker that write emits.
            while (true)
            {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == org.apache.thrift.protocol.TType.STOP) {
                    break;
                }
                // A known id arriving with a different wire type is skipped instead of read, so
                // the struct field keeps its prior value. Example: id 1 arriving as a struct is
                // skipped and sdkKey stays unchanged.
                switch (schemeField.id)
                {
                case 1:
                    if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                        struct.sdkKey = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 2:
                    if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
                        // A fresh nested instance is built before reading. Any earlier value on a
                        // reused struct is therefore replaced rather than merged.
                        struct.tripDetection = new TripDetectionSdkConfig();
                        struct.tripDetection.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 3:
                    if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
                        struct.eventDetection = new EventDetectionSdkConfig();
                        struct.eventDetection.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 4:
                    if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
                        struct.upload = new UploadSdkConfig();
                        struct.upload.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 5:
                    if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
                        struct.misc = new MiscSdkConfig();
                        struct.misc.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 6:
                    if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                        struct.experimentId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                // Unknown ids are skipped according to their wire type, which keeps the stream
                // aligned for the next field header.
                default:
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();


            // Validation runs only after the whole struct is consumed. read does not clear fields
            // first, so fields missing from the stream keep whatever the struct held before.
            struct.validate();
        }


        @Override
        public void write(TProtocol oprot, SdkConfig struct) throws TException {
            // Validation happens before any bytes are emitted, so a failing check leaves nothing
            // partial from this struct on the protocol.
            struct.validate();

            oprot.writeStructBegin(SdkConfig.STRUCT_DESC);
            // The outer null check and hasSdkKey test the same condition. Absent fields are left
            // off the wire entirely, and the same pattern repeats for each field below.
            if (struct.sdkKey != null) {
                if (struct.hasSdkKey()) {
                    oprot.writeFieldBegin(SdkConfig.SDK_KEY_FIELD_DESC);
                    oprot.writeString(struct.sdkKey);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.tripDetection != null) {
                if (struct.hasTripDetection()) {
                    oprot.writeFieldBegin(SdkConfig.TRIP_DETECTION_FIELD_DESC);
                    struct.tripDetection.write(oprot);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.eventDetection != null) {
                if (struct.hasEventDetection()) {
                    oprot.writeFieldBegin(SdkConfig.EVENT_DETECTION_FIELD_DESC);
                    struct.eventDetection.write(oprot);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.upload != null) {
                if (struct.hasUpload()) {
                    oprot.writeFieldBegin(SdkConfig.UPLOAD_FIELD_DESC);
                    struct.upload.write(oprot);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.misc != null) {
                if (struct.hasMisc()) {
                    oprot.writeFieldBegin(SdkConfig.MISC_FIELD_DESC);
                    struct.misc.write(oprot);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.experimentId != null) {
                if (struct.hasExperimentId()) {
                    oprot.writeFieldBegin(SdkConfig.EXPERIMENT_ID_FIELD_DESC);
                    oprot.writeString(struct.experimentId);
                    oprot.writeFieldEnd();
                }
            }
            // The stop marker closes the field list that read's loop waits for.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Returns a new scheme object on every getScheme call, so no scheme state is shared between
     * reads or writes.
     */
    private static final class StandardSchemeFactory implements SchemeFactory {
        @Override
        public StandardScheme<SdkConfig> getScheme() {
            return new StandardSchemeImpl();
        }
    }


    /**
     * Positional encoding with no field ids or type tags. Both sides must agree on field count and
     * order, and unknown fields cannot be skipped.
     */
    private static final class TupleSchemeImpl extends TupleScheme<SdkConfig> {

        @Override
        public void write(TProtocol prot, SdkConfig struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit i marks field id i+1 as present. Example: with only sdkKey and misc set, bits 0
            // and 4 are on.
            java.util.BitSet optionals = new java.util.BitSet();
            if (struct.hasSdkKey()) {
                optionals.set(0);
            }
            if (struct.hasTripDetection()) {
                optionals.set(1);
            }
            if (struct.hasEventDetection()) {
                optionals.set(2);
            }
            if (struct.hasUpload()) {
                optionals.set(3);
            }
            if (struct.hasMisc()) {
                optionals.set(4);
            }
            if (struct.hasExperimentId()) {
                optionals.set(5);
            }
            // The width 6 must equal the readBitSet(6) in read, or the reader misaligns every
            // following value.
            oprot.writeBitSet(optionals, 6);
            // Values follow in bit order. The reader consumes them in this same order, so changing
            // the order on one side alone breaks decoding.
            if (struct.hasSdkKey()) {
                oprot.writeString(struct.sdkKey);
            }
            if (struct.hasTripDetection()) {
                struct.tripDetection.write(oprot);
            }
            if (struct.hasEventDetection()) {
                struct.eventDetection.write(oprot);
            }
            if (struct.hasUpload()) {
                struct.upload.write(oprot);
            }
            if (struct.hasMisc()) {
                struct.misc.write(oprot);
            }
            if (struct.hasExperimentId()) {
                oprot.writeString(struct.experimentId);
            }
        }


        /**
         * Unlike the standard read, this path does not call validate. Fields whose bits are clear
         * are left as they were on the struct.
         */
        @Override
        public void read(TProtocol prot, SdkConfig struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Reads the six-bit presence mask written by TupleSchemeImpl.write. Each set bit then
            // selects one value, taken in order.
            BitSet incoming = iprot.readBitSet(6);
            if (incoming.get(0)) {
                struct.sdkKey = iprot.readString();
            }
            if (incoming.get(1)) {
                struct.tripDetection = new TripDetectionSdkConfig();
                struct.tripDetection.read(iprot);
            }
            if (incoming.get(2)) {
                struct.eventDetection = new EventDetectionSdkConfig();
                struct.eventDetection.read(iprot);
            }
            if (incoming.get(3)) {
                struct.upload = new UploadSdkConfig();
                struct.upload.read(iprot);
            }
            if (incoming.get(4)) {
                struct.misc = new MiscSdkConfig();
                struct.misc.read(iprot);
            }
            if (incoming.get(5)) {
                struct.experimentId = iprot.readString();
            }
        }
    }

    private static final class TupleSchemeFactory implements SchemeFactory {
        @Override
        public TupleScheme<SdkConfig> getScheme() {
            return new TupleSchemeImpl();
        }
    }

    /**
     * Keyed by the scheme class a protocol reports from getScheme. It is filled once in the static
     * block below and only looked up afterwards.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    static
    {
        SCHEME_FACTORIES.put(StandardScheme.class, new StandardSchemeFactory());
        SCHEME_FACTORIES.put(TupleScheme.class, new TupleSchemeFactory());

    }


    /**
     * Maps the Thrift field ids 1 to 6 and wire names onto constants used by the generic TBase
     * accessors.
     */
    public enum Field implements TFieldIdEnum
    {
        SDK_KEY((short)1, "sdk_key"),
        TRIP_DETECTION((short)2, "trip_detection"),
        EVENT_DETECTION((short)3, "event_detection"),
        UPLOAD((short)4, "upload"),
        MISC((short)5, "misc"),
        EXPERIMENT_ID((short)6, "experiment_id");

        /**
         * Built once at enum initialization from each constant's wire name, e.g. "sdk_key" maps to
         * SDK_KEY.
         */
        private static final Map<String, Field> BY_NAME = new HashMap<String, Field>();

        static
        {
            for (Field field : EnumSet.allOf(Field.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private final short thriftFieldId;

        private final String fieldName;


        /**
         * Explicit switch over the six ids. Any other value, such as 0 or 7, returns null.
         */
        public static Field findByThriftId(int fieldId)
        {
            switch (fieldId) {
            case 1:
                return SDK_KEY;
            case 2:
                return TRIP_DETECTION;
            case 3:
                return EVENT_DETECTION;
            case 4:
                return UPLOAD;
            case 5:
                return MISC;
            case 6:
                return EXPERIMENT_ID;
            default:
                return null;
            }
        }


        /**
         * Stores the wire id and name that getThriftFieldId and getFieldName report. They must
         * agree with the TField descriptors at the top of the class.
         */
        Field(short thriftId, String fieldName)
        {
            this.thriftFieldId = thriftId;
            this.fieldName = fieldName;
        }


        @Override
        public final short getThriftFieldId()
        {
            return this.thriftFieldId;
        }


        @Override
        public final String getFieldName()
        {
            return this.fieldName;
        }
    }

    // Optional fields of the struct.
    private static final Field[] OPTIONALS = {Field.SDK_KEY, Field.TRIP_DETECTION, Field.EVENT_DETECTION, Field.UPLOAD, Field.MISC, Field.EXPERIMENT_ID};

    /**
     * Per-field metadata in Field order, exposed to Thrift's reflection helpers. The requirement
     * value 2 is Thrift's optional marker, in line with OPTIONALS. The value types mirror the
     * descriptors' codes, and struct entries name their nested class.
     */
    public static final Map<Field, FieldMetaData> METADATA_MAP;
    static
    {
        Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(Field.class);
        tmpMap.put(SdkConfig.Field.SDK_KEY, new FieldMetaData("sdk_key", (byte)2, new FieldValueMetaData((byte)11)));

        tmpMap.put(SdkConfig.Field.TRIP_DETECTION, new FieldMetaData("trip_detection", (byte)2, new StructMetaData((byte)12, TripDetectionSdkConfig.class)));

        tmpMap.put(SdkConfig.Field.EVENT_DETECTION, new FieldMetaData("event_detection", (byte)2, new StructMetaData((byte)12, EventDetectionSdkConfig.class)));

        tmpMap.put(SdkConfig.Field.UPLOAD, new FieldMetaData("upload", (byte)2, new StructMetaData((byte)12, UploadSdkConfig.class)));

        tmpMap.put(SdkConfig.Field.MISC, new FieldMetaData("misc", (byte)2, new StructMetaData((byte)12, MiscSdkConfig.class)));

        tmpMap.put(SdkConfig.Field.EXPERIMENT_ID, new FieldMetaData("experiment_id", (byte)2, new FieldValueMetaData((byte)11)));

        // The map is wrapped as unmodifiable before registration, so the map FieldMetaData holds
        // for SdkConfig cannot be altered through METADATA_MAP.
        METADATA_MAP = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(SdkConfig.class, METADATA_MAP);
    }


    /**
     * Strings are shared, which is sound because Java strings are immutable. Each nested config is
     * passed to its own copy constructor instead of being shared by reference. Unset fields stay
     * null in the copy.
     */
    private SdkConfig(SdkConfig other) {
        if (other.hasSdkKey()) {
            this.sdkKey = other.sdkKey;
        }
        if (other.hasTripDetection()) {
            this.tripDetection = new TripDetectionSdkConfig(other.tripDetection);
        }
        if (other.hasEventDetection()) {
            this.eventDetection = new EventDetectionSdkConfig(other.eventDetection);
        }
        if (other.hasUpload()) {
            this.upload = new UploadSdkConfig(other.upload);
        }
        if (other.hasMisc()) {
            this.misc = new MiscSdkConfig(other.misc);
        }
        if (other.hasExperimentId()) {
            this.experimentId = other.experimentId;
        }
    }


    /**
     * Returns a new instance through the copy constructor, so later field assignments on the copy
     * do not affect this object.
     */
    @Override
    public SdkConfig deepCopy()
    {
        return new SdkConfig(this);
    }


    /**
     * Returns every field to unset, leaving the same state as the no-argument constructor.
     */
    @Override
    public void clear()
    {
        this.sdkKey = null;
        this.tripDetection = null;
        this.eventDetection = null;
        this.upload = null;
        this.misc = null;
        this.experimentId = null;
    }


    /**
     * Any non-SdkConfig argument, including null, is unequal. Everything else is handled by
     * deepEquals.
     */
    @Override
    public boolean equals(Object that)
    {
        if ((that == null) || !(that instanceof SdkConfig)) {
            return false;
        }
        return deepEquals((SdkConfig)that);
    }


    /**
     * For each field in id order, returns false when exactly one side has the field, or when both
     * have it and the values differ. A field unset on both sides counts as equal. Example: two
     * configs with the same sdkKey and no other fields are equal.
     */
    public final boolean deepEquals(SdkConfig other)
    {
        if (other == null) {
            return false;
        }

        boolean this_present_sdkKey = hasSdkKey();
        boolean that_present_sdkKey = other.hasSdkKey();
        // The first clause passes over fields unset on both sides. The inner clauses ensure the
        // value comparison is called only when both values are non-null.
        if ((this_present_sdkKey || that_present_sdkKey) &&
                (!this_present_sdkKey
                        || !that_present_sdkKey
                        || !this.sdkKey.equals(other.sdkKey))) {
            return false;
        }

        boolean this_present_tripDetection = hasTripDetection();
        boolean that_present_tripDetection = other.hasTripDetection();
        if ((this_present_tripDetection || that_present_tripDetection) &&
                (!this_present_tripDetection
                        || !that_present_tripDetection
                        || !this.tripDetection.isEqualTo(other.tripDetection))) {
            return false;
        }

        boolean this_present_eventDetection = hasEventDetection();
        boolean that_present_eventDetection = other.hasEventDetection();
        if ((this_present_eventDetection || that_present_eventDetection) &&
                (!this_present_eventDetection
                        || !that_present_eventDetection
                        || !this.eventDetection.equalsTo(other.eventDetection))) {
            return false;
        }

        boolean this_present_upload = hasUpload();
        boolean that_present_upload = other.hasUpload();
        if ((this_present_upload || that_present_upload) &&
                (!this_present_upload
                        || !that_present_upload
                        || !this.upload.isEqualTo(other.upload))) {
            return false;
        }

        boolean this_present_misc = hasMisc();
        boolean that_present_misc = other.hasMisc();
        if ((this_present_misc || that_present_misc) &&
                (!this_present_misc
                        || !that_present_misc
                        || !this.misc.isEqualTo(other.misc))) {
            return false;
        }

        boolean this_present_experimentId = hasExperimentId();
        boolean that_present_experimentId = other.hasExperimentId();
        if ((this_present_experimentId || that_present_experimentId) &&
                (!this_present_experimentId
                        || !that_present_experimentId
                        || !this.experimentId.equals(other.experimentId))) {
            return false;
        }

        return true;
    }


    /**
     * Builds a list of each field's presence flag, followed by its value when present, and hashes
     * that list. This follows the same presence rule as deepEquals. Example: an empty config
     * hashes a list of six false values.
     */
    @Override
    public int hashCode() {
        List<Object> list = new ArrayList<Object>();
        boolean present_sdkKey = hasSdkKey();
        list.add(present_sdkKey);
        if (present_sdkKey) {
            list.add(this.sdkKey);
        }
        boolean present_tripDetection = hasTripDetection();
        list.add(present_tripDetection);
        if (present_tripDetection) {
            list.add(this.tripDetection);
        }
        boolean present_eventDetection = hasEventDetection();
        list.add(present_eventDetection);
        if (present_eventDetection) {
            list.add(this.eventDetection);
        }
        boolean present_upload = hasUpload();
        list.add(present_upload);
        if (present_upload) {
            list.add(this.upload);
        }
        boolean present_misc = hasMisc();
        list.add(present_misc);
        if (present_misc) {
            list.add(this.misc);
        }
        boolean present_experimentId = hasExperimentId();
        list.add(present_experimentId);
        if (present_experimentId) {
            list.add(this.experimentId);
        }
        return list.hashCode();
    }


    /**
     * Lists only set fields, in id order, with first deciding whether a ", " separator is needed.
     * Example: only misc and experimentId set gives "SdkConfig(misc:..., experiment_id:...)". An
     * empty config prints "SdkConfig()".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("SdkConfig(");
        boolean first = true;

        if (hasSdkKey()) {
            sb.append("sdk_key:");
            if (this.sdkKey == null) {
                sb.append("null");
            } else {
                sb.append(this.sdkKey);
            }
            first = false;
        }
        if (hasTripDetection()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("trip_detection:");
            if (this.tripDetection == null) {
                sb.append("null");
            } else {
                sb.append(this.tripDetection);
            }
            first = false;
        }
        if (hasEventDetection()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("event_detection:");
            if (this.eventDetection == null) {
                sb.append("null");
            } else {
                sb.append(this.eventDetection);
            }
            first = false;
        }
        if (hasUpload()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("upload:");
            if (this.upload == null) {
                sb.append("null");
            } else {
                sb.append(this.upload);
            }
            first = false;
        }
        if (hasMisc()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("misc:");
            if (this.misc == null) {
                sb.append("null");
            } else {
                sb.append(this.misc);
            }
            first = false;
        }
        if (hasExperimentId()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("experiment_id:");
            if (this.experimentId == null) {
                sb.append("null");
            } else {
                sb.append(this.experimentId);
            }
        }
        sb.append(")");
        return sb.toString();
    }


    /**
     * Triggers validation only for nested configs that are present. The two string fields have no
     * checks, and a config with every field null passes. The standard scheme calls this after read
     * and before write.
     */
    public final void validate() {

        if (this.tripDetection != null) {
            TripDetectionSdkConfig.validate();
        }
        if (this.eventDetection != null) {
            this.eventDetection.validate();
        }
        if (this.upload != null) {
            UploadSdkConfig.validate();
        }
        if (this.misc != null) {
            MiscSdkConfig.validate();
        }
    }

}
