/*
 * Shows one device category: it reads a MainTypeDevice from the launching intent, puts the
 * category name and a header image picked by type id at the top, and lists the category's devices
 * in a grid. onCreate checks the extra, then initView binds the views and adapter, initData and
 * initBg fill the header, and initEvent wires the close button and grid taps. A tapped device
 * opens a detail screen chosen by its device type (and, for type 9, its model id).
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.MainDeviceAdapter;
import com.smarthome.ys.smarthomeapp.models.Devicetype;
import com.smarthome.ys.smarthomeapp.models.MainTypeDevice;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 设施管理-- 设备分类界面
 */

public class TypeDeviceActivity extends BaseActivity {
    /**
     * Callers must put a Serializable MainTypeDevice under this key, since onCreate reads it back
     * with getSerializableExtra.
     */
    public static final String INTENT_KEY_TYPE = "typeDevice";
    private LinearLayout ll_cancel;
    private TextView tv_cancel;
    private ImageView iv_img;
    private MainTypeDevice mainTypeDevice;
    private GridView deviceGrid;
    private MainDeviceAdapter houseDeviceAdapter;
    /**
     * Shared by the adapter and the item click handler, so a grid position indexes this list
     * directly.
     */
    private List<UserDeviceDetail> userDeviceDetails;
    private PullToRefreshLayout houseGridRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_device);

        Intent intent = getIntent();
        mainTypeDevice = (MainTypeDevice) intent.getSerializableExtra(INTENT_KEY_TYPE);
        // A missing extra, missing type or empty device list only shows the error toast; initView
        // is skipped, so no views are bound and no listeners are set.
        if (mainTypeDevice == null || mainTypeDevice.getDevicetype() == null || mainTypeDevice.getUserDeviceDetailList() == null || mainTypeDevice.getUserDeviceDetailList().size() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else {
            initView();
        }
    }

    private void initView() {
        iv_img = findViewById(R.id.type_device_img);
        tv_cancel = findViewById(R.id.type_device_type_name);
        ll_cancel = findViewById(R.id.type_device_cancel_ll);
        deviceGrid = findViewById(R.id.type_device_grid);
        // Copies the intent's list into a fresh ArrayList so the adapter and click handler share
        // one list owned by this screen.
        userDeviceDetails = new ArrayList<>();
        userDeviceDetails.addAll(mainTypeDevice.getUserDeviceDetailList());
        houseDeviceAdapter = new MainDeviceAdapter(userDeviceDetails,this);
        deviceGrid.setAdapter(houseDeviceAdapter);
        houseGridRefresh = findViewById(R.id.type_device_grid_refresh);
        // Only pull-down is left on the refresh layout; loading more is turned off.
        houseGridRefresh.setCanLoadMore(false);
        // initData and initEvent must run after the findViewById calls above, since they use
        // tv_cancel, iv_img, ll_cancel and deviceGrid.
        initData();
        initEvent();
    }

    private void initEvent() {
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserDeviceDetail userDeviceDetail = userDeviceDetails.get(position);
                Integer deviceType = userDeviceDetail.getUserdevice().getDeviceType();
                Intent intent;
                if(deviceType == 1){
                    intent = new Intent(TypeDeviceActivity.this, NetDeviceDetailActivity.class);
                }else if(deviceType == 6){
                    intent = new Intent(TypeDeviceActivity.this, CameraDetailActivity.class);
                }else if(deviceType == 7){
                    intent = new Intent(TypeDeviceActivity.this, CurtainDetailActivity.class);
                }else if(deviceType == 8){
                    intent = new Intent(TypeDeviceActivity.this, LightDetailActivity.class);
                }else if(deviceType == 9){
                    // Type 9 is split again by model id: 12 and 13 each open their own screen.
                    Integer deviceModelId = userDeviceDetail.getUserdevice().getDeviceModelId();
                    if(deviceModelId == 12){
                        intent = new Intent(TypeDeviceActivity.this, ElectricDetailActivity.class);
                    }else if(deviceModelId == 13){
                        intent = new Intent(TypeDeviceActivity.this, RainDetailActivity.class);
                    }else{
                        // Any other model id under type 9 leaves the tap with no effect, because
                        // no intent is built.
                        return;
                    }
                }else{
                    // Every type not matched above, such as 2 or 3, opens
                    // ExecuteDeviceDetailActivity.
                    intent = new Intent(TypeDeviceActivity.this, ExecuteDeviceDetailActivity.class);
                }
                intent.putExtra("deviceInfo",userDeviceDetail);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        Devicetype devicetype = mainTypeDevice.getDevicetype();
        tv_cancel.setText(devicetype.getDeviceTypeName());
        initBg();
    }

    private void initBg() {
        Integer deviceTypeId = mainTypeDevice.getDevicetype().getDeviceTypeId();
        // A null type id is treated as 1, so it gets the same header as type 1.
        deviceTypeId = deviceTypeId == null?1:deviceTypeId;
        int  bgRes;
        if(deviceTypeId == 1){
            bgRes = R.drawable.type_device_head_net_new;
        }else if(deviceTypeId == 2){
            bgRes = R.drawable.type_device_head_window_new;
        }else if(deviceTypeId == 7){
            bgRes = R.drawable.device_type_act_curtain;
        }else if(deviceTypeId == 9){
            bgRes = R.drawable.device_type_act_sensor;
        }else if(deviceTypeId == 8){
            bgRes = R.drawable.device_type_act_light;
        }else if(deviceTypeId == 6){
            bgRes = R.drawable.device_type_act_camera;
        }else {
            bgRes = R.drawable.type_device_head_net_new;
        }
        iv_img.setImageResource(bgRes);
    }
}
