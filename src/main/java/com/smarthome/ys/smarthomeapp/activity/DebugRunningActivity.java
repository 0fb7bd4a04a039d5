/*
 * Tracks a device debug run in progress, starting from a Devicedebug in the "data" extra and
 * keeping its debug id, device id, start quantity and start time. The activity registers as the
 * MQTT callback. Each new type-5 message for the default family starts a log request and a
 * device-detail request, whose callbacks redraw the rows, count, bad rate, elapsed time and
 * quantity used. Stop posts a stop request and, on success, opens DebugDetailActivity with the
 * returned Devicedebug. MQTT is closed in onStop and the callback re-registered in onRestart.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.DebugLogAdapter;
import com.smarthome.ys.smarthomeapp.models.DeviceDebugLogList;
import com.smarthome.ys.smarthomeapp.models.Devicedebug;
import com.smarthome.ys.smarthomeapp.models.Devicedebuglog;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.MqttDataCallBack;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DebugRunningActivity extends BaseActivity implements MqttDataCallBack {
    public static final String INTENT_KEY = "data";
    private ImageView iv_cancel;
    private TextView tv_deviceName;
    private EditText et_interval;
    private Button btn_stop;
    private TextView tv_count;
    private TextView tv_executeTime;
    private TextView tv_badRate;
    private TextView tv_quantity;
    private RadioGroup rg_type;
    private RadioButton rb_all;
    private RadioButton rb_fault;
    private RadioButton rb_offline;
    private RadioButton rb_controlError;
    private ListView lv_log;
    private DebugLogAdapter logAdapter;
    List<Devicedebuglog> devicedebuglogs;
    private int spSelectPos = 0;
    private Button btn_lessInterval;
    private Button btn_addInterval;
    private Button btn_start;
    private boolean isStart = false;
    private List<UserDeviceDetail> controlDevices;
    private int deviceDebugId = 0;
    private List<String> deviceNames;
    private int selectedDeviceId;
    private Devicedebug devicedebug;
    /**
     * Id of the last handled MQTT message, used to drop an immediate repeat. Only the most recent
     * id is kept, so a repeat arriving after a different id is handled again.
     */
    private int savedMsgId = 0;
    /**
     * Quantity at the start of the run. The quantity used is this value minus the device's current
     * quantity.
     */
    private int startQuantity;
    /**
     * Start of the run. On each log refresh the elapsed time is measured from here to the current
     * date.
     */
    private Date startTime;
    /**
     * Last parsed log response. It is null until the first log request succeeds.
     */
    private DeviceDebugLogList deviceDebugLogList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_running);
        // mqttManager is inherited. The callback registration below needs it set, so it is created
        // here if absent.
        if (mqttManager == null) {
            createMqtt();
        }
        deviceNames = new ArrayList<>();
        controlDevices = new ArrayList<>();
        devicedebuglogs = new ArrayList<>();
        // Registered before the intent is checked, so messages reach callBack even when the extra
        // is missing.
        mqttManager.setMqttDataCallBack(this);
        //这里进来，先获取参数，devicedebug
        devicedebug = (Devicedebug) getIntent().getSerializableExtra(INTENT_KEY);
        if (devicedebug == null) {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else {
            // Copied into fields because the request methods and callBack read these values rather
            // than devicedebug.
            deviceDebugId = devicedebug.getDeviceDebugId();
            selectedDeviceId = devicedebug.getUserDeviceId();
            startQuantity = devicedebug.getStartQuantity();
            startTime = devicedebug.getStartTime();
            initView();
        }
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.debug_running_cancel);
        tv_deviceName = (TextView) findViewById(R.id.debug_running_device);
        et_interval = (EditText) findViewById(R.id.debug_running_interval_et);
        btn_stop = (Button) findViewById(R.id.debug_running_stop_btn);
        tv_count = (TextView) findViewById(R.id.debug_running_execute_count);
        tv_executeTime = (TextView) findViewById(R.id.debug_running_execute_time);
        tv_badRate = (TextView) findViewById(R.id.debug_running_bad_rate);
        tv_quantity = (TextView) findViewById(R.id.debug_running_quantity_use);
        rg_type = (RadioGroup) findViewById(R.id.debug_running_log_rg);
        rb_all = (RadioButton) findViewById(R.id.debug_running_log_all);
        rb_fault = (RadioButton) findViewById(R.id.debug_running_log_fault);
        rb_offline = (RadioButton) findViewById(R.id.debug_running_log_off_line);
        rb_controlError = (RadioButton) findViewById(R.id.debug_running_log_control_error);
        lv_log = (ListView) findViewById(R.id.debug_running_log_lv);
        logAdapter = new DebugLogAdapter(this, devicedebuglogs);
        lv_log.setAdapter(logAdapter);
        // Concatenating with an empty string makes the argument a String, so setText shows the
        // number as text.
        et_interval.setText(devicedebug.getExecuteInterval() + "");
        initData();
    }

    /**
     * getDeviceInfo and getLog only start requests. The listeners are attached right away, and the
     * views fill in as the responses arrive.
     */
    private void initData() {
        getDeviceInfo();
        getLog();
        initEvent();
    }

    /**
     * Redraws from the latest response. It updates the elapsed time first, then the rows for the
     * checked radio button, then the total count and bad rate, which are computed over all entries
     * and not only the filtered ones.
     */
    private void refreshLogList() {
        //显示执行时间
        Date endDate = CommonUtil.getCurDate();
        String useTime = CommonUtil.getUseTime(startTime, endDate);
        tv_executeTime.setText(getResources().getString(R.string.debug_use_time) + useTime);
        //日志
        if (deviceDebugLogList != null && deviceDebugLogList.getDevicedebuglogs() != null) {
            devicedebuglogs.clear();
            List<Devicedebuglog> allLogs = deviceDebugLogList.getDevicedebuglogs();
            // Uses the same error-code filter as the radio listener, so a refresh keeps the type
            // the user chose.
            if (rb_all.isChecked()) {
                devicedebuglogs.addAll(allLogs);
            } else if (rb_fault.isChecked()) {
                for (Devicedebuglog dl : allLogs) {
                    if (dl.getErrorCode() != 0) {
                        devicedebuglogs.add(dl);
                    }
                }
            } else if (rb_offline.isChecked()) {
                for (Devicedebuglog dl : allLogs) {
                    if (dl.getErrorCode() == 1) {
                        devicedebuglogs.add(dl);
                    }
                }
            } else if (rb_controlError.isChecked()) {
                for (Devicedebuglog dl : allLogs) {
                    if (dl.getErrorCode() != 0 && dl.getErrorCode() != 1) {
                        devicedebuglogs.add(dl);
                    }
                }
            }
            logAdapter.notifyDataSetChanged();
            //日志条数
            int badCount = 0;
            // Skipping an empty list avoids dividing by zero below and leaves the previous count
            // and rate on screen.
            if (allLogs != null && allLogs.size() > 0) {
                for (Devicedebuglog db : allLogs) {
                    if (db.getErrorCode() != 0) {
                        badCount++;
                    }
                }
                int size = allLogs.size();
                tv_count.setText(getResources().getString(R.string.debug_execute_count) + size);
                //次品率
                int badRate = (int) ((badCount * 100.0f) / size);
                if (badRate > 100) {
                    badRate = 100;
                }
                if (badRate < 0) {
                    badRate = 0;
                }
                tv_badRate.setText(getResources().getString(R.string.debug_bad_rate) + badRate + "%");
            }
        }
    }

    private void initEvent() {
        MyClick myClick = new MyClick();
        iv_cancel.setOnClickListener(myClick);
        btn_stop.setOnClickListener(myClick);
        // Repeats the filter in refreshLogList, so any change to the error-code rules must be made
        // in both places to keep the two views consistent.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //选择不同的日志类型，显示不同的数据
                if (deviceDebugLogList != null && deviceDebugLogList.getDevicedebuglogs() != null) {
                    List<Devicedebuglog> allLogs = deviceDebugLogList.getDevicedebuglogs();
                    devicedebuglogs.clear();
                    if (rb_all.isChecked()) {
                        devicedebuglogs.addAll(allLogs);
                    } else if (rb_fault.isChecked()) {
                        for (Devicedebuglog dl : allLogs) {
                            if (dl.getErrorCode() != 0) {
                                devicedebuglogs.add(dl);
                            }
                        }
                    } else if (rb_offline.isChecked()) {
                        for (Devicedebuglog dl : allLogs) {
                            if (dl.getErrorCode() == 1) {
                                devicedebuglogs.add(dl);
                            }
                        }
                    } else if (rb_controlError.isChecked()) {
                        for (Devicedebuglog dl : allLogs) {
                            if (dl.getErrorCode() != 0 && dl.getErrorCode() != 1) {
                                devicedebuglogs.add(dl);
                            }
                        }
                    }
                    logAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(DebugRunningActivity.this, getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Handles each MQTT message. Only type 5 for the family from getDefaultFamilyId causes work:
     * logs and device detail are fetched again, and a nonzero errorCode also shows a toast with
     * that code. Because savedMsgId starts at 0, a first message with id 0 is skipped as a repeat.
     */
    @Override
    public void callBack(int familyId, int type, int errorCode, String errorMsg, int msgId, String data) {
        if (savedMsgId == msgId) {
            System.out.println("---->重复的消息id");
        } else {
            savedMsgId = msgId;
            int defaultFamilyId = getDefaultFamilyId();
            if (familyId == defaultFamilyId) {
                if (type == 5) {
                    getLog();
                    getDeviceInfo();
                    if (errorCode != 0) {
                        Toast.makeText(DebugRunningActivity.this, "控制失败:errorCode=" + errorCode, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Shared click handler: the close icon just finishes the activity, and the stop button ends
     * the run on the server.
     */
    class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.debug_running_cancel:
                    finish();
                    break;
                case R.id.debug_running_stop_btn:
                    stopDebug();
                    break;
            }
        }
    }

    private void stopDebug() {
        updateStopDebug();
    }

    /**
     * Posts the stop request for deviceDebugId. On success the response is parsed as the finished
     * Devicedebug and handed to DebugDetailActivity, and this activity finishes so that back does
     * not return here. On failure a toast is shown and the screen stays, so stop can be pressed
     * again.
     */
    private void updateStopDebug() {
        String url = IpAddress.STOP_DEBUG + "?devicedebugId=" + deviceDebugId;
        VolleyHttps.doPost(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                Devicedebug debugInfo = getgson().fromJson(str, Devicedebug.class);
                Intent intent = new Intent(DebugRunningActivity.this, DebugDetailActivity.class);
                intent.putExtra(DebugDetailActivity.INTENT_KEY, debugInfo);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String e) {
                Toast.makeText(DebugRunningActivity.this, getResources().getString(R.string.upload_data_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the device detail to show its name and the quantity used since the start, e.g. start
     * 90 and current 72 give "18%". An empty detail or device shows a toast, and network errors
     * are ignored.
     */
    private void getDeviceInfo() {
        String url = IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + selectedDeviceId;
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                UserDeviceDetail userDeviceDetail = getgson().fromJson(str, UserDeviceDetail.class);
                if (userDeviceDetail != null) {
                    Userdevice userdevice = userDeviceDetail.getUserdevice();
                    if (userdevice != null) {
                        tv_deviceName.setText(userdevice.getUserDeviceName());
                        Integer quantity = userdevice.getQuantity();
                        tv_quantity.setText(getResources().getString(R.string.debug_quantity_use) + (startQuantity - quantity) + "%");
                    } else {
                        Toast.makeText(DebugRunningActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DebugRunningActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String e) {
            }
        });
    }

    private void getLog() {
        // Without a debug id there is nothing to list, so no request is sent.
        if (deviceDebugId != 0) {
            String url = IpAddress.LIST_DEBUG_LOG + "?deviceDebugId=" + deviceDebugId;
            VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String str) {
                    deviceDebugLogList = getgson().fromJson(str, DeviceDebugLogList.class);
                    refreshLogList();
                }

                @Override
                public void onError(String e) {

                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // MQTT is closed whenever the screen stops. Messages are not handled again until onRestart
        // registers this activity once more.
        if (mqttManager != null) {
            mqttManager.closeMQTT();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The manager is recreated if it is null, before the callback is set again.
        if (mqttManager == null) {
            createMqtt();
        }
        mqttManager.setMqttDataCallBack(this);
    }
}
