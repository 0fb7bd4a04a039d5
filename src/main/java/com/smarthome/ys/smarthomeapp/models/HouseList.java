/*
 * Wraps a list of House objects as one object; the list is stored and returned as given, without
 * copying.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

public class HouseList {
    private List<House> houseList;

    public List<House> getHouseList() {
        return houseList;
    }

    public void setHouseList(List<House> houseList) {
        this.houseList = houseList;
    }
}
