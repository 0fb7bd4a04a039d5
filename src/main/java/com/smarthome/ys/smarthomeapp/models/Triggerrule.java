/*
 * Describes one trigger condition of a linkage: a smartId, the sensor, executor and device ids
 * involved, an integer trigRule and a Float trigValue, a security id and type, a display name and
 * a device icon string. Every field is a boxed or reference type that stays null until its setter
 * runs, and every setter stores its argument unchanged, with no trimming or checks. Fields are
 * declared between the accessors rather than at the top. It is Serializable, which lets it travel
 * inside a serialized SmartDetail.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/*触发规则*/
public class Triggerrule implements Serializable{
    private Integer triggerId;

    private Integer securityId;
    private Integer securityType;
    public Integer getSecurityType() {
        return securityType;
    }

    public void setSecurityType(Integer securityType) {
        this.securityType = securityType;
    }
    public String getTriggerName() {
        return triggerName;
    }

    public void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }

    private String    triggerName;


    public Integer getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(Integer triggerId) {
        this.triggerId = triggerId;
    }
    public Integer getSecurityId() {
        return securityId;
    }

    public void setSecurityId(Integer securityId) {
        this.securityId = securityId;
    }

    /**
     * Shares its name with Smartexecution.smartId; nothing in this class ties the two together or
     * checks them.
     */
    private Integer smartId;

    public Integer getSmartId() {
        return smartId;
    }

    public void setSmartId(Integer smartId) {
        this.smartId = smartId;
    }

    private Integer trigSensorId;

    public Integer getTrigSensorId() {
        return trigSensorId;
    }

    public void setTrigSensorId(Integer trigSensorId) {
        this.trigSensorId = trigSensorId;
    }

    private Integer trigExecutorID;

    public Integer getTrigExecutorID() {
        return trigExecutorID;
    }

    public void setTrigExecutorID(Integer trigExecutorID) {
        this.trigExecutorID = trigExecutorID;
    }

    private Integer trigRule;

    public Integer getTrigRule() {
        return trigRule;
    }

    public void setTrigRule(Integer trigRule) {
        this.trigRule = trigRule;
    }

    /**
     * Boxed Float: null means no value was set, and unboxing a null into a primitive float throws
     * NullPointerException.
     */
    private Float trigValue;

    public Float getTrigValue() {
        return trigValue;
    }

    public void setTrigValue(Float trigValue) {
        this.trigValue = trigValue;
    }

    private Integer trigDeviceId;

    public Integer getTrigDeviceId() {
        return trigDeviceId;
    }

    public void setTrigDeviceId(Integer trigDeviceId) {
        this.trigDeviceId = trigDeviceId;
    }
  /*触发设备图标*/

    public String getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(String deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    /**
     * Stored exactly as given; unlike Userdevice.setDeviceIcon, this setter does not trim.
     */
    private  String deviceIcon;
}
