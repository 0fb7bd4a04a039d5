/*
 * Shows one curtain device passed in the intent under "deviceInfo", lets the user open, pause or
 * close it or drag a seek bar to a position, and can play live video from a camera bound to it.
 * Every command goes through control(), which sends it over TCP to a LAN gateway found by UDP
 * discovery, or else by HTTP POST. Replies arrive through onTcpCallBack, the MQTT onMessage or the
 * push callBack; these post status codes to the hanler toast handler and call getDeviceDetail,
 * which replaces userDeviceDetail and redraws it through initData. The camera path runs
 * initPlayerData, then getCamera, then initPlayer, and showVideo and showDefaultImg start and stop
 * playback. The MQTT and push callbacks are registered in onCreate and onRestart and cleared in
 * onStop.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.models.innernet.C004Resp;
import com.smarthome.ys.smarthomeapp.utils.MqttDataCallBack;
import com.smarthome.ys.smarthomeapp.utils.TCPControl;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.jpush.MyPushReceiver;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.TextSeekBar;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single curtain device; it also receives MQTT, TCP and push replies for commands it
 * sent.
 */
public class CurtainDetailActivity extends BaseActivity implements MqttDataCallBack, TCPControl.TCPControlCallBack, MyPushReceiver.OnJpushMsgCallBack {
    private ImageView iv_cancel;
    private TextView tv_name;
    private ImageButton ib_setting;
    private LinearLayout ll_device, ll_camera;
    private ImageButton ib_open, ib_pause, ib_close;

    /**
     * Device being shown; it is replaced wholesale by each successful getDeviceDetail, so later
     * reads see the refreshed copy.
     */
    private UserDeviceDetail userDeviceDetail;

    private TextSeekBar textSeekBar;
    /**
     * Curtain position last loaded or dragged to; it is taken from the executor's curStatus on
     * load and from the seek bar while dragging, and sent as the command value when the finger
     * lifts.
     */
    private int curtainProgeress = 0;

