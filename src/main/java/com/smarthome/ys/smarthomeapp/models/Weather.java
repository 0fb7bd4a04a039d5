/*
 * Holds one weather condition tied to a linkage by smartId: a weatherType code, an operation code,
 * a Double compareValue, a sunTime string and a user device code. Only setUserDeviceCode trims its
 * input; every other setter stores its argument as given. It is Serializable, as SmartDetail needs
 * for its list of these.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

public class Weather  implements Serializable{
    private Integer weatherId;

    private Integer smartId;

    private Integer weatherType;

    private Integer operation;

    /**
     * Double here, while Triggerrule.trigValue is Float; both are boxed, so null means unset.
     */
    private Double compareValue;

    private String sunTime;

    private String userDeviceCode;


    public Integer getWeatherId() {
        return weatherId;
    }

    public void setWeatherId(Integer weatherId) {
        this.weatherId = weatherId;
    }

    public Integer getSmartId() {
        return smartId;
    }

    public void setSmartId(Integer smartId) {
        this.smartId = smartId;
    }

    public Integer getWeatherType() {
        return weatherType;
    }

    public void setWeatherType(Integer weatherType) {
        this.weatherType = weatherType;
    }

    public Integer getOperation() {
        return operation;
    }

    public void setOperation(Integer operation) {
        this.operation = operation;
    }

    public Double getCompareValue() {
        return compareValue;
    }

    public void setCompareValue(Double compareValue) {
        this.compareValue = compareValue;
    }

    public String getSunTime() {
        return sunTime;
    }

    public void setSunTime(String sunTime) {
        this.sunTime = sunTime;
    }

    public String getUserDeviceCode() {
        return userDeviceCode;
    }

    public void setUserDeviceCode(String userDeviceCode) {
        // Example: " abc " is stored as "abc", and null stays null.
        this.userDeviceCode = userDeviceCode == null ? null : userDeviceCode.trim();
    }
}
