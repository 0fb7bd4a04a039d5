/*
 * Shows two tabs. One holds the family's smart scenes, split into a manual list and an automatic
 * list. The other is a paged log of user messages. getFamilySmart fetches scenes for the
 * activity's default family, and initListData rebuilds both scene lists. getLogData fetches one
 * log page from pageNum and pageSize: it replaces the list on page 1 and appends on later pages,
 * with msgTotalPage from the response limiting load-more. Both loads run when the view is built,
 * when the fragment is shown again, and when MainActivity reports a restart through the callback
 * registered in onCreate.
 */
package com.smarthome.ys.smarthomeapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.SecurityActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartAddActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartEditActivity;
import com.smarthome.ys.smarthomeapp.adapter.MsgCenterAdapter;
import com.smarthome.ys.smarthomeapp.adapter.SmartListAdapter;
import com.smarthome.ys.smarthomeapp.models.SmartDetail;
import com.smarthome.ys.smarthomeapp.models.SmartDetailList;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.models.UserMsg;
import com.smarthome.ys.smarthomeapp.models.UserMsgPage;
import com.smarthome.ys.smarthomeapp.models.UsermsgList;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.ListViewInScroll;

import java.util.ArrayList;
import java.util.List;

public class SmartFragment extends Fragment implements MainActivity.onMainActivityRestart {

    private MainActivity activity;
    /**
     * Manual and automatic scene lists. Each sits inside its own section layout.
     */
    private ListViewInScroll lv_hand;
    private ListViewInScroll lv_auto;
    private SmartListAdapter handAdapter, autoAdapter;
    /**
     * Allocated in onCreateView. initListData clears and refills the same instances, so the
     * item-click listeners always index the lists that the adapters display.
     */
    private List<SmartDetail> handList, autoList;
    private RadioGroup rg_title;
    private LinearLayout ll_smart;
    private RelativeLayout rl_security;
    private RadioButton rb_log, rb_smart;
    private LinearLayout ll_log;
    private ListView lv_log;
    private ImageButton ibtn_add;
    private LinearLayout ll_hand;
    private LinearLayout ll_auto;
    private RelativeLayout tv_nodata;
    private static final String TAG = "SmartFragment";
    private ImageView iv_cancel;
    private MsgCenterAdapter msgCenterAdapter;
    /**
     * The exact list the log adapter wraps. Page 1 replaces it and later pages append to it in
     * place. It is null until the first log page loads.
     */
    private List<UserMsg> msgList;
    private TextView tv_logNoData;
    private RelativeLayout rl_logNoData;
    private PullToRefreshLayout refreshLayout_log;
    /**
     * Page cursor starting at 1. refresh resets it to 1, loadMore advances it, and a failed
     * load-more steps it back.
     */
    int pageNum = 1;
    int pageSize = 20;
    /**
     * Total page count from the most recent log response, 0 until one arrives. loadMore stops once
     * pageNum reaches it.
     */
    int msgTotalPage = 0;
    /**
     * True between onResume and onStop.
     */
    private boolean isshow = false;

    public SmartFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored, so the fragment carries no arguments.
     */
    public static SmartFragment newInstance(String param1, String param2) {
        SmartFragment fragment = new SmartFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // Registers for MainActivity's restart callback so onMainRestart can reload.
        // onHiddenChanged registers again each time the fragment is shown.
        activity.setOnMainRestart(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_smart, container, false);
        // Returning true consumes every touch that reaches the root view, so it does not propagate
        // to the container behind the fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initView(view);
        handList = new ArrayList<>();
        autoList = new ArrayList<>();
        return view;
    }

