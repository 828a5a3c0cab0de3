/*
 * Copies an Android Location's accuracy, latitude and longitude into boxed Doubles at
 * construction; toMap exports them into a new HashMap on each call.
 */
package com.gallevo.drvr.alarm.manager.models;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

public class LocationData {
    Double accuracy, latitude, longitude;

    public LocationData(Location location) {
        // getAccuracy returns a float, widened here to a Double.
        accuracy = new Double(location.getAccuracy());
        latitude = new Double(location.getLatitude());
        longitude = new Double(location.getLongitude());
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Map<String,Object> toMap() {
        Map<String,Object> map = new HashMap<>();
        map.put("accuracy", accuracy);
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        return map;
    }
}
