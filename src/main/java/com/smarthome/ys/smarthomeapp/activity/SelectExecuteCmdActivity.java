/*
 * Lets the user pick one command for a single device and submits it to the server as part of a
 * smart rule. The launching bundle carries a device detail and either an edit flag with a smartId
 * or a partly built SmartDetail. The spinner lists the first executor's parsed statuses after a
 * placeholder entry. Choosing a real entry either posts one Execution to an existing smart and
 * opens SmartEditActivity, or attaches that execution to the SmartDetail, posts the whole rule and
 * opens MainActivity. keyList and valueList are parallel lists indexed by spinner position.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.SelectExecuteCmdSpinnerAdapter;
import com.smarthome.ys.smarthomeapp.models.Execution;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.SmartDetail;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:    选择具体的设备命令
 */
public class SelectExecuteCmdActivity extends BaseActivity {
    /**
     * Bundle keys; their values match the SMART and DEVICE keys that SelectExecutionActivity puts
     * when it starts this screen.
     */
    public static final String INTENT_SMART_DETAIL = "smart";
    public static final String INTENT_DEVICE = "device";
    private Spinner spinner;
    SelectExecuteCmdSpinnerAdapter spinnerAdapter;
    private TextView tv_title;
    private ImageView iv_cancel;
    private int selectPos = 0;
    /**
     * Parallel lists: position i in the spinner shows valueList[i] and sends keyList[i] as the
     * command code. Index 0 always holds "-1" and the placeholder text.
     */
    private List<String> keyList, valueList;
    private UserDeviceDetail userDeviceDetail;
    private SmartDetail smartDetail;
    /**
     * With editKey 1 the command is added to the existing smart identified by smartId. Any other
     * value means a new rule carried in smartDetail.
     */
    private int smartId;    //编辑智能
    private int editKey;    //编辑智能

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_execute_cmd);
        getIntentData();
        initView();
    }

    /**
     * Missing or bad extras only show a toast; the activity stays open with null fields. A null
     * userDeviceDetail makes initData skip building the spinner, and a null smartDetail makes
     * selections do nothing.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        else {
            userDeviceDetail = (UserDeviceDetail) bundle.getSerializable(INTENT_DEVICE);
            if (userDeviceDetail == null){
                Toast.makeText(this,getResources().getString(R.string.data_error),Toast.LENGTH_SHORT).show();
            }else {
                // Defaults to 0 when the key is absent, so a bundle without the flag is treated as
                // a new rule.
                editKey = bundle.getInt("smartEdit", 0);
                if (1 == editKey){
                    smartId = bundle.getInt("smartId", 0);
                    if (smartId == 0){
                        Toast.makeText(this,getResources().getString(R.string.smart_id_error),Toast.LENGTH_SHORT).show();
                    }
                }else {
                    smartDetail = (SmartDetail) bundle.getSerializable(INTENT_SMART_DETAIL);
                    if (smartDetail == null){
                        Toast.makeText(this,getResources().getString(R.string.data_error),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private void initView() {
        iv_cancel = findViewById(R.id.select_execute_cmd_cancel);
        tv_title = findViewById(R.id.select_execute_cmd_title);
        spinner = findViewById(R.id.select_execute_cmd_spinner);
        initData();
        initEvent();
    }

    /**
     * Only the first executor's status string is used. Each map entry becomes one spinner row, in
     * the map's key iteration order. For example, a map with "3" to "Open" gives keyList
     * ["-1","3"] and valueList [placeholder,"Open"].
     */
    private void initData() {
        //设置标题
        if (null != userDeviceDetail){
            Userdevice userdevice = userDeviceDetail.getUserdevice();
            tv_title.setText(userdevice.getUserDeviceName());

            //设置设备命令
            List<Executor> executors = userDeviceDetail.getExecutors();
            if (null != executors && executors.size() > 0){
                Executor executor = executors.get(0);
                String allStatus = executor.getAllStatus();
                Map<String, String> map = CommonUtil.parseExecutorStatus(allStatus);
                Iterator<String> iterator = map.keySet().iterator();
                keyList = new ArrayList<>();
                valueList = new ArrayList<>();
                // Putting the placeholder at position 0 lets onItemSelected ignore the automatic
                // selection that Spinner reports when the adapter is first attached.
                keyList.add("-1");
                valueList.add(getResources().getString(R.string.please_select));
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    keyList.add(next);
                    valueList.add(map.get(next));
                }
                spinnerAdapter = new SelectExecuteCmdSpinnerAdapter(this, valueList);
                spinner.setAdapter(spinnerAdapter);
            }
        }
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so neither the initial callback nor choosing it
                // again sends anything.
                if (position != 0){
                    spinnerAdapter.setSelectPos(position);
                    if (editKey == 1){
                        Execution execution = new Execution();
                        execution.setExecutiveDeviceId(userDeviceDetail.getUserdevice().getUserDeviceId());
                        String cmd = keyList.get(position);
                        // Keys must be numeric strings; a non-numeric key makes Integer.parseInt
                        // throw NumberFormatException.
                        execution.setExecutiveOrder(Integer.parseInt(cmd));
                        // The execution name is the device name followed directly by the command
                        // label, with no separator.
                        execution.setExecutionName(userDeviceDetail.getUserdevice().getUserDeviceName() + valueList.get(position));
                        execution.setSmartId(smartId);
                        addExecution(execution);
                    }else {
                        if (smartDetail != null) {
                            Execution execution = new Execution();
                            execution.setExecutiveDeviceId(userDeviceDetail.getUserdevice().getUserDeviceId());
                            String cmd = keyList.get(position);
                            execution.setExecutiveOrder(Integer.parseInt(cmd));
                            execution.setExecutionName(userDeviceDetail.getUserdevice().getUserDeviceName() + valueList.get(position));
                            // Replaces whatever executions smartDetail already held with this
                            // single one.
                            List<Execution> executions = new ArrayList<>();
                            executions.add(execution);
                            smartDetail.setExecutions(executions);
                            Smartexecution smartexecution = smartDetail.getSmartexecution();
                            // Appends the label to the same smartDetail object, so each further
                            // selection appends another label to the name.
                            smartexecution.setSmartName(smartexecution.getSmartName() + valueList.get(position));
                            addSmart(smartDetail);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 添加智能执行
     */
    private void addExecution(final Execution execution) {
        // The finally block runs once doPOST_Json returns, or after a JSONException, so the
        // progress dialog does not wait for the callbacks.
        try {
            setProgress(getResources().getString(R.string.loading));
            // Serialises with Gson and re-parses into a JSONObject because doPOST_Json takes a
            // JSONObject body.
            JSONObject jsonObject = new JSONObject(getgson().toJson(execution));
            VolleyHttps.doPOST_Json(IpAddress.ADD_EXECUTION, jsonObject, getClass().getName(),
                    getAccessToken(), new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String response) {
                            // This activity is not finished, so it stays on the back stack under
                            // the edit screen.
                            Intent intent = new Intent(SelectExecuteCmdActivity.this, SmartEditActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("entryKey", 1);
                            bundle.putInt("smartId", execution.getSmartId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(String e) {
                            Toast.makeText(SelectExecuteCmdActivity.this,getResources().getString(R.string.upload_data_fail) + e,Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            dissmissProgress();
        }
    }

    /**
     * 添加规则
     */
    private void addSmart(final SmartDetail smartDetail) {
        // Same request pattern as addExecution, but posts the whole rule (smartexecution,
        // conditions and the one execution) to ADD_SMART.
        try {
            setProgress(getResources().getString(R.string.loading));
            JSONObject jsonObject = new JSONObject(getgson().toJson(smartDetail));
            VolleyHttps.doPOST_Json(IpAddress.ADD_SMART, jsonObject, getClass().getName(),
                    getAccessToken(), new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String response) {
                            Intent intent = new Intent(SelectExecuteCmdActivity.this, MainActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(String e) {
                            Toast.makeText(SelectExecuteCmdActivity.this,getResources().getString(R.string.upload_data_fail) + e,Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            dissmissProgress();
        }
    }
}
