package com.gallevo.drvr.alarm.manager.Utils;

import com.gallevo.drvr.alarm.manager.constants.Constants;

import java.math.BigDecimal;

public class Utils {

    /**
     * Converts meters to miles and rounds half up to decimalPlaces. For example, 1609.344 m times
     * 0.000621371 gives about 0.99999984, which rounds to 1.0 at two places.
     */
    public static double metersToMiles(double meters, int decimalPlaces){
        // Convert
        double miles = Constants.METERS_TO_MILES * meters;
        // This a utility method to convert from meters to miles
        BigDecimal milesDecimal = new BigDecimal(miles);
        BigDecimal roundOff = milesDecimal.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
        return roundOff.doubleValue();
    }
}
