package com.ezviz.sdk.configwifi.ap;

/**
 * Stand-in for the EZviz SDK's ApConfigParam (the EZviz camera cloud can't be had here).
 */
public class ApConfigParam {
    public String routerWifiSsid;
    public String routerWifiPwd;
    public String deviceSerial;
    public String deviceVerifyCode;
    public String deviceHotspotSsid;
    public boolean autoConnect;
}
