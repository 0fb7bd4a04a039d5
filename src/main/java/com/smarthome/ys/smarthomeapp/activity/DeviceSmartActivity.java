/*
 * Shows a device's smart rules and its message log on two tabs switched by a radio group. The
 * device detail comes as an intent extra under INTENT_KEY; if it or its inner userdevice is
 * missing, only a toast is shown. Rules fetched for the device are split into a manual list
 * (smartType 0) and an automatic list (any other type), and tapping either list opens
 * SmartEditActivity for that rule. The log tab pages through user messages with pull-to-refresh
 * and load-more, which share pageNum and msgTotalPage with getLogData's callbacks. Selecting the
 * log tab asks the server to mark all messages read, then marks the loaded ones read locally.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.MsgCenterAdapter;
import com.smarthome.ys.smarthomeapp.adapter.SmartListAdapter;
import com.smarthome.ys.smarthomeapp.models.SmartDetail;
import com.smarthome.ys.smarthomeapp.models.SmartDetailList;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.UserMsg;
import com.smarthome.ys.smarthomeapp.models.UserMsgPage;
import com.smarthome.ys.smarthomeapp.models.UsermsgList;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.ListViewInScroll;

import java.util.ArrayList;
import java.util.List;

public class DeviceSmartActivity extends BaseActivity {
    private ImageView iv_cancel;          //返回
    private UserDeviceDetail userDeviceDetail;//传过来的数据
    public static final String INTENT_KEY = "deviceInfo";

    private RadioGroup rg_title;            //标题多选栏
    private RadioButton rb_smart;          //智能栏
    private RadioButton rb_log;            //日志栏

    private LinearLayout ll_log;          //日志展示
    private TextView tv_logNoData;        //日志为空时
    private ListView lv_log;              //日志列表
    private PullToRefreshLayout refreshLayout_log;      //刷新和加载控件
    /**
     * 1-based page requested next; refresh sets it to 1, loadMore raises it before the request,
     * and a failed load-more lowers it again.
     */
    int pageNum = 1;                //当前页面
    int pageSize = 20;              //每页数据条数
    /**
     * Pages reported by the last successful log response; it stays 0 until one arrives, so an
     * early loadMore hits the last-page branch because 1 >= 0.
     */
    int msgTotalPage = 0;           //总页面

    private LinearLayout ll_smart;          //智能展示
    private LinearLayout ll_hand;          //手动展示
    private ListViewInScroll lv_hand;              //手动列表
    private LinearLayout ll_auto;          //自动展示
    private ListViewInScroll lv_auto;              //自动列表
    private TextView tv_nodata;        //当没有数据时

    /**
     * Replaced by each page-1 response; later pages are appended to this same list, which
     * msgCenterAdapter also holds.
     */
    private List<UserMsg> msgList;          //日志数据
    private MsgCenterAdapter msgCenterAdapter;  //日志列表适配器
    private SmartListAdapter handAdapter;       //手动适配器
    private SmartListAdapter autoAdapter;       //自动适配器


    /**
     * Row positions in lv_hand and lv_auto index straight into these two lists, so they must keep
     * the order the adapters were built with.
     */
    private List<SmartDetail> handList;       //手动列表数据
    private List<SmartDetail> autoList;       //自动列表数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_smart);
        handList = new ArrayList<>();
        autoList = new ArrayList<>();
        userDeviceDetail = (UserDeviceDetail) getIntent().getSerializableExtra(INTENT_KEY);
        // The rule request needs the inner userdevice's id, so both levels must be present before
        // anything is set up.
        if (userDeviceDetail == null || userDeviceDetail.getUserdevice() == null) {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else {
            initView();
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        iv_cancel = findViewById(R.id.device_smart_main_cancel);
        rg_title = findViewById(R.id.device_smart_main_title_rg);
        rb_smart = findViewById(R.id.device_smart_main_title_smart);
        // Checked before initEvent attaches the listener, so this does not trigger the tab handler
        // or allRead.
        rb_smart.setChecked(true);
        rb_log = findViewById(R.id.device_smart_main_title_log);
        ll_log = findViewById(R.id.device_smart_main_log_ll);
        tv_logNoData = findViewById(R.id.device_smart_fragment_log_no_data);
        lv_log = findViewById(R.id.device_smart_main_log_lv);
        refreshLayout_log = findViewById(R.id.device_smart_log_refresh);
        ll_smart = findViewById(R.id.device_smart_main_smart_ll);
        ll_hand = findViewById(R.id.device_smart_main_hand_ll);
        lv_hand = findViewById(R.id.device_smart_main_hand_lv);
        ll_auto = findViewById(R.id.device_smart_main_auto_ll);
        lv_auto = findViewById(R.id.device_smart_main_auto_lv);
        tv_nodata = findViewById(R.id.device_smart_fragment_no_data);
        refreshLayout_log.setCanLoadMore(true);

        // Both the rule request and the first log page start before any listener is attached.
        getDeviceSmart();   //获取智能数据
        initLogData();
        initEvent();

    }

    /**
     * 初始化日志数据
     */
    private void initLogData() {
        getLogData();
    }
    /**
     * 刷新日志列表
     *
     * @param data
     */
    private void refreshLogData(UsermsgList data) {
        // A null page and an empty list both show the no-data text instead of the list.
        if (data == null) {
            tv_logNoData.setVisibility(View.VISIBLE);
            lv_log.setVisibility(View.GONE);
        } else {
            msgList = data.getUsermsgList();
            if (msgList == null || msgList.size() <= 0) {
                tv_logNoData.setVisibility(View.VISIBLE);
                lv_log.setVisibility(View.GONE);
            } else {
                // A fresh adapter on every page-1 load replaces the old rows; later appends and
                // allRead then notify this adapter.
                msgCenterAdapter = new MsgCenterAdapter(DeviceSmartActivity.this, msgList);
                lv_log.setAdapter(msgCenterAdapter);
                lv_log.setVisibility(View.VISIBLE);
                tv_logNoData.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 初始化智能数据
     * @param smartList
     */
    private void initListData(SmartDetailList smartList){
        // Cleared first so a repeated load does not duplicate rules.
        handList.clear();
        autoList.clear();

        // Each rule needs a non-null smartexecution with a non-null smartType, since the type is
        // unboxed for the == 0 test; for example, types 0, 1 and 2 give one manual rule and two
        // automatic rules.
        List<SmartDetail> smartDetailList = smartList.getSmartDetailList();
        for(SmartDetail smartDetail:smartDetailList){
            Smartexecution smartexecution = smartDetail.getSmartexecution();
            Integer smartType = smartexecution.getSmartType();
            if(smartType==0){
                handList.add(smartDetail);
            }else{
                autoList.add(smartDetail);
            }
        }

        //手动
        if(handList.size()>0){
            // This is the only place a section's visibility is set; its starting state comes from
            // the layout.
            ll_hand.setVisibility(View.VISIBLE);
            // The third argument separates the two adapters: 0 for manual here, 1 for automatic
            // below.
            handAdapter=new SmartListAdapter(handList,this,0);
            lv_hand.setAdapter(handAdapter);
        }

        //自动
        if(autoList.size()>0){
            ll_auto.setVisibility(View.VISIBLE);
            autoAdapter = new SmartListAdapter(autoList,this,1);
            lv_auto.setAdapter(autoAdapter);
        }

        // The no-data text depends on the sections' visibility, not on the list sizes, so it is
        // shown only when the layout starts both sections GONE and neither list had rules.
        if(ll_hand.getVisibility()==View.GONE&&ll_auto.getVisibility()==View.GONE){
            tv_nodata.setVisibility(View.VISIBLE);
        }else{
            tv_nodata.setVisibility(View.GONE);
        }


    }

    /**
     * 绑定事件
     */
    private void initEvent() {
        MyClick myClick = new MyClick();
        iv_cancel.setOnClickListener(myClick);
        rg_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tests rb_smart rather than checkedId, so any other checked button shows the log
                // tab.
                if (rb_smart.isChecked()) {
                    ll_smart.setVisibility(View.VISIBLE);
                    ll_log.setVisibility(View.GONE);
                } else {
                    ll_smart.setVisibility(View.GONE);
                    ll_log.setVisibility(View.VISIBLE);
                    //全部已读
                    allRead();
                }
            }
        });

        //列表点击每一项显示编辑界面
        lv_hand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SmartDetail smartDetail = handList.get(position);
                smartClick(smartDetail);
            }
        });
        lv_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SmartDetail smartDetail = autoList.get(position);
                smartClick(smartDetail);
            }
        });

        //刷新事件
        refreshLayout_log.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Page 1 takes the page-1 branch in getLogData, which rebuilds the list instead of
                // appending to it.
                pageNum = 1;
                getLogData();
            }

            @Override
            public void loadMore() {
                // With msgTotalPage 3, pageNum 3 shows the last-page toast, while pageNum 2 moves
                // to 3 and fetches it.
                if (pageNum >= msgTotalPage) {
                    Toast.makeText(DeviceSmartActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    refreshLayout_log.finishLoadMore();

                } else {
                    pageNum++;
                    getLogData();
                }
            }
        });



    }



    /**
     * 每项的点击事件
     * @param smartDetail
     */
    private void smartClick(SmartDetail smartDetail) {
            // The rule is passed whole as a serializable extra under the key "smart".
            Intent intent = new Intent(this, SmartEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("smart", smartDetail);
            intent.putExtras(bundle);
            startActivity(intent);
    }

    /**
     * 全部已读
     */
    private void allRead() {
        VolleyHttps.doPost(IpAddress.READ_ALL_MSG + "?userId="+getSavedUser().getUserId(),this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                // msgCenterAdapter exists whenever msgList is non-empty, because refreshLogData
                // creates both in the same branch; local rows are set to readStatus 1 to match the
                // server.
                if(msgList!=null&&msgList.size()>0){
                    for(UserMsg userMsg:msgList){
                        userMsg.setReadStatus(1);
                    }
                    msgCenterAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(DeviceSmartActivity.this,getResources().getString(R.string.upload_data_fail)+error,Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * 获取设备智能数据
     */
    private void getDeviceSmart() {
        // Without a default family no request is made, even though the request itself only uses
        // the device id.
        int defaultFamilyId = getDefaultFamilyId();
        if (defaultFamilyId == 0) {
            Toast.makeText(this, getResources().getString(R.string.no_family), Toast.LENGTH_SHORT).show();
        } else {
            // Errors are ignored, so both lists stay empty and nothing extra is shown.
            VolleyHttps.doGET(IpAddress.GET_DEVICE_SMART + "?deviceId=" + userDeviceDetail.getUserdevice().getUserDeviceId(), this.getClass().getName(), getAccessToken(),
                    new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String response) {
                            SmartDetailList smartList = getgson().fromJson(response, SmartDetailList.class);
                            //获取到数据
                            initListData(smartList);
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
        }
    }
    /**
     * 获取日志消息数据
     */
    private void getLogData() {
        try {
            setProgress(getResources().getString(R.string.loading));
            User user = getSavedUser();
            // Fixed readStatus and msgType filters plus the paging values; for example, pageNum 2
            // with pageSize 20 asks for the second block of 20. The token comes from the saved
            // user, not from getAccessToken.
            String msgUrl = IpAddress.GET_USER_MSG_PAGE + "?userId=" + user.getUserId()
                    +"&readStatus=2&msgType=2&pageNum=" + pageNum + "&pageSize=" + pageSize;
            VolleyHttps.doGET(msgUrl, this.getClass().getName(), user.getToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    UserMsgPage data = getgson().fromJson(response, UserMsgPage.class);
                    // Updated on every success so loadMore always compares against the latest
                    // total.
                    msgTotalPage = data.getPages();
                    // Page 1 goes through refreshLogData; later pages append into msgList, which
                    // exists only after a page-1 load has set it.
                    if (pageNum == 1) {
                        UsermsgList usermsgList = new UsermsgList();
                        usermsgList.setUsermsgList(data.getList());
                        refreshLogData(usermsgList);
                        refreshLayout_log.finishRefresh();
                    } else {
                        List<UserMsg> list = data.getList();
                        msgList.addAll(list);
                        msgCenterAdapter.notifyDataSetChanged();
                        refreshLayout_log.finishLoadMore();
                    }

                }

                @Override
                public void onError(String error) {
                    // A failed load-more rolls pageNum back so the next loadMore retries the same
                    // page; a failed refresh only ends the spinner.
                    if (pageNum == 1) {
                        refreshLayout_log.finishRefresh();
                    } else {
                        pageNum--;
                        refreshLayout_log.finishLoadMore();
                    }
                    Toast.makeText(DeviceSmartActivity.this, getResources().getString(R.string.get_data_fail) + error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Resources.NotFoundException | JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            dissmissProgress();
        }

    }

    /**
     * Shared click handler; only the cancel button is handled, and any other id is ignored.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.device_smart_main_cancel:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
