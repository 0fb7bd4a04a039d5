/*
 * Shows one room for adding or editing: its name, its floor picked from the family's floor list
 * and, once the room has an id, a list of the family's devices whose room assignment can be
 * toggled. onCreate reads the family and room from the intent extras, works out whether the
 * current user is a family admin (fetching the family first when it was not passed), then fills
 * the views. Saving posts the room to the add or update endpoint; a successful add swaps in the
 * server's room and switches to edit mode so devices can be chosen without leaving. Device toggles
 * arrive from the adapter through updateUserDeviceInfo, which posts the device and rolls the local
 * change back on refusal or failure.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.HouseChangeFloorAdapter;
import com.smarthome.ys.smarthomeapp.adapter.HouseSettingDeviceAdapter;
import com.smarthome.ys.smarthomeapp.models.Family;
import com.smarthome.ys.smarthomeapp.models.House;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.models.UserdeviceList;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：房间详情（新增/修改房间名称、楼层，选择房间设备）
 */

public class HouseDetailActivity extends BaseActivity {

    //从HouseAddActivity进入：新房间，还没有houseId
    private static final int ENTER_TYPE_ADD = 1;
    //从HouseManageActivity进入：修改已有房间
    private static final int ENTER_TYPE_EDIT = 2;

    private ImageView iv_cancel;
    private TextView tv_title;
    private Button btn_save;
    private EditText et_name;
    private LinearLayout ll_floor;
    private TextView tv_floor;
    private TextView tv_deviceNotice;
    private ListView lv_device;
    /**
     * Built anew on each showFloorDialog call; kept so an open one can be dismissed before a new
     * one is shown, and closed when a floor is tapped.
     */
    private Dialog floorDialog;

    //传递过来的家庭信息，可能为空
    private Family family;
    //传递过来的房间信息
    private House house;
    /**
     * Chooses between the add and update endpoints in saveHouse and sets the screen title; read
     * from the "enterType" extra, defaulting to edit, and switched to edit after a successful add.
     */
    private int enterType;
    //是否是家庭管理员
    private boolean canOperate = false;

