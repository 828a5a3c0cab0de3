/*
 * Stores two long timestamps for each data type, an upload watermark and a max saved timestamp,
 * and maps each ZDRDataType onto its pair through four parallel switch methods. Trip and
 * TripSummary share one pair. The deprecated geofence pair has no case. Any other unmapped type
 * reads as 0 and is ignored on write. The upload map reuses the reflective map built by DataPoint
 * and then drops the feedback and insurance period event fields, while equals and hashCode still
 * cover every field plus the inherited timestamp. The upload size is reported as a fixed constant.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.thrift.ZDRDataType;

import java.util.Map;

/**
 * This class is used to store the timestamps
 * of the most recent uploaded object and the most recent saved timestamp
 */
public class ClientSnapshot extends DataPoint {
    // first, list out the set of persisted fields
    public long batteryMaxSavedTimestamp;
    /**
     * Every field starts at 0 until set. Adding a data type needs a field pair here, a case in all
     * four switch methods, and a line each in equals and hashCode; without the switch cases the
     * type silently reads as 0 and its writes are dropped.
     */
    public long batteryWatermark;

    public long driverMaxSavedTimestamp;
    public long driverWatermark;

    public long eventMaxSavedTimestamp;
    public long eventWatermark;

    /**
     * Neither geofence field has a case in any switch method, so they change only through direct
     * field access, yet equals and hashCode still compare them.
     */
    @Deprecated
    public long geofenceMaxSavedTimestamp;
    @Deprecated
    public long geofenceWatermark;

    public long gpsMaxSavedTimestamp;
    public long gpsWatermark;

    public long motionMaxSavedTimestamp;
    public long motionWatermark;

    public long accidentMotionMaxSavedTimestamp;
    public long accidentMotionWatermark;

    public long recognizedActivityMaxSavedTimestamp;
    public long recognizedActivityWatermark;

    public long tripMaxSavedTimestamp;
    public long tripWatermark;

    public long rawGravityMaxSavedTimestamp;
    public long rawGravityWatermark;

    public long accidentRawGravityMaxSavedTimestamp;
    public long accidentRawGravityWatermark;

    public long rawAccelerometerMaxSavedTimestamp;
    public long rawAccelerometerWatermark;

    public long accidentRawAccelerometerMaxSavedTimestamp;
    public long accidentRawAccelerometerWatermark;

    public long sdkLogMaxSavedTimestamp;
    public long sdkLogWatermark;

    public long speedBandMaxSavedTimestamp;
    public long speedBandWatermark;

    /**
     * This pair, the event feedback pair and the insurance period event pair are kept on the
     * object but removed from the map returned by asMapForUpload.
     */
    public long tripFeedbackMaxSavedTimestamp;
    public long tripFeedbackWatermark;

    public long eventFeedbackMaxSavedTimestamp;
    public long eventFeedbackWatermark;

    public long insurancePeriodEventMaxSavedTimestamp;
    public long insurancePeriodEventWatermark;

    /**
     * Create uniform abstraction to look up
     * most recent upload timestamp given type
     */
    public long getUploadWatermark(ZDRDataType type) {
        // Maps the type straight to its watermark field; for example, after
        // setUploadWatermark(GPS, 1200) this returns 1200 for GPS and leaves every other type as
        // it was.
        switch (type) {
        case Battery:
            return batteryWatermark;
        case Driver:
            return driverWatermark;
        case Event:
            return eventWatermark;
        case GPS:
            return gpsWatermark;
        case Motion:
            return motionWatermark;
        case AccidentMotion:
            return accidentMotionWatermark;
        case RecognizedActivity:
            return recognizedActivityWatermark;
        case Trip:
        // Trip and TripSummary fall through to the same field, so setUploadWatermark(TripSummary,
        // 500) also makes getUploadWatermark(Trip) return 500; the same sharing holds in all four
        // switch methods.
        case TripSummary:
            return tripWatermark;
        case RawGravity:
            return rawGravityWatermark;
        case AccidentRawGravity:
            return accidentRawGravityWatermark;
        case RawAccelerometer:
            return rawAccelerometerWatermark;
        case AccidentRawAccelerometer:
            return accidentRawAccelerometerWatermark;
        case SdkLog:
            return sdkLogWatermark;
        case SpeedBand:
            return speedBandWatermark;
        case TripFeedback:
            return tripFeedbackWatermark;
        case EventFeedback:
            return eventFeedbackWatermark;
        case InsurancePeriodEvent:
            return insurancePeriodEventWatermark;
        // Any type without a case lands here and returns 0L, the same value an unset field holds,
        // so a caller cannot tell an unmapped type from one never uploaded.
        default:
            new StringBuilder().append("Watermark requested for data type ").append(type.name())
                    .append(" without adding corresponding property").toString();
            return 0L;
        }
    }

