/*
 * Builds and carries one SDK log entry as a data point. newSdkLog fills device and build details
 * from android.os.Build, clips the text fields to fixed lengths and stamps the current time.
 * equals and hashCode cover every string field, the level and the inherited state.
 */
package com.gallevo.sdk.data;

import android.os.Build;

import com.gallevo.sdk.utilities.Clock;

public class SdkLog extends DataPoint {

    public String userId;
    public String buildVersion;
    public String deviceVersion;
    public String deviceType;
    public String componentClass;
    public String componentMethod;
    public int level;
    public String message;

    /**
     * Lower numbers are more severe: ERROR is 1 and DEBUG is 4.
     */
    public static final class LogLevel {
        public static int ERROR = 1;
        public static int WARN = 2;
        public static int INFO = 3;
        public static int DEBUG = 4;
    }

    @Override
    public int uploadSizeBytes() {
        return 296;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o instanceof SdkLog) {
            final SdkLog that = (SdkLog) o;
            // Every string field must be non-null for equals and hashCode. newSdkLog does not set
            // userId, so it has to be assigned before such a log is compared or hashed.
            if (super.equals(that) &&
                    this.userId.equals(that.userId) &&
                    this.buildVersion.equals(that.buildVersion) &&
                    this.deviceVersion.equals(that.deviceVersion) &&
                    this.deviceType.equals(that.deviceType) &&
                    this.componentClass.equals(that.componentClass) &&
                    this.componentMethod.equals(that.componentMethod) &&
                    this.level == that.level &&
                    this.message.equals(that.message)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^
                this.userId.hashCode() ^
                this.buildVersion.hashCode() ^
                this.deviceVersion.hashCode() ^
                this.deviceType.hashCode() ^
                this.componentClass.hashCode() ^
                this.componentMethod.hashCode() ^
                this.level ^
                this.message.hashCode();
    }

    public static SdkLog newSdkLog(int logLevel,
                                   String logMessage,
                                   String componentClass,
                                   String componentMethod) {
        SdkLog log = new SdkLog();
        log.buildVersion = "android-5.1.0";
        log.deviceType = Build.MANUFACTURER + "-" + Build.MODEL;
        // SDK_INT is turned into a string, so API level 30 gives "30".
        log.deviceVersion = "" + Build.VERSION.SDK_INT;
        log.level = logLevel;
        // The message is cut to 128 characters first and then trimmed, so the result can end up
        // shorter than 128; a null message throws NullPointerException.
        log.message =
                logMessage.substring(0, Math.min(logMessage.length(), 128)).trim();
        // Class and method names are cut to 64 characters but not trimmed.
        log.componentClass =
                componentClass.substring(0, Math.min(componentClass.length(), 64));
        log.componentMethod =
                componentMethod.substring(0, Math.min(componentMethod.length(), 64));
        log.timestamp = Clock.getTimestamp();
        return log;
    }
}
