/*
 * Lets the user choose which house a device belongs to and saves that choice. The device arrives
 * as a serializable intent extra under INTENT_KEY; without it only a toast is shown and no views
 * or listeners are set up. Houses for the device's family are fetched into houseList, which the
 * list adapter shares, and the adapter is rebuilt with the selected house id whenever the data or
 * the selection changes. Tapping a row writes that house's id and name into userdevice. Confirm
 * posts the whole device as JSON and closes the screen on success.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.DevicePositionListAdapter;
import com.smarthome.ys.smarthomeapp.models.House;
import com.smarthome.ys.smarthomeapp.models.HouseList;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePositionActivity extends BaseActivity {

    private ImageView iv_cancel;//返回
    private ListView lv_house;//房屋列表
    /**
     * Edited in place by row taps and posted back as a whole on confirm.
     */
    private Userdevice userdevice;//设备数据,传过来的
    /**
     * House id the adapter marks as selected; null is replaced by 0 before it reaches the adapter.
     */
    private Integer curHouseId;//当前绑定的房屋id
    public static final String INTENT_KEY = "userDevice";
    /**
     * The adapter keeps this same list instance, so getHouseData refills it with clear/addAll
     * instead of assigning a new list.
     */
    private List<House> houseList;//房屋数据
    private DevicePositionListAdapter adapter;//适配器
    private ImageButton ibtn_confirm;//确定按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_position);
        userdevice = (Userdevice) getIntent().getSerializableExtra(INTENT_KEY);
        if(userdevice==null){
            Toast.makeText(this,"数据错误，请返回重试",Toast.LENGTH_SHORT).show();
        }else {
            curHouseId = userdevice.getHouseId();
            houseList = new ArrayList<>();
            initView();
        }
    }
    private void initView() {
        iv_cancel = findViewById(R.id.device_position_cancel);
        lv_house = findViewById(R.id.device_position_lv);
        ibtn_confirm = findViewById(R.id.device_position_confirm);
        if(curHouseId==null){
            curHouseId=0;
        }
        adapter = new DevicePositionListAdapter(this, houseList, curHouseId);
        lv_house.setAdapter(adapter);

        // Until the request succeeds the list is empty; onSuccess fills houseList and calls
        // initData again.
        getHouseData();
        initData();
        initEvent();
    }

    /**
     * 给adapter赋值
     */
    private void initData() {
        // Rereads the id from userdevice, which row taps update, so a later house-list reload
        // keeps the tapped house selected; a null id keeps the current curHouseId.
        Integer houseId = userdevice.getHouseId();
        if(houseId!=null){
            curHouseId =houseId;
        }
        // A new adapter is built because the selected id is only passed through the constructor.
        adapter = new DevicePositionListAdapter(this, houseList, curHouseId);
        lv_house.setAdapter(adapter);
    }

    /**
     * 绑定事件
     */
    private void initEvent() {
        //返回点击
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //房屋项点击
        lv_house.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //更新当前点击项的绑定状态
                try {
                    // The position indexes houseList directly, since the adapter shows that same
                    // list; any exception is printed and the selection stays unchanged.
                    House house = houseList.get(position);
                    userdevice.setHouseId(house.getHouseId());
                    userdevice.setHouseName(house.getHouseName());
                    // Only the adapter gets the new id; curHouseId is not changed here.
                    adapter = new DevicePositionListAdapter(DevicePositionActivity.this, houseList, house.getHouseId());
                    lv_house.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //确定点击
        ibtn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no row was tapped, the device is sent with the house fields it arrived with.
                updateUserDeviceInfo(userdevice);
            }
        });
    }
    /**
     * 获取房屋数据
     */
    private void getHouseData() {
        // The family comes from the device itself; errors are ignored, so the list simply stays
        // empty.
        VolleyHttps.doGET(IpAddress.GET_HOUSE_LIST + "?familyId=" + userdevice.getFamilyId(), this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                HouseList data = getgson().fromJson(response, HouseList.class);
                houseList.clear();
                houseList.addAll(data.getHouseList());
                initData();
            }
            @Override
            public void onError(String error) {
            }
        });
    }

    //更新设备信息
    public void updateUserDeviceInfo(Userdevice data) {

        try {
            setProgress(getResources().getString(R.string.loading));

            // The device is serialised with the activity's Gson and rebuilt as a JSONObject for
            // doPOST_Json; a JSONException lands in the catch below.
            JSONObject jsonObject = new JSONObject(getgson().toJson(data));

            VolleyHttps.doPOST_Json(IpAddress.UPDATE_DEVICE, jsonObject, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    Toast.makeText(DevicePositionActivity.this, getResources().getString(R.string.upload_data_success), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onError(String error) {
                    // On failure the screen stays open, so confirm can be pressed again with the
                    // same selection.
                    Toast.makeText(DevicePositionActivity.this, getResources().getString(R.string.upload_data_fail) + error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {

            Toast.makeText(this, getResources().getString(R.string.upload_data_exception), Toast.LENGTH_SHORT).show();
        } finally {
            // Runs whether or not the JSON conversion threw.
            dissmissProgress();
        }

    }

}
