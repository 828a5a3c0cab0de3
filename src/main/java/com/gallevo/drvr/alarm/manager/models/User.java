/*
 * Read-only model filled by Gson through its fields. The @SerializedName values are the backend's
 * JSON keys, so a Java field can be renamed freely, while changing an annotation changes which key
 * is read. Fields with no matching key stay null.
 */
package com.gallevo.drvr.alarm.manager.models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in driver, read by Gson from the backend's "user_info" and kept in preferences.
 */
public class User {
    @SerializedName("user_id")
    private String driverId;

    @SerializedName("email")
    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("phone")
    private String phoneNumber;

    /**
     * The driver id the Gallevo SDK is set up with.
     */
    public String getDriverId() {
        return driverId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