    /**
     * The same list instance is handed to HouseSettingDeviceAdapter, so getDeviceData refills it
     * in place and only notifies the adapter.
     */
    private List<Userdevice> userdeviceList;
    private HouseSettingDeviceAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail);

        getIntentData();
    }

    /**
     * 获取传过来的数据
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            family = (Family) bundle.getSerializable(HouseManageActivity.INTENT_FAMILY_INFO);
            house = (House) bundle.getSerializable(HouseManageActivity.INTENT_HOUSE_INFO);
            // When the extra is absent, the room is treated as existing and saveHouse will call
            // the update endpoint.
            enterType = bundle.getInt("enterType", ENTER_TYPE_EDIT);
        }
        // Without a room there is nothing to show, so the activity closes before any view is
        // bound.
        if (house == null) {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // canOperate stays false until the family is known; when it has to be fetched, saves and
        // device changes are refused until that request succeeds.
        if (family == null) {
            getFamily();
        } else {
            checkOperate();
        }

        // Views are bound right away, even while the family request is still pending.
        initView();
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.house_detail_cancel);
        tv_title = (TextView) findViewById(R.id.house_detail_title);
        btn_save = (Button) findViewById(R.id.house_detail_save);
        et_name = (EditText) findViewById(R.id.house_detail_name_et);
        ll_floor = (LinearLayout) findViewById(R.id.house_detail_floor_ll);
        tv_floor = (TextView) findViewById(R.id.house_detail_floor_tv);
        tv_deviceNotice = (TextView) findViewById(R.id.house_detail_device_notice);
        lv_device = (ListView) findViewById(R.id.house_detail_device_lv);

        // Starts empty; it is filled only when the room has an id and the device request returns.
        userdeviceList = new ArrayList<>();
        et_name.setText(house.getHouseName());
        tv_floor.setText(house.getFloorName());

        initData();
        initEvent();
    }

    private void initData() {
        if (enterType == ENTER_TYPE_ADD) {
            tv_title.setText("添加房间");
        } else {
            tv_title.setText("房间设置");
        }

        //新房间保存后才有houseId，才能选择设备
        if (house.getHouseId() == null) {
            tv_deviceNotice.setText("保存房间后可选择房间设备");
            lv_device.setVisibility(View.GONE);
        } else {
            tv_deviceNotice.setText("选择房间设备");
            lv_device.setVisibility(View.VISIBLE);
            // Each call builds a fresh adapter, so after an add the list is rebound to the new
            // room's id and name.
            deviceAdapter = new HouseSettingDeviceAdapter(this, userdeviceList, house.getHouseName(), house.getHouseId());
            lv_device.setAdapter(deviceAdapter);
            // Loads every device of the family; the adapter was given this room's id and name to
            // relate each device to it.
            getDeviceData();
        }
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_floor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloorDialog();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHouse();
            }
        });
    }

    private void checkOperate() {
        User user = getCurUser();
        // Admin status needs both a logged-in user and the family; with no current user the screen
        // stays read-only.
        canOperate = user != null && CommonUtil.checkUserAdmin(family, user.getUserId());
    }

    /**
     * Resolution order is the passed family, then the room's own familyId, then the default family
     * id from the base activity; getFamily also uses this to build its URL when no family was
     * passed.
     */
    private int getFamilyId() {
        if (family != null) {
            return family.getFamilyId();
        } else if (house.getFamilyId() != null) {
            return house.getFamilyId();
        }
        return getDefaultFamilyId();
    }

    /**
     * 楼层选择弹窗
     */
    private void showFloorDialog() {
        if (family == null) {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Floors come only from the family record, so the picker is unavailable until the family
        // is known.
        final List<String> floorList = CommonUtil.parseFloor2List(family.getFloors());
        if (floorList.size() <= 0) {
            Toast.makeText(this, "暂无楼层，请先在家庭管理中添加楼层", Toast.LENGTH_SHORT).show();
            return;
        }
        if (floorDialog != null && floorDialog.isShowing()) {
            floorDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.change_house_floor_dialog, null);
        ListView lv_floor = (ListView) view.findViewById(R.id.change_house_floor_lv);
        // The last argument marks the room's current floor; indexOf gives -1 when that floor is
        // not in the list or the room has none yet, so no row is marked.
        lv_floor.setAdapter(new HouseChangeFloorAdapter(floorList, this, floorList.indexOf(house.getFloorName())));
        lv_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the local room object and label change here; the new floor reaches the
                // server when the room is saved.
                house.setFloorName(floorList.get(position));
                tv_floor.setText(house.getFloorName());
                if (floorDialog != null && floorDialog.isShowing()) {
                    floorDialog.dismiss();
                }
            }
        });
        floorDialog = new Dialog(this);
        // The dialog width is 300dp converted to pixels for this device's density.
        showDialog(this, floorDialog, view, CommonUtil.dp2px(300, this), 0, true);
    }

    /**
     * 保存房间：新房间调用添加接口，已有房间调用修改接口
     */
    private void saveHouse() {
        // Checked before validation, so a non-admin gets this message even with an empty name.
        if (!canOperate) {
            Toast.makeText(this, "只有管理员才能操作！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Trimmed, so a name made only of spaces counts as empty.
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, getResources().getString(R.string.input_not_null), Toast.LENGTH_SHORT).show();
            return;
        }
        house.setHouseName(name);
        // Fills in the family only when the room lacks one; an existing familyId is kept.
        if (house.getFamilyId() == null) {
            house.setFamilyId(getFamilyId());
        }
        if (enterType == ENTER_TYPE_ADD) {
            addHouse();
        } else {
            updateHouse();
        }
    }

    private void addHouse() {
        try {
            setProgress(getResources().getString(R.string.uploading));
            // The room is serialized with the base class's Gson and re-parsed into a JSONObject
            // for the request body; a parse failure lands in the catch, which hides the progress
            // dialog.
            JSONObject jsonObject = new JSONObject(getgson().toJson(house));
            VolleyHttps.doPOST_Json(IpAddress.ADD_HOUSE, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    dissmissProgress();
                    House newHouse = getgson().fromJson(response, House.class);
                    Toast.makeText(HouseDetailActivity.this, getResources().getString(R.string.upload_data_success), Toast.LENGTH_SHORT).show();
                    // If the reply carries no usable room id the screen cannot move on to device
                    // selection, so it closes after reporting success.
                    if (newHouse == null || newHouse.getHouseId() == null) {
                        finish();
                        return;
                    }
                    //添加成功后按已有房间处理，可以继续选择设备
                    house = newHouse;
                    enterType = ENTER_TYPE_EDIT;
                    // Re-running initData retitles the screen, shows the device list and loads
                    // devices for the new id.
                    initData();
                }

                @Override
                public void onError(String error) {
                    dissmissProgress();
                    Toast.makeText(HouseDetailActivity.this, getResources().getString(R.string.upload_data_fail) + error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            dissmissProgress();
            Toast.makeText(this, getResources().getString(R.string.upload_data_exception), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateHouse() {
        try {
            setProgress(getResources().getString(R.string.uploading));
            JSONObject jsonObject = new JSONObject(getgson().toJson(house));
            VolleyHttps.doPOST_Json(IpAddress.UPDATE_HOUSE, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    dissmissProgress();
                    Toast.makeText(HouseDetailActivity.this, getResources().getString(R.string.upload_data_success), Toast.LENGTH_SHORT).show();
                    // Unlike a successful add, a successful update leaves the screen.
                    finish();
                }

                @Override
                public void onError(String error) {
                    dissmissProgress();
                    Toast.makeText(HouseDetailActivity.this, getResources().getString(R.string.upload_data_fail) + error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            dissmissProgress();
            Toast.makeText(this, getResources().getString(R.string.upload_data_exception), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取家庭下的所有设备
     */
    private void getDeviceData() {
        // Requested without a progress dialog; failure only shows a toast and leaves the list as
        // it was.
        String url = IpAddress.GET_FAMILY_DEVICE + "?familyId=" + getFamilyId();
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                UserdeviceList data = getgson().fromJson(response, UserdeviceList.class);
                // Cleared before adding so a repeat load does not duplicate devices; a null body
                // or list leaves it empty.
                userdeviceList.clear();
                if (data != null && data.getUserdeviceList() != null) {
                    userdeviceList.addAll(data.getUserdeviceList());
                }
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(HouseDetailActivity.this, getResources().getString(R.string.get_data_fail) + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 更新设备所属房间（HouseSettingDeviceAdapter已修改了设备的houseId和houseName）
     */
    public void updateUserDeviceInfo(final Userdevice userdevice) {
        // Called by the adapter after it has already changed the device's room locally, so every
        // refusal or failure path must revert that change.
        if (!canOperate) {
            // A refused non-admin still needs the revert, or the row would show an assignment the
            // server never received.
            revertDevice(userdevice);
            Toast.makeText(this, "只有管理员才能操作！", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            setProgress(getResources().getString(R.string.uploading));
            JSONObject jsonObject = new JSONObject(getgson().toJson(userdevice));
            VolleyHttps.doPOST_Json(IpAddress.UPDATE_DEVICE, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    dissmissProgress();
                    // On success the local change already matches what was sent, so the list is
                    // only redrawn.
                    deviceAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String error) {
                    dissmissProgress();
                    revertDevice(userdevice);
                    Toast.makeText(HouseDetailActivity.this, getResources().getString(R.string.upload_data_fail) + error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            dissmissProgress();
            revertDevice(userdevice);
            Toast.makeText(this, getResources().getString(R.string.upload_data_exception), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 撤销适配器对设备房间的修改
     */
    private void revertDevice(Userdevice userdevice) {
        // Undoes a toggle between this room and no room: a null houseId means the adapter had
        // removed the device, so it is put back into this room; otherwise it had been assigned and
        // is cleared. For example, a device just moved into this room carries this room's id and
        // ends with houseId and houseName null.
        if (userdevice.getHouseId() == null) {
            userdevice.setHouseId(house.getHouseId());
            userdevice.setHouseName(house.getHouseName());
        } else {
            userdevice.setHouseId(null);
            userdevice.setHouseName(null);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * 没有传家庭信息时获取家庭信息
     */
    private void getFamily() {
        String url = IpAddress.GET_FAMILY + "?familyId=" + getFamilyId();
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                // Overwrites the field so the floor picker and later admin checks use the fetched
                // family.
                family = getgson().fromJson(response, Family.class);
                // Must run after the family is stored, since checkOperate reads it.
                checkOperate();
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
