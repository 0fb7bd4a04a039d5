/*
 * A room of a family: id, name, floor name, the owning family id and a device count. Serializable
 * bean with plain accessors.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/**
 * 房间
 */
public class House implements Serializable {
    private Integer houseId;
    private String houseName;
    private String floorName;
    private Integer familyId;
    /**
     * Boxed count, null when not provided, so check before unboxing.
     */
    private Integer deviceNum;

    public Integer getHouseId() {
        return houseId;
    }

    public void setHouseId(Integer houseId) {
        this.houseId = houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public Integer getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(Integer deviceNum) {
        this.deviceNum = deviceNum;
    }
}
