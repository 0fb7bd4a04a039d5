/*
 * Runs a batch debug session for a set of devices in the default family and shows its progress.
 * Setup loads the candidate devices from the server, a dialog lets the user pick some, and the
 * start button posts them with an execute interval. The server's reply supplies one debug record
 * per device, and the first device's record becomes the current one. MQTT callbacks and taps in
 * the device list then re-fetch that record's log and device detail, which fill the counters, bad
 * rate, quantity use and filtered log list. The stop button ends the current record and hands the
 * result to DebugDetailActivity.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.DebugListDeviceAdapter;
import com.smarthome.ys.smarthomeapp.adapter.DebugLogAdapter;
import com.smarthome.ys.smarthomeapp.models.BatchDebug;
import com.smarthome.ys.smarthomeapp.models.DeviceDebugList;
import com.smarthome.ys.smarthomeapp.models.DeviceDebugLogList;
import com.smarthome.ys.smarthomeapp.models.Devicedebug;
import com.smarthome.ys.smarthomeapp.models.Devicedebuglog;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetailList;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.MqttDataCallBack;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调试列表界面
 */
public class DebugStartListActivity extends BaseActivity implements MqttDataCallBack {

    private Button btn_selectDevice;
    private Button btn_start;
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
    private ImageView iv_cancel;
    private EditText et_interval;

    /**
     * Kept so that reopening the selector can dismiss a dialog that is still showing, and so the
     * cancel and save buttons can close it.
     */
    private Dialog deviceDialog;

    private ListView lv_device;

    /**
     * Server reply to starting a batch, with one Devicedebug per device. Tapping a device in the
     * main list searches it for that device's record; while it is null, such taps fetch nothing.
     */
    private DeviceDebugList deviceDebugList;

    /**
     * Message id of the last MQTT callback handled. Only a repeat of the immediately preceding id
     * is skipped, so an older id that comes back later is processed again.
     */
    private int savedMsgId = 0;

    /**
     * Fields 71 to 74 describe the current device's debug record. A curDeviceDebugId of 0 means no
     * record is known yet, and getLog and stop then do nothing. curStartQuantity stays at 100
     * until a record overrides it.
     */
    private int curDeviceId = 0;
    private int curStartQuantity = 100;
    private Date debugStartDate;
    private int curDeviceDebugId = 0;

    private DebugLogAdapter logAdapter;
    /**
     * Full, unfiltered log from the last getLog reply. The list on the next line is the filtered
     * copy that logAdapter displays.
     */
    private DeviceDebugLogList deviceDebugLogList;
    List<Devicedebuglog> devicedebuglogs;

    /**
     * Candidate devices from getDevice. It stays null until that request succeeds, and until then
     * the selector dialog only shows a no-data toast.
     */
    private UserDeviceDetailList userDeviceDetailList;

    /**
     * Adapter and list for the selection dialog; both are rebuilt each time the dialog opens.
     */
    DebugListDeviceAdapter deviceDialogAdapter;
    List<UserDeviceDetail> dialogDeviceList;

