/*
 * Lists the user's families and their pending family invitations, each in its own pull-to-refresh
 * list, and lets the user open a family or create a new one. The family list comes from the
 * launching intent when a FamilyDetailListObj is passed under INTENT_KEY; otherwise it is fetched.
 * The invitation list is always fetched from initView. Both adapters are bound once to
 * familyDetailList and userMsgList, and every later update clears and refills those same list
 * objects and then notifies the adapter. Adding a family posts it to the server and then reloads
 * the family list, and returning to the screen through onRestart reloads it too.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.ChangeFamilyListAdapter;
import com.smarthome.ys.smarthomeapp.adapter.FamilyInvitationAdapter;
import com.smarthome.ys.smarthomeapp.models.Family;
import com.smarthome.ys.smarthomeapp.models.FamilyDetail;
import com.smarthome.ys.smarthomeapp.models.FamilyDetailList;
import com.smarthome.ys.smarthomeapp.models.FamilyDetailListObj;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.models.UserMsg;
import com.smarthome.ys.smarthomeapp.models.UsermsgList;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.ListViewInScroll;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：家庭管理
 */

public class FamilyManageActivity extends BaseActivity {

    private ListViewInScroll lv_family, lv_invitation;
    private ImageView iv_cancel;
    private PullToRefreshLayout family_refresh, msg_refresh;
    /**
     * The adapter holds this same list object, so updates must mutate it rather than assign a new
     * list.
     */
    private List<FamilyDetail> familyDetailList;
    private List<UserMsg> userMsgList;
    private ChangeFamilyListAdapter familyAdapter;
    private FamilyInvitationAdapter familyInvitationAdapter;
    private Button btn_addFamily;
    private Dialog addFamilyDialog;

