/*
 * Serializable wrapper around one list of UserDeviceDetail entries, so the whole list can be
 * passed as a single object; it stays null until set.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.List;

/*用户设备列表  联动页面使用  附带图标*/
public class UserDeviceDetailList implements Serializable{
    private List<UserDeviceDetail> userDeviceDetailList;

    public List<UserDeviceDetail> getUserDeviceDetailList() {
        return userDeviceDetailList;
    }

    public void setUserDeviceDetailList(List<UserDeviceDetail> userDeviceDetailList) {
        this.userDeviceDetailList = userDeviceDetailList;
    }
}
