/*
 * Plain mutable holder with a getter and a setter per field; nothing is validated, so any field
 * stays null until it is set.
 */
package com.gallevo.drvr.alarm.manager.models;

/**
 * What the on-boarding link carries: the driver's first name, the company name and the auth token
 * the backend's authenticate call takes.
 */
public class OnBoardingInformation {
    private String firstName;
    private String companyName;
    private String authToken;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
