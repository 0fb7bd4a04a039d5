/*
 * Final step of adding a device, which lets the user rename it and choose its room. The screen
 * receives a UserDeviceDetail through the intent and shows its icon and name. It loads the default
 * family's rooms into a grid, lets the user rename the device in a dialog and pick a room, then
 * posts the changed Userdevice to one of two update endpoints and opens MainActivity. selectPos
 * and curDeviceName are the shared state: the grid, the room loader and the dialog write them, and
 * updateDeviceInfo reads them to decide whether to upload and what to send. Every method after
 * onCreate relies on userdevice being non-null, which is why initView runs only when the extra was
 * found.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.adapter.DeviceAddFinishHouseAdapter;
import com.smarthome.ys.smarthomeapp.models.House;
import com.smarthome.ys.smarthomeapp.models.HouseList;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加设备结束页面,用于重命名和设置所在房间
 */
public class DeviceAddFinishActivity extends BaseActivity {
    /**
     * Intent key under which the previous step puts the serialized UserDeviceDetail.
     */
    public static final String INTENT_KEY = "device";

    /**
     * Index into houseList of the chosen room, or -1 for none. getHouseData sets it to 0 when a
     * non-empty list arrives, so after a successful load a room is already chosen.
     */
    private int selectPos = -1;
    /**
     * Name that will be uploaded. It starts as the incoming name and changes only when the dialog
     * saves non-empty text.
     */
    private String curDeviceName;
    /**
     * Name as it arrived in the intent, kept apart from curDeviceName.
     */
    private String oldDeviceName;

    private ImageView iv_cancel;
    private ImageView iv_icon;
    private TextView tv_name;
    private ImageView iv_edit;
    private GridView gv_house;
    private Button btn_finish;

    private UserDeviceDetail userdevice;
    /**
     * Rooms of the default family. The adapter is built on this same list instance, so
     * getHouseData clears and refills it instead of assigning a new list.
     */
    private List<House> houseList;
    private DeviceAddFinishHouseAdapter houseAdapter;

