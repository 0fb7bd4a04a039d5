/*
 * Receives the camera model from the previous step. The Wi-Fi settings screen opens only after the
 * user ticks a confirmation radio button; otherwise a toast asks for confirmation. The cancel icon
 * finishes the screen, and the model is passed on unchanged under the shared key.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.yingshiyun.CameraInitModel;

//视频摄像头重置（恢复出厂设置）,操作完成后进入摄像头WiFi设置界面
public class CameraResetActivity extends BaseActivity {
    private ImageView iv_cancel;
    private Button btn_next;
    private RadioButton rbtn_confirm;
    private CameraInitModel cameraInitModel;//视频摄像头信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_reset);
        initIntent();
    }

    private void initIntent() {
        // Same key as every other screen in the flow. If it is null, only a toast appears and the
        // buttons stay unbound.
        cameraInitModel = (CameraInitModel) getIntent().getSerializableExtra(CameraSnCodeActivity.DATA_INTENT_KEY);
        if (cameraInitModel == null) {
            Toast.makeText(this, "获取序列号验证码失败", Toast.LENGTH_SHORT).show();
        } else {
            initView();
        }
    }

    private void initView() {
        iv_cancel = findViewById(R.id.camera_reset_cancel);
        btn_next = findViewById(R.id.camera_reset_next_step);
        rbtn_confirm = findViewById(R.id.camera_reset_confirm);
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
                // The radio button is the only gate here: the code cannot see the device, so it
                // relies on the user confirming that the reset worked.
                if (!rbtn_confirm.isChecked()){
                    Toast.makeText(CameraResetActivity.this, "请确认设备重置成功", Toast.LENGTH_SHORT).show();
                }else {//进入摄像头WiFi设置界面
                    Intent intent = new Intent(CameraResetActivity.this, CameraWifiActivity.class);
                    // The model is forwarded as received, so the Wi-Fi screen still has the serial
                    // and code entered at the start.
                    intent.putExtra(CameraSnCodeActivity.DATA_INTENT_KEY, cameraInitModel);
                    startActivity(intent);
                }
            }
        });
    }
}
