/*
 * Receives the fields of each parsed incoming MQTT message.
 */
package com.smarthome.ys.smarthomeapp.utils;

public interface MqttDataCallBack {
    void callBack(int familyId, int type, int errorCode, String errorMsg, int msgId, String data);
}
