package com.ezviz.sdk.configwifi;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ezviz.sdk.configwifi.ap.ApConfigParam;
import com.ezviz.sdk.configwifi.common.EZConfigWifiCallback;
import com.ezviz.sdk.configwifi.smartconfig.SmartConfigParam;
import com.ezviz.sdk.configwifi.soundwave.SoundWaveConfigParam;

/**
 * Stand-in for the EZviz SDK's EZWiFiConfigManager (the EZviz camera cloud can't be had here).
 * Each mode checks its input and phone state, then reports "configuration sent" and "device on WiFi"
 * through the callback on the main thread; a device serial that is missing never answers (timeout), and smart config
 * from a phone that is not on the Wi-Fi it sends times out too.
 */
public class EZWiFiConfigManager {
    private static final String TAG = "EZWiFiConfig";
    private static final long STEP_MS = 3000;
    private static final long TIMEOUT_MS = 60000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Object SMART = new Object();
    private static final Object SOUND = new Object();
    private static final Object AP = new Object();
    private static boolean showLog;

    public static void showLog(boolean show) {
        showLog = show;
    }

    public static void startSmartConfig(Application app, SmartConfigParam param, EZConfigWifiCallback callback) {
        // the configuration goes out on the phone's own Wi-Fi: on another network, or none, the device never hears it
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        String phoneSsid = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getSSID();
        if (phoneSsid == null || !phoneSsid.replace("\"", "").equals(param.routerWifiSsid)) {
            stop(SMART);
            post(SMART, TIMEOUT_MS, callback, null, EZConfigWifiErrorEnum.CONFIG_TIMEOUT);
            return;
        }
        start(SMART, param.routerWifiSsid, param.deviceSerial, callback);
    }

    public static void stopSmartConfig() {
        stop(SMART);
    }

    public static void startSoundWaveConfig(Application app, SoundWaveConfigParam param, EZConfigWifiCallback callback) {
        start(SOUND, param.routerWifiSsid, param.deviceSerial, callback);
        // the sound wave is played through the media stream; a low volume may not reach the device
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getStreamVolume(AudioManager.STREAM_MUSIC) < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            post(SOUND, 0, callback, null, EZConfigWifiErrorEnum.PHONE_MEDIA_VALUE_NOT_MAX);
        }
    }

    public static void stopSoundWaveConfig() {
        stop(SOUND);
    }

    public static void startAPConfig(Application app, ApConfigParam param, EZConfigWifiCallback callback) {
        stop(AP);
        // finding the device hotspot needs a WiFi scan, which needs location permission
        if (app.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                && app.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            post(AP, 0, callback, null, EZConfigWifiErrorEnum.MAY_LACK_LOCATION_PERMISSION);
            return;
        }
        if (TextUtils.isEmpty(param.deviceVerifyCode)) {
            post(AP, STEP_MS, callback, null, EZConfigWifiErrorEnum.WRONG_DEVICE_VERIFY_CODE);
            return;
        }
        log("connecting to hotspot " + param.deviceHotspotSsid + (param.autoConnect ? " (auto)" : ""));
        start(AP, param.routerWifiSsid, param.deviceSerial, callback);
    }

    public static void stopAPConfig() {
        stop(AP);
    }

    /**
     * This stub sends nothing and never reads the Wi-Fi password. Its two reports are timed posts
     * 3 s and 6 s after the call, unlike the SDK, which sends the configuration to the device.
     */
    private static void start(Object mode, String ssid, String serial, EZConfigWifiCallback callback) {
        stop(mode);
        if (TextUtils.isEmpty(ssid)) {
            post(mode, 0, callback, null, EZConfigWifiErrorEnum.CAN_NOT_SEND_CONFIGURATION_TO_DEVICE);
            return;
        }
        if (TextUtils.isEmpty(serial)) {
            post(mode, TIMEOUT_MS, callback, null, EZConfigWifiErrorEnum.CONFIG_TIMEOUT);
            return;
        }
        log("sending WiFi " + ssid + " to " + serial);
        post(mode, STEP_MS, callback, EZConfigWifiInfoEnum.CONNECTING_SENT_CONFIGURATION_TO_DEVICE, null);
        post(mode, 2 * STEP_MS, callback, EZConfigWifiInfoEnum.CONNECTED_TO_WIFI, null);
    }

    private static void stop(Object mode) {
        handler.removeCallbacksAndMessages(mode);
    }

    /** Posts one info or error report; a final report (connected or timeout) ends the mode. */
    private static void post(final Object mode, long delay, final EZConfigWifiCallback callback,
                             final EZConfigWifiInfoEnum info, final EZConfigWifiErrorEnum error) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (info == EZConfigWifiInfoEnum.CONNECTED_TO_WIFI || error == EZConfigWifiErrorEnum.CONFIG_TIMEOUT) {
                    stop(mode);
                }
                if (info != null) {
                    log("info " + info);
                    callback.onInfo(info.code, info.description);
                } else {
                    log("error " + error);
                    callback.onError(error.code, error.description);
                }
            }
        }, mode, SystemClock.uptimeMillis() + delay);
    }

    private static void log(String msg) {
        if (showLog) {
            Log.d(TAG, msg);
        }
    }
}
