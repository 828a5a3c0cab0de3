/*
 * Holds four optional SDK settings as a Thrift struct and converts them to and from Thrift
 * protocols. Presence is tracked two ways: the two booleans use bits in setFieldsBitfield, while
 * the log level and the list count as present whenever they are non-null. Reading and writing look
 * up a scheme factory by the protocol's scheme class. The standard scheme writes tagged fields and
 * skips unknown ones on read; the tuple scheme writes a four-bit presence header followed by the
 * bare values. Equality, hashing, ordering and toString all look only at fields that are present.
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
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class MiscSdkConfig implements Serializable, Cloneable, Comparable, TBase
{
	private static final TStruct STRUCT_DESC = new TStruct("MiscSdkConfig");
	private static final TField STOP_SIGNIFICANT_LOCATION_UPDATES_ON_TEARDOWN_FIELD_DESC = new TField("stop_significant_location_updates_on_teardown", org.apache.thrift.protocol.TType.BOOL, (short) 1);
	private static final TField CLIENT_LOG_LEVEL_FIELD_DESC = new TField("client_log_level", org.apache.thrift.protocol.TType.I32, (short) 2);
	private static final TField ADDITIONAL_DATA_TYPES_TO_GENERATE_FIELD_DESC = new TField("additional_data_types_to_generate", org.apache.thrift.protocol.TType.LIST, (short) 3);
	private static final TField COLLECT_MOTION_DATA_ON_IPAD_FIELD_DESC = new TField("collect_motion_data_on_ipad", org.apache.thrift.protocol.TType.BOOL, (short) 4);
	/**
	 * Filled by the static block below with one factory for each of the two scheme classes. read
	 * and write look entries up by protocol.getScheme(), so a protocol reporting any other scheme
	 * class finds no factory.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemeFactories = new HashMap<>();

	// bit 0: stop_significant_location_updates_on_teardown is set, bit 1: collect_motion_data_on_ipad is set
	private byte setFieldsBitfield;
	/**
	 * Presence is bit 0 of setFieldsBitfield, not the value itself. The default constructor sets
	 * this to true without setting the bit, so the field still counts as unset.
	 */
	public boolean stopSignificantLocationUpdatesOnTeardown;
	/**
	 * Counts as set whenever non-null, so the Info default from the constructor is already set and
	 * gets serialized.
	 */
	public ZDRClientLogLevel clientLogLevel;
	/**
	 * Present when non-null; left null by the constructors unless copied from a source that has a
	 * list.
	 */
	public List<DataTypeStruct> additionalDataTypesToGenerate;
	public boolean collectMotionDataOnIpad;

	/**
	 * Maps each field to its Thrift field id and wire name; ids 1 to 4 match the TField
	 * descriptors above.
	 */
	public enum MiscSdkConfigField implements TFieldIdEnum
	{
		STOP_SIGNIFICANT_LOCATION_UPDATES_ON_TEARDOWN((short) 1, "stop_significant_location_updates_on_teardown"),
		CLIENT_LOG_LEVEL((short) 2, "client_log_level"),
		ADDITIONAL_DATA_TYPES_TO_GENERATE((short) 3, "additional_data_types_to_generate"),
		COLLECT_MOTION_DATA_ON_IPAD((short) 4, "collect_motion_data_on_ipad");

		private static final Map<String, MiscSdkConfigField> fieldsByName = new HashMap<>();
		private final short thriftFieldId;
		private final String fieldName;

		static
		{
			for (MiscSdkConfigField field : EnumSet.allOf(MiscSdkConfigField.class))
			{
				fieldsByName.put(field.getFieldName(), field);
			}
		}

		/**
		 * Returns null for any id other than 1 to 4, and fieldForId passes that null on unchanged.
		 */
		public static MiscSdkConfigField findByThriftId(int fieldId)
		{
			switch (fieldId)
			{
				case 1: // STOP_SIGNIFICANT_LOCATION_UPDATES_ON_TEARDOWN
					return STOP_SIGNIFICANT_LOCATION_UPDATES_ON_TEARDOWN;
				case 2: // CLIENT_LOG_LEVEL
					return CLIENT_LOG_LEVEL;
				case 3: // ADDITIONAL_DATA_TYPES_TO_GENERATE
					return ADDITIONAL_DATA_TYPES_TO_GENERATE;
				case 4: // COLLECT_MOTION_DATA_ON_IPAD
					return COLLECT_MOTION_DATA_ON_IPAD;
				default:
					return null;
			}
		}

		MiscSdkConfigField(short thriftFieldId, String fieldName)
		{
			this.thriftFieldId = thriftFieldId;
			this.fieldName = fieldName;
		}

		public short getThriftFieldId()
		{
			return this.thriftFieldId;
		}

		public String getFieldName()
		{
			return this.fieldName;
		}
	}

	private static final MiscSdkConfigField[] allFields;

	/**
	 * An unmodifiable EnumMap keyed by field, built once in the static block and also registered
	 * globally with FieldMetaData.
	 */
	public static final Map<MiscSdkConfigField, FieldMetaData> metaDataMap;

	/**
	 * Casts without a check, so a non-MiscSdkConfig argument throws ClassCastException. Fields are
	 * compared in id order, and for each one an unset field sorts before a set one. For example,
	 * if this has clientLogLevel null and other has it set, Boolean false compared with true gives
	 * a negative result before any later field is looked at.
	 */
	public int compareTo(Object other)
	{
		MiscSdkConfig myOther = (MiscSdkConfig) other;

		if (!getClass().equals(myOther.getClass()))
		{
			return getClass().getName().compareTo(myOther.getClass().getName());
		}

		int lastComparison = 0;

		// Compares presence first; values are compared only when both sides have the field, so
		// unset values never affect the order.
		lastComparison = Boolean.valueOf(isStopSignificantLocationUpdatesOnTeardownSet()).compareTo(myOther.isStopSignificantLocationUpdatesOnTeardownSet());

		if (lastComparison != 0)
		{
			return lastComparison;
		}
		if (isStopSignificantLocationUpdatesOnTeardownSet())
		{
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.stopSignificantLocationUpdatesOnTeardown, myOther.stopSignificantLocationUpdatesOnTeardown);
			if (lastComparison != 0)
			{
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isClientLogLevelSet()).compareTo(myOther.isClientLogLevelSet());

		if (lastComparison != 0)
		{
			return lastComparison;
		}
		if (isClientLogLevelSet())
		{
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.clientLogLevel, myOther.clientLogLevel);
			if (lastComparison != 0)
			{
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isAdditionalDataTypesToGenerateSet()).compareTo(myOther.isAdditionalDataTypesToGenerateSet());

		if (lastComparison != 0)
		{
			return lastComparison;
		}
		if (isAdditionalDataTypesToGenerateSet())
		{
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.additionalDataTypesToGenerate, myOther.additionalDataTypesToGenerate);
			if (lastComparison != 0)
			{
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isCollectMotionDataOnIpadSet()).compareTo(myOther.isCollectMotionDataOnIpadSet());

		if (lastComparison != 0)
		{
			return lastComparison;
		}
		if (isCollectMotionDataOnIpadSet())
		{
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.collectMotionDataOnIpad, myOther.collectMotionDataOnIpad);
			if (lastComparison != 0)
			{
				return lastComparison;
			}
		}
		return 0;
	}

	/**
	 * The scheme factories must be registered here before any read or write, because both methods
	 * fail to find a scheme without them.
	 */
	static
	{
		schemeFactories.put(StandardScheme.class, new MiscSdkConfigStandardSchemeFactory());
		schemeFactories.put(TupleScheme.class, new MiscSdkConfigTupleSchemeFactory());
		allFields = new MiscSdkConfigField[] { MiscSdkConfigField.STOP_SIGNIFICANT_LOCATION_UPDATES_ON_TEARDOWN, MiscSdkConfigField.CLIENT_LOG_LEVEL, MiscSdkConfigField.ADDITIONAL_DATA_TYPES_TO_GENERATE, MiscSdkConfigField.COLLECT_MOTION_DATA_ON_IPAD };

		Map<MiscSdkConfigField, FieldMetaData> tmpMap = new EnumMap<>(MiscSdkConfigField.class);
		// Every field gets the same requirement-type byte; the value metadata describes the wire
		// type, with the enum class and the list's struct element class given for fields 2 and 3.
		tmpMap.put(MiscSdkConfigField.STOP_SIGNIFICANT_LOCATION_UPDATES_ON_TEARDOWN, new FieldMetaData("stop_significant_location_updates_on_teardown", (byte) '\002', new FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
		tmpMap.put(MiscSdkConfigField.CLIENT_LOG_LEVEL, new FieldMetaData("client_log_level", (byte) '\002', new org.apache.thrift.meta_data.EnumMetaData(org.apache.thrift.protocol.TType.ENUM, ZDRClientLogLevel.class)));
		tmpMap.put(MiscSdkConfigField.ADDITIONAL_DATA_TYPES_TO_GENERATE, new FieldMetaData("additional_data_types_to_generate", (byte) '\002', new ListMetaData(org.apache.thrift.protocol.TType.LIST, new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, DataTypeStruct.class))));
		tmpMap.put(MiscSdkConfigField.COLLECT_MOTION_DATA_ON_IPAD, new FieldMetaData("collect_motion_data_on_ipad", (byte) '\002', new FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));

		metaDataMap = Collections.unmodifiableMap(tmpMap);

		// Makes this struct's field metadata available to generic Thrift code that looks it up by
		// class.
		FieldMetaData.addStructMetaDataMap(MiscSdkConfig.class, metaDataMap);
	}

	/**
	 * Sets the value defaults only: both booleans stay unset because no presence bit is set, while
	 * clientLogLevel becomes set because it is non-null.
	 */
	public MiscSdkConfig()
	{
		this.stopSignificantLocationUpdatesOnTeardown = true;

		this.clientLogLevel = ZDRClientLogLevel.Info;

		this.collectMotionDataOnIpad = true;
	}

	/**
	 * Produces an independent copy: presence bits and booleans are copied directly, the enum
	 * reference is shared, and the list is rebuilt element by element.
	 */
	public MiscSdkConfig(MiscSdkConfig other)
	{
		// Copying the whole bitfield carries over presence for both booleans at once.
		this.setFieldsBitfield = other.setFieldsBitfield;
		this.stopSignificantLocationUpdatesOnTeardown = other.stopSignificantLocationUpdatesOnTeardown;
		if (other.isClientLogLevelSet())
		{
			this.clientLogLevel = other.clientLogLevel;
		}
		if (other.isAdditionalDataTypesToGenerateSet())
		{
			// Each DataTypeStruct goes through its copy constructor, so the new list does not
			// share elements with the source. An empty source list yields an empty, still-present
			// list.
			List<DataTypeStruct> copiedList = new ArrayList<>(other.additionalDataTypesToGenerate.size());
			for (DataTypeStruct element : other.additionalDataTypesToGenerate)
			{
				copiedList.add(new DataTypeStruct(element));
			}
			this.additionalDataTypesToGenerate = copiedList;
		}
		this.collectMotionDataOnIpad = other.collectMotionDataOnIpad;
	}

	public TBase deepCopy()
	{
		return new MiscSdkConfig(this);
	}

	/**
	 * Restores the constructor's value defaults and drops the list, so the list becomes unset
	 * again.
	 */
	public void clear()
	{
		this.stopSignificantLocationUpdatesOnTeardown = true;

		this.clientLogLevel = ZDRClientLogLevel.Info;

		this.additionalDataTypesToGenerate = null;

		this.collectMotionDataOnIpad = true;
	}

	public final boolean isStopSignificantLocationUpdatesOnTeardownSet()
	{
		// Tests bit 0 of setFieldsBitfield, which the read paths, setFieldValue and the copy
		// constructor set.
		return EncodingUtils.testBit(this.setFieldsBitfield, 0);
	}

	public final void setStopSignificantLocationUpdatesOnTeardownSet()
	{
		this.setFieldsBitfield = EncodingUtils.setBit(this.setFieldsBitfield, 0, true);
	}

	public final boolean isClientLogLevelSet()
	{
		// No separate bit exists for this field: null means unset, and assigning null is the only
		// way to unset it.
		return this.clientLogLevel != null;
	}

	public final boolean isAdditionalDataTypesToGenerateSet()
	{
		return this.additionalDataTypesToGenerate != null;
	}

	public final boolean isCollectMotionDataOnIpadSet()
	{
		return EncodingUtils.testBit(this.setFieldsBitfield, 1);
	}

	public final void setCollectMotionDataOnIpadSet()
	{
		this.setFieldsBitfield = EncodingUtils.setBit(this.setFieldsBitfield, 1, true);
	}

	/**
	 * Boxes the booleans whether or not their presence bits are set, so callers must check isSet
	 * to tell a default value from a received one. A field that is not a MiscSdkConfigField fails
	 * the cast.
	 */
	public Object getFieldValue(TFieldIdEnum field)
	{
		switch ((MiscSdkConfigField) field)
		{
			case STOP_SIGNIFICANT_LOCATION_UPDATES_ON_TEARDOWN:
				return Boolean.valueOf(this.stopSignificantLocationUpdatesOnTeardown);
			case CLIENT_LOG_LEVEL:
				return this.clientLogLevel;
			case ADDITIONAL_DATA_TYPES_TO_GENERATE:
				return this.additionalDataTypesToGenerate;
			case COLLECT_MOTION_DATA_ON_IPAD:
				return Boolean.valueOf(this.collectMotionDataOnIpad);
		}
		throw new IllegalStateException();
	}

	/**
	 * A null value means unset. For the booleans that clears the presence bit but keeps the old
	 * value; for the other two fields it nulls the reference.
	 */
	public void setFieldValue(TFieldIdEnum field, Object value)
	{
		switch ((MiscSdkConfigField) field)
		{
			case STOP_SIGNIFICANT_LOCATION_UPDATES_ON_TEARDOWN:
				// Clearing bit 0 is enough to unset this field, since every presence check reads
				// only that bit.
				if (value == null)
				{
					this.setFieldsBitfield = EncodingUtils.clearBit(this.setFieldsBitfield, 0);
				}
				else
				{
					this.stopSignificantLocationUpdatesOnTeardown = ((Boolean) value).booleanValue();
					setStopSignificantLocationUpdatesOnTeardownSet();
				}
				break;
			case CLIENT_LOG_LEVEL:
				if (value == null)
				{
					this.clientLogLevel = null;
				}
				else
				{
					this.clientLogLevel = (ZDRClientLogLevel) value;
				}
				break;
			case ADDITIONAL_DATA_TYPES_TO_GENERATE:
				if (value == null)
				{
					this.additionalDataTypesToGenerate = null;
				}
				else
				{
					// Stores the caller's list by reference without copying, so later changes to
					// that list show through this object.
					this.additionalDataTypesToGenerate = (List<DataTypeStruct>) value;
				}
				break;
			case COLLECT_MOTION_DATA_ON_IPAD:
				if (value == null)
				{
					this.setFieldsBitfield = EncodingUtils.clearBit(this.setFieldsBitfield, 1);
				}
				else
				{
					this.collectMotionDataOnIpad = ((Boolean) value).booleanValue();
					setCollectMotionDataOnIpadSet();
				}
				break;
		}
	}

	/**
	 * Rejects a null field up front with IllegalArgumentException, then forwards to the matching
	 * presence check.
	 */
	public boolean isSet(TFieldIdEnum field)
	{
		if (field == null)
		{
			throw new IllegalArgumentException();
		}
		switch ((MiscSdkConfigField) field)
		{
			case STOP_SIGNIFICANT_LOCATION_UPDATES_ON_TEARDOWN:
				return isStopSignificantLocationUpdatesOnTeardownSet();
			case CLIENT_LOG_LEVEL:
				return isClientLogLevelSet();
			case ADDITIONAL_DATA_TYPES_TO_GENERATE:
				return isAdditionalDataTypesToGenerateSet();
			case COLLECT_MOTION_DATA_ON_IPAD:
				return isCollectMotionDataOnIpadSet();
		}

		throw new IllegalStateException();
	}

	public boolean equals(Object that)
	{
		if (that == null)
		{
			return false;
		}
		if (that instanceof MiscSdkConfig)
		{
			return isEqualTo((MiscSdkConfig) that);
		}
		return false;
	}

	/**
	 * Per field, two unset sides count as equal, one set side alone makes the objects unequal, and
	 * two set sides compare their values. For example, two default-constructed objects are equal:
	 * both booleans are unset on both sides, both log levels are Info, and both lists are null.
	 */
	public final boolean isEqualTo(MiscSdkConfig that)
	{
		if (that == null)
		{
			return false;
		}

		boolean stopSignificantLocationUpdatesOnTeardownPresent = isStopSignificantLocationUpdatesOnTeardownSet();
		boolean stopSignificantLocationUpdatesOnTeardownPresent2 = that.isStopSignificantLocationUpdatesOnTeardownSet();
		// Values are compared only when both sides have the field, which keeps an unset boolean's
		// leftover value out of equality.
		if (stopSignificantLocationUpdatesOnTeardownPresent || stopSignificantLocationUpdatesOnTeardownPresent2)
		{
			if (!(stopSignificantLocationUpdatesOnTeardownPresent && stopSignificantLocationUpdatesOnTeardownPresent2))
			{
				return false;
			}
			if (this.stopSignificantLocationUpdatesOnTeardown != that.stopSignificantLocationUpdatesOnTeardown)
			{
				return false;
			}
		}

		boolean clientLogLevelPresent = isClientLogLevelSet();
		boolean clientLogLevelPresent2 = that.isClientLogLevelSet();
		if (clientLogLevelPresent || clientLogLevelPresent2)
		{
			if (!(clientLogLevelPresent && clientLogLevelPresent2))
			{
				return false;
			}
			if (!this.clientLogLevel.equals(that.clientLogLevel))
			{
				return false;
			}
		}

		boolean additionalDataTypesToGeneratePresent = isAdditionalDataTypesToGenerateSet();
		boolean additionalDataTypesToGeneratePresent2 = that.isAdditionalDataTypesToGenerateSet();
		if (additionalDataTypesToGeneratePresent || additionalDataTypesToGeneratePresent2)
		{
			if (!(additionalDataTypesToGeneratePresent && additionalDataTypesToGeneratePresent2))
			{
				return false;
			}
			if (!this.additionalDataTypesToGenerate.equals(that.additionalDataTypesToGenerate))
			{
				return false;
			}
		}

		boolean collectMotionDataOnIpadPresent = isCollectMotionDataOnIpadSet();
		boolean collectMotionDataOnIpadPresent2 = that.isCollectMotionDataOnIpadSet();
		if (collectMotionDataOnIpadPresent || collectMotionDataOnIpadPresent2)
		{
			if (!(collectMotionDataOnIpadPresent && collectMotionDataOnIpadPresent2))
			{
				return false;
			}
			if (this.collectMotionDataOnIpad != that.collectMotionDataOnIpad)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Hashes a presence flag followed, when present, by the value for each field. This mirrors
	 * isEqualTo, so objects equal there get equal hashes.
	 */
	public int hashCode()
	{
		List<Object> list = new ArrayList<>();

		boolean present_stopSignificantLocationUpdatesOnTeardown = isStopSignificantLocationUpdatesOnTeardownSet();
		list.add(Boolean.valueOf(present_stopSignificantLocationUpdatesOnTeardown));
		if (present_stopSignificantLocationUpdatesOnTeardown)
		{
			list.add(Boolean.valueOf(this.stopSignificantLocationUpdatesOnTeardown));
		}

		boolean present_clientLogLevel = isClientLogLevelSet();
		list.add(Boolean.valueOf(present_clientLogLevel));
		if (present_clientLogLevel)
		{
			// Hashes the log level by its integer value rather than by enum identity.
			list.add(Integer.valueOf(this.clientLogLevel.getValue()));
		}

		boolean present_additionalDataTypesToGenerate = isAdditionalDataTypesToGenerateSet();
		list.add(Boolean.valueOf(present_additionalDataTypesToGenerate));
		if (present_additionalDataTypesToGenerate)
		{
			list.add(this.additionalDataTypesToGenerate);
		}

		boolean present_collectMotionDataOnIpad = isCollectMotionDataOnIpadSet();
		list.add(Boolean.valueOf(present_collectMotionDataOnIpad));
		if (present_collectMotionDataOnIpad)
		{
			list.add(Boolean.valueOf(this.collectMotionDataOnIpad));
		}

		return list.hashCode();
	}

	public TFieldIdEnum fieldForId(int fieldId)
	{
		return MiscSdkConfigField.findByThriftId(fieldId);
	}

	/**
	 * Builds a new scheme from the factory on each call and reads into this object. Fields missing
	 * from the input keep whatever values the object already holds.
	 */
	public void read(TProtocol protocol) throws TException
	{
		(schemeFactories.get(protocol.getScheme())).getScheme().read(protocol, this);
	}

	public void write(TProtocol protocol) throws TException
	{
		(schemeFactories.get(protocol.getScheme())).getScheme().write(protocol, this);
	}

	/**
	 * Lists only fields that are present, in id order. A default-constructed object therefore
	 * shows only client_log_level, because neither boolean's bit is set and the list is null.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder("MiscSdkConfig(");
		// Tracks whether a field has been written yet, so that ", " goes only between fields.
		boolean first = true;

		if (isStopSignificantLocationUpdatesOnTeardownSet())
		{
			sb.append("stop_significant_location_updates_on_teardown:");
			sb.append(this.stopSignificantLocationUpdatesOnTeardown);
			first = false;
		}
		if (isClientLogLevelSet())
		{
			if (!first)
			{
				sb.append(", ");
			}
			sb.append("client_log_level:");
			if (this.clientLogLevel == null)
			{
				sb.append("null");
			}
			else
			{
				sb.append(this.clientLogLevel);
			}
			first = false;
		}
		if (isAdditionalDataTypesToGenerateSet())
		{
			if (!first)
			{
				sb.append(", ");
			}
			sb.append("additional_data_types_to_generate:");
			if (this.additionalDataTypesToGenerate == null)
			{
				sb.append("null");
			}
			else
			{
				sb.append(this.additionalDataTypesToGenerate);
			}
			first = false;
		}
		if (isCollectMotionDataOnIpadSet())
		{
			if (!first)
			{
				sb.append(", ");
			}
			sb.append("collect_motion_data_on_ipad:");
			sb.append(this.collectMotionDataOnIpad);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Has an empty body; both schemes still call it after reading and before writing.
	 */
	public static void validate()
	{}

	private static class MiscSdkConfigStandardSchemeFactory implements SchemeFactory
	{
		public MiscSdkConfig.MiscSdkConfigStandardScheme getScheme()
		{
			return new MiscSdkConfig.MiscSdkConfigStandardScheme();
		}
	}

	private static class MiscSdkConfigStandardScheme extends StandardScheme<MiscSdkConfig>
	{
		/**
		 * Reads field headers until the stop marker. A known id with the wrong wire type and any
		 * unknown id are skipped, so the rest of the struct can still be read.
		 */
		public void read(TProtocol iprot, MiscSdkConfig struct) throws TException
		{
			iprot.readStructBegin();
			while (true)
			{
				TField schemeField = iprot.readFieldBegin();
				// Type 0 is the stop marker written by writeFieldStop at the end of every struct.
				if (schemeField.type == 0)
				{
					break;
				}
				switch (schemeField.id)
				{
					case 1: // STOP_SIGNIFICANT_LOCATION_UPDATES_ON_TEARDOWN
						if (schemeField.type == org.apache.thrift.protocol.TType.BOOL)
						{
							struct.stopSignificantLocationUpdatesOnTeardown = iprot.readBool();
							struct.setStopSignificantLocationUpdatesOnTeardownSet();
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 2: // CLIENT_LOG_LEVEL
						if (schemeField.type == org.apache.thrift.protocol.TType.I32)
						{
							// Stores whatever findByValue returns for the integer read; a null
							// result would leave the field unset.
							struct.clientLogLevel = ZDRClientLogLevel.findByValue(iprot.readI32());
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 3: // ADDITIONAL_DATA_TYPES_TO_GENERATE
						if (schemeField.type == org.apache.thrift.protocol.TType.LIST)
						{
							TList list = iprot.readListBegin();
							// The list is sized from the count in the list header, and each
							// element is read in place by DataTypeStruct.read.
							struct.additionalDataTypesToGenerate = new ArrayList<>(list.size);
							for (int i = 0; i < list.size; i++)
							{
								DataTypeStruct element;
								element = new DataTypeStruct();
								element.read(iprot);
								struct.additionalDataTypesToGenerate.add(element);
							}
							iprot.readListEnd();
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 4: // COLLECT_MOTION_DATA_ON_IPAD
						if (schemeField.type == org.apache.thrift.protocol.TType.BOOL)
						{
							struct.collectMotionDataOnIpad = iprot.readBool();
							struct.setCollectMotionDataOnIpadSet();
						}
						else
						{
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					// Unknown field ids are skipped, not rejected, so input carrying extra fields
					// still decodes.
					default:
						TProtocolUtil.skip(iprot, schemeField.type);
				}

				iprot.readFieldEnd();
			}

			iprot.readStructEnd();

			MiscSdkConfig.validate();
		}

		/**
		 * Writes only fields that are present, in id order, each with its own header, so unset
		 * booleans and a null list never reach the wire.
		 */
		public void write(TProtocol oprot, MiscSdkConfig struct) throws TException
		{
			MiscSdkConfig.validate();

			oprot.writeStructBegin(MiscSdkConfig.STRUCT_DESC);
			if (struct.isStopSignificantLocationUpdatesOnTeardownSet())
			{
				oprot.writeFieldBegin(MiscSdkConfig.STOP_SIGNIFICANT_LOCATION_UPDATES_ON_TEARDOWN_FIELD_DESC);
				oprot.writeBool(struct.stopSignificantLocationUpdatesOnTeardown);
				oprot.writeFieldEnd();
			}
			// The null check and isClientLogLevelSet test the same condition; both must hold
			// before the field is written.
			if ((struct.clientLogLevel != null) &&
			    (struct.isClientLogLevelSet()))
			{
				oprot.writeFieldBegin(MiscSdkConfig.CLIENT_LOG_LEVEL_FIELD_DESC);
				oprot.writeI32(struct.clientLogLevel.getValue());
				oprot.writeFieldEnd();
			}
			if ((struct.additionalDataTypesToGenerate != null) &&
			    (struct.isAdditionalDataTypesToGenerateSet()))
			{
				oprot.writeFieldBegin(MiscSdkConfig.ADDITIONAL_DATA_TYPES_TO_GENERATE_FIELD_DESC);
				// Element type 12 is Thrift's STRUCT type code, matching the DataTypeStruct
				// elements written next.
				oprot.writeListBegin(new TList((byte) 12, struct.additionalDataTypesToGenerate.size()));
				for (DataTypeStruct element : struct.additionalDataTypesToGenerate)
				{
					element.write(oprot);
				}
				oprot.writeListEnd();
				oprot.writeFieldEnd();
			}
			if (struct.isCollectMotionDataOnIpadSet())
			{
				oprot.writeFieldBegin(MiscSdkConfig.COLLECT_MOTION_DATA_ON_IPAD_FIELD_DESC);
				oprot.writeBool(struct.collectMotionDataOnIpad);
				oprot.writeFieldEnd();
			}
			// The stop field is what ends the read loop on the receiving side.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	private static class MiscSdkConfigTupleSchemeFactory implements SchemeFactory
	{
		public MiscSdkConfig.MiscSdkConfigTupleScheme getScheme()
		{
			return new MiscSdkConfig.MiscSdkConfigTupleScheme();
		}
	}

	private static class MiscSdkConfigTupleScheme extends TupleScheme<MiscSdkConfig>
	{
		/**
		 * Writes a four-bit presence header, then only the present values, in the same order and
		 * with no field headers. For example, with only the log level and the list present, bits 1
		 * and 2 are set, then come the log level's i32, the list size as an i32, and each element.
		 */
		public void write(TProtocol prot, MiscSdkConfig struct) throws TException
		{
			TTupleProtocol oprot = (TTupleProtocol) prot;
			BitSet optionals = new BitSet();
			if (struct.isStopSignificantLocationUpdatesOnTeardownSet())
			{
				optionals.set(0);
			}
			if (struct.isClientLogLevelSet())
			{
				optionals.set(1);
			}
			if (struct.isAdditionalDataTypesToGenerateSet())
			{
				optionals.set(2);
			}
			if (struct.isCollectMotionDataOnIpadSet())
			{
				optionals.set(3);
			}
			// Bit i stands for field id i+1. The reader must read exactly four bits in this same
			// order, because nothing else in the stream identifies the fields.
			oprot.writeBitSet(optionals, 4);
			if (struct.isStopSignificantLocationUpdatesOnTeardownSet())
			{
				oprot.writeBool(struct.stopSignificantLocationUpdatesOnTeardown);
			}
			if (struct.isClientLogLevelSet())
			{
				oprot.writeI32(struct.clientLogLevel.getValue());
			}
			if (struct.isAdditionalDataTypesToGenerateSet())
			{
				// The list is written as a bare i32 count followed by the elements, with no
				// element-type byte, which the tuple read rebuilds on its side.
				oprot.writeI32(struct.additionalDataTypesToGenerate.size());
				for (DataTypeStruct element : struct.additionalDataTypesToGenerate)
				{
					element.write(oprot);
				}
			}
			if (struct.isCollectMotionDataOnIpadSet())
			{
				oprot.writeBool(struct.collectMotionDataOnIpad);
			}
		}

		/**
		 * Mirrors the tuple write exactly: the presence bits decide which values follow and in
		 * what order. Absent fields keep the object's existing values, such as the constructor
		 * defaults.
		 */
		public void read(TProtocol prot, MiscSdkConfig struct) throws TException
		{
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// Reads the same four-bit header the tuple write produced; any difference in bit count
			// or order would misalign every value after it.
			BitSet incoming = iprot.readBitSet(4);
			if (incoming.get(0))
			{
				struct.stopSignificantLocationUpdatesOnTeardown = iprot.readBool();
				struct.setStopSignificantLocationUpdatesOnTeardownSet();
			}
			if (incoming.get(1))
			{
				struct.clientLogLevel = ZDRClientLogLevel.findByValue(iprot.readI32());
			}
			if (incoming.get(2))
			{
				// Rebuilds the list header from the bare count; the struct element type is
				// assumed, not read.
				TList list = new TList((byte) 12, iprot.readI32());
				struct.additionalDataTypesToGenerate = new ArrayList<>(list.size);
				for (int i = 0; i < list.size; i++)
				{
					DataTypeStruct element;
					element = new DataTypeStruct();
					element.read(iprot);
					struct.additionalDataTypesToGenerate.add(element);
				}
			}
			if (incoming.get(3))
			{
				struct.collectMotionDataOnIpad = iprot.readBool();
				struct.setCollectMotionDataOnIpadSet();
			}
		}
	}
}
