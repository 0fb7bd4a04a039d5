/*
 * Serializable holder for a list of SmartDetail objects; the list is null until setSmartDetailList
 * stores the caller's reference.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.List;

public class SmartDetailList implements Serializable{
    private List<SmartDetail>  smartDetailList;

    public List<SmartDetail> getSmartDetailList() {
        return smartDetailList;
    }

    public void setSmartDetailList(List<SmartDetail> smartDetailList) {
        this.smartDetailList = smartDetailList;
    }
}
