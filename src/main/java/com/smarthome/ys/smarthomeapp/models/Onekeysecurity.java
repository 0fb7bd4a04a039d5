/*
 * Holds the settings of one security profile for a family. These are message and timing switches,
 * start and end times kept as strings, a trigger mode, a run status and a trigger type. The time
 * setters trim their input, and every other setter stores values as given. The Boolean and Integer
 * fields are nullable, while trigType, being an int, defaults to 0.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/**
 * 安防表
 */
public class Onekeysecurity implements Serializable{
    private Integer securityId;

    private Integer familyId;

    /**
     * Boolean wrapper, so it can be null as well as true or false. Unboxing a null value into a
     * boolean throws NullPointerException, so readers must check it.
     */
    private Boolean activateMsg;

    private Boolean activateTiming;

    /**
     * Kept as text, and no time format is parsed or validated here.
     */
    private String timeStart;

    private String timeEnd;

    /**
     * Nullable Integer separate from trigType, and this class does not relate the two.
     */
    private Integer trigMode;

    private Integer runStatus;  //执行中1  空闲中0

    private int trigType;  //触发类型：0 手动触发  1 定时触发 2 联动触发

    public int getTrigType() {
        return trigType;
    }

    public void setTrigType(int trigType) {
        this.trigType = trigType;
    }

    public Integer getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(Integer runStatus) {
        this.runStatus = runStatus;
    }

    public Integer getSecurityId() {
        return securityId;
    }

    public void setSecurityId(Integer securityId) {
        this.securityId = securityId;
    }

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public Boolean getActivateMsg() {
        return activateMsg;
    }

    public void setActivateMsg(Boolean activateMsg) {
        this.activateMsg = activateMsg;
    }

    public Boolean getActivateTiming() {
        return activateTiming;
    }

    public void setActivateTiming(Boolean activateTiming) {
        this.activateTiming = activateTiming;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        // Removes surrounding whitespace. A null value is kept as null instead of throwing.
        this.timeStart = timeStart == null ? null : timeStart.trim();
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        // Trims the same way as the start time, and a null value passes through unchanged.
        this.timeEnd = timeEnd == null ? null : timeEnd.trim();
    }

    public Integer getTrigMode() {
        return trigMode;
    }

    public void setTrigMode(Integer trigMode) {
        this.trigMode = trigMode;
    }
}
