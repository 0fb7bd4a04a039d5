/*
 * Collects the Wi-Fi network and password a camera should join, then hands them with the camera's
 * data to the binding progress screen. Location permission is requested first; once granted, a
 * scan starts and a broadcast receiver waits for the results, unregisters itself and fills the
 * spinner with unique SSIDs behind a placeholder entry. isScan and receiverRegisted guard against
 * overlapping scans and double unregistering, and onStop resets both. The previously saved network
 * and password are preselected when that network appears in the scan.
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
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.adapter.NetWifiAdapter;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.yingshiyun.CameraInitModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

//摄像头WiFi设置: 选择WiFi、输入密码、选择配网方式(智能/AP),完成后进入摄像头配网进度界面
public class CameraWifiActivity extends BaseActivity {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CODE = 100;

    private ImageView iv_cancel;
    private Spinner sp_wifi;
    private EditText et_pass;
    private ImageView iv_seePass;
    private RadioButton rbtn_ap;
    private Button btn_next;

    private CameraInitModel cameraInitModel;//视频摄像头信息
    private List<String> wifiNames;
    private NetWifiAdapter spinnerAdapter;
    private WifiManager wifiManager;

    private boolean isScan = false;//防止多次扫描
    private boolean receiverRegisted = false;//防止多次注销

    /**
     * Each scan registers this receiver afresh; on results it stops the loading dialog and
     * unregisters before reading them, so one scan yields one list update.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                dismissLoadingDialog();
                unregisterScanReceiver();
                getWifiList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_wifi);
        initIntent();
    }

    private void initIntent() {
        cameraInitModel = (CameraInitModel) getIntent().getSerializableExtra(CameraSnCodeActivity.DATA_INTENT_KEY);
        // Without the camera data no views are bound and nothing is scanned.
        if (cameraInitModel == null) {
            Toast.makeText(this, "获取序列号验证码失败", Toast.LENGTH_SHORT).show();
        } else {
            wifiNames = new ArrayList<>();
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            initView();
        }
    }

    private void initView() {
        iv_cancel = findViewById(R.id.camera_wifi_cancel);
        sp_wifi = findViewById(R.id.camera_wifi_sp);
        et_pass = findViewById(R.id.camera_wifi_pass);
        iv_seePass = findViewById(R.id.camera_wifi_pass_see);
        rbtn_ap = findViewById(R.id.camera_wifi_type_ap);
        btn_next = findViewById(R.id.camera_wifi_next_step);

        // Index 0 always holds the "no Wi-Fi selected" placeholder, so real networks start at 1.
        wifiNames.add(getResources().getString(R.string.no_select_wifi));
        spinnerAdapter = new NetWifiAdapter(this, wifiNames);
        sp_wifi.setAdapter(spinnerAdapter);
        initEvent();
        //扫描wifi需要定位权限,萤石配网也需要定位权限
        registerPermission();
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sp_wifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter tracks the chosen position itself, so it must be told and redrawn on
                // each selection.
                spinnerAdapter.setSelectPos(position);
                spinnerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        iv_seePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the plain-text type counts as visible; for example, plain text becomes the
                // password variation with the see icon, and any other type becomes plain text.
                if (et_pass.getInputType() == InputType.TYPE_CLASS_TEXT) {
                    et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_seePass.setImageResource(R.mipmap.password_see);
                } else {
                    et_pass.setInputType(InputType.TYPE_CLASS_TEXT);
                    iv_seePass.setImageResource(R.mipmap.password_not_see);
                }
                // Changing the input type resets the cursor, so it is moved back to the end of the
                // text.
                et_pass.setSelection(et_pass.getText().length());
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sppos = sp_wifi.getSelectedItemPosition();
                // Position 0 is the placeholder and -1 means nothing selected, so both are
                // rejected.
                if (sppos < 1) {
                    Toast.makeText(CameraWifiActivity.this, getResources().getString(R.string.please_select_wifi), Toast.LENGTH_SHORT).show();
                    return;
                }
                String ssid = wifiNames.get(sppos);
                String pass = et_pass.getText().toString();
                // An empty password is refused; the value is not trimmed.
                if (TextUtils.isEmpty(pass)) {
                    Toast.makeText(CameraWifiActivity.this, getResources().getString(R.string.pass_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The chosen network and password are stored before leaving; getWifiList later
                // preselects them from these saved values.
                saveNetWifi(ssid);
                saveNetWifiPass(pass);

                cameraInitModel.setWifi_ssid(ssid);
                cameraInitModel.setWifi_pass(pass);
                Intent intent = new Intent(CameraWifiActivity.this, CameraBindProgressActivity.class);
                intent.putExtra(CameraSnCodeActivity.DATA_INTENT_KEY, cameraInitModel);
                // True when the AP radio button is checked.
                intent.putExtra(CameraBindProgressActivity.NET_SET_TYPE, rbtn_ap.isChecked());
                startActivity(intent);
            }
        });
    }

    private void registerPermission() {
        // Below Android 6 permissions are granted at install, so the scan starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //未授权时获取wifi名为：<unknown ssid>
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_CODE);
        } else {
            scanWifi();
        }

        // Location services must also be on, so the user is sent to turn them on; this runs
        // whether or not permission was just requested.
        if (!CommonUtil.isLocationEnabled(this)) {
            CommonUtil.toOpenGPS(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE) {
            // Only the first result, fine location, decides whether to scan.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanWifi();
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void scanWifi() {
        // Returns early while a scan is in flight, which keeps the receiver from being registered
        // twice.
        if (isScan || wifiManager == null)
            return;
        isScan = true;
        // 注册接受扫描后广播:wifi扫描结果广播
        registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        receiverRegisted = true;
        // startScan can be refused; then the receiver is dropped at once and the cached results
        // are used.
        if (wifiManager.startScan()) {
            showLoadingDialog(true);
        } else {
            //扫描被系统限制时使用上次的扫描结果
            unregisterScanReceiver();
            getWifiList();
        }
    }

    private void unregisterScanReceiver() {
        if (receiverRegisted) {
            unregisterReceiver(receiver);
            receiverRegisted = false;
        }
    }

    //按SSID去重后刷新下拉框
    private void getWifiList() {
        // Clears the in-flight flag so a new scan may start.
        isScan = false;
        wifiNames.clear();
        wifiNames.add(getResources().getString(R.string.no_select_wifi));
        List<ScanResult> scanWifiList = wifiManager.getScanResults();
        if (scanWifiList != null) {
            HashSet<String> names = new HashSet<>();
            for (ScanResult scanResult : scanWifiList) {
                // Networks with an empty SSID are skipped, and HashSet.add returns false for a
                // name already seen, so each SSID appears once in scan order; for example, results
                // A, B, A and "" give placeholder, A, B.
                if (!TextUtils.isEmpty(scanResult.SSID) && names.add(scanResult.SSID)) {
                    wifiNames.add(scanResult.SSID);
                }
            }
        }
        spinnerAdapter.notifyDataSetChanged();
        // A size of 1 means only the placeholder is left, so no network was found.
        if (wifiNames.size() <= 1) {
            //扫描无结果
            Toast.makeText(this, getResources().getString(R.string.no_wifi), Toast.LENGTH_SHORT).show();
            return;
        }
        String netWifi = getNetWifi();
        // Preselects the saved network only if it is in this scan, and fills in its saved
        // password.
        if (!TextUtils.isEmpty(netWifi) && wifiNames.contains(netWifi)) {
            sp_wifi.setSelection(wifiNames.indexOf(netWifi));
            et_pass.setText(getNetWifiPass());
        }
    }

    @Override
    protected void onRestart() {
        // A list still holding only the placeholder triggers the permission check and scan again.
        super.onRestart();
        //从定位设置返回后重新扫描
        if (wifiNames != null && wifiNames.size() <= 1)
            registerPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving mid-scan would leave the receiver registered and isScan set, which would block
        // the next scan, so both are reset here.
        unregisterScanReceiver();
        dismissLoadingDialog();
        isScan = false;
    }
}
