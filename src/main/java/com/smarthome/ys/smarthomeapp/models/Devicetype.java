/*
 * Holds one device type record, which can point to a parent type by both id and name. Only the
 * name and icon URL setters normalise input, by trimming surrounding whitespace. Every other
 * setter, including the one for the parent name, stores its value as given.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/**
 * 设备type表
 */
public class Devicetype implements Serializable{
    private Integer deviceTypeId;

    private String deviceTypeName;

    /**
     * Integer rather than int, so the level stays null when absent instead of defaulting to 0.
     */
    private Integer deviceTypeLevel;

    private Integer superTypeId;

    private String superTypeName;

    private String typIconUrl;

    private String deviceTypeCode;

    /**
     * Primitive int, so it reads 0 when never set, unlike the Integer fields here, which read
     * null.
     */
    private int usable;

    /**
     * Free-form text stored untrimmed, and nothing here parses it.
     */
    private String attribute;

    public String getDeviceTypeCode() {
        return deviceTypeCode;
    }

    public void setDeviceTypeCode(String deviceTypeCode) {
        // Stored untrimmed, so a code with stray spaces will not equal the same code without them.
        this.deviceTypeCode = deviceTypeCode;
    }

    public int getUsable() {
        return usable;
    }

    public void setUsable(int usable) {
        this.usable = usable;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public Integer getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(Integer deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        // Trims surrounding whitespace, so " Lamp " is stored as "Lamp". A null name is kept as
        // null rather than throwing.
        this.deviceTypeName = deviceTypeName == null ? null : deviceTypeName.trim();
    }

    public Integer getDeviceTypeLevel() {
        return deviceTypeLevel;
    }

    public void setDeviceTypeLevel(Integer deviceTypeLevel) {
        this.deviceTypeLevel = deviceTypeLevel;
    }

    public Integer getSuperTypeId() {
        return superTypeId;
    }

    public void setSuperTypeId(Integer superTypeId) {
        this.superTypeId = superTypeId;
    }

    public String getTypIconUrl() {
        return typIconUrl;
    }

    public void setTypIconUrl(String typIconUrl) {
        // Trims the icon URL the same way as the name, and null passes through unchanged.
        this.typIconUrl = typIconUrl == null ? null : typIconUrl.trim();
    }

    public String getSuperTypeName() {
        return superTypeName;
    }

    public void setSuperTypeName(String superTypeName) {
        // Unlike setDeviceTypeName, this does not trim, so a parent name and the matching type
        // name can differ by whitespace.
        this.superTypeName = superTypeName;
    }
}
