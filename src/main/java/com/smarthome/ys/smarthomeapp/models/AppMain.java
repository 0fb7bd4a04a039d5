/*
 * Holds, in one object, a family together with its user device details, its device types and its
 * houses. Each setter stores the list reference it is given, and each getter returns that same
 * reference. A caller that edits a returned list therefore edits the held one, and a list that was
 * never set reads null.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

public class AppMain {
    private Family family;
    private List<UserDeviceDetail> userDeviceDetails;
    private List<Devicetype> devicetypeList;
    private List<House> houseList;

    public Family getFamily() {
        return family;
    }

    public void setFamily(Family family) {
        this.family = family;
    }

    public List<UserDeviceDetail> getUserDeviceDetails() {
        return userDeviceDetails;
    }

    public void setUserDeviceDetails(List<UserDeviceDetail> userDeviceDetails) {
        this.userDeviceDetails = userDeviceDetails;
    }

    public List<Devicetype> getDevicetypeList() {
        return devicetypeList;
    }

    public void setDevicetypeList(List<Devicetype> devicetypeList) {
        this.devicetypeList = devicetypeList;
    }

    public List<House> getHouseList() {
        return houseList;
    }

    public void setHouseList(List<House> houseList) {
        this.houseList = houseList;
    }
}
