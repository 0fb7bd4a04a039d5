/*
 * Holds one device debug run: which user device was tested, when it began and ended, the battery
 * level at each end, the command interval and the failure rate. It is Serializable, so a record
 * can travel in an Intent extra or a Bundle. Every field is a boxed type or a reference, so any
 * value may be null when it is unset or unknown.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.Date;

/**
 * 设备调试记录; boxed fields so a START_DEBUG body carries only what was set.
 * endTime is null while the run is still going.
 */
public class Devicedebug implements Serializable {
    /**
     * Null until the record has been given an id, for example when a new run is being started.
     */
    private Integer deviceDebugId;
    private Integer userDeviceId;
    private String userDeviceName;
    /**
     * Date is mutable and the getter hands back the stored instance, so a caller that changes the
     * returned Date changes this record too; endTime has the same rule.
     */
    private Date startTime;
    private Date endTime;
    // battery % at start
    private Integer startQuantity;
    // battery % at end
    private Integer endQuantity;
    // seconds between commands
    private Integer executeInterval;
    // failure rate in %
    private Float badRate;

    public Integer getDeviceDebugId() {
        return deviceDebugId;
    }

    public void setDeviceDebugId(Integer deviceDebugId) {
        this.deviceDebugId = deviceDebugId;
    }

    public Integer getUserDeviceId() {
        return userDeviceId;
    }

    public void setUserDeviceId(Integer userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    public String getUserDeviceName() {
        return userDeviceName;
    }

    public void setUserDeviceName(String userDeviceName) {
        this.userDeviceName = userDeviceName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getStartQuantity() {
        return startQuantity;
    }

    public void setStartQuantity(Integer startQuantity) {
        this.startQuantity = startQuantity;
    }

    public Integer getEndQuantity() {
        return endQuantity;
    }

    public void setEndQuantity(Integer endQuantity) {
        this.endQuantity = endQuantity;
    }

    public Integer getExecuteInterval() {
        return executeInterval;
    }

    public void setExecuteInterval(Integer executeInterval) {
        this.executeInterval = executeInterval;
    }

    public Float getBadRate() {
        return badRate;
    }

    public void setBadRate(Float badRate) {
        this.badRate = badRate;
    }
}