    private void initView(View view) {
        iv_cancel = (ImageView) view.findViewById(R.id.smart_main_cancel);
        iv_cancel.setVisibility(View.INVISIBLE);

        rg_title = (RadioGroup) view.findViewById(R.id.smart_main_title_rg);
        rb_smart = (RadioButton) view.findViewById(R.id.smart_main_title_smart);
        // The smart tab is the initial selection. The change listener is attached later in
        // initEvent, so checking the button here does not trigger the tab-switch logic.
        rb_smart.setChecked(true);
        rb_log = (RadioButton) view.findViewById(R.id.smart_main_title_log);

        ll_log = (LinearLayout) view.findViewById(R.id.smart_main_log_ll);
        tv_logNoData = (TextView) view.findViewById(R.id.smart_fragment_log_no_data);
        lv_log = (ListView) view.findViewById(R.id.smart_main_log_lv);
        refreshLayout_log = (PullToRefreshLayout) view.findViewById(R.id.smart_fragment_log_refresh);
        rl_logNoData = (RelativeLayout) view.findViewById(R.id.page_no_data);

        ll_smart = (LinearLayout) view.findViewById(R.id.smart_main_smart_ll);
        rl_security = (RelativeLayout) view.findViewById(R.id.smart_main_security_rl);
        ll_hand = (LinearLayout) view.findViewById(R.id.smart_main_hand_ll);
        lv_hand = (ListViewInScroll) view.findViewById(R.id.smart_main_hand_lv);
        ll_auto = (LinearLayout) view.findViewById(R.id.smart_main_auto_ll);
        lv_auto = (ListViewInScroll) view.findViewById(R.id.smart_main_auto_lv);
        ibtn_add = (ImageButton) view.findViewById(R.id.smart_fragment_add);
        tv_nodata = (RelativeLayout) view.findViewById(R.id.smart_no_data);
        // Enables pull-up paging for the log, which drives loadMore below.
        refreshLayout_log.setCanLoadMore(true);
        // Both data loads start here, before initEvent attaches any listeners.
        getFamilySmart();
        initLogData();
        initEvent();
    }


    private void initLogData() {
        getLogData();
    }

    /**
     * Chooses between the log list and the no-data panel. Both a null wrapper and an empty or null
     * inner list show the panel. A non-empty list gets a new adapter built over msgList itself, so
     * later appends only need notifyDataSetChanged.
     */
    private void refreshLogData(UsermsgList usermsgList) {
        if (usermsgList == null) {
            rl_logNoData.setVisibility(View.VISIBLE);
            lv_log.setVisibility(View.GONE);
        } else {
            rl_logNoData.setVisibility(View.GONE);
            msgList = usermsgList.getUsermsgList();
            if (msgList != null && msgList.size() > 0) {
                rl_logNoData.setVisibility(View.GONE);
                msgCenterAdapter = new MsgCenterAdapter(activity, msgList);
                lv_log.setAdapter(msgCenterAdapter);
                lv_log.setVisibility(View.VISIBLE);
                tv_logNoData.setVisibility(View.GONE);
            } else {
                rl_logNoData.setVisibility(View.VISIBLE);
                lv_log.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits the scenes by their execution type. Type 0 goes to the manual list and every other
     * value goes to the automatic list; e.g. types 0, 1, 0, 2 give 2 manual and 2 automatic
     * scenes. Both adapters are rebuilt on every call, with flag 0 for manual and 1 for automatic.
     */
    private void initListData(SmartDetailList smartDetailList) {
        handList.clear();
        autoList.clear();

        List<SmartDetail> smartDetails = smartDetailList.getSmartDetailList();
        for (SmartDetail smart : smartDetails) {
            Smartexecution smartexecution = smart.getSmartexecution();
            Integer smartType = smartexecution.getSmartType();
            if (smartType == 0)
                handList.add(smart);
            else
                autoList.add(smart);
        }

        // Both branches make the section visible and set an adapter, so an empty list still shows
        // its section with no rows.
        if (handList.size() > 0) {
            ll_hand.setVisibility(View.VISIBLE);
            handAdapter = new SmartListAdapter(handList, activity, 0);
            lv_hand.setAdapter(handAdapter);
        } else {
            ll_hand.setVisibility(View.VISIBLE);
            handAdapter = new SmartListAdapter(handList, activity, 0);
            lv_hand.setAdapter(handAdapter);

        }

        if (autoList.size() > 0) {
            ll_auto.setVisibility(View.VISIBLE);
            autoAdapter = new SmartListAdapter(autoList, activity, 1);
            lv_auto.setAdapter(autoAdapter);
        } else {
            ll_auto.setVisibility(View.VISIBLE);
            autoAdapter = new SmartListAdapter(autoList, activity, 1);
            lv_auto.setAdapter(autoAdapter);
        }

        // The no-data panel appears only when both lv_hand and ll_auto are GONE. Otherwise it is
        // hidden.
        if (lv_hand.getVisibility() == View.GONE && ll_auto.getVisibility() == View.GONE)
            tv_nodata.setVisibility(View.VISIBLE);
        else
            tv_nodata.setVisibility(View.GONE);
    }

    private void initEvent() {
        MyClick myClick = new MyClick();
        iv_cancel.setOnClickListener(myClick);
        rl_security.setOnClickListener(myClick);
        ibtn_add.setOnClickListener(myClick);
        // Reads rb_smart instead of checkedId to decide the tab. Every switch to the log tab sends
        // a mark-all-read request.
        rg_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rb_smart.isChecked()) {
                    ll_smart.setVisibility(View.VISIBLE);
                    ll_log.setVisibility(View.GONE);
                } else {
                    ll_smart.setVisibility(View.GONE);
                    ll_log.setVisibility(View.VISIBLE);
                    checkUnRead();
                }
            }
        });

