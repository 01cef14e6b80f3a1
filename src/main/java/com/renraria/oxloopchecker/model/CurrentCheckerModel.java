/*
 * Holds an identifier, a login id and a full name as strings behind plain accessors.
 * AssessmentModel keeps one in its currentChecker field, and each string may be null until set.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

public class CurrentCheckerModel implements Serializable {
    private String _id;
    private String loginId;
    private String fullname;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }
}
