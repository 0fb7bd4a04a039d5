/*
 * Request body for registering and recovering a password: the phone number as userName, the
 * password and the verification code.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/**
 * 注册/找回密码的请求体
 */
public class UserLogin implements Serializable {
    // phone number
    private String userName;
    private String password;
    /**
     * Verification code sent with the request; this class does not check its format.
     */
    private String authCode;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
