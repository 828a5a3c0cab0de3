package com.gallevo.sdk;

/**
 * Confidence level of how sure the SDK is that a accident has taken place.
 */
public enum GallevoAccidentConfidence {
    /**
     * High confidence.
     */
    HIGH(0),

    /**
     * Low confidence.
     */
    LOW(1);

    private final int confidence;

    /**
     * Constructor for this {@link GallevoAccidentConfidence} class
     *
     * @param confidence numeric value of the confidence
     */
    private GallevoAccidentConfidence(int confidence) {
        // The numbers are fixed: HIGH is 0 and LOW is 1. Keep them stable if they are stored or
        // sent anywhere.
        this.confidence= confidence;
    }

    public final int getValue() {
        return confidence;
    }

}
