/*
 * Holds shared constants in one static class: string keys and action names, integer positions and
 * type codes, a metres-to-miles factor, and a read-only map from Calendar weekday numbers to
 * lowercase day names. Other classes read these values directly; WakeUpReceiver matches incoming
 * intent actions against START_COLLISION_DETECTION, STOP_COLLISION_DETECTION and
 * RESUMING_FROM_SHUTDOWN, and Utils.metersToMiles multiplies by METERS_TO_MILES. Only the day map
 * is built when the class loads; the other values are literals.
 */
package com.gallevo.drvr.alarm.manager.constants;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, so callers read everything through the class name.
 */
public class Constants {

    public final static String LOGGING_ENABLED ="logging_enabled";
    public static final String ACCIDENT_REPORT_SUCCEEDED = "accident_report_succeeded";
    public static final String DURATION_OFFSET = "duration_offset";
    public final static String DAY_BEFORE_SHUTDOWN = "day_before_shutdown";
    public static final String SHUTDOWN_TIMESTAMP = "shutdown_timestamp";
    public static final String ACCIDENT_REPORT_FAILED = "accident_report_failed";
    /**
     * This and CALL_911_FRAGMENT_POSITION are both 2, so putting both as case labels in one switch
     * would not compile.
     */
    public static final int MESSAGES_FRAGMENTS_ADAPTER_POSITION = 2;
    public static final String CURRENT_ON_DUTY_TIME = "current_on_duty_time";
    /**
     * These two strings are the actions WakeUpReceiver handles and also the actions it sets on the
     * OnDutyActivity intent after a duty change, so both sides match on the same value.
     */
    public static final String STOP_COLLISION_DETECTION = "stop_collision_detection";
    public static final String START_COLLISION_DETECTION = "start_collision_detection";
    public static final String  GALLEVO_ENABLED = "gallevoEnabled";
    public static final String ON_DRIVE_RESUME = "on_drive_resume";
    public static final String ON_DRIVE_END = "on_drive_end";
    public static final String ON_DRIVE_START = "on_drive_start";
    public static final String ON_ACCIDENT = "on_accident";
    public final static String SCHEDULE_CHANGED = "schedule_changed";
    public final static String ON_LOCATION_SETTINGS_CHANGED = "on_location_settings_changed";
    public final static String ON_LOCATION_PERMISSION_CHANGED = "on_location_permission_changed";
    public final static String LOCATION_PERMSSION_GRANTED = "location_permission_granted";
    public static final String API_KEY = "api_key";
    public static final String IS_DRIVE_ACTIVE = "is_drive_active";
    public static final String END = "end";
    public static final String START = "start";
    public static final String SCORE = "score";
    public static final String GALLEVO_SCORE_KEY = "gallevo_score";
    public static final String USER_SPEED_MPH = "user_speed_mph";
    public static final String SPEED_LIMIT_MPH = "speed_limit_mph";
    public static final String LOCATION_POINT_TIME = "time_millis";
    public static final String POSTED_SPEED_LIMIT = "posted_speed_limit";
    public static final String ACCURACY_KEY = "accuracy";
    public static final String DISTANCE_KM = "distance_km";
    public static final String DRIVE_TIME_HOURS = "drive_time_hours";
    public static final String LONGITUDE_START = "longitude_start";
    public static final String LATITUDE_START = "latitude_start";
    public static final String EVENT_TYPE = "event_type";
    public static final String ACCIDENT_INFO = "accident_information";
    public static final String RECENT_TRIP = "recent_trip";
    public static final String RECENT_TRIP_FETCH_TRIES = "recent_trip_fetch_tries";
    public static final int INVALID_DRIVE_TIMEOUT = 180000;
    public static final String DRIVE_INFO = "driveInfo";
    public static final String FIRST_NAME_KEY = "first_name";
    public static final String LAST_NAME_KEY = "last_name";
    public static final String IS_VALID = "isValid";
    public static final String ORDER_TYPE_DESC = "desc";
    /**
     * ORDER_BY_START_TIME and START_TIME hold the same "start_time" string, so a check by value
     * cannot tell which constant a caller used.
     */
    public static final String ORDER_BY_START_TIME = "start_time";
    public static final String TRIP_END = "trip_end";
    public static final String TRIP_START = "trip_start";
    public static final String END_TIME = "end_time";
    public static final String START_TIME = "start_time";
    public static final String START_TIME_KEY = "startTimeMillis";
    public static final String SIMPLE_PATH = "simple_path";
    public static final String ON_DUTY_TAB = "Drive";
    public static final String MESSAGES_TAB = "Messages";
    public static final String OFF_DUTY_TAB = "Off Duty";
    public static final String IS_DRIVING_KEY = "isDriving";
    public static final String DRIVER_FEED_TAB = "Feed";
    public static final String TIMETABLE_KEY = "timetable";
    public static final String DUTY_STATE_KEY = "dutyState";
    public static final String TYPE_KEY = "type";
    public static final String TOKEN_KEY = "token";
    public static final String TIMEZONE = "timezone";
    public static final String MANAGER_NAME_KEY = "managerName";
    public static final String FLEET_ID_KEY = "fleetId";
    public static final String OVER_SPEEDING = "OverSpeeding";
    public static final String AUTOMATIC_SCHEDULING = "automatic_scheduling";
    public static final String HARD_BRAKE = "HardBrake";
    public static final String TRIP = "Trip";
    public static final int TAKE_PHOTOS_FRAGMENT_POSITION = 1;
    public static final String SCHEDULE = "schedule";
    public static final String PHONE_USE = "PhoneUse";
    /**
     * Utils.metersToMiles multiplies metres by this factor and then rounds half up; for example
     * 1000 metres gives 0.621371, which becomes 0.62 at two decimal places.
     */
    public static final double METERS_TO_MILES = 0.000621371;
    public static final int CALL_911_FRAGMENT_POSITION = 2;
    public static final String AGRESSIVE_ACCELERATION = "AggressiveAcceleration";
    public static final String TIMESTAMP = "timestamp";
    public static final String NEXT_OFFSET = "next_offset";
    public static final String LAT_UPLOAD_KEY = "lat";
    public static final String COMPANY_NAME = "company_name";
    public static final String DRIVE_ID = "driveId";
    public static final String WAYPOINTS = "waypoints";
    public static final String CLICKED_BRANCH_LINK_KEY = "+clicked_branch_link";
    public static final String USER_KEY = "user";
    public static final String LONG_UPLOAD_KEY = "lng";
    public static final String TRIP_ID = "trip_id";
    public static final String ROLE_KEY = "role";
    public static final String ON_DUTY_KEY = "onduty";
    public static final String DINOT_KEY = "DINOT.otf";
    public static final String DINOT_MEDIUM_KEY = "DINOT-Medium.otf";
    public static final String DINOT_MEDIUM_ITALIC_KEY = "DINOT-MediumItalics.otf";
    public static final String DINOT_ITALIC_KEY = "DINOT-Italic.otf";
    public static final String DINOT_BOLD_ITALIC_KEY = "DINOT-BoldItalic.otf";
    public static final String DINOT_BOLD_KEY = "DINOT-Bold.otf";
    public static final String MODE_KEY = "mode";
    /**
     * With DRIVER_FEED_FRAGMENT_ADAPTER_POSITION (1) and MESSAGES_FRAGMENTS_ADAPTER_POSITION (2),
     * these positions cover the range 0 to 2 with no gaps.
     */
    public static final int ON_DUTY_FRAGMENT_ADAPTER_POSITION = 0;
    public static final String DRIVER_ID_KEY = "user_id";
    public static final String AUTH_TOKEN_KEY = "authToken";
    public static final int DRIVER_FEED_FRAGMENT_ADAPTER_POSITION = 1;
    public static final String IS_ON_DUTY_KEY = "isOnduty";
    public static final String ON_BOARDING_INFORMATION = "onBoardingInformation";
    public static final int DRIVER_FEED_TYPE_OFFDUTY = 1;
    /**
     * The seven day names are lowercase and serve as the values of INT_DAY_OF_WEEK below. Any code
     * that compares them must use the same case.
     */
    public static final String SUNDAY = "sunday";
    public static final String MONDAY = "monday";
    public static final String TUESDAY = "tuesday";
    public static final String WEDNESSDAY = "wednesday";
    public static final String THURSDAY = "thursday";
    public static final String FRIDAY = "friday";
    public static final String SATURDAY = "saturday";
    public static final String GALLEVO_SDK_KEY = "sdk_key";
    public static final String ID_KEY = "id";
    public static final String EMAIL_KEY = "email";
    public static final String PHONE_NUMBER_KEY = "phone";
    public static final String FLEET_NAME_KEY = "fleetName";
    /**
     * When WakeUpReceiver gets this action on the same day as the saved shutdown day, it computes
     * the new duration offset as now minus the shutdown timestamp plus the old offset. For
     * example, a shutdown at 1,000,000 ms, a resume at 1,600,000 ms and an old offset of 200,000
     * ms give 800,000 ms. A day change outside the schedule takes the same formula, while a day
     * change within the schedule resets the offset to zero instead.
     */
    public static final String RESUMING_FROM_SHUTDOWN = "resuming_from_shutdown";
    public static final int ON_DUTY_NOTIFICATION_ID = 4590;
    /**
     * This is one comma-separated list with no spaces, and its five entries stay in a single
     * string.
     */
    public static final String TRIP_FIELDS = "info,score,events,simple_path,speed_profile";
    public static final String AGRESSIVE_ACCELERATION_FOCUS = "agressive_accleration";
    public static final String HARD_BRAKE_FOCUS = "hard_brake_focus";
    public static final String TRIP_BEING_PROCESSED = "trip_being_processed";
    public static final String TRIP_PROCESSED = "trip_processed";
    public static final String TRIP_END_MAP_EVENT_TITLE = "Trip End";
    public static final String TRIP_START_MAP_EVENT_TITLE = "Trip Start";
    public static final String OVER_SPEEDING_MAP_EVENT_TITLE = "Over Speeding";
    public static final String HARD_BRAKE_MAP_EVENT_TITLE = "Hard Brake";
    public static final String AGGRESSIVE_ACCELERATION_MAP_EVENT_TITLE = "Aggressive Acceleration";
    public static final String PHONE_USE_MAP_EVENT_TITLE = "Phone Use";
    public static final String PHONE_USE_FOCUS = "phone_use_focus";
    public static final String TRIP_START_FOCUS = "trip_start-_focus";
    public static final String TRIP_END_FOCUS = "trip_end_focus";
    public static final String OVER_SPEEDING_FOCUS = "over_speeding_focus";
    public static final String EVENTS = "events";
    public static final String CURRENT_ON_DUTY_LOCATION = "current_on_duty_location";
    public static final String DAY = "day";
    /**
     * The value ends in a slash, so appending a font file name such as DINOT_KEY directly gives
     * "fonts/DINOT.otf".
     */
    public static final String FONT_KEY = "fonts/";
    public static final String LAST_ON_DUTY_TIME = "last_on_duty_time";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    public static final String MESSAGE_TEXT_KEY = "text";
    /**
     * With TAKE_PHOTOS_FRAGMENT_POSITION (1) and CALL_911_FRAGMENT_POSITION (2), these positions
     * cover 0 to 2.
     */
    public static final int MOVE_CAR_FRAGMENT_POSITION = 0;
    public static final String OFF_DUTY_KEY = "offduty";
    public static final String TOTAL_SHIFT_DISTANCE = "total_shift_distance";
    public static final String TRIP_DISTANCE = "trip_distance";
    /**
     * This is the text "true", not a boolean, so compare it with equals rather than using it in a
     * condition.
     */
    public static final String TRUE = "true";
    public static final String GALLEVO_SCORE = "gallevoScore";


