/*
 * Records an insurance period event as a data point: which period, what kind of event, and when it
 * happened. It has value equality, a matching hash and a fixed upload size.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.thrift.ZDRInsuranceEventType;
import com.gallevo.sdk.thrift.ZDRInsurancePeriod;

public class InsurancePeriodEvent extends DataPoint {

    public ZDRInsurancePeriod period;
    public ZDRInsuranceEventType eventType;

    public InsurancePeriodEvent() {}

    /**
     * Note the argument order: period, then timestamp, then event type; timestamp is the inherited
     * field, not one declared here.
     */
    public InsurancePeriodEvent(final ZDRInsurancePeriod period,
                                final long timestamp,
                                final ZDRInsuranceEventType eventType) {
        this.period = period;
        this.timestamp = timestamp;
        this.eventType = eventType;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else if (!super.equals(o)) {
            result = false;
        } else {
            final InsurancePeriodEvent that = (InsurancePeriodEvent) o;

            // Period and event type are compared with !=, so they match only when both fields hold
            // the same reference or are both null.
            if (timestamp != that.timestamp) {
                result = false;
            } else if (eventType != that.eventType) {
                result = false;
            } else if (period != that.period) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Timestamp is left out of the hash, which stays consistent with equals because equal
        // objects also agree on the two fields hashed here; null fields add 0.
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (period != null ? period.hashCode() : 0);
        return result;
    }

    @Override
    public int uploadSizeBytes() {
        return 20;
    }

    public ZDRInsurancePeriod getPeriod() {
        return period;
    }

    public ZDRInsuranceEventType getEventType() {
        return eventType;
    }
}
