/*
 * Wraps a single Devicedebug list so it can be handled as one object, storing and returning the
 * caller's list without copying.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

/**
 * 服务器调试列表
 */
public class DeviceDebugList {

    private List<Devicedebug> devicedebugs;

    public List<Devicedebug> getDevicedebugs() {
        return devicedebugs;
    }

    public void setDevicedebugs(List<Devicedebug> devicedebugs) {
        this.devicedebugs = devicedebugs;
    }
}
