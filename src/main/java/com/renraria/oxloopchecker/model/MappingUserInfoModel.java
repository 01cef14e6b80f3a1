/*
 * Gson builds this from the role list in the login answer. A picked role can also be turned back
 * into JSON and kept in shared preferences, as BottomBarMainActivityTest seeds it under
 * SELECTED_INST, with loginUserID nested as an object. Every field except loginUserID is read-only
 * once parsed.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

/**
 * One role of the signed-in user at one institute. _id names this mapping, while uid names the
 * user, so the two differ. loginUserID is not sent by the server: the app attaches the stored
 * AuthModel when a role is picked, and it is null until then.
 */
public class MappingUserInfoModel implements Serializable {
    private String _id;
    private String uid;
    private String inst_id;
    private String inst_name;
    private String roleid;
    private String roleName;
    private String fullname;
    /**
     * The one field the app writes. Through setLoginUserID it carries the sign-in credentials
     * together with the role whenever this object is turned into JSON.
     */
    private AuthModel loginUserID;

    public String get_id() {
        return _id;
    }

    public String getUid() {
        return uid;
    }

    public String getInst_id() {
        return inst_id;
    }

    public String getInst_name() {
        return inst_name;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getFullname() {
        return fullname;
    }

    public AuthModel getLoginUserID() {
        return loginUserID;
    }

    public void setLoginUserID(AuthModel loginUserID) {
        this.loginUserID = loginUserID;
    }
}
