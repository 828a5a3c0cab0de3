/*
 * A trip data point carrying identifiers, device details, timing, distance and speed figures,
 * detection settings, start and end reasons, and a processing state. The copy constructor
 * duplicates each declared field plus the inherited timestamp by plain assignment, so object
 * references are shared. equals and hashCode cover those fields on top of the superclass, and
 * asMapForUpload reshapes the inherited upload map by adding an autoStart flag and dropping the
 * state.
 */
package com.gallevo.sdk.data;

import android.support.annotation.Nullable;

import com.gallevo.sdk.thrift.ZDRInsurancePeriod;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.thrift.ZDRTripType;

import java.util.Map;
import java.util.TimeZone;

public class Trip extends DataPoint {
    /**
     * Processing state of a trip; the enum has just these two values.
     */
    public enum TripState {
        ENDED,
        ANALYZED
    }

    public ZDRInsurancePeriod insurancePeriod;
    public String trackingId;
    public String sessionId;

    @Nullable
    @Deprecated
    public String tripType;

    @Nullable
    public ZDRTripType tripTypeV2;

    public long timestampEnd;
    /**
     * Defaults to the ID of the device's default time zone at the moment the object is
     * constructed.
     */
    public String timezone = TimeZone.getDefault().getID();
    public String deviceMode;
    public String deviceType;
    public String deviceVersion;
    public String buildNumber;
    public double driveTime;
    public double distance;
    /**
     * Average and maximum speed start at -1.0 rather than 0 until assigned.
     */
    public double averageSpeed = -1.0;
    public double maxSpeed = -1.0;
    public int accelerometerFrequency;
    public double minDriveSpeedMPS;
    public int maxIdleTimeSeconds;
    public String tripEndReason;

    public ZDRTripStartReason tripStartReason;
    /**
     * Starts true; it is copied by the copy constructor and is part of equality.
     */
    public boolean isValid = true;

    public TripState state;

    public Trip() {
    }

    /**
     * Copies each field one by one, including the inherited timestamp; any field added to Trip
     * must be added here too, or copies will keep its default.
     */
    public Trip(final Trip trip) {
        this.timestamp = trip.timestamp;
        this.insurancePeriod = trip.insurancePeriod;
        this.trackingId = trip.trackingId;
        this.sessionId = trip.sessionId;
        this.tripType = trip.tripType;
        this.tripTypeV2 = trip.tripTypeV2;
        this.timestampEnd = trip.timestampEnd;
        this.timezone = trip.timezone;
        this.deviceMode = trip.deviceMode;
        this.deviceType = trip.deviceType;
        this.deviceVersion = trip.deviceVersion;
        this.buildNumber = trip.buildNumber;
        this.driveTime = trip.driveTime;
        this.distance = trip.distance;
        this.averageSpeed = trip.averageSpeed;
        this.maxSpeed = trip.maxSpeed;
        this.accelerometerFrequency = trip.accelerometerFrequency;
        this.minDriveSpeedMPS = trip.minDriveSpeedMPS;
        this.maxIdleTimeSeconds = trip.maxIdleTimeSeconds;
        this.tripEndReason = trip.tripEndReason;
        this.tripStartReason = trip.tripStartReason;
        this.isValid = trip.isValid;
        this.state = trip.state;
    }

    /**
     * Enums and insurancePeriod compare by identity and tripType is null-tolerant, but trackingId,
     * sessionId, timezone, the device strings, buildNumber and tripEndReason are dereferenced, so
     * they must be non-null on this trip.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain Trip, even with
        // identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Trip trip = (Trip) o;

        if (insurancePeriod != trip.insurancePeriod) return false;
        if (timestampEnd != trip.timestampEnd) return false;
        if (Double.compare(trip.driveTime, driveTime) != 0) return false;
        if (Double.compare(trip.distance, distance) != 0) return false;
        if (Double.compare(trip.averageSpeed, averageSpeed) != 0) return false;
        if (Double.compare(trip.maxSpeed, maxSpeed) != 0) return false;
        if (accelerometerFrequency != trip.accelerometerFrequency) return false;
        if (Double.compare(trip.minDriveSpeedMPS, minDriveSpeedMPS) != 0) return false;
        if (maxIdleTimeSeconds != trip.maxIdleTimeSeconds) return false;
        if (isValid != trip.isValid) return false;
        if (!trackingId.equals(trip.trackingId)) return false;
        if (!sessionId.equals(trip.sessionId)) return false;
        if (tripType != null ? !tripType.equals(trip.tripType) : trip.tripType != null) return false;
        if (tripTypeV2 != trip.tripTypeV2) return false;
        if (!timezone.equals(trip.timezone)) return false;
        if (!deviceMode.equals(trip.deviceMode)) return false;
        if (!deviceType.equals(trip.deviceType)) return false;
        if (!deviceVersion.equals(trip.deviceVersion)) return false;
        if (!buildNumber.equals(trip.buildNumber)) return false;
        if (!tripEndReason.equals(trip.tripEndReason)) return false;
        if (state != trip.state) return false;
        return tripStartReason == trip.tripStartReason;
    }

    @Override
    public int hashCode() {
        // Mirrors equals field for field; the same strings and also state are dereferenced, so
        // state must be set before hashing, while tripType, tripTypeV2, tripStartReason and
        // insurancePeriod contribute 0 when null.
        int result = super.hashCode();
        result = 31 * result + trackingId.hashCode();
        result = 31 * result + sessionId.hashCode();
        result = 31 * result + (tripType != null ? tripType.hashCode() : 0);
        result = 31 * result + (tripTypeV2 != null ? tripTypeV2.hashCode() : 0);
        result = 31 * result + (int) (timestampEnd ^ (timestampEnd >>> 32));
        result = 31 * result + timezone.hashCode();
        result = 31 * result + deviceMode.hashCode();
        result = 31 * result + deviceType.hashCode();
        result = 31 * result + deviceVersion.hashCode();
        result = 31 * result + buildNumber.hashCode();
        long temp;
        temp = Double.doubleToLongBits(driveTime);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(distance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(averageSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(maxSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + accelerometerFrequency;
        temp = Double.doubleToLongBits(minDriveSpeedMPS);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + maxIdleTimeSeconds;
        result = 31 * result + tripEndReason.hashCode();
        result = 31 * result + (tripStartReason != null ? tripStartReason.hashCode() : 0);
        result = 31 * result + (isValid ? 1 : 0);
        result = 31 * result + state.hashCode();
        result = 31 * result + (insurancePeriod != null ? insurancePeriod.hashCode() : 0);
        return result;
    }

    @Override
    public int uploadSizeBytes() {
        // Returns a fixed 164 regardless of field contents.
        return 164;
    }

    /*
        Does this trip start on its own or was manually turned on by the user.
     */
    public boolean isAutoStart() {
        // Any reason other than Manual, including null, counts as an auto start.
        return this.tripStartReason != ZDRTripStartReason.Manual;
    }

    /*
        Adds the autoStart flag to the upload map and leaves out the state.
     */
    @Override
    public Map<String, Object> asMapForUpload() {
        Map<String, Object> map = super.asMapForUpload();

        map.put("autoStart", this.isAutoStart());
        // remove does nothing if the superclass map has no state key.
        map.remove("state");
        return map;
    }
}