    /**
     * Extra key under which callers pass a FamilyDetailListObj to skip the initial family fetch.
     */
    public static final String INTENT_KEY = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_manage);
        userMsgList = new ArrayList<>();
        // Must run before initView, because the family adapter is built from familyDetailList,
        // which this sets.
        getBundleData();
        initView();
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A bundle without this object is handled like having no bundle: an empty list is set,
            // then the families are fetched.
            FamilyDetailListObj familyDetailListObj = (FamilyDetailListObj) bundle.getSerializable(INTENT_KEY);
            if (familyDetailListObj != null) {
                familyDetailList = familyDetailListObj.getFamilyDetails();
            } else {
                familyDetailList = new ArrayList<>();
                getFamilyData();
            }
        } else {
            familyDetailList = new ArrayList<>();
            getFamilyData();
        }
    }


    private void initView() {
        lv_family = (ListViewInScroll) findViewById(R.id.family_manage_family);
        lv_invitation = (ListViewInScroll) findViewById(R.id.family_manage_msg);
        iv_cancel = (ImageView) findViewById(R.id.family_manage_cancel);
        familyInvitationAdapter = new FamilyInvitationAdapter(this, userMsgList);
        lv_invitation.setAdapter(familyInvitationAdapter);
        familyAdapter = new ChangeFamilyListAdapter(this, familyDetailList, ChangeFamilyListAdapter.PAGE_FAMILY_MANAGE);
        lv_family.setAdapter(familyAdapter);
        family_refresh = (PullToRefreshLayout) findViewById(R.id.act_family_manage_family_refresh);
        // Load-more is turned off on both lists; only pull-down refresh is used.
        family_refresh.setCanLoadMore(false);
        msg_refresh = (PullToRefreshLayout) findViewById(R.id.act_family_manage_msg_refresh);
        msg_refresh.setCanLoadMore(false);
        btn_addFamily = (Button) findViewById(R.id.family_add_btn);
        getInvationMsg();
        initEvent();
    }

    private void initEvent() {
        // 点击家庭item
        lv_family.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes familyDetailList directly, because the adapter shows
                // that list in the same order.
                FamilyDetail familyDetail = familyDetailList.get(position);
                // 家庭管理 跳转
                Intent intent = new Intent(FamilyManageActivity.this, FamilyManageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", familyDetail);
                // The total count, shared families included, is passed along with the chosen
                // family.
                bundle.putInt("familySize", familyDetailList.size());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // 关闭按钮
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pulling the family list reloads only families; pulling the invitation list reloads both
        // invitations and families through refreshInvitationData.
        family_refresh.setRefreshListener(new BaseRefreshListener() {
            @Override
                        public void refresh() {
                refreshFamily();
            }

            @Override
            public void loadMore() {

            }
        });
        msg_refresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                refreshInvitationData();
            }

            @Override
            public void loadMore() {

            }
        });

        btn_addFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddFamilyDialog();
            }
        });
    }

    /**
     * 添加家庭弹窗
     */
    private void showAddFamilyDialog() {
        // Any dialog still showing is closed before a new one is built, so only one is ever
        // visible.
        if (addFamilyDialog != null && addFamilyDialog.isShowing()) {
            addFamilyDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.family_add_dialog, null);
        final EditText et_name = (EditText) view.findViewById(R.id.add_family_name_et);
        Button btn_dismiss = (Button) view.findViewById(R.id.add_family_name_dismiss);
        Button btn_save = (Button) view.findViewById(R.id.add_family_name_save);
        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addFamilyDialog != null && addFamilyDialog.isShowing()) {
                    addFamilyDialog.dismiss();
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et_name.getText().toString();
                // TextUtils.isEmpty checks only length, so a name made only of spaces passes this
                // check.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(FamilyManageActivity.this, getResources().getString(R.string.family_name_not_null), Toast.LENGTH_SHORT).show();
                } else {
                    // The new family gets the entered name, the current user's id and fixed
                    // province, city and district strings.
                    Family family = new Family();
                    family.setFamilyName(name);
                    family.setUserId(getCurUser().getUserId());
                    family.setFamilyProvince("四川省");
                    family.setFamilyCity("成都市");
                    family.setFamilyDistrict("高新区");
                    addFamily(family);
                }
            }
        });
        // A fresh Dialog is made on each call, with a width of 300 dp converted to pixels for the
        // current screen.
        addFamilyDialog = new Dialog(this);
        showDialog(this, addFamilyDialog, view, CommonUtil.dp2px(300, this), 0, true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Families are reloaded whenever the activity comes back from being stopped, for example
        // after returning from the family detail screen.
        getFamilyData();
    }

    /**
     * 初始化邀请数据
     */
    private void initMsgData(UsermsgList usermsgList) {
        // A null, missing or empty response clears the list, so old invitations do not stay on
        // screen.
        if (usermsgList == null || usermsgList.getUsermsgList() == null || usermsgList.getUsermsgList().size() <= 0) {
            userMsgList.clear();
            familyInvitationAdapter.notifyDataSetChanged();
        } else {
            userMsgList.clear();
            userMsgList.addAll(usermsgList.getUsermsgList());
            familyInvitationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化家庭数据
     */
    private void initFamilyData(List<FamilyDetail> list) {
        // Clears and refills the adapter's own list in place, then tells the adapter to redraw.
        familyDetailList.clear();
        familyDetailList.addAll(list);
        familyAdapter.notifyDataSetChanged();
    }


    /**
     * 刷新邀请数据
     */
    public void refreshInvitationData() {
        getInvationMsg();
        getFamilyData();
    }

    /**
     * 刷新家庭数据
     */
    public void refreshFamily() {
        getFamilyData();
    }


    /**
     * 获取邀请数据
     */
    private void getInvationMsg() {
        User user = getSavedUser();
        // The user id and fixed read-status and message-type filters are sent as query parameters,
        // and the saved user's token authorises the call.
        String url = IpAddress.FAMILY_INVITATION + "?userId=" + user.getUserId() + "&readStatus=0&msgType=1";
        VolleyHttps.doGET(url, this.getClass().getName(), user.getToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                dissmissProgress();
                // A parse failure is only logged; finally stops the refresh spinner on success and
                // failure alike, and onError stops it too.
                try {
                    UsermsgList usermsgList = getgson().fromJson(str, UsermsgList.class);
                    initMsgData(usermsgList);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    msg_refresh.finishRefresh();
                }

            }

            @Override
            public void onError(String error) {
                msg_refresh.finishRefresh();
            }
        });
    }

    /**
     * 获取家庭数据
     */
    private void getFamilyData() {
        String url = IpAddress.USER_FAMILY_DETAIL + "?userId=" + getCurUser().getUserId();
        VolleyHttps.doGET(url, this.getClass().getName(), getCurUser().getToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                try {
                    dissmissProgress();
                    // Owned families come first and shared families follow, so with 2 owned and 1
                    // shared, positions 0 and 1 are owned and position 2 is shared.
                    FamilyDetailList familyDetailListObj = getgson().fromJson(str, FamilyDetailList.class);
                    List<FamilyDetail> familyDetailListLocal = new ArrayList<>();
                    familyDetailListLocal.addAll(familyDetailListObj.getFamilyDetailList());
                    familyDetailListLocal.addAll(familyDetailListObj.getSharedFamilyList());
                    initFamilyData(familyDetailListLocal);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    family_refresh.finishRefresh();
                }
            }

            @Override
            public void onError(String error) {
                family_refresh.finishRefresh();
            }
        });
    }


    /**
     * 添加家庭
     */
    private void addFamily(Family family) {
        try {
            // The family is turned into a JSON string by Gson, then into an org.json object for
            // the POST body; a JSONException skips the request.
            JSONObject jsonObject = new JSONObject(getgson().toJson(family));
            VolleyHttps.doPOST_Json(IpAddress.FAMILY_ADD, jsonObject, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String str) {
                    // The returned family is parsed but not used further; the list is simply
                    // reloaded from the server.
                    Family familyNew = getgson().fromJson(str, Family.class);
                    getFamilyData();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(FamilyManageActivity.this, getResources().getString(R.string.upload_data_fail) + error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The dialog closes as soon as the request is sent or the JSON step fails, without
            // waiting for the server; the result appears later as a reloaded list or an error
            // toast.
            if (addFamilyDialog != null) {
                addFamilyDialog.dismiss();
            }

        }
    }
}
