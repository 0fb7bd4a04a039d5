/*
 * Second step of the camera add flow: it receives the camera's serial and code model and lets the
 * user choose a route. The next button goes straight to the Wi-Fi settings screen. The reset
 * button goes to the factory reset screen, which later reaches the same Wi-Fi screen. Both routes
 * forward the model unchanged under the shared DATA_INTENT_KEY.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.yingshiyun.CameraInitModel;

public class CameraInitActivity extends AppCompatActivity {
    private CameraInitModel cameraInitModel;
    private ImageView iv_cancel;
    private Button btn_next;
    private Button btn_reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_init);
        initIntent();
    }

    /**
     * 获取摄像头序列号和验证码
     */
    private void initIntent() {
        // If the model is missing, only a toast is shown and initView never runs, so the buttons
        // get no listeners.
        cameraInitModel = (CameraInitModel) getIntent().getSerializableExtra(CameraSnCodeActivity.DATA_INTENT_KEY);
        if (cameraInitModel == null) {
            Toast.makeText(this, "获取序列号验证码失败", Toast.LENGTH_SHORT).show();
        } else {
            initView();
        }
    }

    private void initView() {
        iv_cancel = findViewById(R.id.camera_init_cancel);
        btn_next = findViewById(R.id.camera_init_next_step);
        btn_reset = findViewById(R.id.camera_init_reset);
        initEvent();
    }

    private void initEvent() {
        // One listener serves all three views and tells them apart by view id.
        MyClick myClick = new MyClick();
        iv_cancel.setOnClickListener(myClick);
        btn_next.setOnClickListener(myClick);
        btn_reset.setOnClickListener(myClick);
    }

    class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.camera_init_cancel:
                    finish();
                    break;
                // Used when the camera is already in its initial state; the reset step is skipped
                // and the same model goes on.
                case R.id.camera_init_next_step://摄像头初始化完成
                    Intent intent = new Intent(CameraInitActivity.this, CameraWifiActivity.class);
                    intent.putExtra(CameraSnCodeActivity.DATA_INTENT_KEY, cameraInitModel);
                    startActivity(intent);
                    break;
                // The reset screen receives the same model so it can forward it to the Wi-Fi
                // screen once the reset is confirmed.
                case R.id.camera_init_reset:
                    Intent intent2 = new Intent(CameraInitActivity.this, CameraResetActivity.class);
                    intent2.putExtra(CameraSnCodeActivity.DATA_INTENT_KEY, cameraInitModel);
                    startActivity(intent2);
                    break;
            }
        }
    }
}
