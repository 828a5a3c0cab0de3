/*
 * Holds two optional boolean accident settings and moves them over Thrift protocols. Each value
 * sits in a public field next to a bit in __isset_bitfield, and only that bit decides whether the
 * field counts as present: equality, hashing, ordering, toString and both wire schemes read the
 * bit, never the bare value. Assigning a public field directly does not set its bit, so that value
 * is ignored until the matching ...IsSet(true) call. read and write choose a scheme by the
 * protocol's scheme class. The standard scheme writes tagged fields with ids 1 and 2, and the
 * tuple scheme writes a two-bit presence mask followed by the set values in id order.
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
 * Accident detection settings (EventDetectionSdkConfig field 3, accident_config).
 */
public class SdkSettings implements Serializable, Cloneable, Comparable, TBase {
    /**
     * Struct name that the standard scheme passes to writeStructBegin.
     */
    private static final TStruct STRUCT_DESC = new TStruct("SdkSettings");

    /**
     * Header for id 1. The standard reader matches incoming fields by id, so this id must agree
     * with SdkSettingsField and with the bit order the tuple scheme uses.
     */
    private static final TField ACCIDENT_CANDIDATE_DEBUG_ENABLED_FIELD_DESC = new TField("accident_candidate_debug_enabled", (byte) 2, (short) 1);
    private static final TField UPLOAD_ON_HIGH_IMPULSE_FIELD_DESC = new TField("upload_on_high_impulse", (byte) 2, (short) 2);

    /**
     * Maps a protocol's scheme class to the factory that does the encoding. read and write look up
     * iprot.getScheme() here, so a protocol reporting any other class gets null from get and the
     * call fails with NullPointerException.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemeFactories = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    static {
        schemeFactories.put(StandardScheme.class, new SdkSettingsStandardSchemeFactory());
        schemeFactories.put(TupleScheme.class, new SdkSettingsTupleSchemeFactory());
    }

    /**
     * Raw value, false by default, and meaningful only while bit 0 of __isset_bitfield is set.
     */
    public boolean accidentCandidateDebugEnabled;
    /**
     * Raw value, false by default, and meaningful only while bit 1 of __isset_bitfield is set.
     */
    public boolean uploadOnHighImpulse;

    /**
     * Ties each Thrift id to its wire name. findByThriftId maps ids back to constants, and
     * fieldForId relies on it.
     */
    public enum SdkSettingsField implements TFieldIdEnum {
        ACCIDENT_CANDIDATE_DEBUG_ENABLED((short)1, "accident_candidate_debug_enabled"),
        UPLOAD_ON_HIGH_IMPULSE((short)2, "upload_on_high_impulse");

        private static final Map<String, SdkSettingsField> BY_NAME = new HashMap<String, SdkSettingsField>();

