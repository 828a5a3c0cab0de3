/*
 * Holds an event-detection settings record with four optional parts and moves it to and from
 * Thrift protocols: a map from event type to a string, a list of event-type records, and two
 * nested settings records. A field counts as set exactly when it is non-null, and equality,
 * ordering, hashing, printing and both serializers all rely on those null checks. read and write
 * look up a scheme factory by the protocol's scheme class. The standard scheme writes tagged
 * fields with ids and type codes, and the tuple scheme writes a four-bit presence mask followed by
 * bare values. The default constructor and clear both leave the event map set to an empty map.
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
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class EventDetectionSdkConfig implements Serializable, Cloneable, Comparable, TBase {
    /**
     * Keyed by scheme class. read and write fetch the factory that matches the protocol's
     * getScheme(). A protocol reporting any other scheme class gets null here, and the chained
     * getScheme() call then throws a NullPointerException.
     */
    private static final Map<Class<? extends IScheme>,
                             SchemeFactory> schemeFactories = new HashMap<Class<? extends IScheme>,
                                                                          SchemeFactory>();
    /**
     * Per-field metadata, filled once in the static block and exposed read-only. It is also
     * registered under this class with FieldMetaData.
     */
    public static final Map<Fields, FieldMetaData> metaDataMap;
    private static final TStruct STRUCT_DESC =
        new TStruct("EventDetectionSdkConfig");
    /**
     * Field descriptors that the standard scheme writes before each field's value, holding the
     * name, type code and field id. The ids 1 to 4 must match the case labels in the standard read
     * and the ids in the Fields enum.
     */
    private static final TField ACCIDENT_CONFIG_FIELD_DESC =
        new TField("accident_config", (byte)12, (short)3);
    /**
     * Lists the four field identifiers in id order.
     */
    private static final Fields[] allFields = new Fields[]{Fields.ENABLED_EVENTS, Fields.ENABLED_EVENT_TYPES, Fields.ACCIDENT_CONFIG, Fields.SPEEDING_CONFIG};
    private static final TField ENABLED_EVENTS_FIELD_DESC =
        new TField("enabled_events", (byte)13, (short)1);
    private static final TField ENABLED_EVENT_TYPES_FIELD_DESC =
        new TField("enabled_event_types", (byte)15, (short)2);
    private static final TField SPEEDING_CONFIG_FIELD_DESC =
        new TField("speeding_config", (byte)12, (short)4);
    /**
     * Public fields may be assigned directly. Assigning null unsets a field, because every isSet
     * method is only a null check.
     */
    public SdkSettings accidentConfig;
    /**
     * Keys go on the wire as the enum's int value and come back through ZDREventType.findByValue.
     */
    public Map<ZDREventType, String> enabledEvents;
    public List<EventTypeStruct> enabledEventTypes;
    public SpeedLimitConfig speedingConfig;

    static {
      schemeFactories.put(StandardScheme.class, new EventDetectionSdkConfigStandardSchemeFactory((byte)0));
      schemeFactories.put(TupleScheme.class, new EventDetectionSdkConfigTupleSchemeFactory((byte)0));
      // EnumMap iterates in Fields declaration order, which is also id order.
      Map<Fields, FieldMetaData> tmpMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
      tmpMap.put(Fields.ENABLED_EVENTS,
          new FieldMetaData("enabled_events", (byte)2,
              new MapMetaData((byte)13, new EnumMetaData((byte)16, ZDREventType.class),
                  new FieldValueMetaData((byte)11))));
      tmpMap.put(Fields.ENABLED_EVENT_TYPES,
          new FieldMetaData("enabled_event_types", (byte)2,
              new ListMetaData((byte)15, new StructMetaData((byte)12, EventTypeStruct.class))));
      tmpMap.put(Fields.ACCIDENT_CONFIG,
          new FieldMetaData("accident_config", (byte)2,
              new StructMetaData((byte)12, SdkSettings.class)));
      tmpMap.put(Fields.SPEEDING_CONFIG,
          new FieldMetaData("speeding_config", (byte)2,
              new StructMetaData((byte)12, SpeedLimitConfig.class)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(EventDetectionSdkConfig.class, metaDataMap);
    }

    /**
     * enabledEvents starts as an empty map, so a new instance reports that field as set and write
     * emits an empty map for it. The other three fields stay null and unset.
     */
    public EventDetectionSdkConfig() {
        this.enabledEvents = new HashMap<ZDREventType, String>();
    }

    /**
     * Copies only the fields that are set on other. Unset ones stay null here, and that includes
     * enabledEvents, which the default constructor would have filled. Map entries are put into a
     * new HashMap, so later puts on either map leave the other alone, but the key and value
     * objects are shared. List elements and the two nested records are rebuilt through their own
     * copy constructors.
     */
    public EventDetectionSdkConfig(
      EventDetectionSdkConfig other) {
      if (other.isSetEnabledEvents()) {
        Map<ZDREventType, String> __this__enabledEvents =
            new HashMap<ZDREventType, String>(other.enabledEvents.size());
        for (Map.Entry<ZDREventType, String> other_element :
           other.enabledEvents.entrySet()) {
          ZDREventType other_element_key = other_element.getKey();
          String other_element_value = other_element.getValue();
          __this__enabledEvents.put(other_element_key, other_element_value);
        }
        this.enabledEvents = __this__enabledEvents;
      }
      if (other.isSetEnabledEventTypes()) {
        List<EventTypeStruct> __this__enabledEventTypes =
            new ArrayList<EventTypeStruct>(other.enabledEventTypes.size());
        for (EventTypeStruct other_element : other.enabledEventTypes) {
          __this__enabledEventTypes.add(new EventTypeStruct(other_element));
         }
        this.enabledEventTypes = __this__enabledEventTypes;
      }
      if (other.isSetAccidentConfig())
        this.accidentConfig = new SdkSettings(other.accidentConfig);

      if (other.isSetSpeedingConfig())
        this.speedingConfig = new SpeedLimitConfig(other.speedingConfig);
    }

    /**
     * Resets to the same state the default constructor gives: an empty event map, with the other
     * three fields unset.
     */
    public void clear() {
      this.enabledEvents = new HashMap<ZDREventType, String>();
      this.enabledEventTypes = null;
      this.accidentConfig = null;
      this.speedingConfig = null;
     }

    /**
     * Compares field by field in id order. For each field an unset value sorts before a set one,
     * because Boolean false compares below true, and values are compared with TBaseHelper only
     * when both sides are set. Example: if the event maps are equal and this has no event-type
     * list while other has one, the result is negative before the nested records are looked at.
     * The cast throws ClassCastException for any other argument type, and the class-name check
     * matters only when a subclass is involved.
     */
    public int compareTo(Object other) {
      EventDetectionSdkConfig typedOther = (EventDetectionSdkConfig)other;
      int lastComparison = 0;
      if (!getClass().equals(typedOther.getClass())) {
        return getClass().getName().compareTo(typedOther.getClass().getName());
      }
      lastComparison = Boolean.valueOf(isSetEnabledEvents()).compareTo(typedOther.isSetEnabledEvents());
      if (lastComparison != 0) {
        return lastComparison;
      }
      if (isSetEnabledEvents()) {
        lastComparison = TBaseHelper.compareTo(this.enabledEvents, typedOther.enabledEvents);
        if (lastComparison != 0) {
          return lastComparison;
        }
      }
      lastComparison = Boolean.valueOf(isSetEnabledEventTypes()).compareTo(typedOther.isSetEnabledEventTypes());
      if (lastComparison != 0) {
        return lastComparison;
      }
      if (isSetEnabledEventTypes()) {
        lastComparison = TBaseHelper.compareTo(this.enabledEventTypes, typedOther.enabledEventTypes);
        if (lastComparison != 0) {
          return lastComparison;
        }
      }
      lastComparison = Boolean.valueOf(isSetAccidentConfig()).compareTo(typedOther.isSetAccidentConfig());
      if (lastComparison != 0) {
        return lastComparison;
      }
      if (isSetAccidentConfig()) {
        lastComparison = TBaseHelper.compareTo(this.accidentConfig, typedOther.accidentConfig);
        if (lastComparison != 0) {
          return lastComparison;
        }
      }
      lastComparison = Boolean.valueOf(isSetSpeedingConfig()).compareTo(typedOther.isSetSpeedingConfig());
      if (lastComparison != 0) {
        return lastComparison;
      }
      if (isSetSpeedingConfig()) {
        lastComparison = TBaseHelper.compareTo(this.speedingConfig, typedOther.speedingConfig);
        if (lastComparison != 0) {
          return lastComparison;
        }
      }
      return 0;
    }

    /**
     * Builds the copy with the copy constructor, so unset fields stay unset in the copy.
     */
    public TBase deepCopy() {
      return new EventDetectionSdkConfig(this);
    }

    /**
     * Any object that is not an EventDetectionSdkConfig, including null, is unequal.
     */
    public boolean equals(Object that) {
      if (that == null)
        return false;
      if (that instanceof EventDetectionSdkConfig)
        return equalsTo((EventDetectionSdkConfig)that);
      return false;
    }

    /**
     * Two records are equal when each field is either unset on both or set on both with equal
     * values. The map and list use their own equals, and the nested records use equalsTo. An empty
     * event map counts as set, so it differs from a null one.
     */
    public final boolean equalsTo(EventDetectionSdkConfig that) {
      if (that == null)
        return false;
      boolean this_present_enabledEvents = isSetEnabledEvents();
      boolean that_present_enabledEvents = that.isSetEnabledEvents();
      if (this_present_enabledEvents || that_present_enabledEvents) {
        if (!(this_present_enabledEvents && that_present_enabledEvents))
          return false;
        if (!this.enabledEvents.equals(that.enabledEvents))
          return false;
      }
      boolean this_present_enabledEventTypes = isSetEnabledEventTypes();
      boolean that_present_enabledEventTypes = that.isSetEnabledEventTypes();
      if (this_present_enabledEventTypes || that_present_enabledEventTypes) {
        if (!(this_present_enabledEventTypes && that_present_enabledEventTypes))
          return false;
        if (!this.enabledEventTypes.equals(that.enabledEventTypes))
          return false;
      }
      boolean this_present_accidentConfig = isSetAccidentConfig();
      boolean that_present_accidentConfig = that.isSetAccidentConfig();
      if (this_present_accidentConfig || that_present_accidentConfig) {
        if (!(this_present_accidentConfig && that_present_accidentConfig))
          return false;
        if (!this.accidentConfig.equalsTo(that.accidentConfig))
          return false;
      }
      boolean this_present_speedingConfig = isSetSpeedingConfig();
      boolean that_present_speedingConfig = that.isSetSpeedingConfig();
      if (this_present_speedingConfig || that_present_speedingConfig) {
        if (!(this_present_speedingConfig && that_present_speedingConfig))
          return false;
        if (!this.speedingConfig.equalsTo(that.speedingConfig))
          return false;
      }
      return true;
    }

    /**
     * Returns null for any id outside 1 to 4.
     */
    public TFieldIdEnum fieldForId(int fieldId) {
      return Fields.findByThriftId(fieldId);
    }

    /**
     * The cast throws ClassCastException for a TFieldIdEnum of another type. Values are returned
     * as stored, so the caller gets the live map or list.
     */
    public Object getFieldValue(TFieldIdEnum field) {
      switch ((Fields)field) {
      case ENABLED_EVENTS:
        return this.enabledEvents;

      case ENABLED_EVENT_TYPES:
        return this.enabledEventTypes;

      case ACCIDENT_CONFIG:
        return this.accidentConfig;

      case SPEEDING_CONFIG:
        return this.speedingConfig;
      }
      throw new IllegalStateException();
    }

    /**
     * Hashes a list of presence flags interleaved with the values that are set, following the same
     * field order and presence rules as equalsTo. Example: a freshly constructed instance hashes
     * the list [true, {}, false, false, false].
     */
    public int hashCode() {
      List list = new ArrayList();
      boolean present_enabledEvents = isSetEnabledEvents();
      list.add(Boolean.valueOf(present_enabledEvents));
      if (present_enabledEvents)
        list.add(this.enabledEvents);
      boolean present_enabledEventTypes = isSetEnabledEventTypes();
      list.add(Boolean.valueOf(present_enabledEventTypes));
      if (present_enabledEventTypes)
        list.add(this.enabledEventTypes);
      boolean present_accidentConfig = isSetAccidentConfig();
      list.add(Boolean.valueOf(present_accidentConfig));
      if (present_accidentConfig)
        list.add(this.accidentConfig);
      boolean present_speedingConfig = isSetSpeedingConfig();
      list.add(Boolean.valueOf(present_speedingConfig));
      if (present_speedingConfig)
        list.add(this.speedingConfig);
      return list.hashCode();
    }

    /**
     * A null field is rejected with IllegalArgumentException before the switch. Otherwise the call
     * delegates to the per-field null checks.
     */
    public boolean isSet(TFieldIdEnum field) {
      if (field == null) {
        throw new IllegalArgumentException();
      }
      switch ((Fields)field) {
      case ENABLED_EVENTS:
        return isSetEnabledEvents();
      case ENABLED_EVENT_TYPES:
        return isSetEnabledEventTypes();
      case ACCIDENT_CONFIG:
        return isSetAccidentConfig();
      case SPEEDING_CONFIG:
        return isSetSpeedingConfig();
      }
      throw new IllegalStateException();
    }

    public final boolean isSetAccidentConfig() {
      return this.accidentConfig != null;
    }

    public final boolean isSetEnabledEvents() {
      return this.enabledEvents != null;
    }

    public final boolean isSetEnabledEventTypes() {
      return this.enabledEventTypes != null;
    }

    public final boolean isSetSpeedingConfig() {
      return this.speedingConfig != null;
    }

    /**
     * Dispatches to the standard or tuple scheme that the protocol selects, and that scheme fills
     * this instance in place.
     */
    public void read(TProtocol iprot)
      throws TException {
      schemeFactories.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    /**
     * Stores the given object as it is, using unchecked casts for the map and the list, so the
     * caller's collection becomes shared with this record. A null value unsets the field. A
     * TFieldIdEnum of another type throws ClassCastException at the cast.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
      switch ((Fields)field) {
      case ENABLED_EVENTS:
        if (value == null) {
          this.enabledEvents = null;
        } else {
          this.enabledEvents = ((Map)value);
        }
        break;

      case ENABLED_EVENT_TYPES:
        if (value == null) {
          this.enabledEventTypes = null;
        } else {
          this.enabledEventTypes = ((List)value);
        }
        break;

      case ACCIDENT_CONFIG:
        if (value == null) {
          this.accidentConfig = null;
        } else {
          this.accidentConfig = ((SdkSettings)value);
        }
        break;

      case SPEEDING_CONFIG:
        if (value == null) {
          this.speedingConfig = null;
        } else {
          this.speedingConfig = ((SpeedLimitConfig)value);
        }
        break;
      }
    }

    /**
     * Prints only the set fields, each as name:value, separated by commas, and nested values use
     * their own toString. Example: a new instance prints
     * EventDetectionSdkConfig(enabled_events:{}).
     */
    public String toString() {
      StringBuilder sb = new StringBuilder("EventDetectionSdkConfig(");
      boolean first = true;
      if (isSetEnabledEvents()) {
        sb.append("enabled_events:");
        if (this.enabledEvents == null) {
          sb.append("null");
        } else {
          sb.append(this.enabledEvents);
        }
        first = false;
      }
      if (isSetEnabledEventTypes()) {
        // first tracks whether a separator is needed, since any earlier field may have been
        // skipped.
        if (!first) sb.append(", ");
        sb.append("enabled_event_types:");
        if (this.enabledEventTypes == null) {
          sb.append("null");
        } else {
          sb.append(this.enabledEventTypes);
        }
        first = false;
      }
      if (isSetAccidentConfig()) {
        if (!first) sb.append(", ");
        sb.append("accident_config:");
        if (this.accidentConfig == null) {
          sb.append("null");
        } else {
          sb.append(this.accidentConfig);
        }
        first = false;
      }
      if (isSetSpeedingConfig()) {
        if (!first) sb.append(", ");
        sb.append("speeding_config:");
        if (this.speedingConfig == null) {
          sb.append("null");
        } else {
          sb.append(this.speedingConfig);
        }
      }
      sb.append(")");
      return sb.toString();
    }

    /**
     * Runs the nested checks only for the two records that are present. The standard scheme calls
     * this after reading and before writing.
     */
    public final void validate() {
      if (this.accidentConfig != null) {
        SdkSettings.validate();
      }
      if (this.speedingConfig != null) {
        SpeedLimitConfig.validate();
      }
    }

    /**
     * Uses the same scheme lookup as read, and the chosen scheme serializes only the set fields.
     */
    public void write(TProtocol oprot)
      throws TException {
      schemeFactories.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Tagged encoding: each field carries its id and type code, so fields can arrive in any order
     * and unknown ones can be skipped.
     */
    private static final class EventDetectionSdkConfigStandardScheme extends StandardScheme<EventDetectionSdkConfig> {
      private EventDetectionSdkConfigStandardScheme() {
      }

      EventDetectionSdkConfigStandardScheme(byte b) {
        this();
      }

      /**
       * Reads fields until the stop marker, whose type is 0. Fields missing from the input keep
       * whatever value the instance already had, so reading into a new instance leaves
       * enabledEvents as an empty map rather than null. validate runs only after the whole struct
       * has been consumed.
       */
      public void read(TProtocol iprot, EventDetectionSdkConfig struct)
        throws TException {
        iprot.readStructBegin();
        while (true) {
          TField schemeField = iprot.readFieldBegin();
          if (schemeField.type == 0) {
            break;
          }
          // Each id is accepted only with its expected type code. A mismatched type or an unknown
          // id is passed to TProtocolUtil.skip instead of failing, and the field keeps its prior
          // value.
          switch (schemeField.id)
          {
          case 1:
            if (schemeField.type == 13) {
              TMap _map18 = iprot.readMapBegin();
              // The capacity is twice the announced entry count. For example, 6 entries give a
              // requested capacity of 12, which lets all 6 be put without a resize.
              struct.enabledEvents = new HashMap<ZDREventType, String>(2 * _map18.size);
              for (int _i19 = 0; _i19 < _map18.size; _i19++)
              {
                ZDREventType _key20;
                String _val21;
                // The int key is turned back into an enum constant by findByValue. A repeated key
                // in the input replaces the earlier value through put.
                _key20 = ZDREventType.findByValue(iprot.readI32());
                _val21 = iprot.readString();
                struct.enabledEvents.put(_key20, _val21);
              }
              iprot.readMapEnd();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;

          case 2:
            if (schemeField.type == 15) {
              TList _list22 = iprot.readListBegin();
              // Each element is a fresh EventTypeStruct that reads itself from the same protocol,
              // consuming its bytes in sequence.
              struct.enabledEventTypes = new ArrayList<EventTypeStruct>(_list22.size);
              for (int _i23 = 0; _i23 < _list22.size; _i23++)
              {
                EventTypeStruct _elem24;
                _elem24 = new EventTypeStruct();
                _elem24.read(iprot);
                struct.enabledEventTypes.add(_elem24);
              }
              iprot.readListEnd();
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;

          case 3:
            if (schemeField.type == 12) {
              // A new record replaces any existing one before reading, so nested values are never
              // merged with old ones.
              struct.accidentConfig = new SdkSettings();
              struct.accidentConfig.read(iprot);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;

          case 4:
            if (schemeField.type == 12) {
              struct.speedingConfig = new SpeedLimitConfig();
              struct.speedingConfig.read(iprot);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;

          default:
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        struct.validate();
      }

      /**
       * Calls validate before any bytes are emitted. It then writes only the set fields, in id
       * order, and closes with a stop marker.
       */
      public void write(TProtocol oprot, EventDetectionSdkConfig struct)
        throws TException {
        struct.validate();
        oprot.writeStructBegin(EventDetectionSdkConfig.STRUCT_DESC);
        if ((struct.enabledEvents != null) && (struct.isSetEnabledEvents())) {
          oprot.writeFieldBegin(EventDetectionSdkConfig.ENABLED_EVENTS_FIELD_DESC);
          // The key and value type codes in this header must match the writeI32 and writeString
          // calls below, because a reader uses the header to decode or skip the map.
          oprot.writeMapBegin(new TMap((byte)8, (byte)11, struct.enabledEvents.size()));
          for (Map.Entry<ZDREventType, String> _iter25 : struct.enabledEvents.entrySet())
          {
            oprot.writeI32(((ZDREventType)_iter25.getKey()).getValue());
            oprot.writeString((String)_iter25.getValue());
          }
          oprot.writeMapEnd();
          oprot.writeFieldEnd();
        }
        if ((struct.enabledEventTypes != null) && (struct.isSetEnabledEventTypes())) {
          oprot.writeFieldBegin(EventDetectionSdkConfig.ENABLED_EVENT_TYPES_FIELD_DESC);
          oprot.writeListBegin(new TList((byte)12, struct.enabledEventTypes.size()));
          for (EventTypeStruct _iter26 : struct.enabledEventTypes)
          {
            _iter26.write(oprot);
          }
          oprot.writeListEnd();
          oprot.writeFieldEnd();
        }
        if ((struct.accidentConfig != null) && (struct.isSetAccidentConfig())) {
          oprot.writeFieldBegin(EventDetectionSdkConfig.ACCIDENT_CONFIG_FIELD_DESC);
          struct.accidentConfig.write(oprot);
          oprot.writeFieldEnd();
        }
        if ((struct.speedingConfig != null) && (struct.isSetSpeedingConfig())) {
          oprot.writeFieldBegin(EventDetectionSdkConfig.SPEEDING_CONFIG_FIELD_DESC);
          struct.speedingConfig.write(oprot);
          oprot.writeFieldEnd();
        }
        // The stop marker is what ends the reader's field loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
    }

    /**
     * Each getScheme call returns a new standard scheme object.
     */
    private static class EventDetectionSdkConfigStandardSchemeFactory
      implements SchemeFactory
    {
      private EventDetectionSdkConfigStandardSchemeFactory()
      {
      }

      EventDetectionSdkConfigStandardSchemeFactory(byte b)
      {
        this();
      }

      public EventDetectionSdkConfig.EventDetectionSdkConfigStandardScheme getScheme()
      {
        return new EventDetectionSdkConfig.EventDetectionSdkConfigStandardScheme((byte)0);
      }
    }

    /**
     * Compact encoding with no field ids or type codes: a four-bit presence mask, then the bare
     * values of the set fields in id order. Reader and writer must agree exactly on the field
     * count and order. Unlike the standard read, this read is not followed by a validate call.
     */
    private static final class EventDetectionSdkConfigTupleScheme extends TupleScheme<EventDetectionSdkConfig> {
      private EventDetectionSdkConfigTupleScheme() {
      }

      EventDetectionSdkConfigTupleScheme(byte b) {
        this();
      }

      public void read(TProtocol prot, EventDetectionSdkConfig struct)
        throws TException {
        TTupleProtocol iprot = (TTupleProtocol)prot;
        // Bit i stands for the field with id i + 1. Example: a record with only enabledEvents and
        // speedingConfig set arrives with bits 0 and 3 on.
        BitSet incoming = iprot.readBitSet(4);
        if (incoming.get(0)) {
          // There is no map header in this encoding, so the entry count is read directly as an
          // i32. Only the size of this TMap is used afterwards.
          TMap _map13 = new TMap((byte)8, (byte)11, iprot.readI32());
          struct.enabledEvents = new HashMap<ZDREventType, String>(2 * _map13.size);
          for (int _i14 = 0; _i14 < _map13.size; _i14++)
          {
            ZDREventType _key15;
            String _val16;
            _key15 = ZDREventType.findByValue(iprot.readI32());
            _val16 = iprot.readString();
            struct.enabledEvents.put(_key15, _val16);
          }
        }
        if (incoming.get(1)) {
          TList _list17 = new TList((byte)12, iprot.readI32());
          struct.enabledEventTypes = new ArrayList<EventTypeStruct>(_list17.size);
          for (int _i18 = 0; _i18 < _list17.size; _i18++)
          {
            EventTypeStruct _elem19;
            _elem19 = new EventTypeStruct();
            _elem19.read(iprot);
            struct.enabledEventTypes.add(_elem19);
          }
        }
        if (incoming.get(2)) {
          struct.accidentConfig = new SdkSettings();
          struct.accidentConfig.read(iprot);
        }
        if (incoming.get(3)) {
          struct.speedingConfig = new SpeedLimitConfig();
          struct.speedingConfig.read(iprot);
        }
      }

      /**
       * Sets one presence bit per set field, writes the mask, then writes the values in the same
       * bit order that the read expects. An unset field adds nothing beyond its cleared bit.
       */
      public void write(TProtocol prot, EventDetectionSdkConfig struct)
        throws TException {
        TTupleProtocol oprot = (TTupleProtocol)prot;
        BitSet optionals = new BitSet();
        if (struct.isSetEnabledEvents()) {
          optionals.set(0);
        }
        if (struct.isSetEnabledEventTypes()) {
          optionals.set(1);
        }
        if (struct.isSetAccidentConfig()) {
          optionals.set(2);
        }
        if (struct.isSetSpeedingConfig()) {
          optionals.set(3);
        }
        oprot.writeBitSet(optionals, 4);
        if (struct.isSetEnabledEvents()) {
          // The size comes first so the reader knows how many key/value pairs follow.
          oprot.writeI32(struct.enabledEvents.size());
          for (Map.Entry<ZDREventType, String> _iter12 : struct.enabledEvents.entrySet())
          {
            oprot.writeI32(((ZDREventType)_iter12.getKey()).getValue());
            oprot.writeString((String)_iter12.getValue());
          }
        }
        if (struct.isSetEnabledEventTypes()) {
          oprot.writeI32(struct.enabledEventTypes.size());
          for (EventTypeStruct _iter13 : struct.enabledEventTypes)
          {
            _iter13.write(oprot);
          }
        }
        if (struct.isSetAccidentConfig()) {
          struct.accidentConfig.write(oprot);
        }
        if (struct.isSetSpeedingConfig())
          struct.speedingConfig.write(oprot);
      }
    }

    /**
     * Each getScheme call returns a new tuple scheme object.
     */
    private static class EventDetectionSdkConfigTupleSchemeFactory
      implements SchemeFactory
    {
      private EventDetectionSdkConfigTupleSchemeFactory()
      {
      }

      EventDetectionSdkConfigTupleSchemeFactory(byte b)
      {
        this();
      }

      public EventDetectionSdkConfig.EventDetectionSdkConfigTupleScheme getScheme()
      {
        return new EventDetectionSdkConfig.EventDetectionSdkConfigTupleScheme((byte)0);
      }
    }
  
  	/**
  	 * Ties each Thrift id to its schema name. Declaration order matches id order, and the metadata
  	 * EnumMap iterates in that order.
  	 */
  	public enum Fields implements TFieldIdEnum
  	{
	    ENABLED_EVENTS((short)1, "enabled_events"),
	    ENABLED_EVENT_TYPES((short)2, "enabled_event_types"),
	    ACCIDENT_CONFIG((short)3, "accident_config"),
	    SPEEDING_CONFIG((short)4, "speeding_config");
  
	    /**
	     * Maps each field's schema name to its constant. It is filled once when the enum
	     * initializes.
	     */
	    private static final Map<String, Fields> BY_NAME = new HashMap();
  
	    static
	    {
	      for (Fields field : EnumSet.allOf(Fields.class))
	        BY_NAME.put(field.getFieldName(), field);
	    }
  
	    /**
	     * Returns null for any id other than 1 to 4, and fieldForId passes that null on unchanged.
	     */
	    public static Fields findByThriftId(int fieldId)
	    {
	      switch (fieldId) {
	      case 1:
	        return ENABLED_EVENTS;
	      case 2:
	        return ENABLED_EVENT_TYPES;
	      case 3:
	        return ACCIDENT_CONFIG;
	      case 4:
	        return SPEEDING_CONFIG;
	      }
	      return null;
	    }
	
	    private final String _fieldName;
	    private final short _thriftId;
  
	    private Fields(short thriftId, String fieldName)
	    {
	      this._thriftId = thriftId;
	      this._fieldName = fieldName;
	    }
  
	    public String getFieldName()
	    {
	      return this._fieldName;
	    }
  
	    public short getThriftFieldId()
	    {
	      return this._thriftId;
	    }
  }
}
