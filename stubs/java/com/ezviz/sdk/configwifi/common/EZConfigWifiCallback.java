package com.ezviz.sdk.configwifi.common;

import android.util.Log;

/**
 * Stand-in for the EZviz SDK's EZConfigWifiCallback (the EZviz camera cloud can't be had here).
 * Called on the main thread; the base methods only log.
 */
public abstract class EZConfigWifiCallback {

    public void onInfo(int code, String message) {
        Log.d("EZConfigWifi", "info " + code + " " + message);
    }

    public void onError(int code, String description) {
        Log.d("EZConfigWifi", "error " + code + " " + description);
    }
}