        static {
            for (SdkSettingsField field : EnumSet.allOf(SdkSettingsField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the field constant that matches fieldId, or null if it is not found.
         */
        public static SdkSettingsField findByThriftId(int fieldId) {
            // Any id other than 1 or 2, including 0 or a negative one, returns null instead of
            // throwing.
            switch (fieldId) {
                case 1:
                    return ACCIDENT_CANDIDATE_DEBUG_ENABLED;
                case 2:
                    return UPLOAD_ON_HIGH_IMPULSE;
                default:
                    return null;
            }
        }

        private final short thriftId;
        private final String fieldName;

        SdkSettingsField(short thriftId, String fieldName) {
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
    private static final int __ACCIDENTCANDIDATEDEBUGENABLED_ISSET_ID = 0;
    /**
     * Bit positions in __isset_bitfield: 0 is accidentCandidateDebugEnabled and 1 is
     * uploadOnHighImpulse.
     */
    private static final int __UPLOADONHIGHIMPULSE_ISSET_ID = 1;
    /**
     * Presence mask. It starts at 0, so a new instance has neither field present. With both fields
     * set it holds 3, and with only uploadOnHighImpulse set it holds 2.
     */
    private byte __isset_bitfield = 0;
    private static final SdkSettingsField[] optionals = {SdkSettingsField.ACCIDENT_CANDIDATE_DEBUG_ENABLED, SdkSettingsField.UPLOAD_ON_HIGH_IMPULSE};
    /**
     * Read-only metadata marking both fields OPTIONAL and BOOL. It is also registered with
     * FieldMetaData under SdkSettings.class so generic Thrift code can look it up.
     */
    public static final Map<SdkSettingsField, FieldMetaData> metaDataMap;

    static {
        Map<SdkSettingsField, FieldMetaData> tmpMap = new EnumMap<SdkSettingsField, FieldMetaData>(SdkSettingsField.class);
        tmpMap.put(SdkSettingsField.ACCIDENT_CANDIDATE_DEBUG_ENABLED, new FieldMetaData("accident_candidate_debug_enabled", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(SdkSettingsField.UPLOAD_ON_HIGH_IMPULSE, new FieldMetaData("upload_on_high_impulse", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.BOOL)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(SdkSettings.class, metaDataMap);
    }

    public SdkSettings() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public SdkSettings(SdkSettings other) {
        // The mask is copied together with the values so presence carries over. Both fields are
        // primitives, so the copy shares no state with other.
        __isset_bitfield = other.__isset_bitfield;
        this.accidentCandidateDebugEnabled = other.accidentCandidateDebugEnabled;
        this.uploadOnHighImpulse = other.uploadOnHighImpulse;
    }

    @Override
    public TBase deepCopy() {
        return new SdkSettings(this);
    }

    @Override
    public void clear() {
        // Clears each bit and also resets each value, so a cleared instance equals a freshly
        // constructed one.
        setAccidentCandidateDebugEnabledIsSet(false);
        this.accidentCandidateDebugEnabled = false;
        setUploadOnHighImpulseIsSet(false);
        this.uploadOnHighImpulse = false;
    }

    /** Returns true if field accidentCandidateDebugEnabled is set (has been assigned a value) and false otherwise */
    public final boolean isSetAccidentCandidateDebugEnabled() {
        return EncodingUtils.testBit(__isset_bitfield, __ACCIDENTCANDIDATEDEBUGENABLED_ISSET_ID);
    }

    public final void setAccidentCandidateDebugEnabledIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ACCIDENTCANDIDATEDEBUGENABLED_ISSET_ID, value);
    }

    /** Returns true if field uploadOnHighImpulse is set (has been assigned a value) and false otherwise */
    public final boolean isSetUploadOnHighImpulse() {
        return EncodingUtils.testBit(__isset_bitfield, __UPLOADONHIGHIMPULSE_ISSET_ID);
    }

    public final void setUploadOnHighImpulseIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __UPLOADONHIGHIMPULSE_ISSET_ID, value);
    }

    @Override
    public void setFieldValue(TFieldIdEnum fieldId, Object value) {
        // A field id belonging to another struct throws ClassCastException here, and a null id
        // makes the switch throw NullPointerException.
        SdkSettingsField field = (SdkSettingsField) fieldId;
        switch (field) {
            case ACCIDENT_CANDIDATE_DEBUG_ENABLED:
                // A null value only clears the presence bit. The old boolean stays in the field,
                // but equals, hashCode, compareTo, toString and both writers ignore it. A
                // non-Boolean value throws ClassCastException at the cast.
                if (value == null) {
                    setAccidentCandidateDebugEnabledIsSet(false);
                } else {
                    this.accidentCandidateDebugEnabled = (Boolean) value;
                    setAccidentCandidateDebugEnabledIsSet(true);
                }
                break;

            case UPLOAD_ON_HIGH_IMPULSE:
                if (value == null) {
                    setUploadOnHighImpulseIsSet(false);
                } else {
                    this.uploadOnHighImpulse = (Boolean) value;
                    setUploadOnHighImpulseIsSet(true);
                }
                break;

        }
    }

    @Override
    public Object getFieldValue(TFieldIdEnum fieldId) {
        SdkSettingsField field = (SdkSettingsField) fieldId;
        switch (field) {
            case ACCIDENT_CANDIDATE_DEBUG_ENABLED:
                // Returns the boxed value whether or not the field is set, so an unset field reads
                // as false; use isSet to tell the two cases apart.
                return this.accidentCandidateDebugEnabled;

            case UPLOAD_ON_HIGH_IMPULSE:
                return this.uploadOnHighImpulse;

        }
        throw new IllegalStateException();
    }

    /** Returns true if field field is set (has been assigned a value) and false otherwise */
    @Override
    public boolean isSet(TFieldIdEnum fieldId) {
        SdkSettingsField field = (SdkSettingsField) fieldId;
        // Null is rejected explicitly here, unlike in setFieldValue and getFieldValue.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case ACCIDENT_CANDIDATE_DEBUG_ENABLED:
                return isSetAccidentCandidateDebugEnabled();
            case UPLOAD_ON_HIGH_IMPULSE:
                return isSetUploadOnHighImpulse();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof SdkSettings))
            return false;
        return this.equalsTo((SdkSettings) obj);
    }

    public boolean equalsTo(SdkSettings that) {
        if (that == null)
            return false;

        // A field matches when neither side has it set, or when both have it set with the same
        // value. One set and one unset is unequal even if the stored booleans agree: a new
        // instance differs from one after setFieldValue(ACCIDENT_CANDIDATE_DEBUG_ENABLED, false).
        boolean this_present_accidentCandidateDebugEnabled = true && this.isSetAccidentCandidateDebugEnabled();
        boolean that_present_accidentCandidateDebugEnabled = true && that.isSetAccidentCandidateDebugEnabled();
        if (this_present_accidentCandidateDebugEnabled || that_present_accidentCandidateDebugEnabled) {
            if (!(this_present_accidentCandidateDebugEnabled && that_present_accidentCandidateDebugEnabled))
                return false;
            if (this.accidentCandidateDebugEnabled != that.accidentCandidateDebugEnabled)
                return false;
        }

        boolean this_present_uploadOnHighImpulse = true && this.isSetUploadOnHighImpulse();
        boolean that_present_uploadOnHighImpulse = true && that.isSetUploadOnHighImpulse();
        if (this_present_uploadOnHighImpulse || that_present_uploadOnHighImpulse) {
            if (!(this_present_uploadOnHighImpulse && that_present_uploadOnHighImpulse))
                return false;
            if (this.uploadOnHighImpulse != that.uploadOnHighImpulse)
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the presence flags plus the values of set fields only, mirroring equalsTo so that
        // equal instances hash alike. For a new instance the list is [false, false], and
        // List.hashCode gives 31*(31*1+1237)+1237 = 40545.
        List<Object> list = new ArrayList<Object>();

        boolean present_accidentCandidateDebugEnabled = true && (isSetAccidentCandidateDebugEnabled());
        list.add(present_accidentCandidateDebugEnabled);
        if (present_accidentCandidateDebugEnabled)
            list.add(accidentCandidateDebugEnabled);

        boolean present_uploadOnHighImpulse = true && (isSetUploadOnHighImpulse());
        list.add(present_uploadOnHighImpulse);
        if (present_uploadOnHighImpulse)
            list.add(uploadOnHighImpulse);

        return list.hashCode();
    }

    @Override
    public int compareTo(Object other) {
        SdkSettings typedOther = (SdkSettings)other;
        // Instances of different classes, such as a subclass, are ordered by class name. A
        // non-SdkSettings argument throws ClassCastException at the cast, and null throws
        // NullPointerException at getClass.
        if (!this.getClass().equals(typedOther.getClass())) {
            return this.getClass().getName().compareTo(typedOther.getClass().getName());
        }

        int lastComparison = 0;

        // Fields are compared in id order. An unset field sorts before a set one, and values are
        // compared only when both sides have the field set. Example: this unset and other set
        // returns -1 at once.
        lastComparison = Boolean.valueOf(isSetAccidentCandidateDebugEnabled()).compareTo(typedOther.isSetAccidentCandidateDebugEnabled());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAccidentCandidateDebugEnabled()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.accidentCandidateDebugEnabled, typedOther.accidentCandidateDebugEnabled);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUploadOnHighImpulse()).compareTo(typedOther.isSetUploadOnHighImpulse());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUploadOnHighImpulse()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.uploadOnHighImpulse, typedOther.uploadOnHighImpulse);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public TFieldIdEnum fieldForId(int fieldId) {
        return SdkSettingsField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Delegates to the scheme that matches the protocol; the factory builds a new scheme
        // object on every call.
        schemeFactories.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        schemeFactories.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Lists only set fields, separated by commas. A new instance prints SdkSettings(), and one
        // with only uploadOnHighImpulse true prints SdkSettings(upload_on_high_impulse:true).
        StringBuilder sb = new StringBuilder("SdkSettings(");
        boolean first = true;

        if (isSetAccidentCandidateDebugEnabled()) {
            sb.append("accident_candidate_debug_enabled:");
            sb.append(this.accidentCandidateDebugEnabled);
            first = false;
        }
        if (isSetUploadOnHighImpulse()) {
            if (!first) sb.append(", ");
            sb.append("upload_on_high_impulse:");
            sb.append(this.uploadOnHighImpulse);
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks because both fields are optional; read and write still call it.
     */
    public static void validate() {
    }

    private static class SdkSettingsStandardSchemeFactory implements SchemeFactory {
        public SdkSettingsStandardScheme getScheme() {
            return new SdkSettingsStandardScheme();
        }
    }

    private static class SdkSettingsStandardScheme extends StandardScheme<SdkSettings> {

        @Override
        public void read(TProtocol iprot, SdkSettings struct) throws TException {
            TField schemeField;
            // Reading only ever sets presence bits. Reading into a reused instance therefore keeps
            // any earlier set field that the input omits.
            iprot.readStructBegin();
            // Reads field headers until STOP. Fields are accepted in any order, and a repeated id
            // overwrites the earlier value.
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 1: // ACCIDENT_CANDIDATE_DEBUG_ENABLED
                        // A field with the expected id but a different type is skipped instead of
                        // failing, so the struct field keeps its prior state.
                        if (schemeField.type == TType.BOOL) {
                            struct.accidentCandidateDebugEnabled = iprot.readBool();
                            struct.setAccidentCandidateDebugEnabledIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 2: // UPLOAD_ON_HIGH_IMPULSE
                        if (schemeField.type == TType.BOOL) {
                            struct.uploadOnHighImpulse = iprot.readBool();
                            struct.setUploadOnHighImpulseIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    // Unknown ids are skipped, so data from a peer that sends extra fields still
                    // decodes.
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            SdkSettings.validate();
        }

        @Override
        public void write(TProtocol oprot, SdkSettings struct) throws TException {
            SdkSettings.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            // Unset fields are omitted entirely, and a STOP marker ends the struct.
            if (struct.isSetAccidentCandidateDebugEnabled()) {
                oprot.writeFieldBegin(ACCIDENT_CANDIDATE_DEBUG_ENABLED_FIELD_DESC);
                oprot.writeBool(struct.accidentCandidateDebugEnabled);
                oprot.writeFieldEnd();
            }
            if (struct.isSetUploadOnHighImpulse()) {
                oprot.writeFieldBegin(UPLOAD_ON_HIGH_IMPULSE_FIELD_DESC);
                oprot.writeBool(struct.uploadOnHighImpulse);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class SdkSettingsTupleSchemeFactory implements SchemeFactory {
        public SdkSettingsTupleScheme getScheme() {
            return new SdkSettingsTupleScheme();
        }
    }

    private static class SdkSettingsTupleScheme extends TupleScheme<SdkSettings> {

        @Override
        public void write(TProtocol prot, SdkSettings struct) throws TException {
            // The cast throws ClassCastException when the protocol is not a TTupleProtocol.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit 0 marks accidentCandidateDebugEnabled and bit 1 marks uploadOnHighImpulse. The
            // mask is written in 2 bits, and the values follow in the same order. Example: with
            // only uploadOnHighImpulse set, the writer emits a mask with bit 1 and then one
            // boolean.
            BitSet optionals = new BitSet();
            if (struct.isSetAccidentCandidateDebugEnabled()) {
                optionals.set(0);
            }
            if (struct.isSetUploadOnHighImpulse()) {
                optionals.set(1);
            }
            oprot.writeBitSet(optionals, 2);
            if (struct.isSetAccidentCandidateDebugEnabled()) {
                oprot.writeBool(struct.accidentCandidateDebugEnabled);
            }
            if (struct.isSetUploadOnHighImpulse()) {
                oprot.writeBool(struct.uploadOnHighImpulse);
            }
        }

        @Override
        public void read(TProtocol prot, SdkSettings struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Tuple data carries no ids or types. The reader must consume exactly the 2-bit mask
            // and then the values in the writer's order, so adding or reordering fields on only
            // one side misaligns the stream.
            BitSet incoming = iprot.readBitSet(2);
            if (incoming.get(0)) {
                struct.accidentCandidateDebugEnabled = iprot.readBool();
                struct.setAccidentCandidateDebugEnabledIsSet(true);
            }
            if (incoming.get(1)) {
                struct.uploadOnHighImpulse = iprot.readBool();
                struct.setUploadOnHighImpulseIsSet(true);
            }
        }
    }

}