    /**
     * With DRIVER_FEED_TYPE_OFFDUTY (1), the feed type codes are 0, 1 and 2. A new type needs an
     * integer that is not already used.
     */
    public static final int DRIVER_FEED_TYPE_ONDUTY = 0;
    public static final int DRIVER_FEED_TYPE_TRIP_END = 2;
    /**
     * Maps java.util.Calendar day numbers, SUNDAY = 1 through SATURDAY = 7, to the names above.
     * For example, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) returns 4 on a Wednesday, and
     * get(4) gives "wednesday". A key outside 1 to 7, such as the -1 that WakeUpReceiver uses for
     * no saved day, returns null. The anonymous HashMap subclass fills itself in its instance
     * initializer before Collections.unmodifiableMap wraps it, so any later put on the field
     * throws UnsupportedOperationException.
     */
    public static Map<Integer, String> INT_DAY_OF_WEEK = Collections.unmodifiableMap(new HashMap<Integer, String>() {{
        put(Calendar.SUNDAY, SUNDAY);
        put(Calendar.MONDAY, MONDAY);
        put(Calendar.TUESDAY, TUESDAY);
        put(Calendar.WEDNESDAY, WEDNESSDAY);
        put(Calendar.THURSDAY, THURSDAY);
        put(Calendar.FRIDAY, FRIDAY);
        put(Calendar.SATURDAY, SATURDAY);
    }});
}
