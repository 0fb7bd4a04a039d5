/*
 * Home container whose bottom radio toolbar switches four fragments, and a hub that forwards
 * device command results to the one screen that has set an OnControlCallBack. Results come from
 * TCP replies (onTcpCallBack), MQTT data (callBack) and push messages (onMessage); the last two
 * are dropped unless they belong to the default family. The activity installs itself as MQTT and
 * push listener in onResume and clears the MQTT listener in onPause, so MQTT results reach screens
 * only while it is in front. The index extra, read in onCreate or onNewIntent, is acted on once at
 * the next onResume.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.ys.smarthomeapp.MyApplication;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.fragment.DebugFragment;
import com.smarthome.ys.smarthomeapp.fragment.MainFragment;
import com.smarthome.ys.smarthomeapp.fragment.MyInfoFragment;
import com.smarthome.ys.smarthomeapp.fragment.SmartFragment;
import com.smarthome.ys.smarthomeapp.models.innernet.C004Resp;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.MqttDataCallBack;
import com.smarthome.ys.smarthomeapp.utils.TCPControl;
import com.smarthome.ys.smarthomeapp.utils.jpush.MyPushReceiver;
import com.smarthome.ys.smarthomeapp.utils.jpush.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements  MqttDataCallBack, TCPControl.TCPControlCallBack,MyPushReceiver.OnJpushMsgCallBack {
    private RadioGroup toolbar;
    private RadioButton tool_main;
    private RadioButton tool_smart;
    private RadioButton tool_my;
    private RadioButton tool_debug;

    /**
     * Set by the toolbar listener to 1–4 for main, smart, my and debug.
     */
    public int curIndex = 1;
    private OnControlCallBack controlCallBack;
    /**
     * Static so other classes can check whether this screen is resumed; set in onResume, cleared
     * in onPause.
     */
    public static boolean isForeground = false;
    private Fragment currentFragment;
    /**
     * Each fragment is created once; switchFragment adds it on first use and afterwards only hides
     * or shows it, so its state survives tab changes.
     */
    private Fragment mainFragment = new MainFragment();
    private Fragment smartFragment = new SmartFragment();
    private Fragment myInfoFragment = new MyInfoFragment();
    private Fragment debugFragment = new DebugFragment();
    private int index;
    public static final String INTENT_KEY_INDEX = "index";
    public static final String INTENT_KEY_DEVICE = "deviceInfo";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Defaults to 1, the main tab; onResume acts only on 2.
        index = getIntent().getIntExtra(INTENT_KEY_INDEX, 1);
        initToolBar();

    }

    //singleTask：再次启动时也读取index，onResume据此切换页面
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        index = intent.getIntExtra(INTENT_KEY_INDEX, 1);
    }


    private void initToolBar() {
        toolbar = (RadioGroup) findViewById(R.id.main_toolbar);

        tool_main = (RadioButton) findViewById(R.id.toolbar_main);
        tool_smart = (RadioButton) findViewById(R.id.toolbar_smart);
        tool_my = (RadioButton) findViewById(R.id.toolbar_my);
        tool_debug = (RadioButton) findViewById(R.id.toolbar_debug);

        // The debug tab is hidden, although its icon is still prepared below.
        tool_debug.setVisibility(View.GONE);

        // setCompoundDrawables uses the bounds as given, so each icon is sized explicitly to 25dp
        // converted to pixels.
        int iconSize = CommonUtil.dip2px(MainActivity.this, 25);

        Drawable toggle_drawable = getResources().getDrawable(R.drawable.main_selector);
        toggle_drawable.setBounds(0, 0, iconSize, iconSize);
        tool_main.setCompoundDrawables(null, toggle_drawable, null, null);

        Drawable toggle_drawable_smart = getResources().getDrawable(R.drawable.smart_selector);
        toggle_drawable_smart.setBounds(0, 0, iconSize, iconSize);
        tool_smart.setCompoundDrawables(null, toggle_drawable_smart, null, null);

        Drawable toggle_drawable_my = getResources().getDrawable(R.drawable.my_selector);
        toggle_drawable_my.setBounds(0, 0, iconSize, iconSize);
        tool_my.setCompoundDrawables(null, toggle_drawable_my, null, null);

        Drawable toggle_drawable_debug = getResources().getDrawable(R.drawable.debug_selector);
        toggle_drawable_debug.setBounds(0, 0, iconSize, iconSize);
        tool_debug.setCompoundDrawables(null, toggle_drawable_debug, null, null);

        toolbar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (tool_main.isChecked()) {
                    switchFragment(mainFragment).commit();
                    curIndex = 1;
                } else if (tool_smart.isChecked()) {
                    switchFragment(smartFragment).commit();
                    curIndex = 2;
                } else if (tool_my.isChecked()) {
                    switchFragment(myInfoFragment).commit();
                    curIndex = 3;
                } else if (tool_debug.isChecked()) {
                    switchFragment(debugFragment).commit();
                    curIndex = 4;
                }
            }
        });
        // Checking the main tab fires the listener, which adds mainFragment while currentFragment
        // is still null; switchFragment handles that first call.
        tool_main.setChecked(true);
    }

    private FragmentTransaction switchFragment(Fragment targetFragment) {
        // The caller must commit the returned transaction; the toolbar listener does so right
        // away.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {//第一次使用switchFragment()时currentFragment为null，所以要判断一下
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.main_faragment, targetFragment, targetFragment.getClass().getName());
        } else {
            // If the target is already the current fragment, it is hidden and shown in the same
            // transaction.
            transaction.hide(currentFragment).show(targetFragment);
        }
        currentFragment = targetFragment;
        return transaction;

    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        switch (index){
            case 2:
                tool_smart.setChecked(true);
                // Reset to 1 so later resumes do not switch to the smart tab again.
                index = 1;
                break;
            default:
               break;
        }

        createMainMqtt();
        MyPushReceiver.setOnJpushMsgCallBack(this);
        boolean notificationEnabled = NotificationUtils.isNotificationEnabled(this);
        System.out.println("main------通知是否打开="+notificationEnabled);
        if(!notificationEnabled){
            // The prompt is shown on every resume for as long as notifications stay off.
            showAlertMsg("通知设置","本应用未开启推送通知，是否去开启？",new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    NotificationUtils.gotoSet(MainActivity.this);
                    dismissAlert();
                }
            });
        }

    }


    private void createMainMqtt() {
        // mqttManager is created lazily once; later resumes only reattach this activity as its
        // data callback.
        if (mqttManager == null)
            createMqtt();
        mqttManager.setMqttDataCallBack(this);
    }


    private onMainActivityRestart onMainActivityRestart;

    public void setOnMainRestart(MainActivity.onMainActivityRestart onMainActivityRestart) {
        this.onMainActivityRestart = onMainActivityRestart;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Fired on each restart, letting one registered listener refresh when the user comes back.
        if (onMainActivityRestart != null) {
            onMainActivityRestart.onMainRestart();
        }
    }

    @Override
    public void onTcpCallBack(String tcpMsg) {
        Gson gson = getgson();
        // A reply that parses to null is still forwarded with id and error code -1; type is always
        // -1 for TCP replies, marking their source.
        C004Resp c004Resp = gson.fromJson(tcpMsg, C004Resp.class);

        int id = c004Resp != null ? c004Resp.getId() : -1;
        if (c004Resp != null) {
            int errcode = c004Resp.getData().getErrcode();
            if (controlCallBack != null) {
                controlCallBack.mainControlCallBack(tcpMsg, errcode, -1, id);
            }
        } else {
            if (controlCallBack != null) {
                controlCallBack.mainControlCallBack(tcpMsg, -1, -1, id);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never simply closes the screen; confirming the dialog ends the whole process.
        showAlertMsg(getResources().getString(R.string.finish_app), getResources().getString(R.string.finish_app_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().cancelAll();
                MyApplication.getInstance().removeAll(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        if (mqttManager!=null){
            System.out.println("------------>setMqttDataCallBack null");
            // Cleared so MQTT data is not delivered while this activity is paused.
            mqttManager.setMqttDataCallBack(null);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    public interface onMainActivityRestart {
        void onMainRestart();
    }


    @Override
    public void callBack(int familyId, int type, int errorCode, String errMsg, int msgId, String data) {
        int defaultFamilyId = getDefaultFamilyId();
        // MQTT results are forwarded only for the default family and only for types 4 and 7.
        if (familyId == defaultFamilyId) {
            if (type == 4 || type == 7) {
                if (controlCallBack != null) {
                    controlCallBack.mainControlCallBack(data, errorCode, type, msgId);
                }
            }
        }
    }

    @Override
    public void onMessage(String msg) {
        System.out.println("------->main control device onMessage");
        try {
            JSONObject jsonObject = new JSONObject(msg);
            int familyId = jsonObject.getInt("familyId");
            int type = jsonObject.getInt("type");
            int errorCode = jsonObject.getInt("errorCode");
            // errMsg is read only so its absence throws; any missing required key drops the whole
            // message into the catch.
            jsonObject.getString("errMsg");
            int msgId = jsonObject.getInt("msgId");
            JSONObject jsonData = new JSONObject();
            // Without data a toast is shown, and the empty object is still forwarded as "{}"
            // below.
            if (jsonObject.has("data")) {
                jsonData = jsonObject.getJSONObject("data");
            } else {
                Toast.makeText(this, "命令执行完毕数据错误", Toast.LENGTH_SHORT).show();
            }
            int defaultFamilyId = getDefaultFamilyId();
            if (familyId == defaultFamilyId) {
                // Push results pass through only with type 7, unlike MQTT, which also accepts type
                // 4.
                if (type == 7) {
                    if (controlCallBack != null) {
                        controlCallBack.mainControlCallBack(jsonData.toString(), errorCode, type, msgId);
                    }
                } else {
                    System.out.println("----------执行命令反馈：类型错误：" + type);
                }
            } else {
                System.out.println("----------行命令反馈：不是本家庭");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新安防列表
     */
    public void refreshSecurity() {
        // The security list is reloaded only when the main tab is the one shown.
        if (currentFragment == mainFragment){
           ((MainFragment) mainFragment).getSecurityData();
        }
    }

    public void setControlCallBack(MainActivity.OnControlCallBack controlCallBack) {
        // Only one listener is held; each call replaces the previous one.
        this.controlCallBack = controlCallBack;
    }

    public interface OnControlCallBack {
        /**
         * type is -1 for TCP replies, otherwise the MQTT or push message type; msgId lets the
         * listener match the reply to its command.
         */
        void mainControlCallBack(String data, int errorCode, int type, int msgId);
    }
}
