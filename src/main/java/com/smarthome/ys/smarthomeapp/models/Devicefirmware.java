/*
 * Pairs a firmware id with its version text through plain getters and setters; unlike most models
 * here it does not implement Serializable.
 */
package com.smarthome.ys.smarthomeapp.models;

/**
 * 设备固件
 */
public class Devicefirmware {
    private Integer firmwareId;
    private String firmwareVersion;

    public Integer getFirmwareId() {
        return firmwareId;
    }

    public void setFirmwareId(Integer firmwareId) {
        this.firmwareId = firmwareId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
