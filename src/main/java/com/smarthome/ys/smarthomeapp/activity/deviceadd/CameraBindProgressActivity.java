/*
 * Drives a camera through getting onto the home Wi-Fi and then registering it with the server, and
 * shows progress on one screen. The choice between AP mode and smart config comes from the
 * launching intent. Smart config falls back to sound wave configuration when it times out. Once
 * the camera is online, the serial, code and family id are POSTed to the server. SDK and network
 * callbacks never touch the views: each posts a numbered status to myHandler, which updates the
 * text, the progress ring and the button label.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ezviz.sdk.configwifi.EZConfigWifiErrorEnum;
import com.ezviz.sdk.configwifi.EZConfigWifiInfoEnum;
import com.ezviz.sdk.configwifi.EZWiFiConfigManager;
import com.ezviz.sdk.configwifi.ap.ApConfigParam;
import com.ezviz.sdk.configwifi.common.EZConfigWifiCallback;
import com.ezviz.sdk.configwifi.smartconfig.SmartConfigParam;
import com.ezviz.sdk.configwifi.soundwave.SoundWaveConfigParam;
import com.google.gson.Gson;
import com.smarthome.ys.smarthomeapp.MyApplication;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.CustomCircleBar;
import com.smarthome.ys.smarthomeapp.yingshiyun.AddCameraModel;
import com.smarthome.ys.smarthomeapp.yingshiyun.CameraInitModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraBindProgressActivity extends BaseActivity {
    private CustomCircleBar progress;
    private TextView tv_info;
    private ImageView iv_cancel;
    private Button btn_next;
    /**
     * Every configuration and add step reads the serial, verify code and Wi-Fi name and password
     * from this model, so it must be set before bindWifi runs.
     */
    private CameraInitModel cameraInitModel;//视频摄像头信息
    /**
     * Intent extra key that callers use to pass the boolean stored in useAp.
     */
    public static final String NET_SET_TYPE = "net_Set_type";
    /**
     * Read once in initIntent; it picks the configuration path in bindWifi and decides what the
     * button does before the add has finished.
     */
    private boolean useAp;//true使用ap配网，false使用智能配网
    /**
     * Set only in addDevice's success callback; until then the button either sends the AP add
     * request or shows a toast.
     */
    boolean deviceAddFinish = false;//摄像头添加是否完成
    /**
     * Filled from the server's add response; it is read for the success text and is wrapped into
     * the extra for the finish screen.
     */
    private Userdevice userdevice;
    /**
     * Built while the activity is constructed, so the no-argument Handler is bound to that
     * thread's Looper, and view updates run there whichever thread the SDK or HTTP callback fired
     * on; arg1 carries the status code given to sendHandler.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Posted by both the smart and the sound wave callbacks once the camera reports it has
            // joined the router; the add request follows right after.
            if (msg.arg1 == 1) {//智能配网成功
                tv_info.setText("摄像头网络配置成功，设备添加中...");
                progress.setPercent(50);
            } else if (msg.arg1 == 2) {//添加成功
                tv_info.setText(userdevice.getUserDeviceName() + "：添加成功");
                progress.setPercent(100);
                btn_next.setText("下一步");
            } else if (msg.arg1 == 3) {//配网超时，尝试声波配网
                tv_info.setText("智能配网超时,声波配网中...");
                soundSetWifi();
            } else if (msg.arg1 == 4) {//连接wifi异常
                tv_info.setText("摄像头网络配置失败");
            } else if (msg.arg1 == 5) {//添加失败
                tv_info.setText("摄像头添加失败");
            } else if (msg.arg1 == 6) {//声波配网超时
                tv_info.setText("声波配网超时，请检查序列号，验证码，WiFi密码后重试");
            } else if (msg.arg1 == 7) {//声波配网异常
            } else if (msg.arg1 == 8) {//AP配网超时
                tv_info.setText("AP配网超时");
            } else if (msg.arg1 == 9) {//定位权限
                tv_info.setText("请授予app定位权限，并打开定位开关后重试");
            } else if (msg.arg1 == 10) {//验证码错误
                tv_info.setText("验证码输入错误");
            } else if (msg.arg1 == 11) {//发送wifi成功
                tv_info.setText("数据已成功发送到摄像头，请在摄像头播报成功配网后，点击添加设备按钮添加设备");
                progress.setPercent(30);
                btn_next.setText("添加设备");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_bind_progress);
        initIntent();
    }

    /**
     * 获取视频摄像头信息（序列号、验证码）
     */
    private void initIntent() {
        // The key is defined by the serial/code screen and every later screen passes the same
        // model on. If it is missing, only a toast appears: no views are bound and no
        // configuration starts.
        cameraInitModel = (CameraInitModel) getIntent().getSerializableExtra(CameraSnCodeActivity.DATA_INTENT_KEY);
        if (cameraInitModel == null) {
            Toast.makeText(this, "获取序列号验证码失败", Toast.LENGTH_SHORT).show();
        } else {
            // A missing extra defaults to false, which selects smart config.
            useAp = getIntent().getBooleanExtra(CameraBindProgressActivity.NET_SET_TYPE, false);
            initView();
        }
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        iv_cancel = findViewById(R.id.camera_bind_progress_cancel);
        btn_next = findViewById(R.id.camera_bind_progress_next_step);
        tv_info = findViewById(R.id.camera_bind_progress_info);
        progress = findViewById(R.id.camera_add_progress);
        // Views are bound and listeners set before bindWifi, because the handler writes to
        // tv_info, progress and btn_next as soon as any status arrives.
        tv_info.setText("配置设备网络...");
        progress.setPercent(0);
        initEvent();
        bindWifi();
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
                // Before the add succeeds, AP mode lets the user trigger the add by hand; in smart
                // or sound wave mode the add starts on its own, so the tap only shows a toast.
                // After success the button moves on to the finish screen.
                if (!deviceAddFinish) {
                    if (useAp) {
                        APAddDevice();
                    } else {
                        Toast.makeText(CameraBindProgressActivity.this, "摄像头未成功添加", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The finish screen receives the device wrapped in a UserDeviceDetail under
                    // the "device" key.
                    UserDeviceDetail userDeviceDetail = new UserDeviceDetail();
                    userDeviceDetail.setUserdevice(userdevice);
                    Intent intent = new Intent(CameraBindProgressActivity.this, DeviceAddFinishActivity.class);
                    intent.putExtra("device", userDeviceDetail);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 绑定wifi网络（AP配网、智能配网）
     */
    private void bindWifi() {
        if (useAp) {//ap配网
            apSetWifi();
        } else {//智能配网
            smartSetWifi();
        }
    }

    /**
     * 智能配网
     */
    public void smartSetWifi() {
        Toast.makeText(this, "智能配网中...", Toast.LENGTH_SHORT).show();
        //开启日志
        EZWiFiConfigManager.showLog(true);
        //参数初始化
        SmartConfigParam smartConfigParam = new SmartConfigParam();
        smartConfigParam.routerWifiSsid = cameraInitModel.getWifi_ssid();
        smartConfigParam.routerWifiPwd = cameraInitModel.getWifi_pass();
        smartConfigParam.deviceSerial = cameraInitModel.getSn();//设备序列号
        // The application context is handed to the SDK, and the callbacks below report progress
        // through info and error codes.
        EZWiFiConfigManager.startSmartConfig(MyApplication.getInstance(), smartConfigParam, new EZConfigWifiCallback() {
            @Override
            public void onInfo(int code, String message) {
                super.onInfo(code, message);
                System.out.println("------------>onInfo code=" + code);
                // Once the camera is on the router, smart config is stopped and the add request is
                // sent with the same serial, code and family id payload used on every path.
                if (EZConfigWifiInfoEnum.CONNECTED_TO_WIFI.code == code) {
                    sendHandler(1);
                    EZWiFiConfigManager.stopSmartConfig();
                    AddCameraModel addCameraModel = new AddCameraModel();
                    addCameraModel.setSn(cameraInitModel.getSn());
                    addCameraModel.setCode(cameraInitModel.getCode());
                    addCameraModel.setFamilyId(getDefaultFamilyId());
                    addDevice(CameraBindProgressActivity.this, new Gson().toJson(addCameraModel));
                }
            }

            @Override
            public void onError(int code, String description) {
                super.onError(code, description);
                System.out.println("------------>onError code=" + code);
                // On timeout the status is posted before stopping; message 3 then starts the sound
                // wave attempt. Any other error code is ignored.
                if (code == EZConfigWifiErrorEnum.CONFIG_TIMEOUT.code) {
                    sendHandler(3);
                    EZWiFiConfigManager.stopSmartConfig();
                } else if (code == EZConfigWifiErrorEnum.CAN_NOT_SEND_CONFIGURATION_TO_DEVICE.code) {
                    sendHandler(4);
                }
            }
        });
    }

    /**
     * 声波配网
     */
    public void soundSetWifi() {
        System.out.println("------>声波配网开始");
        //开启日志
        EZWiFiConfigManager.showLog(true);
        //参数初始化
        SoundWaveConfigParam soundWaveConfigParam = new SoundWaveConfigParam();
        soundWaveConfigParam.routerWifiSsid = cameraInitModel.getWifi_ssid();
        soundWaveConfigParam.routerWifiPwd = cameraInitModel.getWifi_pass();
        soundWaveConfigParam.deviceSerial = cameraInitModel.getSn();//设备序列号
        // Same parameters as smart config, minus the verify code. Success leads to the same add
        // request.
        EZWiFiConfigManager.startSoundWaveConfig(MyApplication.getInstance(), soundWaveConfigParam, new EZConfigWifiCallback() {
            @Override
            public void onInfo(int code, String message) {
                super.onInfo(code, message);
                System.out.println("---->success" + message);
                // The sound wave session is stopped before the status is posted, and the add
                // request follows.
                if (EZConfigWifiInfoEnum.CONNECTED_TO_WIFI.code == code) {
                    EZWiFiConfigManager.stopSoundWaveConfig();
                    sendHandler(1);
                    AddCameraModel addCameraModel = new AddCameraModel();
                    addCameraModel.setSn(cameraInitModel.getSn());
                    addCameraModel.setCode(cameraInitModel.getCode());
                    addCameraModel.setFamilyId(getDefaultFamilyId());
                    addDevice(CameraBindProgressActivity.this, new Gson().toJson(addCameraModel));
                }
            }

            @Override
            public void onError(int code, String description) {
                super.onError(code, description);
                System.out.println("------->error" + description);
                // A sound wave timeout only updates the text; no further fallback is tried.
                if (code == EZConfigWifiErrorEnum.CONFIG_TIMEOUT.code) {
                    sendHandler(6);
                    EZWiFiConfigManager.stopSoundWaveConfig();
                } else if (code == EZConfigWifiErrorEnum.PHONE_MEDIA_VALUE_NOT_MAX.code) {
                    sendHandler(7);
                }
            }
        });
    }

    /**
     * AP配网
     */
    private void apSetWifi() {
        Toast.makeText(this, "AP配网中...", Toast.LENGTH_SHORT).show();
        // 打开SDK的log配置
        EZWiFiConfigManager.showLog(true);
        ApConfigParam params = new ApConfigParam();
        params.routerWifiSsid = cameraInitModel.getWifi_ssid();
        params.routerWifiPwd = cameraInitModel.getWifi_pass();
        params.deviceSerial = cameraInitModel.getSn();
        params.deviceVerifyCode = cameraInitModel.getCode();
        // The hotspot name is the fixed prefix followed by the serial, e.g. serial ABC123 gives
        // EZVIZ_ABC123.
        params.deviceHotspotSsid = "EZVIZ_" + cameraInitModel.getSn();//设备ap热点名
        params.autoConnect = true;
        EZWiFiConfigManager.startAPConfig(MyApplication.getInstance(), params, new EZConfigWifiCallback() {
            @Override
            public void onInfo(int code, String message) {
                super.onInfo(code, message);
                System.out.println("------>code=" + code + "  && msg=" + message);
                // AP mode stops once the configuration has been sent to the camera and does not
                // add the device itself; the user adds it later with the button.
                if (code == EZConfigWifiInfoEnum.CONNECTING_SENT_CONFIGURATION_TO_DEVICE.code) {
                    EZWiFiConfigManager.stopAPConfig();
                    sendHandler(11);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // Timeout, missing location permission and a wrong verify code each map to their
                // own status. Only the timeout stops the session, and other codes are ignored.
                if (code == EZConfigWifiErrorEnum.CONFIG_TIMEOUT.code) {//配网超时
                    EZWiFiConfigManager.stopAPConfig();
                    sendHandler(8);
                } else if (code == EZConfigWifiErrorEnum.MAY_LACK_LOCATION_PERMISSION.code) {//定位权限
                    sendHandler(9);
                } else if (code == EZConfigWifiErrorEnum.WRONG_DEVICE_VERIFY_CODE.code) {//验证码错误
                    sendHandler(10);
                }
            }
        });
    }

    /**
     * AP配网成功后添加设备
     */
    private void APAddDevice() {
        // Called only from the button while useAp is true and the add has not finished, so each
        // tap sends a new request.
        AddCameraModel addCameraModel = new AddCameraModel();
        addCameraModel.setSn(cameraInitModel.getSn());
        addCameraModel.setCode(cameraInitModel.getCode());
        addCameraModel.setFamilyId(getDefaultFamilyId());
        addDevice(this, new Gson().toJson(addCameraModel));
    }

    /**
     * 添加摄像头设备
     */
    public void addDevice(BaseActivity activity, String addCameraModel) {
        try {
            final String url = IpAddress.ADD_CAMERA;
            JSONObject jsonObject = new JSONObject(addCameraModel);
            // The request carries the activity's access token, and "addCamera" is passed as the
            // tag argument.
            VolleyHttps.doPOST_Json(url, jsonObject, "addCamera", activity.getAccessToken(),
                    new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String str) {
                            // The flag is set before status 2 is posted, so by the time the button
                            // reads "下一步" a tap already goes to the finish screen.
                            deviceAddFinish = true;
                            userdevice = activity.getgson().fromJson(str, Userdevice.class);
                            Toast.makeText(activity, "设备添加成功", Toast.LENGTH_SHORT).show();
                            sendHandler(2);
                        }

                        @Override
                        public void onError(String e) {
                            // The server's error text is shown in the toast, and status 5 then
                            // replaces the progress text.
                            Toast.makeText(activity, "添加失败：" + e, Toast.LENGTH_SHORT).show();
                            sendHandler(5);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 配网状态通知
     */
    private void sendHandler(int type) {
        // Each status is a fresh Message with only arg1 set, queued so the handler applies it on
        // its own thread.
        Message message = new Message();
        message.arg1 = type;
        myHandler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //结束智能配网、声波配网、AP配网
        EZWiFiConfigManager.stopSmartConfig();
        EZWiFiConfigManager.stopSoundWaveConfig();
        EZWiFiConfigManager.stopAPConfig();
    }
}
