/*
 * Shows one light device that has one or more switchable circuits: the user swipes to pick a
 * circuit and flips the switch to turn it on or off. onCreate checks the device detail passed in,
 * registers this activity for MQTT and push callbacks, and builds the screen through initView,
 * initData, initIndicator and initEvent. A switch flip becomes a 16-character command from
 * createCmdValue, and control sends it over TCP to a known local concentrator or over HTTP
 * otherwise. Receipts from MQTT, push or TCP post toasts through the handler and reload the device
 * detail, which refreshData redraws. controlFinish and lastControlTime are shared by control and
 * the switch touch listener so that new touches are blocked while a command is pending.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.models.innernet.C004Resp;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.MqttDataCallBack;
import com.smarthome.ys.smarthomeapp.utils.TCPControl;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.jpush.MyPushReceiver;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LightDetailActivity extends BaseActivity implements MqttDataCallBack,TCPControl.TCPControlCallBack,MyPushReceiver.OnJpushMsgCallBack {

    /**
     * Comes from the "deviceInfo" intent extra, and is replaced with a fresh copy each time
     * getDeviceDetail succeeds.
     */
    private UserDeviceDetail userDeviceDetail;
    /**
     * One entry per controllable circuit; curIndex selects the circuit shown and the slot written
     * by createCmdValue.
     */
    private List<Executor> executors;
    private ImageView iv_cancel,iv_status,iv_bg;
    private TextView tv_name,tv_status;
    private ImageButton ib_setting;
    private SwitchButton switchButton;
    private RelativeLayout rl_mainView;
    private LinearLayout ll_indicator;
    /**
     * One dot per executor, in the same order, so dot i marks executor i as the current page.
     */
    private List<ImageView> indicators;

    /**
     * posX/posY hold the touch-down point and curPosX/curPosY the latest move point; ACTION_UP
     * compares them to detect a swipe.
     */
    private float posX, posY, curPosX, curPosY;
    private int curIndex = 0;
    private long upTime,downTime;
    private int curStatus;

    private Integer userDeviceId;
    /**
     * Last msgId handled by either callBack or onMessage; sharing it means a receipt with the same
     * id arriving on both channels is processed once.
     */
    private int savedMsgId = 0;

    /**
     * Set false by control and true again only when a receipt for this device arrives; the switch
     * touch listener reads it to refuse overlapping commands.
     */
    boolean controlFinish = true;
    long lastControlTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_detail);
        userDeviceDetail = (UserDeviceDetail) getIntent().getSerializableExtra("deviceInfo");
        // Needs a detail, its user device and at least one executor; otherwise only a toast is
        // shown and no views, listeners or callbacks are set up.
        if(userDeviceDetail!=null && userDeviceDetail.getUserdevice()!=null
                && userDeviceDetail.getExecutors()!=null && userDeviceDetail.getExecutors().size()>0){
            userDeviceId = userDeviceDetail.getUserdevice().getUserDeviceId();
            executors = userDeviceDetail.getExecutors();
            if(executors!=null && executors.size()>0){
                curStatus = executors.get(0).getCurStatus();
                // The manager must exist before the callback is registered on the next line.
                if(mqttManager == null){
                    createMqtt();
                }
                mqttManager.setMqttDataCallBack(this);
                MyPushReceiver.setOnJpushMsgCallBack(this);
                initView();
            }else {
                Toast.makeText(this, "灯控数据错误，没有可控路线", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "设备数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds every view field before initData runs; all later drawing methods depend on these
     * fields being set.
     */
    private void initView(){
        iv_cancel = (ImageView) findViewById(R.id.light_detail_cancel);
        tv_name = (TextView) findViewById(R.id.light_detail_name);
        ib_setting = (ImageButton) findViewById(R.id.light_detail_setting);
        iv_status = (ImageView) findViewById(R.id.light_detail_img);
        switchButton = (SwitchButton) findViewById(R.id.light_detail_switch);
        tv_status = (TextView) findViewById(R.id.ligth_detail_cur_status);
        iv_bg = (ImageView) findViewById(R.id.light_detail_bg);
        rl_mainView = (RelativeLayout) findViewById(R.id.light_main_rl);
        ll_indicator = (LinearLayout) findViewById(R.id.light_page_indicator);

        initData();
    }

    private void initData(){
        tv_name.setText(userDeviceDetail.getUserdevice().getUserDeviceName());
        //根据executors 初始化下方状态指示器
        initIndicator();
        //初始化事件
        initEvent();
    }

    /**
     * With one executor the dot row is hidden but still filled, so the indicators list always
     * matches executors in size.
     */
    private void initIndicator(){
        if(executors==null || executors.size()<=1){
            ll_indicator.setVisibility(View.INVISIBLE);
        }
        indicators = new ArrayList<>();
        // Each dot is a 9dp square with a 20dp left margin, converted to pixels for this screen.
        int size = CommonUtil.dip2px(this,9);
        int margin = CommonUtil.dip2px(this,20);
        for (Executor executor:executors){
            ImageView curIndicator = new ImageView(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size,size);
            param.setMargins(margin,0,0,0);
            curIndicator.setLayoutParams(param);
            indicators.add(curIndicator);
            ll_indicator.addView(curIndicator);
        }
        for (int i = 0;i<indicators.size();i++){
            if(i == 0){
                indicators.get(i).setImageResource(R.mipmap.light_indicator_white);
            }else {
                indicators.get(i).setImageResource(R.mipmap.light_indicator_black);
            }
        }
        //根据当前第一个executor数据初始化界面
        Executor curExecutor = executors.get(curIndex);
        // A null status counts as off, the same rule resetPageView and refreshData use.
        Integer status = curExecutor.getCurStatus();
        if(status==null){
            status = 0;
        }
        // Clearing the pressed flag before setChecked makes the checked-change listener treat this
        // as a programmatic update and send no command.
        switchButton.setIsPressed(false);
        if(status == 0 ){
            tv_status.setText("关闭");
            switchButton.setChecked(false);
            iv_bg.setBackgroundResource(R.drawable.light_detail_bg_grey);
            iv_status.setBackgroundResource(R.mipmap.light_detail_off_new);
        }else {
            tv_status.setText("打开");
            switchButton.setChecked(true);
            iv_bg.setBackgroundResource(R.drawable.light_detail_bg_blue);
            iv_status.setBackgroundResource(R.mipmap.light_detail_light_on_new);
        }
    }

    /**
     * Runs after a swipe moved curIndex by one. An out-of-range index is clamped back and nothing
     * is redrawn, because the page already on screen is still correct; e.g. with 3 executors at
     * index 2, a left swipe gives 3, which is reset to 2.
     */
    private void resetPageView(){
        if(executors.size()<=curIndex){
            curIndex = executors.size()-1;
        }else if(curIndex<0){
            curIndex = 0;
        }else {
            Executor curExecutor = executors.get(curIndex);
            Integer status = curExecutor.getCurStatus();
            if(status==null){
                status = 0;
            }
            switchButton.setIsPressed(false);
            if(status == 0 ){
                tv_status.setText("关闭");
                switchButton.setChecked(false);
                iv_bg.setBackgroundResource(R.drawable.light_detail_bg_grey);
                iv_status.setBackgroundResource(R.mipmap.light_detail_off_new);
            }else {
                tv_status.setText("打开");
                switchButton.setChecked(true);
                iv_bg.setBackgroundResource(R.drawable.light_detail_bg_blue);
                iv_status.setBackgroundResource(R.mipmap.light_detail_light_on_new);
            }
            // Only the dot at curIndex is white, so the dots follow the selected circuit.
            for (int i = 0;i<indicators.size();i++){
                if(i==curIndex){
                    indicators.get(i).setImageResource(R.mipmap.light_indicator_white);
                }else {
                    indicators.get(i).setImageResource(R.mipmap.light_indicator_black);
                }
            }
        }
    }


    //改变userdevice属性后刷新当前界面
    private void refreshData(){
        tv_name.setText(userDeviceDetail.getUserdevice().getUserDeviceName());
        // Uses curIndex without a range check, so the reloaded executor list must still have at
        // least curIndex+1 entries.
        Integer status = executors.get(curIndex).getCurStatus();
        if(status==null){
            status = 0;
        }
        System.out.println("----------------->"+status);
        switchButton.setIsPressed(false);
        if(status == 0 ){
            tv_status.setText("关闭");
            switchButton.setChecked(false);
            iv_bg.setBackgroundResource(R.drawable.light_detail_bg_grey);
            iv_status.setBackgroundResource(R.mipmap.light_detail_off_new);
        }else {
            tv_status.setText("打开");
            switchButton.setChecked(true);
            iv_bg.setBackgroundResource(R.drawable.light_detail_bg_blue);
            iv_status.setBackgroundResource(R.mipmap.light_detail_light_on_new);
        }
    }

    private void initEvent(){
        //按钮事件
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Only a change caused by the user's touch has isPressed set by the touch
                // listener; changes made in code clear it first, so they reach the else branch and
                // send nothing.
                if(switchButton.isPressed()){
                    int cmd = 0;
                    if(isChecked){
                        cmd = 1;
                    }
                    String cmdValue = createCmdValue(cmd);
                    control(userDeviceId,cmdValue);
                }else {
                    System.out.println("---->set value");
                }
            }
        });
        //开关触摸事件，上一次控制未完成时拦截
        switchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean intercept = false;
                // The first event of a touch marks the switch as pressed. If the last command has
                // not been confirmed and was sent no more than 30 whole seconds ago, the touch is
                // refused; integer division means 30,999 ms still blocks and 31,000 ms allows.
                if(!switchButton.isPressed()){
                    switchButton.setIsPressed(true);
                    if(!controlFinish){
                        long curTime = System.currentTimeMillis();
                        if((curTime-lastControlTime)/1000<=30){
                            switchButton.setIsPressed(false);
                            intercept = true;
                            Toast.makeText(LightDetailActivity.this, "上一次控制未完成", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    // Later events of a press already in progress are refused only within the
                    // first whole second after the command, i.e. under 2,000 ms, because of the
                    // integer division.
                    if(!controlFinish){
                        long curTime = System.currentTimeMillis();
                        if((curTime-lastControlTime)/1000<=1){
                            switchButton.setIsPressed(false);
                            intercept = true;
                            Toast.makeText(LightDetailActivity.this, "上一次控制未完成", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Returning true consumes the event, so a refused touch never reaches the switch
                // and never toggles it.
                return intercept;
            }
        });
        //取消按钮事件
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //设置按钮事件
        ib_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LightDetailActivity.this,DeviceSettingActivity.class);
                intent.putExtra(DeviceSettingActivity.INTENT_KEY,userDeviceDetail);
                // The settings screen gets the whole detail and the device type, so it can tell
                // which kind of device it is editing.
                intent.putExtra(DeviceSettingActivity.INTENT_TYPE_KEY,userDeviceDetail.getUserdevice().getDeviceType());
                startActivity(intent);
            }
        });
        //屏幕滑动事件
        rl_mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float x,y;
                // Returning true below keeps this view receiving MOVE and UP for the gesture; DOWN
                // resets both points so a tap without movement is not read as a swipe.
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        x = motionEvent.getX();
                        y = motionEvent.getY();
                        posX = x;
                        posY = y;
                        curPosX = x;
                        curPosY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        curPosX = motionEvent.getX();
                        curPosY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A swipe counts only if the horizontal travel is more than 25 px. A right
                        // swipe goes to the previous circuit and a left swipe to the next one;
                        // resetPageView then clamps the index.
                        if(curPosX-posX>0 && (Math.abs(curPosX-posX) > 25)){
                            //向右滑动
                            //切换为上一个状态
                            curIndex--;
                            resetPageView();
                        }else if (curPosX-posX<0 && (Math.abs(curPosX-posX) > 25)){
                            //向左滑动
                            //切换为下一个状态
                            curIndex++;
                            resetPageView();
                        }

                        // Vertical swipes use the same 25 px threshold but do nothing.
                        if(curPosY-posY>0 && (Math.abs(curPosY-posY) > 25)){
                            //向下滑动
                        }else if (curPosY-posY<0 && (Math.abs(curPosY-posY) > 25)){
                            //向上滑动
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Builds eight two-character slots: the slot at curIndex gets "00" for off or "01" for on, and
     * every other slot gets "11". For example, curIndex 2 switched on gives "1111011111111111".
     * With curIndex 8 or more, no slot carries the command.
     */
    private String createCmdValue(int cmd){
        String cmdValue = "";
        String curCmdValue;
        if(cmd==0){
            //关闭
            curCmdValue = "00";
        }else {
            //打开
            curCmdValue = "01";
        }
        for (int i = 0;i<8;i++){
            if(curIndex==i){
                cmdValue = cmdValue + curCmdValue;
            }else {
                cmdValue = cmdValue + "11";
            }
        }
        // Eight slots already give 16 characters, so this loop adds nothing unless the slot count
        // changes.
        while (cmdValue.length()<16){
            cmdValue = cmdValue + "11";
        }
        return cmdValue;
    }

    /**
     * MQTT entry point. Messages for any family other than the default one are ignored. Type 4
     * with success parses a detail and compares ids but takes no action. Type 7 is a control
     * receipt, deduplicated by msgId. Any other type, or a failed type 4, posts a failure toast.
     */
    @Override
    public void callBack(int familyId, int type, int errorCode, String errorMsg, int msgId, String data) {
        System.out.println("light mqtt call back");
        int defaultFamilyId = getDefaultFamilyId();
        if(familyId == defaultFamilyId){
            if (type == 4) {
                if (errorCode == 0) {
                    final UserDeviceDetail pushDetail = getgson().fromJson(data,UserDeviceDetail.class);
                    if(pushDetail!=null){
                        Userdevice userdevice = pushDetail.getUserdevice();
                        if (userdevice != null) {
                            Integer userDeviceId = userdevice.getUserDeviceId();
                            if (userDeviceId != null) {
                                if (userDeviceId.intValue() == userDeviceDetail.getUserdevice().getUserDeviceId().intValue()) {
                                    //相等
                                }
                            }
                        }
                    }
                } else {
                    sendHandler(SUBSCRIBE_GET_LIST_FAIL, errorCode);
                }
            } else if (type == 7) {
                if (savedMsgId == msgId) {
                    System.out.println("---->重复的消息id");
                } else {
                    savedMsgId = msgId;
                    Userdevice userdevice = getgson().fromJson(data,Userdevice.class);
                    if (userdevice != null) {
                        Integer userDeviceId = userdevice.getUserDeviceId();
                        if (userDeviceId != null) {
                            // A matching receipt unlocks the switch, shows success through the
                            // handler and reloads the detail so the screen shows the device's real
                            // state.
                            if (userDeviceId.intValue() == userDeviceDetail.getUserdevice().getUserDeviceId().intValue()) {
                                //相等
                                controlFinish = true;
                                sendHandler(HANDLER_Control_SUCCESS);
                                //重新获取详情刷新界面
                                getDeviceDetail(userdevice.getUserDeviceId());
                            }
                        }
                    }
                }
            } else {
                sendHandler(SUBSCRIBE_GET_LIST_FAIL, errorCode);
            }
        }
    }

    /**
     * Push entry point. familyId, type, errorCode, errMsg and msgId are all read with strict
     * getters, so if any is missing a JSONException is thrown and the message is only logged.
     */
    @Override
    public void onMessage(String message) {
        System.out.println("------->light control device onMessage");
        try {
            JSONObject jsonObject = new JSONObject(message);
            int familyId = jsonObject.getInt("familyId");
            int type = jsonObject.getInt("type");
            int errorCode = jsonObject.getInt("errorCode");
            String errMsg = jsonObject.getString("errMsg");
            int msgId = jsonObject.getInt("msgId");
            if (savedMsgId == msgId) {
                System.out.println("---->重复的消息id:" + savedMsgId);
            } else {
                savedMsgId = msgId;
                // Without a "data" object the empty object parses to a device with no id, which
                // never matches this device, so only the toast is shown.
                JSONObject data = new JSONObject();
                if(jsonObject.has("data")){
                    data = jsonObject.getJSONObject("data");
                }else {
                    Toast.makeText(this, "命令执行,数据错误", Toast.LENGTH_SHORT).show();
                }
                int defaultFamilyId = getDefaultFamilyId();
                if (familyId == defaultFamilyId) {
                    //执行回执
                    if (type == 7) {
                        if(errorCode==0){
                            //成功
                            Userdevice pushDevice = getgson().fromJson(data.toString(), Userdevice.class);
                            if(userDeviceDetail.getUserdevice().getUserDeviceId().equals(pushDevice.getUserDeviceId())){
                                //相同的id
                                if(!controlFinish){
                                    controlFinish = true;
                                    getDeviceDetail(pushDevice.getUserDeviceId());
                                }
                            }
                        }else {
                            sendHandler(SUBSCRIBE_RECEIPTRESULT_CODE_FAIL,errorCode);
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

    /**
     * TCP reply from the concentrator. Errcode 0 only means the command was delivered;
     * controlFinish stays false until a receipt arrives.
     */
    @Override
    public void onTcpCallBack(String body) {
        C004Resp c004Resp = getgson().fromJson(body,C004Resp.class);
        if(c004Resp!=null){
            int err = c004Resp.getData().getErrcode();
            if(err==0){
                sendHandler(SUBSCRIBE_COMMAND_SUCCESS);
            }else {
                sendHandler(SUBSCRIBE_GET_LIST_FAIL,err);
            }
        }else {
            sendHandler(HANDLER_CONTROL_FAIL);
        }
    }


    /**
     * Codes carried in Message.arg1 to choose the toast; arg2 carries the error code, which the
     * handler reads but does not show.
     */
    int HANDLER_Control_SUCCESS = 0;
    int HANDLER_CONTROL_FAIL = 1;
    int SUBSCRIBE_COMMAND_SUCCESS = 2;
    int SUBSCRIBE_RECEIPTRESULT_CODE_FAIL = 3;
    int SUBSCRIBE_GET_LIST_FAIL = 4;
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and can
     * show toasts for callbacks from any thread.
     */
    Handler hanler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.arg1;
            int errorcode = msg.arg2;
            if(type==HANDLER_Control_SUCCESS){
                Toast.makeText(LightDetailActivity.this, "控制成功", Toast.LENGTH_SHORT).show();
            }else if(type == HANDLER_CONTROL_FAIL){
                Toast.makeText(LightDetailActivity.this, "控制失败,返回数据为空", Toast.LENGTH_SHORT).show();
            }else if(type == SUBSCRIBE_COMMAND_SUCCESS){
                Toast.makeText(LightDetailActivity.this, "命令下发成功", Toast.LENGTH_SHORT).show();
            }else if(type == SUBSCRIBE_RECEIPTRESULT_CODE_FAIL){
                Toast.makeText(LightDetailActivity.this, "硬件控制失败", Toast.LENGTH_SHORT).show();
            }else if(type == SUBSCRIBE_GET_LIST_FAIL){
                Toast.makeText(LightDetailActivity.this, "命令下发失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Wraps a result code in a Message so the handler shows the matching toast.
     */
    private void sendHandler(int type){
        Message message = new Message();
        message.arg1 = type;
        hanler.sendMessage(message);
    }

    private void sendHandler(int type,int errorcode){
        Message message = new Message();
        message.arg1 = type;
        message.arg2 = errorcode;
        hanler.sendMessage(message);
    }

    /**
     * Fetches the detail with the user's access token, then replaces both userDeviceDetail and
     * executors before redrawing. Errors are ignored, so the screen keeps its previous state.
     */
    private void getDeviceDetail(int deviceId) {
        String url = IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + deviceId;
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String t) {
                userDeviceDetail = getgson().fromJson(t,UserDeviceDetail.class);
                if(userDeviceDetail!=null){
                    executors = userDeviceDetail.getExecutors();
                    refreshData();
                }else {
                    Toast.makeText(LightDetailActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * The switch is locked and timestamped before sending, so the touch guard applies even if
     * sending fails. With no receipt, touches are allowed again once more than 30 whole seconds
     * have passed.
     */
    private void control(int deviceId,String cmd){
        controlFinish = false;
        lastControlTime = System.currentTimeMillis();
        if(enableUDP){
            //判断是否有连接状态的集中器
            System.out.println("-----tcp 控制");
            Integer netDeviceId = userDeviceDetail.getUserdevice().getNetDeviceId();
            // netUdpMap is keyed by the string form of the concentrator's id and holds its local
            // IP; a hit sends the command over TCP to port 9090, and a miss falls back to the HTTP
            // endpoint.
            if(BaseActivity.netUdpMap.containsKey("" + netDeviceId)){
                //tcp 开关控制
                String realIp = BaseActivity.netUdpMap.get(""+netDeviceId);
                TCPControl tcpControl = new TCPControl();
                tcpControl.setTcpControlCallBack(this);
                tcpControl.control(realIp,9090,userDeviceDetail,0,null,cmd);
            }else {
                //http 开关控制
                String url = IpAddress.DEVICE_CONTROL_LIGHT + "?deviceId="+deviceId+"&cmdValue="+cmd;
                // HTTP success only means the server accepted the command; the light's new state
                // comes later with a receipt.
                VolleyHttps.doPost(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String str) {
                        Toast.makeText(LightDetailActivity.this, "命令下发成功", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onError(String error) {
                        Toast.makeText(LightDetailActivity.this, "命令下发失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }else {
            String url = IpAddress.DEVICE_CONTROL_LIGHT + "?deviceId="+deviceId+"&cmdValue="+cmd;
            VolleyHttps.doPost(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String str) {
                    Toast.makeText(LightDetailActivity.this, "命令下发成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(LightDetailActivity.this, "命令下发失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Callbacks removed in onStop are registered again, and the detail is reloaded because the
        // device may have changed while the screen was hidden.
        mqttManager.setMqttDataCallBack(this);
        MyPushReceiver.setOnJpushMsgCallBack(this);
        //刷新数据
        getDeviceDetail(userDeviceId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears both callbacks, so receipts arriving while the screen is not visible are not
        // handled here.
        mqttManager.setMqttDataCallBack(null);
        MyPushReceiver.setOnJpushMsgCallBack(null);
    }
}
