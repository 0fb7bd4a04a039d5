package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

/**
 * Points of a sensor history line chart.
 */
public class SensorChartData {
    /**
     * One entry per chart point, in list order.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    // One point: the recorded value and its time text
    public static class DataBean {
        /**
         * Primitive double, so getHistoryData never returns null.
         */
        private double historyData;
        private String dateTime;

        // a missing value (null) is drawn as 0
        public DataBean(Float historyData, String dateTime) {
            this.historyData = historyData == null ? 0 : historyData;
            // Time is kept as display text, not parsed.
            this.dateTime = dateTime;
        }

        public double getHistoryData() {
            return historyData;
        }

        public String getDateTime() {
            return dateTime;
        }
    }
}
