/*
 * Watches connectivity broadcasts and, whenever Wi-Fi is connected, sends a UDP probe carrying the
 * stored family id and waits for the reply that decides between local and cloud control. The
 * outcome goes into static fields on BaseActivity: enableUDP, the replying address and serial, and
 * the sn-to-ip map. Loss of Wi-Fi, an incomplete reply or a reported error sets enableUDP to
 * false. unRegister has an effect only after register has set the registered flag.
 */
package com.smarthome.ys.smarthomeapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.models.innernet.UdpModel;

public class WifiChangeUtils implements WifiControlUtils.OnUDPCallBack {
    /**
     * Guards unRegister, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public boolean registered = false;
    private WifiControlUtils wifiControlUtils;
    /**
     * Created on the first register and reused afterwards, so unRegister removes the same
     * instance.
     */
    NetWorkStateReceiver netWorkStateReceiver;

    public void register(Context context) {
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(netWorkStateReceiver, filter);
        System.out.println("-----------注册");
        registered = true;
    }

    public void unRegister(Context context) {
        if (registered) {
            context.unregisterReceiver(netWorkStateReceiver);
            registered = false;
        }
    }

    class NetWorkStateReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("---------网络状态发生变化");
            // Below Lollipop only the Wi-Fi state decides the outcome. Connected Wi-Fi starts a
            // probe whatever the mobile state, and any other case turns UDP off.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // API level 小于21
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo dataNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                boolean dataConnected = dataNetworkInfo != null && dataNetworkInfo.isConnected();//无移动网络的设备为null
                if (wifiNetworkInfo.isConnected() && dataConnected) {//wifi和流量都开启
                    initUDP(context);
                } else if (wifiNetworkInfo.isConnected() && !dataConnected) {//wifi开启，流量丢失
                    initUDP(context);
                } else if (!wifiNetworkInfo.isConnected() && dataConnected) {//流量开启，wifi丢失
                    BaseActivity.enableUDP = false;
                } else {
                    BaseActivity.enableUDP = false;
                }
            } else {
                System.out.println("API level 大于23");
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // From Lollipop on, every known network is checked. Each connected network with
                // type name "WIFI" starts its own probe, and UDP is turned off only if no such
                // network was found.
                Network[] networks = connMgr.getAllNetworks();
                StringBuilder sb = new StringBuilder();
                boolean wifiConnected = false;
                for (int i = 0; i < networks.length; i++) {
                    NetworkInfo networkInfo = connMgr.getNetworkInfo(networks[i]);
                    if (networkInfo != null) {
                        String typeName = networkInfo.getTypeName();
                        boolean connected = networkInfo.isConnected();
                        if ("WIFI".equals(typeName)) {
                            if (connected) {
                                wifiConnected = true;
                                initUDP(context);
                            }
                        }
                        sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
                    }
                }
                if (!wifiConnected) {//wifi丢失
                    BaseActivity.enableUDP = false;
                }
                System.out.println("-----" + sb.toString());
            }
        }
    }

    private void initUDP(Context context) {
        System.out.println("-----------init udp-------------");
        // Each probe gets a new instance, kept in the field so that udpCallBack and error close
        // the receiver of the latest probe.
        wifiControlUtils = new WifiControlUtils();
        wifiControlUtils.setOnUDPCallBack(this);
        boolean wifiEnabled = wifiControlUtils.isWifiEnabled(context);
        if (wifiEnabled) {
            String wifiIp = wifiControlUtils.getWifiIp(context);
            System.out.println("------------get wifi ip:" + wifiIp);
            SharedPreferences userObj = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE);
            // A family id that was never stored is sent as 0.
            int familyId = userObj.getInt("familyId", 0);
            byte[] testData = wifiControlUtils.createUDPData("SmartHome", familyId);
            // The listener on port 9093 is set up before the probe goes to port 9092 of the Wi-Fi
            // address.
            wifiControlUtils.receiveUDP(9093);
            wifiControlUtils.sendUDP(wifiIp, 9092, testData);
        }
    }

    @Override
    public void udpCallBack(UdpModel udpModels) {
        // A reply counts only if it has data with a non-empty ip. In that case local control is
        // turned on, the ip and sn are stored and the receiver is closed. A missing reply, missing
        // data or empty ip turns UDP off.
        if (udpModels != null) {
            UdpModel.DataBean data = udpModels.getData();
            if (data != null) {
                String ip = data.getIp();
                String sn = data.getSn();
                if (!TextUtils.isEmpty(ip)) {
                    System.out.println("get UDP id=" + ip + "---sn=" + sn);
                    BaseActivity.enableUDP = true;
                    BaseActivity.udpAddress = ip;
                    // The map keeps one ip per sn, and a repeated sn overwrites the earlier entry.
                    BaseActivity.netUdpMap.put(sn, ip);
                    BaseActivity.udpSn = sn;
                    if (wifiControlUtils != null) {
                        wifiControlUtils.closeReceive();
                    }
                    toastUdp("udp 通信成功，本地控制启用");
                } else {
                    BaseActivity.enableUDP = false;
                    toastUdp("udp通信失败，云端控制启用");
                }
            } else {
                BaseActivity.enableUDP = false;
                toastUdp("udp通信失败，云端控制启用");
            }
        } else {
            BaseActivity.enableUDP = false;
            toastUdp("udp通信失败，云端控制启用");
        }
    }

    private void toastUdp(String msg) {
    }


    @Override
    public void error(Exception e) {
        // Closes the latest probe's receiver and falls back to cloud control.
        if (wifiControlUtils != null) {
            wifiControlUtils.closeReceive();
        }
        BaseActivity.enableUDP = false;
        toastUdp("udp 通信失败，云端控制启用");
    }
}
