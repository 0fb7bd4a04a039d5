/*
 * Builds a JSON control command for one device and sends it over a single TCP connection on a
 * background thread, then passes the first reply to a registered callback. control checks the
 * device detail and fills a C004Req whose attribute and value depend on device type, control type
 * and executor count. It serializes that request with Gson, opens a socket, writes the bytes and
 * reads one reply. The socket and its streams live in fields shared with closeSocket, so a later
 * call replaces those set by an earlier one. The callback must be registered before the reply
 * arrives, or the reply is only printed.
 */
package com.smarthome.ys.smarthomeapp.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.models.innernet.C004Req;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

public class TCPControl {
    private Socket socket;
    private InputStream inputStream;
    private OutputStream out;
    private TCPControlCallBack tcpControlCallBack;
    /**
     * Returns silently after printing a message when the detail, device, executor list or network
     * serial is missing. When controlType is 1, executor must also be non-null.
     */
    public void control(final String ipAddress, final int port, final UserDeviceDetail userDeviceDetail, final int controlType, final Executor executor, final String cmd) {
        if (userDeviceDetail == null || userDeviceDetail.getUserdevice() == null) {
            System.out.println("tcp control error: device detail==null");
            return;
        }
        final Userdevice device = userDeviceDetail.getUserdevice();
        if (device == null) {
            System.out.println("tcp control error: device==null");
            return;
        }
        if (controlType == 1) {
            if (executor == null) {
                System.out.println("tcp control error: executor==null");
                return;
            }
        }
        final List<Executor> executors = userDeviceDetail.getExecutors();
        if (executors == null) {
            System.out.println("tcp control error: executors ==null");
            return;
        }
        if (TextUtils.isEmpty(device.getNetDeviceSn())) {
            System.out.println("tcp control error: net sn ==null");
            return;
        }
        C004Req cmdBeen = new C004Req();
        cmdBeen.setSn(device.getNetDeviceSn());
        cmdBeen.setId(CommonUtil.getRandom());
        cmdBeen.setHead("$SH");
        cmdBeen.setCtype("004");
        C004Req.DataBean data = new C004Req.DataBean();
        String productCode = device.getProductCode();
        data.setSn(productCode);
        // For type 8 devices, a product code of the form "realSN-index" becomes eight
        // two-character slots. For example, product code "AB12-3" with cmd "00" gives "11" in
        // every slot except slot 3, which holds "00": "1111001111111111". An index outside 1 to 8
        // leaves every slot "11".
        if (device.getDeviceType() == 8) {
            data.setAttribute(device.getAttribute());
            if (productCode.contains("-")) {
                String[] split = productCode.split("-");
                String controlCmd = cmd.substring(0, 2);
                String realSN = split[0];
                String index = split[1];
                String newCmd = "";
                for (int i = 1; i <= 8; i++) {
                    if (i == Integer.parseInt(index)) {
                        newCmd += controlCmd;
                    } else {
                        newCmd += "11";
                    }
                }
                data.setSn(realSN);
                data.setValue(newCmd);
            } else {
                data.setValue(cmd + "");
            }
        } else {
            // With more than one executor, the attribute is pluralised with "s" and cmd is sent
            // for both slots, so cmd "1" gives "1,1".
            if (controlType == 0) {
                if (executors.size() > 1) {
                    data.setAttribute(device.getAttribute() + "s");
                    data.setValue(cmd + "," + cmd);
                } else {
                    data.setAttribute(device.getAttribute());
                    data.setValue(cmd + "");
                }
            } else {
                // mainControl picks which slot gets cmd, and 255 fills the other slot: cmd "1"
                // gives "1,255" when mainControl is 0 and "255,1" otherwise.
                int mainControl = executor.getMainControl();
                data.setAttribute(device.getAttribute() + "s");
                if (mainControl == 0) {
                    data.setValue(cmd + ",255");
                } else {
                    data.setValue("255," + cmd);
                }
            }
        }
        cmdBeen.setData(data);
        Gson gSon = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        final String sendData = gSon.toJson(cmdBeen);
        System.out.println("----->" + sendData);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket(ipAddress, port);
                    //设置阻塞式
                    socket.setSoTimeout(0);
                    if (!socket.isConnected() || socket.isClosed()) {
                        return;
                    }
                    System.out.println("局域网TCP已连接");
                    out = socket.getOutputStream();
                    byte[] sendByte = sendData.getBytes("utf-8");
                    out.write(sendByte);
                    if (socket.isConnected()) {
                        //接受服务器，客户端的反馈信息
                        byte[] bt = new byte[1024];
                        inputStream = socket.getInputStream();
                        // Only one read is made, so the reply is at most 1024 bytes and may be
                        // only part of what the peer sends.
                        int length = inputStream.read(bt);
                        // A result of -1 means the peer closed the connection without replying,
                        // and the callback is not invoked.
                        if (length != -1) {
                            byte[] bs = new byte[length];
                            System.arraycopy(bt, 0, bs, 0, length);
                            String str = new String(bs, "UTF-8");
                            System.out.println("get tcp data=" + str);
                            if (tcpControlCallBack != null) {
                                // Runs on the background thread, not on the caller's thread.
                                tcpControlCallBack.onTcpCallBack(str);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A connection or write failure clears the shared enableUDP flag before the
                    // socket is closed.
                    BaseActivity.enableUDP = false;
                    closeSocket();
                } finally {
                    closeSocket();
                }
            }
        }).start();
    }

    public void closeSocket() {
        // Nothing to close if control never created a socket or the socket never connected.
        if (socket == null || !socket.isConnected()) {
            return;
        }
        try {
            System.out.println("ys------------>close socket");

            if (out != null) {
                out.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface TCPControlCallBack {
        void onTcpCallBack(String data);
    }

    public void setTcpControlCallBack(TCPControlCallBack tcpControlCallBack) {
        this.tcpControlCallBack = tcpControlCallBack;
    }
}
