/*
 * Lets the user pick which devices trigger a security rule of one trigger type, then uploads the
 * edited security detail. getIntentData reads the title, trigger type and SecurityDetail from the
 * intent, keeps the existing rules with that trigger type, requests the family's devices for a
 * category derived from the type, and builds the views. When the devices arrive, notifyData pairs
 * each device with its matching rule in securityExecuteDevices, which backs the list adapter. Row
 * clicks and dialog saves add or remove a rule on both the row and tempSecurityRules, and the save
 * button writes tempSecurityRules into the detail and posts it.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.SecurityRuleDeviceAdapter;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.Onekeysecurity;
import com.smarthome.ys.smarthomeapp.models.SecurityDetail;
import com.smarthome.ys.smarthomeapp.models.SecurityExecuteDevice;
import com.smarthome.ys.smarthomeapp.models.Securityrule;
import com.smarthome.ys.smarthomeapp.models.Sensor;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetailList;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityRuleSetActivity extends BaseActivity {

    /**
     * Intent extra keys read in getIntentData: a title string, a trigger type int that must be
     * nonzero, and a Serializable SecurityDetail.
     */
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String SECURITY = "security";

    /**
     * Working copy of the rules for this trigger type; clicks add and remove entries here, and the
     * save button sends this list as the detail's rules.
     */
    private List<Securityrule> tempSecurityRules;
    private Dialog sensorValueDialog, selectCmdDialog;
    private ImageView iv_cancel, iv_save;
    private TextView tv_title;
    private RelativeLayout tv_nodata;
    private ListView lv_device;
    private SecurityRuleDeviceAdapter securityRuleDeviceAdapter;
    /**
     * One row model per listed device, holding the device detail and its selected rule, or a null
     * rule when the device is not selected.
     */
    private List<SecurityExecuteDevice> securityExecuteDevices;
    /**
     * Rules from the loaded detail whose trigType equals type; used only to mark already-selected
     * devices when notifyData builds the rows.
     */
    private List<Securityrule> securityruleList;
    /**
     * Latest device list parsed from the server; stays null until getDeviceData succeeds.
     */
    private UserDeviceDetailList userdeviceList;
    private String title;
    /**
     * Trigger type from the intent, 1 to 4 in the branches below; it picks the device category,
     * the click behaviour and default trigger values, and it is passed to the adapter.
     */
    private int type;
    private SecurityDetail securityDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_rule_set);
        securityExecuteDevices = new ArrayList<>();
        securityruleList = new ArrayList<>();
        tempSecurityRules = new ArrayList<>();
        // getIntentData also calls initView, so the view fields stay null when the extras are
        // missing or the type is 0.
        getIntentData();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString(TITLE, "");
            type = bundle.getInt(TYPE, 0);
            // 0 is the default when the type extra is absent, so an absent type ends setup here
            // with the views never bound.
            if (type == 0) {
                Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                return;
            } else {
                securityDetail = (SecurityDetail) bundle.getSerializable(SECURITY);
                if (securityDetail == null) {
                    Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                    Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                } else {
                    Onekeysecurity security = securityDetail.getSecurity();
                    if (security != null) {
                        // Stamps the trigger type being edited onto the security record, so the
                        // uploaded detail carries it.
                        security.setTrigType(type);
                        securityDetail.setSecurity(security);
                        List<Securityrule> allSecurityrule = securityDetail.getSecurityrules();
                        if (allSecurityrule != null) {
                            for (Securityrule e : allSecurityrule) {
                                if (type == e.getTrigType()) {
                                    securityruleList.add(e);
                                }
                            }
                            // The working list starts with the same Securityrule objects as
                            // securityruleList, so a rule matched to a row in notifyData can later
                            // be removed from tempSecurityRules through that row.
                            tempSecurityRules.addAll(securityruleList);
                        }
                        // Maps trigger type to the securityDeviceType query value: 1 or 2 give 1,
                        // 3 gives 2, 4 gives 3. Any other type shows an error but still requests
                        // category 1. Example: type 4 requests securityDeviceType=3.
                        int securityDeviceType = 1;
                        if (1 == type || 2 == type) {
                            securityDeviceType = 1;
                        } else if (3 == type) {
                            securityDeviceType = 2;
                        } else if (4 == type) {
                            securityDeviceType = 3;
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                        }
                        // notifyData uses tv_nodata, lv_device and the adapter, which initView
                        // creates.
                        getDeviceData(securityDeviceType);
                        initView();
                    }
                }
            }
        }
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.security_rule_cancel);
        tv_title = (TextView) findViewById(R.id.security_rule_title);
        iv_save = (ImageView) findViewById(R.id.security_rule_save);
        lv_device = (ListView) findViewById(R.id.security_rule_device_lv);
        tv_nodata = (RelativeLayout) findViewById(R.id.page_no_data);

        // The adapter is given the securityExecuteDevices list itself, so notifyData refills that
        // list in place and only calls notifyDataSetChanged.
        securityRuleDeviceAdapter = new SecurityRuleDeviceAdapter(this, securityExecuteDevices, type);
        lv_device.setAdapter(securityRuleDeviceAdapter);

        tv_title.setText(title);
        initEvent();
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the detail's rule list with the working list, so rules cleared by
                // clicks are absent from the upload.
                securityDetail.setSecurityrules(tempSecurityRules);
                saveData(securityDetail);
            }
        });
        // A row click toggles that device's rule, keeping the row model and tempSecurityRules in
        // step before refreshing the adapter.
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SecurityExecuteDevice securityExecuteDevice = securityExecuteDevices.get(position);
                UserDeviceDetail userDeviceDetail = securityExecuteDevice.getUserDeviceDetail();
                List<Executor> executors = userDeviceDetail.getExecutors();
                List<Sensor> sensors = userDeviceDetail.getSensors();
                // For type 3, a row without a rule is handled by the device's capabilities: with
                // executors it gets a rule with trigger value 0 at once; with no executors but
                // sensors it opens the threshold dialog for its first sensor; with neither nothing
                // changes.
                if (3 == type) {
                    if (securityExecuteDevice.getSecurityrule() == null) {
                        if (executors != null && executors.size() > 0) {
                            //有执行
                            Userdevice curDevice = securityExecuteDevice.getUserDeviceDetail().getUserdevice();
                            Securityrule securityrule = securityExecuteDevice.getSecurityrule();
                            if (securityrule == null) {
                                Securityrule newSecurityrule = new Securityrule();
                                newSecurityrule.setSecurityId(securityDetail.getSecurity().getSecurityId());
                                newSecurityrule.setTrigDeviceId(curDevice.getUserDeviceId());
                                newSecurityrule.setTrigValue(0);
                                newSecurityrule.setTrigType(type);
                                securityExecuteDevice.setSecurityrule(newSecurityrule);
                                tempSecurityRules.add(newSecurityrule);
                            } else {
                                securityExecuteDevice.setSecurityrule(null);
                                tempSecurityRules.remove(securityrule);
                            }
                            securityRuleDeviceAdapter.notifyDataSetChanged();
                        } else if (sensors != null && sensors.size() > 0) {
                            showselectSensorValueDialog(sensors.get(0), position);
                        }
                    } else {
                        // An existing rule is removed from the working list using the same object
                        // the row holds, then cleared from the row.
                        tempSecurityRules.remove(securityExecuteDevice.getSecurityrule());
                        securityExecuteDevice.setSecurityrule(null);
                        securityRuleDeviceAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Other types toggle directly with no dialog. A new rule gets trigger value 0
                    // for type 2 and 1 for types 1, 4 and any other value.
                    if (securityExecuteDevice.getSecurityrule() == null) {
                        Securityrule securityrule = new Securityrule();
                        securityrule.setSecurityId(securityDetail.getSecurity().getSecurityId());
                        securityrule.setTrigDeviceId(userDeviceDetail.getUserdevice().getUserDeviceId());
                        securityrule.setTrigType(type);
                        if (type == 1) {
                            securityrule.setTrigValue(1);
                        } else if (type == 2) {
                            securityrule.setTrigValue(0);
                        } else if (type == 4) {
                            securityrule.setTrigValue(1);
                        } else  {
                            securityrule.setTrigValue(1);
                        }
                        // The same object goes into the working list and the row, which a later
                        // click relies on to remove it from tempSecurityRules.
                        tempSecurityRules.add(securityrule);
                        securityExecuteDevice.setSecurityrule(securityrule);
                        securityRuleDeviceAdapter.notifyDataSetChanged();
                    } else {
                        tempSecurityRules.remove(securityExecuteDevice.getSecurityrule());
                        securityExecuteDevice.setSecurityrule(null);
                        securityRuleDeviceAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Asks for a threshold for one sensor. On save, a row with no rule gets a new one built from
     * the entered integer and the chosen comparison; a row that already has a rule has it removed
     * instead. The row is looked up again by position when save is pressed.
     */
    private void showselectSensorValueDialog(Sensor sensor, int position) {
        // Closes any earlier instance before the field is replaced by a new dialog.
        if (sensorValueDialog != null && sensorValueDialog.isShowing()) {
            sensorValueDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.smart_out_weather_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.out_weather_title_tv);
        TextView tv_item = (TextView) view.findViewById(R.id.out_weather_item_tv);
        RadioButton rb_bigger = (RadioButton) view.findViewById(R.id.out_weather_bigger);
        EditText et_value = (EditText) view.findViewById(R.id.out_weather_compare_value);
        TextView tv_unit = (TextView) view.findViewById(R.id.out_weather_value_unit);
        Button btn_cancel = (Button) view.findViewById(R.id.dialog_cancel);
        Button btn_save = (Button) view.findViewById(R.id.dialog_save);

        tv_title.setText(sensor.getSensorName());
        tv_item.setText(sensor.getSensorName());
        String sensorUnit = sensor.getSensorUnit();
        // A sensor with no unit shows an empty unit label.
        if (sensorUnit == null) {
            sensorUnit = "";
        }
        tv_unit.setText(sensorUnit);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sensorValueDialog != null && sensorValueDialog.isShowing()) {
                    sensorValueDialog.dismiss();
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String valueStr = et_value.getText().toString();
                // Empty input only shows a message; the dialog stays open.
                if (TextUtils.isEmpty(valueStr)) {
                    Toast.makeText(SecurityRuleSetActivity.this, getResources().getString(R.string.input_not_null), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        SecurityExecuteDevice securityExecuteDevice = securityExecuteDevices.get(position);
                        Securityrule securityrule = securityExecuteDevice.getSecurityrule();
                        if (securityrule == null) {
                            //添加
                            securityrule = new Securityrule();
                            // Input that is not an integer, such as "12.5", throws here before the
                            // rule is attached, so the catch below shows a message, no rule is
                            // added, and the dialog still closes.
                            securityrule.setTrigValue(Integer.parseInt(valueStr));
                            if (rb_bigger.isChecked()) {
                                securityrule.setTrigRule(1);
                                //大于等于
                            } else {
                                //小于等于
                                securityrule.setTrigRule(2);
                            }
                            securityrule.setTrigDeviceId(securityExecuteDevice.getUserDeviceDetail().getUserdevice().getUserDeviceId());
                            securityrule.setSecurityId(securityDetail.getSecurity().getSecurityId());
                            securityrule.setTrigType(type);
                            securityExecuteDevice.setSecurityrule(securityrule);
                            tempSecurityRules.add(securityrule);
                        } else {
                            //删除
                            securityExecuteDevice.setSecurityrule(null);
                            tempSecurityRules.remove(securityrule);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(SecurityRuleSetActivity.this, getResources().getString(R.string.double_input_error), Toast.LENGTH_SHORT).show();
                    }
                    securityRuleDeviceAdapter.notifyDataSetChanged();
                    if (sensorValueDialog != null && sensorValueDialog.isShowing()) {
                        sensorValueDialog.dismiss();
                    }
                }
            }
        });
        // A new Dialog each time; the field holds the latest so the button handlers and the next
        // call can dismiss it. The width is 300dp converted to pixels.
        sensorValueDialog = new Dialog(this);
        showDialog(this, sensorValueDialog, view, CommonUtil.dp2px(300, this), 0, true);
    }

    /**
     * 执行设备或者无执行可以没有传感器时，可以选择要执行的命令
     */
    private void showSelectCmdDialog(List<String> keys, List<String> values, int devicePosition) {
        if (selectCmdDialog != null && selectCmdDialog.isShowing()) {
            selectCmdDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.security_rule_cmd_dialog, null);
        ListView listView = (ListView) view.findViewById(R.id.security_rule_cmd_lv);
        // values are the labels shown; keys must line up with them by index and hold integer
        // strings, since the key at the clicked position becomes the trigger value.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, values);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SecurityExecuteDevice securityExecuteDevice = securityExecuteDevices.get(devicePosition);
                Userdevice curDevice = securityExecuteDevice.getUserDeviceDetail().getUserdevice();
                Securityrule securityrule = securityExecuteDevice.getSecurityrule();
                // Same toggle as a row click: with no rule, the chosen command creates one; with a
                // rule, any choice removes it.
                if (securityrule == null) {
                    securityrule = new Securityrule();
                    securityrule.setSecurityId(securityDetail.getSecurity().getSecurityId());
                    securityrule.setTrigDeviceId(curDevice.getUserDeviceId());
                    securityrule.setTrigValue(Integer.parseInt(keys.get(position)));
                    securityrule.setTrigType(type);
                    securityExecuteDevice.setSecurityrule(securityrule);
                    tempSecurityRules.add(securityrule);
                } else {
                    securityExecuteDevice.setSecurityrule(null);
                    tempSecurityRules.remove(securityrule);
                }
                securityRuleDeviceAdapter.notifyDataSetChanged();
                if (selectCmdDialog != null && selectCmdDialog.isShowing()) {
                    selectCmdDialog.dismiss();
                }
            }
        });
        selectCmdDialog = new Dialog(this);
        showDialog(this, selectCmdDialog, view, CommonUtil.dp2px(300, this), 0, true);
    }

    /**
     * Rebuilds the rows from the fetched devices. With no list or an empty one it shows the
     * no-data view and leaves the current rows as they are.
     */
    private void notifyData() {
        if (userdeviceList == null || userdeviceList.getUserDeviceDetailList() == null || userdeviceList.getUserDeviceDetailList().size() <= 0) {
            tv_nodata.setVisibility(View.VISIBLE);
            lv_device.setVisibility(View.GONE);
            return;
        }
        tv_nodata.setVisibility(View.GONE);
        lv_device.setVisibility(View.VISIBLE);
        List<UserDeviceDetail> userDeviceDetailList = userdeviceList.getUserDeviceDetailList();
        // Cleared in place because the adapter holds this same list.
        securityExecuteDevices.clear();
        for (UserDeviceDetail ud : userDeviceDetailList) {
            SecurityExecuteDevice securityExecuteDevice = new SecurityExecuteDevice();
            Userdevice userdevice = ud.getUserdevice();
            if (userdevice == null) {
                break;
            }
            List<Executor> executors = ud.getExecutors();
            // Trigger types 1 and 2 list only devices with at least one executor.
            if (1 == type || 2 == type) {
                if (executors == null || executors.size() <= 0) {
                    //设备没有执行的获取数据为报警或者紧急求助的情况，跳过此条数据
                    continue;
                }
            }
            securityExecuteDevice.setUserDeviceDetail(ud);
            Integer userDeviceId = userdevice.getUserDeviceId();
            // Marks the row with the loaded rule whose trigger device matches; if several rules
            // match one device, the last one wins.
            if (securityruleList != null && securityruleList.size() > 0) {
                //一键防护记录
                for (Securityrule s : securityruleList) {
                    Integer trigDeviceId = s.getTrigDeviceId();
                    // Compared through intValue because == on two Integer objects compares
                    // references, not values.
                    if (userDeviceId.intValue() == trigDeviceId.intValue()) {
                        securityExecuteDevice.setSecurityrule(s);
                    }
                }
            }
            securityExecuteDevices.add(securityExecuteDevice);
        }
        securityRuleDeviceAdapter.notifyDataSetChanged();
    }

    /**
     * The parameter is the device category from getIntentData, not the trigger type field it
     * shadows. The query adds the default family id, and the request carries the access token.
     */
    private void getDeviceData(int type) {
        VolleyHttps.doGET(IpAddress.GET_SECURITY_DEVICE_BY_TYPE +
                "?familyId=" +getDefaultFamilyId() +
                "&securityDeviceType=" + type, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                // The JSON body is parsed with Gson into the device list, then the rows are
                // rebuilt from it.
                userdeviceList = getgson().fromJson(str, UserDeviceDetailList.class);
                notifyData();
            }

            @Override
            public void onError(String e) {

            }
        });
    }

    /**
     * Serializes the detail with Gson, wraps the text in a JSONObject for the JSON POST, and
     * closes the screen on success; on failure it shows a message and the screen stays open, so
     * save can be pressed again.
     */
    private void saveData(SecurityDetail securityDetail) {
        try {
            JSONObject jsonObject = new JSONObject(getgson().toJson(securityDetail));
            VolleyHttps.doPOST_Json(IpAddress.UPDATE_SECURITY_DETAIL, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String str) {
                    finish();
                }

                @Override
                public void onError(String e) {
                    Toast.makeText(SecurityRuleSetActivity.this, getResources().getString(R.string.upload_data_fail), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // If the Gson output cannot be parsed as a JSON object, nothing is sent and no message
            // is shown.
            e.printStackTrace();
        }
    }
}
