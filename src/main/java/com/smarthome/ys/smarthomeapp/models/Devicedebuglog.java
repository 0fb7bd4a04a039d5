/*
 * Holds one device debug log entry: what was executed, when, and the result code. Plain getters
 * and setters; it implements Serializable, so instances can go through Java serialization whole.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.Date;

/**
 * 设备调试日志
 */
public class Devicedebuglog implements Serializable {
    // 0 = ok, 1 = offline, other = control failure
    private Integer errorCode;
    private String executeName;
    /**
     * Boxed Date, null until set.
     */
    private Date executeTime;

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getExecuteName() {
        return executeName;
    }

    public void setExecuteName(String executeName) {
        this.executeName = executeName;
    }

    public Date getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(Date executeTime) {
        this.executeTime = executeTime;
    }
}
