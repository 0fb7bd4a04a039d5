/*
 * Shows one rain sensor's current reading and its paged reading history, and keeps both current
 * while the screen is visible. The device detail comes in through the launching Intent. onCreate
 * checks that detail and keeps the first sensor's id. onResume loads history page 1 and starts a
 * 5-second timer that re-fetches the device detail and then refreshes page 1. Pull-to-refresh
 * resets to page 1. Load-more moves pageIndex forward until it passes historyPages. All paths
 * share sensorhistoryList, which the adapter displays, and the page counters.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.RainHistoryAdapter;
import com.smarthome.ys.smarthomeapp.models.Sensor;
import com.smarthome.ys.smarthomeapp.models.Sensorhistory;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雨滴传感器详情
 */
public class RainDetailActivity extends BaseActivity {

    private ImageView iv_cancel;
    private ImageView iv_rain;
    private TextView tv_name;
    private ImageButton ib_setting;
    private TextView tv_rain;
    private TextView tv_notice;

    private ListView lv_history;
    private RainHistoryAdapter rainHistoryAdapter;
    /**
     * Backing list handed to rainHistoryAdapter; requests add to or clear this same instance, so
     * the adapter must never be given a replacement list.
     */
    private List<Sensorhistory> sensorhistoryList;
    private UserDeviceDetail userDeviceDetail;
    private Sensor sensor;
    /**
     * One-based number of the last history page requested; load-more raises it and rolls it back
     * when there is nothing more or the request fails.
     */
    private int pageIndex = 1;
    private PullToRefreshLayout refreshLayout;
    /**
     * Created lazily by startTimer and set back to null by stopTimer, so a null value means
     * polling is off.
     */
    private Timer getDataTimer;
    private Integer userDeviceId;
    private String accessToken;
    /**
     * Total page count reported by the last history response; it stays 0 until one arrives, so an
     * early load-more (page 2 > 0) is refused.
     */
    private int historyPages;

