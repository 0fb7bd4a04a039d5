/*
 * Holds a list of NotifyData; NotifycationReceiver fills it with Gson from the stored notifyData
 * JSON string.
 */
package com.smarthome.ys.smarthomeapp.noyify;

import java.util.List;

public class NotifyListData {

    private List<NotifyData> notifyDatas;

    public List<NotifyData> getNotifyDatas() {
        return notifyDatas;
    }

    public void setNotifyDatas(List<NotifyData> notifyDatas) {
        this.notifyDatas = notifyDatas;
    }
}
