/*
 * Holds a user's identifiers and a few extra values: login id, _id, institution id, role id, a
 * deleted flag, a count and a String-typed field. Each getter and setter reads or writes one field
 * with no checks.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

public class UserModel implements Serializable {
    private String loginId;
    private String _id;
    private boolean deleted;
    private String inst_id;
    private String roleid;
    private int count;
    /**
     * Java keeps type names and variable names apart, so this field can be named String while its
     * type still means java.lang.String.
     */
    private String String;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getInst_id() {
        return inst_id;
    }

    public void setInst_id(String inst_id) {
        this.inst_id = inst_id;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getString() {
        return String;
    }

    public void setString(String string) {
        // The parameter is lowercase string, so the bare name String here is the field and needs
        // no this prefix.
        String = string;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }
}
