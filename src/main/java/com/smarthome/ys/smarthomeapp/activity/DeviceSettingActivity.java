/*
 * Shows and edits the settings of one user device, loaded from a UserDeviceDetail passed in the
 * launching Intent. An int type extra picks which rows are visible: 2, 1 and 6 each get their own
 * set, and any other value gets only the camera-binding row. Row taps and listeners call the
 * backend through VolleyHttps, and their callbacks update the shared fields userdevice,
 * tempDevice, bindCamera, cameraDevices and product before redrawing labels. Firmware upgrade
 * progress arrives through the push callback onMessage or the MQTT callback callBack; both turn it
 * into messages for mHandler, while CountDownTimers close a progress indicator that stays open too
 * long. Camera deletion and picture flipping also call EZOpenSDK on background threads.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.NetDeviceResetActivity;
import com.smarthome.ys.smarthomeapp.adapter.ChangeBindCameraAdapter;
import com.smarthome.ys.smarthomeapp.models.Devicefirmware;
import com.smarthome.ys.smarthomeapp.models.Product;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.models.UserdeviceList;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.MqttDataCallBack;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.jpush.MyPushReceiver;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces so it can receive push and MQTT results. onCreate registers
 * it for both, and the upgrade and delete confirmations register it for push again just before
 * sending their requests.
 */
