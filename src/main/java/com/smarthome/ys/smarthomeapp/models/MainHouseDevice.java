/*
 * Serializable pair of one House and its list of UserDeviceDetail. Java serialization of it
 * succeeds only if House and the list elements are serializable as well.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.List;

/**
 * 保存房屋、设备列表
 */
public class MainHouseDevice implements Serializable{
    private House house;
    private List<UserDeviceDetail> userDeviceDetailList;

    public House getHouse() {
        return house;
    }

    public void setHouse(House house) {
        this.house = house;
    }

    public List<UserDeviceDetail> getUserDeviceDetailList() {
        return userDeviceDetailList;
    }

    public void setUserDeviceDetailList(List<UserDeviceDetail> userDeviceDetailList) {
        this.userDeviceDetailList = userDeviceDetailList;
    }
}
