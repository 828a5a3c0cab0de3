/*
 * Holds driver attributes in one string map. Fixed keys (FirstName, LastName, Email, Group, Phone,
 * StartDate, Priority) share it with up to four caller-chosen custom keys, which are counted in
 * numCustomAttributes. Setters cut keys and most values to 64 characters, and custom values to
 * 1024, before storing; getters read the same map back. toJson writes the count and the map so the
 * JSONObject constructor can rebuild an equal object, while getJsonForUpload emits only the flat
 * map.
 */
package com.gallevo.sdk;

import android.text.TextUtils;

import com.gallevo.sdk.utilities.GallevoLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver Attributes for Gallevo.
 *
 * Use this class to specify any Driver attribute that you would like
 * Gallevo to associate with your sdkKey/driverId pair.
 */
public class GallevoDriverAttributes {

    /**
     * Single store for built-in and custom attributes; both share one key space, so a custom key
     * spelled like a built-in one replaces that value.
     */
    private HashMap <String, String> attributes;
    /**
     * Counts new keys added through setCustomAttribute, capped at 4; the JSON constructor restores
     * it as saved rather than recounting the map.
     */
    private int numCustomAttributes = 0;

    /**
     * Service level of a driver.
     */
    public enum ServiceLevel {
        LEVEL_DEFAULT(0),
        LEVEL_1(1);

        private int value;

        private ServiceLevel(int value){
            this.value = value;
        }

        /**
         * Gives the numeric value as text, e.g. LEVEL_1 becomes "1", which setServiceLevel stores
         * under Priority and getServiceLevel parses back.
         */
        public final String toString(){
            return Integer.toString(value);
        }
    }

    /**
     * Driver Attributes for Gallevo {@link GallevoDriverAttributes}.
     * Names and keys are truncated to 64 characters, custom attribute values to 1024 characters.
     */
    public GallevoDriverAttributes() {
        this.attributes = new HashMap <String, String> ();
    }

