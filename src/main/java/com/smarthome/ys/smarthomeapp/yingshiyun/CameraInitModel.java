/*
 * Serializable so it can be put into an Intent or Bundle. Each field is a String that stays null
 * until set.
 */
package com.smarthome.ys.smarthomeapp.yingshiyun;

import java.io.Serializable;

/**
 * 萤石摄像头配网信息, carried through the add-camera screens.
 */
public class CameraInitModel implements Serializable {
    // device serial
    private String sn;
    // device verify code
    private String code;
    /**
     * Wi-Fi network name, paired with its password below; the getter and setter names keep the
     * underscores.
     */
    private String wifi_ssid;
    private String wifi_pass;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getWifi_ssid() {
        return wifi_ssid;
    }

    public void setWifi_ssid(String wifi_ssid) {
        this.wifi_ssid = wifi_ssid;
    }

    public String getWifi_pass() {
        return wifi_pass;
    }

    public void setWifi_pass(String wifi_pass) {
        this.wifi_pass = wifi_pass;
    }
}