    /**
     * Writes the field that getUploadWatermark reads for the same type, so the two switches must
     * list the same cases with the same targets, or a stored watermark could not be read back.
     */
    public void setUploadWatermark(ZDRDataType type, long watermark) {
        switch (type) {
        case Battery:
            batteryWatermark = watermark;
            return;
        case Driver:
            driverWatermark = watermark;
            return;
        case Event:
            eventWatermark = watermark;
            return;
        case GPS:
            gpsWatermark = watermark;
            return;
        case Motion:
            motionWatermark = watermark;
            return;
        case AccidentMotion:
            accidentMotionWatermark = watermark;
            return;
        case RecognizedActivity:
            recognizedActivityWatermark = watermark;
            return;
        case Trip:
        case TripSummary:
            tripWatermark = watermark;
            return;
        case RawGravity:
            rawGravityWatermark = watermark;
            return;
        case AccidentRawGravity:
            accidentRawGravityWatermark = watermark;
            return;
        case RawAccelerometer:
            rawAccelerometerWatermark = watermark;
            return;
        case AccidentRawAccelerometer:
            accidentRawAccelerometerWatermark = watermark;
            return;
        case SdkLog:
            sdkLogWatermark = watermark;
            return;
        case SpeedBand:
            speedBandWatermark = watermark;
            return;
        case TripFeedback:
            tripFeedbackWatermark = watermark;
            return;
        case EventFeedback:
            eventFeedbackWatermark = watermark;
            return;
        case InsurancePeriodEvent:
            insurancePeriodEventWatermark = watermark;
            return;
        // An unmapped type changes no state, so the write is lost and a later getUploadWatermark
        // for that type still gives 0.
        default:
            new StringBuilder().append("Tried to update watermark for data type ").append(type.name())
                    .append(" without adding corresponding property").toString();
            return;
        }
    }

    /**
     * Mirrors setUploadWatermark but writes the max saved timestamp fields, which are kept apart
     * from the watermarks so each type holds both values at once.
     */
    public void setMaxSavedTimestamp(ZDRDataType type, long maxSavedTimestamp) {
        switch (type) {
        case Battery:
            batteryMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case Driver:
            driverMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case Event:
            eventMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case GPS:
            gpsMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case Motion:
            motionMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case AccidentMotion:
            accidentMotionMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case RecognizedActivity:
            recognizedActivityMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case Trip:
        case TripSummary:
            tripMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case RawGravity:
            rawGravityMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case AccidentRawGravity:
            accidentRawGravityMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case RawAccelerometer:
            rawAccelerometerMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case AccidentRawAccelerometer:
            accidentRawAccelerometerMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case SdkLog:
            sdkLogMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case SpeedBand:
            speedBandMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case TripFeedback:
            tripFeedbackMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case EventFeedback:
            eventFeedbackMaxSavedTimestamp = maxSavedTimestamp;
            return;
        case InsurancePeriodEvent:
            insurancePeriodEventMaxSavedTimestamp = maxSavedTimestamp;
            return;
        // As in setUploadWatermark, an unmapped type is dropped and no field is touched.
        default:
            new StringBuilder().append("Tried to update max timestamp for data type ").append(type.name())
                    .append(" without adding corresponding property").toString();
            return;
        }
    }

    /**
     * Read side of setMaxSavedTimestamp, with the same case-to-field mapping; an unmapped type
     * returns 0L.
     */
    public long getMaxSavedTimestamp(ZDRDataType type) {
        switch (type) {
        case Battery:
            return batteryMaxSavedTimestamp;
        case Driver:
            return driverMaxSavedTimestamp;
        case Event:
            return eventMaxSavedTimestamp;
        case GPS:
            return gpsMaxSavedTimestamp;
        case Motion:
            return motionMaxSavedTimestamp;
        case AccidentMotion:
            return accidentMotionMaxSavedTimestamp;
        case RecognizedActivity:
            return recognizedActivityMaxSavedTimestamp;
        case Trip:
        case TripSummary:
            return tripMaxSavedTimestamp;
        case RawGravity:
            return rawGravityMaxSavedTimestamp;
        case AccidentRawGravity:
            return accidentRawGravityMaxSavedTimestamp;
        case RawAccelerometer:
            return rawAccelerometerMaxSavedTimestamp;
        case AccidentRawAccelerometer:
            return accidentRawAccelerometerMaxSavedTimestamp;
        case SdkLog:
            return sdkLogMaxSavedTimestamp;
        case SpeedBand:
            return speedBandMaxSavedTimestamp;
        case TripFeedback:
            return tripFeedbackMaxSavedTimestamp;
        case EventFeedback:
            return eventFeedbackMaxSavedTimestamp;
        case InsurancePeriodEvent:
            return insurancePeriodEventMaxSavedTimestamp;
        default:
            new StringBuilder().append("Tried to update max Timestampfor data type ").append(type.name())
                    .append(" without adding corresponding property").toString();
            return 0L;
        }
    }

