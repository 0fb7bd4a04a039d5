/*
 * Carries the three ids of a member removal: the family, the user performing it and the user being
 * removed. All are nullable Integers stored without checks, and no relation between the two user
 * ids is checked here.
 */
package com.smarthome.ys.smarthomeapp.models;

/**
 * 移除家庭成员
 */
public class FamilyUserRemoveEntity {

    private Integer familyId;
    private Integer operateUserId;
    private Integer removeUserId;

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public Integer getOperateUserId() {
        return operateUserId;
    }

    public void setOperateUserId(Integer operateUserId) {
        this.operateUserId = operateUserId;
    }

    public Integer getRemoveUserId() {
        return removeUserId;
    }

    public void setRemoveUserId(Integer removeUserId) {
        this.removeUserId = removeUserId;
    }
}
