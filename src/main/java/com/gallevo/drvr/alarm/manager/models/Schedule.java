/*
 * Turns a weekly schedule map keyed by the lowercase day names "monday" to "sunday" into
 * ScheduleForDay wrappers. Each wrapper keeps that day's raw map and reads its "start" and "end"
 * values as strings on demand.
 */
package com.gallevo.drvr.alarm.manager.models;

import java.util.HashMap;
import java.util.Map;

public class Schedule {

    Map<String, ScheduleForDay> scheduleMap;

    /**
     * Any other keys are dropped. A missing day yields a wrapper around null that fails only when
     * its times are read, and a non-map value throws ClassCastException here.
     */
    public Schedule(Map<String,Object> scheduleMap) {
        this.scheduleMap = new HashMap<>();

        Map<String,Object> mondaySchedule = (Map<String, Object>) scheduleMap.get("monday");
        this.scheduleMap.put("monday", new ScheduleForDay(mondaySchedule));

        Map<String,Object> tuesdaySchedule = (Map<String, Object>) scheduleMap.get("tuesday");
        this.scheduleMap.put("tuesday", new ScheduleForDay(tuesdaySchedule));

        Map<String,Object> wednessdaySchedule = (Map<String, Object>) scheduleMap.get("wednesday");
        this.scheduleMap.put("wednesday", new ScheduleForDay(wednessdaySchedule));

        Map<String,Object> thursdaySchedule = (Map<String, Object>) scheduleMap.get("thursday");
        this.scheduleMap.put("thursday", new ScheduleForDay(thursdaySchedule));

        Map<String,Object> fridaySchedule = (Map<String, Object>)  scheduleMap.get("friday");
        this.scheduleMap.put("friday", new ScheduleForDay(fridaySchedule));

        Map<String,Object> saturdaySchedule = (Map<String, Object>) scheduleMap.get("saturday");
        this.scheduleMap.put("saturday", new ScheduleForDay(saturdaySchedule));

        Map<String,Object> sundaySchedule = (Map<String, Object>) scheduleMap.get("sunday");
        this.scheduleMap.put("sunday", new ScheduleForDay(sundaySchedule));
    }

    /**
     * Lookup is case-sensitive; a name other than the seven lowercase days returns null.
     */
    public ScheduleForDay getScheduleForDay(String day) {
        return scheduleMap.get(day);
    }

    public static class ScheduleForDay {
        Map<String,Object> scheduleForDayMap;

        public ScheduleForDay(Map<String,Object> scheduleForDayMap) {
            this.scheduleForDayMap = scheduleForDayMap;
        }

        /**
         * A value whose text is "null" becomes a real null; a missing "start" key or null value
         * throws NullPointerException on toString.
         */
        public String getStartTime() {
            String startTime = scheduleForDayMap.get("start").toString();
            if (startTime.equals("null")) startTime = null;

            return startTime;
        }

        public String getEndTime() {
            String endTime = scheduleForDayMap.get("end").toString();
            if (endTime.equals("null")) endTime = null;

            return endTime;
        }
    }
}
