/*
 * Keeps flip settings and deleted serials only in this process's memory, and checkDevice fails
 * calls without any network request, unlike the EZviz SDK, which sends these requests to its cloud
 * service. EZPlayer uses this same instance for checkDevice and isFlipped, so a flip or delete
 * made here shows up in its next play or draw.
 */
package com.videogo.openapi;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.videogo.exception.BaseException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the EZviz SDK's EZOpenSDK (the EZviz camera cloud can't be had here).
 * The account's cloud state (token, deleted devices, flip settings) is kept in memory.
 */
public class EZOpenSDK {
    static final int ERROR_NOT_INIT = 400031;
    static final int ERROR_PARAM = 400002;
    static final int ERROR_DEVICE_NOT_EXIST = 120002;
    static final String TAG = "EZOpenSDK";

    private static EZOpenSDK instance;
    static boolean showLog;

    private final Application application;
    private String accessToken;
    private final Set<String> deletedDevices = new HashSet<String>();
    private final Map<String, Boolean> flipped = new HashMap<String, Boolean>();

    private EZOpenSDK(Application application) {
        this.application = application;
    }

    public static synchronized boolean initLib(Application application, String appKey) {
        if (application == null || TextUtils.isEmpty(appKey)) {
            return false;
        }
        instance = new EZOpenSDK(application);
        log("initLib appKey=" + appKey);
        return true;
    }

    /** Returns the instance made by initLib; before that, an uninitialised one whose calls fail. */
    public static synchronized EZOpenSDK getInstance() {
        if (instance == null) {
            instance = new EZOpenSDK(null);
        }
        return instance;
    }

    public static void showSDKLog(boolean show) {
        showLog = show;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        log("setAccessToken " + accessToken);
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }

    public boolean controlVideoFlip(String deviceSerial, int cameraNo, EZConstants.EZPTZDisplayCommand command) throws BaseException {
        checkDevice(deviceSerial);
        if (cameraNo < 1 || command == null) {
            throw new BaseException("invalid parameter", ERROR_PARAM);
        }
        String key = deviceSerial + "_" + cameraNo;
        synchronized (flipped) {
            flipped.put(key, !isFlipped(deviceSerial, cameraNo));
        }
        log("controlVideoFlip " + key);
        return true;
    }

    public boolean deleteDevice(String deviceSerial) throws BaseException {
        checkDevice(deviceSerial);
        synchronized (deletedDevices) {
            deletedDevices.add(deviceSerial.toUpperCase());
        }
        log("deleteDevice " + deviceSerial);
        return true;
    }

    boolean isFlipped(String deviceSerial, int cameraNo) {
        synchronized (flipped) {
            Boolean f = flipped.get(deviceSerial + "_" + cameraNo);
            return f != null && f;
        }
    }

    /** Throws what the cloud would answer for an unusable SDK or device serial. */
    void checkDevice(String deviceSerial) throws BaseException {
        if (application == null) {
            throw new BaseException("SDK not initialized", ERROR_NOT_INIT);
        }
        if (TextUtils.isEmpty(deviceSerial)) {
            throw new BaseException("device serial is empty", ERROR_PARAM);
        }
        synchronized (deletedDevices) {
            if (deletedDevices.contains(deviceSerial.toUpperCase())) {
                throw new BaseException("device " + deviceSerial + " does not exist", ERROR_DEVICE_NOT_EXIST);
            }
        }
    }

    static void log(String msg) {
        if (showLog) {
            Log.d(TAG, msg);
        }
    }
}
