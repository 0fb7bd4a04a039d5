/*
 * Shows one user device's executors, which are window motors, as a control list, an animated
 * window picture and an optional live camera view, and sends open, close and pause commands to
 * them. onCreate reads the serialized UserDeviceDetail from the intent, refetches it when it
 * carries a user device, builds the views and window panes, and registers for MQTT and push
 * results. controlExecutor and stopControl set executor flags at once, start pane animations
 * through startGif, and dispatch through control or controlSingle, either over TCP to a local
 * address from netUdpMap or as an HTTP POST. Results arrive through callBack, onMessage or
 * onTcpCallBack, which queue a toast and then either refetch the detail or roll back executor
 * flags using the shared isControlAll, controlIndex and lastControlCmd fields. The camera player
 * exists only after the bound camera's detail is fetched, and it is started, stopped and released
 * on background threads.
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
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.ExecuteDeviceGridAdapter;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.models.innernet.C004Resp;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.MqttDataCallBack;
import com.smarthome.ys.smarthomeapp.utils.Rotate3dAnimation;
import com.smarthome.ys.smarthomeapp.utils.TCPControl;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.jpush.MyPushReceiver;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three interfaces let this one instance receive MQTT messages, local TCP replies and push
 * results; callBack, onMessage and onTcpCallBack turn each kind into the same toast-and-refresh
 * handling.
 */
public class ExecuteDeviceDetailActivity extends BaseActivity implements MqttDataCallBack, TCPControl.TCPControlCallBack, MyPushReceiver.OnJpushMsgCallBack {

    private ImageView iv_cancel;
    private SwitchButton sb_openAll;
    private ImageButton ibtn_setting;
    private SurfaceView videoView;
    private LinearLayout rbtn_device;
    private ImageView iv_device;
    private TextView tv_device;
    private LinearLayout rbtn_camera;
    private ImageView iv_camera;
    private TextView tv_camera;

    private String videoPath = "";
    private ListView deviceGrid;

    private  UserDeviceDetail userDeviceDetail;

    private ExecuteDeviceGridAdapter executeDeviceGridAdapter;
    private TCPControl tcpControl;

    /**
     * Copied from enableUDP in onCreate; when true, control and controlSingle try a local TCP
     * connection before falling back to HTTP.
     */
    private boolean useTcp = false;
    /**
     * Last message id accepted by callBack (type 7) or onMessage, shared by both; a message is
     * dropped only when its id equals this value, so ids 5, 5 drop the second while 5, 6, 5
     * process all three.
     */
    private int savedMsgId = 0;

    private LinearLayout ll_controlAll;
    private ImageView iv_bg;
    private LinearLayout ll_window;
    /**
     * Filled by getCamera from the bound camera's detail; while it is null no player exists and
     * showVideo refuses to play.
     */
    private Userdevice cameraDevice;

    private RelativeLayout rl_window;

