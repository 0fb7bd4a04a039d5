/*
 * Holds one recorded sensor reading: the sensor id, a Float value and the time it was created.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.Date;

/**
 * 设备传感器历史记录实体
 */
public class Sensorhistory {
    /**
     * Field and accessors are spelled histoyrId, so any mapping by property name must use that
     * exact spelling.
     */
    private  Integer histoyrId ;
    private  Integer sensorId ;
    /**
     * Float wrapper, so a missing reading stays null rather than becoming 0.0.
     */
    private Float historyValue ;
    /**
     * Stored by reference, and because Date is mutable, changing it later changes this record too.
     */
    private Date createDate;

    public Integer getHistoyrId() {
        return histoyrId;
    }

    public void setHistoyrId(Integer histoyrId) {
        this.histoyrId = histoyrId;
    }

    public Integer getSensorId() {
        return sensorId;
    }

    public void setSensorId(Integer sensorId) {
        this.sensorId = sensorId;
    }

    public Float getHistoryValue() {
        return historyValue;
    }

    public void setHistoryValue(Float historyValue) {
        this.historyValue = historyValue;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
