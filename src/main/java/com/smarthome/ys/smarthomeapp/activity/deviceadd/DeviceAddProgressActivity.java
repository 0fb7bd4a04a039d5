/*
 * Runs the add-device progress screen: three step marks and a percentage ring, updated through
 * Messages sent to mHandler, where arg1 picks the step (1 to 3 for progress, 4 and 5 for error
 * toasts) and arg2 gives the percent. For network devices (device type 1) it first gets a
 * location, then on a background thread opens a TCP connection to the gateway at netDeviceWifiIP
 * and port 9090. There it sends an "800" JSON request with the Wi-Fi credentials, user, family and
 * position, and sends an "801" request when the reply's errcode is 0. Other devices are posted
 * over HTTP to the bind endpoint instead. Step three is completed by an MQTT callBack, a push
 * onMessage, or, for network devices, a 3-second progress poll that starts when step two is shown.
 * Each of these paths calls deviceAddFinish, which sets finish so that later notifications are
 * ignored and the next button opens the finish screen.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.models.C007Req;
import com.smarthome.ys.smarthomeapp.models.C007Resp;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.utils.Logger;
import com.smarthome.ys.smarthomeapp.utils.MqttDataCallBack;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.jpush.MyPushReceiver;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.CustomCircleBar;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAddProgressActivity extends BaseActivity implements MqttDataCallBack, MyPushReceiver.OnJpushMsgCallBack {
    private ImageView iv_cancel;
    private CustomCircleBar circleBar;
    private ImageView iv_step1, iv_step2, iv_step3;
    private TextView tv_step1, tv_step2, tv_step3;
    private ImageView iv_finishStep1, iv_finishStep2, iv_finishStep3;
    private Button btn_nextStep;
    /**
     * Extra keys read in onCreate; INTENT_KEY_DEVICE is also used to pass the device on to
     * DeviceAddFinishActivity.
     */
    public static final String INTENT_KEY_DEVICE = "device";
    public static final String INTENT_KEY_WIFI = "wifi";
    public static final String PASS = "pass";
    /**
     * Device being added; it is replaced by the device decoded from an MQTT message, a push or a
     * progress poll before the finish screen receives it.
     */
    private UserDeviceDetail userdevice;
    /**
     * Wi-Fi SSID and password taken from the intent and sent to the gateway in the 800 request;
     * for network devices, onCreate stops setup when either one is null.
     */
    private String wifiInfo, pass;
    private String tag = "DeviceAddProgressActivity";
    private String wifiName;
    private String wifiPassword;
    private String netDeviceWifiName = "hj-gateway-xxx";
    private String netDeviceWifiIP = System.getProperty("smarthome.gateway", "192.168.66.1");
    private int netDeviceWifiPort = 9090;
    /**
     * Set only when the device type is 1; it selects the location-plus-gateway-socket path instead
     * of the HTTP bind, and it hides the window hint.
     */
    private boolean isNetDevice = false;  //是否是联网设备
    private Socket socket;
    /**
     * Set before the socket thread starts, so location fixes after the first one do not open
     * another gateway connection.
     */
    private boolean socketSend = false;
    private PrintWriter pw;
    private InputStream is;
    private DataInputStream dis;
    /**
     * The gateway reply is parsed from a single read into this buffer, so at most 4096 bytes of
     * one reply are used.
     */
    byte[] buff = new byte[4096];
    private int rcvLen;
    private String rcvMsg;

    /**
     * Last gateway reply parsed by socketRunnable; mHandler's step 2 reads its sn to decide
     * whether to start polling, and the field is assigned before netSetFinish posts that step.
     */
    C007Resp c007Resp = null;
    /**
     * Set by dataSend once the 800 request has been written; an IOException after that point is
     * only printed and shows no toast.
     */
    private boolean isDataSend = false; //数据是否发送成功
    /**
     * Set by deviceAddFinish; it makes callBack, onMessage and the poll ignore later results, and
     * it unlocks the next button.
     */
    private boolean finish = false; //设备添加是否完成
    /**
     * Created by step 2 for network devices; cancelled by the poll once finish is set, and
     * cancelled in onStop.
     */
    Timer netProgressTimer = null;

    /**
     * Main-thread handler that turns progress messages into view changes, so background threads
     * post here instead of touching views. arg1 is the step code and arg2 the ring percent.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int step = msg.arg1;
            int progress = msg.arg2;
            // Step 1, posted by dataSend with 30: marks step one done and shows step two as in
            // progress.
            if (step == 1) {
                iv_step1.setImageResource(R.mipmap.add_device_step_finish_icon);
                tv_step1.setTextColor(getResources().getColor(R.color.btn_blue));
                iv_finishStep1.setImageResource(R.mipmap.add_device_step_finish_icon);
                iv_finishStep2.setImageResource(R.mipmap.device_add_progress_new);
                circleBar.setPercent(progress);
            } else if (step == 2) {
                iv_step1.setImageResource(R.mipmap.add_device_step_finish_icon);
                tv_step1.setTextColor(getResources().getColor(R.color.btn_blue));
                iv_finishStep1.setImageResource(R.mipmap.add_device_step_finish_icon);
                iv_finishStep2.setImageResource(R.mipmap.device_add_progress_new);
                iv_step2.setImageResource(R.mipmap.add_device_step_finish_icon);
                tv_step2.setTextColor(getResources().getColor(R.color.btn_blue));
                iv_finishStep2.setImageResource(R.mipmap.add_device_step_finish_icon);
                iv_finishStep3.setImageResource(R.mipmap.device_add_progress_new);
                circleBar.setPercent(progress);
                // Polling starts only when the gateway reply carried a non-empty sn. The first
                // check runs 3000 ms after this point and then every 3000 ms on the Timer's own
                // thread.
                if (isNetDevice && c007Resp != null && !TextUtils.isEmpty(c007Resp.getSn())) {
                    //联网设备，且入网成功，则定时去获取设备进度
                    netProgressTimer = new Timer();
                    netProgressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Reads c007Resp when each tick runs, not when the task is created.
                            checkNetAddProgress(c007Resp.getSn());
                        }
                    }, 3000, 3000);
                }

            } else if (step == 3) {
                // Step 3, posted by deviceAddFinish with 100 after a 2000 ms delay: marks all
                // three steps done.
                iv_step1.setImageResource(R.mipmap.add_device_step_finish_icon);
                tv_step1.setTextColor(getResources().getColor(R.color.btn_blue));
                iv_finishStep1.setImageResource(R.mipmap.add_device_step_finish_icon);
                iv_finishStep2.setImageResource(R.mipmap.device_add_progress_new);
                iv_step2.setImageResource(R.mipmap.add_device_step_finish_icon);
                tv_step2.setTextColor(getResources().getColor(R.color.btn_blue));
                iv_finishStep2.setImageResource(R.mipmap.add_device_step_finish_icon);
                iv_finishStep3.setImageResource(R.mipmap.device_add_progress_new);
                iv_step3.setImageResource(R.mipmap.add_device_step_finish_icon);
                tv_step3.setTextColor(getResources().getColor(R.color.btn_blue));
                iv_finishStep3.setImageResource(R.mipmap.add_device_step_finish_icon);
                circleBar.setPercent(progress);
            } else if (step == 4) {
                // Code 4 comes from handleTcpEX and carries the socket error text in obj.
                String exception = (String) msg.obj;
                Toast.makeText(DeviceAddProgressActivity.this, exception, Toast.LENGTH_LONG).show();
            } else if (step == 5) {
                //设备添加失败返回的错误信息
                String errorMsg = (String) msg.obj;
                Toast.makeText(DeviceAddProgressActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    };
    private LocationManager locationManager;
    /**
     * Request code used by getLocation's permission prompt and matched in
     * onRequestPermissionsResult.
     */
    public static final int LOCATION_CODE = 301;
    /**
     * getLocation and the permission result prefer the network provider over GPS; this stays null
     * when neither provider is enabled.
     */
    private String locationProvider = null;
    /**
     * Registered in getLocation and onRequestPermissionsResult and removed in onStop. Because
     * sendSocketData sets socketSend, a fix reaches the gateway only while no send has been
     * started.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null && !socketSend) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                // Position string is longitude first, then latitude, joined by a comma; e.g. 113.9
                // and 22.5 give "113.9,22.5".
                String loc = longitude + "," + latitude;
                sendSocketData(loc);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_progeress);
        userdevice = (UserDeviceDetail) getIntent().getSerializableExtra(INTENT_KEY_DEVICE);
        if (userdevice == null) {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else {
            // Device type 1 marks a network device that is set up through the gateway socket.
            if (1 == userdevice.getUserdevice().getDeviceType()) {
                isNetDevice = true;
                wifiInfo = getIntent().getStringExtra(INTENT_KEY_WIFI);
                pass = getIntent().getStringExtra(PASS);
                if (wifiInfo == null || pass == null) {
                    Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            //初始化
            initView();
            //mqtt启动
            if (mqttManager == null) {
                // Creates the MQTT manager only when none exists yet, so the callback can be
                // registered on the next line.
                createMqtt();
            }
            // Registers this activity for MQTT data; callBack can then complete step three for
            // matching family and type.
            mqttManager.setMqttDataCallBack(this);
            //极光回调接口
            MyPushReceiver.setOnJpushMsgCallBack(this);

        }
    }

    /**
     * Binds the views and wires the buttons before starting either the location-then-socket flow
     * or the HTTP bind, so the views exist before any progress message reaches mHandler.
     */
    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.device_add_progress_cancel);
        circleBar = (CustomCircleBar) findViewById(R.id.device_add_progress);
        iv_step1 = (ImageView) findViewById(R.id.device_add_pro_1);
        iv_step2 = (ImageView) findViewById(R.id.device_add_pro_2);
        iv_step3 = (ImageView) findViewById(R.id.device_add_pro_3);
        tv_step1 = (TextView) findViewById(R.id.device_add_pro_1_tv);
        tv_step2 = (TextView) findViewById(R.id.device_add_pro_2_tv);
        tv_step3 = (TextView) findViewById(R.id.device_add_pro_3_tv);
        iv_finishStep1 = (ImageView) findViewById(R.id.device_add_pro_1_icon);
        iv_finishStep2 = (ImageView) findViewById(R.id.device_add_pro_2_icon);
        iv_finishStep3 = (ImageView) findViewById(R.id.device_add_pro_3_icon);
        btn_nextStep = (Button) findViewById(R.id.device_add_progress_next_step);
        TextView tv_windowInfo = (TextView) findViewById(R.id.device_add_window_info_tv);
        // The window hint is only shown for devices that use the HTTP bind.
        if (isNetDevice) {
            tv_windowInfo.setVisibility(View.GONE);
        } else {
            tv_windowInfo.setVisibility(View.VISIBLE);
        }
        //事件初始化
        initEvent();
        if (isNetDevice) {
            getLocation();
        } else {
            //绑定设备
            sendBindDevice();
        }
    }

    /**
     * Cancel closes the screen. Next opens the finish screen with the current userdevice, but only
     * after finish has been set.
     */
    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finish) {
                    //第三步未完成
                    Toast.makeText(DeviceAddProgressActivity.this, "进度未完成", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(DeviceAddProgressActivity.this, DeviceAddFinishActivity.class);
                    intent.putExtra(INTENT_KEY_DEVICE, userdevice);
                    startActivity(intent);
                }
            }
        });
    }


    //发送socket数据
    private void sendSocketData(String posStr) {
        // Set on the calling thread before the socket thread starts, so the location listener
        // skips fixes that arrive while the connection is being made.
        socketSend = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket();
                    SocketAddress socAddress = new InetSocketAddress(netDeviceWifiIP,
                            netDeviceWifiPort);
                    socket.connect(socAddress, 30000); //连接Socket
                    Logger.showLogInfo(tag, "Socket IP&Port= " + netDeviceWifiIP + ":" +
                            netDeviceWifiPort + ",wifi=" + wifiInfo + "&&pass=" + pass + " &pos str=" + posStr);
                    //如果连接上就发送数据;
                    if (socket.isConnected()) {
                        OutputStream outputStream = socket.getOutputStream();
                        C007Req c007Req = new C007Req();
                        c007Req.setHead("$SH");
                        c007Req.setCtype("800"); //类型
                        c007Req.setId((int) (Math.random() * 1000000));
                        c007Req.setSn("ff:ff:ff:ff:ff:ff");
                        C007Req.DataBean dataBean = new C007Req.DataBean();
                        dataBean.setSsid(wifiInfo);
                        dataBean.setPassword(pass);
                        dataBean.setUserid(getCurUser().getUserId());
                        dataBean.setFamilyid(getDefaultFamilyId());
                        dataBean.setPostion(posStr);
                        c007Req.setData(dataBean);
                        System.out.println("---->" + new Gson().toJson(c007Req));
                        outputStream.write((new Gson().toJson(c007Req) + "\n").getBytes("utf-8"));
                        outputStream.flush();
                        dataSend();
                        //获取返回结果
                        InputStream is = socket.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader br = new BufferedReader(isr);

                        byte[] readBytes = new byte[1024];
                        int count = is.read(readBytes);
                        String rec = new String(readBytes, 0, count, "utf-8");
                        String results = br.readLine();
                        System.out.println("-------->add net tcp response=" + results);
                        C007Resp c007Resp = null;
                        try {

                            c007Resp = new Gson().fromJson(results, C007Resp.class);

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        //第二步完成
                        netSetFinish();
                        if (c007Resp != null) {
                            C007Resp.DataBean data = c007Resp.getData();
                            if (data != null) {
                                int errcode = data.getErrcode();
                                if (errcode == 0) {
                                    //第三步由推送消息返回
                                }
                            }
                        }
                    } else {
                        //网关连接失败，请返回重试
                        handleTcpEX("网关连接失败，请返回重试！");
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                    System.out.println("socket 连接错误" + e.getMessage());
                    if (!isDataSend) {
                        //数据未成功发送
                        handleTcpEX("向网关发送数据失败，请返回重试！");
                    }
                }
            }
        };
        // Runs the gateway exchange on a new thread so the blocking connect and reads stay off the
        // main thread; posStr becomes the request's position field, and it may be empty.
        new Thread(new socketRunnable(posStr)).start();

    }

    /**
     * Posts code 4 so the error toast is shown on the main thread; it is called from the socket
     * thread.
     */
    private void handleTcpEX(String exception) {
        Message msg = new Message();
        msg.arg1 = 4;
        msg.arg2 = 0;
        msg.obj = exception;
        mHandler.sendMessage(msg);
    }

    /**
     * Background gateway exchange: connect, send the 800 request, read one reply, and on errcode 0
     * mark step two and send 801.
     */
    class socketRunnable implements Runnable {
        private String latLong;

        public socketRunnable(String latLong) {
            this.latLong = latLong;
        }

        @Override
        public void run() {
            try {
                //创建一个Socket对象，并指定服务器端的ip和端口号
                socket = new Socket(netDeviceWifiIP, netDeviceWifiPort);
                // A read that waits longer than 5 seconds throws SocketTimeoutException, which is
                // an IOException and is handled by the catch at the end.
                socket.setSoTimeout(5000);//设置超时时长为5秒，也可在创建Socket对象时指定时长

                // Auto-flush applies only to println, printf and format, so the explicit flush
                // after write is what actually sends the request.
                pw = new PrintWriter(socket.getOutputStream(), true);
                is = socket.getInputStream();
                dis = new DataInputStream(is);
                C007Req c007Req = new C007Req();
                c007Req.setHead("$SH");
                c007Req.setCtype("800"); //类型
                // Request id is a random integer from 0 to 999999.
                c007Req.setId((int) (Math.random() * 1000000));
                c007Req.setSn("ff:ff:ff:ff:ff:ff");
                C007Req.DataBean dataBean = new C007Req.DataBean();
                dataBean.setSsid(wifiInfo);
                dataBean.setPassword(pass);
                dataBean.setUserid(getCurUser().getUserId());
                dataBean.setFamilyid(getDefaultFamilyId());
                // Empty when no location was available when getLocation ran.
                dataBean.setPostion(latLong);
                c007Req.setData(dataBean);
                String s = new Gson().toJson(c007Req);
                //日志中隐藏wifi密码
                System.out.println("---->" + (TextUtils.isEmpty(pass) ? s : s.replace(pass, "***")));
                //向服务器发送一条消息
                pw.write(s);
                pw.flush();
                // Posted only after the flush succeeds, so isDataSend becomes true and step 1
                // shows at 30 percent.
                dataSend();
                //循环监听等待服务器发送的消息
                while (true) {
                    // 读取服务器端数据
                    rcvLen = dis.read(buff);
                    if (rcvLen < 0) {
                        //连接已关闭
                        return;
                    }
                    // Decodes only the rcvLen bytes just read; e.g. a 120-byte reply becomes a
                    // string built from buff[0..119].
                    rcvMsg = new String(buff, 0, rcvLen, "utf-8");
                    // 处理网关返回的字符串
                    if (!TextUtils.isEmpty(rcvMsg)) {
                        //返回信息
                        try {
                            // Assigned to the field rather than a local so that mHandler's step 2
                            // can read the sn when it starts polling.
                            c007Resp = new Gson().fromJson(rcvMsg, C007Resp.class);
                        } catch (JsonSyntaxException e) {
                            // The parse error is shown through runOnUiThread because this code
                            // runs on the socket thread.
                            final String parseError = e.getMessage();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DeviceAddProgressActivity.this, "网关返回数据错误：" + parseError, Toast.LENGTH_SHORT).show();
                                }
                            });
                            e.printStackTrace();
                        }
                        if (c007Resp != null) {
                            C007Resp.DataBean data = c007Resp.getData();
                            if (data != null) {
                                int errcode = data.getErrcode();
                                // Only errcode 0 advances the flow; a non-zero errcode leaves the
                                // screen at step one with no toast.
                                if (errcode == 0) {
                                    //第二步完成
                                    System.out.println("------>  resp=" + rcvMsg);
                                    netSetFinish();
                                    //发送801
                                    C007Req c007Req2 = new C007Req();
                                    c007Req2.setHead("$SH");
                                    c007Req2.setCtype("801"); //类型
                                    c007Req2.setId((int) (Math.random() * 1000000));
                                    c007Req2.setSn("ff:ff:ff:ff:ff:ff");
                                    C007Req.DataBean dataBean2 = new C007Req.DataBean();
                                    dataBean2.setSsid("");
                                    dataBean2.setPassword("");
                                    dataBean2.setUserid(getCurUser().getUserId());
                                    dataBean2.setFamilyid(getDefaultFamilyId());
                                    dataBean2.setPostion("");
                                    c007Req2.setData(dataBean2);
                                    String s2 = new Gson().toJson(c007Req2);
                                    System.out.println("---->801:" + new Gson().toJson(c007Req2));
                                    //向服务器发送一条消息
                                    pw.write(s2);
                                    pw.flush();
                                }

                            }
                        }
                        // Ends the thread after the first non-empty reply, whatever its errcode or
                        // parse outcome.
                        return;
                    } else {
                        System.out.println("--------->socket: 收到消息:" + rcvMsg);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                // An IOException after the 800 request went out is only printed, since isDataSend
                // is then true.
                if (!isDataSend) {
                    //数据未成功发送
                    handleTcpEX("向网关发送数据失败，请返回重试！");
                }
            }
        }
    }

    //数据发送完成
    private void dataSend() {
        // Posts step 1 at 30 percent and records that the request went out, which stops later
        // socket errors from showing a toast.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = 30;
        mHandler.sendMessage(msg);
        isDataSend = true;
    }

    //网络设置完成
    private void netSetFinish() {
        // Posts step 2 at 60 percent; it is called from the gateway reply path and from the HTTP
        // bind success.
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = 60;
        mHandler.sendMessage(msg);
    }

    //设备添加，绑定完成
    private void deviceAddFinish() {
        // Sets finish immediately so that later pushes, MQTT messages and polls are ignored, but
        // shows step 3 at 100 percent only after a 2000 ms delay.
        finish = true;
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = 100;
        mHandler.sendMessageDelayed(msg, 2000);
    }

    /**
     * MQTT entry point. For the default family and type 1 or 3, errorCode 0 decodes data into the
     * device and finishes; any other code posts a code-5 toast. Other families and types are
     * ignored.
     */
    @Override
    public void callBack(int familyId, int type, int errorCode, String errorMsg, int msgId, String data) {
        if (finish) {
            return;
        }
        // A message is matched against the user's default family, so messages for other families
        // never change this screen.
        int defaultFamilyId = getDefaultFamilyId();
        if (familyId == defaultFamilyId) {
            if (type == 1 || type == 3) {
                if (errorCode == 0) {
                    UserDeviceDetail pushDevice = getgson().fromJson(data, UserDeviceDetail.class);
                    if (pushDevice != null) {
                        userdevice = pushDevice;
                        deviceAddFinish();
                    }
                } else if (errorCode != 0) {
                    //绑定失败
                    sendAddErrorMsg("绑定失败," + errorMsg);
                }
            }
        }
    }

    /**
     * Posts code 5 with the text in obj so the toast is shown on the main thread; arg2 is left at
     * 0 because this code draws no progress.
     */
    private void sendAddErrorMsg(String errorMsg) {
        Message msg = new Message();
        msg.arg1 = 5;
        msg.obj = errorMsg;
        mHandler.sendMessage(msg);
    }

    /**
     * Path for devices that are not network devices: serializes userdevice with Gson, turns it
     * into a JSONObject, and posts it with the access token. Success marks step two, and step
     * three waits for an MQTT message or a push.
     */
    private void sendBindDevice() {
        JSONObject jsonObject = null;
        try {
            // A JSONException can only come from re-parsing Gson's output here; it is printed, and
            // no request is sent.
            jsonObject = new JSONObject(new Gson().toJson(userdevice));
            String url = IpAddress.BIND_DEVICE;
            VolleyHttps.doPOST_Json(url, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String str) {
                    //第二步完成
                    netSetFinish();
                }

                @Override
                public void onError(String e) {
                    // A bind failure only shows a toast; the progress stays where it was.
                    Toast.makeText(DeviceAddProgressActivity.this, getResources().getString(R.string.upload_data_fail), Toast.LENGTH_SHORT).show();

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    //获取地理位置
    private void getLocation() {
        // Picks the network provider over GPS, then gets a position and hands it to
        // sendSocketData. On Android 6 and later this happens only when both location permissions
        // are already granted; otherwise the permission prompt is shown.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //获得所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //网络定位
            locationProvider = LocationManager.NETWORK_PROVIDER;

        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        }
        // From API 23 (M), location permissions are granted at runtime, so both fine and coarse
        // must be granted before updates are registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(DeviceAddProgressActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(DeviceAddProgressActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                //每当定位信息发生改变时，会更新坐标
                //重新注册监听
                locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
                // A cached fix is sent immediately. With no cached fix an empty position is sent,
                // which also sets socketSend, so the listener sends nothing later.
                Location location = locationManager.getLastKnownLocation(locationProvider);
                if (location != null) {
                    //经度
                    double longitude = location.getLongitude();
                    //纬度
                    double latitude = location.getLatitude();
                    String loc = longitude + "," + latitude;
                    sendSocketData(loc);
                } else {
                    //如果未获取
                    sendSocketData("");
                }

            } else {
                //动态申请权限
                ActivityCompat.requestPermissions(DeviceAddProgressActivity.this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
            }

        } else {
            //每当定位信息发生改变时，会更新坐标
            //重新注册监听
            locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
            // Below API 23 the permissions come from install time, so the same registration and
            // send run without a check.
            Location location = locationManager.getLastKnownLocation(locationProvider);
            if (location != null) {
                //经度
                double longitude = location.getLongitude();
                //纬度
                double latitude = location.getLatitude();
                String loc = longitude + "," + latitude;
                sendSocketData(loc);
            } else {
                //如果未获取
                sendSocketData("");
            }
        }
    }

    /**
     * Handles the result of the prompt from getLocation. When both permissions are granted it
     * repeats provider selection and registration, but sends at once only when a cached fix
     * exists; otherwise the listener sends the first fix. Denial closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_CODE:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED && grantResults[1] ==
                        getPackageManager().PERMISSION_GRANTED) {

                    Toast.makeText(this, "申请权限", Toast.LENGTH_LONG).show();
                    // Catches a SecurityException thrown by the location calls; it is printed and
                    // nothing is sent.
                    try {
                        //获得所有可用的位置提供器
                        List<String> providers = locationManager.getProviders(true);
                        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                            //网络定位
                            locationProvider = LocationManager.NETWORK_PROVIDER;

                        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                            //如果是GPS
                            locationProvider = LocationManager.GPS_PROVIDER;
                        }
                        //每当定位信息发生改变时，会更新坐标
                        //重新注册监听
                        locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
                        Location location = locationManager.getLastKnownLocation(locationProvider);
                        if (location != null) {
                            //经度
                            double longitude = location.getLongitude();
                            //纬度
                            double latitude = location.getLatitude();
                            String loc = longitude + "," + latitude;
                            sendSocketData(loc);
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "缺少权限", Toast.LENGTH_LONG).show();
                    // This is Activity.finish(), which closes the screen; the finish field is not
                    // changed.
                    finish();
                }
                break;
        }
    }

    /**
     * When the screen stops, removes location updates, closes MQTT and cancels the poll timer.
     * onRestart sets up only the MQTT callback again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        //关闭mqtt接收消息接口
        if (mqttManager != null) {
            mqttManager.closeMQTT();
        }
        try {
            // The timer only exists after step 2 started polling, hence the null check.
            if (netProgressTimer != null)
                netProgressTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recreates the MQTT manager if needed and registers this activity again, since onStop closed
     * it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mqttManager == null) {
            createMqtt();
        }
        mqttManager.setMqttDataCallBack(this);
    }

    /**
     * Push entry point with the same family, type and error rules as callBack, but parsing the raw
     * JSON message here. Any missing key among familyId, type, errorCode and errMsg throws a
     * JSONException, which is printed and ignored.
     */
    @Override
    public void onMessage(String message) {
        System.out.println(finish + "------------添加设备进度 极光推送=" + message);
        if (finish) {
            System.out.println(finish + "------------添加设备进度 极光推送,进度已完成");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(message);
                int familyId = jsonObject.getInt("familyId");
                int type = jsonObject.getInt("type");
                int errorCode = jsonObject.getInt("errorCode");
                String errMsg = jsonObject.getString("errMsg");
                JSONObject data = new JSONObject();
                // A missing data key shows a toast and leaves data as an empty JSON object, which
                // is then passed on to the decode below.
                if (jsonObject.has("data"))
                    data = jsonObject.getJSONObject("data");
                else {
                    Toast.makeText(this, "接收数据错误：无data", Toast.LENGTH_SHORT).show();
                }
                int defaultFamilyId = getDefaultFamilyId();
                // Messages for other families or other types are only logged.
                if (familyId == defaultFamilyId) {
                    if (type == 1 || type == 3) {
                        if (errorCode == 0) {
                            UserDeviceDetail pushDevice = getgson().fromJson(data.toString(), UserDeviceDetail.class);
                            if (pushDevice != null) {
                                userdevice = pushDevice;
                                deviceAddFinish();
                            } else {
                                System.out.println("----------添加设备进度：设备数据为空");
                            }
                        } else if (errorCode != 0) {
                            // Here a bind error is toasted directly, not through mHandler's code 5
                            // as in callBack.
                            Toast.makeText(this, "绑定失败," + errMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        System.out.println("----------添加设备进度：非本类型消息");
                    }
                } else {
                    System.out.println("----------添加设备进度：不是本家庭");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //联网设备添加进度
    private void checkNetAddProgress(String netSn) {
        // Runs on the timer thread every 3 seconds. It GETs the progress by device sn, e.g. sn
        // "A1B2" appends "?deviceSn=A1B2" to the endpoint. A success before finish is set decodes
        // the body into the device and finishes. Once finish is set, either branch cancels the
        // timer, and errors are ignored so the next tick tries again.
        if (!finish) {
            VolleyHttps.doGET(IpAddress.CHECK_NET_ADD_PROGRESS + "?deviceSn=" + netSn, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String str) {
                    // finish is checked again because a response can arrive after another path has
                    // already finished the device.
                    if (!finish) {
                        UserDeviceDetail userDeviceDetail = getgson().fromJson(str, UserDeviceDetail.class);
                        userdevice = userDeviceDetail;
                        deviceAddFinish();
                    } else {
                        netProgressTimer.cancel();
                    }
                }

                @Override
                public void onError(String e) {

                }
            });
        } else {
            netProgressTimer.cancel();
        }

    }
}
