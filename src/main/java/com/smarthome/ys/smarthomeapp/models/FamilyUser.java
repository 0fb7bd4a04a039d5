/*
 * One member of a family: user id, nickname and a userType whose value 1 marks the admin. It does
 * not implement Serializable, unlike Family.
 */
package com.smarthome.ys.smarthomeapp.models;

/**
 * 家庭成员
 */
public class FamilyUser {
    private Integer userId;
    private String nickName;
    // 1 = admin
    private Integer userType;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }
}
