/*
 * Holds five optional string fields and converts them to and from Thrift wire form. A field counts
 * as set exactly when its reference is non-null, and that one rule drives copying, equality,
 * hashing, ordering, printing and both serialization schemes. read and write pick a scheme by the
 * protocol's scheme class. A standard protocol goes through a field-by-field scheme that writes
 * ids and ends with a stop marker. A tuple protocol goes through a compact scheme that writes a
 * presence bitmask followed by only the set values. The nested field enum maps wire ids and names
 * to fields for generic access through setFieldValue, getFieldValue, isSet and fieldForId.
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
 * Contents of the SDK key (SdkConfig.sdk_key, Base64 of this struct in TBinaryProtocol): the
 * application and account ids, the AWS keys and the SQS queue as "<awsAccountId>/<queueName>".
 */
public class SdkKeyFields implements Serializable, Cloneable, Comparable, TBase {
    /**
     * Struct descriptor passed to writeStructBegin in the standard scheme; only its name is
     * carried.
     */
    private static final TStruct STRUCT_DESC = new TStruct("SdkKeyFields");

    /**
     * Each descriptor supplies the name, type byte and id written before a value in the standard
     * scheme. The id must match the case number in the standard read switch and the enum's thrift
     * id, or a written field would be skipped when read back.
     */
    private static final TField APPLICATION_ID_FIELD_DESC = new TField("application_id", (byte) 11, (short) 1);
    private static final TField ACCOUNT_ID_FIELD_DESC = new TField("account_id", (byte) 11, (short) 2);
    private static final TField ACCESS_KEY_FIELD_DESC = new TField("access_key", (byte) 11, (short) 3);
    private static final TField SECRET_KEY_FIELD_DESC = new TField("secret_key", (byte) 11, (short) 4);
    private static final TField QUEUE_URL_FIELD_DESC = new TField("queue_url", (byte) 11, (short) 5);

    /**
     * Keyed by scheme class so read and write can choose an implementation from the protocol's
     * getScheme(). A protocol reporting any other scheme class gets null from get, and the chained
     * getScheme() call then throws NullPointerException.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemeFactories = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    static {
        // One factory per scheme; each getScheme() call on them builds a fresh stateless scheme
        // object.
        schemeFactories.put(StandardScheme.class, new SdkKeyFieldsStandardSchemeFactory());
        schemeFactories.put(TupleScheme.class, new SdkKeyFieldsTupleSchemeFactory());
    }

    /**
     * There are no separate isset flags, so assigning null to any of these public fields directly
     * is the same as unsetting it, and an empty string still counts as set.
     */
    public String applicationId;
    public String accountId;
    public String accessKey;
    public String secretKey;
    public String queueUrl;

    /**
     * Binds each field to its wire id and name so generic Thrift code can address fields without
     * reflection; the ids 1 to 5 here must agree with the descriptors above and the scheme switch.
     */
    public enum SdkKeyFieldsField implements TFieldIdEnum {
        APPLICATION_ID((short)1, "application_id"),
        ACCOUNT_ID((short)2, "account_id"),
        ACCESS_KEY((short)3, "access_key"),
        SECRET_KEY((short)4, "secret_key"),
        QUEUE_URL((short)5, "queue_url");

        /**
         * Built once in the static block below, keyed by each constant's wire name such as
         * "queue_url".
         */
        private static final Map<String, SdkKeyFieldsField> BY_NAME = new HashMap<String, SdkKeyFieldsField>();

