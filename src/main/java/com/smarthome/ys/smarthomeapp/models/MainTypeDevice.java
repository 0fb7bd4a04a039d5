/*
 * Groups one Devicetype with a device count and the list of user device details for that type.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.List;

/**
 * 保存设备类型、设备列表
 */
public class MainTypeDevice implements Serializable{
    private Devicetype devicetype;
    /**
     * Set separately from the list, and nothing here keeps it equal to the list size. A caller
     * that changes one must update the other, for example by setting 3 after storing a
     * three-element list.
     */
    private int deviceNum;
    private List<UserDeviceDetail> userDeviceDetailList;

    public Devicetype getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(Devicetype devicetype) {
        this.devicetype = devicetype;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(int deviceNum) {
        this.deviceNum = deviceNum;
    }

    public List<UserDeviceDetail> getUserDeviceDetailList() {
        return userDeviceDetailList;
    }

    public void setUserDeviceDetailList(List<UserDeviceDetail> userDeviceDetailList) {
        this.userDeviceDetailList = userDeviceDetailList;
    }
}
