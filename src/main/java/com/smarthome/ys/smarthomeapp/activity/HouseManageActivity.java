/*
 * Shows the houses of one family in a pull-to-refresh swipe list and lets the family's owner add
 * or delete houses. The family comes from the launching intent; if absent, it is fetched from the
 * server while the list loads with the saved default family id. The list is filled by an HTTP GET
 * whose callback replaces the shared houseList and refreshes the adapter and the empty-page view.
 * canOperate, set by comparing the family's user id with the saved user, gates the add button and
 * the delete menu. The list reloads after each delete and whenever the activity restarts.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.HouseAdapter;
import com.smarthome.ys.smarthomeapp.models.Family;
import com.smarthome.ys.smarthomeapp.models.House;
import com.smarthome.ys.smarthomeapp.models.HouseList;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.List;

public class HouseManageActivity extends BaseActivity {

    /**
     * Extra keys under which the house and the family are passed to HouseAddActivity and
     * HouseDetailActivity.
     */
    public static final String INTENT_HOUSE_INFO="house";
    public static final String INTENT_FAMILY_INFO="family";

    //刷新布局
    private PullToRefreshLayout refreshLayout;
    //侧滑menu
    private SwipeMenuCreator creator;
    //房屋列表view
    private SwipeMenuListView houseListView;
    //数据适配器
    private HouseAdapter houseAdapter;
    //房屋信息列表
    private List<House> houseList;
    //添加按钮
    private Button add_btn;
    //取消按钮
    private ImageView iv_cancel;
    //传递过来的家庭信息
    private Family family;
    //是否能操作
    private boolean canOperate=true;

    private RelativeLayout rl_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_manage);

        getIntentData();
    }

    /**
     * 获取传过来的数据
     */
    private void getIntentData() {
        // The Family object is read from the extra keyed "familyId", not from a numeric id.
        family=(Family)getIntent().getSerializableExtra("familyId");
        if(family==null){
            // The fetch is asynchronous, so initView below runs while family is still null.
            getFamily();
        }else{
            if(family.getUserId()==getSavedUser().getUserId()){
                canOperate=true;
            }else {
                canOperate=false;
            }
        }

        // Called here rather than from onCreate so the view setup sees canOperate already decided
        // for an intent-supplied family.
        initView();
    }

    /**
     * View初始化
     */
    private void initView() {
        houseList=new ArrayList<House>();
        iv_cancel=(ImageView)findViewById(R.id.house_manage_cancel);
        houseListView=(SwipeMenuListView)findViewById(R.id.house_manage_lv);
        add_btn=(Button)findViewById(R.id.house_manage_add);
        rl_nodata=(RelativeLayout)findViewById(R.id.page_no_data);

        // Decided once at setup; a later change of canOperate from getFamily does not reach this
        // call, and the click listener below checks canOperate again.
        if(!canOperate){
            add_btn.setClickable(false);
        }

        houseAdapter=new HouseAdapter(houseList,this);
        houseListView.setAdapter(houseAdapter);

        //创建侧滑菜单
        creatSwipeMenu();
        // The creator must exist before it is set, hence creatSwipeMenu runs first.
        houseListView.setMenuCreator(creator);

        //设置菜单监听器
        onMenuClick(houseListView);

        //获取房屋数据
        getHouseData();

        //初始化事件
        initEvent();
    }

    /**
     * Shows the no-data page when the list is null or empty and hides it otherwise, then redraws
     * the adapter from the shared list.
     */
    private void initData() {
        if(houseList!=null&&houseList.size()>0){
            rl_nodata.setVisibility(View.GONE);
        }else{
            rl_nodata.setVisibility(View.VISIBLE);
        }

        houseAdapter.notifyDataSetChanged();
    }

    private void initEvent() {
        //左上角的关闭键
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //右下角的添加按钮
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!canOperate){
                    Toast.makeText(HouseManageActivity.this,"您不是管理员，不能操作！",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent=new Intent(HouseManageActivity.this,HouseAddActivity.class);
                    intent.putExtra(INTENT_FAMILY_INFO,family);
                    startActivity(intent);
                }
            }
        });

        houseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                House house=houseList.get(position);
                Intent intent=new Intent(HouseManageActivity.this,HouseDetailActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable(INTENT_FAMILY_INFO,family);
                bundle.putSerializable(INTENT_HOUSE_INFO,house);
                // enterType 2 is passed to the detail screen as the way this screen opened it.
                bundle.putInt("enterType",2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void onMenuClick(SwipeMenuListView swipeMenuListView) {
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                final House house=houseList.get(position);
                switch (index){
                    //删除
                    case 0:
                        if(canOperate)
                            showAlertMsg(getResources().getString(R.string.notice), getResources().getString(R.string.confirm_delete_house), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteHouse(house);
                                }
                            });
                        else
                            Toast.makeText(HouseManageActivity.this,"只有管理员才能操作！",Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                // Returning false lets the swipe list close the menu after the tap.
                return false;
            }
        });
    }

    private void creatSwipeMenu() {
        creator=new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem=new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F,0x25)));
                // 50 dp is converted to pixels for this screen's density before being used as the
                // item width.
                deleteItem.setWidth(CommonUtil.dp2px(50,HouseManageActivity.this));
                deleteItem.setIcon(R.mipmap.iv_delete);
                menu.addMenuItem(deleteItem);
            }
        };
    }

    private void getHouseData() {
        int familyId;
        // With no family yet, for example while getFamily is still pending, the saved default
        // family id is used instead.
        if(family==null){
            familyId=getDefaultFamilyId();
        }else{
            familyId=family.getFamilyId();
        }
        String url=IpAddress.GET_HOUSE_LIST + "?familyId="+familyId;
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                HouseList data=getgson().fromJson(response,HouseList.class);
                // The list is cleared and refilled in place because the adapter holds this same
                // List instance; replacing the reference would leave the adapter showing stale
                // data.
                houseList.clear();
                houseList.addAll(data.getHouseList());
                initData();
            }

            @Override
            public void onError(String e) {
            }
        });
    }

    private void deleteHouse(House house) {
        // The delete request is sent as a GET with the house id in the query string.
        String url=IpAddress.DELETE_HOUSE + "?houseId="+house.getHouseId();
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                dismissAlert();
                // On success the whole list is fetched again rather than removing the item
                // locally, so the view matches the server.
                getHouseData();
            }

            @Override
            public void onError(String e) {
                Toast.makeText(HouseManageActivity.this,"删除失败："+e,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getFamily() {
        // A default family id of 0 is treated as none, and then no request is made, leaving family
        // null and canOperate true.
        if(getDefaultFamilyId()!=0){
            String url=IpAddress.GET_FAMILY + "?familyId="+getDefaultFamilyId();
            VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    family=getgson().fromJson(response,Family.class);
                    // Same ownership rule as in getIntentData: only the family's creating user may
                    // operate.
                    if(family.getUserId()==getSavedUser().getUserId()){
                        canOperate=true;
                    }else {
                        canOperate=false;
                    }
                }

                @Override
                public void onError(String e) {

                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on return from the add or detail screens so that changes made there appear in
        // the list.
        getHouseData();
    }
}
