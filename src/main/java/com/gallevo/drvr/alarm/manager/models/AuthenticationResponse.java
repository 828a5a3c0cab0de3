/*
 * Gson model for an authentication reply: the JSON objects "company_info" and "user_info" are read
 * into string-keyed maps exposed through plain getters and setters.
 */
package com.gallevo.drvr.alarm.manager.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AuthenticationResponse {
    public Map<String, Object> getCompanyInfoMap() {
        return companyInfoMap;
    }

    public void setCompanyInfoMap(Map<String, Object> companyInfoMap) {
        this.companyInfoMap = companyInfoMap;
    }

    public Map<String, Object> getUserInfoMap() {
        return userInfoMap;
    }

    public void setUserInfoMap(Map<String, Object> userInfoMap) {
        this.userInfoMap = userInfoMap;
    }

    @Expose
    @SerializedName("company_info")
    Map<String,Object> companyInfoMap;

    @Expose
    @SerializedName("user_info")
    Map<String, Object> userInfoMap;

}
