/*
 * Wraps a list of FamilyHouseDevice entries as one object. The list reference passes through the
 * setter and getter unchanged and stays null until set.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

public class FamilyHouseDeviceList {
    private List<FamilyHouseDevice> familyHouseDeviceList;

    public List<FamilyHouseDevice> getFamilyHouseDeviceList() {
        return familyHouseDeviceList;
    }

    public void setFamilyHouseDeviceList(List<FamilyHouseDevice> familyHouseDeviceList) {
        this.familyHouseDeviceList = familyHouseDeviceList;
    }
}
