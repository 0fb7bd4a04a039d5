/*
 * Bundles a Userdevice with its Executor and Sensor lists, plus a selected flag for the picker.
 * Serializable, so Java serialization succeeds only when the contained objects are serializable
 * too.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.List;

/**
 * 用户设备详情: the device with its executors and sensors.
 */
public class UserDeviceDetail implements Serializable {
    private Userdevice userdevice;
    private List<Executor> executors;
    private List<Sensor> sensors;
    // UI-only tick in the debug device picker
    private boolean selected;

    public Userdevice getUserdevice() {
        return userdevice;
    }

    public void setUserdevice(Userdevice userdevice) {
        this.userdevice = userdevice;
    }

    public List<Executor> getExecutors() {
        return executors;
    }

    public void setExecutors(List<Executor> executors) {
        this.executors = executors;
    }

    public List<Sensor> getSensors() {
        return sensors;
    }

    public void setSensors(List<Sensor> sensors) {
        this.sensors = sensors;
    }

    /**
     * Primitive boolean, false until the picker sets it.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
