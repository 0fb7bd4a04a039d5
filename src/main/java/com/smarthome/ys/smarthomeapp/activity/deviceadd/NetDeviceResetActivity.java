/*
 * Confirms a factory reset for a network device and scans nearby Wi-Fi networks so their names can
 * be passed to NetDeviceWifiActivity. It starts either from a DeviceModeDetail under
 * "deviceModel", in which case isCreate is true and a fresh UserDeviceDetail is built from the
 * model on continuing, or from an existing UserDeviceDetail under "wifiReset". After the views are
 * set up, registerPermission asks for coarse location on Android M and later and otherwise scans
 * at once. scanWifi registers the scan-results receiver and starts a scan, and the receiver calls
 * getWifiList, which unregisters it and fills wifiNames with deduplicated SSIDs.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.models.DeviceModeDetail;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 恢复出厂设置
 */
public class NetDeviceResetActivity extends BaseActivity {

    public static final String INTENT_KEY = "deviceModel";

    /**
     * Extra key for an existing UserDeviceDetail, read only when no device model is supplied.
     */
    public static final String WIFI_RESET = "wifiReset";

    private ImageView iv_cancel;

    private TextView tv_name;

    private RadioButton rb_confirm;

    private Button btn_next;

    private DeviceModeDetail deviceModeDetail;

    private UserDeviceDetail userDeviceDetail;

    private WifiManager wifiManager;

    private ArrayList<ScanResult> wifiList;

    /**
     * SSIDs from the last processed scan; stays null if no scan result arrived before next is
     * pressed, and is passed on as it stands.
     */
    private ArrayList<String> wifiNames;

    /**
     * True when starting from a device model; it decides which name is shown and whether
     * createUserDevice runs on next.
     */
    private boolean isCreate = true;

    /**
     * Set by scanWifi and cleared on each unregister, so the next button and onStop unregister
     * only while it is set.
     */
    boolean receiverRegisted = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the scan-results action is handled, matching the single action in scanWifi's
            // filter.
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                getWifiList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_device_reset);
        deviceModeDetail = (DeviceModeDetail) getIntent().getSerializableExtra(INTENT_KEY);
        if (deviceModeDetail == null) {
            isCreate = false;
            userDeviceDetail = (UserDeviceDetail) getIntent().getSerializableExtra(WIFI_RESET);
            // With neither extra a toast is shown and setup stops here: no views are bound and no
            // scan is started.
            if (userDeviceDetail == null) {
                Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            isCreate = true;
        }
        initView();
        registerPermission();
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.net_device_reset_cancel);
        tv_name = (TextView) findViewById(R.id.net_device_reset_name);
        rb_confirm = (RadioButton) findViewById(R.id.net_device_reset_confirm);
        btn_next = (Button) findViewById(R.id.net_device_reset_next_step);

        if (isCreate) {
            tv_name.setText(deviceModeDetail.getDevicemodel().getDeviceModelName());
        } else {
            tv_name.setText(userDeviceDetail.getUserdevice().getUserDeviceName());
        }
        initEvent();
    }

    /**
     * 根据设备型号创建userDevice
     */
    private UserDeviceDetail createUserDevice() {
        // Family id and name come from getDefaultFamilyId and getDefaultFamilyName; type, names
        // and icon come from the chosen device model.
        Userdevice userdevice = new Userdevice();
        userdevice.setFamilyId(getDefaultFamilyId());
        userdevice.setDeviceType(deviceModeDetail.getDevicemodel().getDeviceTypeId());
        userdevice.setDeviceTypeName(deviceModeDetail.getDevicemodel().getDeviceTypeName());
        userdevice.setFamilyName(getDefaultFamilyName());
        userdevice.setUserDeviceName(deviceModeDetail.getDevicemodel().getDeviceModelName());
        userdevice.setDeviceIcon(deviceModeDetail.getDevicemodel().getModelIconUrl());
        UserDeviceDetail newDd = new UserDeviceDetail();
        newDd.setUserdevice(userdevice);
        return newDd;
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rb_confirm.isChecked()) {
                    Toast.makeText(NetDeviceResetActivity.this, getResources().getString(R.string.please_confirm_reset), Toast.LENGTH_SHORT).show();
                } else {
                    if (isCreate) {
                        // A new detail is built on every confirmed click in model mode, replacing
                        // any earlier one.
                        userDeviceDetail = createUserDevice();
                    }
                    // Stops listening for scan results before leaving; wifiNames holds whatever
                    // the latest processed scan produced.
                    if (receiverRegisted) {
                        unregisterReceiver(receiver);
                        receiverRegisted = false;
                    }
                    Intent intent = new Intent(NetDeviceResetActivity.this, NetDeviceWifiActivity.class);
                    intent.putExtra("device", userDeviceDetail);
                    intent.putStringArrayListExtra("wifi", wifiNames);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * 注册相应的权限
     */
    private void registerPermission() {
        // Runtime permissions exist only from Android M; earlier versions scan straight away. If
        // not yet granted, the scan waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
            } else {
                scanWifi();
            }
        } else {
            scanWifi();
        }
        // The location-services check runs whichever permission branch was taken.
        if (!CommonUtil.isLocationEnabled(this)) {
            /**未开启定位服务**/
            CommonUtil.toOpenGPS(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code sent by registerPermission; that code leads to scanWifi, and any
        // other code shows the failure toast.
        if (requestCode == 100) {
            scanWifi();
        } else {
            Toast.makeText(this, "定位服务获取失败，wifi扫描失败", Toast.LENGTH_SHORT).show();
        }
    }


    private void scanWifi() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //开启广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The receiver is registered before the scan starts so that the results of this scan are
        // received.
        registerReceiver(receiver, intentFilter);
        receiverRegisted = true;
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    public void getWifiList() {
        // Fresh lists are created on each callback, so the names from any earlier callback are
        // dropped.
        wifiNames = new ArrayList<>();
        wifiList = new ArrayList<>();
        // The receiver is unregistered here, so later broadcasts are ignored until scanWifi
        // registers it again.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiverRegisted = false;
        }
        wifiList.clear();
        wifiNames.clear();
        if (wifiManager != null) {
            wifiManager.startScan();
        }
        List<ScanResult> lists = wifiManager.getScanResults();//得到扫描结果
        if (lists != null && lists.size() > 0) {
            HashMap<String, Integer> signalStrength = new HashMap<>();
            for (int i = 0; i < lists.size(); i++) {

                ScanResult scanResult = lists.get(i);
                Log.d(getClass().getName(), "搜索的wifi-ssid:" + scanResult.SSID);

                // Results with an empty SSID are skipped and never listed.
                if (!scanResult.SSID.isEmpty()) {
                    // The key is SSID plus capabilities, so two results with SSID "Home" and
                    // identical capabilities collapse to one entry, while the same SSID with
                    // different capabilities is listed twice; the stored index is not read.
                    String key = scanResult.SSID + " " + scanResult.capabilities;
                    if (!signalStrength.containsKey(key)) {
                        signalStrength.put(key, i);
                        wifiList.add(scanResult);
                        wifiNames.add(scanResult.SSID);
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters only while still registered, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (receiver != null && receiverRegisted) {
            unregisterReceiver(receiver);
            receiverRegisted = false;
        }
    }
}
