/*
 * Holds one user identity: application, installation and user ids plus group, attributes and
 * device info strings. Equality and hashing cover all six strings and the inherited timestamp.
 */
package com.gallevo.sdk.data;

public class Driver extends DataPoint {
    public String applicationId;

    public String installationId;
    public String userId;

    /**
     * These three default to empty strings; the three ids above start null and must be set before
     * equals or hashCode call methods on them.
     */
    public String groupId = "";
    public String attributes = "";
    public String deviceInfo = "";

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Driver)) {
            return false;
        }

        Driver that = (Driver) o;

        return super.equals(that) &&
               applicationId.equals(that.applicationId) &&
               installationId.equals(that.installationId) &&
               userId.equals(that.userId) &&
               groupId.equals(that.groupId) &&
               attributes.equals(that.attributes) &&
               deviceInfo.equals(that.deviceInfo);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = result ^ applicationId.hashCode();
        result = result ^ userId.hashCode();
        result = result ^ installationId.hashCode();
        result = result ^ groupId.hashCode();
        result = result ^ attributes.hashCode();
        result = result ^ deviceInfo.hashCode();
        return result;
    }

    /**
     * For example, a deviceInfo of "abc" gives 5304 + 3 = 5307.
     */
    @Override
    public int uploadSizeBytes() {
        // deviceInfo is of a variable length, so its bytes are added to the size estimation.
        return 5304 + deviceInfo.getBytes().length;
    }
}