        static {
            for (SdkKeyFieldsField field : EnumSet.allOf(SdkKeyFieldsField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the field constant that matches fieldId, or null if it is not found.
         */
        public static SdkKeyFieldsField findByThriftId(int fieldId) {
            // Any id outside 1 to 5 gives null, and fieldForId passes that null straight back to
            // its caller.
            switch (fieldId) {
                case 1:
                    return APPLICATION_ID;
                case 2:
                    return ACCOUNT_ID;
                case 3:
                    return ACCESS_KEY;
                case 4:
                    return SECRET_KEY;
                case 5:
                    return QUEUE_URL;
                default:
                    return null;
            }
        }

        /**
         * Fixed per constant at construction; getThriftFieldId returns it unchanged.
         */
        private final short thriftId;
        private final String fieldName;

        SdkKeyFieldsField(short thriftId, String fieldName) {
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

    private static final SdkKeyFieldsField[] optionals = {SdkKeyFieldsField.APPLICATION_ID, SdkKeyFieldsField.ACCOUNT_ID, SdkKeyFieldsField.ACCESS_KEY, SdkKeyFieldsField.SECRET_KEY, SdkKeyFieldsField.QUEUE_URL};
    /**
     * Read-only per-field metadata, every entry OPTIONAL with a string value, keyed in enum order
     * because it is an EnumMap.
     */
    public static final Map<SdkKeyFieldsField, FieldMetaData> metaDataMap;

    static {
        Map<SdkKeyFieldsField, FieldMetaData> tmpMap = new EnumMap<SdkKeyFieldsField, FieldMetaData>(SdkKeyFieldsField.class);
        tmpMap.put(SdkKeyFieldsField.APPLICATION_ID, new FieldMetaData("application_id", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(SdkKeyFieldsField.ACCOUNT_ID, new FieldMetaData("account_id", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(SdkKeyFieldsField.ACCESS_KEY, new FieldMetaData("access_key", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(SdkKeyFieldsField.SECRET_KEY, new FieldMetaData("secret_key", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(SdkKeyFieldsField.QUEUE_URL, new FieldMetaData("queue_url", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.STRING)));
        // Wrapped unmodifiable before publishing, then registered with Thrift's global
        // FieldMetaData registry so generic code can look up this struct's fields by class.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(SdkKeyFields.class, metaDataMap);
    }

    /**
     * Leaves all five fields null, so every isSet method reports false until a value is assigned
     * or read.
     */
    public SdkKeyFields() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public SdkKeyFields(SdkKeyFields other) {
        // Strings are immutable, so sharing the reference gives a full copy; skipping unset fields
        // leaves them null, which matches the source. A null other throws NullPointerException on
        // the first isSet call.
        if (other.isSetApplicationId()) {
            this.applicationId = other.applicationId;
        }
        if (other.isSetAccountId()) {
            this.accountId = other.accountId;
        }
        if (other.isSetAccessKey()) {
            this.accessKey = other.accessKey;
        }
        if (other.isSetSecretKey()) {
            this.secretKey = other.secretKey;
        }
        if (other.isSetQueueUrl()) {
            this.queueUrl = other.queueUrl;
        }
    }

    @Override
    public TBase deepCopy() {
        // Delegates to the copying constructor, so the copy has the same set and unset fields as
        // this one.
        return new SdkKeyFields(this);
    }

    @Override
    public void clear() {
        // Returns the object to the state of a new instance; calling it before reuse keeps a later
        // read from leaving stale values in fields absent from the input.
        this.applicationId = null;
        this.accountId = null;
        this.accessKey = null;
        this.secretKey = null;
        this.queueUrl = null;
    }

    /** Returns true if field applicationId is set (has been assigned a value) and false otherwise */
    public final boolean isSetApplicationId() {
        // Presence is just a null test here and in the four methods below; every other method
        // relies on these rather than on flags.
        return this.applicationId != null;
    }

    /** Returns true if field accountId is set (has been assigned a value) and false otherwise */
    public final boolean isSetAccountId() {
        return this.accountId != null;
    }

    /** Returns true if field accessKey is set (has been assigned a value) and false otherwise */
    public final boolean isSetAccessKey() {
        return this.accessKey != null;
    }

    /** Returns true if field secretKey is set (has been assigned a value) and false otherwise */
    public final boolean isSetSecretKey() {
        return this.secretKey != null;
    }

    /** Returns true if field queueUrl is set (has been assigned a value) and false otherwise */
    public final boolean isSetQueueUrl() {
        return this.queueUrl != null;
    }

    @Override
    public void setFieldValue(TFieldIdEnum fieldId, Object value) {
        // A fieldId of another enum type throws ClassCastException, and a null fieldId throws
        // NullPointerException at the switch.
        SdkKeyFieldsField field = (SdkKeyFieldsField) fieldId;
        switch (field) {
            case APPLICATION_ID:
                // Null unsets the field; any non-null value that is not a String throws
                // ClassCastException at the cast.
                if (value == null) {
                    this.applicationId = null;
                } else {
                    this.applicationId = (String) value;
                }
                break;

            case ACCOUNT_ID:
                if (value == null) {
                    this.accountId = null;
                } else {
                    this.accountId = (String) value;
                }
                break;

            case ACCESS_KEY:
                if (value == null) {
                    this.accessKey = null;
                } else {
                    this.accessKey = (String) value;
                }
                break;

            case SECRET_KEY:
                if (value == null) {
                    this.secretKey = null;
                } else {
                    this.secretKey = (String) value;
                }
                break;

            case QUEUE_URL:
                if (value == null) {
                    this.queueUrl = null;
                } else {
                    this.queueUrl = (String) value;
                }
                break;

        }
    }

    @Override
    public Object getFieldValue(TFieldIdEnum fieldId) {
        // An unset field returns null, the same value stored in it, so callers wanting presence
        // should use isSet instead.
        SdkKeyFieldsField field = (SdkKeyFieldsField) fieldId;
        switch (field) {
            case APPLICATION_ID:
                return this.applicationId;

            case ACCOUNT_ID:
                return this.accountId;

            case ACCESS_KEY:
                return this.accessKey;

            case SECRET_KEY:
                return this.secretKey;

            case QUEUE_URL:
                return this.queueUrl;

        }
        // Only reachable if the enum gained a constant with no case above.
        throw new IllegalStateException();
    }

    /** Returns true if field field is set (has been assigned a value) and false otherwise */
    @Override
    public boolean isSet(TFieldIdEnum fieldId) {
        SdkKeyFieldsField field = (SdkKeyFieldsField) fieldId;
        // Unlike the getter and setter, a null field id is rejected here with
        // IllegalArgumentException before the switch is reached.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case APPLICATION_ID:
                return isSetApplicationId();
            case ACCOUNT_ID:
                return isSetAccountId();
            case ACCESS_KEY:
                return isSetAccessKey();
            case SECRET_KEY:
                return isSetSecretKey();
            case QUEUE_URL:
                return isSetQueueUrl();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal when each field is either unset in both or set in both with
        // equal strings. For example, both having only accountId "a" is equal, while "a" against
        // unset is not.
        if (obj == null)
            return false;
        if (!(obj instanceof SdkKeyFields))
            return false;
        SdkKeyFields that = (SdkKeyFields) obj;

        boolean this_present_applicationId = true && this.isSetApplicationId();
        boolean that_present_applicationId = true && that.isSetApplicationId();
        // Entered when either side has the field; a one-sided presence returns false before
        // String.equals is called, so that call never sees null.
        if (this_present_applicationId || that_present_applicationId) {
            if (!(this_present_applicationId && that_present_applicationId))
                return false;
            if (!this.applicationId.equals(that.applicationId))
                return false;
        }

        boolean this_present_accountId = true && this.isSetAccountId();
        boolean that_present_accountId = true && that.isSetAccountId();
        if (this_present_accountId || that_present_accountId) {
            if (!(this_present_accountId && that_present_accountId))
                return false;
            if (!this.accountId.equals(that.accountId))
                return false;
        }

        boolean this_present_accessKey = true && this.isSetAccessKey();
        boolean that_present_accessKey = true && that.isSetAccessKey();
        if (this_present_accessKey || that_present_accessKey) {
            if (!(this_present_accessKey && that_present_accessKey))
                return false;
            if (!this.accessKey.equals(that.accessKey))
                return false;
        }

        boolean this_present_secretKey = true && this.isSetSecretKey();
        boolean that_present_secretKey = true && that.isSetSecretKey();
        if (this_present_secretKey || that_present_secretKey) {
            if (!(this_present_secretKey && that_present_secretKey))
                return false;
            if (!this.secretKey.equals(that.secretKey))
                return false;
        }

        boolean this_present_queueUrl = true && this.isSetQueueUrl();
        boolean that_present_queueUrl = true && that.isSetQueueUrl();
        if (this_present_queueUrl || that_present_queueUrl) {
            if (!(this_present_queueUrl && that_present_queueUrl))
                return false;
            if (!this.queueUrl.equals(that.queueUrl))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes a list holding each field's presence flag, followed by its value when present, so
        // equal objects build identical lists and hash alike. With only accountId "x" set the list
        // is [false, true, "x", false, false, false].
        List<Object> list = new ArrayList<Object>();

        boolean present_applicationId = true && (isSetApplicationId());
        list.add(present_applicationId);
        if (present_applicationId)
            list.add(applicationId);

        boolean present_accountId = true && (isSetAccountId());
        list.add(present_accountId);
        if (present_accountId)
            list.add(accountId);

        boolean present_accessKey = true && (isSetAccessKey());
        list.add(present_accessKey);
        if (present_accessKey)
            list.add(accessKey);

        boolean present_secretKey = true && (isSetSecretKey());
        list.add(present_secretKey);
        if (present_secretKey)
            list.add(secretKey);

        boolean present_queueUrl = true && (isSetQueueUrl());
        list.add(present_queueUrl);
        if (present_queueUrl)
            list.add(queueUrl);

        return list.hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // A non-SdkKeyFields argument throws ClassCastException and null throws
        // NullPointerException. Subclasses of different types are ordered by class name before any
        // field is compared.
        SdkKeyFields typedOther = (SdkKeyFields)other;
        if (!this.getClass().equals(typedOther.getClass())) {
            return this.getClass().getName().compareTo(typedOther.getClass().getName());
        }

        int lastComparison = 0;

        // Fields are compared in id order: presence first, where Boolean orders false before true
        // so an unset field sorts before a set one and returns -1, then the string values. The
        // first nonzero result decides, so applicationId outranks every later field.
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
        lastComparison = Boolean.valueOf(isSetAccountId()).compareTo(typedOther.isSetAccountId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAccountId()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.accountId, typedOther.accountId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAccessKey()).compareTo(typedOther.isSetAccessKey());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAccessKey()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.accessKey, typedOther.accessKey);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSecretKey()).compareTo(typedOther.isSetSecretKey());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSecretKey()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.secretKey, typedOther.secretKey);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetQueueUrl()).compareTo(typedOther.isSetQueueUrl());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetQueueUrl()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.queueUrl, typedOther.queueUrl);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public TFieldIdEnum fieldForId(int fieldId) {
        // Returns null for unknown ids instead of throwing.
        return SdkKeyFieldsField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields absent from the input are left untouched, so reading into a used instance without
        // clear() keeps its old values for those fields.
        schemeFactories.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Chooses the scheme the same way as read, so both sides of a transfer must use protocols
        // with the same scheme.
        schemeFactories.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Unset fields are left out entirely, and ", " goes before every printed field except the
        // first. With accountId "a" and queueUrl "q" set the result is "SdkKeyFields(account_id:a,
        // queue_url:q)".
        StringBuilder sb = new StringBuilder("SdkKeyFields(");
        boolean first = true;

        if (isSetApplicationId()) {
            sb.append("application_id:");
            if (this.applicationId == null) {
                sb.append("null");
            } else {
                sb.append(this.applicationId);
            }
            first = false;
        }
        if (isSetAccountId()) {
            if (!first) sb.append(", ");
            sb.append("account_id:");
            if (this.accountId == null) {
                sb.append("null");
            } else {
                sb.append(this.accountId);
            }
            first = false;
        }
        if (isSetAccessKey()) {
            if (!first) sb.append(", ");
            sb.append("access_key:");
            if (this.accessKey == null) {
                sb.append("null");
            } else {
                sb.append(this.accessKey);
            }
            first = false;
        }
        if (isSetSecretKey()) {
            if (!first) sb.append(", ");
            sb.append("secret_key:");
            if (this.secretKey == null) {
                sb.append("null");
            } else {
                sb.append(this.secretKey);
            }
            first = false;
        }
        if (isSetQueueUrl()) {
            if (!first) sb.append(", ");
            sb.append("queue_url:");
            if (this.queueUrl == null) {
                sb.append("null");
            } else {
                sb.append(this.queueUrl);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Has no checks because every field is optional; both standard scheme methods still call it,
     * and the tuple scheme does not.
     */
    public static void validate() {
    }

    /**
     * Creates the standard field-tagged scheme on demand for the factory map.
     */
    private static class SdkKeyFieldsStandardSchemeFactory implements SchemeFactory {
        public SdkKeyFieldsStandardScheme getScheme() {
            return new SdkKeyFieldsStandardScheme();
        }
    }

    private static class SdkKeyFieldsStandardScheme extends StandardScheme<SdkKeyFields> {

        @Override
        public void read(TProtocol iprot, SdkKeyFields struct) throws TException {
            // Reads field headers until the STOP type. Known ids with the string type are stored.
            // Unknown ids, and known ids arriving with another type, are skipped with
            // TProtocolUtil.skip rather than raising an error.
            TField schemeField;
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 1: // APPLICATION_ID
                        if (schemeField.type == TType.STRING) {
                            struct.applicationId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 2: // ACCOUNT_ID
                        if (schemeField.type == TType.STRING) {
                            struct.accountId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 3: // ACCESS_KEY
                        if (schemeField.type == TType.STRING) {
                            struct.accessKey = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 4: // SECRET_KEY
                        if (schemeField.type == TType.STRING) {
                            struct.secretKey = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    case 5: // QUEUE_URL
                        if (schemeField.type == TType.STRING) {
                            struct.queueUrl = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;

                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                // Runs after every field, skipped ones included, so the protocol stays paired with
                // each readFieldBegin.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            SdkKeyFields.validate();
        }

        @Override
        public void write(TProtocol oprot, SdkKeyFields struct) throws TException {
            SdkKeyFields.validate();

            // Writes only the fields that are set, always in id order 1 to 5; an instance with
            // nothing set produces just the struct framing and the stop marker.
            oprot.writeStructBegin(STRUCT_DESC);
            if (struct.applicationId != null) {
                if (struct.isSetApplicationId()) {
                    oprot.writeFieldBegin(APPLICATION_ID_FIELD_DESC);
                    oprot.writeString(struct.applicationId);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.accountId != null) {
                if (struct.isSetAccountId()) {
                    oprot.writeFieldBegin(ACCOUNT_ID_FIELD_DESC);
                    oprot.writeString(struct.accountId);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.accessKey != null) {
                if (struct.isSetAccessKey()) {
                    oprot.writeFieldBegin(ACCESS_KEY_FIELD_DESC);
                    oprot.writeString(struct.accessKey);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.secretKey != null) {
                if (struct.isSetSecretKey()) {
                    oprot.writeFieldBegin(SECRET_KEY_FIELD_DESC);
                    oprot.writeString(struct.secretKey);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.queueUrl != null) {
                if (struct.isSetQueueUrl()) {
                    oprot.writeFieldBegin(QUEUE_URL_FIELD_DESC);
                    oprot.writeString(struct.queueUrl);
                    oprot.writeFieldEnd();
                }
            }
            // The stop marker is what ends the standard read loop; without it a reader would go on
            // consuming bytes as further field headers.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Creates the compact tuple scheme on demand for the factory map.
     */
    private static class SdkKeyFieldsTupleSchemeFactory implements SchemeFactory {
        public SdkKeyFieldsTupleScheme getScheme() {
            return new SdkKeyFieldsTupleScheme();
        }
    }

    private static class SdkKeyFieldsTupleScheme extends TupleScheme<SdkKeyFields> {

        @Override
        public void write(TProtocol prot, SdkKeyFields struct) throws TException {
            // Only a TTupleProtocol works here; any other protocol that reports TupleScheme fails
            // with ClassCastException.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit i stands for field id i plus one and shadows the static array of the same name.
            // With applicationId and queueUrl set, bits 0 and 4 are on.
            BitSet optionals = new BitSet();
            if (struct.isSetApplicationId()) {
                optionals.set(0);
            }
            if (struct.isSetAccountId()) {
                optionals.set(1);
            }
            if (struct.isSetAccessKey()) {
                optionals.set(2);
            }
            if (struct.isSetSecretKey()) {
                optionals.set(3);
            }
            if (struct.isSetQueueUrl()) {
                optionals.set(4);
            }
            // Writes exactly five presence bits, then only the set values in the same order. No
            // ids or types go on the wire, so the reader must use the same width and order to
            // match strings to fields.
            oprot.writeBitSet(optionals, 5);
            if (struct.isSetApplicationId()) {
                oprot.writeString(struct.applicationId);
            }
            if (struct.isSetAccountId()) {
                oprot.writeString(struct.accountId);
            }
            if (struct.isSetAccessKey()) {
                oprot.writeString(struct.accessKey);
            }
            if (struct.isSetSecretKey()) {
                oprot.writeString(struct.secretKey);
            }
            if (struct.isSetQueueUrl()) {
                oprot.writeString(struct.queueUrl);
            }
        }

        @Override
        public void read(TProtocol prot, SdkKeyFields struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Reads the same five-bit width the writer used, then takes one string per set bit in
            // field order. Fields whose bit is clear keep whatever value the struct already held.
            BitSet incoming = iprot.readBitSet(5);
            if (incoming.get(0)) {
                struct.applicationId = iprot.readString();
            }
            if (incoming.get(1)) {
                struct.accountId = iprot.readString();
            }
            if (incoming.get(2)) {
                struct.accessKey = iprot.readString();
            }
            if (incoming.get(3)) {
                struct.secretKey = iprot.readString();
            }
            if (incoming.get(4)) {
                struct.queueUrl = iprot.readString();
            }
        }
    }

}
