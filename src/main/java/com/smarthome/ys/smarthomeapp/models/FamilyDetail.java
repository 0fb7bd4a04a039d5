/*
 * Pairs a Family with two counts, rooms and devices. The counts are boxed Integer, so they stay
 * null until set and must be checked before unboxing.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/**
 * 家庭以及其房间数和设备数
 */
public class FamilyDetail implements Serializable {
    private Family family;
    private Integer houseNum;
    private Integer deviceNum;

    public Family getFamily() {
        return family;
    }

    public void setFamily(Family family) {
        this.family = family;
    }

    public Integer getHouseNum() {
        return houseNum;
    }

    public void setHouseNum(Integer houseNum) {
        this.houseNum = houseNum;
    }

    public Integer getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(Integer deviceNum) {
        this.deviceNum = deviceNum;
    }
}
