/*
 * Serializable wrapper around a list of DeviceModeDetail, so the whole list can be handled as one
 * object. The getter and setter pass the list reference through unchanged.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.List;

public class DeviceModelDetailList implements Serializable{
    private List<DeviceModeDetail> deviceModeDetailList;

    public List<DeviceModeDetail> getDeviceModeDetailList() {
        return deviceModeDetailList;
    }

    public void setDeviceModeDetailList(List<DeviceModeDetail> deviceModeDetailList) {
        this.deviceModeDetailList = deviceModeDetailList;
    }
}
