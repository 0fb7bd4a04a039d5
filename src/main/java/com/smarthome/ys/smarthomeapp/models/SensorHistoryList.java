package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

/**
 * Not Serializable; the list is null until set.
 */
public class SensorHistoryList {

    private List<Sensorhistory> sensorhistoryList;

    public List<Sensorhistory> getSensorhistoryList() {
        return sensorhistoryList;
    }

    public void setSensorhistoryList(List<Sensorhistory> sensorhistoryList) {
        this.sensorhistoryList = sensorhistoryList;
    }
}
