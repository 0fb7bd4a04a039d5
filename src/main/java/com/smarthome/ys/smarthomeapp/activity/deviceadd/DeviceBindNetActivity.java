/*
 * Step of adding a sub-device in which the user picks one of the family's type-1 devices, its
 * gateway. It reads a DeviceModeDetail from the intent and fetches those devices into a spinner
 * whose first entry is a prompt. On next it builds a new UserDeviceDetail from the chosen gateway
 * and the model, then opens the next activity based on the device type id, and for type 2 also on
 * the model id. netDeviceNames and userdeviceList are kept in step, offset by one for the prompt
 * row, and the next button relies on that offset.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.adapter.SelectExecuteCmdSpinnerAdapter;
import com.smarthome.ys.smarthomeapp.models.DeviceModeDetail;
import com.smarthome.ys.smarthomeapp.models.Devicetypeexecutor;
import com.smarthome.ys.smarthomeapp.models.Devicetypesensor;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.Sensor;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.models.UserdeviceList;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择绑定网关界面
 */
public class DeviceBindNetActivity extends BaseActivity {
    /**
     * Intent key for the serialized DeviceModeDetail.
     */
    public static final String INTENT_KEY = "deviceModel";

    private ImageView iv_cancel;
    private Spinner spinner;
    private Button btn_next;

    /**
     * Mirrors the spinner selection only for the adapter's highlight; the next button reads
     * spinner.getSelectedItemPosition instead.
     */
    private int selectPos;
    /**
     * Spinner labels: index 0 is the prompt and index i+1 is the name of userdeviceList.get(i).
     */
    private List<String> netDeviceNames;
    private List<Userdevice> userdeviceList;
    private SelectExecuteCmdSpinnerAdapter spinnerAdapter;