public class DeviceSettingActivity extends BaseActivity implements MyPushReceiver.OnJpushMsgCallBack, MqttDataCallBack {
    /**
     * Extra key for the Serializable UserDeviceDetail. If it is missing or holds no Userdevice,
     * onCreate shows an error toast and never builds views or listeners.
     */
    public static String INTENT_KEY = "device";
    /**
     * Extra key for the device type. When it is absent, onCreate uses 1, which shows the Wi-Fi
     * reset row and hides camera binding.
     */
    public static String INTENT_TYPE_KEY = "type";
    private ImageView iv_cancel;
    private RelativeLayout rl_camera, rl_name, rl_position, rl_smart, rl_firmware, rl_afterSold, rl_about, rl_cameraFlip;
    private TextView tv_camera, tv_name, tv_position, tv_flip;
    private SwitchButton cameraFlipSwitch;
    private Button btn_delete;
    private LinearLayout ll_wifi, ll_camera;
    /**
     * Detail object as last loaded. It is replaced by getDeviceDetail, and its Userdevice is
     * replaced after a successful updateUserDeviceInfo.
     */
    private UserDeviceDetail userDeviceDetail;
    /**
     * userdevice is the device whose values the screen shows. bindCamera is the camera bound to
     * it; when it is null, initCameraData shows the not-bound text.
     */
    private Userdevice userdevice, bindCamera;
    /**
     * The two indices hold the spinner positions and are sent directly as the speed and power
     * parameters. They start from the stored device values for type 2.
     */
    private int deviceType, windowSpeedIndex = 0, windowPowerIndex = 0;
    private Spinner sp_speed, sp_power;
    private int savedMsgId = 0;
    /**
     * Cameras of the device's family, filled by getFamilyCamera. This same list instance is passed
     * to ChangeBindCameraAdapter, so clear/addAll followed by notifyDataSetChanged refreshes an
     * open bind dialog.
     */
    private List<Userdevice> cameraDevices = new ArrayList<>();
    private Dialog bindCameraDialog, changeNameDialog, afterSoldDialog, aboutDialog;
    private ChangeBindCameraAdapter changeBindCameraAdapter;
    /**
     * Object that name and binding edits are written into before updateUserDeviceInfo uploads it.
     * getDeviceDetail points it at the same reference as userdevice.
     */
    private Userdevice tempDevice;
    /**
     * Passed to updateUserDeviceInfo to pick what to redraw on success. UPDATE_BIND_CAMERA redraws
     * the camera label; any other value redraws the name and position.
     */
    private static final int UPDATE_BIND_CAMERA = 1, UPDATE_INFO = 2;
    /**
     * timer limits the wait after a device delete to 30 s. timer2 limits a firmware upgrade to 2
     * minutes and is cancelled by mHandler on a success or failure result.
     */
    private CountDownTimer timer, timer2;
    /**
     * Flags so that repeated start or success reports only toast once per upgrade.
     * showCheckUpgradeDialog resets both when the upgrade request succeeds.
     */
    boolean isUpgradeFinish = false, isUpgradeSatrt = false;
    private int deleteCamera = 1;
    /**
     * Created with the looper of the thread that constructs the activity. It runs the progress
     * reports posted by sendHandler, so toasts and dialog changes from the push and MQTT paths
     * happen on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1：1 升级成功，2 设备开始升级，3 升级失败（arg2 为错误码）
            int result = msg.arg1, errorCode = msg.arg2;
            // The success branch runs once per upgrade. It closes progress, stops the timeout and
            // reloads the device detail so the screen reflects the new state.
            if (result == 1) {
                if (!isUpgradeFinish) {
                    Toast.makeText(DeviceSettingActivity.this, "固件更新成功", Toast.LENGTH_LONG).show();
                    dissmissProgress();
                    if (timer2 != null) {
                        timer2.cancel();
                    }
                    isUpgradeFinish = true;
                    getDeviceDetail(userDeviceDetail.getUserdevice().getUserDeviceId());
                }
            } else if (result == 2) {
                // The start report only toasts. The progress indicator stays open and timer2 keeps
                // counting until a final result arrives.
                if (!isUpgradeSatrt) {
                    Toast.makeText(DeviceSettingActivity.this, "硬件接收数据成功，开始更新", Toast.LENGTH_LONG).show();
                    isUpgradeSatrt = true;
                }
            } else if (result == 3) {
                dissmissProgress();
                if (timer2 != null) {
                    timer2.cancel();
                }
                Toast.makeText(DeviceSettingActivity.this, "固件更新失败，错误码：" + errorCode, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        // If this cast yields null, the check below shows the error toast instead of building the
        // screen.
        userDeviceDetail = (UserDeviceDetail) getIntent().getSerializableExtra(INTENT_KEY);
        if (userDeviceDetail != null && userDeviceDetail.getUserdevice() != null) {
            deviceType = getIntent().getIntExtra(INTENT_TYPE_KEY, 1);
            userdevice = userDeviceDetail.getUserdevice();
            tempDevice = userDeviceDetail.getUserdevice();
            // Registers for push results. An MQTT manager is created only if the inherited
            // mqttManager field is still null, then this activity becomes its data callback.
            MyPushReceiver.setOnJpushMsgCallBack(this);
            if (mqttManager == null) {
                createMqtt();
            }
            mqttManager.setMqttDataCallBack(this);
            // Visibility, labels, listeners and the family camera fetch all happen in initView,
            // and only for valid data.
            initView();
        } else {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 初始化控件
     */
    private void initView() {

        iv_cancel = findViewById(R.id.device_setting_cancel);
        rl_camera = findViewById(R.id.device_setting_camera_rl);
        tv_camera = findViewById(R.id.device_setting_camera_name);
        rl_name = findViewById(R.id.device_setting_device_name_ll);
        tv_name = findViewById(R.id.device_setting_device_name);
        rl_position = findViewById(R.id.device_setting_device_position_ll);
        tv_position = findViewById(R.id.device_setting_device_position);
        rl_smart = findViewById(R.id.device_setting_device_smart_ll);
        rl_firmware = findViewById(R.id.device_setting_firmware_upgrad_ll);
        rl_afterSold = findViewById(R.id.device_setting_after_sold_ll);
        btn_delete = findViewById(R.id.device_setting_delete_device);
        ll_wifi = findViewById(R.id.device_setting_wifi_ll);
        ll_camera = findViewById(R.id.device_setting_camera_ll);
        rl_about = findViewById(R.id.device_setting_about_ll);
        ImageView iv_speedSplit = findViewById(R.id.device_setting_window_speed_rl_split);
        RelativeLayout rl_speed = findViewById(R.id.device_setting_window_speed_rl);
        sp_speed = findViewById(R.id.device_setting_window_speed_sp);
        ImageView iv_powerSplit = findViewById(R.id.device_setting_window_power_rl_split);
        RelativeLayout rl_power = findViewById(R.id.device_setting_window_power_rl);
        sp_power = findViewById(R.id.device_setting_window_power_sp);
        // Window speed/power rows and the flip row start hidden; each type branch below re-shows
        // the rows it uses.
        iv_powerSplit.setVisibility(View.GONE);
        rl_power.setVisibility(View.GONE);
        iv_speedSplit.setVisibility(View.GONE);
        rl_speed.setVisibility(View.GONE);
        ImageView split_smart = findViewById(R.id.device_setting_split_smart);
        ImageView split_upgrade = findViewById(R.id.device_setting_split_upgrade);
        ImageView split_wifi = findViewById(R.id.device_setting_wifi_ll_split);

        ImageView split_cameraFlip = findViewById(R.id.device_setting_split_camera_flip);
        rl_cameraFlip = findViewById(R.id.device_setting_camera_flip_ll);
        tv_flip = findViewById(R.id.camera_flip_tv);
        cameraFlipSwitch = findViewById(R.id.device_setting_camera_flip_switch);
        split_cameraFlip.setVisibility(View.GONE);
        rl_cameraFlip.setVisibility(View.GONE);

        // Type 2 hides Wi-Fi reset, shows camera binding and the power and speed spinners. The
        // stored speed and power are used directly as spinner positions, so they must lie within
        // each spinner's entry count.
        if (deviceType == 2) {
            ll_wifi.setVisibility(View.GONE);
            split_wifi.setVisibility(View.GONE);
            ll_camera.setVisibility(View.VISIBLE);
            iv_powerSplit.setVisibility(View.VISIBLE);
            rl_power.setVisibility(View.VISIBLE);
            iv_speedSplit.setVisibility(View.VISIBLE);
            rl_speed.setVisibility(View.VISIBLE);
            int windowSpeed = userdevice.getWindowSpeed(), windowPower = userdevice.getWindowPower();
            windowPowerIndex = windowPower;
            windowSpeedIndex = windowSpeed;
            sp_power.setSelection(windowPower, false);
            sp_speed.setSelection(windowSpeed, false);
        } else if (deviceType == 1) {
            ll_wifi.setVisibility(View.VISIBLE);
            split_wifi.setVisibility(View.VISIBLE);
            ll_camera.setVisibility(View.GONE);
        } else if (deviceType == 6) {
            ll_wifi.setVisibility(View.GONE);
            split_wifi.setVisibility(View.GONE);
            ll_camera.setVisibility(View.GONE);
            rl_smart.setVisibility(View.GONE);
            rl_firmware.setVisibility(View.GONE);
            rl_afterSold.setVisibility(View.GONE);
            split_smart.setVisibility(View.GONE);
            split_upgrade.setVisibility(View.GONE);

            split_cameraFlip.setVisibility(View.VISIBLE);
            rl_cameraFlip.setVisibility(View.VISIBLE);
        } else {
            ll_wifi.setVisibility(View.GONE);
            split_wifi.setVisibility(View.GONE);
            ll_camera.setVisibility(View.VISIBLE);
        }
        // initData fills labels and starts the bound-camera lookup, initEvent attaches listeners,
        // and the family camera list is then fetched for the bind dialog.
        initData();
        initEvent();
        getFamilyCamera(userdevice.getFamilyId());
    }

