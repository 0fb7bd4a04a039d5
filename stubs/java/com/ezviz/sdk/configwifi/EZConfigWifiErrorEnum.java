package com.ezviz.sdk.configwifi;

/**
 * Stand-in for the EZviz SDK's EZConfigWifiErrorEnum (the EZviz camera cloud can't be had here).
 */
public enum EZConfigWifiErrorEnum {
    CONFIG_TIMEOUT(100, "configuration timed out"),
    CAN_NOT_SEND_CONFIGURATION_TO_DEVICE(101, "can not send the configuration to the device"),
    PHONE_MEDIA_VALUE_NOT_MAX(102, "phone media volume is not at maximum"),
    MAY_LACK_LOCATION_PERMISSION(103, "location permission may be missing"),
    WRONG_DEVICE_VERIFY_CODE(104, "wrong device verify code");

    public final int code;
    public final String description;

    EZConfigWifiErrorEnum(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
