/*
 * Holds five optional settings (three switches, a timeout in seconds and a start-detection mode)
 * as an Apache Thrift struct, and converts them to and from Thrift protocols. Presence is tracked
 * separately from value: a bit in setFieldsBitfield for each of the four primitive fields, and a
 * non-null reference for the enum field. Equality, hashing, ordering, toString and both wire
 * schemes skip or compare fields by that presence, so a field that is not marked set is treated as
 * absent whatever its stored value. Serialization goes through read and write, which pick a
 * standard (tagged) or tuple (positional) scheme from schemeFactories based on the protocol's
 * scheme.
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
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class TripDetectionSdkConfig implements Serializable, Cloneable, Comparable, TBase {
    /**
     * Registered with Thrift's global FieldMetaData registry in the static block, and wrapped
     * unmodifiable so callers cannot change it; iteration follows the EnumMap's key order, which
     * is the enum's declaration order rather than field-id order.
     */
    public static final Map<TripDetectionSdkConfigField, FieldMetaData> metaDataMap;
    private static final TStruct STRUCT_DESC = new TStruct("TripDetectionSdkConfig");
    /**
     * Each descriptor pairs the wire name with a Thrift type code (2 is TType.BOOL, 8 is
     * TType.I32) and the field id; the standard scheme writes these headers, and the reader
     * matches incoming fields by id and type only.
     */
    private static final TField TRANSIT_CLASSIFIER_ENABLED_FIELD_DESC =
            new TField("transit_classifier_enabled", (byte) 2, (short) 1);
    private static final TField CYCLING_CLASSIFIER_ENABLED_FIELD_DESC =
            new TField("cycling_classifier_enabled", (byte) 2, (short) 2);
    /**
     * Its id is 5 even though it is declared third, so the standard scheme writes it last while
     * the tuple scheme sends it third.
     */
    private static final TField DRIVER_PASSENGER_DETECTION_ENABLED_FIELD_DESC =
            new TField("driver_passenger_detection_enabled", (byte) 2, (short) 5);
    private static final TField IN_DETECTION_TIMEOUT_SECS_IOS_FIELD_DESC =
            new TField("in_detection_timeout_secs_ios", (byte) 8, (short) 3);
    /**
     * The enum travels as an I32 holding the constant's numeric value, not its name.
     */
    private static final TField TRIP_START_DETECTION_MODE_ANDROID_FIELD_DESC =
            new TField("trip_start_detection_mode_android", (byte) 8, (short) 4);
    /**
     * Keyed by scheme class so read and write can look up the matching factory from
     * TProtocol.getScheme(); holds exactly the two factories put in the static block.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemeFactories = new HashMap<>();
    private static final TripDetectionSdkConfigField[] ALL_FIELDS;
    /**
     * Presence bits: bit 0 transit, bit 1 cycling, bit 2 driver/passenger, bit 3 iOS timeout. A
     * new instance has none set, so the four primitive fields start out absent even though they
     * hold false or 0.
     */
    private byte setFieldsBitfield = 0;
    /**
     * Assigning these public fields directly does not mark them set; only the set...Set methods,
     * setFieldValue or a read do, and write, equals, hashCode and toString all ignore unset
     * fields.
     */
    public boolean transitClassifierEnabled;
    public boolean cyclingClassifierEnabled;
    public boolean driverPassengerDetectionEnabled;
    /**
     * Unlike the primitive fields, presence here is simply non-null, so assigning null unsets it
     * and assigning any constant sets it.
     */
    public TripStartDetectionModeAndroid tripStartDetectionModeAndroid;
    public int inDetectionTimeoutSecsIos;

    static {
        // Factories produce a fresh scheme object per call, so the schemes keep no state between
        // reads or writes.
        schemeFactories.put(StandardScheme.class, new TripDetectionSdkConfigStandardSchemeFactory());
        schemeFactories.put(TupleScheme.class, new TripDetectionSdkConfigTupleSchemeFactory());
        ALL_FIELDS = new TripDetectionSdkConfigField[]{
                TripDetectionSdkConfigField.TRANSIT_CLASSIFIER_ENABLED,
                TripDetectionSdkConfigField.CYCLING_CLASSIFIER_ENABLED,
                TripDetectionSdkConfigField.DRIVER_PASSENGER_DETECTION_ENABLED,
                TripDetectionSdkConfigField.IN_DETECTION_TIMEOUT_SECS_IOS,
                TripDetectionSdkConfigField.TRIP_START_DETECTION_MODE_ANDROID};
        // An EnumMap keeps entries in declaration order of TripDetectionSdkConfigField, which is
        // the order the metadata is iterated in.
        Map tmpMap = new EnumMap(TripDetectionSdkConfigField.class);
        // The second argument 2 is the requirement type, which Thrift's TFieldRequirementType
        // defines as OPTIONAL; every field here uses it.
        tmpMap.put(TripDetectionSdkConfigField.TRANSIT_CLASSIFIER_ENABLED, new FieldMetaData(
                "transit_classifier_enabled", (byte) 2,
                new FieldValueMetaData((byte) 2)));
        tmpMap.put(TripDetectionSdkConfigField.CYCLING_CLASSIFIER_ENABLED, new FieldMetaData(
                "cycling_classifier_enabled", (byte) 2,
                new FieldValueMetaData((byte) 2)));
        tmpMap.put(TripDetectionSdkConfigField.DRIVER_PASSENGER_DETECTION_ENABLED,
                new FieldMetaData("driver_passenger_detection_enabled", (byte) 2,
                        new FieldValueMetaData((byte) 2)));
        tmpMap.put(TripDetectionSdkConfigField.IN_DETECTION_TIMEOUT_SECS_IOS, new FieldMetaData(
                "in_detection_timeout_secs_ios", (byte) 2,
                new FieldValueMetaData((byte) 8)));
        // Type code 16 is TType.ENUM, and the enum class is recorded so reflective users can map
        // the stored I32 back to a constant.
        tmpMap.put(TripDetectionSdkConfigField.TRIP_START_DETECTION_MODE_ANDROID,
                new FieldMetaData("trip_start_detection_mode_android", (byte) 2,
                        new EnumMetaData((byte) 16, TripStartDetectionModeAndroid.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Makes the metadata reachable through
        // FieldMetaData.getStructMetaDataMap(TripDetectionSdkConfig.class) for code that inspects
        // structs generically.
        FieldMetaData.addStructMetaDataMap(TripDetectionSdkConfig.class, metaDataMap);
    }

    /**
     * Only the enum ends up marked present: the booleans are given false but their bits stay
     * clear, and the timeout is left at 0 and unset.
     */
    public TripDetectionSdkConfig() {
        transitClassifierEnabled = false;
        cyclingClassifierEnabled = false;
        driverPassengerDetectionEnabled = false;
        // Because presence of this field is non-null, a newly built instance already counts it as
        // set and will write Default unless it is nulled.
        tripStartDetectionModeAndroid = TripStartDetectionModeAndroid.Default;
    }

    /**
     * Yields an instance that compares equal to other: values and presence bits are copied
     * together, and a null enum stays null here since this constructor does not apply the Default
     * that the no-argument one does.
     */
    public TripDetectionSdkConfig(TripDetectionSdkConfig other) {
        // Copying the whole byte carries over presence for all four primitive fields in one step.
        setFieldsBitfield = other.setFieldsBitfield;
        transitClassifierEnabled = other.transitClassifierEnabled;
        cyclingClassifierEnabled = other.cyclingClassifierEnabled;
        driverPassengerDetectionEnabled = other.driverPassengerDetectionEnabled;
        inDetectionTimeoutSecsIos = other.inDetectionTimeoutSecsIos;
        // Enum constants are shared, not duplicated; skipping the null case keeps the copy's field
        // null so it also reads as unset.
        if (other.isTripStartDetectionModeAndroidSet()) {
            tripStartDetectionModeAndroid = other.tripStartDetectionModeAndroid;
        }
    }

    /**
     * Has no checks, since every field is optional; both schemes still call it after reading and
     * before writing, so a check added here runs on every round trip.
     */
    public static void validate() {
    }

    /**
     * Orders first by class name if the classes differ, then field by field in declaration order
     * (transit, cycling, driver/passenger, timeout, mode), returning at the first difference. For
     * each field an unset one sorts before a set one, and values are compared only when both are
     * set.
     */
    public int compareTo(Object other) {
        int lastComparison;
        // Throws ClassCastException for an argument of another type, so the class-name branch
        // below is reached only for subclasses.
        TripDetectionSdkConfig _typedOther = (TripDetectionSdkConfig) other;
        if (!getClass().equals(_typedOther.getClass())) {
            lastComparison = getClass().getName().compareTo(_typedOther.getClass()
                    .getName());
        } else {
            // Boolean.compareTo puts false before true: if this has transit unset and the other
            // has it set to false, FALSE.compareTo(TRUE) gives -1 and this sorts first without
            // looking at the values.
            lastComparison = Boolean.valueOf(isTransitClassifierEnabledSet()).compareTo(
                    Boolean.valueOf(_typedOther.isTransitClassifierEnabledSet()));
            if (lastComparison == 0) {
                if (isTransitClassifierEnabledSet()) {
                    lastComparison = TBaseHelper.compareTo(transitClassifierEnabled,
                            _typedOther.transitClassifierEnabled);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }
                lastComparison = Boolean.valueOf(isCyclingClassifierEnabledSet()).compareTo(
                        Boolean.valueOf(_typedOther.isCyclingClassifierEnabledSet()));
                if (lastComparison == 0) {
                    if (isCyclingClassifierEnabledSet()) {
                        lastComparison = TBaseHelper.compareTo(cyclingClassifierEnabled,
                                _typedOther.cyclingClassifierEnabled);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }
                    // Driver/passenger is compared before the timeout although its field id is
                    // higher, because the comparison follows declaration order, not ids.
                    lastComparison = Boolean.valueOf(isDriverPassengerDetectionEnabledSet())
                            .compareTo(Boolean.valueOf(_typedOther
                                    .isDriverPassengerDetectionEnabledSet()));
                    if (lastComparison == 0) {
                        if (isDriverPassengerDetectionEnabledSet()) {
                            lastComparison = TBaseHelper.compareTo(driverPassengerDetectionEnabled,
                                    _typedOther.driverPassengerDetectionEnabled);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }
                        lastComparison = Boolean.valueOf(isInDetectionTimeoutSecsIosSet()).compareTo(
                                Boolean.valueOf(_typedOther.isInDetectionTimeoutSecsIosSet()));
                        if (lastComparison == 0) {
                            if (isInDetectionTimeoutSecsIosSet()) {
                                lastComparison = TBaseHelper.compareTo(inDetectionTimeoutSecsIos,
                                        _typedOther.inDetectionTimeoutSecsIos);
                                if (lastComparison != 0) {
                                    return lastComparison;
                                }
                            }
                            // Enum values compare by Java's Enum.compareTo, which uses declaration
                            // position within TripStartDetectionModeAndroid, not its Thrift
                            // numeric value.
                            lastComparison = Boolean.valueOf(isTripStartDetectionModeAndroidSet()).compareTo(
                                    Boolean.valueOf(_typedOther.isTripStartDetectionModeAndroidSet()));
                            if (lastComparison == 0) {
                                if (isTripStartDetectionModeAndroidSet()) {
                                    lastComparison = TBaseHelper.compareTo(tripStartDetectionModeAndroid,
                                            _typedOther.tripStartDetectionModeAndroid);
                                    if (lastComparison != 0) {
                                        return lastComparison;
                                    }
                                }
                                lastComparison = 0;
                            }
                        }
                    }
                }
            }
        }
        return lastComparison;
    }

    /**
     * Delegates to the copy constructor, so presence and values both carry over; no field holds a
     * mutable object that would need further copying.
     */
    public TBase deepCopy() {
        return new TripDetectionSdkConfig(this);
    }

    /**
     * Resets stored values for reuse; the timeout bit is cleared explicitly alongside its value.
     */
    public void clear() {
        transitClassifierEnabled = false;
        cyclingClassifierEnabled = false;
        driverPassengerDetectionEnabled = false;
        setInDetectionTimeoutSecsIosSet(false);
        inDetectionTimeoutSecsIos = 0;
        // Resetting to Default rather than null means the mode still counts as present after clear
        // and will be written.
        tripStartDetectionModeAndroid = TripStartDetectionModeAndroid.Default;
    }

    /**
     * Returns null for an id with no matching field, through findByThriftId.
     */
    public TFieldIdEnum fieldForId(int fieldId) {
        return TripDetectionSdkConfigField.findByThriftId(fieldId);
    }

    /**
     * Returns the stored value boxed, whether or not the field is marked set, so an unset boolean
     * comes back as false and an unset timeout as 0; pair with isSet to tell them apart. A null
     * field fails in the switch with NullPointerException.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        TripDetectionSdkConfigField _field = (TripDetectionSdkConfigField) field;
        Object obj;
        switch (_field) {
            case TRANSIT_CLASSIFIER_ENABLED:
                obj = transitClassifierEnabled;
                break;
            case CYCLING_CLASSIFIER_ENABLED:
                obj = cyclingClassifierEnabled;
                break;
            case DRIVER_PASSENGER_DETECTION_ENABLED:
                obj = driverPassengerDetectionEnabled;
                break;
            case IN_DETECTION_TIMEOUT_SECS_IOS:
                obj = inDetectionTimeoutSecsIos;
                break;
            case TRIP_START_DETECTION_MODE_ANDROID:
                obj = tripStartDetectionModeAndroid;
                break;
            default:
                throw new IllegalStateException();
        }
        return obj;
    }

    /**
     * Routes to the per-field presence test; a null field is rejected up front with
     * IllegalArgumentException rather than failing inside the switch.
     */
    public boolean isSet(TFieldIdEnum field) {
        TripDetectionSdkConfigField _field = (TripDetectionSdkConfigField) field;
        if (_field == null) {
            throw new IllegalArgumentException();
        }
        boolean isSet;
        switch (_field) {
            case TRANSIT_CLASSIFIER_ENABLED:
                isSet = isTransitClassifierEnabledSet();
                break;
            case CYCLING_CLASSIFIER_ENABLED:
                isSet = isCyclingClassifierEnabledSet();
                break;
            case DRIVER_PASSENGER_DETECTION_ENABLED:
                isSet = isDriverPassengerDetectionEnabledSet();
                break;
            case IN_DETECTION_TIMEOUT_SECS_IOS:
                isSet = isInDetectionTimeoutSecsIosSet();
                break;
            case TRIP_START_DETECTION_MODE_ANDROID:
                isSet = isTripStartDetectionModeAndroidSet();
                break;
            default:
                throw new IllegalStateException();
        }
        return isSet;
    }

    /**
     * EncodingUtils.testBit reads bit 0 of the presence byte; the other primitive fields use bits
     * 1 to 3 in the same way.
     */
    public final boolean isTransitClassifierEnabledSet() {
        return EncodingUtils.testBit(setFieldsBitfield, 0);
    }

    /**
     * Only ever turns the bit on; clearing it is done through setFieldValue with a null value.
     */
    public final void setTransitClassifierEnabledSet() {
        setFieldsBitfield = EncodingUtils.setBit(setFieldsBitfield, 0, true);
    }

    public final boolean isCyclingClassifierEnabledSet() {
        return EncodingUtils.testBit(setFieldsBitfield, 1);
    }

    public final void setCyclingClassifierEnabledSet() {
        setFieldsBitfield = EncodingUtils.setBit(setFieldsBitfield, 1, true);
    }

    public final boolean isDriverPassengerDetectionEnabledSet() {
        return EncodingUtils.testBit(setFieldsBitfield, 2);
    }

    public final void setDriverPassengerDetectionEnabledSet() {
        setFieldsBitfield = EncodingUtils.setBit(setFieldsBitfield, 2, true);
    }

    public final boolean isInDetectionTimeoutSecsIosSet() {
        return EncodingUtils.testBit(setFieldsBitfield, 3);
    }

    /**
     * Takes the desired state, so unlike the three boolean-field setters it can both set and clear
     * bit 3; clear and the readers rely on it.
     */
    public final void setInDetectionTimeoutSecsIosSet(boolean value) {
        setFieldsBitfield = EncodingUtils.setBit(setFieldsBitfield, 3, value);
    }

    /**
     * No bit backs this field; a non-null reference is the whole presence test.
     */
    public final boolean isTripStartDetectionModeAndroidSet() {
        return tripStartDetectionModeAndroid != null;
    }

    /**
     * A null value marks a primitive field unset by clearing its bit but leaves the old value in
     * the field, which is harmless because unset values are ignored elsewhere. A non-null value is
     * cast to Boolean, Integer or the enum type, so a value of the wrong type throws
     * ClassCastException.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch ((TripDetectionSdkConfigField) field) {
            case TRANSIT_CLASSIFIER_ENABLED:
                if (value == null) {
                    // Bit 0 is cleared without touching transitClassifierEnabled; equals, hashCode
                    // and write then treat the field as absent.
                    setFieldsBitfield = EncodingUtils.clearBit(setFieldsBitfield, 0);
                } else {
                    transitClassifierEnabled = (Boolean) value;
                    setTransitClassifierEnabledSet();
                }
                break;
            case CYCLING_CLASSIFIER_ENABLED:
                if (value == null) {
                    setFieldsBitfield = EncodingUtils.clearBit(setFieldsBitfield, 1);
                } else {
                    cyclingClassifierEnabled = (Boolean) value;
                    setCyclingClassifierEnabledSet();
                }
                break;
            case DRIVER_PASSENGER_DETECTION_ENABLED:
                if (value == null) {
                    setFieldsBitfield = EncodingUtils.clearBit(setFieldsBitfield, 2);
                } else {
                    driverPassengerDetectionEnabled = (Boolean) value;
                    setDriverPassengerDetectionEnabledSet();
                }
                break;
            case IN_DETECTION_TIMEOUT_SECS_IOS:
                if (value == null) {
                    setFieldsBitfield = EncodingUtils.clearBit(setFieldsBitfield, 3);
                } else {
                    inDetectionTimeoutSecsIos = (Integer) value;
                    setInDetectionTimeoutSecsIosSet(true);
                }
                break;
            case TRIP_START_DETECTION_MODE_ANDROID:
                if (value == null) {
                    // For the enum, nulling the field is what makes it unset.
                    tripStartDetectionModeAndroid = null;
                } else {
                    tripStartDetectionModeAndroid = (TripStartDetectionModeAndroid) value;
                }
                break;
            // Any field not listed is ignored silently, unlike getFieldValue and isSet, which
            // throw.
            default:
                break;
        }
    }

    /**
     * The instanceof test already rejects null, so the explicit null check only makes that case
     * plain; subclasses pass and are compared field by field.
     */
    public boolean equals(Object that) {
        if (that == null || !(that instanceof TripDetectionSdkConfig)) {
            return false;
        }
        return isEqualTo((TripDetectionSdkConfig) that);
    }

    /**
     * Two instances are equal when each field is either unset on both sides or set on both with
     * equal values. The stored value of an unset field never matters, which keeps this in step
     * with hashCode.
     */
    public final boolean isEqualTo(TripDetectionSdkConfig that) {
        if (that == null) {
            return false;
        }
        boolean this_present_transitClassifierEnabled = isTransitClassifierEnabledSet();
        boolean that_present_transitClassifierEnabled = that.isTransitClassifierEnabledSet();
        // Returns false unless both are unset or both set with the same value. Example: this set
        // to true and that unset gives (true || false) && (false || true || ...) = true, so they
        // differ; both unset gives false for the first group and the check passes.
        if ((this_present_transitClassifierEnabled || that_present_transitClassifierEnabled) && (!this_present_transitClassifierEnabled || !that_present_transitClassifierEnabled || transitClassifierEnabled != that.transitClassifierEnabled)) {
            return false;
        }
        boolean this_present_cyclingClassifierEnabled = isCyclingClassifierEnabledSet();
        boolean that_present_cyclingClassifierEnabled = that.isCyclingClassifierEnabledSet();
        if ((this_present_cyclingClassifierEnabled || that_present_cyclingClassifierEnabled) && (!this_present_cyclingClassifierEnabled || !that_present_cyclingClassifierEnabled || cyclingClassifierEnabled != that.cyclingClassifierEnabled)) {
            return false;
        }
        boolean this_present_driverPassengerDetectionEnabled = isDriverPassengerDetectionEnabledSet();
        boolean that_present_driverPassengerDetectionEnabled = that.isDriverPassengerDetectionEnabledSet();
        if ((this_present_driverPassengerDetectionEnabled || that_present_driverPassengerDetectionEnabled) && (!this_present_driverPassengerDetectionEnabled || !that_present_driverPassengerDetectionEnabled || driverPassengerDetectionEnabled != that.driverPassengerDetectionEnabled)) {
            return false;
        }
        boolean this_present_inDetectionTimeoutSecsIos = isInDetectionTimeoutSecsIosSet();
        boolean that_present_inDetectionTimeoutSecsIos = that.isInDetectionTimeoutSecsIosSet();
        if ((this_present_inDetectionTimeoutSecsIos || that_present_inDetectionTimeoutSecsIos) && (!this_present_inDetectionTimeoutSecsIos || !that_present_inDetectionTimeoutSecsIos || inDetectionTimeoutSecsIos != that.inDetectionTimeoutSecsIos)) {
            return false;
        }
        boolean this_present_tripStartDetectionModeAndroid = isTripStartDetectionModeAndroidSet();
        boolean that_present_tripStartDetectionModeAndroid = that.isTripStartDetectionModeAndroidSet();
        // Both references are known non-null here, since presence for this field means non-null,
        // so equals cannot throw.
        if ((this_present_tripStartDetectionModeAndroid || that_present_tripStartDetectionModeAndroid) &&
                (!this_present_tripStartDetectionModeAndroid || !that_present_tripStartDetectionModeAndroid || !tripStartDetectionModeAndroid.equals(that.tripStartDetectionModeAndroid))) {
            return false;
        }
        return true;
    }

    /**
     * Hashes a list holding each field's presence flag followed by its value only when present, so
     * equal instances under isEqualTo always hash alike even if their unset fields hold different
     * leftovers.
     */
    public int hashCode() {
        List list = new ArrayList();
        boolean present_transitClassifierEnabled = isTransitClassifierEnabledSet();
        list.add(Boolean.valueOf(present_transitClassifierEnabled));
        if (present_transitClassifierEnabled) {
            list.add(Boolean.valueOf(transitClassifierEnabled));
        }
        boolean present_cyclingClassifierEnabled = isCyclingClassifierEnabledSet();
        list.add(Boolean.valueOf(present_cyclingClassifierEnabled));
        if (present_cyclingClassifierEnabled) {
            list.add(Boolean.valueOf(cyclingClassifierEnabled));
        }
        boolean present_driverPassengerDetectionEnabled = isDriverPassengerDetectionEnabledSet();
        list.add(Boolean.valueOf(present_driverPassengerDetectionEnabled));
        if (present_driverPassengerDetectionEnabled) {
            list.add(Boolean.valueOf(driverPassengerDetectionEnabled));
        }
        boolean present_inDetectionTimeoutSecsIos = isInDetectionTimeoutSecsIosSet();
        list.add(Boolean.valueOf(present_inDetectionTimeoutSecsIos));
        if (present_inDetectionTimeoutSecsIos) {
            list.add(Integer.valueOf(inDetectionTimeoutSecsIos));
        }
        boolean present_tripStartDetectionModeAndroid = isTripStartDetectionModeAndroidSet();
        list.add(Boolean.valueOf(present_tripStartDetectionModeAndroid));
        if (present_tripStartDetectionModeAndroid) {
            // The enum contributes its numeric wire value rather than its identity hash, so the
            // hash stays the same across JVM runs.
            list.add(Integer.valueOf(tripStartDetectionModeAndroid.getValue()));
        }
        return list.hashCode();
    }

    /**
     * Picks the scheme that matches the protocol, standard for tagged protocols or tuple for
     * TTupleProtocol, and reads into this instance, overwriting only fields present in the input.
     */
    public void read(TProtocol iprot) throws TException {
        schemeFactories.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    /**
     * Uses the same scheme lookup as read, so data written with one protocol must be read back
     * with a protocol of the same scheme.
     */
    public void write(TProtocol oprot) throws TException {
        schemeFactories.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Lists only set fields, by wire name and in declaration order, separated by ", ". Example:
     * with transit set to true, the timeout set to 30 and the mode null, the result is
     * TripDetectionSdkConfig(transit_classifier_enabled:true, in_detection_timeout_secs_ios:30).
     */
    public String toString() {
        boolean first;
        StringBuilder sb = new StringBuilder("TripDetectionSdkConfig(");
        // The first field decides the starting value of first, so the separator is written only
        // before the second and later fields.
        if (isTransitClassifierEnabledSet()) {
            sb.append("transit_classifier_enabled:");
            sb.append(transitClassifierEnabled);
            first = false;
        } else {
            first = true;
        }
        if (isCyclingClassifierEnabledSet()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("cycling_classifier_enabled:");
            sb.append(cyclingClassifierEnabled);
            first = false;
        }
        if (isDriverPassengerDetectionEnabledSet()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("driver_passenger_detection_enabled:");
            sb.append(driverPassengerDetectionEnabled);
            first = false;
        }
        if (isInDetectionTimeoutSecsIosSet()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("in_detection_timeout_secs_ios:");
            sb.append(inDetectionTimeoutSecsIos);
            first = false;
        }
        if (isTripStartDetectionModeAndroidSet()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("trip_start_detection_mode_android:");
            if (tripStartDetectionModeAndroid == null) {
                sb.append("null");
            } else {
                sb.append(tripStartDetectionModeAndroid);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Maps each struct field to its Thrift id and wire name, as the TFieldIdEnum that generic
     * Thrift code and the metadata map use as keys.
     */
    public enum TripDetectionSdkConfigField implements TFieldIdEnum {
        /**
         * Declared in the order 1, 2, 5, 3, 4; ordinal order drives compareTo, the metadata map
         * and the tuple scheme's bit positions, so reordering these constants changes the tuple
         * wire layout.
         */
        TRANSIT_CLASSIFIER_ENABLED((short) 1, "transit_classifier_enabled"),
        CYCLING_CLASSIFIER_ENABLED((short) 2, "cycling_classifier_enabled"),
        DRIVER_PASSENGER_DETECTION_ENABLED((short) 5, "driver_passenger_detection_enabled"),
        IN_DETECTION_TIMEOUT_SECS_IOS((short) 3, "in_detection_timeout_secs_ios"),
        TRIP_START_DETECTION_MODE_ANDROID((short) 4, "trip_start_detection_mode_android");

        private static final Map<String, TripDetectionSdkConfigField> BY_NAME = new HashMap<>();

        static {
            for (TripDetectionSdkConfigField field : EnumSet.allOf(TripDetectionSdkConfigField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private final String fieldName;
        private final short thriftFieldId;

        private TripDetectionSdkConfigField(short thriftFieldId, String fieldName) {
            this.thriftFieldId = thriftFieldId;
            this.fieldName = fieldName;
        }

        /**
         * Looks up by the numeric field id as it appears on the wire; ids outside 1 to 5 return
         * null.
         */
        public static TripDetectionSdkConfigField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return TRANSIT_CLASSIFIER_ENABLED;
                case 2:
                    return CYCLING_CLASSIFIER_ENABLED;
                case 3:
                    return IN_DETECTION_TIMEOUT_SECS_IOS;
                case 4:
                    return TRIP_START_DETECTION_MODE_ANDROID;
                case 5:
                    return DRIVER_PASSENGER_DETECTION_ENABLED;
                default:
                    return null;
            }
        }

        public final short getThriftFieldId() {
            return thriftFieldId;
        }

        public final String getFieldName() {
            return fieldName;
        }
    }

    /**
     * Tagged encoding: each field carries its own type and id header, so readers can skip fields
     * they do not know and fields can arrive in any order.
     */
    private static final class TripDetectionSdkConfigStandardScheme extends StandardScheme {
        private TripDetectionSdkConfigStandardScheme() {
        }

        /**
         * Reads into the given struct without resetting it first, so fields missing from the input
         * keep whatever values and presence the struct already had.
         */
        public void read(TProtocol iprot, TBase struct) throws TException {
            TripDetectionSdkConfig tripDetectionSdkConfig = (TripDetectionSdkConfig) struct;
            iprot.readStructBegin();
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                // Type 0 is TType.STOP, the marker that ends the struct's fields.
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    TripDetectionSdkConfig.validate();
                    return;
                }
                // A known id is accepted only with its expected type; a mismatched type is skipped
                // with TProtocolUtil.skip so the stream stays aligned for the next field.
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == 2) {
                            tripDetectionSdkConfig.transitClassifierEnabled = iprot.readBool();
                            tripDetectionSdkConfig.setTransitClassifierEnabledSet();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                    case 2:
                        if (schemeField.type == 2) {
                            tripDetectionSdkConfig.cyclingClassifierEnabled = iprot.readBool();
                            tripDetectionSdkConfig.setCyclingClassifierEnabledSet();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                    case 3:
                        if (schemeField.type == 8) {
                            tripDetectionSdkConfig.inDetectionTimeoutSecsIos = iprot.readI32();
                            tripDetectionSdkConfig.setInDetectionTimeoutSecsIosSet(true);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                    case 4:
                        if (schemeField.type == 8) {
                            // The I32 is mapped back to a constant via
                            // TripStartDetectionModeAndroid.findByValue, and the result is stored
                            // as is.
                            tripDetectionSdkConfig.tripStartDetectionModeAndroid = TripStartDetectionModeAndroid.findByValue(iprot.readI32());
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                    case 5:
                        if (schemeField.type == 2) {
                            tripDetectionSdkConfig.driverPassengerDetectionEnabled = iprot.readBool();
                            tripDetectionSdkConfig.setDriverPassengerDetectionEnabledSet();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                    // Unknown ids, such as fields added by a newer writer, are skipped rather than
                    // rejected.
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                // Each case breaks out of the switch instead of returning, so every field header,
                // read or skipped, is closed here before the next one is read.
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes only present fields, with headers in field-id order 1 to 5, then the STOP marker;
         * absent fields produce no bytes at all.
         */
        public void write(TProtocol oprot, TBase struct) throws TException {
            TripDetectionSdkConfig tripDetectionSdkConfig = (TripDetectionSdkConfig) struct;
            TripDetectionSdkConfig.validate();
            oprot.writeStructBegin(TripDetectionSdkConfig.STRUCT_DESC);
            if (tripDetectionSdkConfig.isTransitClassifierEnabledSet()) {
                oprot.writeFieldBegin(TripDetectionSdkConfig.TRANSIT_CLASSIFIER_ENABLED_FIELD_DESC);
                oprot.writeBool(tripDetectionSdkConfig.transitClassifierEnabled);
                oprot.writeFieldEnd();
            }
            if (tripDetectionSdkConfig.isCyclingClassifierEnabledSet()) {
                oprot.writeFieldBegin(TripDetectionSdkConfig.CYCLING_CLASSIFIER_ENABLED_FIELD_DESC);
                oprot.writeBool(tripDetectionSdkConfig.cyclingClassifierEnabled);
                oprot.writeFieldEnd();
            }
            // The timeout (id 3) and mode (id 4) come before driver/passenger (id 5), following
            // ids rather than declaration order.
            if (tripDetectionSdkConfig.isInDetectionTimeoutSecsIosSet()) {
                oprot.writeFieldBegin(TripDetectionSdkConfig.IN_DETECTION_TIMEOUT_SECS_IOS_FIELD_DESC);
                oprot.writeI32(tripDetectionSdkConfig.inDetectionTimeoutSecsIos);
                oprot.writeFieldEnd();
            }
            if (tripDetectionSdkConfig.tripStartDetectionModeAndroid != null &&
                    tripDetectionSdkConfig.isTripStartDetectionModeAndroidSet()) {
                oprot.writeFieldBegin(TripDetectionSdkConfig.TRIP_START_DETECTION_MODE_ANDROID_FIELD_DESC);
                oprot.writeI32(tripDetectionSdkConfig.tripStartDetectionModeAndroid.getValue());
                oprot.writeFieldEnd();
            }
            if (tripDetectionSdkConfig.isDriverPassengerDetectionEnabledSet()) {
                oprot.writeFieldBegin(TripDetectionSdkConfig.DRIVER_PASSENGER_DETECTION_ENABLED_FIELD_DESC);
                oprot.writeBool(tripDetectionSdkConfig.driverPassengerDetectionEnabled);
                oprot.writeFieldEnd();
            }
            // The STOP marker is what ends the field loop in read; leaving it out would make a
            // reader run on into whatever follows.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Returned for StandardScheme lookups in schemeFactories.
     */
    private static final class TripDetectionSdkConfigStandardSchemeFactory implements SchemeFactory {
        private TripDetectionSdkConfigStandardSchemeFactory() {
        }

        public IScheme getScheme() {
            return new TripDetectionSdkConfigStandardScheme();
        }
    }

    /**
     * Positional encoding for TTupleProtocol: a presence bit set followed by the present values,
     * with no field headers. Both ends must agree on the field list and its order, since nothing
     * on the wire names the fields.
     */
    private static final class TripDetectionSdkConfigTupleScheme extends TupleScheme {
        private TripDetectionSdkConfigTupleScheme() {
        }

        /**
         * Bit positions follow declaration order (transit 0, cycling 1, driver/passenger 2,
         * timeout 3, mode 4), not field ids.
         */
        public void write(TProtocol prot, TBase struct) throws TException {
            TripDetectionSdkConfig tripDetectionSdkConfig = (TripDetectionSdkConfig) struct;
            TTupleProtocol oprot = (TTupleProtocol) prot;
            BitSet optionals = new BitSet();
            if (tripDetectionSdkConfig.isTransitClassifierEnabledSet()) {
                optionals.set(0);
            }
            if (tripDetectionSdkConfig.isCyclingClassifierEnabledSet()) {
                optionals.set(1);
            }
            if (tripDetectionSdkConfig.isDriverPassengerDetectionEnabledSet()) {
                optionals.set(2);
            }
            if (tripDetectionSdkConfig.isInDetectionTimeoutSecsIosSet()) {
                optionals.set(3);
            }
            if (tripDetectionSdkConfig.isTripStartDetectionModeAndroidSet()) {
                optionals.set(4);
            }
            // Five bits fit in one byte; with transit and the timeout set, bits 0 and 3 give the
            // byte 9, followed by a bool and then an I32.
            oprot.writeBitSet(optionals, 5);
            // Values go out in the same order as the bits so the reader can consume them
            // positionally.
            if (tripDetectionSdkConfig.isTransitClassifierEnabledSet()) {
                oprot.writeBool(tripDetectionSdkConfig.transitClassifierEnabled);
            }
            if (tripDetectionSdkConfig.isCyclingClassifierEnabledSet()) {
                oprot.writeBool(tripDetectionSdkConfig.cyclingClassifierEnabled);
            }
            if (tripDetectionSdkConfig.isDriverPassengerDetectionEnabledSet()) {
                oprot.writeBool(tripDetectionSdkConfig.driverPassengerDetectionEnabled);
            }
            if (tripDetectionSdkConfig.isInDetectionTimeoutSecsIosSet()) {
                oprot.writeI32(tripDetectionSdkConfig.inDetectionTimeoutSecsIos);
            }
            if (tripDetectionSdkConfig.isTripStartDetectionModeAndroidSet()) {
                oprot.writeI32(tripDetectionSdkConfig.tripStartDetectionModeAndroid.getValue());
            }
        }

        /**
         * Mirrors write: reads the five presence bits, then reads a value for each set bit in the
         * same order; like the standard reader it leaves fields that are absent from the input
         * unchanged.
         */
        public void read(TProtocol prot, TBase struct) throws TException {
            TripDetectionSdkConfig tripDetectionSdkConfig = (TripDetectionSdkConfig) struct;
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Must be 5, matching the count used by write, or the value bytes that follow would be
            // misread.
            BitSet incoming = iprot.readBitSet(5);
            if (incoming.get(0)) {
                tripDetectionSdkConfig.transitClassifierEnabled = iprot.readBool();
                tripDetectionSdkConfig.setTransitClassifierEnabledSet();
            }
            if (incoming.get(1)) {
                tripDetectionSdkConfig.cyclingClassifierEnabled = iprot.readBool();
                tripDetectionSdkConfig.setCyclingClassifierEnabledSet();
            }
            if (incoming.get(2)) {
                tripDetectionSdkConfig.driverPassengerDetectionEnabled = iprot.readBool();
                tripDetectionSdkConfig.setDriverPassengerDetectionEnabledSet();
            }
            if (incoming.get(3)) {
                tripDetectionSdkConfig.inDetectionTimeoutSecsIos = iprot.readI32();
                tripDetectionSdkConfig.setInDetectionTimeoutSecsIosSet(true);
            }
            if (incoming.get(4)) {
                tripDetectionSdkConfig.tripStartDetectionModeAndroid = TripStartDetectionModeAndroid.findByValue(iprot.readI32());
            }
        }
    }

    /**
     * Returned for TupleScheme lookups in schemeFactories.
     */
    private static final class TripDetectionSdkConfigTupleSchemeFactory implements SchemeFactory {
        private TripDetectionSdkConfigTupleSchemeFactory() {
        }

        public IScheme getScheme() {
            return new TripDetectionSdkConfigTupleScheme();
        }
    }
}
