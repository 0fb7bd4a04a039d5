package com.ezviz.sdk.configwifi;

/**
 * Stand-in for the EZviz SDK's EZConfigWifiInfoEnum (the EZviz camera cloud can't be had here).
 */
public enum EZConfigWifiInfoEnum {
    CONNECTING_SENT_CONFIGURATION_TO_DEVICE(1, "sent the WiFi configuration to the device"),
    CONNECTED_TO_WIFI(2, "device connected to WiFi");

    public final int code;
    public final String description;

    EZConfigWifiInfoEnum(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
