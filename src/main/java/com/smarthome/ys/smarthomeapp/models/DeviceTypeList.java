/*
 * Serializable wrapper around a Devicetype list. The setter keeps the caller's list itself, so
 * later changes to that list show through the getter.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.List;

/**
 * 封装设备类型
 */
public class DeviceTypeList implements Serializable {

    private List<Devicetype> deviceTypeList;

    public List<Devicetype> getDeviceTypeList() {
        return deviceTypeList;
    }

    public void setDeviceTypeList(List<Devicetype> deviceTypeList) {
        this.deviceTypeList = deviceTypeList;
    }
}
