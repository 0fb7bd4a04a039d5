package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/**
 * 登录用户; saved as JSON in SharedPreferences and passed as the "user" extra.
 * userId is a primitive int, so comparisons with it unbox the other side.
 */
public class User implements Serializable {
    /**
     * Primitive int: a saved JSON without userId reads back as 0, not null.
     */
    private int userId;
    private String userName;
    private String nickName;
    private String iconUrl;
    // access token sent with every request
    private String token;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * May be null; initNotify then falls back to an empty string.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
