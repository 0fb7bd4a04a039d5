/*
 * Holds one execution entry of a scene. It can reference a security id and a smart id as well as
 * the executive device id, and it carries a name, an icon and two separate ordering values. Every
 * field is a nullable wrapper or a string, and every setter stores its value unchanged, with no
 * trimming or checks.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/**
 * 场景执行表
 */
public class Execution implements Serializable{
    private Integer executionId;

    /**
     * Nullable, and this class does not check which of securityId and smartId is set, or whether
     * both are.
     */
    private Integer securityId;

    private Integer smartId;

    /**
     * Device the entry acts on; null until set.
     */
    private Integer executiveDeviceId;

    private String executionName;

    /**
     * Nullable Integer whose values are not checked or explained in this class.
     */
    private Integer securityType;

    /**
     * Kept separately from executeIndex, and neither setter updates the other, so callers that
     * sort by one get no help from the other.
     */
    private Integer executiveOrder;

    /**
     * Stored as given, with no trimming and no check that it is a path or URL.
     */
    private String deviceIcon;

    private Integer executeIndex;

    public Integer getExecuteIndex() {
        return executeIndex;
    }

    public void setExecuteIndex(Integer executeIndex) {
        this.executeIndex = executeIndex;
    }

    public Integer getSecurityType() {
        return securityType;
    }

    public void setSecurityType(Integer securityType) {
        this.securityType = securityType;
    }

    public Integer getExecutionId() {
        return executionId;
    }

    public void setExecutionId(Integer executionId) {
        this.executionId = executionId;
    }

    public Integer getSecurityId() {
        return securityId;
    }

    public void setSecurityId(Integer securityId) {
        this.securityId = securityId;
    }

    public Integer getSmartId() {
        return smartId;
    }

    public void setSmartId(Integer smartId) {
        this.smartId = smartId;
    }

    public Integer getExecutiveDeviceId() {
        return executiveDeviceId;
    }

    public void setExecutiveDeviceId(Integer executiveDeviceId) {
        this.executiveDeviceId = executiveDeviceId;
    }

    public Integer getExecutiveOrder() {
        return executiveOrder;
    }

    public void setExecutiveOrder(Integer executiveOrder) {
        this.executiveOrder = executiveOrder;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(String deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public String getExecutionName() {
        return executionName;
    }

    public void setExecutionName(String executionName) {
        // Stored untrimmed, unlike the trimming name setters in Devicetype and Executor.
        this.executionName = executionName;
    }
}
