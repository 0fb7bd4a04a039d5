/*
 * Lets the user turn one device into a trigger rule for a smart scene and then either saves that
 * rule or passes it on. The bundle sets which mode applies: with smartEdit 1 and a smartId, the
 * rule is posted to the server for that scene; otherwise a Smartexecution is carried forward and
 * the rule goes to SelectExecutionActivity. initData fills two parallel lists. For a device with
 * executors, they hold the first executor's status commands, and picking one in the spinner builds
 * the rule at once. For a device with only sensors, they hold comparison operators, and the submit
 * button builds the rule from the operator and the typed value.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.SelectExecuteCmdSpinnerAdapter;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.Sensor;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.models.Triggerrule;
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
 * getIntentData must run before initView, because initData and both listeners read the device,
 * mode and scene fields that it sets.
 */
public class SmartDeviceRuleAddActivity extends BaseActivity {

    private ImageView iv_cancel;
    private TextView tv_title;
    private Spinner spinner;
    private EditText et_sensorValue;
    private Button btn_submit;

    /**
     * The selected position is pushed into this adapter so that it can mark the chosen row.
     */
    SelectExecuteCmdSpinnerAdapter spinnerAdapter;
    private UserDeviceDetail userDeviceDetail;
    //当前在spinner列表中选择的执行器指令项
    private int selectPos = 0;
    //传递的键
    private int editKey;
    //智能情景id
    private int smartId;
    /**
     * Parallel lists: index i of keyList is the code sent to the server and index i of valueList
     * is the label shown in the spinner. Index 0 is always the "-1"/"请选择" placeholder, so real
     * choices start at 1.
     */
    private List<String> keyList;
    private List<String> valueList;
    //情景对象
    private Smartexecution smartexecution;
    //传入的智能名称，所选条件接在其后
    private String smartName;

