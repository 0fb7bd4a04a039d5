/*
 * Lets the user pick where a switch panel's executors sit and which of them gets which mainControl
 * value, writing each choice straight into the Executor objects of the UserDeviceDetail received
 * in the intent. That same object is then passed on to DeviceResetActivity. onCreate reads the
 * extra and builds the screen only when at least one executor is present; initView then shows
 * either the one-executor layout or the two-executor layout. Click and radio listeners set
 * controlPos and mainControl on executors 0 and 1 and raise singleSelected or doubleSelected, and
 * the next button refuses to continue until one of those flags is set.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;

import java.util.List;

/**
 * 开关面板选择控制位置
 */
public class DeviceControlSelectActivity extends BaseActivity {

    /**
     * Extra key under which the caller puts the serialized UserDeviceDetail; it is the same string
     * as DeviceResetActivity.INTENT_KEY.
     */
    public static final String INTENT_KEY = "device";

    private ImageView iv_cancel;

    private Button btn_next;

    private LinearLayout ll_single;

    private ImageView iv_singleLeft;

    private ImageView iv_singleLeftFg;

    private ImageView iv_singleRight;

    private ImageView iv_singleRightFg;

    private LinearLayout ll_double;

    private LinearLayout ll_doubleLeft;

    private ImageView iv_doubleLeftFg;

    private LinearLayout ll_doubleRight;

    private ImageView iv_doubleRightFg;

    private RadioGroup rg_doublePos;

    private RadioButton rbtn_middle;

    private RadioButton rbtn_side;

    private UserDeviceDetail userdevice;

    /**
     * Executors taken from userdevice; the listeners set fields on these elements before
     * userdevice is forwarded.
     */
    private List<Executor> executors;

    /**
     * Set by a tap on either single-layout image; the next button proceeds only when this flag or
     * doubleSelected is set.
     */
    private boolean singleSelected = false;

    /**
     * Set by a tap on either double-layout half; changing the middle/side radio choice alone does
     * not set it.
     */
    private boolean doubleSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control_select);
        userdevice = (UserDeviceDetail) getIntent().getSerializableExtra(INTENT_KEY);
        // On missing data only a toast is shown and initView is skipped, so no listener is
        // attached and the activity stays open.
        if (userdevice == null) {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else {
            executors = userdevice.getExecutors();
            // At least one executor is required because every branch of initView reads
            // executors.get(0).
            if (executors != null && executors.size() > 0) {
                initView();
            }else {
                Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.device_control_select_cancel);
        btn_next = (Button) findViewById(R.id.device_control_select_next_step);
        ll_single = (LinearLayout) findViewById(R.id.device_control_pos_single_ll);
        iv_singleLeft = (ImageView) findViewById(R.id.device_control_pos_single_left);
        iv_singleLeftFg = (ImageView) findViewById(R.id.device_control_pos_single_left_fg);
        iv_singleRight = (ImageView) findViewById(R.id.device_control_pos_single_right);
        iv_singleRightFg = (ImageView) findViewById(R.id.device_control_pos_single_right_fg);
        ll_double = (LinearLayout) findViewById(R.id.device_control_pos_double_ll);
        ll_doubleLeft = (LinearLayout) findViewById(R.id.device_control_pos_double_left_ll);
        iv_doubleLeftFg = (ImageView) findViewById(R.id.device_control_pos_double_left_fg);
        ll_doubleRight = (LinearLayout) findViewById(R.id.device_control_pos_double_right_ll);
        iv_doubleRightFg = (ImageView) findViewById(R.id.device_control_pos_double_right_fg);
        rg_doublePos = (RadioGroup) findViewById(R.id.device_controls_second_position_rg);
        rbtn_middle = (RadioButton) findViewById(R.id.device_control_pos_double_middle);
        rbtn_side = (RadioButton) findViewById(R.id.device_control_pos_double_side);

        // Exactly one executor shows the single layout; two or more show the double layout, whose
        // listeners read only indexes 0 and 1.
        if (executors.size() == 1) {
            ll_double.setVisibility(View.GONE);
            ll_single.setVisibility(View.VISIBLE);
        } else {
            ll_double.setVisibility(View.VISIBLE);
            ll_single.setVisibility(View.GONE);
            // The radio listener is attached further down, so this setChecked does not fire it;
            // the values the middle case would write (executor 0 gets 1, executor 1 gets 0) are
            // set by hand to match the default.
            rbtn_middle.setChecked(true); // 默认下为中位
            executors.get(0).setControlPos(1);
            executors.get(1).setControlPos(0);
        }
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position must have been tapped first; the radio group choice does not count as
                // a selection.
                if (!singleSelected && !doubleSelected) {
                    Toast.makeText(DeviceControlSelectActivity.this, "请选择控制位置", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(DeviceControlSelectActivity.this, DeviceResetActivity.class);
                    intent.putExtra(DeviceResetActivity.INTENT_KEY, userdevice);
                    startActivity(intent);
                }
            }
        });
        iv_singleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleSelected = true;
                iv_singleLeftFg.setVisibility(View.VISIBLE);
                iv_singleRightFg.setVisibility(View.GONE);
                // In the single layout the sole executor always gets mainControl 0; left gives
                // controlPos 0 and right gives controlPos 1, and the foreground images are toggled
                // so only the tapped side is marked.
                executors.get(0).setMainControl(0);
                executors.get(0).setControlPos(0);
            }
        });
        iv_singleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleSelected = true;
                iv_singleLeftFg.setVisibility(View.GONE);
                iv_singleRightFg.setVisibility(View.VISIBLE);
                executors.get(0).setMainControl(0);
                executors.get(0).setControlPos(1);
            }
        });
        ll_doubleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doubleSelected = true;
                iv_doubleLeftFg.setVisibility(View.VISIBLE);
                iv_doubleRightFg.setVisibility(View.GONE);
                // Left gives executor 0 mainControl 0 and executor 1 mainControl 1; the right half
                // swaps these values.
                executors.get(0).setMainControl(0);
                executors.get(1).setMainControl(1);
            }
        });
        ll_doubleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doubleSelected = true;
                iv_doubleLeftFg.setVisibility(View.GONE);
                iv_doubleRightFg.setVisibility(View.VISIBLE);
                executors.get(0).setMainControl(1);
                executors.get(1).setMainControl(0);
            }
        });
        rg_doublePos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Middle gives controlPos 1 to executor 0 and 0 to executor 1; side reverses that.
                // Any other id leaves the values unchanged.
                switch (checkedId) {
                    case R.id.device_control_pos_double_middle:
                        executors.get(0).setControlPos(1);
                        executors.get(1).setControlPos(0);
                        break;
                    case R.id.device_control_pos_double_side:
                        executors.get(0).setControlPos(0);
                        executors.get(1).setControlPos(1);
                        break;
                }
            }
        });
    }

}
