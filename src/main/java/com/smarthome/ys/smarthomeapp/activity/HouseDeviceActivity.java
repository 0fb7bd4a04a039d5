/*
 * Shows the devices of one room in a grid and opens the detail screen that fits each tapped
 * device. The room and its initial device list arrive together as a MainHouseDevice extra, so the
 * grid fills without a request; a pull-to-refresh or a return to the screen reloads the list from
 * the server by room id. The loaded devices live in one list shared with the grid adapter, and
 * initData redraws the labels, toggles the empty-state panel and notifies the adapter after every
 * change.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.MainDeviceAdapter;
import com.smarthome.ys.smarthomeapp.models.House;
import com.smarthome.ys.smarthomeapp.models.MainHouseDevice;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetailList;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;

import java.util.ArrayList;
import java.util.List;

/**
 * 设施管理-- 房间设备界面
 */

public class HouseDeviceActivity extends BaseActivity {
    /**
     * Extra key under which callers pass the MainHouseDevice.
     */
    public static final String INTENT_KEY_HOUSE = "houseDevice";
    private ImageView iv_cancel;
    private TextView tv_houseName, tv_floorName;
    private RelativeLayout rl_nodata;
    private MainHouseDevice mainHouseDevice;
    private GridView deviceGrid;
    private MainDeviceAdapter houseDeviceAdapter;
    /**
     * The same instance is handed to MainDeviceAdapter, so it is refilled in place rather than
     * replaced.
     */
    private List<UserDeviceDetail> userDeviceDetails;
    private PullToRefreshLayout houseGridRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_device);

        mainHouseDevice = (MainHouseDevice) getIntent().getSerializableExtra(INTENT_KEY_HOUSE);
        // On bad input only a toast is shown and no views are bound; onRestart checks the same
        // condition before reloading.
        if (mainHouseDevice == null || mainHouseDevice.getHouse() == null) {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else {
            initView();
        }
    }

    private void initView() {
        iv_cancel = findViewById(R.id.house_device_cancel);
        tv_houseName = findViewById(R.id.house_device_house_name);
        tv_floorName = findViewById(R.id.house_device_floor_name);
        rl_nodata = findViewById(R.id.page_no_data);
        deviceGrid = findViewById(R.id.house_device_grid);
        userDeviceDetails = new ArrayList<>();
        // Copied into this screen's own list so the grid can be cleared and refilled without
        // touching the object from the intent.
        if (mainHouseDevice.getUserDeviceDetailList() != null) {
            userDeviceDetails.addAll(mainHouseDevice.getUserDeviceDetailList());
        }
        houseDeviceAdapter = new MainDeviceAdapter(userDeviceDetails, this);
        deviceGrid.setAdapter(houseDeviceAdapter);
        houseGridRefresh = findViewById(R.id.house_device_grid_refresh);
        // Only pull-down refresh is used; loading more is turned off, matching the empty loadMore.
        houseGridRefresh.setCanLoadMore(false);
        initData();
        initEvent();
    }

    private void initData() {
        House house = mainHouseDevice.getHouse();
        tv_houseName.setText(house.getHouseName());
        tv_floorName.setText(house.getFloorName());
        // The empty-state panel is shown only when no devices are loaded.
        if (userDeviceDetails.size() > 0) {
            rl_nodata.setVisibility(View.GONE);
        } else {
            rl_nodata.setVisibility(View.VISIBLE);
        }
        houseDeviceAdapter.notifyDataSetChanged();
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        houseGridRefresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                getHouseDevice();
            }

            @Override
            public void loadMore() {
            }
        });
        //设备点击，根据设备类型进入不同的详情界面
        deviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared list, which is what the adapter draws.
                UserDeviceDetail userDeviceDetail = userDeviceDetails.get(position);
                // A device without a type opens nothing.
                Integer deviceType = userDeviceDetail.getUserdevice().getDeviceType();
                if (deviceType == null) {
                    return;
                }
                Intent intent = null;
                if (deviceType == 1) {  //网关设备
                    intent = new Intent(HouseDeviceActivity.this, NetDeviceDetailActivity.class);
                } else if (deviceType == 6) {  //摄像头
                    intent = new Intent(HouseDeviceActivity.this, CameraDetailActivity.class);
                } else if (deviceType == 2) {  //子设备
                    intent = new Intent(HouseDeviceActivity.this, ExecuteDeviceDetailActivity.class);
                } else if (deviceType == 7) {  //窗帘
                    intent = new Intent(HouseDeviceActivity.this, CurtainDetailActivity.class);
                } else if (deviceType == 8) {  //灯光
                    intent = new Intent(HouseDeviceActivity.this, LightDetailActivity.class);
                } else if (deviceType == 9) {  //传感器
                    // Sensors are routed by model id as well; a sensor with any other model id, or
                    // none, opens nothing.
                    Integer deviceModelId = userDeviceDetail.getUserdevice().getDeviceModelId();
                    if (deviceModelId != null && deviceModelId == 12) {  //电量传感器
                        intent = new Intent(HouseDeviceActivity.this, ElectricDetailActivity.class);
                    } else if (deviceModelId != null && deviceModelId == 13) {  //雨水传感器
                        intent = new Intent(HouseDeviceActivity.this, RainDetailActivity.class);
                    }
                }
                // Types not matched above leave intent null, so the tap is ignored.
                if (intent != null) {
                    // Each detail screen receives the whole UserDeviceDetail under "deviceInfo".
                    intent.putExtra("deviceInfo", userDeviceDetail);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取房间下的设备信息
     */
    private void getHouseDevice() {
        // Reloads by the id of the room passed in; the room's name and floor labels are not
        // fetched again.
        String url = IpAddress.GET_HOUSE_DEVICE_DETAIL + "?houseId=" + mainHouseDevice.getHouse().getHouseId();
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                UserDeviceDetailList data = getgson().fromJson(response, UserDeviceDetailList.class);
                // Cleared first so a reload replaces the list; a null body or list shows the
                // empty-state panel.
                userDeviceDetails.clear();
                if (data != null && data.getUserDeviceDetailList() != null) {
                    userDeviceDetails.addAll(data.getUserDeviceDetailList());
                }
                initData();
                // The refresh spinner is stopped on both success and failure.
                houseGridRefresh.finishRefresh();
            }

            @Override
            public void onError(String error) {
                houseGridRefresh.finishRefresh();
                Toast.makeText(HouseDeviceActivity.this, getResources().getString(R.string.get_data_fail) + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads whenever the screen comes back, e.g. from a device detail screen, so changes
        // made there show up; skipped when the intent data was invalid.
        if (mainHouseDevice != null && mainHouseDevice.getHouse() != null) {
            getHouseDevice();
        }
    }
}