    /**
     * 初始化界面数据
     */
    private void initData() {

        // Also rerun by getDeviceDetail after every reload, so it must tolerate being called
        // repeatedly with fresh data.
        tv_name.setText(userdevice.getUserDeviceName());
        String familyName = userdevice.getFamilyName(), houseName = userdevice.getHouseName();
        // An empty house name is replaced by a placeholder, so the label always reads family,
        // separator, house.
        houseName = TextUtils.isEmpty(houseName) ? "无" : houseName;
        tv_position.setText(familyName + " | " + houseName);
        // Type 6 devices skip the bound-camera lookup. A null or 0 bindDeviceId means nothing is
        // bound; any other id is fetched asynchronously and the label is set in getCameraData's
        // callback.
        if (deviceType != 6) {
            Integer cameraId = userdevice.getBindDeviceId();
            if (cameraId != null && cameraId != 0) {
                getCameraData(cameraId);
            } else {
                initCameraData();
            }
        }
        // Any non-zero cameraFlip counts as flipped. setIsPressed(false) runs before
        // setChecked(true) so the checked-change listener treats it as a programmatic change and
        // uploads nothing. The non-flipped branch leaves the switch state as it is.
        if (userdevice.getCameraFlip() != 0) {
            tv_flip.setText("画面翻转");
            cameraFlipSwitch.setIsPressed(false);
            cameraFlipSwitch.setChecked(true);
        } else {
            tv_flip.setText("画面翻转");
        }
    }

