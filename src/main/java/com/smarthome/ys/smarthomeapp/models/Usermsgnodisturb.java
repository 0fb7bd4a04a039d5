/*
 * Do-not-disturb setting for messages: an active switch plus a start and an end time as "HH:mm"
 * strings, with the setting's own id and the user id.
 */
package com.smarthome.ys.smarthomeapp.models;

/**
 * 消息免打扰设置; posted back whole on update, so it keeps the ids.
 */
public class Usermsgnodisturb {
    private Integer noDisturbId;
    private Integer userId;
    /**
     * Boxed Boolean: null means unset, so unbox only after a null check.
     */
    private Boolean active;
    // "HH:mm"
    private String startTime;
    // "HH:mm"
    private String endTime;

    /**
     * Both ids stay on the bean, so sending it back whole lets the update name the same record.
     */
    public Integer getNoDisturbId() {
        return noDisturbId;
    }

    public void setNoDisturbId(Integer noDisturbId) {
        this.noDisturbId = noDisturbId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
