/*
 * Asks the user to confirm a factory reset of the device named in the incoming UserDeviceDetail
 * before handing that same object to DeviceAddProgressActivity. onCreate reads the extra, initView
 * binds the views and shows the user device name, and initEvent wires cancel and next. The next
 * button moves on only while the confirm radio button is checked.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;

/**
 * 恢复出厂设置
 */
public class DeviceResetActivity extends BaseActivity {

    public static final String INTENT_KEY = "device";

    private ImageView iv_cancel;

    private TextView tv_name;

    private RadioButton rb_confirm;

    private Button btn_next;

    private UserDeviceDetail userdevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_reset);
        userdevice = (UserDeviceDetail) getIntent().getSerializableExtra(INTENT_KEY);
        // With no device extra only a toast appears; views are not bound and no listener is set.
        if (userdevice == null) {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else {
            initView();
        }
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.device_reset_cancel);
        tv_name = (TextView) findViewById(R.id.device_reset_name);
        rb_confirm = (RadioButton) findViewById(R.id.device_reset_confirm);
        btn_next = (Button) findViewById(R.id.device_reset_next_step);
        // getUserdevice() must return a non-null object here, otherwise reading the name throws.
        tv_name.setText(userdevice.getUserdevice().getUserDeviceName());
        initEvent();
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
                    Toast.makeText(DeviceResetActivity.this,getResources().getString(R.string.please_confirm_reset),Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(DeviceResetActivity.this, DeviceAddProgressActivity.class);
                    // The literal "device" is the key under which the device is forwarded to the
                    // progress screen.
                    intent.putExtra("device" ,userdevice);
                    startActivity(intent);
                }
            }
        });
    }
}
