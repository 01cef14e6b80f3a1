/*
 * Read-only holder that Gson fills from the login response. auth and mappingUserInfoList hold
 * exactly what the server sent, so the list must be null-checked before anyone iterates it.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;
import java.util.List;

/**
 * The login answer. errorCode is REQUEST_SUCCESS on success. mappingUserInfoList holds every role
 * of the user, students' and parents' included, and is null when the server sends none.
 */
public class LoginUserModel implements Serializable {
    private String errorCode;
    private AuthModel auth;
    private List<MappingUserInfoModel> mappingUserInfoList;

    public String getErrorCode() {
        return errorCode;
    }

    public AuthModel getAuth() {
        return auth;
    }

    /**
     * Returns the list itself, not a copy, so any change a caller makes is seen by every later
     * reader of this object.
     */
    public List<MappingUserInfoModel> getMappingUserInfoList() {
        return mappingUserInfoList;
    }
}
