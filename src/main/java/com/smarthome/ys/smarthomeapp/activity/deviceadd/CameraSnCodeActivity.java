/*
 * First step of the camera add flow: it collects the serial and verify code and starts the flow.
 * It requires both fields to be non-empty, builds a CameraInitModel from them and opens the init
 * screen. DATA_INTENT_KEY, defined here, is the extra key every later screen uses to read and
 * forward that model.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.yingshiyun.CameraInitModel;

//摄像头序列号和验证码
public class CameraSnCodeActivity extends BaseActivity {
    private EditText et_sn, et_code;
    private ImageView iv_cancel;
    private Button btn_next;
    /**
     * Shared by the init, reset and bind-progress screens, so changing it affects every step of
     * the flow.
     */
    public static final String DATA_INTENT_KEY = "cameraData";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_sn_code);
        initView();
    }

    private void initView(){
        et_sn = findViewById(R.id.camera_sn_et);
        et_code = findViewById(R.id.camera_code_et);
        btn_next = findViewById(R.id.camera_sn_code_next_step);
        iv_cancel = findViewById(R.id.camera_sn_code_cancel);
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
                String code = et_code.getText().toString();
                String sn = et_sn.getText().toString();
                // TextUtils.isEmpty only rejects null or zero-length text, so input made only of
                // spaces passes this check.
                if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(code)){
                    Toast.makeText(CameraSnCodeActivity.this, getResources().getString(R.string.camera_sn_code_null), Toast.LENGTH_SHORT).show();
                }else {
                    // Only the serial and code are set here; the model is created fresh on each
                    // tap, so later edits to the fields are picked up.
                    CameraInitModel cameraInitModel = new CameraInitModel();
                    cameraInitModel.setSn(sn);
                    cameraInitModel.setCode(code);
                    Intent intent = new Intent(CameraSnCodeActivity.this, CameraInitActivity.class);
                    intent.putExtra(DATA_INTENT_KEY,cameraInitModel);
                    startActivity(intent);
                }
            }
        });
    }
}
