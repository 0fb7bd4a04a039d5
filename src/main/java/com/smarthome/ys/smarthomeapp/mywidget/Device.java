package com.smarthome.ys.smarthomeapp.mywidget;

/**
 * A device row of the home screen widget list.
 */
public class Device {
    private String name;
    private int status;

    /**
     * No setters, so a row cannot change after it is built.
     */
    public Device(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
