/*
 * Pairs an AuthModel with a LoginUserModel. Both fields start null and are package-private, so
 * code in this package can set them without the setters.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

public class RequestBase implements Serializable {
    AuthModel auth;
    LoginUserModel loginUserModel;

    public AuthModel getAuth() {
        return auth;
    }

    public void setAuth(AuthModel auth) {
        this.auth = auth;
    }

    public LoginUserModel getLoginUserModel() {
        return loginUserModel;
    }

    public void setLoginUserModel(LoginUserModel loginUserModel) {
        this.loginUserModel = loginUserModel;
    }
}
