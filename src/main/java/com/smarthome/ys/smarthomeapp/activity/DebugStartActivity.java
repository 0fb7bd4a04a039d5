/*
 * Runs a repeated on/off test against one device of the user's default family and shows the
 * results live. When the server's device list arrives, it fills the spinner. Pressing start posts
 * a debug session to the server, and once the session exists a background loop toggles the device
 * every interval seconds and asks the UI handler to refresh the elapsed time. Each MQTT push of
 * type 5 for the default family reloads the session log and the device quantity, from which the
 * counts, fault rate, filtered log list and quantity used are rebuilt. Stopping posts the session
 * end, then either closes the screen or opens the detail screen with the returned session.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.DebugLogAdapter;
import com.smarthome.ys.smarthomeapp.adapter.SelectExecuteCmdSpinnerAdapter;
import com.smarthome.ys.smarthomeapp.models.DeviceDebugLogList;
import com.smarthome.ys.smarthomeapp.models.Devicedebug;
import com.smarthome.ys.smarthomeapp.models.Devicedebuglog;
import com.smarthome.ys.smarthomeapp.models.Executor;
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

public class DebugStartActivity extends BaseActivity implements MqttDataCallBack {

    /**
     * Passed to stopDebug; once the server confirms the stop, TYPE_BACK just finishes, while any
     * other value (TYPE_FINISH here) first opens DebugDetailActivity with the returned session.
     */
    public static final int TYPE_BACK = 1;
    public static final int TYPE_FINISH = 2;

    private ImageView iv_cancel;
    private Spinner sp_device;
    private Button btn_lessInterval;
    private Button btn_addInterval;
    private EditText et_interval;
    private Button btn_start;
    private Button btn_stop;

    private TextView tv_count, tv_executeTime, tv_badRate, tv_quantity;

    private RadioGroup rg_type;
    private RadioButton rb_all, rb_fault, rb_offline, rb_controlError;
    private ListView lv_log;



    /**
     * Index of the last spinner choice that was accepted while no test was running.
     */
    private int spSelectPos = 0;
    /**
     * Built in the same order as controlDevices, so spinner position i always refers to
     * controlDevices.get(i).
     */
    private List<String> deviceNames;
    private List<UserDeviceDetail> controlDevices;

    /**
     * True while the loop should keep toggling; the loop rereads it every pass, and pause, stop
     * and onDestroy clear it.
     */
    private boolean isStart=false;

    /**
     * Id of the last MQTT message handled; only a message whose id equals this one is dropped, so
     * an earlier id arriving again later is processed.
     */
    private int savedMsgId = 0;
    /**
     * User device id taken from the spinner; it goes into the START_DEBUG body, every control URL
     * and the quantity lookup.
     */
    private int selectedDeviceId;

    /**
     * Set on the first start and not cleared here; from then on back and cancel ask for
     * confirmation and end the session on the server instead of simply finishing.
     */
    private boolean isOpenDebug=false;

    private DebugLogAdapter logAdapter;

    /**
     * Latest full log list from the server; both radio filtering paths rebuild devicedebuglogs
     * from it without refetching.
     */
    private DeviceDebugLogList deviceDebugLogList;

    /**
     * Set only when the session is first created, so pause and resume keep counting elapsed time
     * from the original start.
     */
    private Date startTime;
    /**
     * Carries messages from the background loop to the UI thread; arg1 == 1 means rewrite the
     * elapsed-time text from startTime to now.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                Date endDate=  CommonUtil.getCurDate();
                String  useTime = CommonUtil.getUseTime(startTime, endDate);
                tv_executeTime.setText(getResources().getString(R.string.debug_use_time) + useTime);
            }

        }
    };

    /**
     * Server id of the session; it stays 0 until START_DEBUG succeeds, and while it is 0 getLog
     * does nothing and control only shows a toast.
     */
    private int deviceDebugId = 0;
    /**
     * Once true, a later start press resumes the loop against the existing session instead of
     * posting a new one.
     */
    boolean devicedebugAdded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_debug);
        // A manager must exist before the callback registration below, so one is created here if
        // none is set yet.
        if (mqttManager == null) {
            createMqtt();
        }
        deviceNames = new ArrayList<>();
        controlDevices=new ArrayList<>();
        // Must exist before initView, because the adapter is built over this exact list and later
        // changes are made to it in place.
        devicedebuglogs=new ArrayList<>();
        mqttManager.setMqttDataCallBack(this);
        initView();

    }

    private void initView() {

        iv_cancel = findViewById(R.id.debug_start_cancel);
        sp_device = findViewById(R.id.debug_device_spinner);

        btn_lessInterval = findViewById(R.id.debug_interval_less);
        btn_addInterval = findViewById(R.id.debug_interval_add);
        et_interval = findViewById(R.id.debug_interval_et);
        btn_start = findViewById(R.id.debug_start_btn);
        btn_stop = findViewById(R.id.debug_stop_btn);

        tv_count = findViewById(R.id.debug_start_execute_count);
        tv_executeTime = findViewById(R.id.debug_start_execute_time);
        tv_badRate = findViewById(R.id.debug_start_bad_rate);
        tv_quantity = findViewById(R.id.debug_start_quantity_use);

        rb_all = findViewById(R.id.debug_start_log_all);
        rb_fault = findViewById(R.id.debug_start_log_fault);
        rb_offline = findViewById(R.id.debug_start_log_off_line);
        rb_controlError = findViewById(R.id.debug_start_log_control_error);
        rg_type=findViewById(R.id.debug_start_log_rg);


        lv_log = findViewById(R.id.debug_start_log_lv);

        logAdapter = new DebugLogAdapter(DebugStartActivity.this, devicedebuglogs);
        lv_log.setAdapter(logAdapter);


        // Runs last, so that every view it writes to and attaches listeners to has already been
        // looked up.
        initData();

    }

    private void initData() {
        tv_count.setText(getResources().getString(R.string.debug_execute_count) + "0");
        tv_executeTime.setText(getResources().getString(R.string.debug_use_time) + "0分钟");
        tv_badRate.setText(getResources().getString(R.string.debug_bad_rate) + "0%");
        tv_quantity.setText(getResources().getString(R.string.debug_quantity_use) + "0%");

        // The request is asynchronous, so the spinner stays empty until the response arrives,
        // while the listeners below are wired up immediately.
        getDevice();

        initEvent();
    }

    /**
     * Replaces the device list with the server's list and rebuilds the names in the same order. If
     * the response or its inner list is null, only a toast is shown and the spinner keeps its
     * previous adapter.
     */
    private void initSpinner(UserDeviceDetailList userdeviceList) {
        deviceNames = new ArrayList<>();
        if (userdeviceList!=null && userdeviceList.getUserDeviceDetailList() != null) {
            controlDevices.clear();

            controlDevices.addAll(userdeviceList.getUserDeviceDetailList());


            for (UserDeviceDetail ud : controlDevices) {
                deviceNames.add(ud.getUserdevice().getUserDeviceName());
            }
            SelectExecuteCmdSpinnerAdapter spinnerAdapter = new SelectExecuteCmdSpinnerAdapter(DebugStartActivity.this, deviceNames);
            sp_device.setAdapter(spinnerAdapter);
        } else {
            Toast.makeText(DebugStartActivity.this, getResources().getString(R.string.no_debug_device), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Rebuilds the shown list from the full log by the checked radio button. All shows everything;
     * fault shows any non-zero errorCode; offline shows errorCode 1; control error shows the other
     * non-zero codes. The counters are then recomputed over the full log, not the filtered one,
     * and are left untouched when the log is empty.
     */
    private void refreshLogList(){
        if(deviceDebugLogList == null || deviceDebugLogList.getDevicedebuglogs() == null) return;
        devicedebuglogs.clear();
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
        // badCount counts every non-zero errorCode, so offline entries count as faults too.
        int badCount = 0;
        if (allLogs != null && allLogs.size() > 0) {

            for (Devicedebuglog db : allLogs) {
                if (db.getErrorCode() != 0) {
                    badCount++;
                }
            }

            int size = allLogs.size();
            tv_count.setText(getResources().getString(R.string.debug_execute_count) + size);


            // The rate is truncated, not rounded. For example, 1 bad entry out of 3 gives 33.33,
            // which is shown as 33%. With 2 bad out of 8 the result is 25%.
            int badRate = (int) (badCount * 100.0f / size);
            if (badRate > 100) badRate = 100;
            if (badRate < 0) badRate = 0;
            tv_badRate.setText(getResources().getString(R.string.debug_bad_rate) + badRate + "%");

        }
    }
    private void initEvent() {
        MyClick myClick = new MyClick();
        iv_cancel.setOnClickListener(myClick);
        btn_addInterval.setOnClickListener(myClick);
        btn_lessInterval.setOnClickListener(myClick);
        btn_start.setOnClickListener(myClick);
        btn_stop.setOnClickListener(myClick);

        // This listener is attached before the device list arrives. The selection handling below
        // runs once the async response sets the adapter.
        sp_device.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While a test runs, the device fields are not changed, so the loop keeps driving
                // the device it started with.
                if (isStart){
                    Toast.makeText(DebugStartActivity.this,"调试已开始",Toast.LENGTH_SHORT).show();
                }else {
                    spSelectPos=position;
                    UserDeviceDetail userDeviceDetail = controlDevices.get(position);
                    Userdevice userdevice=  userDeviceDetail.getUserdevice();
                    if (userdevice==null){
                        Toast.makeText(DebugStartActivity.this,"数据错误，设备为空",Toast.LENGTH_SHORT).show();
                    }else {
                        selectedDeviceId=userdevice.getUserDeviceId();
                        // Baseline quantity when the device is chosen; getDeviceInfo later reports
                        // startQuantity minus the current value.
                        startQuantity=userdevice.getQuantity();
                        List<Executor> executors = controlDevices.get(position).getExecutors();
                        // The seed reflects the device's current state: if any executor has a
                        // non-zero status, cmd becomes 100, otherwise 0. Because control flips cmd
                        // before sending, a device that is on gets 0 (off) first, and a device
                        // that is off gets 100 first.
                        if (executors!=null&&executors.size()>0){
                            boolean isOpen=false;
                            for (Executor e:executors){
                                if (e.getCurStatus()!=0){
                                    isOpen=true;
                                    break;
                                }
                            }
                            if (isOpen){
                                cmd=100;
                            }else {
                                cmd=0;
                            }
                        }else {
                            Toast.makeText(DebugStartActivity.this,"设备数据错误，执行器为空",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Applies the same filter as refreshLogList but leaves the counters alone; if no log has
        // been loaded yet, it shows a toast and keeps the current list.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(deviceDebugLogList == null || deviceDebugLogList.getDevicedebuglogs() == null){
                    Toast.makeText(DebugStartActivity.this, getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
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
            }
        });

    }

    /**
     * Invoked by the MQTT manager for every push. Messages from other families or of other types
     * are ignored, but their id is still stored as savedMsgId.
     */
    @Override
    public void callBack(int familyId, int type, int errorCode, String errorMsg, int msgId, String data) {
        if (savedMsgId == msgId) {
            System.out.println("---->重复的消息id");
            return;
        } else {
            savedMsgId = msgId;

            //根据type来判断是哪种消息
            int defaultFamilyId = getDefaultFamilyId();
            if (defaultFamilyId==familyId && type == 5) {
                //刷新数据
                getLog();
                getDeviceInfo();
                // The log and quantity refresh is requested even when the push reports a failure;
                // the error code only adds a toast.
                if (errorCode != 0) {
                    Toast.makeText(DebugStartActivity.this, "控制失败:errorCode=" + errorCode, Toast.LENGTH_SHORT).show();
                }
            }
        }


    }

    @Override
    public void onBackPressed() {
        // After a session has started, confirming the dialog stops it with TYPE_BACK. The screen
        // finishes only when the server replies successfully; on error it stays open.
        if(isOpenDebug)
            showAlertMsg(getResources().getString(R.string.notice), getResources().getString(R.string.finish_debug), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopDebug(TYPE_BACK);
                }
            });
        else finish();
    }

    /**
     * Sets both flags before any server reply. On the first press the loop starts only from
     * addDebug's success callback, while later presses restart it directly.
     */
    private void startDebug() {
        isOpenDebug=true;
        isStart=true;


        // The start button has already checked this text against the positive-number pattern. This
        // value is only sent to the server, because startThread parses the field again.
        int interval = Integer.parseInt(et_interval.getText().toString());

        if (!devicedebugAdded) {
            startTime = CommonUtil.getCurDate();
            Devicedebug devicedebug = new Devicedebug();
            devicedebug.setUserDeviceId(selectedDeviceId);
            devicedebug.setExecuteInterval(interval);
            addDebug(devicedebug);
        } else {
            startThread();
        }
    }

    /**
     * Volatile so the worker thread sees each new assignment made on the main thread; the loop
     * condition compares it with the running thread.
     */
    private volatile Thread loop;

    private void startThread() {
        // Parsed on every (re)start, so an interval edited during a pause takes effect on resume.
        int interval = Integer.parseInt(et_interval.getText().toString());
        //此处开启线程；暂停前的线程醒来后见已不是当前线程即退出
        loop = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass refreshes the elapsed time and sends a command before sleeping, so the
                // first toggle happens immediately on start.
                while (isStart && loop == Thread.currentThread()) {
                    updateExecutrTime();
                    control();
                    try {
                        // The interval is in seconds, so 5 becomes a 5000 ms sleep. An interrupt
                        // from onDestroy ends the sleep early, and the loop then exits because
                        // isStart is already false.
                        Thread.sleep(interval * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        loop.start();
    }

    /**
     * Only clears the flag, so the running loop exits after its current sleep. The server session
     * stays open, and devicedebugAdded stays true so the next start resumes it.
     */
    private void pauseDebug() {
        isStart=false;
    }

    /**
     * Clears the flag first so no further commands are queued, then asks the server to close the
     * session; the screen changes only in that request's success callback.
     */
    private void stopDebug(final int type) {
        isStart=false;
        updateStopDebug(type);
    }

    private void updateExecutrTime() {
        Message msg = new Message();
        msg.arg1 = 1;
        // Placing the message at the front lets the time text update ahead of other pending UI
        // messages.
        mHandler.sendMessageAtFrontOfQueue(msg);
    }


    class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.debug_start_cancel:
                    if (isOpenDebug) {
                        showAlertMsg(getResources().getString(R.string.notice), getResources().getString(R.string.finish_debug), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stopDebug(TYPE_BACK);
                            }
                        });
                    } else {
                        finish();
                    }


                    break;
                case R.id.debug_interval_less:
                    // The length check avoids parsing empty text. Stepping down has no lower bound
                    // here; a result of 0 or below is rejected when start is pressed.
                    if (et_interval.length() > 0) {
                        et_interval.setText((Integer.parseInt(et_interval.getText().toString()) - 1) + "");
                    }
                    break;
                case R.id.debug_interval_add:
                    if (et_interval.length() > 0) {
                        et_interval.setText((Integer.parseInt(et_interval.getText().toString()) + 1) + "");
                    }
                    break;
                case R.id.debug_start_btn:
                    if (!isStart) {
                        // The pattern allows optional leading zeros, then a non-zero digit and up
                        // to 8 more digits. For example, "5", "007" and "10" pass, while "0", "",
                        // "-3" and "1.5" are rejected with a toast.
                        if (!et_interval.getText().toString().matches("0*[1-9]\\d{0,8}")) {
                            Toast.makeText(DebugStartActivity.this, "请输入大于0的执行间隔", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        startDebug();
                        // The start button shows the pause image while running and the start image
                        // while paused; the stop button becomes visible after the first press
                        // either way.
                        btn_start.setBackgroundResource(R.mipmap.debug_pause);
                    } else {
                        pauseDebug();
                        btn_start.setBackgroundResource(R.mipmap.debug_start);
                    }
                    btn_stop.setVisibility(View.VISIBLE);

                    break;
                case R.id.debug_stop_btn:
                    stopDebug(TYPE_FINISH);
                    break;
            }
        }
    }

    /**
     * Serializes the session with Gson and posts it. On success it stores the server id and starts
     * the loop; on failure it only shows a toast and no loop is started.
     */
    private void addDebug(Devicedebug devicedebug) {
        try {
            JSONObject jsonObject = new JSONObject(getgson().toJson(devicedebug));
            VolleyHttps.doPOST_Json(IpAddress.START_DEBUG, jsonObject,
                    getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String str) {
                            Devicedebug debugInfo = getgson().fromJson(str, Devicedebug.class);

                            deviceDebugId = debugInfo.getDeviceDebugId();
                            devicedebugAdded = true;
                            startThread();
                        }

                        @Override
                        public void onError(String e) {
                            Toast.makeText(DebugStartActivity.this, getResources().getString(R.string.upload_data_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void updateStopDebug(final int type) {
        // The session id travels in the query string. The parsed reply is what the detail screen
        // receives as the "data" extra.
        VolleyHttps.doPost(IpAddress.STOP_DEBUG + "?devicedebugId=" + deviceDebugId,
                getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String str) {
                        Devicedebug debugInfo = getgson().fromJson(str, Devicedebug.class);
                        if(type == TYPE_BACK) {
                            finish();
                        }else {
                            Intent intent = new Intent(DebugStartActivity.this, DebugDetailActivity.class);
                            intent.putExtra("data", debugInfo);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(String e) {
                        Toast.makeText(DebugStartActivity.this, getResources().getString(R.string.upload_data_fail), Toast.LENGTH_SHORT).show();
                    }
                });
    }




    /**
     * Requests only devices with deviceType 2 in the default family. Errors are ignored, leaving
     * the spinner empty.
     */
    private void getDevice() {
        int defaultFamilyId = getDefaultFamilyId();
        String url=IpAddress.GET_FAMILY_DEVICE_DETAIL_BY_TYPE + "?deviceType=2&familyId="+defaultFamilyId;

        VolleyHttps.doGET(url, getClass().getName(),
                getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String str) {
                        UserDeviceDetailList userdeviceList = getgson().fromJson(str, UserDeviceDetailList.class);
                        initSpinner(userdeviceList);
                    }

                    @Override
                    public void onError(String e) {

                    }
                });
    }

    /**
     * Set by the spinner listener; its difference from the current quantity is shown as quantity
     * used.
     */
    private int startQuantity;

    /**
     * Fetches the selected device and shows startQuantity minus its current quantity; for example,
     * a start of 80 and a current value of 72 show 8%.
     */
    private void getDeviceInfo() {
        String url=IpAddress.GET_DEVICE_DETAIL + "?deviceId="+selectedDeviceId;
        VolleyHttps.doGET(url, getClass().getName(),
                getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String str) {
                       UserDeviceDetail userDeviceDetail = getgson().fromJson(str, UserDeviceDetail.class);
                       if (userDeviceDetail!=null){
                           Userdevice userdevice = userDeviceDetail.getUserdevice();
                           if (userdevice!=null){
                               Integer quantity = userdevice.getQuantity();

                               tv_quantity.setText(getResources().getString(R.string.debug_quantity_use) + (startQuantity-quantity) + "%");
                           }else {
                               Toast.makeText(DebugStartActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                           }
                       }else {
                           Toast.makeText(DebugStartActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                       }

                    }

                    @Override
                    public void onError(String e) {

                    }
                });
    }


    /**
     * The list the log adapter displays; it is always cleared and refilled in place so the adapter
     * keeps the same instance.
     */
    List<Devicedebuglog> devicedebuglogs;

    /**
     * Skipped until the session id is known. Each successful reply replaces the whole stored log
     * before the view and counters are rebuilt.
     */
    private void getLog() {
        if(deviceDebugId != 0) {
            String url = IpAddress.LIST_DEBUG_LOG + "?deviceDebugId=" + deviceDebugId;
            VolleyHttps.doGET(url, getClass().getName(),
                    getAccessToken(), new VolleyHttps.myRespone() {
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
     * Alternates between 0 and 100; control flips it before each send, and cmdString supplies the
     * matching label for that command's toast.
     */
    private int cmd = 0;
    private String cmdString = "开";

    /**
     * Called from the loop thread once per interval. With no session id yet, it sends nothing.
     */
    private void control() {
        if(deviceDebugId == 0) {
            Toast.makeText(DebugStartActivity.this, "调试未添加", Toast.LENGTH_SHORT).show();
            return;
        }

        if (cmd == 0) {
            cmd = 100;
            cmdString = "开";
        } else {
            cmd = 0;
            cmdString = "关";
        }

        // The URL includes the session id, so the server can attach this command's outcome to the
        // session log that getLog later reads.
        String url = IpAddress.DEBUG_CONTOL_DEVICE + "?deviceId=" + selectedDeviceId + "&cmd=" + cmd + "&deviceDebugId=" + deviceDebugId;

        //下发控制命令并提示结果
        VolleyHttps.doPost(url, getClass().getName(),
                getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String str) {
                        Toast.makeText(DebugStartActivity.this, cmdString + "命令下发成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String e) {
                        Toast.makeText(DebugStartActivity.this, cmdString + "命令下发失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // MQTT is closed whenever the screen leaves the foreground, while the control loop keeps
        // running. Pushes, and therefore log refreshes, resume only after onRestart.
        if (mqttManager != null) {
            mqttManager.closeMQTT();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //结束调试线程，不再下发控制命令
        isStart = false;
        if (loop != null) {
            // The interrupt wakes the thread from its sleep so it checks isStart at once instead
            // of after a full interval.
            loop.interrupt();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A new manager is created if none is held, and the callback is registered again in either
        // case so pushes reach this screen after it returns.
        if (mqttManager == null) {
            createMqtt();
        }
        mqttManager.setMqttDataCallBack(this);
    }

}
