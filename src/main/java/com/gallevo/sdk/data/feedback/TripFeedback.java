/*
 * Data point recording feedback on a trip's transportation and traveler modes, and whether the
 * trip was false.
 */
package com.gallevo.sdk.data.feedback;

import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.thrift.ZDRTransportationMode;
import com.gallevo.sdk.thrift.ZDRTravelerMode;

public class TripFeedback extends DataPoint {
    public ZDRTransportationMode transportationMode;
    public ZDRTravelerMode travelerMode;
    public long tripTimestamp;
    public boolean falseTrip;

    @Override
    public int uploadSizeBytes() {
        return 28;
    }

    @Override
    public String toString() {
        // The traveler mode is appended after a slash only when it is set, giving "1000 - mode" or
        // "1000 - mode/traveler".
        String repr = tripTimestamp + " - " + transportationMode;
        if (travelerMode != null) {
            repr += "/" + travelerMode;
        }
        return repr;
    }
}
