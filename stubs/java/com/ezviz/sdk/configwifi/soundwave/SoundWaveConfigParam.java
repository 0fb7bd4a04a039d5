package com.ezviz.sdk.configwifi.soundwave;

/**
 * Stand-in for the EZviz SDK's SoundWaveConfigParam (the EZviz camera cloud can't be had here).
 */
public class SoundWaveConfigParam {
    public String routerWifiSsid;
    public String routerWifiPwd;
    public String deviceSerial;
}