    public GallevoDriverAttributes(JSONObject driverAttributesJSONObject) throws JSONException {
        this.attributes = new HashMap<String, String>();
        // Reads the count as saved so the custom-attribute limit carries over; every map entry,
        // built-in or custom, is copied by the loop below.
        this.numCustomAttributes = driverAttributesJSONObject.getInt("numCustomAttributes");

        JSONObject attributesJSONObject = driverAttributesJSONObject.getJSONObject("attributes");
        Iterator<String> iterator = attributesJSONObject.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            this.attributes.put(key, attributesJSONObject.getString(key));
        }
    }

    public void setFirstName(String name) {
        attributes.put("FirstName", truncateKey(name));
    }

    public void setLastName(String name) {
        attributes.put("LastName", truncateKey(name));
    }

    public void setEmail(String email) {
        attributes.put("Email", truncateKey(email));
    }

    public void setGroup(String group) {
        attributes.put("Group", truncateKey(group));
    }

    /**
     * Sets the phone number for the driver
     * @param phone must be digits only and no longer than 20 characters
     */
    public void setPhoneNumber(String phone) {
        // Only digits and at most 20 characters pass, e.g. "5551234" is stored while "555-1234"
        // throws IllegalArgumentException.
        if (!TextUtils.isDigitsOnly(phone) || phone.length() > 20) {
            throw new IllegalArgumentException("Number " + phone + " exceeds length/contains non-numeric characters.");
        }
        // The stored value gains a leading plus, so a 20-digit input becomes 21 characters, still
        // under the 64-character cap.
        attributes.put("Phone", truncateKey("+" + phone));
    }

    /**
     * Sets the date the driver started driving with this configuration.
     * It is saved as 2015-06-15 format.
     * @param driverStartDate
     */
    public void setDriverStartDate(Date driverStartDate)
    {
        // Locale.US keeps the digits ASCII whatever the device locale; getDriverStartDate parses
        // with the same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        attributes.put("StartDate", truncateKey(sdf.format(driverStartDate)));
    }

    /**
     * Sets the {@link ServiceLevel} of the driver.
     * @param level
     */
    public void setServiceLevel(ServiceLevel level) {
        attributes.put("Priority", level.toString());
    }

    /**
     * Get the current service level for the driver
     *
     * @return ServiceLevel {@link ServiceLevel}
     */
    public ServiceLevel getServiceLevel() {
        String serviceLevelResponse = attributes.get("Priority");

        //The service level is not set
        if (serviceLevelResponse == null) {
            return ServiceLevel.LEVEL_DEFAULT;
        }

        // Only "1" maps to LEVEL_1; any other integer falls back to LEVEL_DEFAULT.
        switch (Integer.valueOf(serviceLevelResponse)) {
            case 1 : return ServiceLevel.LEVEL_1;
            default: return ServiceLevel.LEVEL_DEFAULT;
        }
    }

    /**
     * Set custom drive attributes.
     * A drive can have a maximum of 4 custom attributes.
     * @param key
     * @param value
     */
    public void setCustomAttribute(String key, String value) {
        // A key already in the map, after cutting to 64 characters, is overwritten without taking
        // a new slot; this includes built-in keys such as FirstName.
        if (attributes.containsKey(truncateKey(key))) {
            attributes.put(truncateKey(key), truncateValue(value));
        }
        else if (numCustomAttributes < 4){
            // Each new key takes one of four slots; a fifth distinct key reaches the throw below.
            attributes.put(truncateKey(key), truncateValue(value));
            numCustomAttributes += 1;
        }
        else {
            throw new IllegalStateException("4 Custom attributes already specified. More attributes cannot be specified at this point.");
        }
    }

    public String getFirstName() {
        return attributes.get("FirstName");
    }

    public String getLastName() {
        return attributes.get("LastName");
    }

    public String getEmail() {
        return attributes.get("Email");
    }

    public String getGroup() {
        return attributes.get("Group");
    }

    public String getPhoneNumber() {
        return attributes.get("Phone");
    }

    public Date getDriverStartDate() {
        String driverStartDate = attributes.get("StartDate");
        if (driverStartDate != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // A stored date that does not match yyyy-MM-dd hits the empty catch and falls
                // through to return null.
                return sdf.parse(driverStartDate);
            }
            catch (ParseException pe)
            { }
        }
        return null;
    }

    public String getCustomAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * Builds a flat object of all entries without the count, e.g. {"FirstName":"Ann"}; returns
     * null if a put fails.
     */
    public String getJsonForUpload() {
        String uploadJson = null;
        try {
            JSONObject parent = new JSONObject();
            Iterator<String> iterator = attributes.keySet().iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                parent.put(key, attributes.get(key));
            }

            uploadJson = parent.toString();
        }
        catch (JSONException je) {
            GallevoLog.debug("GallevoDriverAttributes.getAttributesJsonString() error: %s", je.getMessage());
        }

        return uploadJson;
    }

    /**
     * Builds the nested shape {numCustomAttributes, attributes} that the JSONObject constructor
     * reads; returns null if any put fails.
     */
    public JSONObject toJson() {
        JSONObject parent = new JSONObject();

        try {
            parent.put("numCustomAttributes", this.numCustomAttributes);

            JSONObject attributesJSONObject = new JSONObject();

            Iterator<String> iterator = this.attributes.keySet().iterator();

            while (iterator.hasNext()){
                String key = iterator.next();
                attributesJSONObject.put(key, this.attributes.get(key));
            }

            parent.put("attributes", attributesJSONObject);
        }
        catch (JSONException je) {
            GallevoLog.debug("GallevoDriverAttributes.toJson() error: %s", je.getMessage());
            parent = null;
        }

        return parent;
     }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GallevoDriverAttributes){
            GallevoDriverAttributes other = (GallevoDriverAttributes)o;
            // Equal objects need both the same entries and the same count, which is why hashCode
            // mixes both with XOR.
            return this.attributes.equals(other.attributes) && this.numCustomAttributes == other.numCustomAttributes;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.attributes.hashCode() ^ this.numCustomAttributes;
    }

    /**
     * Also used for the values of the named fields, capping them at 64 characters; shorter strings
     * come back whole.
     */
    private static String truncateKey(String key) {
        return key.substring(0, Math.min(key.length(), 64));
    }

    private static String truncateValue(String value) {
        return value.substring(0, Math.min(value.length(), 1024));
    }
}
