/*
 * One device slot of the fast-control notification: id, name, sn, current status, icon resource
 * and a control-error flag. FastControlNotificationUtils reads these to draw each slot and, when
 * controlError is set, flips curStatus back and clears the flag.
 */
package com.smarthome.ys.smarthomeapp.noyify;

/**
 * One device slot of the fast-control notification.
 */
public class NotifyData {
    private int deviceId;
    private String deviceName;
    // productCode
    private String deviceSn;
    // 0 off, 100 on
    private int curStatus;
    // mipmap id of the device icon
    private int defaultPic;
    /**
     * Set when a control attempt failed; startNotify reverts the status and resets this to false
     * before saving.
     */
    private boolean controlError;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public int getCurStatus() {
        return curStatus;
    }

    public void setCurStatus(int curStatus) {
        this.curStatus = curStatus;
    }

    public int getDefaultPic() {
        return defaultPic;
    }

    public void setDefaultPic(int defaultPic) {
        this.defaultPic = defaultPic;
    }

    public boolean isControlError() {
        return controlError;
    }

    public void setControlError(boolean controlError) {
        this.controlError = controlError;
    }
}
