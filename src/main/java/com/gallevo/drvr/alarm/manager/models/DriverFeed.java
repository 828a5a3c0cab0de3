/*
 * Built either with a position for event entries or with score, distance and trip id for trip
 * entries; the trip constructor converts meters to miles once through Utils.metersToMiles, passing
 * 1 as its second argument. sectionHeader and tripDuration are filled only through their setters,
 * and getTime renders the timestamp for display.
 */
package com.gallevo.drvr.alarm.manager.models;

import com.google.android.gms.maps.model.LatLng;
import com.gallevo.drvr.alarm.manager.Utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One feed entry: either an event at a location or a scored trip. Entries compare equal by trip
 * id, type and time.
 */
public class DriverFeed {
    private int feedType;
    private long timestamp;
    private int gallevoScore;
    /**
     * Stored already in miles; unlike the constructor, setTripDistanceMiles takes miles and does
     * no conversion.
     */
    private double tripDistanceMiles;

    public String getSectionHeader() {
        return sectionHeader;
    }

    public void setSectionHeader(String sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    private String sectionHeader;

    public LatLng getEventLocation() {
        return eventLocation;
    }

    public String getTripDuration() {
        return tripDuration;
    }

    public void setTripDuration(String tripDuration) {
        this.tripDuration = tripDuration;
    }

    private String tripDuration;

    @Override
    public boolean equals(Object o) {
        // Casts without a type check, so comparing against a non-DriverFeed throws
        // ClassCastException; location-only entries share trip id 0 and differ by type and time.
        DriverFeed other = (DriverFeed) o;
        return tripId == other.tripId && feedType == other.feedType && timestamp == other.timestamp;
    }

    @Override
    public int hashCode() {
        // Hashes the trip id and time so it stays consistent with equals.
        return new Long(tripId ^ timestamp).hashCode();
    }

    private LatLng eventLocation;

    public long getTripId() {

        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    private long tripId;

    /**
     * Event entries leave tripId, score and distance at 0.
     */
    public DriverFeed(int feedType, long timestamp, LatLng pos) {
        this.feedType = feedType;
        this.timestamp = timestamp;
        this.eventLocation = pos;
    }

    public DriverFeed(int feedType, long timestamp, int gallevoScore, double tripDistanceInMeters, long tripId) {

        this.feedType = feedType;
        this.timestamp = timestamp;
        this.gallevoScore = gallevoScore;
        this.tripDistanceMiles = Utils.metersToMiles(tripDistanceInMeters, 1);
        this.tripId = tripId;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public int getGallevoScore() {
        return gallevoScore;
    }

    public void setGallevoScore(int gallevoScore) {
        this.gallevoScore = gallevoScore;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Builds a new formatter each call using the default locale and time zone; "hh" is a 12-hour
     * clock, so a timestamp at 13:05 local time gives "01:05 PM" in an English locale.
     */
    public String getTime() {
        Date date = new Date(timestamp);
        DateFormat formatter = new SimpleDateFormat("hh:mm a");
        String dateFormatted = formatter.format(date);
        return dateFormatted;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getTripDistanceMiles() {
        return tripDistanceMiles;
    }

    public void setTripDistanceMiles(double tripDistance) {
        this.tripDistanceMiles = tripDistance;
    }
}
