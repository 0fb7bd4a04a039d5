/*
 * Describes a device model: its id and name, an icon URL, and the device type it belongs to, held
 * both as an id and as a display name. Plain Serializable bean with getters and setters.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/**
 * 设备型号
 */
public class Devicemodel implements Serializable {
    private Integer deviceModelId;
    private String deviceModelName;
    /**
     * Icon location as text; this class does not load it.
     */
    private String modelIconUrl;
    // 1 = gateway
    private Integer deviceTypeId;
    /**
     * Kept alongside deviceTypeId; nothing here keeps the id and the name consistent.
     */
    private String deviceTypeName;

    public Integer getDeviceModelId() {
        return deviceModelId;
    }

    public void setDeviceModelId(Integer deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public String getModelIconUrl() {
        return modelIconUrl;
    }

    public void setModelIconUrl(String modelIconUrl) {
        this.modelIconUrl = modelIconUrl;
    }

    public Integer getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(Integer deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }
}
