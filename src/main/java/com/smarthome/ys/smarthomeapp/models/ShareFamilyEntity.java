/*
 * Carries the details of one family share action: the family id, the id of the user it is shared
 * with, and a user name. The ids are nullable Integers, and the name is stored untrimmed.
 */
package com.smarthome.ys.smarthomeapp.models;

/**
 * 共享家庭
 */
public class ShareFamilyEntity {
    private Integer familyId;
    private Integer shareUserId;
    private String userName;

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public Integer getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(Integer shareUserId) {
        this.shareUserId = shareUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
