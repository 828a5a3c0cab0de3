/*
 * Trip subtype with an empty constructor and one that copies an existing Trip through Trip's copy
 * constructor.
 */
package com.gallevo.sdk.data;

/**
 * The trip in progress, kept in its own table so a drive can be recovered after the process dies.
 */
public class PartialTrip extends Trip {

    public PartialTrip() {
    }

    public PartialTrip(Trip trip) {
        super(trip);
    }
}
