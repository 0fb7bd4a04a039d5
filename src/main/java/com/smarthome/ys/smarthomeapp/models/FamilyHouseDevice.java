/*
 * Groups one House with its user device details and a bind flag. The flag is a primitive boolean,
 * so it reads false until setBind is called.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

public class FamilyHouseDevice {
    private House house;
    private List<UserDeviceDetail> userDeviceDetails;
    /**
     * Accessors are isBind and setBind, which gives a bean property named bind.
     */
    private boolean isBind;


    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public House getHouse() {
        return house;
    }

    public void setHouse(House house) {
        this.house = house;
    }

    public List<UserDeviceDetail> getUserDeviceDetails() {
        return userDeviceDetails;
    }

    public void setUserDeviceDetails(List<UserDeviceDetail> userDeviceDetails) {
        this.userDeviceDetails = userDeviceDetails;
    }
}
