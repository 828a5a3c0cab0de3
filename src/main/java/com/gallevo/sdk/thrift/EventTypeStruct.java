/*
 * Wraps one optional ZDREventType value as a Thrift struct for serialization through either Thrift
 * scheme. The read and write methods pick a scheme factory from the static schemes map by the
 * protocol's scheme class. The standard scheme writes a tagged field, while the tuple scheme
 * writes a one-bit presence mask followed by the value. Both carry the enum as its i32 number. A
 * null eventType is the unset state, and copying, equality, hashing, ordering and toString all
 * depend on that check.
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

public class EventTypeStruct implements Serializable, Cloneable, Comparable<EventTypeStruct>, TBase<EventTypeStruct, EventTypeStruct._Fields> {
    /**
     * Struct name passed to writeStructBegin; the same string begins toString's output.
     */
    private static final TStruct STRUCT_DESC = new TStruct("ZDREventTypeStruct");

    /**
     * Descriptor for field id 1 with Thrift type code 8 (i32); the standard reader accepts field 1
     * only with this type.
     */
    private static final TField EVENT_TYPE_FIELD_DESC = new TField("eventType", (byte) 8, (short) 1);

    /**
     * The static block fills it with factories for StandardScheme and TupleScheme, the two keys
     * read and write can resolve.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
    public static final Map<EventTypeStruct._Fields, FieldMetaData> metaDataMap;
    private static final EventTypeStruct._Fields[] optionals;
    /**
     * Null means unset; isEventTypeSet is simply a non-null test on this field.
     */
    public ZDREventType eventType;

    /**
     * Connects the struct's only field to its Thrift id and name for fieldForId and the generic
     * accessors.
     */
    public enum _Fields implements TFieldIdEnum {
        EVENT_TYPE("eventType");

        /**
         * Name-to-constant index, built once when the enum is initialized.
         */
        private static final Map<String, EventTypeStruct._Fields> byName = new HashMap();
        private final short thriftFieldId = (short) 1;
        private final String fieldName;

        static {
            for (EventTypeStruct._Fields field : EnumSet.allOf(EventTypeStruct._Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Resolves only id 1; any other id yields null, so callers can tell the field is unknown.
         */
        public static EventTypeStruct._Fields findByThriftId(int fieldId) {
            return fieldId != 1 ? null : EVENT_TYPE;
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

    private static final class EventTypeStandardSchemeFactory implements SchemeFactory {
        private EventTypeStandardSchemeFactory() {
        }

        public IScheme getScheme() {
            return new EventTypeStandardScheme();
        }
    }

    private static final class EventTypeStandardScheme extends StandardScheme<EventTypeStruct> {
        private EventTypeStandardScheme() {
        }

        /**
         * Loops over incoming fields until the stop marker. A field 1 of type i32 becomes
         * eventType through ZDREventType.findByValue, while a field 1 with another type, or any
         * other id, is skipped. Example: field 5 (list), then field 1 (i32 2), then stop skips the
         * list and sets eventType from 2.
         */
        public void read(TProtocol iprot, EventTypeStruct struct) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                // Type code 0 is Thrift's stop marker, so a struct with no fields exits on the
                // first read.
                if (schemeField.type == (byte) 0) {
                    break;
                }
                switch (schemeField.id) {
                    case (short) 1:
                        if (schemeField.type != (byte) 8) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.eventType = ZDREventType.findByValue(iprot.readI32());
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                // Must close every field, read or skipped, to keep the protocol positioned at the
                // next field header.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            EventTypeStruct.validate();
        }

        /**
         * Writes the field header and value only when set; otherwise only the stop marker follows
         * the struct begin.
         */
        public void write(TProtocol oprot, EventTypeStruct struct) throws TException {
            EventTypeStruct.validate();
            oprot.writeStructBegin(EventTypeStruct.STRUCT_DESC);
            if (struct.eventType != null && struct.isEventTypeSet()) {
                oprot.writeFieldBegin(EventTypeStruct.EVENT_TYPE_FIELD_DESC);
                oprot.writeI32(struct.eventType.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static final class EventTypeTupleSchemeFactory implements SchemeFactory {
        private EventTypeTupleSchemeFactory() {
        }

        public IScheme getScheme() {
            return new EventTypeTupleScheme();
        }
    }

    private static final class EventTypeTupleScheme extends TupleScheme<EventTypeStruct> {
        private EventTypeTupleScheme() {
        }

        /**
         * Writes a presence bitmask and then the value; the order must mirror read, because the
         * tuple form carries no field ids.
         */
        public void write(TProtocol prot, EventTypeStruct struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            BitSet optionals = new BitSet();
            if (struct.isEventTypeSet()) {
                optionals.set(0);
            }
            // One bit wide because the struct has one optional field; bit 0 is eventType.
            oprot.writeBitSet(optionals, 1);
            if (struct.isEventTypeSet()) {
                oprot.writeI32(struct.eventType.getValue());
            }
        }

        public void read(TProtocol prot, EventTypeStruct struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // A clear bit 0 reads nothing further, leaving eventType unchanged on this instance.
            if (iprot.readBitSet(1).get(0)) {
                struct.eventType = ZDREventType.findByValue(iprot.readI32());
            }
        }
    }

    public EventTypeStruct() {
    }

    /**
     * A source without eventType leaves the new instance unset as well.
     */
    public EventTypeStruct(EventTypeStruct other) {
        if (other.isEventTypeSet()) {
            this.eventType = other.eventType;
        }
    }

    /**
     * Delegates to the copy constructor, which shares the enum constant.
     */
    public EventTypeStruct deepCopy() {
        return new EventTypeStruct(this);
    }

    /**
     * Makes eventType null again, so isEventTypeSet turns false and both writers skip the value.
     */
    public void clear() {
        this.eventType = null;
    }

    public final boolean isEventTypeSet() {
        return this.eventType != null;
    }

    /**
     * Passing null unsets the field; a non-null value is cast, so a wrong type throws
     * ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case EVENT_TYPE:
                if (value == null) {
                    this.eventType = null;
                    return;
                } else {
                    this.eventType = (ZDREventType) value;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Yields null when the field is unset.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case EVENT_TYPE:
                return this.eventType;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null argument throws IllegalArgumentException.
     */
    public boolean isSet(_Fields field) {
        if (field != null) {
            switch (field) {
                case EVENT_TYPE:
                    return isEventTypeSet();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Two unset instances are equal; a set instance equals another only when both hold equal enum
     * values.
     */
    public boolean equals(Object that) {
        if (that == null || !(that instanceof EventTypeStruct)) {
            return false;
        }
        EventTypeStruct other = (EventTypeStruct) that;
        boolean this_present_eventType = isEventTypeSet();
        boolean that_present_eventType = other.isEventTypeSet();
        if ((this_present_eventType || that_present_eventType) && !(this_present_eventType && that_present_eventType && this.eventType.equals(other.eventType))) {
            return false;
        }
        return true;
    }

    /**
     * Builds [present] or [present, number] and hashes the list, so equal structs give equal
     * hashes. Example: unset hashes as the list [false].
     */
    public int hashCode() {
        List<Object> list = new ArrayList();
        boolean present_eventType = isEventTypeSet();
        list.add(Boolean.valueOf(present_eventType));
        if (present_eventType) {
            list.add(Integer.valueOf(this.eventType.getValue()));
        }
        return list.hashCode();
    }

    /**
     * Compares presence first, and false orders before true, so an unset struct sorts ahead of a
     * set one; two set structs fall through to TBaseHelper's comparison of the enum values.
     */
    public int compareTo(EventTypeStruct other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isEventTypeSet()).compareTo(Boolean.valueOf(other.isEventTypeSet()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isEventTypeSet()) {
            lastComparison = TBaseHelper.compareTo(this.eventType, other.eventType);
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
     * Precondition: the protocol's getScheme must return StandardScheme or TupleScheme, since
     * those are the keys registered below.
     */
    public void read(TProtocol iprot) throws TException {
        ((SchemeFactory) schemes.get(iprot.getScheme())).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        ((SchemeFactory) schemes.get(oprot.getScheme())).getScheme().write(oprot, this);
    }

    /**
     * Prints "ZDREventTypeStruct()" when unset, or "ZDREventTypeStruct(eventType:" with the enum's
     * toString and a closing parenthesis when set.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("ZDREventTypeStruct(");
        if (isEventTypeSet()) {
            sb.append("eventType:");
            if (this.eventType == null) {
                sb.append("null");
            } else {
                sb.append(this.eventType);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Invoked before the standard write and after the standard read; it checks nothing, so an
     * unset value is accepted.
     */
    public static void validate() {
    }

    static {
        // The factories must be registered before read or write can dispatch.
        schemes.put(StandardScheme.class, new EventTypeStandardSchemeFactory());
        schemes.put(TupleScheme.class, new EventTypeTupleSchemeFactory());
        optionals = new _Fields[]{_Fields.EVENT_TYPE};
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
        // Requirement code 2 marks the field optional, and the enum metadata (type code 16) ties
        // it to ZDREventType.
        tmpMap.put(_Fields.EVENT_TYPE, new FieldMetaData("eventType", (byte) 2, new EnumMetaData((byte) 16, ZDREventType.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the unmodifiable metadata map globally under this class for Thrift's generic
        // field lookups.
        FieldMetaData.addStructMetaDataMap(EventTypeStruct.class, metaDataMap);
    }
}