    /**
     * Adapter and list for the devices chosen for debugging. This list is what startDebug sends.
     */
    DebugListDeviceAdapter debugListDeviceAdapter;
    List<UserDeviceDetail> userdeviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_start_list);
        // mqttManager comes from the base class. It is created if absent, and this activity is
        // registered so that callBack receives device messages.
        if (mqttManager == null) {
            createMqtt();
        }
        mqttManager.setMqttDataCallBack(this);
        // The lists are created before initView because the adapters keep these exact instances.
        // Later updates clear and refill them in place, so notifyDataSetChanged shows the new
        // contents.
        devicedebuglogs = new ArrayList<>();
        userdeviceList = new ArrayList<>();
        initView();
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.debug_start_list_cancel);
        btn_selectDevice = (Button) findViewById(R.id.debug_list_device_select);
        lv_device = (ListView) findViewById(R.id.debug_list_device_lv);
        et_interval = (EditText) findViewById(R.id.debug_list_interval_et);

        btn_start = (Button) findViewById(R.id.debug_list_start_btn);
        btn_stop = (Button) findViewById(R.id.debug_list_stop_btn);

        tv_count = (TextView) findViewById(R.id.debug_list_start_execute_count);
        tv_executeTime = (TextView) findViewById(R.id.debug_list_start_execute_time);
        tv_badRate = (TextView) findViewById(R.id.debug_list_start_bad_rate);
        tv_quantity = (TextView) findViewById(R.id.debug_list_start_quantity_use);

        rg_type = (RadioGroup) findViewById(R.id.debug_list_start_log_rg);
        rb_all = (RadioButton) findViewById(R.id.debug_list_start_log_all);
        rb_fault = (RadioButton) findViewById(R.id.debug_list_start_log_fault);
        rb_offline = (RadioButton) findViewById(R.id.debug_list_start_log_off_line);
        rb_controlError = (RadioButton) findViewById(R.id.debug_list_start_log_control_error);

        lv_log = (ListView) findViewById(R.id.debug_list_start_log_lv);

        // The adapter shares userdeviceList, which initDeviceList later refills.
        debugListDeviceAdapter = new DebugListDeviceAdapter(this, userdeviceList);
        lv_device.setAdapter(debugListDeviceAdapter);

        logAdapter = new DebugLogAdapter(this, devicedebuglogs);
        lv_log.setAdapter(logAdapter);

        initData();
        initEvent();
    }

    private void initData() {
        // The counters show zero values until the first log reply replaces them in refreshLogList.
        tv_count.setText(getResources().getString(R.string.debug_execute_count) + "0");
        tv_executeTime.setText(getResources().getString(R.string.debug_use_time) + "0分钟");
        tv_badRate.setText(getResources().getString(R.string.debug_bad_rate) + "0%");
        tv_quantity.setText(getResources().getString(R.string.debug_quantity_use) + "0%");

        // Asynchronous; the device selector works only after this reply has set
        // userDeviceDetailList.
        getDevice();
        initEvent();
    }

    private void initEvent() {
        DebugStartListActivity.MyClick myClick = new DebugStartListActivity.MyClick();
        iv_cancel.setOnClickListener(myClick);
        btn_start.setOnClickListener(myClick);
        btn_stop.setOnClickListener(myClick);
        btn_selectDevice.setOnClickListener(myClick);

        // Tapping a chosen device makes it the current one. Its debug id, start quantity and start
        // time come from the matching record in deviceDebugList; if several match, the last one
        // wins. Before a batch has started, deviceDebugList is null, so the tap only changes
        // curDeviceId and fetches nothing.
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                curDeviceId = userdeviceList.get(position).getUserdevice().getUserDeviceId();
                if (deviceDebugList != null && deviceDebugList.getDevicedebugs() != null) {
                    for (Devicedebug dd : deviceDebugList.getDevicedebugs()) {
                        if (dd.getUserDeviceId() == curDeviceId) {
                            curDeviceDebugId = dd.getDeviceDebugId();
                            curStartQuantity = dd.getStartQuantity();
                            debugStartDate = dd.getStartTime();
                        }
                    }
                    //获取detail
                    getDeviceInfo();
                    //开始获取log
                    getLog();

                }
            }
        });

        // Refilters the stored full log whenever the filter changes, using the same rules as
        // refreshLogList. All copies every entry, fault keeps any non-zero errorCode, offline
        // keeps code 1, and control error keeps non-zero codes other than 1. For codes [0, 1, 3]
        // this gives 3, 2, 1 and 1 entries.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (deviceDebugLogList != null && deviceDebugLogList.getDevicedebuglogs() != null) {
                    List<Devicedebuglog> allLogs = deviceDebugLogList.getDevicedebuglogs();
                    // Cleared before refilling because the adapter shows this same list, so old
                    // entries would otherwise remain.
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
                    Toast.makeText(DebugStartListActivity.this, getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Routes the button clicks by view id. Any other id is ignored.
     */
    class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.debug_start_list_cancel:
                    finish();
                    break;
                case R.id.debug_list_device_select:
                    //选择设备
                    showSelectDeviceDialog();
                    break;
                case R.id.debug_list_start_btn:
                    startDebug();
                    break;
                case R.id.debug_list_stop_btn:
                    stopDebug();
                    break;
            }
        }
    }


    /**
     * Builds a new list and dialog on each opening. The selected flag is stored on the shared
     * UserDeviceDetail objects, so earlier selections still show the next time the dialog opens.
     */
    private void showSelectDeviceDialog() {
        dialogDeviceList = new ArrayList<>();
        if (userDeviceDetailList != null && userDeviceDetailList.getUserDeviceDetailList() != null && userDeviceDetailList.getUserDeviceDetailList().size() > 0) {
            dialogDeviceList.addAll(userDeviceDetailList.getUserDeviceDetailList());
            if (deviceDialog != null && deviceDialog.isShowing()) {
                deviceDialog.dismiss();
            }
            View view = LayoutInflater.from(DebugStartListActivity.this).inflate(R.layout.debug_list_device_select_dialog, null);
            ListView lv_device = (ListView) view.findViewById(R.id.debug_device_list_select_device_lv);
            Button btn_cancel = (Button) view.findViewById(R.id.select_debug_device_dialog_cancel);
            Button btn_save = (Button) view.findViewById(R.id.select_debug_device_dialog_save);

            deviceDialogAdapter = new DebugListDeviceAdapter(DebugStartListActivity.this, dialogDeviceList);
            lv_device.setAdapter(deviceDialogAdapter);
            lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each tap toggles the device's selected flag and redraws the list.
                    UserDeviceDetail userDeviceDetail = dialogDeviceList.get(position);
                    boolean selected = userDeviceDetail.isSelected();
                    if (selected) {
                        userDeviceDetail.setSelected(false);
                    } else {
                        userDeviceDetail.setSelected(true);
                    }
                    deviceDialogAdapter.notifyDataSetChanged();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceDialog != null && deviceDialog.isShowing()) {
                        deviceDialog.dismiss();
                    }
                }
            });
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the flagged devices in list order and passes them to
                    // initDeviceList, which replaces the main debug list with them.
                    List<UserDeviceDetail> selectDevices = new ArrayList<>();
                    for (UserDeviceDetail userDeviceDetail : dialogDeviceList) {
                        if (userDeviceDetail.isSelected()) {
                            selectDevices.add(userDeviceDetail);
                        }
                    }
                    if (deviceDialog != null && deviceDialog.isShowing()) {
                        deviceDialog.dismiss();
                    }

                    initDeviceList(selectDevices);
                }
            });
            deviceDialog = new Dialog(DebugStartListActivity.this);
            // The dialog width is 300dp converted to pixels for this screen.
            showDialog(DebugStartListActivity.this, deviceDialog, view, CommonUtil.dp2px(300, DebugStartListActivity.this), 0, true);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 开始调试
     */
    private void startDebug() {
        // At least one chosen device is required. The first one becomes current, so that
        // addDebug's reply selects its record as curDeviceDebugId.
        if (userdeviceList != null && userdeviceList.size() > 0) {
            curDeviceId = userdeviceList.get(0).getUserdevice().getUserDeviceId();
            List<Integer> debugDeviceIds = new ArrayList<>();
            for (UserDeviceDetail ud : userdeviceList) {
                Integer userDeviceId = ud.getUserdevice().getUserDeviceId();
                debugDeviceIds.add(userDeviceId);
            }
            String s = et_interval.getText().toString();
            // Allows leading zeros followed by a positive number of at most nine significant
            // digits, so parseInt cannot overflow. For example, "007" parses to 7, while "0", "",
            // "-5" and "1000000000" are rejected.
            if (!s.matches("0*[1-9]\\d{0,8}")) {
                Toast.makeText(this, "请输入大于0的执行间隔", Toast.LENGTH_SHORT).show();
                return;
            }
            int interval = Integer.parseInt(s);
            BatchDebug batchDebug = new BatchDebug();
            batchDebug.setExecuteInterval(interval);
            batchDebug.setUserDeviceIds(debugDeviceIds);
            addDebug(batchDebug);
            // The buttons are swapped before the server replies. addDebug's onError swaps them
            // back if the request fails.
            btn_start.setVisibility(View.INVISIBLE);
            btn_stop.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "至少选择一个设备调试", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 停止调试
     */
    private void stopDebug() {
        updateStopDebug();
    }


    /**
     * 用选中的设备替换调试设备列表
     *
     * @param userDeviceDetailList
     */
    private void initDeviceList(List<UserDeviceDetail> userDeviceDetailList) {
        // The list is cleared first, so a new selection replaces the previous one instead of being
        // appended to it.
        userdeviceList.clear();
        if (userDeviceDetailList != null && userDeviceDetailList.size() > 0) {
            userdeviceList.addAll(userDeviceDetailList);
            debugListDeviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void callBack(int familyId, int type, int errorCode, String errorMsg, int msgId, String data) {
        // Messages are skipped when they repeat the previous id or belong to another family. A
        // type 5 message triggers a full re-fetch of the log and the device detail; each call does
        // nothing while its id is still 0. A non-zero errorCode is also reported in a toast.
        if (savedMsgId == msgId) {
            System.out.println("---->重复的消息id");
        } else {
            savedMsgId = msgId;
            int defaultFamilyId = this.getDefaultFamilyId();
            if (familyId == defaultFamilyId) {
                if (type == 5) {
                    //下发回调，全量获取
                    getLog();
                    getDeviceInfo();
                    if (errorCode != 0) {
                        Toast.makeText(this, "控制失败:errorCode=" + errorCode, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private void addDebug(BatchDebug batchDebug) {
        try {
            // Gson turns BatchDebug into a JSON string, which is parsed into the JSONObject that
            // Volley posts. A JSONException can only come from that parse, and it sends no
            // request.
            JSONObject jsonObject = new JSONObject(getgson().toJson(batchDebug));
            VolleyHttps.doPOST_Json(IpAddress.START_DEBUG_LIST, jsonObject, this.getClass().getName(),
                    this.getAccessToken(), new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String str) {
                            // Stores every record for later device taps, then picks the current
                            // device's record so that getLog, getDeviceInfo and stop have an id to
                            // use.
                            deviceDebugList = getgson().fromJson(str, DeviceDebugList.class);
                            if (deviceDebugList != null && deviceDebugList.getDevicedebugs() != null) {
                                for (Devicedebug dd : deviceDebugList.getDevicedebugs()) {
                                    if (dd.getUserDeviceId() == curDeviceId) {
                                        curDeviceDebugId = dd.getDeviceDebugId();
                                        curStartQuantity = dd.getStartQuantity();
                                        debugStartDate = dd.getStartTime();
                                    }
                                }
                            } else {
                                Toast.makeText(DebugStartListActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(String e) {
                            btn_start.setVisibility(View.VISIBLE);
                            btn_stop.setVisibility(View.GONE);
                            Toast.makeText(DebugStartListActivity.this, getResources().getString(R.string.upload_data_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateStopDebug() {
        // Stops only the current device's record, identified by curDeviceDebugId; with no record
        // yet it only shows a toast.
        if (curDeviceDebugId == 0) {
            Toast.makeText(this, "未选中调试", Toast.LENGTH_SHORT).show();
        } else {
            VolleyHttps.doPost(IpAddress.STOP_DEBUG + "?devicedebugId=" + curDeviceDebugId, this.getClass().getName(),
                    this.getAccessToken(), new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String str) {
                            // On success, the returned record is passed under the extra key "data"
                            // to DebugDetailActivity, and this activity finishes.
                            Devicedebug debugInfo = getgson().fromJson(str, Devicedebug.class);
                            Intent intent = new Intent(DebugStartListActivity.this, DebugDetailActivity.class);
                            intent.putExtra("data", debugInfo);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onError(String e) {
                            Toast.makeText(DebugStartListActivity.this, getResources().getString(R.string.upload_data_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void getDevice() {
        int defaultFamilyId = this.getDefaultFamilyId();
        // Loads the default family's devices, filtered by the deviceType query value. Errors are
        // ignored, so userDeviceDetailList stays null and the selector keeps reporting no data.
        String url = IpAddress.GET_FAMILY_DEVICE_DETAIL_BY_TYPE + "?deviceType=2&familyId=" + defaultFamilyId;
        VolleyHttps.doGET(url, this.getClass().getName(),
                this.getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String str) {
                        userDeviceDetailList = getgson().fromJson(str, UserDeviceDetailList.class);
                    }

                    @Override
                    public void onError(String e) {
                    }
                });
    }

    private void getDeviceInfo() {
        if (curDeviceId != 0) {
            VolleyHttps.doGET(IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + curDeviceId, this.getClass().getName(),
                    this.getAccessToken(), new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String str) {
                            UserDeviceDetail userDeviceDetail = getgson().fromJson(str, UserDeviceDetail.class);
                            if (userDeviceDetail != null) {
                                Userdevice userdevice = userDeviceDetail.getUserdevice();
                                if (userdevice != null) {
                                    Integer quantity = userdevice.getQuantity();
                                    // Quantity use is the start quantity minus the current
                                    // quantity. For example, a start of 100 and a current value of
                                    // 85 shows "15%". Without a debug record, the default start of
                                    // 100 is used.
                                    tv_quantity.setText(getResources().getString(R.string.debug_quantity_use) + (curStartQuantity - quantity) + "%");
                                    //使用情況
                                    Date endDate = CommonUtil.getCurDate();
                                    // Elapsed time runs from the record's start time to now, as
                                    // formatted by CommonUtil.getUseTime.
                                    String useTime = CommonUtil.getUseTime(debugStartDate, endDate);
                                    tv_executeTime.setText(getResources().getString(R.string.debug_use_time) + useTime);
                                } else {
                                    Toast.makeText(DebugStartListActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(DebugStartListActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(String e) {

                        }
                    });
        }
    }

    private void getLog() {
        if (curDeviceDebugId != 0) {
            // Fetches the whole log of the current record and applies the active filter through
            // refreshLogList; request errors leave the display unchanged.
            VolleyHttps.doGET(IpAddress.LIST_DEBUG_LOG + "?deviceDebugId=" + curDeviceDebugId, this.getClass().getName(),
                    this.getAccessToken(), new VolleyHttps.myRespone() {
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

    /**
     * Rebuilds the filtered list by the checked filter, then recomputes the counters.
     */
    private void refreshLogList() {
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
            // The execute count and bad rate use all log entries, not the filtered view; a bad
            // entry is any non-zero errorCode. For example, 3 bad entries out of 8 give 3 * 100 /
            // 8 = 37.5, cast down to 37%. With an empty log the counters keep their previous text.
            int badCount = 0;
            if (allLogs != null && allLogs.size() > 0) {
                for (Devicedebuglog db : allLogs) {
                    if (db.getErrorCode() != 0) {
                        badCount++;
                    }
                }
                int size = allLogs.size();
                tv_count.setText(getResources().getString(R.string.debug_execute_count) + size);
                int badRate = (int) (badCount * 100.0f / size);
                // The bad rate is clamped to the range 0 to 100 before it is shown.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Closes MQTT whenever the activity leaves the screen, so no device callbacks are handled
        // while it is stopped.
        if (mqttManager != null) {
            mqttManager.closeMQTT();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Creates the manager if it is missing and registers this activity again as its callback
        // after the activity returns to the screen.
        if (mqttManager == null) {
            createMqtt();
        }
        mqttManager.setMqttDataCallBack(this);
    }

}