    Map<String, byte[]> gifCache = new HashMap<>();
    boolean isShowVideo = false;
    /**
     * Channel number handed to EZOpenSDK.createPlayer together with the camera's product code.
     */
    int cameraNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: userDeviceDetail must be read before initView, whose helpers
        // initPlayerData and initData read it, and initWindowInfo must follow initView because it
        // resizes iv_bg and ll_window.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.execute_device_detail_new);
        userDeviceDetail = (UserDeviceDetail) getIntent().getSerializableExtra("deviceInfo");
        // Without a user device no refetch is possible, so the intent's executors are just flagged
        // as initial; otherwise getDeviceDetail with isInit true replaces the detail and reruns
        // initData when the reply arrives.
        if (userDeviceDetail == null || userDeviceDetail.getUserdevice() == null) {
            List<Executor> executors = userDeviceDetail.getExecutors();
            if(executors != null && executors.size() > 0){
                for(Executor e:executors){
                    e.setInit(true);
                }
            }else{
                Toast.makeText(this,"没有可控设备",Toast.LENGTH_SHORT).show();
            }
        } else {
            getDeviceDetail(userDeviceDetail.getUserdevice().getUserDeviceId(),true);
        }
        // initData runs here with the intent's copy first, so the list shows something before the
        // server reply lands.
        initView();
        initWindowInfo();
        // mqttManager comes from BaseActivity; it is created on demand and this activity is
        // re-registered as its callback, which onRestart repeats after onPause has closed MQTT.
        if (mqttManager == null) {
            createMqtt();
        }
        mqttManager.setMqttDataCallBack(this);
        MyPushReceiver.setOnJpushMsgCallBack(this);
        String sn = userDeviceDetail.getUserdevice().getNetDeviceSn();
        // useTcp follows enableUDP exactly: true enables the local TCP path, false forces HTTP.
        if(enableUDP){
            useTcp = true;
        }else{
            useTcp = false;
        }
    }


    /**
     * Binds the views, then wires listeners, requests the camera and fills the executor list, in
     * that order, so every listener exists before data can trigger UI changes.
     */
    private void initView() {
        iv_cancel = findViewById(R.id.execute_device_detail_cancel);
        ibtn_setting = findViewById(R.id.execute_device_detail_setting);
        videoView = findViewById(R.id.execute_device_detail_video);
        rbtn_device = findViewById(R.id.execute_device_detail_rb_device);
        iv_device = findViewById(R.id.execute_device_xiaoguotu_icon);
        tv_device = findViewById(R.id.execute_device_xiaoguotu_text);
        rbtn_camera = findViewById(R.id.execute_device_detail_rb_camera);
        iv_camera = findViewById(R.id.execute_device_shexiangtou_icon);
        tv_camera = findViewById(R.id.execute_device_shexiangtou_text);
        deviceGrid = findViewById(R.id.execute_device_detail_device_grid);
        sb_openAll = findViewById(R.id.execute_device_detail_open_all);

        ll_controlAll = findViewById(R.id.window_detail_control_all_ll);
        TextView controlAllText = findViewById(R.id.window_control_all_tv);

        iv_bg = findViewById(R.id.window_bg);
        ll_window = findViewById(R.id.window_ll);

        rl_window = findViewById(R.id.rl_window);

        initEvent();
        initPlayerData();
        initData();
    }

    /**
     * Switching to the window picture stops the camera stream and re-applies each pane's resting
     * position through resetStatus with zero-length animations.
     */
    private void showDefaultImg(){
        isShowVideo = false;
        videoView.setVisibility(View.GONE);
        rl_window.setVisibility(View.VISIBLE);
        stopPlay();
        resetStatus();
    }

    /**
     * Playback only starts when the device has a bound camera and its detail has already arrived;
     * without a bind id only the visibility switch happens.
     */
    private void showVideo(){
        isShowVideo = true;
        videoView.setVisibility(View.VISIBLE);
        rl_window.setVisibility(View.GONE);
        Userdevice userdevice = userDeviceDetail.getUserdevice();
        Integer bindDeviceId = userdevice.getBindDeviceId();
        if(bindDeviceId != null){
            if(cameraDevice == null){
                Toast.makeText(this,"摄像头数据未加载完成",Toast.LENGTH_SHORT).show();
            }else{
                startPlay();
            }
        }
    }

    private EZPlayer player;
    private SurfaceHolder surfaceHolder;

    /**
     * On the first call cameraDevice is null, so this only fires getCamera, whose success callback
     * builds the player; until then startPlay and stopPlay do nothing.
     */
    private void initPlayerData(){
        if(cameraDevice == null){
            Userdevice userdevice = userDeviceDetail.getUserdevice();
            Integer bindDeviceId = userdevice.getBindDeviceId();
            if(bindDeviceId != null){
                getCamera(bindDeviceId);
            }
        }else{
            initPlayer();
        }
    }

    private void initPlayer(){
        if(cameraDevice != null){
            // The camera's product code serves as the SDK device serial and its attribute as the
            // stream verify code.
            final String deviceSerial = cameraDevice.getProductCode();
            final String verifyCode = cameraDevice.getAttribute();
            player = EZOpenSDK.getInstance().createPlayer(deviceSerial, cameraNo);
            player.setHandler(playerHandler);
            surfaceHolder = videoView.getHolder();
            // The surface may be created after the player, so the holder and verify code are
            // attached when the surface appears and detached when it is destroyed, keeping the
            // player off a dead surface.
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    System.out.println("ys-----surfaceCreated");
                    if(player != null){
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
                    if(player != null){
                        player.setSurfaceHold(null);
                    }
                    surfaceHolder = null;
                }
            });
        }
    }


    /**
     * Receives EZPlayer status messages on the thread that created the activity, so the toast
     * below can be shown directly.
     */
    Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 播放出错，提示错误描述
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL:
                    ErrorInfo errorinfo = (ErrorInfo) msg.obj;
                    int errorCode = errorinfo.errorCode;
                    String moduleCode = errorinfo.moduleCode;
                    String description = errorinfo.description;
                    String sulution = errorinfo.sulution;

                    Toast.makeText(ExecuteDeviceDetailActivity.this, description, Toast.LENGTH_SHORT).show();
                    break;
                // 消息内容格式为 "宽:高"
                case EZConstants.EZRealPlayConstants.MSG_VIDEO_SIZE_CHANGED:
                    try {
                        // For example "1280:720" splits into width 1280 and height 720; a
                        // malformed string throws inside the try and is only printed.
                        String resolution = (String) msg.obj;
                        String[] strings = resolution.split(":");
                        int width = Integer.parseInt(strings[0]);
                        int height = Integer.parseInt(strings[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each call starts a new thread that runs startRealPlay and then openSound in that order;
     * nothing happens while the player is null.
     */
    private void startPlay(){
        if(player != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    player.startRealPlay();
                    player.openSound();
                }
            }).start();
        }
    }

    /**
     * Stops the stream on a new thread; called when switching to the window picture and from
     * onPause.
     */
    private void stopPlay(){
        if(player != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    player.stopRealPlay();
                }
            }).start();
        }
    }

    /**
     * Releases the SDK player on a new thread; called from onDestroy.
     */
    private void releasePlayer(){
        if(player != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    player.release();
                }
            }).start();
        }
    }

    // 设备数据显示
    private void initData() {
        // Rebuilds the executor list from userDeviceDetail after clearing the flags of whichever
        // executors the last command touched; a null or empty executor list only shows a toast.
        if(userDeviceDetail.getExecutors() != null ){
            if(userDeviceDetail.getExecutors().size() > 0){
                // The control-all row appears only with two or more executors: one executor hides
                // it, two or more show it.
                if (userDeviceDetail.getExecutors().size() < 2) {
                    ll_controlAll.setVisibility(View.GONE);
                } else {
                    ll_controlAll.setVisibility(View.VISIBLE);
                }
                if (userDeviceDetail.getUserdevice() == null) {
                    Toast.makeText(this, "设备数据错误", Toast.LENGTH_SHORT).show();
                } else {
                    Integer userDeviceId = userDeviceDetail.getUserdevice().getUserDeviceId();
                    // A null, zero or negative user device id is treated as bad data and the list
                    // is not built.
                    if (userDeviceId == null || userDeviceId <= 0) {
                        Toast.makeText(this, "设备数据错误", Toast.LENGTH_SHORT).show();
                    } else {
                        List<Executor> executors = userDeviceDetail.getExecutors();
                        // After a group command every executor gets its moving flags cleared,
                        // controlRes true and the last command copied, and isControlAll is reset
                        // so the next refresh does not repeat this.
                        if(isControlAll){
                            for(Executor e:executors){
                                e.setClosing(false);
                                e.setOpening(false);
                                e.setPause(false);
                                e.setControlRes(true);
                                e.setLastCommand(lastControlCmd);
                            }
                            isControlAll = false;
                        }else if(controlIndex != -1 && executors.size() > controlIndex){
                            Executor executor = executors.get(controlIndex);
                            executor.setClosing(false);
                            executor.setOpening(false);
                            executor.setPause(false);
                            executor.setControlRes(true);
                            executor.setLastCommand(lastControlCmd);
                        }
                        // The switch state is recomputed before the adapter so the header matches
                        // the statuses the list will show.
                        initControlAllStatus();

                        // A new adapter is built each time because getDeviceDetail may have
                        // replaced userDeviceDetail with a new object that the old adapter does
                        // not hold.
                        executeDeviceGridAdapter = new ExecuteDeviceGridAdapter(userDeviceDetail, this);
                        deviceGrid.setAdapter(executeDeviceGridAdapter);
                    }
                }
            }else{
                Toast.makeText(this,"没有可控设备",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,"没有可控设备",Toast.LENGTH_SHORT).show();
        }
    }

    int deviceOpenStatus = 0;

    /**
     * Sets deviceOpenStatus to 100 if any executor has a non-null, non-zero status and to 0
     * otherwise, skipping null statuses; for example [null, 0, 50] gives 100 and [null, 0] gives
     * 0.
     */
    private void initControlAllStatus() {
        List<Executor> executors = userDeviceDetail.getExecutors();
        deviceOpenStatus = 0;
        for (Executor e : executors) {
            if(e.getCurStatus() == null){
                continue;
            }
            if (e.getCurStatus()!=0) {
                deviceOpenStatus = 100;
                break;
            }
        }
        System.out.println("----status="+ deviceOpenStatus+"");
        // Clearing the pressed flag first makes the check-change listener treat the following
        // setChecked as a programmatic update, so no command is sent.
        sb_openAll.setIsPressed(false);
        if (deviceOpenStatus == 0) {
            sb_openAll.setChecked(false);
        } else {
            sb_openAll.setChecked(true);
        }
    }

    private void initDeviceData(){
        rl_window.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
    }

    private void refreshPauseAll(){

    }

    /**
     * 监听
     */
    private void initEvent() {
        MyClickListener myClickListener = new MyClickListener();
        iv_cancel.setOnClickListener(myClickListener);
        ibtn_setting.setOnClickListener(myClickListener);
        sb_openAll.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // isPressed tells a user toggle from setChecked in initControlAllStatus; only a
                // user toggle sends a group command, 100 to open when checked and 0 to close when
                // unchecked.
                if (sb_openAll.isPressed()) {
                    System.out.println("--------->check change:" + isChecked);
                    controlExecutor(userDeviceDetail.getUserdevice().getUserDeviceId(), CONTROL_TYPE_ALL, (isChecked ? 100 : 0), 0);
                    // The result handlers read isControlAll to decide whether to update every
                    // executor or only the one at controlIndex.
                    isControlAll = true;
                } else {
                    System.out.println("---->set value");
                }
            }
        });

        sb_openAll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Marks the switch as user-pressed before its check change fires; returning false
                // lets the switch still process the touch itself.
                if (!sb_openAll.isPressed()) {
                    sb_openAll.setIsPressed(true);
                }
                return false;
            }
        });

        // Highlights the device tab, greys the camera tab and shows the window picture in place of
        // the video.
        rbtn_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbtn_device.setBackgroundResource(R.drawable.execute_device_type_select_bg);
                iv_device.setImageResource(R.mipmap.xiaoguotu_select_icon);
                tv_device.setTextColor(getResources().getColor(R.color.white));

                rbtn_camera.setBackgroundResource(R.drawable.circle_white_bg);
                iv_camera.setImageResource(R.mipmap.shexiangtou_unselect_icon);
                tv_camera.setTextColor(getResources().getColor(R.color.execute_device_text_grey));

                showDefaultImg();
            }
        });

        // Highlights the camera tab, greys the device tab and switches to the live video.
        rbtn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbtn_device.setBackgroundResource(R.drawable.circle_white_bg);
                iv_device.setImageResource(R.mipmap.xiaoguotu_unselect_icon);
                tv_device.setTextColor(getResources().getColor(R.color.execute_device_text_grey));

                rbtn_camera.setBackgroundResource(R.drawable.execute_device_type_select_bg);
                iv_camera.setImageResource(R.mipmap.shexiangtou_select_icon);
                tv_camera.setTextColor(getResources().getColor(R.color.white));

                showVideo();
            }
        });

    }

    /**
     * Handles the cancel button, which finishes the activity, and the settings button, which opens
     * DeviceSettingActivity with the detail and its device type.
     */
    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.execute_device_detail_cancel:
                    finish();
                    break;
                case R.id.execute_device_detail_setting:
                    Intent intent = new Intent(ExecuteDeviceDetailActivity.this, DeviceSettingActivity.class);
                    intent.putExtra(DeviceSettingActivity.INTENT_KEY, userDeviceDetail);
                    intent.putExtra(DeviceSettingActivity.INTENT_TYPE_KEY, userDeviceDetail.getUserdevice().getDeviceType());
                    startActivity(intent);
                    break;
            }
        }
    }
    //控制

    private boolean isControlAll = false;
    /**
     * CONTROL_TYPE_* selects group or single control in controlExecutor and stopControl;
     * LAST_CMD_* values are stored on executors and in lastControlCmd.
     */
    public static final int CONTROL_TYPE_SINGLE = 1;
    public static final int CONTROL_TYPE_ALL = 2;
    public static final int LAST_CMD_OPEN = 1;
    public static final int LAST_CMD_CLOSE = 2;
    public static final int LAST_CMD_PAUSE = 3;
    /**
     * Set true by controlExecutor and false when a result arrives or stopControl runs.
     */
    private boolean isControl = false;

    /**
     * Index of the executor targeted by the last single command; -1 until the first one,
     * overwritten by later single commands and left unchanged by group commands.
     */
    private int controlIndex = -1;

    /**
     * Maps arg1 to a toast: 0 success, 1 empty reply, 2 command delivered, 3 delivery failed, any
     * other value generic failure.
     */
    Handler hanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1 = msg.arg1;
            if (arg1 == 0) {
                Toast.makeText(ExecuteDeviceDetailActivity.this, "控制成功", Toast.LENGTH_SHORT ).show();
            } else if(arg1 == 1){
                Toast.makeText(ExecuteDeviceDetailActivity.this, "控制失败,返回数据为空", Toast.LENGTH_SHORT ).show();
            } else if(arg1 == 2){
                Toast.makeText(ExecuteDeviceDetailActivity.this, "命令下发成功", Toast.LENGTH_SHORT ).show();
            } else if(arg1 == 3){
                Toast.makeText(ExecuteDeviceDetailActivity.this, "命令下发失败", Toast.LENGTH_SHORT ).show();
            }else {
                Toast.makeText(ExecuteDeviceDetailActivity.this, "控制失败", Toast.LENGTH_SHORT ).show();
            }
        }
    };

    /**
     * Last command type sent (open, close or pause), copied onto executors when the result
     * arrives; -1 before any command.
     */
    private int lastControlCmd =  -1;

    private Map<String,Boolean> isControlMap = new HashMap<>();

    /**
     * Queued at the front so the toast comes before other messages waiting on this handler; raw
     * error codes are passed through too, so a code of 1, 2 or 3 shows that code's toast and any
     * other nonzero one the generic failure.
     */
    private void sendHandler(int arg1 ){
        Message msg = new Message();
        msg.arg1 = arg1;
        hanler.sendMessageAtFrontOfQueue(msg );
    }

    @Override
    public void callBack(int familyId,int type, int errorcode, String errmsg,int msgId, String data) {
        System.out.println("------->control device callback id="+msgId );
        int defaultFamilyId = getDefaultFamilyId();
        if (familyId != defaultFamilyId) {
            return;
        }
        if(type == 4){
            if(errorcode == 0){
                UserDeviceDetail pushDetail = getgson().fromJson(data, UserDeviceDetail.class);
                if(pushDetail != null){
                    Userdevice userdevice = pushDetail.getUserdevice();
                    if(userdevice != null){
                        Integer userDeviceId = userdevice.getUserDeviceId();
                        if(userDeviceId != null) {
                            if (userDeviceId.intValue() == userDeviceDetail.getUserdevice().getUserDeviceId().intValue()) {
                            }
                        }
                    }
                }
            }else{
                sendHandler(3);
                for(Executor e:userDeviceDetail.getExecutors()){
                    e.setOpening(false);
                    e.setClosing(false);
                }
                executeDeviceGridAdapter = new ExecuteDeviceGridAdapter(userDeviceDetail, this);
                deviceGrid.setAdapter(executeDeviceGridAdapter);
                resetStatus();
            }
        }else if(type == 7){
            // Duplicate filter shared with onMessage, so the same result delivered twice in a row
            // by either channel is handled once.
            if(savedMsgId != msgId){
                savedMsgId = msgId;
            }else{
                System.out.println("---->重复的消息id:"+savedMsgId);
                return;
            }
            if (errorcode == 0) {
                Userdevice userdevice = getgson().fromJson(data, Userdevice.class);
                if (userdevice == null) {
                } else {
                    Integer userDeviceId = userdevice.getUserDeviceId();
                    if (userDeviceId == null) {
                    } else {
                        // Comparing intValue avoids comparing Integer objects by identity.
                        if (userDeviceId.intValue() == userDeviceDetail.getUserdevice().getUserDeviceId().intValue()) {
                            // 控制成功
                            isControl = false;
                            sendHandler(0);
                            getDeviceDetail(userDeviceId,false);
                        }
                    }
                }
            } else {
                List<Executor> executors = userDeviceDetail.getExecutors();
                isControl = false;
                if (isControlAll) {
                    for (Executor e : executors) {
                        e.setClosing(false);
                        e.setOpening(false);
                        e.setPause(false);
                        e.setControlRes(false);
                        e.setLastCommand(lastControlCmd);
                    }
                    isControlAll = false;
                }else if(controlIndex != -1){
                    Executor executor = executors.get(controlIndex);
                    executor.setClosing(false);
                    executor.setOpening(false);
                    executor.setPause(false);
                    executor.setControlRes(false);
                    executor.setLastCommand(lastControlCmd);
                }
                // The detail object is unchanged on failure, so the existing adapter is only told
                // to redraw.
                executeDeviceGridAdapter.notifyDataSetChanged();
                sendHandler(errorcode);
            }
        }
    }

    @Override
    public void onTcpCallBack(String data){
        // A local TCP reply parsed as C004Resp: errcode 0 gives the delivered toast, another
        // errcode is forwarded as the toast code, and a null parse gives the empty-reply toast.
        C004Resp c004Resp = getgson().fromJson(data, C004Resp.class);
        if(c004Resp != null){
            int errcode = c004Resp.getData().getErrcode();
            if(errcode == 0){
                sendHandler(2);
            }else{
                sendHandler(errcode);
            }
        }else{
            sendHandler(1);
        }
    }

    @Override
    public void onMessage(String message) {
        // mqtt onMessage
        System.out.println("------->control device onMessage");
        try {
            JSONObject jsonObject = new JSONObject(message);
            int familyId = jsonObject.getInt("familyId");
            int type = jsonObject.getInt("type");
            int errorCode = jsonObject.getInt("errorCode");
            String errMsg = jsonObject.getString("errMsg");
            int msgId = jsonObject.getInt("msgId");
            // The id filter runs before the family check, so a message for another family still
            // updates savedMsgId.
            if(savedMsgId != msgId){
                savedMsgId = msgId;
            }else{
                System.out.println("---->重复的消息id:"+savedMsgId);
                return;
            }
            // Without a data object the parse below sees "{}", the pushed device has a null id,
            // equals returns false and nothing else happens beyond the toast.
            JSONObject data = new JSONObject();
            if (jsonObject.has("data")) {
                data = jsonObject.getJSONObject("data");
            } else {
                Toast.makeText(this, "命令执行完毕数据错误", Toast.LENGTH_SHORT).show();
            }
            int defaultFamilyId = getDefaultFamilyId();
            if (familyId != defaultFamilyId) {
                System.out.println("----------行命令反馈：不是本家庭");
            } else {
                if (type == 7) {
                    List<Executor> executors = userDeviceDetail.getExecutors();
                    Userdevice pushDevice = getgson().fromJson(data.toString(), Userdevice.class);
                    // equals compares the Integer values of this device's id and the pushed one.
                    if (userDeviceDetail.getUserdevice().getUserDeviceId().equals(pushDevice.getUserDeviceId())) {
                        // 刷新列表
                        if (errorCode == 0) {
                            isControl = false;
                            sendHandler(0);
                            getDeviceDetail(pushDevice.getUserDeviceId(),false);
                        } else {
                            isControl = false;
                            if (isControlAll) {
                                for (Executor e : executors) {
                                    e.setClosing(false);
                                    e.setOpening(false);
                                    e.setPause(false);
                                    e.setControlRes(false);
                                    e.setLastCommand(lastControlCmd);
                                }
                                isControlAll = false;
                            } else if (controlIndex != -1) {
                                Executor executor = executors.get(controlIndex);
                                executor.setClosing(false);
                                executor.setOpening(false);
                                executor.setPause(false);
                                executor.setControlRes(false);
                                executor.setLastCommand(lastControlCmd);
                            }
                            executeDeviceGridAdapter.notifyDataSetChanged();
                            sendHandler(errorCode);
                        }
                    }
                } else {
                    System.out.println("----------执行命令反馈：类型错误："+type);
                }
            }
        }catch (JSONException e){
                e.printStackTrace();
        }
    }

    /**
     * 命令下发
     * @param type  CONTROL_TYPE_SINGLE 单个设备，CONTROL_TYPE_ALL 全部设备
     * @param index 设备索引号，单个设备控制时有效
     */
    public void controlExecutor(int id, int type, int command,int index) {
        // Flags are set before sending so the list shows the moving state at once. A command of 0
        // closes with cmd 0; any other value opens with cmd 100, so a command of 50 sends 100.
        // Group mode updates every executor and sends one group command; single mode records
        // controlIndex and targets executors.get(index).
        int sendCmd = 0;
        List<Executor> executors = userDeviceDetail.getExecutors();
        // With an empty executor list in group mode the loop does not run, sendCmd stays 0 and a
        // close command is sent.
        if (type == CONTROL_TYPE_ALL) {
            for(Executor e :executors){
                if (command == 0) {
                    sendCmd = 0 ;
                    e.setOpening(false);
                    e.setPause(false);
                    e.setClosing(true);
                    e.setLastCommand(LAST_CMD_CLOSE);
                    lastControlCmd = LAST_CMD_CLOSE;
                } else {
                    sendCmd = 100;
                    e.setOpening(true);
                    e.setClosing(false);
                    e.setPause(false);
                    e.setLastCommand(LAST_CMD_OPEN);
                    lastControlCmd = LAST_CMD_OPEN;
                }
                e.setInit(false);
            }
            control(id, sendCmd);
        }else{
            controlIndex = index;
            // index must be within the executor list; get throws otherwise.
            Executor executor = executors.get(index);
            executor.setInit(false);
            if (command == 0) {
                sendCmd = 0 ;
                executor.setClosing(true);
                executor.setOpening(false);
                executor.setPause(false);
                executor.setLastCommand(LAST_CMD_CLOSE);
                lastControlCmd = LAST_CMD_CLOSE;
            } else {
                sendCmd = 100;
                executor.setOpening(true);
                executor.setClosing(false);
                executor.setPause(false);
                executor.setLastCommand(LAST_CMD_OPEN);
                lastControlCmd = LAST_CMD_OPEN;
            }
            // With exactly one executor the group endpoint is used even for a single command.
            if(executors != null && executors.size() == 1){
                control(id, sendCmd);
            }else{
                controlSingle(id, executor, sendCmd,index);
            }
        }
        isControl = true;
        executeDeviceGridAdapter.notifyDataSetChanged();
    }

    /**
     * Returns whether the executor's current status equals cmd; the status must be non-null, since
     * unboxing null throws.
     */
    private boolean checkCommand(Executor e,int cmd){
        Integer status = e.getCurStatus();
        return cmd == status.intValue();
    }

    /**
     * 设备停止移动
     */
    public void stopControl(int id, int type ,int index) {
        // Pause is sent as cmd 101. Single mode marks only executors.get(index) as paused and
        // always uses controlSingle, even with one executor; group mode marks every executor and
        // sets isControlAll for the result handlers. Both then run resetStatus, whose zero-length
        // animations replace the running open or close animation on the panes it touches.
        int sendCmd = 101;
        List<Executor> executors = userDeviceDetail.getExecutors();
        if (type == CONTROL_TYPE_SINGLE) {
            controlIndex = index;
            Executor executor = executors.get(index);
            executor.setInit(false);
            executor.setClosing(false);
            executor.setOpening(false);
            executor.setPause(true);
            executor.setControlRes(false);
            executor.setLastCommand(LAST_CMD_PAUSE);
            executeDeviceGridAdapter.notifyDataSetChanged();
            controlSingle(id, executor,sendCmd,index);
        }else{
            for (Executor e : executors) {
                e.setClosing(false);
                e.setOpening(false);
                e.setPause(true);
                e.setControlRes(false);
                e.setLastCommand(LAST_CMD_PAUSE);
                e.setInit(false);
            }
            isControlAll = true;
            executeDeviceGridAdapter.notifyDataSetChanged();
            control(id, sendCmd);
        }
        isControl = false;
        lastControlCmd =  LAST_CMD_PAUSE;
        resetStatus();
    }

    // 整组控制
    private void control(int deviceId, int cmd) {
        if (cmd == 0) {
            startGif(false,true,0);
        } else if (cmd == 100) {
            startGif(true,true,0);
        }

        // TCP is used only when useTcp is set and netUdpMap holds an address under the net device
        // id as a string key; the command goes to port 9090 with mode 0 and no executor.
        if(useTcp){
            Integer netDeviceId = userDeviceDetail.getUserdevice().getNetDeviceId();
            if(netUdpMap.containsKey(""+netDeviceId)){
                CommonUtil.showToast("tcp控制",this);
                String realIp = netUdpMap.get(""+netDeviceId);
                tcpControl = new TCPControl();
                tcpControl.setTcpControlCallBack(this);
                tcpControl.control(realIp, 9090, userDeviceDetail, 0, null,""+cmd);
            }else{
                // HTTP fallback, e.g. deviceId 12 and cmd 100 give "?deviceId=12&cmd=100"; the
                // success body is ignored because the outcome arrives later through callBack or
                // onMessage, and only a request error shows a toast.
                String url = IpAddress.DEVICE_CONTROL_V2 + "?deviceId=" + deviceId + "&cmd=" + cmd;
                VolleyHttps.doPost(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(ExecuteDeviceDetailActivity.this, "命令下发失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }else {
            String url = IpAddress.DEVICE_CONTROL_V2 + "?deviceId=" + deviceId + "&cmd=" + cmd;
            VolleyHttps.doPost(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(ExecuteDeviceDetailActivity.this, "命令下发失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 单个设备控制
     */
    private void controlSingle(int deviceId, Executor executor, int cmd,int index) {
        if (cmd == 0) {
            startGif(false,false,index);
        } else if (cmd == 100) {
            startGif(true,false,index);
        }
        if(useTcp){
            Integer netDeviceId = userDeviceDetail.getUserdevice().getNetDeviceId();
            if(netUdpMap.containsKey(""+netDeviceId)){
                CommonUtil.showToast("tcp控制",this);
                String realIp = netUdpMap.get(""+netDeviceId);
                tcpControl = new TCPControl();
                tcpControl.setTcpControlCallBack(this);
                tcpControl.control(realIp, 9090, userDeviceDetail, 1, executor,""+cmd);
            }else{
                String url = IpAddress.DEVICE_CONTROL_SINGLE_V2 + "?deviceId=" + deviceId + "&executorId=" + executor.getExecutorId() + "&cmd=" + cmd;
                VolleyHttps.doPost(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(ExecuteDeviceDetailActivity.this, "命令下发失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }else {
            String url = IpAddress.DEVICE_CONTROL_SINGLE_V2 + "?deviceId=" + deviceId + "&executorId=" + executor.getExecutorId() + "&cmd=" + cmd;
            VolleyHttps.doPost(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(ExecuteDeviceDetailActivity.this, "命令下发失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void toastTcp(String msg){
    }

    /**
     * Fetches the device detail and replaces userDeviceDetail with it. isInit true marks every
     * executor as initial, as on first load; false keeps the flags from the reply. initData then
     * rebuilds the list from the new object. A request error does nothing.
     */
    private void getDeviceDetail(int deviceId, boolean isInit) {
        String url = IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + deviceId;
        VolleyHttps.doGET(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                userDeviceDetail = getgson().fromJson(response, UserDeviceDetail.class);
                if(userDeviceDetail != null){
                    if(isInit){
                        List<Executor> executors = userDeviceDetail.getExecutors();
                        if(executors != null && executors.size() > 0){
                            for(Executor executor : executors){
                                executor.setInit(true);
                            }
                        }
                    }
                    initData();
                }else{
                    Toast.makeText(ExecuteDeviceDetailActivity.this,"数据为空",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Uses the same detail endpoint with the bound camera's id; the reply's user device becomes
     * cameraDevice and initPlayer builds the player from it.
     */
    private void getCamera(Integer cameraId) {
        String url = IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + cameraId;
        VolleyHttps.doGET(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                UserDeviceDetail cameraDetail = getgson().fromJson(response, UserDeviceDetail.class);
                if(cameraDetail == null || cameraDetail .getUserdevice() == null){
                    Toast.makeText(ExecuteDeviceDetailActivity.this,"获取数据失败：数据为空",Toast.LENGTH_SHORT).show();
                }else{
                    cameraDevice = cameraDetail.getUserdevice();
                    initPlayer();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Closes MQTT and the TCP socket and stops the stream while in the background; onRestart
     * restarts the stream if the video is visible and re-registers the MQTT callback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mqttManager != null) {
            mqttManager.closeMQTT();
        }
        if (tcpControl != null) {
            tcpControl.closeSocket();
        }
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        // The player is released only here; onPause only stops it so that onRestart can start it
        // again.
        super.onDestroy();
        // 释放播放器资源
        releasePlayer();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        if(videoView.getVisibility() == View.VISIBLE){
            startPlay();
        }
        if (mqttManager == null) {
            createMqtt();
        }
        mqttManager.setMqttDataCallBack(this);
    }

    /**
     * Picks pane images, pane count and animation type from deviceModelId: 2 gives one
     * sliding-image pane needing 1 executor, 3 two panes needing 2, 4 two push panes needing 1,
     * and 5 four push panes needing 2. Other ids keep the field defaults. deviceModelId must be
     * non-null, since comparing it unboxes.
     */
    private void initWindowInfo() {
        Userdevice userdevice = userDeviceDetail.getUserdevice();
        Integer deviceModelId = userdevice.getDeviceModelId();
        if(deviceModelId == 2 ){
            windowBgRes = R.drawable.chuanghu_tuila_beijing;
            leftWindowImg = R.drawable.chuanghu_tuila_zuo;
            rightWindowImg = R.drawable.chuanghu_tuila_you;
            windowNum = 1;
            pushType = WINDOW_TYPE_TWO_SLIDE;
            // On a mismatch the method returns before initWindow, so no panes are built and
            // imageViews stays empty.
            if(!checkControlExecutors(1)){
                Toast.makeText(this,"控制数量与设备型号不匹配",Toast.LENGTH_SHORT).show();
                return;
            }
        } else if( deviceModelId == 3){
            windowBgRes = R.drawable.chuanghu_tuila_beijing;
            leftWindowImg = R.drawable.chuanghu_tuila_zuo;
            rightWindowImg = R.drawable.chuanghu_tuila_you;
            windowNum = 2;
            pushType = WINDOW_TYPE_TWO_SLIDE;
            if(!checkControlExecutors(2)){
                Toast.makeText(this,"控制数量与设备型号不匹配",Toast.LENGTH_SHORT).show();
                return;
            }
        } else if(deviceModelId == 4){
            windowBgRes = R.drawable.chuanghu_pingkai_beijing;
            leftWindowImg = R.drawable.chuanghu_pingkai_zuo;
            rightWindowImg = R.drawable.chuanghu_pingkai_you;
            windowNum = 2;
            pushType = WINDOW_TYPE_TWO_PUSH;
            if(!checkControlExecutors(1)){
                Toast.makeText(this,"控制数量与设备型号不匹配",Toast.LENGTH_SHORT).show();
                return;
            }
        } else if(deviceModelId == 5){
            windowBgRes = R.drawable.chuanghu_pingkai_beijing;
            leftWindowImg = R.drawable.chuanghu_pingkai_zuo;
            rightWindowImg = R.drawable.chuanghu_pingkai_you;
            windowNum = 4;
            pushType = WINDOW_TYPE_TWO_PUSH;
            if(!checkControlExecutors(2)){
                Toast.makeText(this,"控制数量与设备型号不匹配",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Model 2 narrows the background to 107dp and the pane row to 100dp for its single pane.
        if(deviceModelId == 2) {
            int imgWidth = CommonUtil.dp2px(107,this);
            ViewGroup.LayoutParams layoutParams = iv_bg.getLayoutParams();
            layoutParams.width = imgWidth;
            iv_bg.setLayoutParams(layoutParams);

            int llWindowMarginLeft = CommonUtil.dp2px(7,this);
            int llWindowMarginRight = CommonUtil.dp2px(5,this);
            int llWindowWidth = CommonUtil.dp2px(100,this);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) ll_window.getLayoutParams();
            layoutParams1.width = llWindowWidth;
            ll_window.setLayoutParams(layoutParams1);
        }
        iv_bg.setImageResource(windowBgRes);
        initWindow();
    }

    /**
     * True when the executor list exists and holds at least num entries; for example one executor
     * with num 2 gives false.
     */
    private boolean checkControlExecutors(int num){
        return userDeviceDetail.getExecutors() != null && userDeviceDetail.getExecutors().size() > 0 &&  userDeviceDetail.getExecutors().size() >= num;
    }

    public static final int WINDOW_CONTROL_LEFT = 0;
    public static final int WINDOW_CONTROL_RIGHT = 1;
    public static final int WINDOW_TYPE_TWO_SLIDE = 0;
    public static final int WINDOW_TYPE_TWO_PUSH = 1;
    //滑动 平开
    private int windowBgRes = R.drawable.chuanghu_pingkai_beijing;
    private int leftWindowImg = R.drawable.chuanghu_pingkai_zuo;
    private int rightWindowImg = R.drawable.chuanghu_pingkai_you;
    private int windowNum = 4;
    /**
     * WINDOW_TYPE_TWO_PUSH makes startGif and resetStatus slide panes with move; any other value
     * rotates them with rotate.
     */
    private int pushType = 0;

    /**
     * Builds windowNum equal-width panes in ll_window: width 0 with weight 1 gives each an equal
     * share. More than two panes use 10dp padding on every side; one or two use 60dp left and
     * right only.
     */
    private void initWindow() {
        int padding10 = CommonUtil.dp2px(10,this);
        int padding60 = CommonUtil.dp2px(60,this);
        if(windowNum > 2){
            rl_window.setPadding(padding10,padding10,padding10,padding10);
        }else{
            rl_window.setPadding(padding60,0,padding60,0);
        }

        // imageViews is cleared before refilling so that its indices match the order of the panes
        // added below.
        imageViews.clear();
        for(int i = 0 ; i < windowNum; i++){
            int curImg;
            // Even indices get the left image and odd ones the right, so four panes read left,
            // right, left, right.
            if(i%2 == 0){
                curImg = leftWindowImg;
            }else{
                curImg = rightWindowImg;
            }
            ImageView windowView = new ImageView(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
            windowView.setLayoutParams( param);
            windowView.setImageResource(curImg);
            windowView.setScaleType(ImageView.ScaleType.FIT_XY);
            ll_window.addView(windowView);

            imageViews.add(windowView);
        }
    }

    /**
     * Puts each pane at the position matching its executor's current status, using zero-length
     * animations. For push type the offset is 0 for a null or 0 status, half the width for 1 to
     * 99, and the full width otherwise; a 200px pane at status 40 moves 100px.
     */
    private void resetStatus(){
        if(userDeviceDetail.getExecutors() != null && userDeviceDetail.getExecutors().size() > 0){
            if(pushType == WINDOW_TYPE_TWO_PUSH){
                if(windowNum == 2){
                    Executor executor = userDeviceDetail.getExecutors().get(0);
                    ImageView imageView;
                    int derection = 0;
                    // controlPos 0 selects the left pane sliding right (direction 0); any other
                    // value selects the right pane sliding left (direction 1).
                    if(executor.getControlPos() == 0){
                        imageView = imageViews.get(0);
                    }else{
                        imageView = imageViews.get(1);
                        derection=1;
                    }
                    int width = imageView.getWidth();
                    Integer status = executor.getCurStatus();
                    if(status == null){
                        width = 0;
                    }else if(status == 0){
                        width = 0;
                    }else if(status > 0 && status < 100){
                        width /= 2;
                    }
                    move(imageView,width,width,derection,0,true);
                }else if( windowNum == 4){
                    Executor executor = userDeviceDetail.getExecutors().get(0);
                    ImageView imageView;
                    int derection = 0;
                    if(executor.getControlPos() == 0){
                        imageView = imageViews.get(0);
                    }else{
                        imageView = imageViews.get(1);
                        derection=1;
                    }
                    int width = imageView.getWidth();
                    Integer status = executor.getCurStatus();
                    if(status == null){
                        width = 0;
                    }else if(status == 0){
                        width = 0;
                    }else if(status > 0 && status < 100){
                        width /= 2;
                    }
                    move(imageView,width,width,derection,0,true);

                    Executor executor1 = userDeviceDetail.getExecutors().get(1);
                    ImageView imageView2;
                    int derection1 = 0;
                    if(executor1.getControlPos() == 0){
                        imageView2 = imageViews.get(2);
                    }else{
                        imageView2 = imageViews.get(3);
                        derection1=1;
                    }
                    int width1 = imageView.getWidth();
                    Integer status1 = executor1.getCurStatus();
                    if(status1 == null){
                        width1 = 0;
                    }else if(status1 == 0){
                        width1 = 0;
                    }else if(status1 > 0 && status1 < 100){
                        width1 /= 2;
                    }
                    move(imageView2,width1,width1,derection1,0,true);
                }
            }else{
                // Rotating panes pair pane i with executor i, so there must be at least as many
                // executors as panes; a null status counts as open, 0 as closed and any other
                // value as open.
                for(int i = 0 ; i<imageViews.size(); i++){
                    ImageView imageView = imageViews.get(i);
                    boolean isOpen = false;
                    Executor executor = userDeviceDetail.getExecutors().get(i);
                    int controlPos = executor.getControlPos();
                    Integer status = executor.getCurStatus();
                    if(status == null){
                        isOpen = true;
                    }else if(status == 0){
                        isOpen = false;
                    }else {
                        isOpen = true;
                    }
                    rotate(imageView, controlPos,  isOpen,i, 0);
                }
            }
        }else{
            Toast.makeText(this,"没有可控设备",Toast.LENGTH_SHORT).show();
        }
    }

    List<ImageView> imageViews = new ArrayList<>();

    /**
     * getWidth is 0 until layout, so the first status pass waits for the first window focus, when
     * panes have measured widths; the flag keeps later focus changes from resetting panes
     * mid-animation.
     */
    boolean init = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(init){
            resetStatus();
            init = false;
        }
    }

    /**
     * degress is the rotation angle for rotating panes; gifTime is the open and close animation
     * length in milliseconds (20 seconds).
     */
    int degress = 30;
    long gifTime = 20000;
    /**
     * Starts a gifTime-long animation from the pane's current position. Two push panes always
     * follow executor 0, whatever isAll and index are. Four push panes animate one pair for a
     * single command and both pairs for a group command. Rotating panes animate all panes for a
     * group command, or only the pane at index.
     */
    private void startGif(boolean isOpen,boolean isAll,int index) {
        if( pushType == WINDOW_TYPE_TWO_PUSH){
            if(windowNum == 2){
                Executor executor = userDeviceDetail.getExecutors().get(0);
                ImageView imageView;
                int derection = 0;
                if(executor.getControlPos() == 0){
                    imageView = imageViews.get(0);
                }else{
                    imageView = imageViews.get(1);
                    derection=1;
                }
                int width = imageView.getWidth();
                Integer status = executor.getCurStatus();
                // 起始位置取决于当前开度
                int fromX;
                if(status == null){
                    fromX = 0;
                }else if(status == 0){
                    fromX = 0;
                }else if(status > 0 && status < 100){
                    fromX = width / 2;
                }else{
                    fromX = width;
                }
                move(imageView,width,fromX,derection,gifTime,isOpen);
            } else if(windowNum == 4){
                if(!isAll){
                    Executor executor = userDeviceDetail.getExecutors().get(index);
                    ImageView imageView;
                    int derection = 0;
                    // Index 0 maps to panes 0 and 1; any other index maps to panes 2 and 3.
                    if (index == 0) {
                        if(executor.getControlPos() == 0){
                            imageView = imageViews.get(0);
                        }else{
                            imageView = imageViews.get(1);
                            derection=1;
                        }
                    }else{
                        if(executor.getControlPos() == 0){
                            imageView = imageViews.get(2);
                        }else{
                            imageView = imageViews.get(3);
                            derection=1;
                        }
                    }
                    int width = imageView.getWidth();
                    Integer status = executor.getCurStatus();
                    int fromX;
                    if(status == null){
                        fromX = 0;
                    }else if(status == 0){
                        fromX = 0;
                    }else if(status > 0 && status < 100){
                        fromX = imageView.getWidth() / 2;
                    }else{
                        fromX = width;
                    }
                    move(imageView,width,fromX,derection,gifTime,isOpen);
                }else{
                    Executor executor = userDeviceDetail.getExecutors().get(0);
                    ImageView imageView;
                    int derection = 0;
                    if(executor.getControlPos() == 0){
                        imageView = imageViews.get(0);
                    }else{
                        imageView = imageViews.get(1);
                        derection=1;
                    }
                    int width = imageView.getWidth();
                    Integer status = executor.getCurStatus();
                    int fromX;
                    if(status == null){
                        fromX = 0;
                    }else if(status == 0){
                        fromX = 0;
                    }else if(status > 0 && status < 100){
                        fromX = imageView.getWidth() / 2;
                    }else{
                        fromX = width;
                    }
                    move(imageView,width,fromX,derection,gifTime,isOpen);

                    Executor executor1 = userDeviceDetail.getExecutors().get(1);
                    ImageView imageView2;
                    int derection1 = 0;
                    if(executor1.getControlPos() == 0){
                        imageView2 = imageViews.get(2);
                    }else{
                        imageView2 = imageViews.get(3);
                        derection1=1;
                    }
                    int width1 = imageView2.getWidth();
                    Integer status1 = executor1.getCurStatus();
                    int fromX1;
                    if(status1 == null){
                        fromX1 = 0;
                    }else if(status1 == 0){
                        fromX1 = 0;
                    }else if(status1 > 0 && status1 < 100){
                        fromX1 = imageView2.getWidth() / 2;
                    }else{
                        fromX1 = width1;
                    }
                    move(imageView2,width1,fromX1,derection1,gifTime,isOpen);
                }
            }
        }else{
            if(isAll){
                for(int i = 0 ; i<imageViews.size(); i++){
                    ImageView imageView = imageViews.get(i);
                    Executor executor = userDeviceDetail.getExecutors().get(i);
                    int curControlPos = executor.getControlPos();
                    rotate(imageView,curControlPos,isOpen,i,gifTime);
                }
            }else {
                ImageView imageView = imageViews.get(index);
                Executor executor = userDeviceDetail.getExecutors().get(index);
                int curControlPos = executor.getControlPos();
                rotate(imageView,curControlPos,isOpen,index,gifTime);
            }
        }
    }

    /**
     * Direction 0 slides right, from fromX to width when opening or back to 0 when closing;
     * direction 1 mirrors with negative offsets, e.g. width 200, fromX 100, opening gives -100 to
     * -200. fillAfter keeps the pane at its end offset, and a time of 0 just places it there.
     */
    private void move(ImageView imageView, int width, int fromX, int derection,long time,boolean isOpen) {
        TranslateAnimation ta;
        if(isOpen){
            if(derection == 0){
                ta = new TranslateAnimation(fromX, width, 0, 0);
            }else{
                ta = new TranslateAnimation( 0 - fromX,0-width, 0, 0);
            }
        }else{
            if(derection == 0){
                ta = new TranslateAnimation( fromX,0, 0, 0);
            }else{
                ta = new TranslateAnimation( 0 - fromX,0, 0, 0);
            }
        }
        ta.setDuration(time );//动画的执行时间
        ta.setFillAfter(true);
        imageView.startAnimation(ta);
    }

    /**
     * controlPos 0 pivots at the pane's left edge (0, 0), opening from 0 to 30 degrees and closing
     * from degress to 0; any other value pivots at x equal to the pane width and y equal to its
     * getY, opening from 0 to minus degress and closing back to 0. fillAfter keeps the final
     * angle.
     */
    private void rotate(ImageView imageView, int controlPos, boolean isOpen, int index, long time) {
        float centerX = imageView.getWidth();
        float centerY =  imageView.getY();
        float fromDegress = 0;
        float toDegress = 30;
        boolean reverse = true;
        if(controlPos == 0){
            centerX = 0;
            centerY = 0;
            if(!isOpen){
                fromDegress = degress;
                toDegress = 0;
            }
        }else{
            if(isOpen){
                fromDegress = 0;
                toDegress = 0-degress;
            }else{
                fromDegress = 0-degress;
                toDegress = 0;
            }
        }
        float depthZ =  0;
        Rotate3dAnimation rotate3dAnimationX = new Rotate3dAnimation( fromDegress, toDegress, centerX, centerY, depthZ, Rotate3dAnimation.ROTATE_Y_AXIS,reverse);
        rotate3dAnimationX.setDuration(time );
        rotate3dAnimationX.setFillAfter( true);
        imageView.startAnimation(rotate3dAnimationX);
    }

}
