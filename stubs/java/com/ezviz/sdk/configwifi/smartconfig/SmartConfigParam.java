package com.ezviz.sdk.configwifi.smartconfig;

/**
 * Stand-in for the EZviz SDK's SmartConfigParam (the EZviz camera cloud can't be had here).
 */
public class SmartConfigParam {
    public String routerWifiSsid;
    public String routerWifiPwd;
    public String deviceSerial;
}
