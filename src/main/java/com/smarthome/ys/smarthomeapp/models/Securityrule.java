/*
 * Holds one trigger rule of a security profile, tied to that profile through securityId. It names
 * a trigger device, a trigger type, a rule code and a trigger value. Every field is a nullable
 * Integer stored without checks, so an unset field reads null rather than 0.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

public class Securityrule implements Serializable { //一键安防触发规则
    private Integer securityRuleId;

    /**
     * Links the rule to its Onekeysecurity profile by id, and the link is not checked here.
     */
    private Integer securityId;

    private Integer trigType;

    /**
     * Nullable Integer whose values are not explained in this class.
     */
    private Integer trigRule;

    private Integer trigDeviceId;

    /**
     * Integer, so a fractional threshold cannot be held here, unlike the Float value in
     * Sensorhistory.
     */
    private Integer trigValue;

    public Integer getTrigRule() {
        return trigRule;
    }

    public void setTrigRule(Integer trigRule) {
        this.trigRule = trigRule;
    }

    public Integer getSecurityRuleId() {
        return securityRuleId;
    }

    public void setSecurityRuleId(Integer securityRuleId) {
        this.securityRuleId = securityRuleId;
    }

    public Integer getSecurityId() {
        return securityId;
    }

    public void setSecurityId(Integer securityId) {
        this.securityId = securityId;
    }

    public Integer getTrigType() {
        return trigType;
    }

    public void setTrigType(Integer trigType) {
        this.trigType = trigType;
    }

    public Integer getTrigDeviceId() {
        return trigDeviceId;
    }

    public void setTrigDeviceId(Integer trigDeviceId) {
        this.trigDeviceId = trigDeviceId;
    }

    public Integer getTrigValue() {
        return trigValue;
    }

    public void setTrigValue(Integer trigValue) {
        this.trigValue = trigValue;
    }
}
