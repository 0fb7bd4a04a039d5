/*
 * A pie chart slice: a label and its value, a primitive float that defaults to 0 rather than null.
 */
package com.smarthome.ys.smarthomeapp.models;

/**
 * A pie chart slice.
 */
public class TestModel {
    private String tabName;
    private float value;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
