/*
 * Shows the current user's families in a pull-to-refresh list, lets a tap make one the default,
 * and passes the whole list to the family management screen. A GET request returns JSON, which
 * Gson parses into allFamily, the list the adapter displays. The list is refilled in place so the
 * adapter keeps the same reference. Data loads when the screen is built, on each pull-down refresh
 * and on each restart.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.ChangeFamilyListAdapter;
import com.smarthome.ys.smarthomeapp.models.FamilyDetail;
import com.smarthome.ys.smarthomeapp.models.FamilyDetailList;
import com.smarthome.ys.smarthomeapp.models.FamilyDetailListObj;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.List;

public class ChangeFamilyActivity extends BaseActivity {

    private LinearLayout ll_cancel;
    private ListView lv_family;
    private Button btn_family;

    /**
     * This is the same list object given to the adapter, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<FamilyDetail> allFamily;
    private ChangeFamilyListAdapter adapter;
    private PullToRefreshLayout refreshLayout;

    /**
     * Key under which the serialized family list goes into the Bundle read by
     * FamilyManageActivity.
     */
    public final static String INTENT_DATA = "data";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_family);
        initView();
    }

    private void initView() {
        ll_cancel = findViewById(R.id.change_family_cancel);
        lv_family = findViewById(R.id.change_family_list);
        btn_family = findViewById(R.id.change_family_btn);

        allFamily = new ArrayList<>();
        adapter = new ChangeFamilyListAdapter(this,allFamily,ChangeFamilyListAdapter.PAGE_FAMILY_CHANGE);
        lv_family.setAdapter(adapter);


        refreshLayout = findViewById(R.id.act_change_family_refresh);

        // Only pull-down refresh is used; loadMore below just closes its indicator.
        refreshLayout.setCanLoadMore(false);

        initEvent();

    }

    private void initEvent() {

        getFamilyData();

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_family.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes straight into allFamily, the list handed to the
                // adapter.
                FamilyDetail f = allFamily.get(position);
                saveDefaultFamily(f.getFamily().getFamilyId(),f.getFamily().getFamilyName());
                // Redraws the rows after the default family has been saved.
                adapter.notifyDataSetChanged();
            }
        });
        btn_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ChangeFamilyActivity.this,FamilyManageActivity.class);
                // The list is wrapped so it can travel through putSerializable; it holds whatever
                // is loaded at tap time, which is empty if no request has completed yet.
                FamilyDetailListObj familyDetailListObj = new FamilyDetailListObj();
                familyDetailListObj.setFamilyDetails(allFamily);
                Bundle data = new Bundle();
                data.putSerializable(INTENT_DATA,familyDetailListObj);
                it.putExtras(data);
                startActivity(it);
            }
        });


        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                getFamilyData();
            }

            @Override
            public void loadMore() {
                refreshLayout.finishLoadMore();
            }
        });

    }

    private void initListData(List<FamilyDetail> familyDetails){
        // Clearing and refilling keeps the adapter's list reference.
        allFamily.clear();
        allFamily.addAll(familyDetails);
        adapter.notifyDataSetChanged();
    }

    private void getFamilyData(){
        // Without a current user a toast is shown and no request is sent.
        if(getCurUser()==null){
            Toast.makeText(this,"未找到当前用户，请重新登录",Toast.LENGTH_SHORT).show();
        }else{
            // The user id goes in as a query parameter, the class name as the request tag, and the
            // user's token with the request.
            VolleyHttps.doGET(IpAddress.USER_FAMILY_DETAIL + "?userId="+getCurUser().getUserId()
                    , getClass().getName()
                    , getCurUser().getToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {

                    try{
                        FamilyDetailList familyDetailList = getgson().fromJson(response,FamilyDetailList.class);
                        List<FamilyDetail> familyDetails = new ArrayList<>();
                        // Owned families come first, then shared ones; for example, 2 owned and 1
                        // shared give 3 rows with the shared one last.
                        familyDetails.addAll(familyDetailList.getFamilyDetailList());
                        familyDetails.addAll(familyDetailList.getSharedFamilyList());
                        initListData(familyDetails);
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        // Runs on success or failure so the refresh spinner always stops after a
                        // response.
                        refreshLayout.finishRefresh();
                    }

                }

                @Override
                public void onError(String e) {
                    refreshLayout.finishRefresh();
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user comes back to this screen, for example from FamilyManageActivity,
        // so changes made there appear.
        getFamilyData();
    }
}
