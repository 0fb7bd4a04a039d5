/*
 * Template for one executor of a device model: a display name, a code and allStatus, all held as
 * strings with plain getters and setters.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/**
 * 设备型号的执行器模板
 */
public class Devicetypeexecutor implements Serializable {
    private String executorName;
    private String executorCode;
    /**
     * Held as one raw string; this class does not split or parse it.
     */
    private String allStatus;

    public String getExecutorName() {
        return executorName;
    }

    public void setExecutorName(String executorName) {
        this.executorName = executorName;
    }

    public String getExecutorCode() {
        return executorCode;
    }

    public void setExecutorCode(String executorCode) {
        this.executorCode = executorCode;
    }

    public String getAllStatus() {
        return allStatus;
    }

    public void setAllStatus(String allStatus) {
        this.allStatus = allStatus;
    }
}
