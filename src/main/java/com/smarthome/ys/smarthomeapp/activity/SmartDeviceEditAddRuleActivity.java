/*
 * Lets the user add a trigger rule to the smart scene whose id arrives in the intent. On create it
 * fetches the default family's devices and binds them to the list: the request is sent first, and
 * when the response arrives the shared device list is refilled and the adapter is notified.
 * Tapping a device opens a dialog built by device type. Type 9 (sensor) shows a comparison
 * spinner, a value field and a submit button. Other types show a spinner of the first executor's
 * statuses, and picking one submits at once. Both paths build a Triggerrule and post it, and the
 * activity finishes on success.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.SelectExecuteCmdSpinnerAdapter;
import com.smarthome.ys.smarthomeapp.adapter.SmartAddListAdapter;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.Sensor;
import com.smarthome.ys.smarthomeapp.models.Triggerrule;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetailList;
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

public class SmartDeviceEditAddRuleActivity extends BaseActivity {

    /**
     * Intent extra key for the smart id; when it is absent the default of -1 makes onCreate show
     * an error toast and skip building the view entirely.
     */
    public final static String INTENT_SMARTID = "smartid";

    private ImageView iv_cancel;
    private ListView lv_device;

    /**
     * The adapter is built over this same list instance, so refreshDeviceData refills it in place
     * and only needs to notify the adapter.
     */
    private List<UserDeviceDetail> userDeviceList;
    private int smartId;
    private SmartAddListAdapter deviceAdapter;
    private Dialog selectCmdDialog;
    /**
     * keyList and valueList are index-parallel: spinner position i shows valueList.get(i) and
     * submits keyList.get(i), with position 0 always the "-1" placeholder. Both are rebuilt each
     * time a dialog opens, and that dialog's listeners read them.
     */
    List<String> keyList;
    List<String> valueList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_device_edit_add_rule);
        userDeviceList = new ArrayList<>();
        smartId = getIntent().getIntExtra(INTENT_SMARTID,-1);
        if(-1==smartId){
            Toast.makeText(this,"页面参数错误",Toast.LENGTH_SHORT).show();
        }else{
            initView();
        }
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.device_smart_edit_add_rule_cancel);
        lv_device = (ListView) findViewById(R.id.device_smart_edit_add_rule_device_lv);
        //获取家庭的设备数据
        getFamilyDevice();
        deviceAdapter = new SmartAddListAdapter(this, null, userDeviceList, SmartAddListAdapter.TYPE_DEVICE);
        lv_device.setAdapter(deviceAdapter);
        initEvent();
    }

    private void initEvent() {
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes userDeviceList directly because the adapter was built over
                // that list.
                UserDeviceDetail userDeviceDetail = userDeviceList.get(position);
                showSelectCmdDialog(userDeviceDetail);
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //显示弹出该设备的条件界面
    private void showSelectCmdDialog(final UserDeviceDetail userDeviceDetail) {
        final Userdevice userdevice = userDeviceDetail.getUserdevice();
        if(null ==userdevice ){
            Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
        }else{
            final Integer deviceType = userdevice.getDeviceType();
            if(null == deviceType){
                Toast.makeText(this,"数据错误",Toast.LENGTH_SHORT).show();
            }else{

                // A dialog still showing from an earlier tap is dismissed so only one is on
                // screen.
                if(selectCmdDialog != null && selectCmdDialog.isShowing()) {
                    selectCmdDialog.dismiss();
                }

                final View view = LayoutInflater.from(this).inflate(R.layout.device_smart_add_rule_ex_dialog, null);
                final Spinner sp = (Spinner) view.findViewById(R.id.device_smart_rule_add_sp);
                final EditText et = (EditText) view.findViewById(R.id.device_smart_rule_add_et);
                final Button btn_submit = (Button) view.findViewById(R.id.device_smart_rule_add_submit);
                keyList = new ArrayList<>();
                valueList = new ArrayList<>();
                keyList.clear();
                valueList.clear();
                // Device type 9 is handled as a sensor that compares against a typed value; every
                // other type is handled as a control device that picks a status.
                if(deviceType.intValue()==9){
                    List<Sensor> sensors = userDeviceDetail.getSensors();
                    if(null ==sensors || sensors.size() <=0){
                        Toast.makeText(this,"传感设备数据错误：没有传感器",Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        et.setVisibility(View.VISIBLE);
                        btn_submit.setVisibility(View.VISIBLE);
                        // The view is freshly inflated on every open, so the unit suffix is added
                        // once per dialog and does not pile up.
                        if(12==userdevice.getDeviceModelId()){
                            CharSequence hint = et.getHint();
                            et.setHint(hint+"(单位0.1A)");
                        }
                        // Keys 1, 2 and 3 become the rule code through Integer.parseInt on submit.
                        // The "-1" placeholder is never posted because submit rejects position 0.
                        keyList.add("-1");
                        valueList.add("请选择");
                        keyList.add("1");
                        valueList.add("大于");
                        keyList.add("2");
                        valueList.add("小于");
                        keyList.add("3");
                        valueList.add("等于");
                        SelectExecuteCmdSpinnerAdapter spinnerAdapter = new SelectExecuteCmdSpinnerAdapter(this, valueList);
                        sp.setAdapter(spinnerAdapter);
                    }
                }else{
                    List<Executor> executors = userDeviceDetail.getExecutors();
                    if(null ==executors || executors.size() <=0){
                        Toast.makeText(this,"控制设备数据错误：没有控制器",Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        // Control devices get no value field or button; choosing a spinner entry
                        // posts the rule directly.
                        et.setVisibility(View.GONE);
                        btn_submit.setVisibility(View.GONE);
                        // Only the first executor's status map is used: each key becomes a spinner
                        // key and its value the label. The keys are later parsed with
                        // Float.parseFloat.
                        Map<String, String> map = CommonUtil.parseExecutorStatus(executors.get(0).getAllStatus());
                        Iterator<String> iterator = map.keySet().iterator();
                        // These fresh lists replace the ones created above, and they are what the
                        // selection listener reads.
                        keyList = new ArrayList<>();
                        valueList = new ArrayList<>();
                        keyList.add("-1");
                        valueList.add("请选择");
                        while (iterator.hasNext()) {
                            String next = iterator.next();
                            keyList.add(next);
                            valueList.add(map.get(next));
                        }
                        SelectExecuteCmdSpinnerAdapter spinnerAdapter = new SelectExecuteCmdSpinnerAdapter(this, valueList);
                        sp.setAdapter(spinnerAdapter);
                    }
                }

                sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the placeholder, so the initial selection that a Spinner
                        // reports after its adapter is set does not post a rule.
                        if(position==0){//请选择
                        }else{
                            //判断是否是传感设备，如果是传感设备就不执行
                            if(9 == deviceType.intValue()){

                            }else{//控制设备
                                Triggerrule tr = new Triggerrule();
                                tr.setTrigDeviceId(userDeviceDetail.getUserdevice().getUserDeviceId());
                                List<Executor> executors = userDeviceDetail.getExecutors();
                                if(null != executors && executors.size() >0){
                                    tr.setTrigExecutorID(executors.get(0).getExecutorId());
                                    //1是大于  2小于 3等于
                                    tr.setTrigRule(3);
                                    String selectIndex = keyList.get(position);
                                    tr.setTrigValue(Float.parseFloat(selectIndex));
                                    // The rule name is the device name followed by the chosen
                                    // status label.
                                    tr.setTriggerName(userDeviceDetail.getUserdevice().getUserDeviceName()+valueList.get(position));
                                    tr.setSmartId(smartId);
                                    //提交添加该规则
                                    addTriggerRule(tr);
                                }
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                btn_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedItemPosition = sp.getSelectedItemPosition();
                        // Position 0 is the "-1" placeholder and cannot be submitted.
                        if(0==selectedItemPosition){
                            Toast.makeText(SmartDeviceEditAddRuleActivity.this,"请选择比较命令",Toast.LENGTH_SHORT).show();
                        }else{
                            String etString = et.getText().toString();
                            if(TextUtils.isEmpty(etString)){
                                Toast.makeText(SmartDeviceEditAddRuleActivity.this,"比较值不能为空",Toast.LENGTH_SHORT).show();
                            }else{
                                float value;
                                try {
                                    // Input that does not parse shows a format toast and returns
                                    // without posting anything.
                                    value = Float.parseFloat(etString);
                                }catch (NumberFormatException e){
                                    e.printStackTrace();
                                    Toast.makeText(SmartDeviceEditAddRuleActivity.this,"比较值数据格式错误",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Triggerrule tr = new Triggerrule();
                                tr.setTrigDeviceId(userDeviceDetail.getUserdevice().getUserDeviceId());
                                // The first sensor's id is used; the sensor list was checked to be
                                // non-empty before this dialog was built.
                                tr.setTrigSensorId(userDeviceDetail.getSensors().get(0).getSensorId());
                                //1是大于  2小于 3等于
                                tr.setTrigRule(Integer.parseInt(keyList.get(selectedItemPosition)));
                                tr.setTrigValue(value);
                                // The float is appended in Java's float form, so typing 25 makes
                                // the name end in "小于25.0".
                                tr.setTriggerName(userDeviceDetail.getUserdevice().getUserDeviceName()+valueList.get(selectedItemPosition)+value);
                                tr.setSmartId(smartId);
                                //提交添加该规则
                                addTriggerRule(tr);
                            }
                        }
                    }
                });
                // The field keeps the newest dialog so the next device tap can dismiss it.
                selectCmdDialog = new Dialog(this);
                // The 300 dp value is converted to pixels before being handed to showDialog.
                showDialog(this, selectCmdDialog, view, CommonUtil.dp2px(300, this), 0, true);
            }
        }
    }


    /**
     * 刷新设备列表数据
     */
    private void refreshDeviceData(UserDeviceDetailList userDeviceDetailList){
        // Clearing first keeps repeated loads from duplicating entries.
        userDeviceList.clear();
        List<UserDeviceDetail> deviceDetails = userDeviceDetailList.getUserDeviceDetailList();
        for (UserDeviceDetail ud: deviceDetails) {
            Userdevice userdevice = ud.getUserdevice();
            // Entries with no Userdevice or no device type are dropped.
            if(null != userdevice){
                Integer deviceType = userdevice.getDeviceType();
                if(null != deviceType){
                    //类型为1的设备不加入列表
                    if(1!=deviceType.intValue()){
                        userDeviceList.add(ud);
                    }
                }
            }
        }
        //更新列表数据
        deviceAdapter.notifyDataSetChanged();
    }

    //保存 执行条件
    private void addTriggerRule(Triggerrule triggerrule) {
        try {
            // The rule is serialized with Gson and rewrapped as a JSONObject for the POST helper.
            // If that conversion throws, the trace is printed and nothing is sent.
            JSONObject json = new JSONObject(getgson().toJson(triggerrule));
            VolleyHttps.doPOST_Json(IpAddress.DEVICE_SMART_ADD_RULE, json,
                    SmartDeviceEditAddRuleActivity.this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String response) {
                            // Any success response closes the activity; the response body is not
                            // inspected.
                            finish();
                        }

                        @Override
                        public void onError(String error) {
                            // On failure the dialog stays open, so the user can change the input
                            // and submit again.
                            Toast.makeText(SmartDeviceEditAddRuleActivity.this, "添加失败:" + error, Toast.LENGTH_SHORT).show();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    //获取家庭设备列表
    private void getFamilyDevice() {
        int familyId = getDefaultFamilyId();
        // A family id of 0 means there is no default family: a toast is shown and the list stays
        // empty.
        if (familyId == 0) {
            Toast.makeText(this, getResources().getString(R.string.no_family), Toast.LENGTH_SHORT).show();
        } else {
            // The family id is passed as a query parameter on the detail request.
            VolleyHttps.doGET(IpAddress.GET_FAMILY_DEVICE_DETAIL + "?familyId=" + familyId, SmartDeviceEditAddRuleActivity.this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    // The JSON response is parsed with Gson before the list is refilled on this
                    // callback.
                    UserDeviceDetailList userDeviceDetailList = getgson().fromJson(response, UserDeviceDetailList.class);
                    refreshDeviceData(userDeviceDetailList);
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }
}
