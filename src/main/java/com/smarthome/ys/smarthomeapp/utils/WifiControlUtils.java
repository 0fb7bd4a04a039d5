/*
 * Finds devices on the local Wi-Fi network over UDP. createUDPData builds a JSON request, sendUDP
 * broadcasts it to the address from getWifiIp, and the thread started by receiveUDP reads the
 * replies. Each reply with a non-empty ip is written into static BaseActivity fields (enableUDP,
 * udpAddress, udpSn and netUdpMap keyed by sn), which is how results reach the rest of the app.
 * Both network calls run on new threads and report failures only as printed stack traces.
 */
package com.smarthome.ys.smarthomeapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.models.innernet.UDPSendNet;
import com.smarthome.ys.smarthomeapp.models.innernet.UdpModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class WifiControlUtils {
    boolean receiveUdp = true;

    /**
     * Returns true only when the Wi-Fi radio reports WIFI_STATE_ENABLED and the Wi-Fi network is
     * also connected. An enabled radio with no connection gives false, and a null context throws
     * at once.
     */
    public boolean isWifiEnabled(Context context) {
        NetworkInfo mWiFiNetworkInfo;
        if (context == null) {
            throw new NullPointerException("Global context is null");
        }
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager mgmConnectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            mWiFiNetworkInfo = mgmConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

               return mWiFiNetworkInfo.isConnected();

        }
        return false;
    }

    public String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." + "255";

    }


    /**
     * Serialises a UDPSendNet with fixed head, ctype and sn values and a random id into UTF-8
     * JSON. If encoding fails, the empty array is returned, so callers get zero bytes rather than
     * null.
     */
    public byte[] createUDPData(String json,int familyId) {
        byte[] sendMsg = {};
        try {
            UDPSendNet udpModel=new UDPSendNet();
            udpModel.setHead("$SH");
            udpModel.setCtype("998");
            udpModel.setId(CommonUtil.getRandom());
            udpModel.setSn("ff:ff:ff:ff:ff:ff");

         String  udpData=new Gson().toJson(udpModel);
            sendMsg = udpData.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sendMsg;
    }


    public void sendUDP(final String ipAddress, final int port, final byte[] sendData) {
        // Runs on the caller's thread before the send thread starts, so replies stored from an
        // earlier round are dropped.
        BaseActivity.netUdpMap.clear();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MulticastSocket mSocket = new MulticastSocket();
                    //向网关发送数据包
                    InetAddress address = InetAddress.getByName(ipAddress);
                    DatagramPacket pkt = new DatagramPacket(sendData, sendData.length, address, port);
                    mSocket.send(pkt);

                    mSocket.close();
                    receiveUdp = true;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }


    /**
     * The outer loop reopens the socket on the same port after any error except a timeout or
     * BindException, which end the thread. The finally block closes the socket before the break or
     * continue takes effect.
     */
    public void receiveUDP(final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket2 = null;
                while (true) {
                    try {
                        socket2 = new DatagramSocket(port);
                        // After 30 seconds with no packet, receive throws SocketTimeoutException,
                        // which stops listening altogether.
                        socket2.setSoTimeout(30000);

                        // Datagrams longer than 1024 bytes are truncated to fit, so a longer reply
                        // arrives as cut-off JSON.
                        byte[] buf2 = new byte[1024];
                        DatagramPacket packet2 = new DatagramPacket(buf2, buf2.length);
                        while (true) {
                            socket2.receive(packet2);
                            // Decodes with the platform default charset and uses only the received
                            // length of the reused buffer.
                            String tcp = new String(packet2.getData(), 0, packet2.getLength());
                            CommonUtil.showLog("---->get tcp data=" + tcp);
                            UdpModel udpModel = new Gson().fromJson(tcp, UdpModel.class);

                            if (udpModel != null) {
                                UdpModel.DataBean dataBean = udpModel.getData();
                                if (dataBean != null) {
                                    String ip = dataBean.getIp();
                                    String sn = dataBean.getSn();
                                    // Only ip is checked; sn is stored without a check.
                                    if (!TextUtils.isEmpty(ip)) {
                                        CommonUtil.showLog("get UDP id=" + ip + "---sn=" + sn);
                                        BaseActivity.enableUDP = true;
                                        BaseActivity.udpAddress = ip;
                                        BaseActivity.netUdpMap.put(sn, ip);
                                        BaseActivity.udpSn = sn;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (e.toString().contains("SocketTimeoutException") || e instanceof BindException) {

                            break;
                        }
                        continue;
                    } finally {
                        if (socket2 != null) {
                            socket2.close();
                        }
                    }
                }
            }
        }).start();

    }

    public void closeReceive() {
    }

    private OnUDPCallBack onUDPCallBack;

    public void setOnUDPCallBack(OnUDPCallBack onUDPCallBack) {
        this.onUDPCallBack = onUDPCallBack;
    }

    public interface OnUDPCallBack {
        void udpCallBack(UdpModel udp);

        void error(Exception e);
    }
}
