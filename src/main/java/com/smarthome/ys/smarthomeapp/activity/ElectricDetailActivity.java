/*
 * Shows one electric switch device: the device passed in the launching intent supplies its name,
 * its on/off state and the current of its first sensor, and that sensor's history is drawn as a
 * line chart. onCreate checks the extra and only then calls initView, which finds the views;
 * initData then fills them and requests the history, and initEvent wires the clicks. While the
 * screen is visible, a Timer started in onResume refetches the device detail every 5 seconds, and
 * onStop cancels it; onRestart also refetches once. Each refetch replaces userDeviceDetail and
 * reruns initData, which reloads the history and redraws the chart.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Sensor;
import com.smarthome.ys.smarthomeapp.models.SensorChartData;
import com.smarthome.ys.smarthomeapp.models.SensorHistoryList;
import com.smarthome.ys.smarthomeapp.models.Sensorhistory;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.ChartViewUtils;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * 描述：电闸设备详情
 */

public class ElectricDetailActivity extends BaseActivity {

    private ImageView iv_cancel, iv_status;
    private TextView tv_name, tv_status, tv_value;
    private ImageButton ib_setting;
    /**
     * Created lazily by startTimer and set back to null by stopTimer, so a cancelled Timer is
     * never reused.
     */
    private Timer getDataTimer;
    private UserDeviceDetail userDeviceDetail;
    /**
     * Read again on every onResume, so polling requests use the token current at that time.
     */
    private String accessToken;
    /**
     * One shared list: each history response clears and refills it, and createChartData then reads
     * it.
     */
    private List<Sensorhistory> sensorhistoryList;
    /**
     * Stays null when the intent extra fails the check in onCreate, which makes startTimer and
     * onRestart skip all fetching.
     */
    private Integer userDeviceId;
    private LineChartView lineChartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_detail);
        sensorhistoryList = new ArrayList<>();

        userDeviceDetail = (UserDeviceDetail) getIntent().getSerializableExtra("deviceInfo");

        // A device and at least one sensor are required because initData always reads sensor index
        // 0.
        if (userDeviceDetail == null || userDeviceDetail.getUserdevice() == null || userDeviceDetail.getSensors() == null
                || userDeviceDetail.getSensors().size() <= 0) {
            Toast.makeText(this, "没有可控设备", Toast.LENGTH_SHORT).show();
        } else {
            userDeviceId = userDeviceDetail.getUserdevice().getUserDeviceId();
            accessToken = getAccessToken();

            initView();
        }

    }


    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.electric_detail_cancel);
        tv_name = (TextView) findViewById(R.id.electric_detail_name);
        ib_setting = (ImageButton) findViewById(R.id.electric_detail_setting);
        iv_status = (ImageView) findViewById(R.id.electric_detail_status_img);
        tv_status = (TextView) findViewById(R.id.electric_detail_staus_tv);
        tv_value = (TextView) findViewById(R.id.electric_detail_cur_value);
        lineChartView = (LineChartView) findViewById(R.id.electric_detail_chart);
        initData();
        initEvent();
    }


    private void initData() {
        Userdevice userdevice = userDeviceDetail.getUserdevice();
        List<Sensor> sensorList = userDeviceDetail.getSensors();

        // Only the first sensor's reading is used; other sensors are ignored.
        Float value = sensorList.get(0).getCurValue();
        // A missing reading is treated as 0, so it shows as off.
        if (value == null) {
            value = 0f;
        }

        // Any value at or below zero counts as off: 0.0 shows the off icon and "断电", while 0.3
        // shows the on icon and "已通电".
        if (value <= 0) {
            iv_status.setImageResource(R.mipmap.electric_off);
            tv_status.setText("断电");
        } else {
            iv_status.setImageResource(R.mipmap.electric_on);
            tv_status.setText("已通电");
        }

        tv_name.setText(userdevice.getUserDeviceName());
        // Value and unit are joined as plain text, e.g. 1.5 with unit "A" gives "当前电流：1.5A".
        tv_value.setText("当前电流：" + value + sensorList.get(0).getSensorUnit());
        // Every initData call, including each poll refresh, triggers a new history request and
        // chart redraw.
        getSensorHistory(sensorList.get(0).getSensorId());
    }

    private void initEvent() {
        MyClick myClick = new MyClick();
        iv_cancel.setOnClickListener(myClick);
        ib_setting.setOnClickListener(myClick);
        iv_status.setOnClickListener(myClick);

    }

    /**
     * One listener shared by all clickable views, dispatched on view id: cancel closes the screen,
     * and setting opens DeviceSettingActivity with the full detail and the device type.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.electric_detail_cancel:
                    finish();
                    break;
                case R.id.electric_detail_setting:
                    intent = new Intent(ElectricDetailActivity.this, DeviceSettingActivity.class);
                    intent.putExtra(DeviceSettingActivity.INTENT_KEY,userDeviceDetail);
                    intent.putExtra(DeviceSettingActivity.INTENT_TYPE_KEY,userDeviceDetail.getUserdevice().getDeviceType());
                    startActivity(intent);
                    break;
            }
        }
    }

    private void startTimer() {
        // Without a device there is nothing to poll
        if (userDeviceId == null) {
            return;
        }
        if (getDataTimer == null) {
            getDataTimer = new Timer();
        }
        // The first run comes 5000 ms after scheduling, then every 5000 ms, on the Timer's own
        // background thread.
        getDataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getDeviceDetail(userDeviceId);
            }
        }, 5000, 5000);
    }

    private void stopTimer() {
        if (getDataTimer != null) {
            // Cancel drops the scheduled task, and purge clears it from the queue. Nulling the
            // field makes the next startTimer build a fresh Timer, since a cancelled Timer rejects
            // new tasks.
            getDataTimer.cancel();
            getDataTimer.purge();
            getDataTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        accessToken = getAccessToken();
        startTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();

    }

    /**
     * 获取设备详情数据
     */
    private void getDeviceDetail(int deviceId) {
        // The device id is sent as the deviceId query parameter.
        String url = IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + deviceId;
        VolleyHttps.doGET(url, this.getClass().getName(), accessToken, new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                // The parsed response replaces the whole stored detail; if parsing yields null, a
                // toast is shown instead of refreshing the views.
                userDeviceDetail = getgson().fromJson(response, UserDeviceDetail.class);
                if (userDeviceDetail != null) {
                    initData();
                } else {
                    Toast.makeText(ElectricDetailActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 获取传感器历史数据
     */
    private void getSensorHistory(int sensorId) {
        String url = IpAddress.GET_SENSOR_HISTORY_BY_TIME + "?sensorId=" + sensorId;
        VolleyHttps.doGET(url, this.getClass().getName(), accessToken, new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                // Cleared first so that repeated polls do not pile up duplicate chart points.
                sensorhistoryList.clear();
                SensorHistoryList sensorHistoryListObj = getgson().fromJson(response, SensorHistoryList.class);
                sensorhistoryList.addAll(sensorHistoryListObj.getSensorhistoryList());
                createChartData();
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 创建图表数据
     */
    private void createChartData() {
        SensorChartData sensorChartData = new SensorChartData();
        List<SensorChartData.DataBean> list = new ArrayList<>();
        for (Sensorhistory sensorhistory : sensorhistoryList) {
            Date date = sensorhistory.getCreateDate();
            Float value = sensorhistory.getHistoryValue();
            // Each point pairs the recorded value with its creation time formatted as a label
            // string.
            SensorChartData.DataBean dataBean = new SensorChartData.DataBean(value, CommonUtil.getDateTimeString(date));
            list.add(dataBean);
        }
        sensorChartData.setData(list);
        // The chart is drawn from the point list, with time on the x axis and current in amperes
        // on the y axis.
        ChartViewUtils.lineChart(list, lineChartView, "时间", "电流(A)", this, true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Guarded because userDeviceId is null when the launching intent had no valid device.
        if (userDeviceId != null) {
            getDeviceDetail(userDeviceId);
        }
    }
}
