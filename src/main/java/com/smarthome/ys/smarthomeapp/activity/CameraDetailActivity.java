/*
 * Plays a camera's live stream through EZOpenSDK for a device passed in the intent, and opens that
 * device's settings screen. Playback needs both a player and a ready surface, which arrive in
 * either order: initPlayer starts play if the surface exists, and surfaceCreated starts it if the
 * player exists. The account token is fetched before the player is created, and a first play
 * failure triggers one token refresh and retry. Start, stop and release run on new background
 * threads, and onRestart reloads the device detail to update the name.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

import org.json.JSONException;
import org.json.JSONObject;

//萤石摄像头详情: 实时视频预览, 设置入口(翻转、删除)
public class CameraDetailActivity extends BaseActivity {
    private ImageView iv_cancel;
    private TextView tv_name;
    private ImageButton ib_setting;
    private SurfaceView videoView;

    private UserDeviceDetail userDeviceDetail;
    private EZPlayer player;
    private SurfaceHolder surfaceHolder;
    private int cameraNo = 1;//默认摄像头1
    /**
     * Reset to false on play success, so each failure that follows a success gets one more
     * refresh.
     */
    private boolean tokenRefreshed = false;//播放失败时只刷新一次token重试

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_detail);
        userDeviceDetail = (UserDeviceDetail) getIntent().getSerializableExtra("deviceInfo");
        // Everything below relies on a device with a product code; without one only a toast shows
        // and no view is wired.
        if (userDeviceDetail != null && userDeviceDetail.getUserdevice() != null
                && !TextUtils.isEmpty(userDeviceDetail.getUserdevice().getProductCode())) {
            initView();
        } else {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        iv_cancel = findViewById(R.id.camera_detail_cancel);
        tv_name = findViewById(R.id.camera_detail_name);
        ib_setting = findViewById(R.id.camera_detail_setting);
        videoView = findViewById(R.id.camera_detail_video);
        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Kept so initPlayer can attach the surface if the token request finishes after
                // the surface appears.
                surfaceHolder = holder;
                if (player != null) {
                    player.setSurfaceHold(holder);
                    startPlay();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    // The player is kept, only detached and stopped, so surfaceCreated can
                    // reattach and restart it when the surface comes back.
                    player.setSurfaceHold(null);
                    stopPlay();
                }
                surfaceHolder = null;
            }
        });
        // getToken starts the asynchronous chain that ends in initPlayer, after the name and click
        // listeners are set.
        initData();
        initEvent();
        getToken();
    }

    private void initData() {
        tv_name.setText(userDeviceDetail.getUserdevice().getUserDeviceName());
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ib_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraDetailActivity.this, DeviceSettingActivity.class);
                intent.putExtra(DeviceSettingActivity.INTENT_KEY, userDeviceDetail);
                intent.putExtra(DeviceSettingActivity.INTENT_TYPE_KEY, userDeviceDetail.getUserdevice().getDeviceType());
                startActivity(intent);
            }
        });
    }

    //获取萤石云token后创建播放器
    private void getToken() {
        // The progress dialog covers the token request; both callbacks close it before going on.
        setProgress(getResources().getString(R.string.loading));
        VolleyHttps.doGET(IpAddress.GET_YINGSHIYUN_TOKEN, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                dissmissProgress();
                // The result of setEZToken is not checked, so a response without accessToken still
                // reaches initPlayer with whatever token the SDK already holds.
                setEZToken(str);
                initPlayer();
            }

            @Override
            public void onError(String e) {
                dissmissProgress();
                Toast.makeText(CameraDetailActivity.this, "获取萤石云token失败：" + e, Toast.LENGTH_SHORT).show();
                //SDK中可能已有token,仍尝试播放
                initPlayer();
            }
        });
    }

    //token失效时刷新token并重新播放
    private void refreshToken() {
        VolleyHttps.doGET(IpAddress.RRFRESH_YINGSHIYUN_TOKEN, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                setEZToken(str);
                // Restarts play only when a surface exists; otherwise surfaceCreated starts it
                // later.
                if (surfaceHolder != null) {
                    startPlay();
                }
            }

            @Override
            public void onError(String e) {
                Toast.makeText(CameraDetailActivity.this, "刷新萤石云token失败：" + e, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean setEZToken(String data) {
        try {
            // optString gives an empty string for a missing key, so the SDK token is set only for
            // a non-empty value; malformed JSON falls through to false.
            String token = new JSONObject(data).optString("accessToken");
            if (!TextUtils.isEmpty(token)) {
                EZOpenSDK.getInstance().setAccessToken(token);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initPlayer() {
        // The token callback can arrive after finish, so no player is created for a closing
        // screen.
        if (isFinishing())
            return;
        Userdevice cameraDevice = userDeviceDetail.getUserdevice();
        player = EZOpenSDK.getInstance().createPlayer(cameraDevice.getProductCode(), cameraNo);
        // Play success and failure messages go to playerHandler, which drives the one-time token
        // retry.
        player.setHandler(playerHandler);
        player.setPlayVerifyCode(cameraDevice.getAttribute());
        if (surfaceHolder != null) {
            player.setSurfaceHold(surfaceHolder);
            startPlay();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so handleMessage can show Toasts.
     */
    Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL:
                    // First failure refreshes the token and retries; a second failure before any
                    // success shows the SDK's error description.
                    if (!tokenRefreshed) {
                        tokenRefreshed = true;
                        refreshToken();
                    } else {
                        ErrorInfo errorinfo = (ErrorInfo) msg.obj;
                        Toast.makeText(CameraDetailActivity.this, errorinfo.description, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS:
                    tokenRefreshed = false;
                    break;
            }
        }
    };

    private void startPlay() {
        // A local copy pins the current player, so the background thread is unaffected if the
        // field is later replaced or cleared.
        final EZPlayer curPlayer = player;
        if (curPlayer != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    curPlayer.startRealPlay();
                }
            }).start();
        }
    }

    private void stopPlay() {
        final EZPlayer curPlayer = player;
        if (curPlayer != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    curPlayer.stopRealPlay();
                }
            }).start();
        }
    }

    private void releasePlayer() {
        final EZPlayer curPlayer = player;
        // The field is cleared first so startPlay and the surface callbacks no longer see the
        // player being released.
        player = null;
        if (curPlayer != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    curPlayer.release();
                }
            }).start();
        }
    }

    //根据设备id,获取详情(从设置页返回后刷新名称等)
    private void getDeviceDetail(int deviceId) {
        String url = IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + deviceId;
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                UserDeviceDetail detail = getgson().fromJson(str, UserDeviceDetail.class);
                // Replaces the detail only when the response carries a device; otherwise the old
                // name stays.
                if (detail != null && detail.getUserdevice() != null) {
                    userDeviceDetail = detail;
                    initData();
                }
            }

            @Override
            public void onError(String e) {
                Toast.makeText(CameraDetailActivity.this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The null check on the Integer id keeps it from being unboxed into the int parameter when
        // absent.
        if (userDeviceDetail != null && userDeviceDetail.getUserdevice() != null
                && userDeviceDetail.getUserdevice().getUserDeviceId() != null) {
            getDeviceDetail(userDeviceDetail.getUserdevice().getUserDeviceId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending player messages are dropped so no refresh or Toast runs after destruction; the
        // player is then released on a background thread.
        playerHandler.removeCallbacksAndMessages(null);
        releasePlayer();
    }
}
