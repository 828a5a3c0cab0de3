/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package com.gallevo.drvr.alarm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gallevo.onduty2.bugatti.permission.C2D_MESSAGE";
    }
}