    /**
     * Leaves early with finish() when the detail, its userdevice, or its sensor list is missing,
     * or when the id is not positive. Every later method relies on sensor and userDeviceId being
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rain_detail);
        sensorhistoryList = new ArrayList<>();
        userDeviceDetail = (UserDeviceDetail) getIntent().getSerializableExtra("deviceInfo");

        if (userDeviceDetail == null || userDeviceDetail.getUserdevice() == null || userDeviceDetail.getSensors() == null || userDeviceDetail.getSensors().size() <= 0) {
            Toast.makeText(RainDetailActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        userDeviceId = userDeviceDetail.getUserdevice().getUserDeviceId();
        if (userDeviceId == null || userDeviceId <= 0) {
            Toast.makeText(RainDetailActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Only the first sensor is used; the other sensors in the list are ignored.
        sensor = userDeviceDetail.getSensors().get(0);
        accessToken = getAccessToken();
        initView();
    }

    private void initView() {
        iv_cancel = findViewById(R.id.rain_detail_cancel);
        tv_name = findViewById(R.id.rain_detail_name);

        ib_setting = findViewById(R.id.rain_detail_setting);
        iv_rain = findViewById(R.id.rain_detail_status_iv);
        tv_rain = findViewById(R.id.rain_detail_status_tv);
        tv_notice = findViewById(R.id.rain_detail_notice_tv);

        lv_history = findViewById(R.id.rain_detail_list);

        refreshLayout = findViewById(R.id.rain_history_refresh);
        // Turns on the load-more gesture, which drives the paging listener set in initEvent.
        refreshLayout.setCanLoadMore(true);

        initEvent();
        initData();

    }

    private void initEvent() {

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Passes the whole current detail and its device type to the settings screen.
        ib_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RainDetailActivity.this, DeviceSettingActivity.class);
                intent.putExtra(DeviceSettingActivity.INTENT_KEY, userDeviceDetail);
                intent.putExtra(DeviceSettingActivity.INTENT_TYPE_KEY, userDeviceDetail.getUserdevice().getDeviceType());
                startActivity(intent);
            }
        });

        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // A manual refresh always restarts from page 1 and replaces the list.
                pageIndex = 1;
                getSensorHistory(sensor.getSensorId(), 1, true);
            }

            @Override
            public void loadMore() {
                // Polling stops as soon as the user pages, and it is not restarted until the next
                // onResume.
                stopTimer();
                pageIndex++;
                // Example: historyPages 3 and pageIndex 3 becomes 4, so a toast shows, the index
                // goes back to 3, and no request is sent.
                if (pageIndex > historyPages) {//没有更多数据
                    Toast.makeText(RainDetailActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                    pageIndex--;
                    refreshLayout.finishLoadMore();
                    return;
                }
                getSensorHistory(sensor.getSensorId(), pageIndex, false);
            }
        });
    }


    /**
     * Fills the name, status image and texts from the current detail, and attaches the adapter to
     * the shared history list.
     */
    private void initData() {
        if (!(userDeviceDetail == null || userDeviceDetail.getUserdevice() == null || userDeviceDetail.getSensors() == null || userDeviceDetail.getSensors().size() <= 0)) {
            sensor = userDeviceDetail.getSensors().get(0);
            Userdevice userdevice = userDeviceDetail.getUserdevice();
            tv_name.setText(userdevice.getUserDeviceName());


            // A missing reading counts as 0, which the code treats as no rain.
            Float curValue = sensor.getCurValue();
            if (curValue == null) {
                curValue = 0.0f;
            }
            //默认0
            if (curValue == 0) {
                iv_rain.setImageResource(R.drawable.img_sun);
                // The reading is cast to int, so it is truncated; for example, 2.7 is shown as 2.
                tv_rain.setText("未下雨:" + (int) curValue.floatValue());
                tv_notice.setText("阳光明媚的一天");
            } else {
                iv_rain.setImageResource(R.drawable.img_rain);
                tv_rain.setText("下雨中,雨量:" + (int) curValue.floatValue());
                tv_notice.setText("出门记得带伞");
            }

            rainHistoryAdapter = new RainHistoryAdapter(this, sensorhistoryList);
            lv_history.setAdapter(rainHistoryAdapter);
        } else {
            Toast.makeText(RainDetailActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same status update as initData, without the name and adapter setup, followed by a reload of
     * history page 1, which clears the list when the response arrives.
     */
    private void refreshData() {
        if (!(userDeviceDetail == null || userDeviceDetail.getUserdevice() == null || userDeviceDetail.getSensors() == null || userDeviceDetail.getSensors().size() <= 0)) {
            sensor = userDeviceDetail.getSensors().get(0);
            Userdevice userdevice = userDeviceDetail.getUserdevice();

            Float curValue = sensor.getCurValue();

            if (curValue == null) {
                curValue = 0.0f;
            }
            //默认0
            if (curValue == 0.0f) {
                iv_rain.setImageResource(R.drawable.img_sun);
                tv_rain.setText("未下雨:" + (int) curValue.floatValue());
                tv_notice.setText("阳光明媚的一天");
            } else {
                iv_rain.setImageResource(R.drawable.img_rain);
                tv_rain.setText("下雨中,雨量:" + (int) curValue.floatValue());
                tv_notice.setText("出门记得带伞");
            }
            getSensorHistory(sensor.getSensorId(), 1, true);
        } else {
            Toast.makeText(RainDetailActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
        }
    }


    private void startTimer() {
        if (getDataTimer == null)
            getDataTimer = new Timer();
        // The first run comes 5000 ms after scheduling and then repeats every 5000 ms. Each run
        // re-fetches the detail and goes through refreshData.
        getDataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getDeviceDetail(userDeviceId, true);
            }
        }, 5000, 5000);
    }


    private void stopTimer() {
        if (getDataTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is set to null to make
            // startTimer create a new one.
            getDataTimer.cancel();
            getDataTimer.purge();
            getDataTimer = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The token is read again each time the screen comes back into view, because every request
        // made after this uses the field.
        accessToken = getAccessToken();
        pageIndex = 1;
        // Resets paging and reloads the first page each time the screen returns, on top of the
        // fetch that onRestart triggers.
        getSensorHistory(sensor.getSensorId(), 1, true);
        startTimer();
    }


    /**
     * Stopping the timer here pairs with startTimer in onResume, so no polling runs while the
     * activity is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();
    }

    /**
     * Replaces userDeviceDetail with the parsed server response. It then runs initData when
     * isRefrsh is false, or refreshData when it is true, which also reloads history.
     */
    private void getDeviceDetail(int deviceId, boolean isRefrsh) {
        String url = IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + deviceId;
        VolleyHttps.doGET(url, getClass().getName(), accessToken, new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                userDeviceDetail = getgson().fromJson(response, UserDeviceDetail.class);
                if (userDeviceDetail != null) {
                    // Every caller in this class passes true, so the refreshData branch is the one
                    // taken.
                    if (!isRefrsh)
                        initData();
                    else
                        refreshData();
                } else {
                    Toast.makeText(RainDetailActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String e) {

            }
        });
    }

    /**
     * Requests one page of 10 history entries. When isRefresh is true it replaces the list;
     * otherwise it appends to it. It also records the total page count for load-more.
     */
    private void getSensorHistory(int sensorId, int page, boolean isRefresh) {
        String url = IpAddress.GET_SENSOR_HISTORY + "?sensorId=" + sensorId + "&pageNum=" + page + "&pageSize=10";

        VolleyHttps.doGET(url, getClass().getName(), accessToken, new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                try {
                    int firstVisiblePosition = 0;
                    // The scroll position is captured before clearing, so the view can return to
                    // it once the new page 1 is shown.
                    if (isRefresh) {
                        //先记录上一个可见位置
                        firstVisiblePosition = lv_history.getFirstVisiblePosition();
                        sensorhistoryList.clear();
                    }
                    // Both indicators are finished whatever the mode, so neither spinner stays
                    // visible after a successful response.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray list = jsonObject.getJSONArray("list");
                    // A response without "list" or "pages" throws JSONException, which is only
                    // logged. The spinners are already finished by this point, and the list is
                    // left as it was.
                    historyPages = jsonObject.getInt("pages");
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            Sensorhistory sensorhistory = getgson().fromJson(object.toString(), Sensorhistory.class);
                            sensorhistoryList.add(sensorhistory);
                        }
                    }
                    rainHistoryAdapter.notifyDataSetChanged();
                    if (isRefresh) {
                        // Restoring the selection keeps the scroll position across the 5-second
                        // auto refresh.
                        lv_history.setSelection(firstVisiblePosition);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String e) {
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // Undoing the increment means the next load-more asks for the same page again.
                    pageIndex--;
                    refreshLayout.finishLoadMore();
                }
                Toast.makeText(RainDetailActivity.this, getResources().getString(R.string.get_data_fail) + e, Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Runs before onResume when the activity comes back from the stopped state, so the detail and
     * the history are both fetched again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getDeviceDetail(userDeviceId, true);
    }
}
