/*
 * Holds upload settings as a Thrift struct of ten optional fields and converts it to and from
 * Thrift protocols. Six scalar fields record presence in a shared bit byte. The four collection
 * fields count as present when they are non-null. equals, hashCode, compareTo, toString and both
 * wire formats check presence rather than raw values. read and write pick a scheme object by the
 * protocol's scheme class: the standard scheme writes tagged fields and skips ones it does not
 * know, while the tuple scheme writes a ten-bit presence mask followed by bare values in field-id
 * order. The static block registers both schemes and the field metadata when the class loads.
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

/**
 * Implements raw Comparable, so compareTo takes Object and casts it; passing anything that is not
 * an UploadSdkConfig throws ClassCastException.
 */
public class UploadSdkConfig implements Serializable, Cloneable, Comparable, TBase {
  /**
   * Struct name passed to writeStructBegin by the standard scheme; the tuple scheme writes no
   * struct name.
   */
  private static final TStruct STRUCT_DESC = new TStruct("UploadSdkConfig");

  /**
   * Each descriptor pairs a wire name with a Thrift type code and a field id, where 15 is list, 2
   * is bool, 8 is i32 and 13 is map. The standard writer emits these headers and the standard
   * reader expects the same id and type pairs, so a change here must be mirrored in the read
   * switch and in Field2.
   */
  private static final TField ENABLED_TYPES_FIELD_DESC = new TField("enabled_types", (byte)15, (short)1);
  private static final TField UPLOAD_AT_END_OF_TRIP_FIELD_DESC = new TField("upload_at_end_of_trip", (byte)2, (short)2);
  private static final TField UPLOAD_FREQUENCY_MINUTES_FIELD_DESC = new TField("upload_frequency_minutes", (byte)8, (short)3);
  private static final TField SUMMARY_ONLY_FIELD_DESC = new TField("summary_only", (byte)2, (short)4);
  private static final TField FULL_UPLOAD_ON_ACCIDENT_FIELD_DESC = new TField("full_upload_on_accident", (byte)2, (short)5);
  private static final TField UPLOAD_ONLY_ON_WIFI_FIELD_DESC = new TField("upload_only_on_wifi", (byte)2, (short)6);
  private static final TField ENABLED_TYPES_CONFIG_FIELD_DESC = new TField("enabled_types_config", (byte)13, (short)7);
  private static final TField ENABLED_TYPES_UPLOAD_CONFIG_FIELD_DESC = new TField("enabled_types_upload_config", (byte)15, (short)8);
  private static final TField UPLOAD_RAW_DATA_ON_FEEDBACK_FIELD_DESC = new TField("upload_raw_data_on_feedback", (byte)2, (short)9);
  private static final TField ENABLED_DEBUG_DATA_TYPES_UPLOAD_CONFIG_FIELD_DESC = new TField("enabled_debug_data_types_upload_config", (byte)15, (short)10);

  /**
   * Keyed by scheme class so read and write can find the scheme that matches the protocol's
   * getScheme(). It is filled in the static block, which runs after this initializer because
   * static initializers execute in textual order.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemeFactories = new HashMap();
  /**
   * Lists all ten fields in id order; assigned once in the static block.
   */
  private static final Field2[] optionals;
  /**
   * Presence bits for the six scalar fields: bit 0 uploadAtEndOfTrip, 1 uploadFrequencyMinutes, 2
   * summaryOnly, 3 fullUploadOnAccident, 4 uploadOnlyOnWifi, 5 uploadRawDataOnFeedback. Assigning
   * a public scalar field directly leaves this byte untouched, so the matching setXxxSet() must
   * also be called or write, equals, hashCode, compareTo and toString ignore the value.
   */
  private byte __isset_bitfield = 0;

  /**
   * Present when non-null. Null means absent, and clear() restores null.
   */
  public List<ZDRDataType> enabledTypes;

  public boolean uploadAtEndOfTrip;

  /**
   * Counts as present only through bit 1 of __isset_bitfield, never through its value.
   */
  public int uploadFrequencyMinutes;

  public boolean summaryOnly;

  public boolean fullUploadOnAccident;

  public boolean uploadOnlyOnWifi;

  /**
   * Keys are enum constants sent on the wire as their integer value; values are nested structs
   * read and written by their own read and write.
   */
  public Map<ZDRDataType, DataTypeUploadConfig> enabledTypesConfig;

  public List<DataTypeUploadConfig> enabledTypesUploadConfig;

  public boolean uploadRawDataOnFeedback;

  public List<DebugDataTypeUploadConfig> enabledDebugDataTypesUploadConfig;

  /**
   * Unmodifiable map from each field to its Thrift metadata, built and registered in the static
   * block.
   */
  public static final Map<Field2, FieldMetaData> metaDataMap;

  /**
   * With the flags cleared, a new instance serializes as an empty struct. For example,
   * uploadFrequencyMinutes reads 60, but write emits no field 3 until
   * setUploadFrequencyMinutesSet() is called.
   */
  public UploadSdkConfig() {
    // Default values; the isset flags stay cleared.
    this.uploadAtEndOfTrip = true;

    this.uploadFrequencyMinutes = 60;

    this.summaryOnly = false;

    this.fullUploadOnAccident = false;

    this.uploadOnlyOnWifi = false;

    this.uploadRawDataOnFeedback = false;
  }

  /**
   * Copies the presence byte first so the scalar flags match the source exactly, then copies the
   * values. Enum lists get a new list holding the same constants. Struct list elements and map
   * values are each rebuilt with their own one-argument constructor, so no list or map object is
   * shared with other. Null collections in other stay null here.
   */
  public UploadSdkConfig(UploadSdkConfig other) {
    this.__isset_bitfield = other.__isset_bitfield;
    if (other.isEnabledTypesSet()) {
      List<ZDRDataType> copiedTypes = new ArrayList<ZDRDataType>(other.enabledTypes.size());
      for (ZDRDataType type : other.enabledTypes) {
        copiedTypes.add(type);
      }
      this.enabledTypes = copiedTypes;
    }
    this.uploadAtEndOfTrip = other.uploadAtEndOfTrip;
    this.uploadFrequencyMinutes = other.uploadFrequencyMinutes;
    this.summaryOnly = other.summaryOnly;
    this.fullUploadOnAccident = other.fullUploadOnAccident;
    this.uploadOnlyOnWifi = other.uploadOnlyOnWifi;
    if (other.isEnabledTypesConfigSet()) {
      // Map keys are reused as they stand; only the struct values are rebuilt.
      Map<ZDRDataType, DataTypeUploadConfig> copiedConfig = new HashMap<ZDRDataType, DataTypeUploadConfig>(other.enabledTypesConfig.size());
      for (Map.Entry<ZDRDataType, DataTypeUploadConfig> entry : other.enabledTypesConfig.entrySet()) {
        ZDRDataType key = entry.getKey();
        DataTypeUploadConfig value = entry.getValue();
        copiedConfig.put(key, new DataTypeUploadConfig(value));
      }
      this.enabledTypesConfig = copiedConfig;
    }
    if (other.isEnabledTypesUploadConfigSet()) {
      List<DataTypeUploadConfig> copiedUploadConfig = new ArrayList<DataTypeUploadConfig>(other.enabledTypesUploadConfig.size());
      for (DataTypeUploadConfig config : other.enabledTypesUploadConfig) {
        copiedUploadConfig.add(new DataTypeUploadConfig(config));
      }
      this.enabledTypesUploadConfig = copiedUploadConfig;
    }
    this.uploadRawDataOnFeedback = other.uploadRawDataOnFeedback;
    if (other.isEnabledDebugDataTypesUploadConfigSet()) {
      List<DebugDataTypeUploadConfig> copiedDebugConfig = new ArrayList<DebugDataTypeUploadConfig>(other.enabledDebugDataTypesUploadConfig.size());
      for (DebugDataTypeUploadConfig config : other.enabledDebugDataTypesUploadConfig) {
        copiedDebugConfig.add(new DebugDataTypeUploadConfig(config));
      }
      this.enabledDebugDataTypesUploadConfig = copiedDebugConfig;
    }
  }

