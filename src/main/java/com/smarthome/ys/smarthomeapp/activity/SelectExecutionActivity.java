/*
 * Chooses what a smart rule does when it fires: send a message or drive a device. The bundle
 * supplies the Smartexecution being built and, for new rules, a weather or trigger-rule condition
 * chosen by smartType. A device list is also read from the bundle or fetched for the default
 * family. Sending a message either updates the existing smart (edit mode) or clones the execution
 * into a new SmartDetail and posts it. Tapping a device forwards to SelectExecuteCmdActivity with
 * either the smartId or the built SmartDetail. editKey, read from "smartEdit", selects between
 * editing and creating throughout.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.SmartAddListAdapter;
import com.smarthome.ys.smarthomeapp.models.SmartDetail;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.models.Triggerrule;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetailList;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.models.Weather;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:    选择规则执行结果
 */
public class SelectExecutionActivity extends BaseActivity {

    /**
     * Bundle keys; SMART and DEVICE are shared with SelectExecuteCmdActivity, which reads them
     * back.
     */
    public static final String WEATHER = "weather";
    public static final String SMART = "smart";
    public static final String RULE = "rule";
    public static final String DEVICE = "device";
    private int editKey;
    private Smartexecution smartexecution;
    private Weather weather;
    private Triggerrule triggerrule;
    private ImageView iv_cancel;
    private LinearLayout ll_sendMsg;
    private LinearLayout ll_device;
    private ListView lv_device;
    private UserDeviceDetailList deviceDetailList;
    private SmartAddListAdapter deviceAdapter;
    /**
     * Backs deviceAdapter. It is filled in place by getIntentData and refreshDeviceData, so the
     * adapter and the click handler always see the same list instance.
     */
    private List<UserDeviceDetail> userDeviceList;
    private int smartId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_execution);
        // Must exist before getIntentData, which may add devices to it directly.
        userDeviceList = new ArrayList<>();
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            editKey = bundle.getInt("smartEdit", 0);
            if (editKey == 1){
                // In edit mode only the Smartexecution is read; weather and triggerrule stay null.
                smartexecution = (Smartexecution) bundle.getSerializable(SMART);
            }else {
                smartexecution = (Smartexecution) bundle.getSerializable(SMART);
                if (smartexecution == null) {
                    Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                    // Returning here also skips loading the device list, so the list stays empty.
                    return;
                }
                // smartType 2 needs a Weather and 4 needs a Triggerrule; other types read no
                // condition. The comparisons unbox the Integer, so a null smartType throws
                // NullPointerException.
                Integer smartType = smartexecution.getSmartType();
                if (2 == smartType){
                    weather = (Weather) bundle.getSerializable(WEATHER);
                    if (weather == null) {
                        Toast.makeText(this, getResources().getString(R.string.weather_data_error), Toast.LENGTH_SHORT).show();
                    }
                }else if (4 == smartType){
                    triggerrule = (Triggerrule) bundle.getSerializable(RULE);
                    if (triggerrule == null) {
                        Toast.makeText(this, getResources().getString(R.string.device_data_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Without a device list in the bundle the list is fetched asynchronously and stays
            // empty until the reply arrives.
            deviceDetailList = (UserDeviceDetailList) bundle.getSerializable(DEVICE);
            if (deviceDetailList == null){
                getFamilyDevice();
            }else {
                List<UserDeviceDetail> deviceDetails = deviceDetailList.getUserDeviceDetailList();
                for (UserDeviceDetail ud : deviceDetails) {
                    // This path drops only deviceType 1, while refreshDeviceData also drops types
                    // 6 and 9 and null entries.
                    if (1 != ud.getUserdevice().getDeviceType()){
                        userDeviceList.add(ud);
                    }
                }
            }
        }
    }

    private void initView() {
        iv_cancel = findViewById(R.id.select_execution_cancel);
        ll_sendMsg = findViewById(R.id.select_execution_send_msg);
        ll_device = findViewById(R.id.select_execution_device_ll);
        lv_device = findViewById(R.id.select_execution_device_lv);

        // Built with the shared userDeviceList in device mode, so later notifyDataSetChanged calls
        // show its current contents.
        deviceAdapter = new SmartAddListAdapter(this,null,userDeviceList,SmartAddListAdapter.TYPE_DEVICE);
        lv_device.setAdapter(deviceAdapter);
        initEvent();
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode changes the received Smartexecution in place. If useMsg is already 1,
                // only a toast is shown and no request is sent.
                if (editKey == 1){
                    if (smartexecution.getUseMsg() != null && smartexecution.getUseMsg() == 1){
                        Toast.makeText(SelectExecutionActivity.this, getResources().getString(R.string.execution_send_msg_error),Toast.LENGTH_SHORT).show();
                    }else {
                        smartexecution.setUseMsg(1);
                        updateSmartExecution(smartexecution);
                    }
                }else {
                    if (null != smartexecution){
                        // New mode works on a clone with useMsg 1. For example, a smart named
                        // "Morning" is posted as "Morning-" followed by the send_msg label.
                        Smartexecution curSmart = createSmartExecution(1);
                        curSmart.setSmartName(smartexecution.getSmartName() + "-" + getResources().getString(R.string.send_msg));
                        SmartDetail smartDetail = createRules(curSmart);
                        addSmart(smartDetail);
                    }
                }

            }
        });

        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes userDeviceList directly, because it is the list the adapter
                // displays.
                UserDeviceDetail userDeviceDetail = userDeviceList.get(position);
                Smartexecution curSmart = createSmartExecution(0);
                // For example, smart "Morning" and device "Lamp" give "Morning-Lamp".
                // SelectExecuteCmdActivity then appends the command label, giving e.g.
                // "Morning-LampOpen".
                curSmart.setSmartName(smartexecution.getSmartName() + "-" + userDeviceDetail.getUserdevice().getUserDeviceName());
                SmartDetail smartDetail = createRules(curSmart);
                Intent intent = new Intent(SelectExecutionActivity.this, SelectExecuteCmdActivity.class);
                Bundle bundle = new Bundle();
                // Edit mode passes only the smartId and the device, so the next screen adds a
                // single execution to the existing smart.
                if (1 == editKey){
                    bundle.putInt("smartEdit", 1);
                    bundle.putInt("smartId", smartexecution.getSmartId());
                    bundle.putSerializable(DEVICE, userDeviceDetail);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    bundle.putSerializable(SMART, smartDetail);
                    bundle.putSerializable(DEVICE, userDeviceDetail);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Result code 1 on request 100 is passed unchanged to this activity's caller, and this screen
     * closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //将结果传回并关闭当前界面
        if (requestCode == 100 && resultCode == 1){
            setResult(1, data);
            finish();
        }
    }

    /**
     * 修改参数，创建智能
     */
    private Smartexecution createSmartExecution(int sendMsg){
        // Works on a clone so the received smartexecution keeps its original name and flags across
        // repeated choices. It returns null if clone throws CloneNotSupportedException.
        Smartexecution curSmart = null;
        try {
            curSmart = (Smartexecution) smartexecution.clone();
            // Every new rule is marked usable, bound to the default family and given trigMode 1;
            // useMsg is 1 for a message and 0 for a device.
            curSmart.setUsable(1);
            curSmart.setFamilyId(getDefaultFamilyId());
            curSmart.setTrigMode(1);
            curSmart.setUseMsg(sendMsg);
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return curSmart;
    }

    /**
     * 创建规则
     */
    private SmartDetail createRules(Smartexecution smartexecution){
        // The parameter shadows the field, but weather and triggerrule still come from the fields.
        // Types 0 and 1 get no condition. Type 2 gets a one-item weather list, type 4 a one-item
        // trigger-rule list, and any other type gets nothing.
        SmartDetail detail = new SmartDetail();
        detail.setSmartexecution(smartexecution);
        Integer smartType = smartexecution.getSmartType();
        if (smartType == 0 || 1 == smartType){
            ;
        } else if (2 == smartType){ //天气
            List<Weather> weathers = new ArrayList<>();
            weathers.add(weather);
            detail.setWeathers(weathers);
        }else if (4 == smartType){  //规则
            List<Triggerrule>triggerrules = new ArrayList<>();
            triggerrules.add(triggerrule);
            detail.setTriggerrules(triggerrules);
        }
        return detail;
    }

    /**
     * 刷新设备列表
     */
    private void refreshDeviceData(){
        // Clears in place instead of replacing the list, so the adapter's reference stays valid.
        // Entries with a null device or deviceType, or type 1, 6 or 9, are left out.
        userDeviceList.clear();
        List<UserDeviceDetail> deviceDetails = deviceDetailList.getUserDeviceDetailList();
        for (UserDeviceDetail ud : deviceDetails) {
            Userdevice userdevice = ud.getUserdevice();
            if (userdevice != null){
                Integer deviceType = userdevice.getDeviceType();
                if (deviceType != null && 1 != deviceType && 9 != deviceType && 6 != deviceType){
                    userDeviceList.add(ud);
                }
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * A default family id of 0 means no family: only a toast is shown and no request is made.
     * Errors from the request are ignored and the list stays empty.
     */
    private void getFamilyDevice() {
        int familyId = getDefaultFamilyId();
        if (familyId == 0){
            Toast.makeText(this,getResources().getString(R.string.no_family),Toast.LENGTH_SHORT).show();
        }else {
            String deviceListUrl = IpAddress.GET_FAMILY_DEVICE_DETAIL + "?familyId=" + familyId;
            VolleyHttps.doGET(deviceListUrl, getClass().getName(),getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    // Replaces deviceDetailList with the server's list before filtering it into
                    // userDeviceList.
                    deviceDetailList = getgson().fromJson(response, UserDeviceDetailList.class);
                    refreshDeviceData();
                }

                @Override
                public void onError(String e) {

                }
            });
        }
    }

    /**
     * 添加规则
     */
    private void addSmart(final SmartDetail smartDetail) {
        // Unlike the update path, this posts the full SmartDetail to ADD_SMART and goes to
        // MainActivity on success.
        try {
            JSONObject jsonObject = new JSONObject(getgson().toJson(smartDetail));
            VolleyHttps.doPOST_Json(IpAddress.ADD_SMART, jsonObject, getClass().getName(),
                    getAccessToken(), new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String response) {
                            Intent intent = new Intent(SelectExecutionActivity.this, MainActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(String e) {
                            Toast.makeText(SelectExecutionActivity.this,getResources().getString(R.string.upload_data_fail) + e,Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新规则信息
     */
    private void updateSmartExecution(final Smartexecution smartexecution) {
        // Only the Smartexecution is posted to UPDATE_SMART. On success SmartEditActivity is
        // reopened with entryKey 1 for the same smartId. The error toast omits the server message.
        try {
            JSONObject jsonObject = new JSONObject(getgson().toJson(smartexecution));
            VolleyHttps.doPOST_Json(IpAddress.UPDATE_SMART, jsonObject, getClass().getName(),
                    getAccessToken(), new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String response) {
                            Intent intent = new Intent(SelectExecutionActivity.this, SmartEditActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("entryKey", 1);
                            bundle.putInt("smartId", smartexecution.getSmartId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(String e) {
                            Toast.makeText(SelectExecutionActivity.this,getResources().getString(R.string.upload_data_fail),Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