    /**
     * Bundle keys read in getIntentData. "smart" is also the key used when forwarding the scene to
     * SelectExecutionActivity.
     */
    public static final String INTENT_DEVICE = "device";
    public static final String INTENT_SMART = "smart";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_device_rule_add);

        getIntentData();
        initView();
    }

    /**
     * On a missing device this only shows a toast and returns, so editKey stays 0 and
     * smartexecution stays null. initData then leaves the spinner without an adapter.
     */
    private void getIntentData(){
        Bundle bundle = getIntent().getExtras();
        userDeviceDetail = (UserDeviceDetail) bundle.getSerializable(INTENT_DEVICE);

        if (userDeviceDetail==null || userDeviceDetail.getUserdevice()==null){
            Toast.makeText(this,getResources().getString(R.string.data_error),Toast.LENGTH_SHORT).show();
            return;
        }

        editKey = bundle.getInt("smartEdit",0);

        // Edit mode needs a non-zero smartId and leaves smartexecution null, so every later path
        // in this mode goes through addTriggerRule.
        if (1 == editKey){
            smartId = bundle.getInt("smartId",0);
            if (smartId==0){
                Toast.makeText(this,getResources().getString(R.string.smart_id_error),Toast.LENGTH_SHORT).show();
                return;
            }
        }else {
            smartexecution = (Smartexecution) bundle.getSerializable(INTENT_SMART);;
            if (smartexecution==null){
                // With no scene passed in, a new one is created with smartType 2 and named after
                // the device, for example "Lamp".
                smartexecution = new Smartexecution() ;
                smartexecution.setSmartType(2);
                smartexecution.setSmartName(userDeviceDetail.getUserdevice().getUserDeviceName());
            }
            // The base name is stored once, so each new choice is appended to it rather than to
            // the last result. Base "Lamp" gives "Lamp大于", and a later pick gives "Lamp小于", not
            // "Lamp大于小于".
            smartName = smartexecution.getSmartName();
        }

    }

    private void initView(){
        iv_cancel = findViewById(R.id.device_rule_add_cancel);
        tv_title = findViewById(R.id.device_rule_add_title);
        spinner = findViewById(R.id.device_rule_add_spinner);
        et_sensorValue = findViewById(R.id.smart_device_rule_sensor_value_et);
        btn_submit = findViewById(R.id.smart_device_rule_add_submit);

        initData();
        initEvent();
    }

    private void initData(){
        if (userDeviceDetail != null){
            Userdevice userdevice = userDeviceDetail.getUserdevice();
            tv_title.setText(userdevice.getUserDeviceName());

            List<Executor> executors = userDeviceDetail.getExecutors();
            List<Sensor> sensors = userDeviceDetail.getSensors();
            // Executors take priority: a device with both executors and sensors gets the command
            // list, and the value field and submit button are hidden.
            if (executors!= null && executors.size()>0){

                et_sensorValue.setVisibility(View.GONE);
                btn_submit.setVisibility(View.GONE);

                Executor executor = executors.get(0) ;
                String allStatus = executor.getAllStatus();
                // Only the first executor is used. Its status string is parsed into a
                // code-to-label map, and the entries are appended after the placeholder in the
                // map's own iteration order.
                Map<String,String> map = CommonUtil.parseExecutorStatus(allStatus);

                Iterator<String> iterator = map.keySet().iterator();

                keyList = new ArrayList<>();
                valueList = new ArrayList<>();
                keyList.add("-1");
                valueList.add("请选择");

                while (iterator.hasNext()) {
                    String next = iterator.next();
                    keyList.add(next);
                    valueList.add(map.get(next));
                }

                spinnerAdapter = new SelectExecuteCmdSpinnerAdapter(this,valueList);

                spinner.setAdapter(spinnerAdapter);
            }else if (sensors!=null && sensors.size()>0){

                et_sensorValue.setVisibility(View.VISIBLE);
                Userdevice curDevice = userDeviceDetail.getUserdevice();
                Integer deviceType = curDevice.getDeviceType();
                Integer deviceModelId = curDevice.getDeviceModelId();
                // The null checks keep the Integer unboxing from failing. For this one type and
                // model pair, the existing hint gets a unit suffix.
                if (deviceType!=null && deviceModelId!=null && deviceType==9 && deviceModelId==12){
                    CharSequence hint = et_sensorValue.getHint();
                    et_sensorValue.setHint(hint + "(单位0.1A)");
                }

                btn_submit.setVisibility(View.VISIBLE);
                keyList = new ArrayList<>();
                valueList = new ArrayList<>();

                // Operator codes 1, 2 and 3 are sent as the trigger rule, so the order of these
                // entries must match the codes, not just the labels.
                keyList.add("-1");
                valueList.add("请选择");

                keyList.add("1");
                valueList.add("大于");

                keyList.add("2");
                valueList.add("小于");

                keyList.add("3");
                valueList.add("等于");

                spinnerAdapter = new SelectExecuteCmdSpinnerAdapter(this,valueList);

                spinner.setAdapter(spinnerAdapter);
            }
        }
    }

    private void initEvent(){
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Setting the adapter makes the spinner report position 0, the placeholder, as
                // selected. This return keeps that automatic call, or a deliberate pick of the
                // placeholder, from building a rule.
                if (position==0){
                    return;
                }

                spinnerAdapter.setSelectPos(position);

                // Only devices without sensors act on selection here. Sensor devices wait for the
                // submit button, because the typed value is needed too.
                if (userDeviceDetail.getSensors()==null || userDeviceDetail.getSensors().size()<=0){
                    Triggerrule triggerrule = new Triggerrule();
                    triggerrule.setTrigDeviceId(userDeviceDetail.getUserdevice().getUserDeviceId());
                    if (userDeviceDetail.getExecutors()!=null && userDeviceDetail.getExecutors().size()>0){
                        triggerrule.setTrigExecutorID(userDeviceDetail.getExecutors().get(0).getExecutorId());
                        // Executor rules always use rule code 3, the same code the sensor list
                        // uses for "等于". The selected command key, such as "1", becomes the float
                        // trigger value 1.0.
                        triggerrule.setTrigRule(3);
                        String cmd = keyList.get(position);
                        triggerrule.setTrigValue(Float.parseFloat(cmd));
                    }else if (userDeviceDetail.getSensors()!=null && userDeviceDetail.getSensors().size()>0){
                        String sensorValue = et_sensorValue.getText().toString();
                        if (TextUtils.isEmpty(sensorValue)){
                            Toast.makeText(SmartDeviceRuleAddActivity.this, "比较值不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        float value = 0;
                        try {
                            value = Float.parseFloat(sensorValue);
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                            Toast.makeText(SmartDeviceRuleAddActivity.this, "比较值数据格式错误", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        triggerrule.setTrigSensorId(userDeviceDetail.getSensors().get(0).getSensorId());
                        triggerrule.setTrigRule(Integer.parseInt(keyList.get(position)));
                        triggerrule.setTrigValue(value);
                    }

                    // The trigger name is the device name followed by the chosen label, for
                    // example "Lamp" plus the command label.
                    triggerrule.setTriggerName(userDeviceDetail.getUserdevice().getUserDeviceName()+valueList.get(position));

                    // In edit mode the rule is tied to the existing scene and saved directly.
                    // Otherwise the scene and rule travel together to the next screen, which is
                    // given both objects in one bundle.
                    if (1==editKey){
                        triggerrule.setSmartId(smartId);
                        addTriggerRule(triggerrule);
                    }else {
                        smartexecution.setSmartName(smartName+valueList.get(position));
                        Intent intent = new Intent(SmartDeviceRuleAddActivity.this,SelectExecutionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("smart",smartexecution);
                        bundle.putSerializable("rule",triggerrule);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submit button reads the spinner's current position instead of tracking it in
                // selectPos.
                int position = spinner.getSelectedItemPosition();
                System.out.println("------------>position="+position);

                Triggerrule triggerrule = new Triggerrule();
                triggerrule.setTrigDeviceId(userDeviceDetail.getUserdevice().getUserDeviceId());
                if (userDeviceDetail.getExecutors()!=null && userDeviceDetail.getExecutors().size()>0){
                    triggerrule.setTrigExecutorID(userDeviceDetail.getExecutors().get(0).getExecutorId());
                    triggerrule.setTrigRule(3);
                    String cmd = keyList.get(position);
                    triggerrule.setTrigValue(Float.parseFloat(cmd));

                    triggerrule.setTriggerName(userDeviceDetail.getUserdevice().getUserDeviceName()+valueList.get(position));
                }else if (userDeviceDetail.getSensors()!=null && userDeviceDetail.getSensors().size()>0){
                    // Sensor rules reject the placeholder and then an empty or unparsable value,
                    // each with its own toast. No rule is built until all three checks pass.
                    if (position == 0){
                        Toast.makeText(SmartDeviceRuleAddActivity.this, "请选择比较命令", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String sensorValue = et_sensorValue.getText().toString();
                    if (TextUtils.isEmpty(sensorValue)){
                        Toast.makeText(SmartDeviceRuleAddActivity.this, "比较值不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    float value = 0;
                    try {
                        value = Float.parseFloat(sensorValue);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                        Toast.makeText(SmartDeviceRuleAddActivity.this, "比较值数据格式错误", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    triggerrule.setTrigSensorId(userDeviceDetail.getSensors().get(0).getSensorId());
                    triggerrule.setTrigRule(Integer.parseInt(keyList.get(position)));
                    triggerrule.setTrigValue(value);
                    // The name also carries the value. "Lamp" + "大于" + 25.0f gives "Lamp大于25.0",
                    // since float concatenation prints the decimal.
                    triggerrule.setTriggerName(userDeviceDetail.getUserdevice().getUserDeviceName()+valueList.get(position)+value);
                }

                if (1==editKey){
                    triggerrule.setSmartId(smartId);
                    addTriggerRule(triggerrule);
                }else {
                    // The scene name gets only the operator label, not the value, while the
                    // trigger name above includes both.
                    smartexecution.setSmartName(smartName+valueList.get(position));
                    Intent intent = new Intent(SmartDeviceRuleAddActivity.this,SelectExecutionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("smart",smartexecution);
                    bundle.putSerializable("rule",triggerrule);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * The rule is turned into JSON through the base activity's Gson and then into a JSONObject for
     * Volley. The request is tagged with this class name and sent with the stored access token.
     */
    private void addTriggerRule(final Triggerrule triggerrule){
        try {
            JSONObject jsonObject = new JSONObject(getgson().toJson(triggerrule));
            VolleyHttps.doPOST_Json(IpAddress.ADD_TRIGGERRULE,jsonObject,this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    // On success the scene editor is opened with entryKey 1 and the rule's
                    // smartId, which is the smartId set just before this call.
                    Intent intent = new Intent(SmartDeviceRuleAddActivity.this, SmartEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("entryKey",1);
                    bundle.putInt("smartId",triggerrule.getSmartId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onError(String e) {
                    Toast.makeText(SmartDeviceRuleAddActivity.this, getResources().getString(R.string.add_triggerrule_error), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