  @Override
  public int compareTo(Object other) {
    // Fields are ordered one by one in id order, and the first difference decides. Presence is
    // compared first using Boolean ordering, so an instance lacking a field sorts before one that
    // has it. Values are compared only when both sides have the field. Example: if every earlier
    // field matches, and this has summaryOnly unset while the other has it set to false, the
    // result is negative.
    UploadSdkConfig typedOther = (UploadSdkConfig)other;
    int lastComparison;
    // Different runtime classes, such as a subclass, are ordered by class name instead of by field
    // content.
    if (!getClass().equals(typedOther.getClass())) {
      return getClass().getName().compareTo(typedOther.getClass().getName());
    }

    lastComparison = Boolean.valueOf(isEnabledTypesSet()).compareTo(Boolean.valueOf(typedOther.isEnabledTypesSet()));
    if (lastComparison != 0) return lastComparison;
    // The value comparison runs only when both sides have the field, because a presence mismatch
    // has already returned above. TBaseHelper supplies overloads for lists, maps and primitives.
    if (isEnabledTypesSet() && (lastComparison = TBaseHelper.compareTo(this.enabledTypes, typedOther.enabledTypes)) != 0) {
      return lastComparison;
    }

    lastComparison = Boolean.valueOf(isUploadAtEndOfTripSet()).compareTo(Boolean.valueOf(typedOther.isUploadAtEndOfTripSet()));
    if (lastComparison != 0) return lastComparison;
    // For booleans TBaseHelper orders false before true, so an explicit false sorts before an
    // explicit true.
    if (isUploadAtEndOfTripSet() && (lastComparison = TBaseHelper.compareTo(this.uploadAtEndOfTrip, typedOther.uploadAtEndOfTrip)) != 0) {
      return lastComparison;
    }

    lastComparison = Boolean.valueOf(isUploadFrequencyMinutesSet()).compareTo(Boolean.valueOf(typedOther.isUploadFrequencyMinutesSet()));
    if (lastComparison != 0) return lastComparison;
    if (isUploadFrequencyMinutesSet() && (lastComparison = TBaseHelper.compareTo(this.uploadFrequencyMinutes, typedOther.uploadFrequencyMinutes)) != 0) {
      return lastComparison;
    }

    lastComparison = Boolean.valueOf(isSummaryOnlySet()).compareTo(Boolean.valueOf(typedOther.isSummaryOnlySet()));
    if (lastComparison != 0) return lastComparison;
    if (isSummaryOnlySet() && (lastComparison = TBaseHelper.compareTo(this.summaryOnly, typedOther.summaryOnly)) != 0) {
      return lastComparison;
    }

    lastComparison = Boolean.valueOf(isFullUploadOnAccidentSet()).compareTo(Boolean.valueOf(typedOther.isFullUploadOnAccidentSet()));
    if (lastComparison != 0) return lastComparison;
    if (isFullUploadOnAccidentSet() && (lastComparison = TBaseHelper.compareTo(this.fullUploadOnAccident, typedOther.fullUploadOnAccident)) != 0) {
      return lastComparison;
    }

    lastComparison = Boolean.valueOf(isUploadOnlyOnWifiSet()).compareTo(Boolean.valueOf(typedOther.isUploadOnlyOnWifiSet()));
    if (lastComparison != 0) return lastComparison;
    if (isUploadOnlyOnWifiSet() && (lastComparison = TBaseHelper.compareTo(this.uploadOnlyOnWifi, typedOther.uploadOnlyOnWifi)) != 0) {
      return lastComparison;
    }

    lastComparison = Boolean.valueOf(isEnabledTypesConfigSet()).compareTo(Boolean.valueOf(typedOther.isEnabledTypesConfigSet()));
    if (lastComparison != 0) return lastComparison;
    // Map comparison goes through TBaseHelper, which compares the maps' contents, not their
    // identity.
    if (isEnabledTypesConfigSet() && (lastComparison = TBaseHelper.compareTo(this.enabledTypesConfig, typedOther.enabledTypesConfig)) != 0) {
      return lastComparison;
    }

    lastComparison = Boolean.valueOf(isEnabledTypesUploadConfigSet()).compareTo(Boolean.valueOf(typedOther.isEnabledTypesUploadConfigSet()));
    if (lastComparison != 0) return lastComparison;
    if (isEnabledTypesUploadConfigSet() && (lastComparison = TBaseHelper.compareTo(this.enabledTypesUploadConfig, typedOther.enabledTypesUploadConfig)) != 0) {
      return lastComparison;
    }

    lastComparison = Boolean.valueOf(isUploadRawDataOnFeedbackSet()).compareTo(Boolean.valueOf(typedOther.isUploadRawDataOnFeedbackSet()));
    if (lastComparison != 0) return lastComparison;
    if (isUploadRawDataOnFeedbackSet() && (lastComparison = TBaseHelper.compareTo(this.uploadRawDataOnFeedback, typedOther.uploadRawDataOnFeedback)) != 0) {
      return lastComparison;
    }

    lastComparison = Boolean.valueOf(isEnabledDebugDataTypesUploadConfigSet()).compareTo(Boolean.valueOf(typedOther.isEnabledDebugDataTypesUploadConfigSet()));
    if (lastComparison != 0) return lastComparison;
    if (isEnabledDebugDataTypesUploadConfigSet() && (lastComparison = TBaseHelper.compareTo(this.enabledDebugDataTypesUploadConfig, typedOther.enabledDebugDataTypesUploadConfig)) != 0) {
      return lastComparison;
    }

    // Zero means every field matched in presence and, where present, in value, which agrees with
    // isEqualTo.
    return 0;
  }

  @Override
  public TBase deepCopy()
  {
    // Delegates to the copy constructor, so the copy holds its own list and map objects.
    return new UploadSdkConfig(this);
  }

  @Override
  public void clear() {
    // Returns to the same state the no-argument constructor produces: all presence bits cleared,
    // collections nulled, and scalars back at their defaults.
    this.__isset_bitfield = 0;
    this.enabledTypes = null;

    this.uploadAtEndOfTrip = true;

    this.uploadFrequencyMinutes = 60;

    this.summaryOnly = false;

    this.fullUploadOnAccident = false;

    this.uploadOnlyOnWifi = false;

    this.enabledTypesConfig = null;

    this.enabledTypesUploadConfig = null;

    this.uploadRawDataOnFeedback = false;

    this.enabledDebugDataTypesUploadConfig = null;
  }

  public final boolean isEnabledTypesSet()
  {
    // Collection fields have no presence bit; a non-null value is presence. An empty list
    // therefore counts as set and is written as an empty list.
    return this.enabledTypes != null;
  }

