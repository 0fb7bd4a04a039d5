/*
 * Lets the user pick the Wi-Fi network and password that a device will be set up with, then passes
 * them with the device record to NetDeviceWifiConnectionActivity. Network names come from a "wifi"
 * string list in the launching intent. When that list is absent or empty, they come from a scan
 * that needs location permission on Android 6.0 and later: registerPermission leads to scanWifi,
 * which registers the broadcast receiver and starts a scan, and the receiver calls getWifiList to
 * rebuild the spinner. wifiNames is shared with the spinner adapter, and every path that fills it
 * puts a placeholder at index 0, so spinner position p maps to wifiNames.get(p). The last name and
 * password submitted are saved and used to preselect the spinner on a later visit.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.adapter.NetWifiAdapter;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetDeviceWifiActivity extends BaseActivity {

    public static final String INTENT_KEY = "device";//通过intent传递的对象key

    /**
     * When filled by getWifiList, this holds the unique scan results in the same order as
     * wifiNames without its placeholder, so spinner position p matches wifiList.get(p - 1); the
     * intent path leaves it empty.
     */
    private List<ScanResult> wifiList;
    private List<String> wifiNames;

    private UserDeviceDetail userdevice;

    private ImageView iv_cancel;
    private Spinner sp_wifi;
    private EditText et_pass;
    private ImageView iv_seePass;
    private Button btn_nextStep;
    private CheckBox cb_notUseWifi;

    private NetWifiAdapter spinnerAdapter;
    /**
     * Mirrors the spinner's current position and is passed to the adapter through setSelectPos.
     */
    private int selectPos;

    private ArrayList<String> intentWifiNames;
    private ScanResult[] intentWifiList;

    private WifiManager wifiManager;

    /**
     * Handles each scan-results broadcast while registered; getWifiList unregisters it first, so
     * one registration yields one list rebuild.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
                dismissLoadingDialog();
                Toast.makeText(context,"wifi扫描完成",Toast.LENGTH_SHORT).show();
                getWifiList();
            }
        }
    };

    /**
     * isScan keeps scanWifi from registering the receiver twice, and onStop resets it so a later
     * registerPermission can scan again; receiverRegisted tells onStop whether there is still a
     * registration to undo.
     */
    boolean isScan = false;//防止多次扫描
    boolean receiverRegisted = false;//防止多次注销

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_device_wifi);

        wifiNames = new ArrayList<>();
        wifiList = new ArrayList<>();


        selectPos = 0;

        // A missing device record only shows a toast; views and listeners are never initialized,
        // so the screen stays inert.
        userdevice = (UserDeviceDetail)getIntent().getSerializableExtra(INTENT_KEY);

        if(userdevice==null)
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        else{
            // A non-empty list here replaces scanning entirely; see initView.
            intentWifiNames = getIntent().getStringArrayListExtra("wifi");
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            initView();
        }
    }

    private void initView() {
        iv_cancel = (ImageView)findViewById(R.id.net_device_wifi_cancel);
        sp_wifi = (Spinner)findViewById(R.id.net_device_wifi_sp);
        et_pass = (EditText)findViewById(R.id.net_device_wifi_pass);
        iv_seePass = (ImageView)findViewById(R.id.net_device_wifi_pass_see);
        btn_nextStep =(Button) findViewById(R.id.net_device_wifi_next_step);
        cb_notUseWifi = (CheckBox) findViewById(R.id.net_wifi_not_use);

        spinnerAdapter = new NetWifiAdapter(this,wifiNames);
        sp_wifi.setAdapter(spinnerAdapter);

        initEvent();

        // Index 0 is the placeholder, so intent names [A, B] give spinner entries [placeholder, A,
        // B], and choosing B is position 2.
        if(intentWifiNames!=null && intentWifiNames.size() > 0){
            wifiNames.clear();
            wifiNames.add(getResources().getString(R.string.no_select_wifi));
            wifiNames.addAll(intentWifiNames);
            spinnerAdapter.notifyDataSetChanged();

            // Preselect the saved network when it is listed and fill in its saved password;
            // indexOf takes the first match if the same name appears twice.
            String netWifi = getNetWifi();
            if(!TextUtils.isEmpty(netWifi) && wifiNames.contains(netWifi)){
                int index = wifiNames.indexOf(netWifi);
                sp_wifi.setSelection(index);
                et_pass.setText(getNetWifiPass());
            }

        }else
            //android 6.0中使用wifimanager获取wifi连接信息需要开启定位权限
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
                selectPos = position;
                spinnerAdapter.setSelectPos(selectPos);
                spinnerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        iv_seePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int inputType = et_pass.getInputType();
                // Only the exact plain-text type counts as visible. Any other type, including the
                // layout's starting type, switches to plain text on the first tap, and a tap while
                // plain switches to type 129 with the other icon.
                if(inputType == InputType.TYPE_CLASS_TEXT){
                    et_pass.setInputType(129);
                    iv_seePass.setImageResource(R.mipmap.password_see);
                }
                else{
                    et_pass.setInputType(InputType.TYPE_CLASS_TEXT);
                    iv_seePass.setImageResource(R.mipmap.password_not_see);
                }
            }
        });

        btn_nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 is the placeholder, and an empty spinner reports a negative position,
                // so both fail the sppos < 1 check.
                int sppos = sp_wifi.getSelectedItemPosition();
                String curWifi="",pass="";
                // When the not-use-Wi-Fi box is checked, validation and saving are skipped and
                // empty strings are forwarded for both name and password.
                if(!cb_notUseWifi.isChecked()){
                    if(sppos < 1){
                        Toast.makeText(NetDeviceWifiActivity.this,getResources().getString(R.string.please_select_wifi),Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    curWifi = wifiNames.get(sppos);
                    pass = et_pass.getText().toString();

                    if(TextUtils.isEmpty(pass)){
                        Toast.makeText(NetDeviceWifiActivity.this,getResources().getString(R.string.pass_not_null),Toast.LENGTH_SHORT).show();
                        return ;
                    }

                    // Saved only after both checks pass; these are the values getNetWifi and
                    // getNetWifiPass return to preselect the spinner later.
                    saveNetWifi(curWifi);
                    saveNetWifiPass(pass);
                }

                Intent intent = new Intent(NetDeviceWifiActivity.this,NetDeviceWifiConnectionActivity.class);
                Bundle bundle = new Bundle();
                // Keys match NetDeviceWifiConnectionActivity.WIFI_INFO, PASS and DEVICE.
                bundle.putString("wifi",curWifi);
                bundle.putString("pass",pass);
                bundle.putSerializable("device",userdevice);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Clears both lists, re-adds the placeholder and refills them from the manager's current scan
     * results, then notifies the adapter; the receiver calls it once a scan completes.
     */
    public void getWifiList(){
        //注销前一次注册的广播接收器
        if(receiver != null){
            unregisterReceiver(receiver);
            receiverRegisted = false;
        }

        wifiList.clear();
        wifiNames.clear();
        wifiNames.add(getResources().getString(R.string.no_select_wifi));
        // 获得扫描结果
        if(wifiManager != null)
            wifiManager.startScan();
        // getScanResults returns the results the system holds at this moment; the startScan call
        // just above does not wait for a new scan to finish.
        List<ScanResult> scanWifiList=wifiManager.getScanResults();
        if(scanWifiList!=null&&scanWifiList.size()>0){
            //按SSID和加密方式去重
            HashMap<String,Integer> signalStrength = new HashMap<String, Integer>();
            for(int i=0;i<scanWifiList.size();i++){
                ScanResult scanResult= scanWifiList.get(i);
                Log.d(getClass().getName(),"搜索的wifi-ssid:"+scanResult.SSID);
                if(!scanResult.SSID.isEmpty()){//防止空名称
                    String key = scanResult.SSID+" "+scanResult.capabilities;
                    if(!signalStrength.containsKey(key)){
                        signalStrength.put(key, i);
                        wifiList.add(scanResult);
                        wifiNames.add(scanResult.SSID);
                    }
                }
            }
            spinnerAdapter.notifyDataSetChanged();

            String netWifi = getNetWifi();
            if(!TextUtils.isEmpty(netWifi) && wifiNames.contains(netWifi)){
                int index = wifiNames.indexOf(netWifi);
                sp_wifi.setSelection(index);
                et_pass.setText(getNetWifiPass());
            }

        }else{
            //扫描无结果
            Toast.makeText(this,getResources().getString(R.string.no_wifi),Toast.LENGTH_SHORT).show();
            Log.e(getClass().getName(),"没有搜索到wifi,请确认定位服务是否打开或设置为始终允许");
        }

    }

    /**
     * Scans directly below Android 6.0 or when coarse location is already granted. Otherwise it
     * requests the permission with code 100 and leaves the scan to onRequestPermissionsResult. In
     * both cases it then calls CommonUtil.toOpenGPS when CommonUtil.isLocationEnabled returns
     * false.
     */
    private void registerPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //未授权时获取wifi名为：<unknown ssid>
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},100);
            else
                scanWifi();
        }else {
            scanWifi();
        }

        if(!CommonUtil.isLocationEnabled(this)){
            CommonUtil.toOpenGPS(this);
        }
    }

    /**
     * Request code 100 starts scanWifi without reading grantResults; any other code only shows the
     * no-permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 100:
                scanWifi();
                break;
            default:
                Toast.makeText(this, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The receiver is registered before the scan starts so that the completion broadcast reaches
     * it; the loading dialog shown here is dismissed by the receiver.
     */
    private void scanWifi() {

        if(!isScan){
            isScan = true;
            // 注册接受扫描后广播:wifi扫描结果广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);//扫描结果
            registerReceiver(receiver,intentFilter);
            receiverRegisted = true;
            if(wifiManager != null){
                wifiManager.startScan();
                showLoadingDialog(true);
            }
        }
    }

    /**
     * Coming back to the screen with an empty list runs the permission check and scan again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(wifiNames==null | wifiNames.size() <= 0)
            registerPermission();
    }

    /**
     * Unregisters only while the flag shows a registration is still active, and clears isScan so
     * the next scanWifi can register again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(receiver != null && receiverRegisted)
            unregisterReceiver(receiver);
        isScan = false;
    }


    @Override
    public void onBackPressed() {
        //退出前取消下拉框的拖放操作
        if (sp_wifi != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sp_wifi.cancelDragAndDrop();
        }
        super.onBackPressed();
    }
}
