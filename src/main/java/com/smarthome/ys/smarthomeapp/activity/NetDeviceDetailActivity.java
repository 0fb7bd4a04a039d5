/*
 * Shows one device, passed in under the "deviceInfo" extra, with its name and a grid of the
 * devices bound to it, and sends taps to a detail screen chosen by device type. onCreate goes on
 * only when the passed device has a user-device id, since every request here is keyed on that id.
 * initView binds the views and calls initData, which sets the title, attaches an adapter over
 * userDeviceDetailList and fetches the bound devices; pull-to-refresh repeats that fetch. When the
 * activity is restarted, onRestart reloads the device record itself and then runs initData again,
 * so the title and grid follow the server's current copy.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.MainDeviceAdapter;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetailList;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.List;

public class NetDeviceDetailActivity extends BaseActivity {
    // 数据列表
    private List<UserDeviceDetail> userDeviceDetailList;
    // 控件列表
    private ImageView iv_cancel;    // 返回图标
    private TextView tv_name;   // 名称显示
    private ImageButton ib_setting; // 设置图标
    private PullToRefreshLayout refreshLayout; // 刷新框
    private RelativeLayout rl_noData; // 无数据提示

    private GridView gridView; // 设备显示列表

    private MainDeviceAdapter mainDeviceAdapter;

    /**
     * The device whose bound devices are listed; getNetDevice replaces it with the server copy,
     * and initData, getBindDevice, the settings button and onRestart all read it.
     */
    private UserDeviceDetail netDevice; // 网关数据


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_device_detail);
        userDeviceDetailList = new ArrayList<UserDeviceDetail>();
        // 获取上一页传递过来的信息
        netDevice = (UserDeviceDetail)getIntent().getSerializableExtra("deviceInfo");
        // All three levels are checked because initView, getBindDevice and the settings click use
        // netDevice.getUserdevice() and its id without checking them again; if this fails, the
        // views are never bound.
        if (null != netDevice &&  null != netDevice.getUserdevice() && null != netDevice.getUserdevice().getUserDeviceId()) {
            initView();
        }else{
            Toast.makeText(NetDeviceDetailActivity.this, getResources().getString(R.string.data_error),Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        iv_cancel = (ImageView)findViewById(R.id.net_device_detail_cancel);
        tv_name = (TextView) findViewById(R.id.net_device_detail_name);
        ib_setting = (ImageButton)findViewById(R.id.net_device_detail_setting);
        refreshLayout = findViewById(R.id.net_device_fresh);
        rl_noData = (RelativeLayout)findViewById(R.id.page_no_data);
        // Only pull-down refresh is enabled, which matches the empty loadMore below; the bound
        // list is fetched in one request, not in pages.
        refreshLayout.setCanLoadMore(false);

        gridView = (GridView)findViewById(R.id.net_device_bind_device);
        initData();
        // 事件初始化
        initEvent();
    }

    private void initEvent() {
        // 返回按钮
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 跳转到设备设置页面
        ib_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NetDeviceDetailActivity.this, DeviceSettingActivity.class);
                // 向设置页面传递当前设备信息：
                intent.putExtra(DeviceSettingActivity.INTENT_KEY, netDevice);
                // The device type is sent as a separate extra alongside the whole device object.
                intent.putExtra(DeviceSettingActivity.INTENT_TYPE_KEY, netDevice.getUserdevice().getDeviceType());
                startActivity(intent);
            }
        });
        // 刷新与加载监听
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                getBindDevice();
            }

            @Override
            public void loadMore() {
            }

        });
        // 点击某个设备
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are routed by device type, and type 9 is further split by model id; type 1
                // reopens this same activity for the tapped device, so its own bound devices can
                // be browsed. A type or model id not listed here does nothing, while a missing
                // userdevice or type shows the data-error toast.
                UserDeviceDetail userDeviceDetail = userDeviceDetailList.get(position);
                Userdevice userdevice = userDeviceDetail.getUserdevice();
                Integer deviceType = null != userdevice ? userdevice.getDeviceType() : null;

                if (null != userdevice && deviceType != null) {
                    if (deviceType == 1) { // 如果是网关  设备为网关模型1
                        Intent intent = new Intent(NetDeviceDetailActivity.this, NetDeviceDetailActivity.class);
                        intent.putExtra("deviceInfo", userDeviceDetail);
                        startActivity(intent);
                    }else if (deviceType == 6) {
                        Intent intent = new Intent(NetDeviceDetailActivity.this, CameraDetailActivity.class);
                        intent.putExtra("deviceInfo", userDeviceDetail);
                        startActivity(intent);
                    }else if (deviceType == 2) {
                        Intent intent = new Intent(NetDeviceDetailActivity.this, ExecuteDeviceDetailActivity.class);
                        intent.putExtra("deviceInfo", userDeviceDetail);
                        startActivity(intent);
                    }else if (deviceType == 7) {
                        Intent intent = new Intent(NetDeviceDetailActivity.this, CurtainDetailActivity.class);
                        intent.putExtra("deviceInfo", userDeviceDetail);
                        startActivity(intent);
                    }else if (deviceType == 8) {
                        Intent intent = new Intent(NetDeviceDetailActivity.this, LightDetailActivity.class);
                        intent.putExtra("deviceInfo", userDeviceDetail);
                        startActivity(intent);
                    }else if (deviceType == 9) { // 如果是传感器类型
                        Integer deviceModelType = userdevice.getDeviceModelId();
                        if (deviceModelType == 12) {
                            Intent intent = new Intent(NetDeviceDetailActivity.this, ElectricDetailActivity.class);
                            intent.putExtra("deviceInfo", userDeviceDetail);
                            startActivity(intent);
                        }else if (deviceModelType == 13) {
                            Intent intent = new Intent(NetDeviceDetailActivity.this, RainDetailActivity.class);
                            intent.putExtra("deviceInfo", userDeviceDetail);
                            startActivity(intent);
                        }
                    }
                }else{
                    Toast.makeText(NetDeviceDetailActivity.this, getResources().getString(R.string.data_error),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 重新绘制界面
    private void initData() {
        // Each call builds a new adapter over the same userDeviceDetailList and then requests the
        // bound devices, so running it again from getNetDevice resets the grid and refetches.
        tv_name.setText(netDevice.getUserdevice().getUserDeviceName());

        mainDeviceAdapter = new MainDeviceAdapter(userDeviceDetailList,NetDeviceDetailActivity.this);
        gridView.setAdapter(mainDeviceAdapter);
        getBindDevice(); // 请求数据后由回调刷新页面
    }

    /**
     * Keeps the list object the adapter was created with, clearing and refilling it before
     * notifying, so the grid and the click handler index the same entries.
     */
    private void refreshData(UserDeviceDetailList bindDevices) {
        userDeviceDetailList.clear();
        userDeviceDetailList.addAll(bindDevices.getUserDeviceDetailList());
        mainDeviceAdapter.notifyDataSetChanged();
    }

    // 获取绑定的设备
    private void getBindDevice(){
        try{
            setProgress(getResources().getString(R.string.loading));
            String path = IpAddress.GET_NET_BIND_DEVICE + "?netDeviceId="+ netDevice.getUserdevice().getUserDeviceId();
            VolleyHttps.doGET(path, getClass().getName(), getAccessToken(),new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String result) {
                    // The refresh indicator is stopped before the response is parsed, so it is
                    // already stopped whatever the parsing does.
                    refreshLayout.finishRefresh();
                    UserDeviceDetailList bindDevices = getgson().fromJson(result,UserDeviceDetailList.class);
                    List<UserDeviceDetail> netdevices = bindDevices.getUserDeviceDetailList();
                    // The empty-state view is shown when the response has no list or an empty one.
                    if (null != netdevices && netdevices.size() > 0) {
                        rl_noData.setVisibility(View.GONE);
                    }else {
                        rl_noData.setVisibility(View.VISIBLE);
                    }
                    refreshData(bindDevices);
                }

                @Override
                public void onError(String error) {
                    // On failure only the refresh indicator is stopped; the grid keeps its
                    // previous contents and no message is shown.
                    refreshLayout.finishRefresh();
                }
            });
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }finally {
            // Runs as soon as doGET returns, and also when building the request throws.
            dissmissProgress();
        }
    }
    // 重新请求网关数据
    private void getNetDevice(int netDeviceId) {
        // Called only from onRestart. On success netDevice is replaced by the parsed response and
        // the screen is rebuilt through initData, which calls getBindDevice, so one restart sends
        // two requests one after the other.
        VolleyHttps.doGET(IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + netDeviceId, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String result) {
                netDevice = getgson().fromJson(result, UserDeviceDetail.class);
                if (netDevice != null) {
                    initData();
                }
            }
            @Override
            public void onError(String error) {
                Toast.makeText(NetDeviceDetailActivity.this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Same guard as in onCreate; if the device was invalid at creation, the views were never
        // bound, so only the toast is shown.
        if (null != netDevice &&  null != netDevice.getUserdevice() && null != netDevice.getUserdevice().getUserDeviceId()) {
            getNetDevice(netDevice.getUserdevice().getUserDeviceId());
        }else{
            Toast.makeText(this, getResources().getString(R.string.data_error),Toast.LENGTH_SHORT).show();
        }
    }
}
