/*
 * Translates between event type codes and display titles, and picks map marker icons for them.
 * getEventTitleFromType and getEventTypeFromTitle are inverses over six types, and getMapIcon
 * looks up a prebuilt icon, choosing a focus variant when the marker is selected. Unknown inputs
 * give null, and a null input throws, as a switch on a null String does.
 */
package com.gallevo.drvr.alarm.fragments.helpers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.gallevo.drvr.alarm.R;

import java.util.HashMap;
import java.util.Map;

public class MapViewHelper {

    /**
     * Icons are built once, when the class loads. Plain keys equal the event type codes, while the
     * selected variants use their own keys, which getMapIcon must spell exactly as stored here,
     * such as agressive_accleration and trip_start-_focus.
     */
    private static final Map<String, BitmapDescriptor> map = new HashMap<String, BitmapDescriptor>() {
        {
            put("hard_brake_focus", BitmapDescriptorFactory.fromResource(R.drawable.brake_focus));
            put("HardBrake", BitmapDescriptorFactory.fromResource(R.drawable.phone_use_icon_copy_3));
            put("PhoneUse", BitmapDescriptorFactory.fromResource(R.drawable.phone_use_icon));
            put("phone_use_focus", BitmapDescriptorFactory.fromResource(R.drawable.phone_use_focus));
            put("AggressiveAcceleration", BitmapDescriptorFactory.fromResource(R.drawable.rapid_accel));
            put("agressive_accleration",BitmapDescriptorFactory.fromResource(R.drawable.acceleration_focus));
            put("OverSpeeding",BitmapDescriptorFactory.fromResource(R.drawable.over_speeding));
            put("over_speeding_focus",BitmapDescriptorFactory.fromResource(R.drawable.speeding_focus));
            put("trip_start",BitmapDescriptorFactory.fromResource(R.drawable.trip_start_icon));
            put("trip_end",BitmapDescriptorFactory.fromResource(R.drawable.trip_end_icon));
            put("trip_start-_focus",BitmapDescriptorFactory.fromResource(R.drawable.trip_start_icon_focus));
            put("trip_end_focus",BitmapDescriptorFactory.fromResource(R.drawable.trip_end_icon_focus));
        }
    };

    /**
     * Type codes mix camel case and snake case, so the trip types are trip_start and trip_end; for
     * example, HardBrake gives Hard Brake.
     */
    public static String getEventTitleFromType(String eventType) {
        String title = null;
        switch (eventType) {
            case "AggressiveAcceleration":
                title = "Aggressive Acceleration";
                break;
            case "HardBrake":
                title = "Hard Brake";
                break;
            case "PhoneUse":
                title = "Phone Use";
                break;
            case "OverSpeeding":
                title = "Over Speeding";
                break;
            case "trip_start":
                title = "Trip Start";
                break;
            case "trip_end":
                title = "Trip End";
                break;
        }
        return title;

    }

    /**
     * Matching is exact and case sensitive: Hard Brake gives HardBrake, but hard brake gives null.
     */
    public static String getEventTypeFromTitle(String eventTitle) {
        String type = null;
        switch (eventTitle) {
            case "Aggressive Acceleration":
                type = "AggressiveAcceleration";
                break;
            case "Hard Brake":
                type = "HardBrake";
                break;
            case "Phone Use":
                type = "PhoneUse";
                break;
            case "Over Speeding":
                type = "OverSpeeding";
                break;
            case "Trip Start":
                type = "trip_start";
                break;
            case "Trip End":
                type = "trip_end";
                break;
        }
        return type;

    }

    /**
     * Example: PhoneUse with selected true returns the phone_use_focus icon, and with false the
     * PhoneUse icon; a type not listed here returns null, so the caller gets no icon for it.
     */
    public static BitmapDescriptor getMapIcon(String eventType, boolean selected) {
        BitmapDescriptor bitmapDescriptor = null;
        switch (eventType) {
            case "HardBrake":
                bitmapDescriptor = (selected) ? map.get("hard_brake_focus") : map.get("HardBrake");
                break;
            case "AggressiveAcceleration":
                bitmapDescriptor = (selected) ? map.get("agressive_accleration") : map.get("AggressiveAcceleration");
                break;
            case "PhoneUse":
                bitmapDescriptor = (selected) ? map.get("phone_use_focus") : map.get("PhoneUse");
                break;
            case "OverSpeeding":
                bitmapDescriptor = (selected) ? map.get("over_speeding_focus") : map.get("OverSpeeding");
                break;
            case "trip_start":
                // The selected trip start icon is stored under trip_start-_focus, so this key must
                // stay in step with the map.
                bitmapDescriptor = (selected) ? map.get("trip_start-_focus") : map.get("trip_start");
                break;
            case "trip_end":
                bitmapDescriptor = (selected) ? map.get("trip_end_focus") : map.get("trip_end");
                break;
        }
        return bitmapDescriptor;
    }
}
