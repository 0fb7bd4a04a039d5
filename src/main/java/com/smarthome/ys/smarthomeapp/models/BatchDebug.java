/*
 * Plain holder for a batch debug request, with one id list and one int interval, read and written
 * through getters and setters.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

/**
 * 批量调试
 * userDeviceIds 調試的設備的userDeviceId
 * executeInterval 调试间隔时间
 */
public class BatchDebug {
    /**
     * Stored as given, so null, empty or duplicate ids pass through unfiltered.
     */
    private List<Integer> userDeviceIds;
    /**
     * Primitive int, so it reads 0 until set, and no range or unit is checked here.
     */
    private int executeInterval;

    public List<Integer> getUserDeviceIds() {
        return userDeviceIds;
    }

    public void setUserDeviceIds(List<Integer> userDeviceIds) {
        this.userDeviceIds = userDeviceIds;
    }

    public int getExecuteInterval() {
        return executeInterval;
    }

    public void setExecuteInterval(int executeInterval) {
        this.executeInterval = executeInterval;
    }
}