    /**
     * Target id for control commands and refreshes, set in onCreate only when the intent data
     * passes the validity check.
     */
    private Integer userDeviceId;
    private ImageView iv_device;
    private SurfaceView videoView;
    /**
     * Live-video player, created only after the bound camera's data has loaded; until then it
     * stays null and startPlay, stopPlay and releasePlayer do nothing.
     */
    private EZPlayer player;
    private SurfaceHolder surfaceHolder;
    /**
     * Camera bound to this curtain; it stays null until getCamera succeeds, and showVideo checks
     * it to tell "still loading" from "ready".
     */
    private Userdevice cameraDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_detail);
        userDeviceDetail = (UserDeviceDetail) getIntent().getSerializableExtra("deviceInfo");
        // The check requires at least one executor because initData reads executor 0. If it fails,
        // only a toast is shown and no views are bound or listeners registered.
        if (userDeviceDetail != null && userDeviceDetail.getUserdevice() != null &&userDeviceDetail.getExecutors()!=null&& userDeviceDetail.getExecutors().size()>0) {
            userDeviceId = userDeviceDetail.getUserdevice().getUserDeviceId();
            // The MQTT manager is created on demand, then this activity registers for MQTT and
            // push messages so replies reach onMessage and callBack.
            if(mqttManager==null){
               createMqtt();
            }
            mqttManager.setMqttDataCallBack(this);
            MyPushReceiver.setOnJpushMsgCallBack(this);
            initView();
        } else {
            Toast.makeText(this, "设备数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        iv_cancel = findViewById(R.id.curtain_detail_cancel);
        tv_name = findViewById(R.id.curtain_detail_name);
        ib_setting = findViewById(R.id.curtain_detail_setting);
        ll_device = findViewById(R.id.curtain_detail_rb_device);
        ll_camera = findViewById(R.id.curtain_detail_rb_camera);
        ib_open = findViewById(R.id.curtain_detail_open);
        ib_pause = findViewById(R.id.curtain_detail_pause);
        ib_close = findViewById(R.id.curtain_detail_close);
        textSeekBar = findViewById(R.id.curtain_detail_change_seek);

        videoView = findViewById(R.id.ecurtain_detail_video);
        iv_device = findViewById(R.id.curtain_device_img);

        // initPlayerData may start an asynchronous camera fetch, initData fills the name and seek
        // bar, and initEvent attaches listeners to the views bound above.
        initPlayerData();
        initData();
        initEvent();
    }

    private void initData() {
        tv_name.setText(userDeviceDetail.getUserdevice().getUserDeviceName());
        Executor executor = userDeviceDetail.getExecutors().get(0);
        // A null curStatus counts as 0, so a device that has reported no status shows the seek bar
        // at 0.
        Integer status = executor.getCurStatus();
        if (status == null)
            status = 0;
        curtainProgeress = status;
        textSeekBar.setProgress(curtainProgeress);
        // -1 clears all three button highlights, because the loaded status is a position rather
        // than a button command.
        resetBtnBg(-1);
    }

    private void initEvent() {
        MyClick myClick = new MyClick();
        iv_cancel.setOnClickListener(myClick);
        ib_setting.setOnClickListener(myClick);
        ll_device.setOnClickListener(myClick);
        ll_camera.setOnClickListener(myClick);
        ib_open.setOnClickListener(myClick);
        ib_pause.setOnClickListener(myClick);
        ib_close.setOnClickListener(myClick);
        // Returning false lets the seek bar still handle the drag itself. Only ACTION_UP sends a
        // command, so dragging from 20 to 60 sends one control(id, 60) on release rather than one
        // per move.
        textSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        curtainProgeress = textSeekBar.getProgress();
                        break;
                    case MotionEvent.ACTION_UP:
                        curtainProgeress = textSeekBar.getProgress();
                        control(userDeviceId, curtainProgeress);
                        break;
                }
                return false;
            }
        });
    }


    /**
     * cmd uses the same codes as control: 0 highlights close, 100 open, 101 pause, and -1 clears
     * all. Any other value, such as a seek position of 45, leaves the backgrounds as they were,
     * while a seek position of exactly 0 or 100 highlights close or open just as the buttons do.
     */
    private void resetBtnBg(int cmd) {
        if (cmd == 0) {
            ib_close.setBackgroundResource(R.mipmap.curtain_close_select);
            ib_pause.setBackgroundResource(R.mipmap.curtain_pause_unselect);
            ib_open.setBackgroundResource(R.mipmap.curtain_open_unselect);
        } else if (cmd == 100) {
            ib_close.setBackgroundResource(R.mipmap.curtain_close_unselect);
            ib_pause.setBackgroundResource(R.mipmap.curtain_pause_unselect);
            ib_open.setBackgroundResource(R.mipmap.curtain_open_select);
        } else if (cmd == 101) {
            ib_close.setBackgroundResource(R.mipmap.curtain_close_unselect);
            ib_pause.setBackgroundResource(R.mipmap.curtain_pause_select);
            ib_open.setBackgroundResource(R.mipmap.curtain_open_unselect);
        } else if (cmd == -1) {
            ib_close.setBackgroundResource(R.mipmap.curtain_close_unselect);
            ib_pause.setBackgroundResource(R.mipmap.curtain_pause_unselect);
            ib_open.setBackgroundResource(R.mipmap.curtain_open_unselect);
        }
    }

    /**
     * One listener serves all seven views and dispatches on view id. The open, pause and close
     * buttons send the fixed codes 100, 101 and 0 through control.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.curtain_detail_cancel:
                    finish();
                    break;
                case R.id.curtain_detail_setting:
                    Intent intent = new Intent(CurtainDetailActivity.this, DeviceSettingActivity.class);
                    // Passes the current detail, which may already be a refreshed copy rather than
                    // the one from the intent.
                    intent.putExtra(DeviceSettingActivity.INTENT_KEY, userDeviceDetail);
                    intent.putExtra(DeviceSettingActivity.INTENT_TYPE_KEY, userDeviceDetail.getUserdevice().getDeviceType());
                    startActivity(intent);
                    break;
                case R.id.curtain_detail_rb_device:
                    showDefaultImg();
                    break;
                case R.id.curtain_detail_rb_camera:
                    showVideo();
                    break;
                case R.id.curtain_detail_open:
                    control(userDeviceId, 100);
                    break;
                case R.id.curtain_detail_pause:
                    control(userDeviceId, 101);
                    break;
                case R.id.curtain_detail_close:
                    control(userDeviceId, 0);
                    break;
            }
        }
    }


    //摄像头相关信息
    private void initPlayerData() {
        // If the camera is not yet known and the curtain has a bound device id, it is fetched
        // asynchronously and getCamera's success handler calls initPlayer. If no id is bound, no
        // player is ever created.
        if (cameraDevice == null) {
            Userdevice userdevice = userDeviceDetail.getUserdevice();
            Integer bindDeviceId = userdevice.getBindDeviceId();
            if (bindDeviceId != null) {
                getCamera(bindDeviceId);
            }
        } else {
            initPlayer();
        }

    }

    //显示默认界面
    private void showDefaultImg() {
        // Switches back to the device picture and stops any stream on a background thread.
        isShowVideo = false;
        videoView.setVisibility(View.GONE);
        iv_device.setVisibility(View.VISIBLE);
        stopPlay();
    }

    //显示视频界面, 先判断,在加载视频
    boolean isShowVideo = false;

    /**
     * The video surface is shown even when no camera is available; the toast then says whether no
     * camera is bound or the camera data has not loaded yet.
     */
    private void showVideo() {
        isShowVideo = true;
        videoView.setVisibility(View.VISIBLE);
        iv_device.setVisibility(View.GONE);
        Userdevice userdevice = userDeviceDetail.getUserdevice();
        Integer bindDeviceId = userdevice.getBindDeviceId();
        if (bindDeviceId != null) {
            if (cameraDevice == null) {
                Toast.makeText(this, "摄像头数据未加载完成", Toast.LENGTH_SHORT).show();
            } else {
                startPlay();
            }
        } else {
            Toast.makeText(this, "该设备未绑定摄像头", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Camera channel number passed to createPlayer.
     */
    int cameraNo = 1;//默认摄像头1

    /**
     * The device serial comes from the camera's productCode and the verify code from its
     * attribute. The player is attached to the surface only once the surface exists, which happens
     * after showVideo makes videoView visible, and it is detached again in surfaceDestroyed so it
     * keeps no destroyed surface.
     */
    private void initPlayer() {
        final String deviceSerial = cameraDevice.getProductCode();
        final String verifyCode = cameraDevice.getAttribute();
        player = EZOpenSDK.getInstance().createPlayer(deviceSerial, cameraNo);
        player.setHandler(playerHandler);
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                System.out.println("ys-----surfaceCreated");
                if (player != null) {
                    player.setSurfaceHold(holder);
                    player.setPlayVerifyCode(verifyCode);
                }
                surfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                System.out.println("ys-----surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                System.out.println("ys-----surfaceDestroyed");
                if (player != null) {
                    player.setSurfaceHold(null);
                }
                surfaceHolder = null;
            }
        });
    }

    /**
     * Created on the thread that builds the activity, so player events arrive on the UI thread
     * where toasts can be shown.
     */
    Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On a play failure the SDK's description text is shown to the user.
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL:
                    ErrorInfo errorinfo = (ErrorInfo) msg.obj;
                    int errorCode = errorinfo.errorCode;
                    String moduleCode = errorinfo.moduleCode;
                    String description = errorinfo.description;
                    String sulution = errorinfo.sulution;
                    Toast.makeText(CurtainDetailActivity.this, description, Toast.LENGTH_SHORT).show();
                    break;
                case EZConstants.EZRealPlayConstants.MSG_VIDEO_SIZE_CHANGED:
                    // The size arrives as a "width:height" string, e.g. "1280:720" parses to 1280
                    // and 720; malformed text is caught and only logged.
                    try {
                        String msgobj = (String) msg.obj;
                        String[] wh = msgobj.split(":");
                        int w = Integer.parseInt(wh[0]);
                        int h = Integer.parseInt(wh[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * The SDK call runs on a new thread so that starting the stream does not block the UI thread.
     */
    private void startPlay() {
        if (player != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    player.startRealPlay();
                }
            }).start();
        }

    }

    /**
     * Stopping also runs off the UI thread and does nothing before a player exists.
     */
    private void stopPlay() {
        if (player != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    player.stopRealPlay();
                }
            }).start();
        }

    }

    /**
     * Releasing the player runs off the UI thread, like starting and stopping it.
     */
    private void releasePlayer() {
        if (player != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    player.release();
                }
            }).start();
        }
    }


    /**
     * Id of the last MQTT or push message handled, shared by callBack and onMessage so that one
     * message delivered by both channels is handled once. Only the latest id is kept: ids 5, 5
     * handle one message, but 5, 6, 5 handle all three.
     */
    private int savedMsgId = 0;

    @Override
    public void callBack(int familyId, int type, int errorCode, String errorMsg, int msgId, String data) {
        int defaultFamilyId = getDefaultFamilyId();
        if (familyId == defaultFamilyId) {
            if (type == 4) {
                if (errorCode == 0) {
                    UserDeviceDetail pushDetail = getgson().fromJson(data, UserDeviceDetail.class);
                    if (pushDetail != null) {
                        Userdevice userdevice = pushDetail.getUserdevice();
                        if (userdevice != null) {
                            Integer userDeviceId = userdevice.getUserDeviceId();
                            if (userDeviceId != null && userDeviceId.intValue() == userDeviceDetail.getUserdevice().getUserDeviceId().intValue()) {
                            }
                        }
                    }
                } else {
                    sendHandler(3);
                }
            } else if (type == 7) {
                if (savedMsgId == msgId) {
                    System.out.println("---->重复的消息id");
                } else {
                    savedMsgId = msgId;
                    Userdevice userdevice = getgson().fromJson(data, Userdevice.class);
                    if (userdevice != null) {
                        Integer userDeviceId = userdevice.getUserDeviceId();
                        if (userDeviceId != null && userDeviceId.intValue() == userDeviceDetail.getUserdevice().getUserDeviceId().intValue()) {
                            //如果是当前设备,刷新设备信息
                            sendHandler(0);
                            getDeviceDetail(userdevice.getUserDeviceId());
                        }
                    }
                }
            } else {
                sendHandler(4);
            }
        }
    }


    @Override
    public void onMessage(String message) {
        System.out.println("------->curtain control device onMessage");
        JSONObject dataJson = null;
        try {
            JSONObject jsonObject = new JSONObject(message);
            int familyId = jsonObject.getInt("familyId");
            int type = jsonObject.getInt("type");
            int errorCode = jsonObject.getInt("errorCode");
            String errMsg = jsonObject.getString("errMsg");
            int msgId = jsonObject.getInt("msgId");

            if (savedMsgId == msgId) {
                System.out.println("---->重复的消息id");
            } else {
                savedMsgId = msgId;
                // When "data" is missing, a toast is shown and an empty object is parsed instead,
                // so the rest of the flow still runs.
                dataJson = new JSONObject();
                if (jsonObject.has("data")) {
                    dataJson = jsonObject.getJSONObject("data");
                } else {
                    Toast.makeText(this, "命令执行完毕数据错误", Toast.LENGTH_SHORT).show();
                }
                int defaultFamilyId = getDefaultFamilyId();
                if (familyId == defaultFamilyId) {
                    if (type == 7) {
                        if (errorCode == 0) {
                            Userdevice pushDevice = new Gson().fromJson(dataJson.toString(), Userdevice.class);
                            if (userDeviceDetail.getUserdevice().getUserDeviceId().equals(pushDevice.getUserDeviceId())) {
                                sendHandler(0);
                                getDeviceDetail(pushDevice.getUserDeviceId());
                            }
                        } else {
                            // The device's error code goes straight to sendHandler, so hanler's
                            // mapping picks the toast; codes outside 0 to 3 show the generic
                            // failure.
                            sendHandler(errorCode);
                        }
                    } else {
                        System.out.println("----------执行命令反馈：类型错误：" + type);
                    }
                } else {
                    System.out.println("----------行命令反馈：不是本家庭");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTcpCallBack(String data) {
        // Reply to a LAN TCP command: errcode 0 posts code 2 and refreshes the device, another
        // errcode is posted as is, and a null parse posts 1.
        C004Resp c004Resp = getgson().fromJson(data, C004Resp.class);
        if (c004Resp != null) {
            int errcode = c004Resp.getData().getErrcode();
            if (errcode == 0) {
                sendHandler(2);
                //如果控制成功,则重新获取设备详情
                getDeviceDetail(userDeviceDetail.getUserdevice().getUserDeviceId());
            } else {
                sendHandler(errcode);
            }
        } else {
            sendHandler(1);
        }
    }

    /**
     * Maps status codes to toasts: 0 control succeeded, 1 failed with an empty reply, 2 command
     * sent, 3 sending failed, and any other value the generic failure.
     */
    Handler hanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1 = msg.arg1;
            if (arg1 == 0) {
                Toast.makeText(CurtainDetailActivity.this, "控制成功", Toast.LENGTH_SHORT).show();
            } else if (arg1 == 1) {
                Toast.makeText(CurtainDetailActivity.this, "控制失败,返回数据为空", Toast.LENGTH_SHORT).show();
            } else if (arg1 == 2) {
                Toast.makeText(CurtainDetailActivity.this, "命令下发成功", Toast.LENGTH_SHORT).show();
            } else if (arg1 == 3) {
                Toast.makeText(CurtainDetailActivity.this, "命令下发失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CurtainDetailActivity.this, "控制失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Posts at the front of the queue so the toast appears before other pending messages. Because
     * hanler is bound to the UI thread, the MQTT, TCP and push callbacks can call this from any
     * thread.
     */
    private void sendHandler(int arg1) {
        Message msg = new Message();
        msg.arg1 = arg1;
        hanler.sendMessageAtFrontOfQueue(msg);
    }

    //根据设备id,获取详情
    private void getDeviceDetail(int deviceId) {
        // GET with the user's access token. On success the response replaces userDeviceDetail and
        // initData redraws the name and seek bar from it; a null parse shows a toast instead.
        String url = IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + deviceId;
        VolleyHttps.doGET(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                userDeviceDetail = getgson().fromJson(str, UserDeviceDetail.class);
                if (userDeviceDetail != null) {
                    initData();
                } else {
                    Toast.makeText(CurtainDetailActivity.this, "数据获取为空", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String e) {
            }
        });
    }

    private void getCamera(Integer cameraId) {
        // Uses the same detail endpoint with the camera's id. On success it stores the camera and
        // creates the player, so video becomes playable only after this reply.
        String url = IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + cameraId;
        VolleyHttps.doGET(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                UserDeviceDetail cameraDetail = getgson().fromJson(str, UserDeviceDetail.class);
                if (cameraDetail != null && cameraDetail.getUserdevice() != null) {
                    cameraDevice = cameraDetail.getUserdevice();
                    initPlayer();
                } else {
                    Toast.makeText(CurtainDetailActivity.this, "未获取到该设备", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String e) {
            }
        });
    }
    //先判断是否启用了UDP,如果启用了,则查找在局域网内的udp设备,有就走tcp,没有就走http

    private void control(int deviceId, int cmd) {
        // Button highlights change before the command is sent, so the UI reacts even before a
        // reply arrives.
        resetBtnBg(cmd);
        if (enableUDP) {
            Integer netDeviceId = userDeviceDetail.getUserdevice().getNetDeviceId();
            // netUdpMap is keyed by the gateway id as a string, e.g. 12 becomes "12"; its value is
            // used as the TCP host on port 9090, and the reply comes back through onTcpCallBack.
            if (netUdpMap.containsKey(netDeviceId + "")) {
                TCPControl tcpControl = new TCPControl();
                tcpControl.setTcpControlCallBack(this);
                tcpControl.control(netUdpMap.get(netDeviceId + ""), 9090, userDeviceDetail, 0, null, cmd + "");
            } else {
                //如未找到UDP设备,则通过http请求
                String url = IpAddress.DEVICE_CONTROL_V2 + "?deviceId=" + deviceId + "&" + "cmd=" + cmd;
                VolleyHttps.doPost(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String str) {
                        Toast.makeText(CurtainDetailActivity.this, "命令下发成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String e) {
                        Toast.makeText(CurtainDetailActivity.this, "命令下发失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            //如果没有启用,直接通过http请求
            String url = IpAddress.DEVICE_CONTROL_V2 + "?deviceId=" + deviceId + "&" + "cmd=" + cmd;
            VolleyHttps.doPost(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String str) {
                    Toast.makeText(CurtainDetailActivity.this, "命令下发成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String e) {
                    Toast.makeText(CurtainDetailActivity.this, "命令下发失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    protected void onRestart() {

        // Registers again the callbacks cleared in onStop and refetches the device, since its
        // state may have changed while the screen was stopped.
        super.onRestart();
        mqttManager.setMqttDataCallBack(this);
        MyPushReceiver.setOnJpushMsgCallBack(this);
        getDeviceDetail(userDeviceId);
    }

    //取消mqtt和推送回调
    @Override
    protected void onStop() {
        super.onStop();
        // Clearing both callbacks stops replies from reaching this activity while it is not
        // visible.
        mqttManager.setMqttDataCallBack(null);
        MyPushReceiver.setOnJpushMsgCallBack(null);
    }

    @Override
    protected void onDestroy() {
        // The player is released on a background thread, as with stopPlay.
        super.onDestroy();
        // 释放播放器资源
        releasePlayer();
    }


}
