/*
 * Lets the user pick up to four devices for a quick-control notification and turn that
 * notification on or off. On creation it finds the views and wires the listeners. It restores the
 * saved switch state and device ids, then requests the family's controllable devices and splits
 * them into a selected and an unselected grid by those ids. The add and delete methods move a
 * device between the two lists and save the id list. They then fire the finish button, whose
 * listener builds NotifyData from the selected list and hands it to
 * FastControlNotificationUtils.startNotify. The two grid adapters exist only after a non-empty
 * device response.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetailList;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.noyify.FastControlInitGridAdapter;
import com.smarthome.ys.smarthomeapp.noyify.NotifyData;
import com.smarthome.ys.smarthomeapp.noyify.SelectedAdapter;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.FastControlNotificationUtils;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class NotifyFastControlActivity extends BaseActivity {


    private GridView notSelectedgridView;
    private GridView selectedGridView;

    private NotificationCompat.Builder builder;

    private ImageView iv_cancel;
    private LinearLayout ll_notify;
    private LinearLayout ll_unselect;

    private SwitchButton switch_open;
    private Button btn_finish;

    private FastControlInitGridAdapter notSelectAdapter;
    private SelectedAdapter selectedAdapter;

    /**
     * Every device returned by the server; the source from which the selected and unselected lists
     * are rebuilt.
     */
    private List<UserDeviceDetail> userAllDevice;
    private List<UserDeviceDetail> notSelectedDevice;
    private List<UserDeviceDetail> selectedDevice;

    /**
     * Persisted ids of the chosen devices. The four-device limit is checked against this list, not
     * against selectedDevice.
     */
    private List<Integer> savedIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_notify);
        init();

    }


    private void init() {
        notSelectedgridView = findViewById(R.id.notify_fast_control_setting_unselected_grid);
        selectedGridView = findViewById(R.id.notify_fast_control_setting_selected_grid);

        iv_cancel = findViewById(R.id.notify_fast_control_setting_cancel);
        ll_notify = findViewById(R.id.notify_fast_control_setting_selected_ll);
        switch_open = findViewById(R.id.notify_fast_control_setting_switch);
        btn_finish = findViewById(R.id.notify_fast_control_setting_finish_btn);
        ll_unselect = findViewById(R.id.notify_fast_control_setting_unselected_ll);


        userAllDevice = new ArrayList<>();
        savedIds = new ArrayList<>();
        notSelectedDevice = new ArrayList<>();
        selectedDevice = new ArrayList<>();

        // initEvent ends by calling initData, so listeners are attached before the switch is set
        // and the data is loaded.
        initEvent();

    }





    private void initEvent() {

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current selectedDevice order, so the notification shows devices in the
                // order they sit in the selected grid.
                List<NotifyData> notifyData = createNotifyData(selectedDevice);
                FastControlNotificationUtils utils = new FastControlNotificationUtils();

                int savedSecurityStatus = CommonUtil.getSavedSecurityStatus(NotifyFastControlActivity.this);

                utils.startNotify(NotifyFastControlActivity.this, getAccessToken(), notifyData, savedSecurityStatus, 0);
            }
        });


        switch_open.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // initData calls setChecked on startup, so this check keeps that call from saving
                // the state or sending a notification.
                if (!view.isPressed()) return;//程序设置状态（initData），不做处理
                if (isChecked) {
                    ll_notify.setVisibility(View.VISIBLE);
                    ll_unselect.setVisibility(View.VISIBLE);
                } else {
                    ll_notify.setVisibility(View.GONE);
                    ll_unselect.setVisibility(View.GONE);
                }
                // The on/off state is saved before the notification is sent, whether the switch is
                // turned on or off.
                saveFastControlStatus(isChecked);
                // When the switch is off this list stays empty, so startNotify receives no
                // devices.
                List<NotifyData> notifyData = new ArrayList<>();
                if (isChecked) {//开
                    List<NotifyData> curData = createNotifyData(selectedDevice);
                    notifyData.clear();
                    notifyData.addAll(curData);
                }
                FastControlNotificationUtils utils = new FastControlNotificationUtils();
                int savedSecurityStatus = CommonUtil.getSavedSecurityStatus(NotifyFastControlActivity.this);
                utils.startNotify(NotifyFastControlActivity.this, getAccessToken(), notifyData, savedSecurityStatus, 0);
            }
        });

        initData();
    }

    private void initData() {
        // The finish button is hidden, but addDeviceNotify and deleteSelectedDevice still call
        // performClick on it to run its listener.
        btn_finish.setVisibility(View.INVISIBLE);
        boolean fastControlStatus = getFastControlStatus();
        if (fastControlStatus) {
            switch_open.setChecked(true);
            ll_notify.setVisibility(View.VISIBLE);
            ll_unselect.setVisibility(View.VISIBLE);
        } else {
            switch_open.setChecked(false);
            ll_notify.setVisibility(View.GONE);
            ll_unselect.setVisibility(View.GONE);

        }
        List<Integer> savedFastControlIds = getSavedFastControlIds();
        // The ids must be loaded before the request so initSelectedViews can match them against
        // the response.
        savedIds.addAll(savedFastControlIds);
        getDeviceData();
    }

    private List<NotifyData> createNotifyData(List<UserDeviceDetail> userDeviceDetailList) {
        List<NotifyData> data = new ArrayList<>();
        // A null or empty list gives an empty result rather than null, so callers can pass it
        // straight to startNotify.
        if (userDeviceDetailList == null || userDeviceDetailList.size() <= 0) return data;
        for (int i = 0; i < userDeviceDetailList.size(); i++) {
            NotifyData notifyData = new NotifyData();
            UserDeviceDetail userDeviceDetail = userDeviceDetailList.get(i);
            Userdevice userdevice = userDeviceDetail.getUserdevice();
            // The device's on/off status is taken from its executors through CommonUtil.
            int curStatus = CommonUtil.checkExecutorStatus(userDeviceDetail.getExecutors());
            notifyData.setCurStatus(curStatus);
            Integer deviceModelId = userdevice.getDeviceModelId();
            int deviceIcon = getDeviceIcon(userdevice);
            notifyData.setDefaultPic(deviceIcon);
            notifyData.setDeviceId(userdevice.getUserDeviceId());
            notifyData.setDeviceName(userdevice.getUserDeviceName());
            notifyData.setDeviceSn(userdevice.getProductCode());

            data.add(notifyData);
        }
        return data;

    }

    //类型2中，型号id为4、5的使用平移图标，其余使用推窗图标
    private int getDeviceIcon(Userdevice userdevice) {
        int iconRes;
        Integer deviceType = userdevice.getDeviceType();

        if (deviceType == null) {
            iconRes = R.drawable.device_model_window_push;
            return iconRes;
        }
        iconRes = R.drawable.device_model_window_push;
        if (deviceType == 2) {
            Integer deviceModelId = userdevice.getDeviceModelId();
            if (deviceModelId != null && (deviceModelId == 4 || deviceModelId == 5)) {
                iconRes = R.drawable.device_model_window_slide;
            }


        } else if (deviceType == 7) {//窗帘
            iconRes = R.mipmap.chuanglian_new;
        } else if (deviceType == 8) {//灯控
            iconRes = R.mipmap.dengkong_new;
        }
        return iconRes;
    }

    /**
     * index is a position in notSelectedDevice. With four ids already saved it shows a toast and
     * changes nothing; otherwise the device moves to the selected list and the ids are saved
     * first.
     */
    public void addDeviceNotify(int index) {
        if (savedIds != null && savedIds.size() >= 4) {
            Toast.makeText(this, "快捷操作最多配置4个", Toast.LENGTH_SHORT).show();
            return;
        }
        UserDeviceDetail userDeviceDetail = notSelectedDevice.get(index);
        Userdevice userdevice = userDeviceDetail.getUserdevice();
        Integer userDeviceId = userdevice.getUserDeviceId();
        savedIds.add(userDeviceId);

        saveFastControlIds(savedIds);

        selectedDevice.add(userDeviceDetail);
        // remove(Object) drops the first element equal to this detail, which is the one just read
        // at index.
        notSelectedDevice.remove(userDeviceDetail);

        selectedAdapter.notifyDataSetChanged();
        notSelectAdapter.notifyDataSetChanged();
        btn_finish.performClick();
    }

    /**
     * index is a position in selectedDevice, the reverse of addDeviceNotify; the device goes back
     * to the end of the unselected list.
     */
    public void deleteSelectedDevice(int index) {
        UserDeviceDetail userDeviceDetail = selectedDevice.get(index);
        Userdevice userdevice = userDeviceDetail.getUserdevice();
        Integer userDeviceId = userdevice.getUserDeviceId();
        // userDeviceId is an Integer, so this calls remove(Object) and removes that id value, not
        // the element at that position.
        savedIds.remove(userDeviceId);
        saveFastControlIds(savedIds);

        selectedDevice.remove(userDeviceDetail);
        notSelectedDevice.add(userDeviceDetail);


        selectedAdapter.notifyDataSetChanged();
        notSelectAdapter.notifyDataSetChanged();
        btn_finish.performClick();
    }


    private void getDeviceData() {
        // The family id goes in the query string, so the server returns only that family's
        // devices.
        String url = IpAddress.GET_FAST_CONTROL_DEVICE + "?familyId=" + getDefaultFamilyId();
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                UserDeviceDetailList userDeviceDetailList = getgson().fromJson(response, UserDeviceDetailList.class);
                // A null body or a null list shows a toast and leaves the adapters uncreated.
                if (userDeviceDetailList == null || userDeviceDetailList.getUserDeviceDetailList() == null) {
                    Toast.makeText(NotifyFastControlActivity.this, "暂无可控设备", Toast.LENGTH_SHORT).show();
                } else {
                    List<UserDeviceDetail> allDevice = userDeviceDetailList.getUserDeviceDetailList();
                    if (allDevice.size() <= 0) {
                        Toast.makeText(NotifyFastControlActivity.this, "暂无可控设备", Toast.LENGTH_SHORT).show();
                    } else {
                        userAllDevice.clear();
                        userAllDevice.addAll(allDevice);
                        // Both lists are cleared before refilling, so a repeated response does not
                        // duplicate devices.
                        notSelectedDevice.clear();
                        selectedDevice.clear();
                        notSelectedDevice.addAll(userAllDevice);
                        // At this point every device is unselected; initSelectedViews then moves
                        // the saved ones across.
                        initSelectedViews();
                    }
                }
            }

            @Override
            public void onError(String e) {

            }
        });
    }




    /**
     * Walks the devices in server order, so the selected grid follows the response order, not the
     * order the ids were saved. Saved ids with no matching device stay in savedIds and still count
     * toward the four-device limit.
     */
    private void initSelectedViews() {
        for (UserDeviceDetail ud : userAllDevice) {
            Integer userDeviceId = ud.getUserdevice().getUserDeviceId();
            if (savedIds.contains(userDeviceId)) {
                selectedDevice.add(ud);
                notSelectedDevice.remove(ud);
            }
        }
        // New adapters are bound to the shared lists, so later changes show after
        // notifyDataSetChanged.
        notSelectAdapter = new FastControlInitGridAdapter(notSelectedDevice, this);
        notSelectedgridView.setAdapter(notSelectAdapter);
        selectedAdapter = new SelectedAdapter(selectedDevice, this);
        selectedGridView.setAdapter(selectedAdapter);


    }
}
