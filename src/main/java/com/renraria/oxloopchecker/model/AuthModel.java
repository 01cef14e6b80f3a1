/*
 * Gson serializes this object as the login request body, so each field that is set becomes a JSON
 * key of the same name. Fields left null are dropped, since Gson omits nulls by default. loginId
 * is the only value ever read back.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

/**
 * The sign-in credentials sent to the login endpoint, and the auth part of its answer. password
 * carries the Base64 of the typed password. Every field is null until set.
 */
public class AuthModel implements Serializable {
    /**
     * The only field with a getter. It is also what survives when an AuthModel is stored inside a
     * MappingUserInfoModel.
     */
    private String loginId;
    private String password;
    private String appCode;
    private String deviceType;
    private String fcmtoken;
    private String macid;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    /**
     * Stored as given: the Base64 encoding is the caller's job. The password can never be read
     * back from here.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFcmtoken(String fcmtoken) {
        this.fcmtoken = fcmtoken;
    }

    public void setMacid(String macid) {
        this.macid = macid;
    }
}
