/*
 * Wraps a single Devicedebuglog list as one object, and the list stays null until
 * setDevicedebuglogs is called.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

/**
 * 设备记录列表（设备调试使用）
 */
public class DeviceDebugLogList {
    private List<Devicedebuglog> devicedebuglogs;

    public List<Devicedebuglog> getDevicedebuglogs() {
        return devicedebuglogs;
    }

    public void setDevicedebuglogs(List<Devicedebuglog> devicedebuglogs) {
        this.devicedebuglogs = devicedebuglogs;
    }
}