    /**
     * Kept as a field so its own buttons, and a second opening of the dialog, can dismiss it.
     */
    private Dialog changeNameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_finish);
        houseList = new ArrayList<>();
        userdevice = (UserDeviceDetail) getIntent().getSerializableExtra(INTENT_KEY);
        // With no extra, only a toast appears and initView is skipped, so no views are bound and
        // no listeners exist while the activity stays open.
        if (userdevice == null){
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else {
            // Both names start equal, so updateDeviceInfo sees no rename until the dialog changes
            // curDeviceName.
            curDeviceName = userdevice.getUserdevice().getUserDeviceName();
            oldDeviceName = userdevice.getUserdevice().getUserDeviceName();
            initView();   // 初始化界面
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.family_add_finish_cancel);
        iv_icon = (ImageView) findViewById(R.id.device_add_finish_icon);
        tv_name = (TextView) findViewById(R.id.device_add_finish_name);
        iv_edit = (ImageView) findViewById(R.id.device_add_finish_edit);
        gv_house = (GridView) findViewById(R.id.device_add_finish_house_grid);
        btn_finish = (Button) findViewById(R.id.device_add_finish_next_step);

        // The adapter starts with an empty list and position -1 and is rebuilt once the rooms
        // arrive.
        houseAdapter = new DeviceAddFinishHouseAdapter(this, houseList, selectPos);
        gv_house.setAdapter(houseAdapter);

        Userdevice userdevice1 = userdevice.getUserdevice();
        CommonUtil.loadDeviceImgWithStatus(this, userdevice1, iv_icon);
        tv_name.setText(userdevice1.getUserDeviceName());

        // The room request is asynchronous and listeners are attached before it answers, so a tap
        // on finish before the rooms load runs with selectPos still -1.
        getHouseData();  // 获取家庭所有子房间数据
        initEvent();   // 初始化事件
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceAddFinishActivity.this.finish();
            }
        });

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDeviceInfo();
            }
        });

        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeNameDialog();  // 显示更改设备名称的dialog
            }
        });

        gv_house.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as the houseList index. Building a new
                // adapter with that index is how the highlight moves.
                selectPos = position;
                houseAdapter = new DeviceAddFinishHouseAdapter(DeviceAddFinishActivity.this, houseList, selectPos);
                gv_house.setAdapter(houseAdapter);
            }
        });
    }

    /**
     * 更新用户设备信息
     */
    private void updateDeviceInfo() {
        Userdevice userdevice1 = userdevice.getUserdevice();
        // An upload happens only if a room is chosen or the name differs from the model's current
        // name. With selectPos -1 and an unchanged name, the tap does nothing and shows nothing.
        // With selectPos 0, it uploads even without a rename.
        if (selectPos != -1 || !curDeviceName.equals(userdevice1.getUserDeviceName())){
            if (selectPos != -1){
                int houseId = houseList.get(selectPos).getHouseId();
                String houseName = houseList.get(selectPos).getHouseName();
                userdevice1.setHouseId(houseId);
                userdevice1.setHouseName(houseName);
            }
            // The name is written even when only the room changed, so the posted object always
            // carries curDeviceName.
            userdevice1.setUserDeviceName(curDeviceName);
            Integer deviceType = userdevice1.getDeviceType();
            // Device type 8 goes to the light endpoint. The null check comes before the comparison
            // so that a missing type is not unboxed.
            if (deviceType != null && deviceType == 8){
                uploadLight(userdevice1);  // 上传子设备数据
            } else {
                uploadData(userdevice1);  // 上传数据
            }
        }
    }

    /**
     * 显示更改设备名称的dialog
     */
    private void showChangeNameDialog() {
        // A dialog that is still open is closed first, because the field is overwritten below and
        // its reference would be lost.
        if (changeNameDialog != null && changeNameDialog.isShowing()){
            changeNameDialog.dismiss();
        }

        // The family rename layout is reused here, hence the family view ids; the title is
        // replaced with the device text.
        View view = LayoutInflater.from(this).inflate(R.layout.family_change_name_dialog, null);
        final EditText et_name = (EditText) view.findViewById(R.id.change_family_name_et);
        Button btn_dismiss = (Button) view.findViewById(R.id.change_family_name_dismiss);
        Button btn_save = (Button) view.findViewById(R.id.change_family_name_save);
        TextView tv_title = (TextView) view.findViewById(R.id.family_change_name_title);

        tv_title.setText(getResources().getString(R.string.change_device_name));
        et_name.setText(curDeviceName);

        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeNameDialog != null && changeNameDialog.isShowing()){
                    changeNameDialog.dismiss();  // 关闭更改名称弹框
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = et_name.getText().toString();
                // Empty text is refused with a toast and the dialog stays open. TextUtils.isEmpty
                // only checks for null or zero length, so text made only of spaces is accepted.
                if (TextUtils.isEmpty(s)){
                    Toast.makeText(DeviceAddFinishActivity.this, getResources().getString(R.string.device_name_not_null), Toast.LENGTH_SHORT).show();
                } else {
                    // Only the local state and the label change here; nothing is sent until the
                    // finish button is tapped.
                    curDeviceName = s;
                    tv_name.setText(curDeviceName);
                    if (changeNameDialog != null && changeNameDialog.isShowing()){
                        changeNameDialog.dismiss();
                    }
                }
            }
        });

        changeNameDialog = new Dialog(this);
        showDialog(this, changeNameDialog, view, 0, 0, true);
    }

    /**
     * 获取所有房间信息
     */
    private void getHouseData() {
        setProgress("加载房间数据...");
        // Rooms are requested for the default family id, passed as a query parameter.
        String url = IpAddress.GET_HOUSE_LIST + "?familyId=" + getDefaultFamilyId();
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                dissmissProgress();
                HouseList data = getgson().fromJson(response, HouseList.class);
                // The list is cleared and refilled in place, so the adapter's list stays the same
                // object.
                houseList.clear();
                houseList.addAll(data.getHouseList());
                if (houseList.size() <= 0){
                    Toast.makeText(DeviceAddFinishActivity.this, "暂无房间", Toast.LENGTH_SHORT).show();
                } else {
                    // A non-empty result preselects the first room, so finish sends a room even if
                    // the user never taps the grid.
                    selectPos = 0;
                    houseAdapter = new DeviceAddFinishHouseAdapter(DeviceAddFinishActivity.this, houseList, selectPos);
                    gv_house.setAdapter(houseAdapter);
                }
            }

            @Override
            public void onError(String error) {
                dissmissProgress();
                // On failure the grid stays empty and selectPos keeps its value.
                Toast.makeText(DeviceAddFinishActivity.this, "房间数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 上传数据
     */
    private void uploadData(final Userdevice data) {
        try {
            setProgress(getResources().getString(R.string.uploading));
            // The whole Userdevice is turned into JSON with Gson and reparsed as a JSONObject for
            // the POST body. A parse failure lands in the catch block below.
            JSONObject jsonObject = new JSONObject(getgson().toJson(data));
            String url = IpAddress.UPDATE_DEVICE;
            VolleyHttps.doPOST_Json(url, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    Toast.makeText(DeviceAddFinishActivity.this, getResources().getString(R.string.upload_data_success), Toast.LENGTH_SHORT).show();
                    tv_name.setText(data.getUserDeviceName());
                    // On success MainActivity opens with index 1. This activity is not finished,
                    // so it stays on the back stack.
                    Intent intent = new Intent(DeviceAddFinishActivity.this, MainActivity.class);
                    intent.putExtra("index", 1);
                    startActivity(intent);
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(DeviceAddFinishActivity.this, getResources().getString(R.string.upload_data_fail), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            Toast.makeText(this, getResources().getString(R.string.upload_data_exception), Toast.LENGTH_SHORT).show();
        } finally {
            // The finally block runs as soon as doPOST_Json returns, whether or not a callback has
            // fired yet.
            dissmissProgress();
        }
    }

    /**
     * 上传子设备信息
     */
    private void uploadLight(final Userdevice data) {
        // Works the same way as uploadData but posts to UPDATE_DEVICE_LIGHT. updateDeviceInfo uses
        // it only for device type 8.
        try {
            setProgress(getResources().getString(R.string.uploading));
            JSONObject jsonObject = new JSONObject(getgson().toJson(data));
            String url = IpAddress.UPDATE_DEVICE_LIGHT;
            VolleyHttps.doPOST_Json(url, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    Toast.makeText(DeviceAddFinishActivity.this, getResources().getString(R.string.upload_data_success), Toast.LENGTH_SHORT).show();
                    tv_name.setText(data.getUserDeviceName());
                    Intent intent = new Intent(DeviceAddFinishActivity.this, MainActivity.class);
                    intent.putExtra("index", 1);
                    startActivity(intent);
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(DeviceAddFinishActivity.this, getResources().getString(R.string.upload_data_fail), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            Toast.makeText(this, getResources().getString(R.string.upload_data_exception), Toast.LENGTH_SHORT).show();
        } finally {
            dissmissProgress();
        }
    }
}