    /**
     * Runs the EZOpenSDK flip call on a new thread, off the UI thread. It always sends the flip
     * command; the wanted state is not passed, and a BaseException is only printed.
     */
    private void turnCamera(final String code, final int cameraNo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EZConstants.EZPTZDisplayCommand command = EZConstants.EZPTZDisplayCommand.EZPTZDisplayCommandFlip;
                try {
                    EZOpenSDK.getInstance().controlVideoFlip(code, cameraNo,command);
                } catch (BaseException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 刷新数据
     */
    private void refreshData() {
        // Redraws only name and position, with the same empty-house placeholder as initData. It
        // leaves the camera label and flip switch untouched.
        tv_name.setText(userdevice.getUserDeviceName());
        String familyName = userdevice.getFamilyName(), houseName = userdevice.getHouseName();
        houseName = TextUtils.isEmpty(houseName) ? "无" : houseName;
        tv_position.setText(familyName + " | " + houseName);
    }

    /**
     * 初始化控件事件
     */
    private void initEvent() {
        // A single MyClick instance serves every row and dispatches on the view id.
        MyClick myClick = new MyClick();
        iv_cancel.setOnClickListener(myClick);
        rl_camera.setOnClickListener(myClick);
        rl_name.setOnClickListener(myClick);
        rl_position.setOnClickListener(myClick);
        rl_smart.setOnClickListener(myClick);
        rl_firmware.setOnClickListener(myClick);
        rl_afterSold.setOnClickListener(myClick);
        btn_delete.setOnClickListener(myClick);
        rl_about.setOnClickListener(myClick);

        // Wi-Fi reset passes the whole detail under the extra name "wifiReset".
        ll_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceSettingActivity.this, NetDeviceResetActivity.class);
                intent.putExtra("wifiReset", userDeviceDetail);
                startActivity(intent);
            }
        });

        // Each selection stores the position and uploads it at once, using the product code as
        // deviceSn.
        sp_power.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                windowPowerIndex = position;
                updateWindowPower(userdevice.getProductCode(), windowPowerIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_speed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                windowSpeedIndex = position;
                updateWindowSpeed(userdevice.getProductCode(), windowSpeedIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Marks the switch as pressed when touched. This lets the change listener tell user taps
        // from setChecked calls in initData. Returning false leaves the switch's own touch
        // handling running.
        cameraFlipSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!cameraFlipSwitch.isPressed()) {
                    cameraFlipSwitch.setIsPressed(true);
                }
                return false;
            }
        });

        cameraFlipSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Only user-driven changes upload. Checked with a stored value of 0 requests 1,
                // and unchecked with a non-zero value requests 0. Otherwise a toast says the
                // picture is already in that state.
                if (cameraFlipSwitch.isPressed()) {
                    int cameraFlip = userdevice.getCameraFlip();
                    if (isChecked) {
                        if (cameraFlip == 0) {
                            setCameraFlip(userdevice.getUserDeviceId(), 1);
                        } else {
                            Toast.makeText(DeviceSettingActivity.this, "当前已翻转", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (cameraFlip != 0) {
                            setCameraFlip(userdevice.getUserDeviceId(), 0);
                        } else {
                            Toast.makeText(DeviceSettingActivity.this, "当前未翻转", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

    }

    /**
     * 初始化摄像头数据
     */
    private void initCameraData() {
        // A null bindCamera means either none is bound or the camera fetch has not answered yet.
        if (bindCamera == null) {
            tv_camera.setText("未绑定");
        } else {
            tv_camera.setText(bindCamera.getUserDeviceName());
        }
    }

    /**
     * 展示绑定摄像头的对话框
     */
    private void showBindCameraDialog() {
        // Closes an open earlier dialog before building a new one, so only one is shown.
        if (bindCameraDialog != null && bindCameraDialog.isShowing()) {
            bindCameraDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.change_bind_camera_dialog, null);
        ListView lv_camera = view.findViewById(R.id.change_bind_camera_dialog_lv);
        // The adapter gets the live cameraDevices list and the currently bound id. It is kept in a
        // field so getFamilyCamera can notify it.
        changeBindCameraAdapter = new ChangeBindCameraAdapter(this, cameraDevices, userDeviceDetail.getUserdevice().getBindDeviceId());
        lv_camera.setAdapter(changeBindCameraAdapter);
        lv_camera.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes the chosen camera's id into tempDevice and uploads it. bindCamera and the
                // label change only in the success callback.
                Userdevice cameraInfo = cameraDevices.get(position);
                tempDevice.setBindDeviceId(cameraInfo.getUserDeviceId());
                updateUserDeviceInfo(tempDevice, UPDATE_BIND_CAMERA, cameraInfo);
            }
        });
        bindCameraDialog = new Dialog(this);
        // Width is 300 dp converted to pixels by CommonUtil.dp2px.
        showDialog(this, bindCameraDialog, view, CommonUtil.dp2px(300, this), 0, true);
    }

    /**
     * 展示修改名字的对话框
     */
    private void showChangeNameDialog() {
        if (changeNameDialog != null && changeNameDialog.isShowing()) {
            changeNameDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.family_change_name_dialog, null);
        // The field is prefilled with the current name. The save button below rejects empty input
        // with a toast; otherwise it writes the name into tempDevice and uploads with UPDATE_INFO.
        final EditText et_name = view.findViewById(R.id.change_family_name_et);
        Button btn_dismiss = view.findViewById(R.id.change_family_name_dismiss), btn_save = view.findViewById(R.id.change_family_name_save);
        TextView tv_title = view.findViewById(R.id.family_change_name_title);
        tv_title.setText(getResources().getString(R.string.change_device_name));
        et_name.setText(userdevice.getUserDeviceName());
        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changeNameDialog != null && changeNameDialog.isShowing()) {
                    changeNameDialog.dismiss();
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = et_name.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.family_name_not_null), Toast.LENGTH_SHORT).show();
                } else {
                    tempDevice.setUserDeviceName(s);
                    updateUserDeviceInfo(tempDevice, UPDATE_INFO, null);
                }
            }
        });
        changeNameDialog = new Dialog(this);
        showDialog(this, changeNameDialog, view, 0, 0, true);
    }

    /**
     * 展示是否进行固件升级
     */
    private void showCheckUpgradeDialog(final Devicefirmware devicefirmware) {
        // On confirmation it sends the upgrade request with device id and firmware id. Only on
        // success does it close the alert, reset both upgrade flags, open progress and start the
        // 2-minute timeout. Later progress arrives through onMessage or callBack; on error the
        // alert stays open.
        showAlertMsg("提示", "检测到最新固件版本V" + devicefirmware.getFirmwareVersion() + "，是否进行升级?", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyPushReceiver.setOnJpushMsgCallBack(DeviceSettingActivity.this);
                VolleyHttps.doGET(IpAddress.UPGRADE_HARDWARE_FIRMWARE + "?deviceId=" + userdevice.getUserDeviceId() + "&firmWareId=" + devicefirmware.getFirmwareId(), getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.upgrade_device_firmware_success), Toast.LENGTH_SHORT).show();
                        dismissAlert();
                        isUpgradeFinish = false;
                        isUpgradeSatrt = false;
                        setProgress("固件更新中");
                        checkUpgrade();
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.upgrade_device_firmware_fail) + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 展示售后服务的内容
     */
    private void showAfterSoldDialog(final Product product) {
        // A null product only shows a no-data toast.
        if (product != null) {
            if (afterSoldDialog != null && afterSoldDialog.isShowing()) {
                afterSoldDialog.dismiss();
            }
            View view = LayoutInflater.from(this).inflate(R.layout.after_sold_service_dialog, null);
            TextView tv_activeTime = view.findViewById(R.id.after_sold_active_time), tv_keepTime = view.findViewById(R.id.after_sold_keep_time), tv_keepTimeLeft = view.findViewById(R.id.after_sold_keep_time_left);
            Button btn_contact = view.findViewById(R.id.contact_after_sold);
            Date activationTime = product.getActivationTime();
            tv_activeTime.setText(getResources().getString(R.string.product_active_time) + " " + CommonUtil.getDateTimeString(activationTime));
            tv_keepTime.setText(getResources().getString(R.string.product_keep_time) + " " + product.getKeepTime() + "月");
            // Remaining days = keepTime months × 30 minus whole days since activation, using
            // integer division by 86,400,000 ms. Example: keepTime 12, activated 100.5 days ago
            // gives 360 − 100 = 260. After expiry the value goes negative, and activationTime must
            // be non-null.
            long leftDay = product.getKeepTime() * 30 - (System.currentTimeMillis() - activationTime.getTime()) / (24 * 60 * 60 * 1000);
            tv_keepTimeLeft.setText(getResources().getString(R.string.product_keep_time_left) + " " + leftDay + "天");
            btn_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The phone number is read when the button is tapped; an empty value shows a
                    // toast instead of dialling.
                    String afterSalePhone = product.getAfterSalePhone();
                    if (!TextUtils.isEmpty(afterSalePhone)) {
                        callPhone(afterSalePhone);
                    } else {
                        Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.can_not_contact_after_sold), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            afterSoldDialog = new Dialog(this);
            showDialog(this, afterSoldDialog, view, CommonUtil.dp2px(300, this), 0, true);
        } else {
            Toast.makeText(this, "未获取到质保数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开拨号界面
     */
    public void callPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 弹出确认删除设备的Dialog
     */
    private void showDeleteDeviceDialog() {
        // Cameras (type 6) use deleteCamera, which unbinds from EZOpenSDK before the backend
        // delete. Other types use deleteDevice. Both paths register for push results before
        // sending.
        if (deviceType == 6) {
            showAlertMsg(getResources().getString(R.string.notice), getResources().getString(R.string.delete_camera_alert), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPushReceiver.setOnJpushMsgCallBack(DeviceSettingActivity.this);
                    deleteCamera(userDeviceDetail.getUserdevice());
                }
            });
        } else {
            showAlertMsg(getResources().getString(R.string.notice), getResources().getString(R.string.delete_device_alert), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPushReceiver.setOnJpushMsgCallBack(DeviceSettingActivity.this);
                    deleteDevice(userDeviceDetail.getUserdevice());
                }
            });
        }
    }


    /**
     * Push JSON must carry familyId, type, errorCode, errMsg and msgId; a missing key throws
     * JSONException and the message is dropped. Only messages for the default family count. Type 6
     * maps errorCode 0, 13 and anything else to the same handler codes as callBack. Type 2 returns
     * to MainActivity when its sn matches this device's product code, ignoring case.
     */
    @Override
    public void onMessage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int familyId = jsonObject.getInt("familyId");
            int type = jsonObject.getInt("type");
            int errorCode = jsonObject.getInt("errorCode");
            String errMsg = jsonObject.getString("errMsg");
            int msgId = jsonObject.getInt("msgId");
            if (familyId == getDefaultFamilyId()) {
                if (type == 6) {
                    if (errorCode == 0) {
                        sendHandler(1, 0);
                    } else if (errorCode == 13) {
                        sendHandler(2, errorCode);
                    } else {
                        sendHandler(3, errorCode);
                    }
                } else if (type == 2) {
                    // getJSONObject throws JSONException when "data" is missing or not an object,
                    // which ends in the catch below.
                    JSONObject data1 = jsonObject.getJSONObject("data");
                    if (data1 != null) {
                        String sn = data1.getString("sn");
                        if (!TextUtils.isEmpty(sn)) {
                            if (sn.equalsIgnoreCase(userdevice.getProductCode())) {
                                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                                dissmissProgress();
                                Intent intent = new Intent(this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same type-6 mapping as onMessage, but with fields already parsed by the MQTT side. Other
     * message types are ignored here.
     */
    @Override
    public void callBack(int familyId, int type, int errorCode, String errorMsg, int msgId, String data) {
        if (familyId == getDefaultFamilyId()) {
            if (type == 6) {
                if (errorCode == 0) {
                    sendHandler(1, 0);
                } else if (errorCode == 13) {
                    sendHandler(2, errorCode);
                } else {
                    sendHandler(3, errorCode);
                }
            }
        }

    }

    /**
     * Packs the result code into arg1 and the error code into arg2, then queues the message so
     * mHandler does the UI work on its own thread.
     */
    private void sendHandler(int result, int errorCode) {
        Message msg = new Message();
        msg.arg1 = result;
        msg.arg2 = errorCode;
        mHandler.sendMessage(msg);
    }

    /**
     * Routes row taps. Rows that need server data start a request and open their dialog from its
     * callback.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.device_setting_cancel:
                    finish();
                    break;
                case R.id.device_setting_camera_rl:
                    // The family camera list loads asynchronously, so a tap before it arrives, or
                    // with no cameras, shows a no-camera toast.
                    if (cameraDevices != null && cameraDevices.size() > 0) {
                        showBindCameraDialog();
                    } else {
                        Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.device_setting_device_name_ll:
                    showChangeNameDialog();
                    break;
                case R.id.device_setting_device_position_ll:
                    Intent intent2 = new Intent(DeviceSettingActivity.this, DevicePositionActivity.class);
                    intent2.putExtra("userDevice", userdevice);
                    startActivity(intent2);
                    break;
                case R.id.device_setting_device_smart_ll:
                    Intent intent1 = new Intent(DeviceSettingActivity.this, DeviceSmartActivity.class);
                    intent1.putExtra("deviceInfo", userDeviceDetail);
                    startActivity(intent1);
                    break;
                case R.id.device_setting_firmware_upgrad_ll:
                    // Starts the chain checkFirmware → showCheckUpgradeDialog → upgrade request →
                    // timeout and handler reports.
                    checkFirmware(userdevice.getUserDeviceId());
                    break;
                case R.id.device_setting_after_sold_ll:
                    // After-sales and about both look up by product code, but from different
                    // endpoints and into different dialogs.
                    getProductInfo(userdevice.getProductCode());
                    break;
                case R.id.device_setting_delete_device:
                    showDeleteDeviceDialog();
                    break;
                case R.id.device_setting_about_ll:
                    getDeviceDProductInfo(userdevice.getProductCode());
                    break;
            }
        }
    }

    private void changeCameraFlip() {

    }


    /**
     * 展示关于的对话框
     */
    private void showAboutDialog(final Product product) {
        // An empty software version shows a placeholder, and the product code fills the
        // serial-number field. A null product shows a toast.
        if (product != null) {
            if (aboutDialog != null && aboutDialog.isShowing()) {
                aboutDialog.dismiss();
            }
            View view = LayoutInflater.from(this).inflate(R.layout.device_setting_about, null);
            TextView tv_version = view.findViewById(R.id.devcie_setting_about_version), tv_sn = view.findViewById(R.id.devcie_setting_about_sn);
            Button btn_cancel = view.findViewById(R.id.device_setting_about_cancel);
            String softVersionName = product.getSoftVersionName(), productCode = product.getProductCode();
            softVersionName = TextUtils.isEmpty(softVersionName) ? "暂无" : softVersionName;
            tv_version.setText(softVersionName);
            tv_sn.setText(productCode);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (aboutDialog != null && aboutDialog.isShowing()) {
                        aboutDialog.dismiss();
                    }
                }
            });
            aboutDialog = new Dialog(this);
            showDialog(this, aboutDialog, view, CommonUtil.dp2px(300, this), 0, true);
        } else {
            Toast.makeText(this, "未获取到质保数据", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * A successful response replaces the product field before showing the dialog. On error the
     * dialog uses whatever an earlier success stored, or shows the toast if there was none.
     */
    private void getDeviceDProductInfo(final String deviceSn) {
        try {
            setProgress("数据加载中...");
            VolleyHttps.doGET(IpAddress.GET_DEVICE_PRO_INFO + "?deviceSn=" + deviceSn, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String result) {
                    product = getgson().fromJson(result, Product.class);
                    showAboutDialog(product);
                }

                @Override
                public void onError(String error) {
                    showAboutDialog(product);
                }
            });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            dissmissProgress();
        }
    }

    /**
     * 更新窗户转速
     */
    private void updateWindowSpeed(final String deviceSn, final int speed) {
        try {

            try {
                String url = IpAddress.SET_WINDOW_SPEED + "?deviceSn=" + deviceSn + "&speed=" + speed;
                VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(DeviceSettingActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.upload_data_fail) + error, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } finally {
        }
    }


    /**
     * 更新窗户动力
     */
    private void updateWindowPower(final String deviceSn, final int power) {
        try {
            try {
                String url = IpAddress.SET_WINDOW_POWER + "?deviceSn=" + deviceSn + "&power=" + power;
                VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(DeviceSettingActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.upload_data_fail) + error, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } finally {
        }
    }

    /**
     * Coming back from position, smart or Wi-Fi reset screens reloads the detail from the server,
     * so changes made there show up. A non-null device id is required.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (userDeviceDetail != null && userDeviceDetail.getUserdevice() != null && userDeviceDetail.getUserdevice().getUserDeviceId() != null) {
            getDeviceDetail(userDeviceDetail.getUserdevice().getUserDeviceId());
        } else {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces userDeviceDetail, userdevice and tempDevice with the server copy and reruns
     * initData, which resyncs labels, bound camera and flip switch. It is called from onRestart,
     * upgrade success and flip success; a null parse keeps the old state.
     */
    private void getDeviceDetail(int deviceId) {
        VolleyHttps.doGET(IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + deviceId, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String result) {
                userDeviceDetail = getgson().fromJson(result, UserDeviceDetail.class);
                if (userDeviceDetail != null) {
                    userdevice = userDeviceDetail.getUserdevice();
                    tempDevice = userdevice;
                    initData();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.get_data_fail) + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Last product loaded for the about dialog; it is reused when a later fetch fails.
     */
    private Product product;

    /**
     * Loads the bound camera by id into bindCamera and redraws its label. Errors are ignored.
     */
    private void getCameraData(Integer cameraId) {
        VolleyHttps.doGET(IpAddress.GET_CAMERA_DATA + "?cameraId=" + cameraId, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String result) {
                bindCamera = getgson().fromJson(result, Userdevice.class);
                initCameraData();
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 获取全家摄像头列表
     */
    private void getFamilyCamera(Integer familyId) {
        // deviceType=6 limits the list to the family's cameras. Results replace the list contents,
        // and the adapter is notified only if a bind dialog has been created.
        String url = IpAddress.GET_FAMILY_DEVICE_BY_TYPE + "?deviceType=6&familyId=" + familyId;
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String result) {
                UserdeviceList userdeviceList = getgson().fromJson(result, UserdeviceList.class);
                cameraDevices.clear();
                cameraDevices.addAll(userdeviceList.getUserdeviceList());
                if (changeBindCameraAdapter != null) {
                    changeBindCameraAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 更新设备信息
     */
    public void updateUserDeviceInfo(final Userdevice userdevice, final int type, final Userdevice cameraDevice) {
        // Gson serialises the whole Userdevice and the result is wrapped in a JSONObject as the
        // POST body. On success it closes whichever edit dialog is open, stores the device in the
        // detail and redraws according to type. A JSONException shows an exception toast.
        try {
            setProgress("数据提交中...");
            JSONObject jsonObject = new JSONObject(getgson().toJson(userdevice));
            VolleyHttps.doPOST_Json(IpAddress.UPDATE_DEVICE, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String result) {
                    if (bindCameraDialog != null && bindCameraDialog.isShowing()) {
                        bindCameraDialog.dismiss();
                    }
                    if (changeNameDialog != null && changeNameDialog.isShowing()) {
                        changeNameDialog.dismiss();
                    }
                    userDeviceDetail.setUserdevice(userdevice);
                    if (type == UPDATE_BIND_CAMERA) {
                        bindCamera = cameraDevice;
                        initCameraData();
                    } else {
                        refreshData();
                    }
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.upload_data_fail), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            Toast.makeText(this, getResources().getString(R.string.upload_data_exception), Toast.LENGTH_SHORT).show();
        } finally {
            dissmissProgress();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Checks every second for 30 s. If the progress indicator is already gone, it cancels itself.
     * If progress is still shown at the end, it closes it and shows an unbind-timeout alert.
     */
    private void checkUbind() {
        timer = new CountDownTimer(30 * 1000, 1000) {

            @Override
            public void onTick(long time) {
                if (!checkProgress()) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }

            @Override
            public void onFinish() {
                if (checkProgress()) {
                    dissmissProgress();
                    showAlertMsg("提示", "解绑设备超时，数据删除失败", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissAlert();
                        }
                    });
                }
            }
        };
        timer.start();
    }

    /**
     * Same scheme as checkUbind over 2 × 60 × 1000 = 120,000 ms. mHandler cancels it early when a
     * success or failure result arrives.
     */
    private void checkUpgrade() {
        timer2 = new CountDownTimer(2 * 60 * 1000, 1000) {
            @Override
            public void onTick(long time) {
                if (!checkProgress()) {
                    if (timer2 != null) {
                        timer2.cancel();
                    }
                }
            }

            @Override
            public void onFinish() {
                if (checkProgress()) {
                    dissmissProgress();
                    showAlertMsg("提示", "固件升级超时", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissAlert();
                        }
                    });
                }
            }
        };
        timer2.start();
    }


    /**
     * The EZOpenSDK unbind runs on a worker thread. The backend delete is sent only if that call
     * did not throw BaseException. On that exception the toast is posted with runOnUiThread
     * because this code is off the UI thread.
     */
    private void deleteCamera(final Userdevice userdevice) {
        setProgress("解绑并删除摄像头...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        EZOpenSDK.getInstance().deleteDevice(userdevice.getProductCode());
                        // The backend is given this device's userDeviceId as cameraId.
                        String url = IpAddress.DELETE_CAMERA + "?cameraId=" + userdevice.getUserDeviceId();
                        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                            @Override
                            public void onSuccess(String result) {
                                dissmissProgress();
                                Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(DeviceSettingActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onError(String error) {
                                dissmissProgress();
                                Toast.makeText(DeviceSettingActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (BaseException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DeviceSettingActivity.this, "萤石云设备解绑失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } finally {
                }
            }
        }).start();
    }

    /**
     * 删除设备
     */
    private void deleteDevice(final Userdevice userdevice) {
        // The id travels as a query parameter of a POST. On success the method toasts, opens
        // MainActivity, finishes this screen and then starts the 30-second unbind timer.
        VolleyHttps.doPost(IpAddress.DELETE_DEVICE + "?userDeviceId=" + userdevice.getUserDeviceId(), getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(DeviceSettingActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                checkUbind();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.delete_fail) + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 检测是否有最新固件
     */
    private void checkFirmware(int userdeviceId) {
        // A response that Gson parses to null, such as an empty body, is treated as "no new
        // firmware". Any other result opens the upgrade prompt.
        setProgress("获取最新固件数据...");
        VolleyHttps.doGET(IpAddress.CHECK_FIRMWARE + "?deviceId=" + userdeviceId, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String result) {
                dissmissProgress();
                Devicefirmware devicefirmware = getgson().fromJson(result, Devicefirmware.class);
                if (devicefirmware != null) {
                    showCheckUpgradeDialog(devicefirmware);
                } else {
                    Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.no_new_firmware), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                dissmissProgress();
                Toast.makeText(DeviceSettingActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取设备的售后数据
     */
    private void getProductInfo(String deviceCode) {
        // On error the method only closes progress, with no message; a null product is handled by
        // showAfterSoldDialog's toast.
        setProgress("获取设备数据...");
        VolleyHttps.doGET(IpAddress.GET_PRODUCT_INFO_BY_CODE + "?deviceCode=" + deviceCode, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String result) {
                dissmissProgress();
                Product product = getgson().fromJson(result, Product.class);
                showAfterSoldDialog(product);
            }

            @Override
            public void onError(String error) {
                dissmissProgress();
            }
        });
    }

    /**
     * 上传翻转状态并翻转摄像头画面
     */
    private void setCameraFlip(final Integer deviceId, int type) {
        // Uploads the wanted state, 0 or 1. On success it flips the live picture on channel 1
        // through turnCamera, then reloads the detail so initData resyncs the switch with the
        // stored value.
        VolleyHttps.doGET(IpAddress.CAMERA_FLIP + "?userDeviceId=" + deviceId + "&type=" + type, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(DeviceSettingActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                turnCamera(userdevice.getProductCode(),1);
                getDeviceDetail(deviceId);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(DeviceSettingActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
