/*
 * A data point holding four per-trip scores and their timestamp, with a fixed upload size, a
 * readable toString, and equality over the scores and timestamp.
 */
package com.gallevo.sdk.data;

import java.util.Locale;

public class TripInsight extends DataPoint {

    public double aggressionScore;
    public double distractionScore;
    public double lawAbidingScore;
    public double gallevoScore;

    public TripInsight() {
        super();
    }

    /**
     * Convenience constructor that sets all four scores and the inherited timestamp in one call.
     */
    public TripInsight(final double aggressionScore, final double distractionScore,
            final double lawAbidingScore, final double gallevoScore, final long timestamp) {
        super();
        this.aggressionScore = aggressionScore;
        this.distractionScore = distractionScore;
        this.lawAbidingScore = lawAbidingScore;
        this.gallevoScore = gallevoScore;
        this.timestamp = timestamp;
    }

    @Override
    public int uploadSizeBytes() {
        // Returns a fixed 40 regardless of field values.
        return 40;
    }

    /**
     * The superclass must match first, then each score by primitive value, and finally the
     * timestamp.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TripInsight that = (TripInsight) o;
        if (this.aggressionScore != that.aggressionScore) return false;
        if (this.distractionScore != that.distractionScore) return false;
        if (this.lawAbidingScore != that.lawAbidingScore) return false;
        if (this.gallevoScore != that.gallevoScore) return false;
        return this.timestamp == that.timestamp;
    }

    @Override
    public String toString() {
        // Locale.US keeps the decimal point a dot, and %f prints six decimals, so a score of 0.5
        // appears as 0.500000.
        return String.format(Locale.US, "TripInsight: timestamp = %d, aggressionScore = %f, " +
                "distractionScore = %f, lawAbidingScore = %f, gallevoScore = %f", this.timestamp,
                this.aggressionScore, this.distractionScore, this.lawAbidingScore,
                this.gallevoScore);
    }

    @Override
    public int hashCode() {
        // Folds each score's bit pattern to an int and mixes it in with the multiply-by-31 step;
        // the timestamp is not added here directly.
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(this.aggressionScore);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.distractionScore);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.lawAbidingScore);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.gallevoScore);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

}