    /**
     * Takes the base class asMapForUpload() and strips out the feedback and
     * insurance period event fields.
     *
     * @return map of the remaining fields
     */
    @Override
    public Map<String, Object> asMapForUpload() {
        // The base map is keyed by each field's name via reflection, so the keys removed below
        // must match field names exactly; renaming one of these fields would let it back into the
        // upload with no error, since removing an absent key does nothing.
        Map<String, Object> map = super.asMapForUpload();
        map.remove("tripFeedbackWatermark");
        map.remove("tripFeedbackMaxSavedTimestamp");
        map.remove("eventFeedbackWatermark");
        map.remove("eventFeedbackMaxSavedTimestamp");
        // Six keys are removed in all, the watermark and max saved timestamp of three types; the
        // geofence pair is not removed, so whatever the base map holds for it stays in the upload.
        map.remove("insurancePeriodEventMaxSavedTimestamp");
        map.remove("insurancePeriodEventWatermark");
        return map;
    }

    /**
     * Equal only when the class, the inherited timestamp and all 36 long fields match, including
     * the geofence and feedback fields that never reach the upload map.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass, unlike the instanceof check in DataPoint.equals, rejects subclasses
        // and guarantees the cast below succeeds.
        if (o == null || getClass() != o.getClass()) return false;
        // Checks the inherited timestamp; DataPoint.equals alone would accept any two data points
        // with equal timestamps, so the field checks below are what tell snapshots apart.
        if (!super.equals(o)) return false;

        ClientSnapshot snapshot = (ClientSnapshot)o;

        if (batteryMaxSavedTimestamp != snapshot.batteryMaxSavedTimestamp) return false;
        if (batteryWatermark != snapshot.batteryWatermark) return false;
        if (driverMaxSavedTimestamp != snapshot.driverMaxSavedTimestamp) return false;
        if (driverWatermark != snapshot.driverWatermark) return false;
        if (eventMaxSavedTimestamp != snapshot.eventMaxSavedTimestamp) return false;
        if (eventWatermark != snapshot.eventWatermark) return false;
        if (geofenceMaxSavedTimestamp != snapshot.geofenceMaxSavedTimestamp) return false;
        if (geofenceWatermark != snapshot.geofenceWatermark) return false;
        if (gpsMaxSavedTimestamp != snapshot.gpsMaxSavedTimestamp) return false;
        if (gpsWatermark != snapshot.gpsWatermark) return false;
        if (motionMaxSavedTimestamp != snapshot.motionMaxSavedTimestamp) return false;
        if (motionWatermark != snapshot.motionWatermark) return false;
        if (accidentMotionMaxSavedTimestamp != snapshot.accidentMotionMaxSavedTimestamp) return false;
        if (accidentMotionWatermark != snapshot.accidentMotionWatermark) return false;
        if (recognizedActivityMaxSavedTimestamp != snapshot.recognizedActivityMaxSavedTimestamp) return false;
        if (recognizedActivityWatermark != snapshot.recognizedActivityWatermark) return false;
        if (tripMaxSavedTimestamp != snapshot.tripMaxSavedTimestamp) return false;
        if (tripWatermark != snapshot.tripWatermark) return false;
        if (rawGravityWatermark != snapshot.rawGravityWatermark) return false;
        if (rawGravityMaxSavedTimestamp != snapshot.rawGravityMaxSavedTimestamp) return false;
        if (accidentRawGravityWatermark != snapshot.accidentRawGravityWatermark) return false;
        if (accidentRawGravityMaxSavedTimestamp != snapshot.accidentRawGravityMaxSavedTimestamp) return false;
        if (rawAccelerometerWatermark != snapshot.rawAccelerometerWatermark) return false;
        if (rawAccelerometerMaxSavedTimestamp != snapshot.rawAccelerometerMaxSavedTimestamp) return false;
        if (accidentRawAccelerometerWatermark != snapshot.accidentRawAccelerometerWatermark) return false;
        if (accidentRawAccelerometerMaxSavedTimestamp != snapshot.accidentRawAccelerometerMaxSavedTimestamp)
            return false;
        if (sdkLogWatermark != snapshot.sdkLogWatermark) return false;
        if (sdkLogMaxSavedTimestamp != snapshot.sdkLogMaxSavedTimestamp) return false;
        if (speedBandWatermark != snapshot.speedBandWatermark) return false;
        if (speedBandMaxSavedTimestamp != snapshot.speedBandMaxSavedTimestamp) return false;
        if (tripFeedbackWatermark != snapshot.tripFeedbackWatermark) return false;
        if (tripFeedbackMaxSavedTimestamp != snapshot.tripFeedbackMaxSavedTimestamp) return false;
        if (eventFeedbackWatermark != snapshot.eventFeedbackWatermark) return false;
        if (eventFeedbackMaxSavedTimestamp != snapshot.eventFeedbackMaxSavedTimestamp) return false;
        if (insurancePeriodEventWatermark != snapshot.insurancePeriodEventWatermark) return false;
        if (insurancePeriodEventMaxSavedTimestamp != snapshot.insurancePeriodEventMaxSavedTimestamp) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the inherited timestamp hash and folds in the same 36 fields that equals
        // compares, so equal snapshots hash equal; a field added to equals must also be added
        // here.
        int result = super.hashCode();
        // Each long is folded to 32 bits by xoring its high half into its low half. For example,
        // 0x100000001 ^ 0x1 = 0x100000000, whose int cast is 0. Multiplying the running result by
        // 31 makes field order matter.
        result = 31 * result + (int)(batteryMaxSavedTimestamp ^ (batteryMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(batteryWatermark ^ (batteryWatermark >>> 32));
        result = 31 * result + (int)(driverMaxSavedTimestamp ^ (driverMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(driverWatermark ^ (driverWatermark >>> 32));
        result = 31 * result + (int)(eventMaxSavedTimestamp ^ (eventMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(eventWatermark ^ (eventWatermark >>> 32));
        result = 31 * result + (int)(geofenceMaxSavedTimestamp ^ (geofenceMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(geofenceWatermark ^ (geofenceWatermark >>> 32));
        result = 31 * result + (int)(gpsMaxSavedTimestamp ^ (gpsMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(gpsWatermark ^ (gpsWatermark >>> 32));
        result = 31 * result + (int)(motionMaxSavedTimestamp ^ (motionMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(motionWatermark ^ (motionWatermark >>> 32));
        result = 31 * result + (int)(accidentMotionMaxSavedTimestamp ^ (accidentMotionMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(accidentMotionWatermark ^ (accidentMotionWatermark >>> 32));
        result = 31 * result + (int)(recognizedActivityMaxSavedTimestamp ^ (recognizedActivityMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(recognizedActivityWatermark ^ (recognizedActivityWatermark >>> 32));
        result = 31 * result + (int)(tripMaxSavedTimestamp ^ (tripMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(tripWatermark ^ (tripWatermark >>> 32));
        result = 31 * result + (int)(rawGravityWatermark ^ (rawGravityWatermark >>> 32));
        result = 31 * result + (int)(rawGravityMaxSavedTimestamp ^ (rawGravityMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(accidentRawGravityWatermark ^ (accidentRawGravityWatermark >>> 32));
        result = 31 * result + (int)(accidentRawGravityMaxSavedTimestamp ^ (accidentRawGravityMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(rawAccelerometerWatermark ^ (rawAccelerometerWatermark >>> 32));
        result = 31 * result + (int)(rawAccelerometerMaxSavedTimestamp ^ (rawAccelerometerMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(accidentRawAccelerometerWatermark ^ (accidentRawAccelerometerWatermark >>> 32));
        result = 31 * result + (int)(accidentRawAccelerometerMaxSavedTimestamp ^
                (accidentRawAccelerometerMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(sdkLogWatermark ^ (sdkLogWatermark >>> 32));
        result = 31 * result + (int)(sdkLogMaxSavedTimestamp ^ (sdkLogMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(speedBandWatermark ^ (speedBandWatermark >>> 32));
        result = 31 * result + (int)(speedBandMaxSavedTimestamp ^ (speedBandMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(tripFeedbackWatermark ^ (tripFeedbackWatermark >>> 32));
        result = 31 * result + (int)(tripFeedbackMaxSavedTimestamp ^ (tripFeedbackMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(eventFeedbackWatermark ^ (eventFeedbackWatermark >>> 32));
        result = 31 * result + (int)(eventFeedbackMaxSavedTimestamp ^ (eventFeedbackMaxSavedTimestamp >>> 32));
        result = 31 * result + (int)(insurancePeriodEventMaxSavedTimestamp ^ (insurancePeriodEventMaxSavedTimestamp >>>
                32));
        result = 31 * result + (int)(insurancePeriodEventWatermark ^ (insurancePeriodEventWatermark >>> 32));
        return result;
    }

    @Override
    public int uploadSizeBytes() {
        // The size is a constant, independent of any field value, unlike Driver, whose size grows
        // with deviceInfo.
        return 248;
    }
}