  public final boolean isUploadAtEndOfTripSet()
  {
    // Reads bit 0 of the presence byte through Thrift's EncodingUtils; the accessors below use
    // bits 1 to 5 in the same way.
    return EncodingUtils.testBit(this.__isset_bitfield, 0);
  }

  public final void setUploadAtEndOfTripSet() {
    // Marks the field present without changing its value. setFieldValue with null or clear()
    // removes the flag again.
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, true);
  }

  public final boolean isUploadFrequencyMinutesSet()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 1);
  }

  public final void setUploadFrequencyMinutesSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 1, true);
  }

  public final boolean isSummaryOnlySet()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 2);
  }

  public final void setSummaryOnlySet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 2, true);
  }

  public final boolean isFullUploadOnAccidentSet()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 3);
  }

  public final void setFullUploadOnAccidentSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 3, true);
  }

  public final boolean isUploadOnlyOnWifiSet()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 4);
  }

  public final void setUploadOnlyOnWifiSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 4, true);
  }

  public final boolean isEnabledTypesConfigSet()
  {
    return this.enabledTypesConfig != null;
  }

  public final boolean isEnabledTypesUploadConfigSet()
  {
    return this.enabledTypesUploadConfig != null;
  }

  public final boolean isUploadRawDataOnFeedbackSet()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 5);
  }

  public final void setUploadRawDataOnFeedbackSet() {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 5, true);
  }

  public final boolean isEnabledDebugDataTypesUploadConfigSet()
  {
    return this.enabledDebugDataTypesUploadConfig != null;
  }

  @Override
  public boolean equals(Object that)
  {
    // Accepts subclasses, because it tests with instanceof rather than comparing exact classes as
    // compareTo does.
    if (that == null)
      return false;
    if ((that instanceof UploadSdkConfig))
      return isEqualTo((UploadSdkConfig)that);
    return false;
  }

  /**
   * Two instances are equal when every field has the same presence and, where both have a field,
   * the same value. A field absent on both sides is skipped, so values hidden behind cleared flags
   * do not matter. Two fresh instances stay equal even if one has uploadFrequencyMinutes assigned
   * 30 without its flag.
   */
  public final boolean isEqualTo(UploadSdkConfig that)
  {
    if (that == null) {
      return false;
    }
    boolean this_present_enabledTypes = isEnabledTypesSet();
    boolean that_present_enabledTypes = that.isEnabledTypesSet();
    if ((this_present_enabledTypes) || (that_present_enabledTypes)) {
      if (!this_present_enabledTypes) return false;
      if (!that_present_enabledTypes) return false;
      // Uses List and Map equals, so list order matters and nested structs compare through their
      // own equals.
      if (!this.enabledTypes.equals(that.enabledTypes)) return false;
    }

    boolean this_present_uploadAtEndOfTrip = isUploadAtEndOfTripSet();
    boolean that_present_uploadAtEndOfTrip = that.isUploadAtEndOfTripSet();
    if ((this_present_uploadAtEndOfTrip) || (that_present_uploadAtEndOfTrip)) {
      if (!this_present_uploadAtEndOfTrip) return false;
      if (!that_present_uploadAtEndOfTrip) return false;
      if (this.uploadAtEndOfTrip != that.uploadAtEndOfTrip) return false;
    }

    boolean this_present_uploadFrequencyMinutes = isUploadFrequencyMinutesSet();
    boolean that_present_uploadFrequencyMinutes = that.isUploadFrequencyMinutesSet();
    if ((this_present_uploadFrequencyMinutes) || (that_present_uploadFrequencyMinutes)) {
      if (!this_present_uploadFrequencyMinutes) return false;
      if (!that_present_uploadFrequencyMinutes) return false;
      if (this.uploadFrequencyMinutes != that.uploadFrequencyMinutes) return false;
    }

    boolean this_present_summaryOnly = isSummaryOnlySet();
    boolean that_present_summaryOnly = that.isSummaryOnlySet();
    if ((this_present_summaryOnly) || (that_present_summaryOnly)) {
      if (!this_present_summaryOnly) return false;
      if (!that_present_summaryOnly) return false;
      if (this.summaryOnly != that.summaryOnly) return false;
    }

    boolean this_present_fullUploadOnAccident = isFullUploadOnAccidentSet();
    boolean that_present_fullUploadOnAccident = that.isFullUploadOnAccidentSet();
    if ((this_present_fullUploadOnAccident) || (that_present_fullUploadOnAccident)) {
      if (!this_present_fullUploadOnAccident) return false;
      if (!that_present_fullUploadOnAccident) return false;
      if (this.fullUploadOnAccident != that.fullUploadOnAccident) return false;
    }

    boolean this_present_uploadOnlyOnWifi = isUploadOnlyOnWifiSet();
    boolean that_present_uploadOnlyOnWifi = that.isUploadOnlyOnWifiSet();
    if ((this_present_uploadOnlyOnWifi) || (that_present_uploadOnlyOnWifi)) {
      if (!this_present_uploadOnlyOnWifi) return false;
      if (!that_present_uploadOnlyOnWifi) return false;
      if (this.uploadOnlyOnWifi != that.uploadOnlyOnWifi) return false;
    }

    boolean this_present_enabledTypesConfig = isEnabledTypesConfigSet();
    boolean that_present_enabledTypesConfig = that.isEnabledTypesConfigSet();
    if ((this_present_enabledTypesConfig) || (that_present_enabledTypesConfig)) {
      if (!this_present_enabledTypesConfig) return false;
      if (!that_present_enabledTypesConfig) return false;
      if (!this.enabledTypesConfig.equals(that.enabledTypesConfig)) return false;
    }

    boolean this_present_enabledTypesUploadConfig = isEnabledTypesUploadConfigSet();
    boolean that_present_enabledTypesUploadConfig = that.isEnabledTypesUploadConfigSet();
    if ((this_present_enabledTypesUploadConfig) || (that_present_enabledTypesUploadConfig)) {
      if (!this_present_enabledTypesUploadConfig) return false;
      if (!that_present_enabledTypesUploadConfig) return false;
      if (!this.enabledTypesUploadConfig.equals(that.enabledTypesUploadConfig)) return false;
    }

    boolean this_present_uploadRawDataOnFeedback = isUploadRawDataOnFeedbackSet();
    boolean that_present_uploadRawDataOnFeedback = that.isUploadRawDataOnFeedbackSet();
    if ((this_present_uploadRawDataOnFeedback) || (that_present_uploadRawDataOnFeedback)) {
      if (!this_present_uploadRawDataOnFeedback) return false;
      if (!that_present_uploadRawDataOnFeedback) return false;
      if (this.uploadRawDataOnFeedback != that.uploadRawDataOnFeedback) return false;
    }

    boolean this_present_enabledDebugDataTypesUploadConfig = isEnabledDebugDataTypesUploadConfigSet();
    boolean that_present_enabledDebugDataTypesUploadConfig = that.isEnabledDebugDataTypesUploadConfigSet();
    if ((this_present_enabledDebugDataTypesUploadConfig) || (that_present_enabledDebugDataTypesUploadConfig)) {
      if (!this_present_enabledDebugDataTypesUploadConfig) return false;
      if (!that_present_enabledDebugDataTypesUploadConfig) return false;
      if (!this.enabledDebugDataTypesUploadConfig.equals(that.enabledDebugDataTypesUploadConfig)) return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // Builds a list holding each field's presence flag, followed by its value when present, then
    // returns the list's hash. Values behind cleared flags are left out so that instances equal
    // under isEqualTo hash alike.
    List list = new ArrayList();

    boolean present_enabledTypes = isEnabledTypesSet();
    list.add(Boolean.valueOf(present_enabledTypes));
    // Pairing each flag with its value keeps a present empty list distinct from an absent list in
    // the hash.
    if (present_enabledTypes) {
      list.add(this.enabledTypes);
    }

    boolean present_uploadAtEndOfTrip = isUploadAtEndOfTripSet();
    list.add(Boolean.valueOf(present_uploadAtEndOfTrip));
    if (present_uploadAtEndOfTrip) {
      list.add(Boolean.valueOf(this.uploadAtEndOfTrip));
    }

    boolean present_uploadFrequencyMinutes = isUploadFrequencyMinutesSet();
    list.add(Boolean.valueOf(present_uploadFrequencyMinutes));
    if (present_uploadFrequencyMinutes) {
      list.add(Integer.valueOf(this.uploadFrequencyMinutes));
    }

    boolean present_summaryOnly = isSummaryOnlySet();
    list.add(Boolean.valueOf(present_summaryOnly));
    if (present_summaryOnly) {
      list.add(Boolean.valueOf(this.summaryOnly));
    }

    boolean present_fullUploadOnAccident = isFullUploadOnAccidentSet();
    list.add(Boolean.valueOf(present_fullUploadOnAccident));
    if (present_fullUploadOnAccident) {
      list.add(Boolean.valueOf(this.fullUploadOnAccident));
    }

    boolean present_uploadOnlyOnWifi = isUploadOnlyOnWifiSet();
    list.add(Boolean.valueOf(present_uploadOnlyOnWifi));
    if (present_uploadOnlyOnWifi) {
      list.add(Boolean.valueOf(this.uploadOnlyOnWifi));
    }

    boolean present_enabledTypesConfig = isEnabledTypesConfigSet();
    list.add(Boolean.valueOf(present_enabledTypesConfig));
    if (present_enabledTypesConfig) {
      list.add(this.enabledTypesConfig);
    }

    boolean present_enabledTypesUploadConfig = isEnabledTypesUploadConfigSet();
    list.add(Boolean.valueOf(present_enabledTypesUploadConfig));
    if (present_enabledTypesUploadConfig) {
      list.add(this.enabledTypesUploadConfig);
    }

    boolean present_uploadRawDataOnFeedback = isUploadRawDataOnFeedbackSet();
    list.add(Boolean.valueOf(present_uploadRawDataOnFeedback));
    if (present_uploadRawDataOnFeedback) {
      list.add(Boolean.valueOf(this.uploadRawDataOnFeedback));
    }

    boolean present_enabledDebugDataTypesUploadConfig = isEnabledDebugDataTypesUploadConfigSet();
    list.add(Boolean.valueOf(present_enabledDebugDataTypesUploadConfig));
    if (present_enabledDebugDataTypesUploadConfig) {
      list.add(this.enabledDebugDataTypesUploadConfig);
    }

    return list.hashCode();
  }

  @Override
  public TFieldIdEnum fieldForId(int fieldId)
  {
    // Returns null for any id outside 1 to 10.
    return Field2.findByThriftId(fieldId);
  }

  @Override
  public Object getFieldValue(TFieldIdEnum field)
  {
    // Returns the stored value whether or not the field is marked present, with scalars boxed. A
    // null field makes the enum switch throw NullPointerException before any case is chosen.
    switch ((Field2)field) {
    case ENABLED_TYPES:
      return this.enabledTypes;
    case UPLOAD_AT_END_OF_TRIP:
      return Boolean.valueOf(this.uploadAtEndOfTrip);
    case UPLOAD_FREQUENCY_MINUTES:
      return Integer.valueOf(this.uploadFrequencyMinutes);
    case SUMMARY_ONLY:
      return Boolean.valueOf(this.summaryOnly);
    case FULL_UPLOAD_ON_ACCIDENT:
      return Boolean.valueOf(this.fullUploadOnAccident);
    case UPLOAD_ONLY_ON_WIFI:
      return Boolean.valueOf(this.uploadOnlyOnWifi);
    case ENABLED_TYPES_CONFIG:
      return this.enabledTypesConfig;
    case ENABLED_TYPES_UPLOAD_CONFIG:
      return this.enabledTypesUploadConfig;
    case UPLOAD_RAW_DATA_ON_FEEDBACK:
      return Boolean.valueOf(this.uploadRawDataOnFeedback);
    case ENABLED_DEBUG_DATA_TYPES_UPLOAD_CONFIG:
      return this.enabledDebugDataTypesUploadConfig;
    default:
      // Reached only if Field2 gains a constant that has no case here.
      throw new IllegalStateException();
    }
  }

  @Override
  public boolean isSet(TFieldIdEnum field)
  {
    // Unlike getFieldValue, a null field is rejected explicitly with IllegalArgumentException.
    Field2 typedField = (Field2)field;
    if (typedField == null) {
      throw new IllegalArgumentException();
    }
    switch (typedField) {
    case ENABLED_TYPES:
      return isEnabledTypesSet();
    case UPLOAD_AT_END_OF_TRIP:
      return isUploadAtEndOfTripSet();
    case UPLOAD_FREQUENCY_MINUTES:
      return isUploadFrequencyMinutesSet();
    case SUMMARY_ONLY:
      return isSummaryOnlySet();
    case FULL_UPLOAD_ON_ACCIDENT:
      return isFullUploadOnAccidentSet();
    case UPLOAD_ONLY_ON_WIFI:
      return isUploadOnlyOnWifiSet();
    case ENABLED_TYPES_CONFIG:
      return isEnabledTypesConfigSet();
    case ENABLED_TYPES_UPLOAD_CONFIG:
      return isEnabledTypesUploadConfigSet();
    case UPLOAD_RAW_DATA_ON_FEEDBACK:
      return isUploadRawDataOnFeedbackSet();
    case ENABLED_DEBUG_DATA_TYPES_UPLOAD_CONFIG:
      return isEnabledDebugDataTypesUploadConfigSet();
    default:
      throw new IllegalStateException();
    }
  }

  @Override
  public void setFieldValue(TFieldIdEnum field, Object value)
  {
    // A null value marks the field absent: scalars lose only their presence bit and keep their old
    // value, while collections become null. A non-null value is cast to the field's type, so a
    // wrong type throws ClassCastException. Collections keep the given object itself rather than a
    // copy.
    switch ((Field2)field) {
    case ENABLED_TYPES:
      if (value == null) {
        this.enabledTypes = null;
      } else {
        // Storing a list here also makes the field present, since presence for collections is
        // non-null.
        this.enabledTypes = (List)value;
      }
      break;
    case UPLOAD_AT_END_OF_TRIP:
      if (value == null) {
        this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 0);
      } else {
        // Unboxes the cast value, then sets the bit, so value and flag change together; every
        // scalar case follows this pattern.
        this.uploadAtEndOfTrip = (Boolean)value;
        setUploadAtEndOfTripSet();
      }
      break;
    case UPLOAD_FREQUENCY_MINUTES:
      if (value == null) {
        this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 1);
      } else {
        this.uploadFrequencyMinutes = (Integer)value;
        setUploadFrequencyMinutesSet();
      }
      break;
    case SUMMARY_ONLY:
      if (value == null) {
        this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 2);
      } else {
        this.summaryOnly = (Boolean)value;
        setSummaryOnlySet();
      }
      break;
    case FULL_UPLOAD_ON_ACCIDENT:
      if (value == null) {
        this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 3);
      } else {
        this.fullUploadOnAccident = (Boolean)value;
        setFullUploadOnAccidentSet();
      }
      break;
    case UPLOAD_ONLY_ON_WIFI:
      if (value == null) {
        this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 4);
      } else {
        this.uploadOnlyOnWifi = (Boolean)value;
        setUploadOnlyOnWifiSet();
      }
      break;
    case ENABLED_TYPES_CONFIG:
      if (value == null) {
        this.enabledTypesConfig = null;
      } else {
        this.enabledTypesConfig = (Map)value;
      }
      break;
    case ENABLED_TYPES_UPLOAD_CONFIG:
      if (value == null) {
        this.enabledTypesUploadConfig = null;
      } else {
        this.enabledTypesUploadConfig = (List)value;
      }
      break;
    case UPLOAD_RAW_DATA_ON_FEEDBACK:
      if (value == null) {
        this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 5);
      } else {
        this.uploadRawDataOnFeedback = (Boolean)value;
        setUploadRawDataOnFeedbackSet();
      }
      break;
    case ENABLED_DEBUG_DATA_TYPES_UPLOAD_CONFIG:
      if (value == null) {
        this.enabledDebugDataTypesUploadConfig = null;
      } else {
        this.enabledDebugDataTypesUploadConfig = (List)value;
      }
      break;
    default:
      // An unmatched field is ignored here, unlike getFieldValue and isSet, which throw.
      break;
    }
  }

  /**
   * Looks up the factory registered for the protocol's scheme class and delegates to a scheme from
   * it. The factories shown build a new scheme on each getScheme call. Only StandardScheme and
   * TupleScheme are registered.
   */
  @Override
  public void read(TProtocol iprot) throws TException
  {
    ((SchemeFactory)schemeFactories.get(iprot.getScheme())).getScheme().read(iprot, this);
  }

  /**
   * Routes through the same factory lookup as read, so a protocol writes and reads with one
   * matching scheme.
   */
  @Override
  public void write(TProtocol oprot) throws TException {
    ((SchemeFactory)schemeFactories.get(oprot.getScheme())).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Lists only present fields, comma-separated, in id order and under their wire names. For
    // example, frequency 30 and summaryOnly true as the only present fields give
    // UploadSdkConfig(upload_frequency_minutes:30, summary_only:true). A fresh instance gives
    // UploadSdkConfig().
    StringBuilder sb = new StringBuilder("UploadSdkConfig(");
    // Stays true until a field is printed, which suppresses the separator before the first field.
    boolean first = true;

    if (isEnabledTypesSet()) {
      sb.append("enabled_types:");
      if (this.enabledTypes == null)
        sb.append("null");
      else {
        sb.append(this.enabledTypes);
      }
      first = false;
    }
    if (isUploadAtEndOfTripSet()) {
      if (!first) sb.append(", ");
      sb.append("upload_at_end_of_trip:");
      sb.append(this.uploadAtEndOfTrip);
      first = false;
    }
    if (isUploadFrequencyMinutesSet()) {
      if (!first) sb.append(", ");
      sb.append("upload_frequency_minutes:");
      sb.append(this.uploadFrequencyMinutes);
      first = false;
    }
    if (isSummaryOnlySet()) {
      if (!first) sb.append(", ");
      sb.append("summary_only:");
      sb.append(this.summaryOnly);
      first = false;
    }
    if (isFullUploadOnAccidentSet()) {
      if (!first) sb.append(", ");
      sb.append("full_upload_on_accident:");
      sb.append(this.fullUploadOnAccident);
      first = false;
    }
    if (isUploadOnlyOnWifiSet()) {
      if (!first) sb.append(", ");
      sb.append("upload_only_on_wifi:");
      sb.append(this.uploadOnlyOnWifi);
      first = false;
    }
    if (isEnabledTypesConfigSet()) {
      if (!first) sb.append(", ");
      sb.append("enabled_types_config:");
      if (this.enabledTypesConfig == null)
        sb.append("null");
      else {
        sb.append(this.enabledTypesConfig);
      }
      first = false;
    }
    if (isEnabledTypesUploadConfigSet()) {
      if (!first) sb.append(", ");
      sb.append("enabled_types_upload_config:");
      if (this.enabledTypesUploadConfig == null)
        sb.append("null");
      else {
        sb.append(this.enabledTypesUploadConfig);
      }
      first = false;
    }
    if (isUploadRawDataOnFeedbackSet()) {
      if (!first) sb.append(", ");
      sb.append("upload_raw_data_on_feedback:");
      sb.append(this.uploadRawDataOnFeedback);
      first = false;
    }
    if (isEnabledDebugDataTypesUploadConfigSet()) {
      if (!first) sb.append(", ");
      sb.append("enabled_debug_data_types_upload_config:");
      if (this.enabledDebugDataTypesUploadConfig == null)
        sb.append("null");
      else {
        sb.append(this.enabledDebugDataTypesUploadConfig);
      }
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * The body is empty, so both schemes accept any mix of present and absent fields. It runs after
   * a standard read and before a standard write.
   */
  public static void validate()
  {
  }

  static
  {
    // These puts run after schemeFactories is created, because its initializer comes earlier in
    // the class.
    schemeFactories.put(StandardScheme.class, new UploadSdkConfigStandardSchemeFactory());

    schemeFactories.put(TupleScheme.class, new UploadSdkConfigTupleSchemeFactory());

    // Holds all ten fields in id order, the same set the tuple scheme's ten-bit mask covers.
    optionals = new Field2[] { Field2.ENABLED_TYPES, Field2.UPLOAD_AT_END_OF_TRIP, Field2.UPLOAD_FREQUENCY_MINUTES, Field2.SUMMARY_ONLY, Field2.FULL_UPLOAD_ON_ACCIDENT, Field2.UPLOAD_ONLY_ON_WIFI, Field2.ENABLED_TYPES_CONFIG, Field2.ENABLED_TYPES_UPLOAD_CONFIG, Field2.UPLOAD_RAW_DATA_ON_FEEDBACK, Field2.ENABLED_DEBUG_DATA_TYPES_UPLOAD_CONFIG };

    Map tmpMap = new EnumMap(Field2.class);
    // The second argument 2 is Thrift's optional requirement code, matching the optionals array.
    // The value metadata mirrors the wire shape: a list, code 15, of enum elements, code 16.
    tmpMap.put(Field2.ENABLED_TYPES, new FieldMetaData("enabled_types", (byte)2, new ListMetaData((byte)15, new EnumMetaData((byte)16, ZDRDataType.class))));

    tmpMap.put(Field2.UPLOAD_AT_END_OF_TRIP, new FieldMetaData("upload_at_end_of_trip", (byte)2, new FieldValueMetaData((byte)2)));

    tmpMap.put(Field2.UPLOAD_FREQUENCY_MINUTES, new FieldMetaData("upload_frequency_minutes", (byte)2, new FieldValueMetaData((byte)8)));

    tmpMap.put(Field2.SUMMARY_ONLY, new FieldMetaData("summary_only", (byte)2, new FieldValueMetaData((byte)2)));

    tmpMap.put(Field2.FULL_UPLOAD_ON_ACCIDENT, new FieldMetaData("full_upload_on_accident", (byte)2, new FieldValueMetaData((byte)2)));

    tmpMap.put(Field2.UPLOAD_ONLY_ON_WIFI, new FieldMetaData("upload_only_on_wifi", (byte)2, new FieldValueMetaData((byte)2)));

    // Records enum keys and struct values, code 12, which matches how both schemes encode this
    // map.
    tmpMap.put(Field2.ENABLED_TYPES_CONFIG, new FieldMetaData("enabled_types_config", (byte)2, new MapMetaData((byte)13, new EnumMetaData((byte)16, ZDRDataType.class), new StructMetaData((byte)12, DataTypeUploadConfig.class))));

    tmpMap.put(Field2.ENABLED_TYPES_UPLOAD_CONFIG, new FieldMetaData("enabled_types_upload_config", (byte)2, new ListMetaData((byte)15, new StructMetaData((byte)12, DataTypeUploadConfig.class))));

    tmpMap.put(Field2.UPLOAD_RAW_DATA_ON_FEEDBACK, new FieldMetaData("upload_raw_data_on_feedback", (byte)2, new FieldValueMetaData((byte)2)));

    tmpMap.put(Field2.ENABLED_DEBUG_DATA_TYPES_UPLOAD_CONFIG, new FieldMetaData("enabled_debug_data_types_upload_config", (byte)2, new ListMetaData((byte)15, new StructMetaData((byte)12, DebugDataTypeUploadConfig.class))));

    // The map is wrapped unmodifiable, then registered with FieldMetaData so Thrift's per-class
    // metadata lookup can find these descriptions.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(UploadSdkConfig.class, metaDataMap);
  }

  /**
   * Maps each field to its wire id and name. The ids must agree with the TField descriptors above
   * and with the case labels in the standard reader.
   */
  public static enum Field2
    implements TFieldIdEnum
  {
    ENABLED_TYPES((short)1, "enabled_types"), 
    UPLOAD_AT_END_OF_TRIP((short)2, "upload_at_end_of_trip"), 
    UPLOAD_FREQUENCY_MINUTES((short)3, "upload_frequency_minutes"), 
    SUMMARY_ONLY((short)4, "summary_only"), 
    FULL_UPLOAD_ON_ACCIDENT((short)5, "full_upload_on_accident"), 
    UPLOAD_ONLY_ON_WIFI((short)6, "upload_only_on_wifi"), 
    ENABLED_TYPES_CONFIG((short)7, "enabled_types_config"), 
    ENABLED_TYPES_UPLOAD_CONFIG((short)8, "enabled_types_upload_config"), 
    UPLOAD_RAW_DATA_ON_FEEDBACK((short)9, "upload_raw_data_on_feedback"), 
    ENABLED_DEBUG_DATA_TYPES_UPLOAD_CONFIG((short)10, "enabled_debug_data_types_upload_config");

    /**
     * Name lookup table, filled once in the enum's static block after all constants exist.
     */
    private static final Map<String, Field2> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    static
    {
      // Keys are the wire names; a repeated name would leave only the last constant in the table.
      for (Field2 field : EnumSet.allOf(Field2.class))
        byName.put(field.getFieldName(), field);
    }

    /**
     * An explicit switch ties each id to its constant; any id other than 1 to 10 returns null, as
     * fieldForId passes on.
     */
    public static Field2 findByThriftId(int fieldId)
    {
      switch (fieldId) {
      case 1:
        return ENABLED_TYPES;
      case 2:
        return UPLOAD_AT_END_OF_TRIP;
      case 3:
        return UPLOAD_FREQUENCY_MINUTES;
      case 4:
        return SUMMARY_ONLY;
      case 5:
        return FULL_UPLOAD_ON_ACCIDENT;
      case 6:
        return UPLOAD_ONLY_ON_WIFI;
      case 7:
        return ENABLED_TYPES_CONFIG;
      case 8:
        return ENABLED_TYPES_UPLOAD_CONFIG;
      case 9:
        return UPLOAD_RAW_DATA_ON_FEEDBACK;
      case 10:
        return ENABLED_DEBUG_DATA_TYPES_UPLOAD_CONFIG;
      }
      return null;
    }

    /**
     * Stores the wire id and name that getThriftFieldId and getFieldName return.
     */
    private Field2(short thriftId, String fieldName)
    {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    @Override
    public short getThriftFieldId()
    {
      return this._thriftId;
    }

    @Override
    public String getFieldName()
    {
      return this._fieldName;
    }
  }

  /**
   * Hands out a new tuple scheme on each getScheme call.
   */
  private static class UploadSdkConfigTupleSchemeFactory
    implements SchemeFactory
  {
    @Override
    public UploadSdkConfig.UploadSdkConfigTupleScheme getScheme()
    {
      return new UploadSdkConfig.UploadSdkConfigTupleScheme();
    }
  }

  /**
   * Compact encoding with no field ids or type tags, so reader and writer must agree on the exact
   * field list and order. Adding a field means adding a bit and a value at the same position on
   * both sides.
   */
  private static class UploadSdkConfigTupleScheme extends TupleScheme<UploadSdkConfig> {
    private UploadSdkConfigTupleScheme() {
    }

    @Override
    public void write(TProtocol prot, UploadSdkConfig struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol)prot;
      // Bit i stands for field id i+1, which differs from the presence byte's numbering:
      // uploadAtEndOfTrip is bit 1 here but bit 0 in __isset_bitfield.
      BitSet optionals = new BitSet();
      if (struct.isEnabledTypesSet()) {
        optionals.set(0);
      }
      if (struct.isUploadAtEndOfTripSet()) {
        optionals.set(1);
      }
      if (struct.isUploadFrequencyMinutesSet()) {
        optionals.set(2);
      }
      if (struct.isSummaryOnlySet()) {
        optionals.set(3);
      }
      if (struct.isFullUploadOnAccidentSet()) {
        optionals.set(4);
      }
      if (struct.isUploadOnlyOnWifiSet()) {
        optionals.set(5);
      }
      if (struct.isEnabledTypesConfigSet()) {
        optionals.set(6);
      }
      if (struct.isEnabledTypesUploadConfigSet()) {
        optionals.set(7);
      }
      if (struct.isUploadRawDataOnFeedbackSet()) {
        optionals.set(8);
      }
      if (struct.isEnabledDebugDataTypesUploadConfigSet()) {
        optionals.set(9);
      }
      // Writes exactly 10 bits so that readBitSet(10) on the other side consumes the same bytes.
      // Example: with only summaryOnly and uploadOnlyOnWifi present, bits 3 and 5 are set and two
      // bools follow.
      oprot.writeBitSet(optionals, 10);
      if (struct.isEnabledTypesSet()) {
        // Each collection goes out as a bare i32 count followed by its elements; no element type
        // is sent.
        oprot.writeI32(struct.enabledTypes.size());
        for (ZDRDataType type : struct.enabledTypes)
        {
          // Enums travel as their integer value, and findByValue turns them back on read.
          oprot.writeI32(type.getValue());
        }
      }
      if (struct.isUploadAtEndOfTripSet()) {
        oprot.writeBool(struct.uploadAtEndOfTrip);
      }
      if (struct.isUploadFrequencyMinutesSet()) {
        oprot.writeI32(struct.uploadFrequencyMinutes);
      }
      if (struct.isSummaryOnlySet()) {
        oprot.writeBool(struct.summaryOnly);
      }
      if (struct.isFullUploadOnAccidentSet()) {
        oprot.writeBool(struct.fullUploadOnAccident);
      }
      if (struct.isUploadOnlyOnWifiSet()) {
        oprot.writeBool(struct.uploadOnlyOnWifi);
      }
      if (struct.isEnabledTypesConfigSet()) {
        oprot.writeI32(struct.enabledTypesConfig.size());
        for (Map.Entry entry : struct.enabledTypesConfig.entrySet())
        {
          // Each entry is written as its key followed by the struct value, in the map's iteration
          // order.
          oprot.writeI32(((ZDRDataType)entry.getKey()).getValue());
          ((DataTypeUploadConfig)entry.getValue()).write(oprot);
        }
      }
      if (struct.isEnabledTypesUploadConfigSet()) {
        oprot.writeI32(struct.enabledTypesUploadConfig.size());
        for (DataTypeUploadConfig config : struct.enabledTypesUploadConfig)
        {
          // Nested structs write themselves through the same tuple protocol, so their own field
          // layout follows inline.
          config.write(oprot);
        }
      }
      if (struct.isUploadRawDataOnFeedbackSet()) {
        oprot.writeBool(struct.uploadRawDataOnFeedback);
      }
      if (struct.isEnabledDebugDataTypesUploadConfigSet()) {
        oprot.writeI32(struct.enabledDebugDataTypesUploadConfig.size());
        for (DebugDataTypeUploadConfig config : struct.enabledDebugDataTypesUploadConfig)
        {
          config.write(oprot);
        }
      }
    }

    @Override
    public void read(TProtocol prot, UploadSdkConfig struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol)prot;
      // Reads the same 10-bit mask and then only the values whose bits are set, in the writer's
      // order. Fields with clear bits keep whatever the struct already held.
      BitSet incoming = iprot.readBitSet(10);
      if (incoming.get(0)) {
        // The TList only carries the count read from the stream; element type 8 is fixed here
        // because the tuple format does not send it.
        TList list = new TList((byte)8, iprot.readI32());
        struct.enabledTypes = new ArrayList(list.size);
        for (int i = 0; i < list.size; i++)
        {
          ZDRDataType type;
          // Whatever findByValue returns for the integer is added as is.
          type = ZDRDataType.findByValue(iprot.readI32());
          struct.enabledTypes.add(type);
        }
      }
      if (incoming.get(1)) {
        // Value and flag are set together so the field counts as present afterwards.
        struct.uploadAtEndOfTrip = iprot.readBool();
        struct.setUploadAtEndOfTripSet();
      }
      if (incoming.get(2)) {
        struct.uploadFrequencyMinutes = iprot.readI32();
        struct.setUploadFrequencyMinutesSet();
      }
      if (incoming.get(3)) {
        struct.summaryOnly = iprot.readBool();
        struct.setSummaryOnlySet();
      }
      if (incoming.get(4)) {
        struct.fullUploadOnAccident = iprot.readBool();
        struct.setFullUploadOnAccidentSet();
      }
      if (incoming.get(5)) {
        struct.uploadOnlyOnWifi = iprot.readBool();
        struct.setUploadOnlyOnWifiSet();
      }
      if (incoming.get(6)) {
        TMap map = new TMap((byte)8, (byte)12, iprot.readI32());
        // Capacity twice the entry count keeps the default 0.75 load factor from forcing a resize
        // while filling; for example, 4 entries give capacity 8 and a threshold of 6. A repeated
        // key overwrites the earlier entry.
        struct.enabledTypesConfig = new HashMap(2 * map.size);
        for (int i = 0; i < map.size; i++)
        {
          ZDRDataType key;
          DataTypeUploadConfig value;
          key = ZDRDataType.findByValue(iprot.readI32());
          value = new DataTypeUploadConfig();
          // Each value reads its own fields from the same stream before the next key is read, so
          // the order must match the writer.
          value.read(iprot);
          struct.enabledTypesConfig.put(key, value);
        }
      }
      if (incoming.get(7)) {
        // Struct element type 12 is fixed here for the same reason as the enum list above.
        TList list = new TList((byte)12, iprot.readI32());
        struct.enabledTypesUploadConfig = new ArrayList(list.size);
        for (int i = 0; i < list.size; i++)
        {
          DataTypeUploadConfig config;
          config = new DataTypeUploadConfig();
          config.read(iprot);
          struct.enabledTypesUploadConfig.add(config);
        }
      }
      if (incoming.get(8)) {
        struct.uploadRawDataOnFeedback = iprot.readBool();
        struct.setUploadRawDataOnFeedbackSet();
      }
      if (incoming.get(9)) {
        TList list = new TList((byte)12, iprot.readI32());
        struct.enabledDebugDataTypesUploadConfig = new ArrayList(list.size);
        for (int i = 0; i < list.size; i++)
        {
          DebugDataTypeUploadConfig config;
          config = new DebugDataTypeUploadConfig();
          config.read(iprot);
          struct.enabledDebugDataTypesUploadConfig.add(config);
        }
      }
    }
  }

  /**
   * Hands out a new standard scheme on each getScheme call.
   */
  private static class UploadSdkConfigStandardSchemeFactory
    implements SchemeFactory
  {
    @Override
    public UploadSdkConfig.UploadSdkConfigStandardScheme getScheme()
    {
      return new UploadSdkConfig.UploadSdkConfigStandardScheme();
    }
  }

  /**
   * Tagged encoding: each present field is written with its id and type, so readers can skip
   * fields they do not recognize, and fields may arrive in any order.
   */
  private static class UploadSdkConfigStandardScheme extends StandardScheme<UploadSdkConfig> {
    private UploadSdkConfigStandardScheme() {
    }

    @Override
    public void read(TProtocol iprot, UploadSdkConfig struct) throws TException {
      // Reads field headers until the stop marker of type 0. A field missing from the input leaves
      // its current value and flag unchanged, so reading into a used instance merges rather than
      // replaces; call clear() first for a clean result.
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == 0) {
          break;
        }
        // A known id arriving with an unexpected wire type is skipped like an unknown id, leaving
        // that field untouched instead of failing.
        switch (schemeField.id) {
        case 1:
          if (schemeField.type == 15) {
            TList list = iprot.readListBegin();
            // Replaces any existing list with a new one sized from the list header.
            struct.enabledTypes = new ArrayList(list.size);
            for (int i = 0; i < list.size; i++)
            {
              ZDRDataType type;
              type = ZDRDataType.findByValue(iprot.readI32());
              struct.enabledTypes.add(type);
            }
            iprot.readListEnd();
          } else {
            // TProtocolUtil.skip consumes a value of the given type, nested containers included,
            // so the next header lines up.
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2:
          if (schemeField.type == 2) {
            struct.uploadAtEndOfTrip = iprot.readBool();
            // Without this flag the value just read would be ignored by write, equals and
            // hashCode.
            struct.setUploadAtEndOfTripSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3:
          if (schemeField.type == 8) {
            struct.uploadFrequencyMinutes = iprot.readI32();
            struct.setUploadFrequencyMinutesSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 4:
          if (schemeField.type == 2) {
            struct.summaryOnly = iprot.readBool();
            struct.setSummaryOnlySet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 5:
          if (schemeField.type == 2) {
            struct.fullUploadOnAccident = iprot.readBool();
            struct.setFullUploadOnAccidentSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 6:
          if (schemeField.type == 2) {
            struct.uploadOnlyOnWifi = iprot.readBool();
            struct.setUploadOnlyOnWifiSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 7:
          if (schemeField.type == 13) {
            TMap map = iprot.readMapBegin();
            // Same sizing as the tuple reader: twice the entry count, so filling does not trigger
            // a resize.
            struct.enabledTypesConfig = new HashMap(2 * map.size);
            for (int i = 0; i < map.size; i++)
            {
              ZDRDataType key;
              DataTypeUploadConfig value;
              key = ZDRDataType.findByValue(iprot.readI32());
              value = new DataTypeUploadConfig();
              // Each nested value reads its own struct, up to its own stop marker, before the next
              // key.
              value.read(iprot);
              struct.enabledTypesConfig.put(key, value);
            }
            iprot.readMapEnd();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 8:
          if (schemeField.type == 15) {
            TList list = iprot.readListBegin();
            struct.enabledTypesUploadConfig = new ArrayList(list.size);
            for (int i = 0; i < list.size; i++)
            {
              DataTypeUploadConfig config;
              config = new DataTypeUploadConfig();
              config.read(iprot);
              struct.enabledTypesUploadConfig.add(config);
            }
            iprot.readListEnd();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 9:
          if (schemeField.type == 2) {
            struct.uploadRawDataOnFeedback = iprot.readBool();
            struct.setUploadRawDataOnFeedbackSet();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 10:
          if (schemeField.type == 15) {
            TList list = iprot.readListBegin();
            struct.enabledDebugDataTypesUploadConfig = new ArrayList(list.size);
            for (int i = 0; i < list.size; i++)
            {
              DebugDataTypeUploadConfig config;
              config = new DebugDataTypeUploadConfig();
              config.read(iprot);
              struct.enabledDebugDataTypesUploadConfig.add(config);
            }
            iprot.readListEnd();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        default:
          // Unknown ids are consumed by type, which keeps the stream aligned with the next field
          // header.
          TProtocolUtil.skip(iprot, schemeField.type);
        }

        // Closes every field, skipped ones included, before the next header is read.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs after the struct end is consumed; with its empty body it accepts any input that
      // parsed.
      UploadSdkConfig.validate();
    }

    @Override
    public void write(TProtocol oprot, UploadSdkConfig struct) throws TException {
      // Runs before anything is written, so a check added there could stop a write before output
      // starts.
      UploadSdkConfig.validate();

      // Writes present fields only, in id order, each framed by field begin and end, then ends
      // with a stop field.
      oprot.writeStructBegin(UploadSdkConfig.STRUCT_DESC);
      // For collections the null test and the presence test agree, since presence is defined as
      // non-null.
      if ((struct.enabledTypes != null) && 
        (struct.isEnabledTypesSet())) {
        oprot.writeFieldBegin(UploadSdkConfig.ENABLED_TYPES_FIELD_DESC);
        // The list header declares element type 8, so each enum constant goes out as its integer
        // value.
        oprot.writeListBegin(new TList((byte)8, struct.enabledTypes.size()));
        for (ZDRDataType type : struct.enabledTypes)
        {
          oprot.writeI32(type.getValue());
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }

      // Scalars are written only when their presence bit is set, whatever value the field holds.
      if (struct.isUploadAtEndOfTripSet()) {
        oprot.writeFieldBegin(UploadSdkConfig.UPLOAD_AT_END_OF_TRIP_FIELD_DESC);
        oprot.writeBool(struct.uploadAtEndOfTrip);
        oprot.writeFieldEnd();
      }
      if (struct.isUploadFrequencyMinutesSet()) {
        oprot.writeFieldBegin(UploadSdkConfig.UPLOAD_FREQUENCY_MINUTES_FIELD_DESC);
        oprot.writeI32(struct.uploadFrequencyMinutes);
        oprot.writeFieldEnd();
      }
      if (struct.isSummaryOnlySet()) {
        oprot.writeFieldBegin(UploadSdkConfig.SUMMARY_ONLY_FIELD_DESC);
        oprot.writeBool(struct.summaryOnly);
        oprot.writeFieldEnd();
      }
      if (struct.isFullUploadOnAccidentSet()) {
        oprot.writeFieldBegin(UploadSdkConfig.FULL_UPLOAD_ON_ACCIDENT_FIELD_DESC);
        oprot.writeBool(struct.fullUploadOnAccident);
        oprot.writeFieldEnd();
      }
      if (struct.isUploadOnlyOnWifiSet()) {
        oprot.writeFieldBegin(UploadSdkConfig.UPLOAD_ONLY_ON_WIFI_FIELD_DESC);
        oprot.writeBool(struct.uploadOnlyOnWifi);
        oprot.writeFieldEnd();
      }
      if ((struct.enabledTypesConfig != null) && 
        (struct.isEnabledTypesConfigSet())) {
        oprot.writeFieldBegin(UploadSdkConfig.ENABLED_TYPES_CONFIG_FIELD_DESC);
        // The map header declares key type 8 and value type 12 with the entry count; alternating
        // keys and struct values follow.
        oprot.writeMapBegin(new TMap((byte)8, (byte)12, struct.enabledTypesConfig.size()));
        for (Map.Entry entry : struct.enabledTypesConfig.entrySet())
        {
          oprot.writeI32(((ZDRDataType)entry.getKey()).getValue());
          ((DataTypeUploadConfig)entry.getValue()).write(oprot);
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }

      if ((struct.enabledTypesUploadConfig != null) && 
        (struct.isEnabledTypesUploadConfigSet())) {
        oprot.writeFieldBegin(UploadSdkConfig.ENABLED_TYPES_UPLOAD_CONFIG_FIELD_DESC);
        // The list header declares struct elements, code 12, and each element writes itself.
        oprot.writeListBegin(new TList((byte)12, struct.enabledTypesUploadConfig.size()));
        for (DataTypeUploadConfig config : struct.enabledTypesUploadConfig)
        {
          config.write(oprot);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }

      if (struct.isUploadRawDataOnFeedbackSet()) {
        oprot.writeFieldBegin(UploadSdkConfig.UPLOAD_RAW_DATA_ON_FEEDBACK_FIELD_DESC);
        oprot.writeBool(struct.uploadRawDataOnFeedback);
        oprot.writeFieldEnd();
      }
      if ((struct.enabledDebugDataTypesUploadConfig != null) && 
        (struct.isEnabledDebugDataTypesUploadConfigSet())) {
        oprot.writeFieldBegin(UploadSdkConfig.ENABLED_DEBUG_DATA_TYPES_UPLOAD_CONFIG_FIELD_DESC);
        oprot.writeListBegin(new TList((byte)12, struct.enabledDebugDataTypesUploadConfig.size()));
        for (DebugDataTypeUploadConfig config : struct.enabledDebugDataTypesUploadConfig)
        {
          config.write(oprot);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      // The stop field ends the standard reader's header loop; without it that loop would read on
      // past this struct.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
}
