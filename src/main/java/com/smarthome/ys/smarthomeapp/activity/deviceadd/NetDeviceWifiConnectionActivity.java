/*
 * Asks the user to join the device's own Wi-Fi network through the system settings screen, then
 * passes the chosen network name, password and device record on to DeviceAddProgressActivity. The
 * button's two roles depend on wifiSet. The first tap opens Wi-Fi settings and sets it; onResume
 * on return keeps it only if the connected SSID contains "hj"; a tap while it is set moves on.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;

public class NetDeviceWifiConnectionActivity extends BaseActivity {

    public static final String WIFI_INFO = "wifi";
    public static final String PASS = "pass";
    public static final String DEVICE = "device";

    //格式：hj-gateway-xxx
    private String netDeviceWifiName = "hj-gateway-xxx";
    private String wifiInfo,pass;
    private UserDeviceDetail userDeviceDetail;
    private boolean wifiSet = false;//是否已设置wifi

    private ImageView iv_cancel;
    private TextView tv_name;
    private Button btn_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_device_wifi_connection);

        Bundle bundle = getIntent().getExtras();
        wifiInfo = bundle.getString(WIFI_INFO);
        pass = bundle.getString(PASS);
        userDeviceDetail = (UserDeviceDetail) bundle.getSerializable(DEVICE);

        // Empty strings pass this check, and those are what NetDeviceWifiActivity sends when its
        // not-use-Wi-Fi box is checked. On failure the views stay uninitialized.
        if(wifiInfo==null || pass==null || userDeviceDetail==null || userDeviceDetail.getUserdevice()==null)
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        else{
            wifiSet = false;//点击"设置wifi"按钮后为true
            initView();
        }
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.net_device_wifi_conn_cancel);
        tv_name = (TextView) findViewById(R.id.net_device_wifi_conn_tv);
        btn_set = (Button) findViewById(R.id.net_device_wifi_conn_next_step);

        tv_name.setText(getResources().getString(R.string.set_wifi_msg_head) + netDeviceWifiName + getResources().getString(R.string.set_wifi_msg_foot));

        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //wifiSet只能在点击"设置wifi"按钮后为true
        if(wifiSet){
            WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String wifiId = info.getSSID();
            if(wifiId.toLowerCase().contains("hj"))
                btn_set.setText(getResources().getString(R.string.next_step));
            else
                wifiSet = false;
        }else if(btn_set != null) btn_set.setText(getResources().getString(R.string.set_wifi));
    }

    private void initEvent() {

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!wifiSet){
                    wifiSet = true;
                    //进入手机wifi设置页面
                    Intent intent =new Intent();
                    intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }else
                {
                    //跳转到设备配网添加进度页面
                    Intent intent = new Intent(NetDeviceWifiConnectionActivity.this,DeviceAddProgressActivity.class);
                    // The keys are the same ones this screen reads from its own extras.
                    intent.putExtra(DEVICE,userDeviceDetail);
                    intent.putExtra("wifi",wifiInfo);
                    intent.putExtra("pass",pass);
                    startActivity(intent);
                }
            }
        });

    }
}
