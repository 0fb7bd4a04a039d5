/*
 * Reuses the string spinner adapter and its selected-item highlight for a list of Wi-Fi names.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;

import java.util.List;

/**
 * WiFi名称下拉框适配器,选中项高亮（与执行命令下拉框相同）
 */
public class NetWifiAdapter extends SelectExecuteCmdSpinnerAdapter {

    public NetWifiAdapter(Context context, List<String> wifiNames) {
        super(context, wifiNames);
    }
}
