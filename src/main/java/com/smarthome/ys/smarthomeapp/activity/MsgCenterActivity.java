/*
 * Shows the signed-in user's messages in a paged pull-to-refresh list and lets the user mark one
 * message, or all of them, as read on the server. onCreate goes on only when the intent carries a
 * UsermsgList under INTENT_KEY. That extra is checked for null, but its contents are never copied,
 * because initView fetches page 1 itself through getLogData. Network callbacks write into
 * userMsgList and then either rebuild the adapter through initData or notify the existing one. The
 * fields pageNum and msgTotalPage are shared between getLogData and the refresh listener to track
 * paging.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.MsgCenterAdapter;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.models.UserMsg;
import com.smarthome.ys.smarthomeapp.models.UserMsgPage;
import com.smarthome.ys.smarthomeapp.models.UsermsgList;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.List;

public class MsgCenterActivity extends BaseActivity {
    // intent传值用
    public static final String INTENT_KEY = "msgs";

    // 控件列表
    private ImageView iv_cancel; // 取消
    private ListView lv_msg; // 消息列表
    private RelativeLayout rl_nodata; // 无数据提示
    private TextView tv_allRead;    // 全部已读
    private PullToRefreshLayout refreshLayout_log; // 刷新框
    // 数据列表
    private List<UserMsg> userMsgList;
    // 其他变量
    private MsgCenterAdapter adapter;
    /**
     * The 1-based page that getLogData asks for next; refresh resets it to 1, and loadMore moves
     * it forward.
     */
    int pageNum = 1; // 页数
    int pageSize = 20; // 每页个数
    /**
     * Page count taken from the last successful response, and 0 until then, so a load-more before
     * any data arrives stops at the last-page check (1 >= 0).
     */
    int msgTotalPage = 0; // 一共有多少页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);

        UsermsgList usermsgList = (UsermsgList) getIntent()
                .getSerializableExtra(INTENT_KEY);
        // Without the extra no views are bound and no listeners are set, so the screen shows only
        // the toast.
        if (usermsgList == null) {
            Toast.makeText(MsgCenterActivity.this,"数据错误",Toast.LENGTH_SHORT).show();
        }else {
            // The list starts empty and is filled only by getLogData; the adapter and the click
            // handlers all read this one list.
            userMsgList = new ArrayList<UserMsg>();
            initView(); // 初始化界面
        }
    }

    private void initView() {
        // 得到控件
        iv_cancel = (ImageView)findViewById(R.id.msg_center_cancel);
        lv_msg = (ListView)findViewById(R.id.msg_center_lv);
        rl_nodata = (RelativeLayout)findViewById(R.id.page_no_data);
        tv_allRead = (TextView)findViewById(R.id.msg_center_all_read);
        refreshLayout_log = findViewById(R.id.msg_center_all_refresh);
        // Data is requested before listeners are attached; the first response comes back with
        // pageNum 1, so it goes through initData, which creates the adapter.
        getLogData(); // 先调用获取数据重新刷新界面
        initEvent(); // 进行事件设置
    }

    /**
     * Toggles the empty-state view by list size and builds a fresh adapter over userMsgList; it
     * runs after page 1 loads and after each read-status change so the rows repaint.
     */
    private void initData() {
        if (null != userMsgList && userMsgList.size() > 0) {
            rl_nodata.setVisibility(View.GONE);
        }else{
            rl_nodata.setVisibility(View.VISIBLE);
        }
        adapter = new MsgCenterAdapter(MsgCenterActivity.this,userMsgList);
        lv_msg.setAdapter(adapter);
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in userMsgList, the list the adapter was built over;
                // only entries with read status 0 send a request, so tapping a read message does
                // nothing.
                UserMsg userMsg = userMsgList.get(position);
                if (userMsg.getReadStatus() == 0){
                    readMsg(userMsg);               // 设置单个消息已读事件
                }
            }
        });

        tv_allRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allRead();
            }
        });

        refreshLayout_log.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Refresh always restarts at page 1, so the success handler replaces the list
                // instead of appending to it.
                pageNum = 1;
                getLogData();
            }

            @Override
            public void loadMore() {
                // With 3 pages and pageNum 3 this stops with a toast; with pageNum 2 it asks for
                // page 3, which the success branch appends.
                if (pageNum >= msgTotalPage) {
                    Toast.makeText(MsgCenterActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    refreshLayout_log.finishLoadMore();
                }else{
                    pageNum++;
                    getLogData();
                }
            }

        });
    }

    // 点击某条消息将该消息设为已读
    private void readMsg(final UserMsg userMsg){
        String url = IpAddress.READ_MSG + "?userMsgId=" + userMsg.getUserMsgId();
        VolleyHttps.doPost(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String result) {
                // The local object changes only after the server accepts the request, and then
                // initData redraws the list with the new status.
                userMsg.setReadStatus(1); // 设置改信息为已读
                initData();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(MsgCenterActivity.this,getResources().getString(R.string.upload_data_fail)+error,Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 所有消息设为已读
    private void allRead(){
        // Marks all messages for the user on the server, then on success sets every entry now in
        // userMsgList to read; nothing is reloaded.
        String url = IpAddress.READ_ALL_MSG + "?userId=" + getSavedUser().getUserId();
        VolleyHttps.doPost(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String result) {
                for (UserMsg userMsg : userMsgList){
                    userMsg.setReadStatus(1); // 设置改信息为已读
                }
                initData();
            }
            @Override
            public void onError(String error) {
                Toast.makeText(MsgCenterActivity.this,getResources().getString(R.string.upload_data_fail)+error,Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 获取信息
    private void getLogData(){
        try{
            setProgress(getResources().getString(R.string.loading));
            User user = getSavedUser();
            // readStatus and msgType are sent as the fixed values 2 and 3 on every request; only
            // pageNum changes between calls.
            String url = IpAddress.GET_USER_MSG_PAGE + "?" +
                    "userId=" + user.getUserId() +
                    "&readStatus=" + 2 +
                    "&msgType=" + 3 +
                    "&pageNum=" + pageNum +
                    "&pageSize=" + pageSize;
            VolleyHttps.doGET(url,getClass().getName(), user.getToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String result) {
                    UserMsgPage userMsgPage = getgson().fromJson(result,UserMsgPage.class);
                    msgTotalPage = userMsgPage.getPages();
                    // Page 1 replaces the whole list and rebuilds the adapter, while later pages
                    // append and notify the existing adapter, which depends on an earlier page-1
                    // load having run initData.
                    if (pageNum == 1) {
                        userMsgList.clear();
                        userMsgList.addAll(userMsgPage.getList());
                        initData();
                        refreshLayout_log.finishRefresh();
                    }else{
                        List<UserMsg> msgAddList = userMsgPage.getList();
                        userMsgList.addAll(msgAddList);
                        adapter.notifyDataSetChanged();
                        refreshLayout_log.finishLoadMore();
                    }
                }

                @Override
                public void onError(String error) {
                    if (pageNum == 1) {
                        refreshLayout_log.finishRefresh();
                    } else {
                        // Rolls back the step made in loadMore so the next pull retries the same
                        // page; for example, a failure on page 3 leaves pageNum at 2.
                        pageNum--;
                        refreshLayout_log.finishLoadMore();
                    }
                    Toast.makeText(MsgCenterActivity.this, getResources().getString(R.string.get_data_fail) + error, Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }finally {
            // Runs as soon as doGET returns, and also when building the request throws.
            dissmissProgress();
        }
    }

}