    private DeviceModeDetail deviceModeDetail;
    /**
     * Checked to be non-null in onCreate, so the == comparisons in the next-button handler unbox a
     * real value.
     */
    private Integer deviceTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bind_net);
        netDeviceNames = new ArrayList<>();
        userdeviceList = new ArrayList<>();
        selectPos = 0;

        deviceModeDetail = (DeviceModeDetail) getIntent().getSerializableExtra(INTENT_KEY);
        // A missing extra, model or type id gives only a toast; initView is skipped and the screen
        // has no listeners.
        if (deviceModeDetail == null || deviceModeDetail.getDevicemodel() == null){
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else {
            deviceTypeId = deviceModeDetail.getDevicemodel().getDeviceTypeId();
            if (deviceTypeId == null){
                Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            } else {
                initView();
            }
        }
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.device_bind_net_cancel);
        spinner = (Spinner) findViewById(R.id.device_bind_net_spinner);
        btn_next = (Button) findViewById(R.id.device_bind_net_next_step);

        // The adapter wraps netDeviceNames itself; refreshData changes that list in place and then
        // notifies the adapter.
        spinnerAdapter = new SelectExecuteCmdSpinnerAdapter(this, netDeviceNames);
        spinner.setAdapter(spinnerAdapter);
        // Until the response arrives both lists are empty and the spinner has no items.
        getFamilyNetDevice();  // 获取已绑定网络设备
        initEvent();
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceBindNetActivity.this.finish();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectPos = position;
                spinnerAdapter.setSelectPos(selectPos);
                spinnerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curPosition = spinner.getSelectedItemPosition();
                // Position 0 is the prompt, and -1 is what Spinner returns when it has no items;
                // both are refused. A position past userdeviceList.size() means the labels and the
                // devices are out of step. For example, two gateways give the labels prompt, A and
                // B; choosing B gives position 2 and userdeviceList.get(1).
                if (curPosition <= 0){
                    Toast.makeText(DeviceBindNetActivity.this, getResources().getString(R.string.please_select_net_device), Toast.LENGTH_SHORT).show();
                } else if (curPosition > userdeviceList.size()) {
                    Toast.makeText(DeviceBindNetActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                } else {
                    // 第0项为"请选择",故列表下标减一
                    Userdevice userdevice = userdeviceList.get(curPosition - 1);
                    UserDeviceDetail userDeviceDetail = createDeviceInfo(userdevice);  // 获取子设备数据
                    Intent intent;

                    // Routing: type 2 with model 2 or 3 goes straight to DeviceResetActivity, and
                    // any other type 2 goes to DeviceControlSelectActivity. Type 8 goes to
                    // LightLinesActivity, types 7 and 9 go to DeviceAddProgressActivity, and all
                    // other types go to DeviceResetActivity. Each one receives the detail under
                    // "device".
                    if (deviceTypeId == 2){
                        Integer deviceModelId = deviceModeDetail.getDevicemodel().getDeviceModelId();
                        // Models 2 and 3 are also the ones to which createDeviceInfo gives two
                        // control positions.
                        if (deviceModelId != 2 && deviceModelId != 3){
                            intent = new Intent(DeviceBindNetActivity.this, DeviceControlSelectActivity.class);
                            intent.putExtra("device", userDeviceDetail);
                        } else { // 型号2、3直接进入重置页面
                            intent = new Intent(DeviceBindNetActivity.this, DeviceResetActivity.class);
                            intent.putExtra("device", userDeviceDetail);
                            startActivity(intent);
                            return;
                        }
                    } else if (deviceTypeId == 8){
                        intent = new Intent(DeviceBindNetActivity.this, LightLinesActivity.class);
                        intent.putExtra("device", userDeviceDetail);
                    } else if (deviceTypeId == 7 || deviceTypeId == 9){
                        intent = new Intent(DeviceBindNetActivity.this, DeviceAddProgressActivity.class);
                        intent.putExtra("device", userDeviceDetail);
                    } else {
                        intent = new Intent(DeviceBindNetActivity.this, DeviceResetActivity.class);
                        intent.putExtra("device", userDeviceDetail);
                    }
                    // This activity is not finished, so going back returns to the gateway choice.
                    startActivity(intent);
                }
            }
        });
    }

    // 根据用户选择的网关将数据封装起来,要传递给子activity进行配置
    private UserDeviceDetail createDeviceInfo(Userdevice netDevice) {
        // A fresh Userdevice with no userDeviceId of its own. It is tied to the chosen gateway
        // through netDeviceId and netDeviceSn.
        Userdevice userdevice = new Userdevice();
        userdevice.setFamilyId(getDefaultFamilyId());
        userdevice.setNetDeviceId(netDevice.getUserDeviceId());
        userdevice.setNetDeviceSn(netDevice.getProductCode()); // 网关设备把sn放在了设备编码上
        userdevice.setDeviceType(deviceModeDetail.getDevicemodel().getDeviceTypeId());
        userdevice.setDeviceModelId(deviceModeDetail.getDevicemodel().getDeviceModelId());
        userdevice.setDeviceTypeName(deviceModeDetail.getDevicemodel().getDeviceTypeName());
        userdevice.setFamilyName(getDefaultFamilyName());
        userdevice.setUserDeviceName(deviceModeDetail.getDevicemodel().getDeviceModelName());  // 默认名称和型号名称一致
        userdevice.setDeviceIcon(deviceModeDetail.getDevicemodel().getModelIconUrl());

        UserDeviceDetail userDeviceDetail = new UserDeviceDetail();
        userDeviceDetail.setUserdevice(userdevice);

        // Sensors are copied only by name, unit and code. A null list leaves the detail's sensors
        // unset, not empty.
        List<Devicetypesensor> devicetypesensors = deviceModeDetail.getDevicetypesensors();
        if (devicetypesensors != null){
            List<Sensor> sensors = new ArrayList<>();
            Sensor sensor;
            for (Devicetypesensor ds : devicetypesensors){
                sensor = new Sensor();
                String sensorName = ds.getSensorName();
                String sensorUnit = ds.getSensorUnit();
                String sensorCode = ds.getSensorCode();
                sensor.setSensorName(sensorName);
                sensor.setSensorUnit(sensorUnit);
                sensor.setSensorCode(sensorCode);
                sensors.add(sensor);
            }
            userDeviceDetail.setSensors(sensors);
        }

        // Executors are copied the same way, each starting with curStatus 0.
        List<Devicetypeexecutor> devicetypeexecutors = deviceModeDetail.getDevicetypeexecutors();
        if (devicetypeexecutors != null){
            List<Executor> executors = new ArrayList<>();
            Executor executor;
            Integer deviceModelId = deviceModeDetail.getDevicemodel().getDeviceModelId();
            Devicetypeexecutor de;
            for (int i = 0; i < devicetypeexecutors.size(); i++){
                de = devicetypeexecutors.get(i);
                executor = new Executor();
                String allStatus = de.getAllStatus();
                String executorCode = de.getExecutorCode();
                String executorName = de.getExecutorName();
                executor.setAllStatus(allStatus);
                executor.setExecutorCode(executorCode);
                executor.setExecutorName(executorName);
                executor.setCurStatus(0);
                // For models 2 and 3, executor 0 gets mainControl and controlPos 0 and executor 1
                // gets 1. Executors from index 2 up keep the Executor defaults. Any other model
                // sets 0 on every executor. For example, model 3 with three executors gives
                // positions 0, 1 and unset.
                if (deviceModelId == 2){
                    if (i == 0) {
                        executor.setMainControl(0);
                        executor.setControlPos(0);
                    }
                    if (i == 1) {
                        executor.setMainControl(1);
                        executor.setControlPos(1);
                    }
                } else if (deviceModelId == 3){
                    if (i == 0) {
                        executor.setMainControl(0);
                        executor.setControlPos(0);
                    }
                    if (i == 1) {
                        executor.setMainControl(1);
                        executor.setControlPos(1);
                    }
                } else {
                    executor.setMainControl(0);
                    executor.setControlPos(0);
                }
                executors.add(executor);
            }
            userDeviceDetail.setExecutors(executors);
        }

        return userDeviceDetail;
    }

    /**
     * Rebuilds both lists with the prompt first and then one name per device in the same order,
     * which keeps the offset-by-one mapping that the next button uses.
     */
    private void refreshData(UserdeviceList netDevices){
        netDeviceNames.clear();
        netDeviceNames.add(getResources().getString(R.string.please_select));
        userdeviceList.clear();
        List<Userdevice> userdevices = netDevices.getUserdeviceList();
        userdeviceList.addAll(userdevices);
        for (Userdevice ud : userdevices){
            netDeviceNames.add(ud.getUserDeviceName());
        }
        spinnerAdapter.notifyDataSetChanged();
    }

    private void getFamilyNetDevice(){
        int defaultFamilyId = getDefaultFamilyId();
        // Only devices of type 1 in the default family are requested; these are the gateways
        // offered in the spinner.
        String url = IpAddress.GET_FAMILY_DEVICE_BY_TYPE + "?deviceType=1&familyId=" + defaultFamilyId;
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                UserdeviceList userdeviceList = getgson().fromJson(response, UserdeviceList.class);
                // A null body, a null list or an empty list gives a toast and leaves the spinner
                // empty.
                if (userdeviceList == null || userdeviceList.getUserdeviceList() == null || userdeviceList.getUserdeviceList().size() <= 0){
                    Toast.makeText(DeviceBindNetActivity.this, getResources().getString(R.string.no_net_device), Toast.LENGTH_SHORT).show();
                } else {
                    refreshData(userdeviceList);
                }
            }

            // Errors are ignored: the spinner stays empty, and next then shows the select-device
            // toast.
            @Override
            public void onError(String error) {

            }
        });
    }
}
