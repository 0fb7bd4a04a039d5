/*
 * Shows the results of one finished device debug run, passed in as a serialized Devicedebug under
 * the "data" extra, together with its log entries fetched from the server. onCreate reads the
 * extra. Only when the extra is present does initView bind the views, attach the adapter and start
 * the log request; initData then writes the summary texts and initEvent wires the close icon and
 * the log-type filter. The request's success callback stores the parsed DeviceDebugLogList, which
 * the first fill and every later filter change read to rewrite the one devicedebuglogs list behind
 * the adapter.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.os.Bundle;
import android.view.View;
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
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.List;

public class DebugDetailActivity extends BaseActivity {
    public static final String INTENT_KEY = "data";
    private ImageView iv_cancel;
    private TextView tv_deviceName;
    private TextView tv_startTime;
    private TextView tv_endTime;
    private TextView tv_useTime;
    private TextView tv_executeCount;
    private TextView tv_interval;
    private TextView tv_badRate;
    private TextView tv_quantityUse;
    private RadioGroup rg_type;
    private RadioButton rb_all;
    private RadioButton rb_fault;
    private RadioButton rb_offline;
    private RadioButton rb_controlError;
    private ListView lv_log;
    private DebugLogAdapter logAdapter;
    /**
     * Rows currently shown in the list view. Each refresh clears and refills this same list and
     * then calls notifyDataSetChanged, rather than giving the adapter a new list.
     */
    List<Devicedebuglog> devicedebuglogs;
    private Devicedebug devicedebug;
    /**
     * Last parsed log response. It stays null until the log request succeeds, and both
     * initListData and the filter listener check for that before reading it.
     */
    private DeviceDebugLogList deviceDebugLogList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_detail);
        devicedebuglogs = new ArrayList<>();
        getIntentData();
    }

    private void getIntentData() {
        devicedebug = (Devicedebug) getIntent().getSerializableExtra(INTENT_KEY);
        // With no extra the views are never bound and no listeners are set, so the screen shows
        // only this toast and the close icon does nothing.
        if (devicedebug == null) {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else {
            initView();
        }
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.debug_detail_cancel);
        tv_deviceName = (TextView) findViewById(R.id.debug_detail_device_name);
        tv_startTime = (TextView) findViewById(R.id.debug_detail_start_time);
        tv_endTime = (TextView) findViewById(R.id.debug_detail_end_time);
        tv_useTime = (TextView) findViewById(R.id.debug_detail_execute_time);
        tv_executeCount = (TextView) findViewById(R.id.debug_detail_execute_count);
        tv_interval = (TextView) findViewById(R.id.debug_detail_execute_interval);
        tv_badRate = (TextView) findViewById(R.id.debug_detail_bad_rate);
        tv_quantityUse = (TextView) findViewById(R.id.debug_detail_quantity_use);
        rg_type = (RadioGroup) findViewById(R.id.debug_detail_rg);
        rb_all = (RadioButton) findViewById(R.id.debug_detail_log_all);
        rb_fault = (RadioButton) findViewById(R.id.debug_detail_log_fault);
        rb_offline = (RadioButton) findViewById(R.id.debug_detail_log_off_line);
        rb_controlError = (RadioButton) findViewById(R.id.debug_detail_log_control_error);
        lv_log = (ListView) findViewById(R.id.debug_detail_lv);
        logAdapter = new DebugLogAdapter(this, devicedebuglogs);
        lv_log.setAdapter(logAdapter);
        // The request only starts here. The list and the execute count are filled later from its
        // success callback, so initData below must not depend on them.
        getLog(devicedebug.getDeviceDebugId());
        initData();
        initEvent();
    }

    private void initData() {
        tv_deviceName.setText(getResources().getString(R.string.debug_device) + devicedebug.getUserDeviceName());
        tv_startTime.setText(getResources().getString(R.string.debug_start_time) + CommonUtil.getDebugTimeString(devicedebug.getStartTime()));
        tv_endTime.setText(getResources().getString(R.string.debug_end_time) + CommonUtil.getDebugTimeString(devicedebug.getEndTime()));
        String useTime = CommonUtil.getUseTime(devicedebug.getStartTime(), devicedebug.getEndTime());
        tv_useTime.setText(getResources().getString(R.string.debug_use_time) + useTime);
        tv_interval.setText(getResources().getString(R.string.debug_execute_interval) + devicedebug.getExecuteInterval());
        //执行次数在 listLog 接口返回后设置

        tv_badRate.setText(getResources().getString(R.string.debug_bad_rate) + devicedebug.getBadRate() + "%");
        // Quantity used is start minus end, e.g. 80 and 65 give "15%". It is not clamped, so an
        // end value above the start shows a negative number.
        tv_quantityUse.setText(getResources().getString(R.string.debug_quantity_use) + (devicedebug.getStartQuantity() - devicedebug.getEndQuantity()) + "%");
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //选择不同的日志类型，显示不同的数据
                if (deviceDebugLogList != null && deviceDebugLogList.getDevicedebuglogs() != null) {
                    List<Devicedebuglog> allLogs = deviceDebugLogList.getDevicedebuglogs();
                    devicedebuglogs.clear();
                    // Filters by error code: "all" copies every entry, "fault" keeps any nonzero
                    // code, "offline" keeps code 1, and "control error" keeps nonzero codes other
                    // than 1. For example, codes 0, 1 and 4 give 3, 2, 1 and 1 rows respectively.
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
                    // Reached when the filter changes before the log request has succeeded, or
                    // after it failed, since onError leaves deviceDebugLogList null.
                    Toast.makeText(DebugDetailActivity.this, getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows every entry once the response arrives, whichever radio button is checked, and sets the
     * execute count to the total number of entries. If the response holds no list, nothing on
     * screen changes.
     */
    private void initListData() {
        if (deviceDebugLogList != null && deviceDebugLogList.getDevicedebuglogs() != null) {
            devicedebuglogs.clear();
            devicedebuglogs.addAll(deviceDebugLogList.getDevicedebuglogs());
            tv_executeCount.setText(getResources().getString(R.string.debug_execute_count) + devicedebuglogs.size());
            logAdapter.notifyDataSetChanged();
        }
    }

    private void getLog(final int deviceDebugId) {
        String url = IpAddress.LIST_DEBUG_LOG + "?deviceDebugId=" + deviceDebugId;
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                // The body is parsed with the inherited Gson instance, and the visible list is
                // rebuilt from it.
                deviceDebugLogList = getgson().fromJson(str, DeviceDebugLogList.class);
                initListData();
            }

            // Failures are ignored, so the list stays empty and the execute count text is never
            // set.
            @Override
            public void onError(String e) {

            }
        });
    }
}
