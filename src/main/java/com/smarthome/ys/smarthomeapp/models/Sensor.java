/*
 * A sensor on a user's device: id, name, unit, code and the latest reading. It is Serializable, as
 * UserDeviceDetail needs for its sensor list.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/**
 * 设备传感器
 */
public class Sensor implements Serializable {
    private Integer sensorId;
    private String sensorName;
    private String sensorUnit;
    private String sensorCode;
    // latest reading, null when none
    private Float curValue;

    public Integer getSensorId() {
        return sensorId;
    }

    public void setSensorId(Integer sensorId) {
        this.sensorId = sensorId;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getSensorUnit() {
        return sensorUnit;
    }

    public void setSensorUnit(String sensorUnit) {
        this.sensorUnit = sensorUnit;
    }

    public String getSensorCode() {
        return sensorCode;
    }

    public void setSensorCode(String sensorCode) {
        this.sensorCode = sensorCode;
    }

    public Float getCurValue() {
        return curValue;
    }

    public void setCurValue(Float curValue) {
        this.curValue = curValue;
    }
}
