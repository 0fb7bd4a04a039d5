/*
 * Bundles one Devicemodel with its lists of Devicetypesensor and Devicetypeexecutor entries. Each
 * reference is stored and returned as given. It is marked Serializable, but Java serialization of
 * an instance succeeds only if the contained model and list elements are serializable too.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.List;

public class DeviceModeDetail implements Serializable{
    private Devicemodel devicemodel;
    private List<Devicetypesensor> devicetypesensors;
    private List<Devicetypeexecutor> devicetypeexecutors;

    public Devicemodel getDevicemodel() {
        return devicemodel;
    }

    public void setDevicemodel(Devicemodel devicemodel) {
        this.devicemodel = devicemodel;
    }

    public List<Devicetypesensor> getDevicetypesensors() {
        return devicetypesensors;
    }

    public void setDevicetypesensors(List<Devicetypesensor> devicetypesensors) {
        this.devicetypesensors = devicetypesensors;
    }

    public List<Devicetypeexecutor> getDevicetypeexecutors() {
        return devicetypeexecutors;
    }

    public void setDevicetypeexecutors(List<Devicetypeexecutor> devicetypeexecutors) {
        this.devicetypeexecutors = devicetypeexecutors;
    }
}
