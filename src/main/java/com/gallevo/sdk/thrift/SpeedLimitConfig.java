/*
 * Represents a Thrift struct with no fields that still reads, writes, copies and compares like any
 * other struct. Its field enum has no constants and its metadata map is empty, so every
 * field-level accessor ends in an exception. Every instance is equal to every other, hashes to 1,
 * and compares as 0 against another SpeedLimitConfig. The standard scheme skips all incoming
 * fields until STOP and writes an empty struct, while the tuple scheme writes and reads nothing.
 */
package com.gallevo.sdk.thrift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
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
 * Speeding settings (EventDetectionSdkConfig field 4, speeding_config). No field of it is read, so
 * it has none; fields sent by a peer are skipped.
 */
public class SpeedLimitConfig implements Serializable, Cloneable, Comparable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("SpeedLimitConfig");

    /**
     * Same dispatch as in other structs: read and write look up the protocol's scheme class here,
     * and a protocol reporting another class gets null and fails with NullPointerException.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemeFactories = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    static {
        schemeFactories.put(StandardScheme.class, new SpeedLimitConfigStandardSchemeFactory());
        schemeFactories.put(TupleScheme.class, new SpeedLimitConfigTupleSchemeFactory());
    }

    /**
     * Declares no constants, so no value of this type exists except null. The constructor never
     * runs, and the BY_NAME loop has nothing to add.
     */
    public enum SpeedLimitConfigField implements TFieldIdEnum {
        ;

        private static final Map<String, SpeedLimitConfigField> BY_NAME = new HashMap<String, SpeedLimitConfigField>();

        static {
            for (SpeedLimitConfigField field : EnumSet.allOf(SpeedLimitConfigField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the field constant that matches fieldId, or null if it is not found.
         */
        public static SpeedLimitConfigField findByThriftId(int fieldId) {
            // Every id, valid or not, returns null, so fieldForId never yields a field.
            switch (fieldId) {
                default:
                    return null;
            }
        }

        private final short thriftId;
        private final String fieldName;

        SpeedLimitConfigField(short thriftId, String fieldName) {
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

    public static final Map<SpeedLimitConfigField, FieldMetaData> metaDataMap;

    static {
        // Registers an empty map, so generic Thrift metadata lookups for this class find an entry
        // that lists no fields.
        Map<SpeedLimitConfigField, FieldMetaData> tmpMap = new EnumMap<SpeedLimitConfigField, FieldMetaData>(SpeedLimitConfigField.class);
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(SpeedLimitConfig.class, metaDataMap);
    }

    public SpeedLimitConfig() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public SpeedLimitConfig(SpeedLimitConfig other) {
    }

    @Override
    public TBase deepCopy() {
        // A new instance is already a full copy because the struct holds no state.
        return new SpeedLimitConfig(this);
    }

    @Override
    public void clear() {
    }

    @Override
    public void setFieldValue(TFieldIdEnum fieldId, Object value) {
        // A field id belonging to another struct throws ClassCastException here. With no constants
        // to match, no call can change state.
        SpeedLimitConfigField field = (SpeedLimitConfigField) fieldId;
        switch (field) {
        }
    }

    @Override
    public Object getFieldValue(TFieldIdEnum fieldId) {
        // Never returns normally. A foreign field id fails the cast, and any other argument ends
        // in an exception, at the latest the IllegalStateException below.
        SpeedLimitConfigField field = (SpeedLimitConfigField) fieldId;
        switch (field) {
        }
        throw new IllegalStateException();
    }

    /** Returns true if field field is set (has been assigned a value) and false otherwise */
    @Override
    public boolean isSet(TFieldIdEnum fieldId) {
        SpeedLimitConfigField field = (SpeedLimitConfigField) fieldId;
        // Null throws IllegalArgumentException, and any non-null argument has already failed the
        // cast above, so isSet never returns.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof SpeedLimitConfig))
            return false;
        return this.equalsTo((SpeedLimitConfig) obj);
    }

    public boolean equalsTo(SpeedLimitConfig that) {
        // Any two instances are equal because there are no fields to differ.
        return that != null;
    }

    @Override
    public int hashCode() {
        // An empty list hashes to 1, so every instance hashes to 1, which stays consistent with
        // equalsTo.
        List<Object> list = new ArrayList<Object>();

        return list.hashCode();
    }

    @Override
    public int compareTo(Object other) {
        SpeedLimitConfig typedOther = (SpeedLimitConfig)other;
        // The same class gives 0, so only a subclass instance is ordered, by class name. Null
        // throws NullPointerException here, and other types throw ClassCastException at the cast.
        if (!this.getClass().equals(typedOther.getClass())) {
            return this.getClass().getName().compareTo(typedOther.getClass().getName());
        }

        return 0;
    }

    @Override
    public TFieldIdEnum fieldForId(int fieldId) {
        return SpeedLimitConfigField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        schemeFactories.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        schemeFactories.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        return "SpeedLimitConfig()";
    }

    public static void validate() {
    }

    private static class SpeedLimitConfigStandardSchemeFactory implements SchemeFactory {
        public SpeedLimitConfigStandardScheme getScheme() {
            return new SpeedLimitConfigStandardScheme();
        }
    }

    private static class SpeedLimitConfigStandardScheme extends StandardScheme<SpeedLimitConfig> {

        @Override
        public void read(TProtocol iprot, SpeedLimitConfig struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                // Every field is skipped whatever its id or type, so a peer that sends fields
                // still decodes to an empty instance.
                TProtocolUtil.skip(iprot, schemeField.type);
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            SpeedLimitConfig.validate();
        }

        @Override
        public void write(TProtocol oprot, SpeedLimitConfig struct) throws TException {
            SpeedLimitConfig.validate();

            // Output is just the struct markers and STOP, with no fields between them.
            oprot.writeStructBegin(STRUCT_DESC);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class SpeedLimitConfigTupleSchemeFactory implements SchemeFactory {
        public SpeedLimitConfigTupleScheme getScheme() {
            return new SpeedLimitConfigTupleScheme();
        }
    }

    private static class SpeedLimitConfigTupleScheme extends TupleScheme<SpeedLimitConfig> {

        @Override
        public void write(TProtocol prot, SpeedLimitConfig struct) throws TException {
            // The cast only checks that a TTupleProtocol is in use. No bytes are written, and the
            // tuple reader consumes none, so both sides agree on an empty encoding.
            TTupleProtocol oprot = (TTupleProtocol) prot;
        }

        @Override
        public void read(TProtocol prot, SpeedLimitConfig struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
        }
    }

}
