/*
 * Template for one sensor of a device model: name, unit and code as strings. It has the same
 * fields as Sensor minus sensorId and curValue, so it carries no reading.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/**
 * 设备型号的传感器模板
 */
public class Devicetypesensor implements Serializable {
    private String sensorName;
    private String sensorUnit;
    private String sensorCode;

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
}
