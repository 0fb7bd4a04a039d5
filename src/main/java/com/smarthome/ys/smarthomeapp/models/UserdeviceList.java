/*
 * Holds one list of Userdevice entries, null until set; unlike most list wrappers here, it is not
 * Serializable.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

public class UserdeviceList  {
    private List<Userdevice> userdeviceList;

    public List<Userdevice> getUserdeviceList() {
        return userdeviceList;
    }

    public void setUserdeviceList(List<Userdevice> userdeviceList) {
        this.userdeviceList = userdeviceList;
    }
}