        // The position maps straight into handList because handAdapter wraps that same list. The
        // automatic list below works the same way.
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

        lv_log.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on msgList being the list the current log adapter shows, including pages
                // appended by load-more.
                UserMsg userMsg = msgList.get(position);
                readMsg(userMsg);
            }
        });

        // A pull-down refresh resets to page 1, so the response replaces the log rather than
        // appending to it.
        refreshLayout_log.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                pageNum = 1;
                getLogData();
            }

            @Override
            public void loadMore() {
                // e.g. on page 3 of 3 this shows a toast and closes the load-more spinner without
                // a request. On page 1 of 3, pageNum becomes 2 and that page is fetched.
                if (pageNum >= msgTotalPage) {
                    Toast.makeText(activity, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    refreshLayout_log.finishLoadMore();
                } else {
                    pageNum += 1;
                    getLogData();
                }
            }
        });
    }

    private void checkUnRead() {
        allRead();
    }

    /**
     * Marks one message read on the server. Only on success does it set the local read status to 1
     * and redraw the list. Failures show a toast and leave the row unchanged.
     */
    private void readMsg(UserMsg userMsg) {
        VolleyHttps.doPost(IpAddress.READ_MSG + "?userMsgId=" + userMsg.getUserMsgId(),
                this.getClass().getName(), activity.getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String json) {
                        userMsg.setReadStatus(1);
                        msgCenterAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String msg) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.upload_data_fail) + msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Marks all of the saved user's messages read on the server. On success it sets status 1 only
     * on messages already loaded into msgList, and the redraw is skipped when nothing is loaded.
     */
    private void allRead() {
        VolleyHttps.doPost(IpAddress.READ_ALL_MSG + "?userId=" + activity.getSavedUser().getUserId(),
                this.getClass().getName(), activity.getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String json) {
                        if (msgList != null && msgList.size() > 0) {
                            for (UserMsg msg : msgList)
                                msg.setReadStatus(1);
                            msgCenterAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.upload_data_fail) + msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Opens the editor with the whole SmartDetail placed in a bundle as a Serializable under the
     * key "smart".
     */
    private void smartClick(SmartDetail smartDetail) {
        Intent intent = new Intent(activity, SmartEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("smart", smartDetail);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Loads the default family's scenes. A family id of 0 shows a toast and sends no request. The
     * finally block dismisses the progress dialog on every exit from this method, including that
     * branch and the two caught exceptions, which are only logged.
     */
    private void getFamilySmart() {
        try {
            activity.setProgress(getResources().getString(R.string.loading));
            int familyId = activity.getDefaultFamilyId();
            if (familyId == 0)
                Toast.makeText(activity, getResources().getString(R.string.no_family), Toast.LENGTH_SHORT).show();
            else {
                String url = IpAddress.GET_FAMILY_SMART + "?familyId=" + familyId;
                VolleyHttps.doGET(url, TAG, activity.getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String json) {
                        SmartDetailList smartDetailList = activity.getgson().fromJson(json, SmartDetailList.class);
                        initListData(smartDetailList);
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            activity.dissmissProgress();
        }
    }

    /**
     * Requests log page pageNum with pageSize rows (e.g. pageNum 3 with size 20 asks for the third
     * page of 20). readStatus and msgType are fixed at 2. This request authenticates with the
     * saved user's token rather than the activity's access token.
     */
    private void getLogData() {
        try {
            activity.setProgress(getResources().getString(R.string.loading));
            User user = activity.getSavedUser();
            String url = IpAddress.GET_USER_MSG_PAGE
                    + "?userId=" + user.getUserId()
                    + "&readStatus=" + 2
                    + "&msgType=" + 2
                    + "&pageNum=" + pageNum
                    + "&pageSize=" + pageSize;
            VolleyHttps.doGET(url, this.getClass().getName(), user.getToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String json) {
                    UserMsgPage userMsgPage = activity.getgson().fromJson(json, UserMsgPage.class);
                    // Refreshed on every successful response, so loadMore always compares against
                    // the latest total.
                    msgTotalPage = userMsgPage.getPages();
                    // Page 1 rebuilds the list through refreshLogData and ends a refresh. Any
                    // later page appends and ends a load-more.
                    if (pageNum == 1) {
                        UsermsgList usermsgList = new UsermsgList();
                        usermsgList.setUsermsgList(userMsgPage.getList());
                        refreshLogData(usermsgList);
                        refreshLayout_log.finishRefresh();
                    } else {
                        List<UserMsg> list = userMsgPage.getList();
                        // Appending needs msgList and msgCenterAdapter from an earlier page-1
                        // load, since later pages are only requested after page 1.
                        msgList.addAll(list);
                        msgCenterAdapter.notifyDataSetChanged();
                        refreshLayout_log.finishLoadMore();
                    }
                }

                @Override
                public void onError(String msg) {
                    // Stepping pageNum back on a failed later page means the next load-more asks
                    // for the same page again. e.g. 2 advanced to 3, failed, and is back to 2.
                    if (pageNum == 1) {
                        refreshLayout_log.finishRefresh();
                    } else {
                        pageNum--;
                        refreshLayout_log.finishLoadMore();
                    }
                    Toast.makeText(activity, activity.getResources().getString(R.string.get_data_fail) + msg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            activity.dissmissProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isshow = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isshow = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {//显示隐藏改变时回调
        super.onHiddenChanged(hidden);
        // Only the transition to visible reloads. It registers for restarts again, refetches
        // scenes, and restarts the log at page 1.
        if (!hidden) {
            activity.setOnMainRestart(this);
            getFamilySmart();
            pageNum = 1;
            getLogData();
        }
    }

    /**
     * Same reload as showing the fragment: the scenes, plus the log from page 1.
     */
    @Override
    public void onMainRestart() {
        getFamilySmart();
        pageNum = 1;
        getLogData();
    }

    /**
     * Handles the security row and the add button. Any other id, including the cancel icon's, does
     * nothing.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.smart_main_security_rl:
                    intent = new Intent(activity, SecurityActivity.class);
                    startActivity(intent);
                    break;
                case R.id.smart_fragment_add:
                    intent = new Intent(activity, SmartAddActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }
}
