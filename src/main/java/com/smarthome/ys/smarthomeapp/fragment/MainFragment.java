/*
 * Builds the home screen for the current default family: it loads that family's main-page data,
 * turns it into three pager pages, and also shows weather, PM2.5 and the one-key security state.
 * The three pages list every device, devices grouped by room, and devices grouped by type.
 * getFamilyDevice stores the response in appMainData, and the three page builders read it and
 * append their views to pageViews in the order device, house, type, so pager indexes 0, 1 and 2
 * match the three toolbar tabs. MainActivity supplies the user, token, default family id and Gson
 * parser, and calls back here on restart and on device-control results; NotifycationReceiver calls
 * back when security changes. Control results pass through a Handler that shows toasts and reloads
 * the data, while securityStatus is shared by the security fetch, the toggle requests and the icon
 * refresh.
 */
package com.smarthome.ys.smarthomeapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.activity.CameraDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.ChangeFamilyActivity;
import com.smarthome.ys.smarthomeapp.activity.CurtainDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.ElectricDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.ExecuteDeviceDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.FamilyManageActivity;
import com.smarthome.ys.smarthomeapp.activity.HouseDeviceActivity;
import com.smarthome.ys.smarthomeapp.activity.HouseManageActivity;
import com.smarthome.ys.smarthomeapp.activity.LightDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.NetDeviceDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.RainDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.TypeDeviceActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.DeviceAddActivity;
import com.smarthome.ys.smarthomeapp.adapter.MainDeviceAdapter;
import com.smarthome.ys.smarthomeapp.adapter.MainFragmentPagerAdapter;
import com.smarthome.ys.smarthomeapp.adapter.MainHousePageAdapter;
import com.smarthome.ys.smarthomeapp.adapter.MainTypeListAdapter;
import com.smarthome.ys.smarthomeapp.adapter.SecuritySetWindowAdapter;
import com.smarthome.ys.smarthomeapp.models.AppMain;
import com.smarthome.ys.smarthomeapp.models.Devicetype;
import com.smarthome.ys.smarthomeapp.models.Family;
import com.smarthome.ys.smarthomeapp.models.FamilyHouseDeviceList;
import com.smarthome.ys.smarthomeapp.models.House;
import com.smarthome.ys.smarthomeapp.models.MainHouseDevice;
import com.smarthome.ys.smarthomeapp.models.MainTypeDevice;
import com.smarthome.ys.smarthomeapp.models.Onekeysecurity;
import com.smarthome.ys.smarthomeapp.models.SecurityDetail;
import com.smarthome.ys.smarthomeapp.models.SetSecurity;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.models.UserAllFamily;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.noyify.NotifycationReceiver;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.FastControlNotificationUtils;
import com.smarthome.ys.smarthomeapp.utils.MQTTManager;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import interfaces.heweather.com.interfacesmodule.bean.Code;
import interfaces.heweather.com.interfacesmodule.bean.Lang;
import interfaces.heweather.com.interfacesmodule.bean.Unit;
import interfaces.heweather.com.interfacesmodule.bean.air.now.AirNow;
import interfaces.heweather.com.interfacesmodule.bean.air.now.AirNowCity;
import interfaces.heweather.com.interfacesmodule.bean.weather.now.Now;
import interfaces.heweather.com.interfacesmodule.bean.weather.now.NowBase;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the activity's restart and control callbacks and the receiver's security callback;
 * onCreate casts the host to MainActivity, so hosting it in any other activity fails there with a
 * ClassCastException.
 */
public class MainFragment extends Fragment implements MainActivity.onMainActivityRestart, MainActivity.OnControlCallBack, NotifycationReceiver.OnSecuritySet {

    private String TAG = "MainFragment";

    private TextView tv_family;
    private TextView tv_tmp;
    private TextView tv_weather;
    private TextView tv_pm25;
    private ViewPager pager;
    /**
     * Fixed city name passed to both weather requests in getWeather; the fragment never changes
     * it.
     */
    private String city_name = "chengdu";
    private Dialog windowSelectDialog;
    //设备列表滚动状态
    Parcelable deviceGridState;

    //弹窗选择安防设备
    SecuritySetWindowAdapter securitySetWindowAdapter;
    /**
     * Refilled on each one-key security tap with the family's deviceType 2 devices, and shown in
     * the selection dialog.
     */
    List<UserDeviceDetail> userWindows = new ArrayList<>();  //家庭用户下所有窗的信息
    /**
     * Holds the ids picked in the dialog as strings, so toggling uses contains and remove on
     * String values and the submit button parses them back to Integer.
     */
    List<String> selectedWindowId = new ArrayList<>();  //选择控制的设备id列表

    /**
     * Pager page last chosen, 0 device, 1 house, 2 type; it is reapplied after the adapter is
     * rebuilt and in onResume so a reload keeps the user on the same tab.
     */
    private int selectIndex = 0;

    /**
     * 0 means no default family; this copy is read from the activity in initData and set again in
     * initFamily, and the add-device check relies on it.
     */
    private int defaultFamilyId;
    private User curUser;
    private MainFragmentPagerAdapter pagerAdapter;
    private List<View> pageViews;
    /**
     * Set only by getFamily; the add-device button treats null or empty as having no family when
     * defaultFamilyId is also 0.
     */
    private List<Family> userFamily;  //用户家庭
    /**
     * Created in initDevicePage and handed to MainDeviceAdapter, so initDeviceData refills this
     * same list for the adapter to see the change; the security tap also filters it for windows.
     */
    private List<UserDeviceDetail> userDeviceDetails;  //家庭的用户设备
    private List<MainTypeDevice> mainTypeDeviceList;   //类型设备列表
    private MainDeviceAdapter mainDeviceAdapter;
    /**
     * Pull-to-refresh wrapper around the device grid; it stays null until the first device page is
     * built, hence the null checks before finishRefresh.
     */
    private PullToRefreshLayout deviceFreshView;   //用户设备刷新view
    private TextView page_device;
    private TextView page_house;
    private TextView page_type;
    private RelativeLayout yijiananfang;
    private  ImageView yijiananfang_icon;  //一键安防图标

    //家庭首页数据
    private AppMain appMainData;

    //定义接收事件的lv
    ListView lv_house;
    ListView lv_type;
    GridView deviceGrid;

    //家庭下所有房屋设备列表
    List<MainHouseDevice> houseDeviceList;
    private ImageView iv_addDevice;  //添加设备按钮
    /**
     * msgId of the last type 7 push handled without a pending control; a push that repeats it is
     * logged and skipped.
     */
    private int savedMsgId = 0;  //保存消息id防止重复刷新

    /**
     * Returns a new fragment with no arguments set; param1 and param2 are not stored anywhere.
     */
    public static MainFragment newInstance(String param1, String param2) {
        MainFragment fragment = new MainFragment();
        return fragment;
    }
    public MQTTManager mqttManager;
    private MainActivity activity;
    /**
     * Id of the device whose control result is awaited, -1 when none; static, so it is shared by
     * every instance and set from outside this class, and mainControlCallBack compares pushed ids
     * against it.
     */
    public static int controlDeviceId;   //保存要进行控制的设备
    /**
     * True from onResume until onStop; used to show the no-data toast only while the fragment is
     * on screen.
     */
    public static boolean isshow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        curUser = activity.getCurUser();
        pageViews = new ArrayList<>();
        // Registers for restart and control callbacks and for security changes; onHiddenChanged
        // registers the first two again.
        activity.setOnMainRestart(this);
        activity.setControlCallBack(this);
        NotifycationReceiver.setOnSecuritySet(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        tv_family = view.findViewById(R.id.main_family_tv);
        tv_tmp = view.findViewById(R.id.main_wendu_tv);
        tv_weather = view.findViewById(R.id.main_tianqi_tv);
        tv_pm25 = view.findViewById(R.id.main_pm25_tv);
        iv_addDevice = view.findViewById(R.id.main_device_add);
        pager = view.findViewById(R.id.main_fragment_pager);
        yijiananfang = view.findViewById(R.id.yijiananfang);
        yijiananfang_icon=view.findViewById(R.id.yijiananfang_icon);
        // A limit of 3 keeps all three pages alive, so switching tabs never destroys a page and
        // its list position.
        pager.setOffscreenPageLimit(3);
        pager.requestFocus();
        pager.setFocusable(true);
        pager.setFocusableInTouchMode(true);
        page_device = view.findViewById(R.id.main_page_device);
        // The device tab starts highlighted, matching the default selectIndex of 0.
        page_device.setTextColor(getResources().getColor(R.color.white));
        page_house = view.findViewById(R.id.main_page_house);
        page_type = view.findViewById(R.id.main_page_type);
        // Clears any pending control each time the view is created, so an old id cannot match a
        // new result.
        controlDeviceId = -1;

        //获取安防状态
        getSecurityData();
        getWeather();
        initData();
        initEvent();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        System.out.println("--------->main onAttach");
        // Cleared on attach and set in onDetach; the weather callbacks check it before touching
        // views or showing toasts.
        isDetach = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment becomes visible again it registers once more as the activity's restart
        // and control listener, so those callbacks reach this fragment while it is shown.
        if (!hidden){
            activity.setOnMainRestart(this);
            activity.setControlCallBack(this);
        }
    }

    /**
     * Chooses between picking a family and loading the default one; the label gets a trailing " >"
     * in both cases through initFamily or directly.
     */
    private void initData() {

        defaultFamilyId = activity.getDefaultFamilyId();
        // With no saved default, getFamily picks the first own or shared family; otherwise the
        // saved name is shown and its data requested at once.
        if (defaultFamilyId == 0){
            //没有默认家庭 , 获取用户下所有家庭 取第一个设为默认 . 如果没有家庭显示暂无家庭
            getFamily();
        }else {
            tv_family.setText(activity.getDefaultFamilyName() + " >");
            getFamilyDevice(activity.getDefaultFamilyId());
        }
    }

    private void initDevicePage() {
        // Builds page 0, the grid of every user device, from appMainData.
        View view = LayoutInflater.from(activity).inflate(R.layout.main_fragment_device_grid, null);  //设备首页
        deviceGrid = view.findViewById(R.id.main_device_grid);
        RelativeLayout rl_noData = view.findViewById(R.id.main_device_no_data);
        RelativeLayout noData=view.findViewById(R.id.main_page_no_data);
        // main_page_no_data is made visible on every build; only rl_noData below depends on
        // whether devices exist.
        noData.setVisibility(View.VISIBLE);

        userDeviceDetails = new ArrayList<>();
        // Copies the response's devices into a list owned by this fragment, which the adapter and
        // click handler share.
        userDeviceDetails.addAll(appMainData.getUserDeviceDetails());

        if (userDeviceDetails != null && userDeviceDetails.size() > 0){
            rl_noData.setVisibility(View.GONE);  //有设备
        }else {
            rl_noData.setVisibility(View.VISIBLE);  //没有数据
        }

        //网关设备按用户设备id关联其udp信息
        for (UserDeviceDetail ud : userDeviceDetails) {
            Userdevice userdevice = ud.getUserdevice();
            if (userdevice != null) {
                Integer deviceType = userdevice.getDeviceType();
                if (deviceType != null && 1 == deviceType.intValue()) {
                    String productCode = userdevice.getProductCode();
                    if (BaseActivity.netUdpMap.containsKey(productCode)) {
                        BaseActivity.netUdpMap.put(""+userdevice.getUserDeviceId(), BaseActivity.netUdpMap.get(productCode));
                    }
                }
            }

        }
        mainDeviceAdapter = new MainDeviceAdapter(userDeviceDetails, activity);
        deviceGrid.setAdapter(mainDeviceAdapter);
        deviceFreshView = view.findViewById(R.id.main_device_grid_refresh);

        //设置上拉刷新下拉刷新功能
        deviceFreshView.setCanLoadMore(false);

        //保存滚动状态
        deviceGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView,int scrollState){
                deviceGridState = deviceGrid.onSaveInstanceState();
            }
            @Override
            public void onScroll (AbsListView absListView,int firstVisibleItem,
                                  int visibleItemCount,int totalItemCount){}
        });
        // A pull-down reloads the whole main page, which rebuilds all three pages, not only the
        // grid.
        deviceFreshView.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                //需要额外数据 , 单独请求家庭设备列表数据
                getFamilyDevice(activity.getDefaultFamilyId());
            }

            @Override
            public void loadMore() {
            }
        });

        //设备点击
        deviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into userDeviceDetails because the adapter was built
                // on that same list.
                UserDeviceDetail userDeviceDetail = userDeviceDetails.get(position);
                Integer deviceType = userDeviceDetail.getUserdevice().getDeviceType();

                // deviceType picks the detail screen: 1 gateway, 6 camera, 2 sub-device, 7
                // curtain, 8 light, 9 sensor; each screen receives the device under the
                // "deviceInfo" extra, and any other type opens nothing.
                if (deviceType == 1){  //网关设备
                    Intent intent = new Intent(activity, NetDeviceDetailActivity.class);
                    intent.putExtra("deviceInfo",userDeviceDetail);
                    startActivity(intent);
                }else if (deviceType == 6){  //摄像头
                    Intent intent = new Intent(activity, CameraDetailActivity.class);
                    intent.putExtra("deviceInfo",userDeviceDetail);
                    startActivity(intent);
                }else if (deviceType == 2){  //子设备
                    Intent intent = new Intent(activity, ExecuteDeviceDetailActivity.class);
                    intent.putExtra("deviceInfo",userDeviceDetail);
                    startActivity(intent);
                }else if (deviceType == 7) {  //窗帘
                    Intent intent = new Intent(activity, CurtainDetailActivity.class);
                    intent.putExtra("deviceInfo",userDeviceDetail);
                    startActivity(intent);
                }else if (deviceType == 8) {  //灯光
                    Intent intent = new Intent(activity, LightDetailActivity.class);
                    intent.putExtra("deviceInfo",userDeviceDetail);
                    startActivity(intent);
                }else if (deviceType == 9) {  //传感器 , 根据判断显示不同界面
                    // Sensors split further by model id: 12 opens the electricity screen, 13 the
                    // rain screen, and other models open nothing.
                    Integer deviceModelId = userDeviceDetail.getUserdevice().getDeviceModelId();
                    if (deviceModelId == 12){
                        //电量传感器
                        Intent intent = new Intent(activity, ElectricDetailActivity.class);
                        intent.putExtra("deviceInfo",userDeviceDetail);
                        startActivity(intent);
                    }else if (deviceModelId == 13) {
                        //雨水传感器
                        Intent intent = new Intent(activity, RainDetailActivity.class);
                        intent.putExtra("deviceInfo",userDeviceDetail);
                        startActivity(intent);

                    }
                }
            }
        });

        // Ends any running pull-to-refresh animation once the grid has its new data.
        if (deviceFreshView != null){
            deviceFreshView.finishRefresh();
        }
        // Added first, so the device page is pager index 0.
        pageViews.add(view);

        //设置页面恢复
        if(deviceGridState!=null)
        {
            deviceGrid.onRestoreInstanceState(deviceGridState);
        }
    }

    //是否已经分离 , 分离后不走后续代码
    boolean isDetach = false;
    /**
     * Builds page 1, a list of rooms each holding the devices whose houseId matches that room.
     */
    private void initHousePage() {
        View view = LayoutInflater.from(activity).inflate(R.layout.main_fragment_house_device_layout, null); //房屋首页
        lv_house = view.findViewById(R.id.main_frtagment_house_device_lv);
        Button btn_houseManage = view.findViewById(R.id.main_fragmnet_house_page_manage_btn);
        RelativeLayout rl_noData = view.findViewById(R.id.main_house_device_no_data);
        RelativeLayout noData=view.findViewById(R.id.main_page_no_data);
        noData.setVisibility( View.VISIBLE);

        //查询出首页所有的房间数据 , 根据房间id去设备列表中匹配相同的Id
        List<House> houseList = appMainData.getHouseList();
        List<UserDeviceDetail> userDeviceDetailList = new ArrayList<>();
        userDeviceDetailList.addAll(appMainData.getUserDeviceDetails());
        List<UserDeviceDetail> noHouseDevice = new ArrayList<>();
        houseDeviceList = new ArrayList<>();

        //取出所有houseId==null的设备
        for (UserDeviceDetail ud : userDeviceDetailList) {
            Userdevice userdevice = ud.getUserdevice();
            Integer deviceHouseId = userdevice.getHouseId();
            if (deviceHouseId == null){
                noHouseDevice.add(ud);
            }
        }
        //从主列表中删除 null房子id设备
        userDeviceDetailList.removeAll(noHouseDevice);

        //按房间分组设备
        for (House h : houseList) {
            MainHouseDevice mainHouseDevice = new MainHouseDevice();
            mainHouseDevice.setHouse(h);
            List<UserDeviceDetail> curHouseDevices = new ArrayList<>();

            //当前房间id
            int houseId = h.getHouseId();
            for (UserDeviceDetail ud : userDeviceDetailList) {
                // Integer compared with int unboxes, so this is a numeric comparison.
                if (ud.getUserdevice().getHouseId() == houseId){
                    curHouseDevices.add(ud);
                }
            }
            mainHouseDevice.setUserDeviceDetailList(curHouseDevices);
            houseDeviceList.add(mainHouseDevice);
        }

        //无房间则显示空视图
        if (houseDeviceList != null && houseDeviceList.size() > 0){
            rl_noData.setVisibility(View.GONE);
        }else {
            rl_noData.setVisibility(View.VISIBLE);
        }
        MainHousePageAdapter mainHousePageAdapter = new MainHousePageAdapter(activity, houseDeviceList);
        lv_house.setAdapter(mainHousePageAdapter);

        //设置lv点击事件 ,  从房子列表点击房屋 . 显示该房屋下的所有设备
        lv_house.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainHouseDevice mainHouseDevice = houseDeviceList.get(position);
                Intent intent = new Intent(activity, HouseDeviceActivity.class);
                // Passes the whole room group, room and devices, to the room screen under
                // "houseDevice".
                intent.putExtra("houseDevice",mainHouseDevice);
                startActivity(intent);
            }
        });


        //跳转到房间管理
        btn_houseManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HouseManageActivity.class);
                startActivity(intent);
            }
        });

        // Records the first visible row only when scrolling stops, and the next rebuild scrolls
        // back to it.
        lv_house.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    houseScrollPos = lv_house.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // -1 means the list was never scrolled, so the default top position is kept.
        if (houseScrollPos != -1){
            lv_house.setSelection(houseScrollPos);
        }
        // Added second, so the room page is pager index 1.
        pageViews.add(view);
    }

    /**
     * First visible rows saved for the room and type lists, -1 until the user scrolls.
     */
    int houseScrollPos = -1;
    int typeScrollPos = -1;

    /**
     * Builds page 2, one entry per device type that has at least one device, with its count and
     * devices.
     */
    private void initTypePage() {
        View view = LayoutInflater.from(activity).inflate(R.layout.main_fragment_type_page, null);  //设备类型首页页
        lv_type = view.findViewById(R.id.main_frtagment_type_lv);
        RelativeLayout rl_noData = view.findViewById(R.id.main_type_device_no_data);
        RelativeLayout noData=view.findViewById(R.id.main_page_no_data);
        noData.setVisibility( View.VISIBLE);
        List<UserDeviceDetail> userDeviceDetailList = new ArrayList<>();
        userDeviceDetailList.addAll(appMainData.getUserDeviceDetails());
        mainTypeDeviceList = new ArrayList<>();
        int count = 0;  //统计同种类型设备数量
        List<Devicetype> devicetypeList = appMainData.getDevicetypeList();
        //设备类型数据获取 , 用户设备中遍历出所有同type设备id , 并计算出数量
        for (Devicetype dt : devicetypeList) {
            Integer deviceTypeId = dt.getDeviceTypeId();  //设备类型id
            MainTypeDevice mainTypeDevice = new MainTypeDevice();
            mainTypeDevice.setDevicetype(dt);
            // Reset per type so each count covers only that type.
            count = 0;
            List<UserDeviceDetail> userDeviceDetails = new ArrayList<>();
            for (UserDeviceDetail ud : userDeviceDetailList) {
                if (deviceTypeId.intValue() == ud.getUserdevice().getDeviceType().intValue()) {
                    count++;
                    userDeviceDetails.add(ud);
                }
            }
            //种类无设备直接跳过
            if (count != 0) {
                mainTypeDevice.setDeviceNum(count);
                mainTypeDevice.setUserDeviceDetailList(userDeviceDetails);
                mainTypeDeviceList.add(mainTypeDevice);
            }
        }
        //无设备则显示空视图
        if (mainTypeDeviceList != null && mainTypeDeviceList.size() > 0){
            rl_noData.setVisibility(View.GONE);
        }else {
            rl_noData.setVisibility(View.VISIBLE);
        }
        MainTypeListAdapter mainTypeListAdapter = new MainTypeListAdapter(activity, mainTypeDeviceList);
        lv_type.setAdapter(mainTypeListAdapter);

        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, TypeDeviceActivity.class);
                MainTypeDevice mainTypeDevice = mainTypeDeviceList.get(position);
                // Sends the type entry with its devices to the type screen under "typeDevice".
                intent.putExtra("typeDevice",mainTypeDevice);
                startActivity(intent);
            }
        });

        lv_type.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    typeScrollPos = lv_type.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        if (typeScrollPos != -1){
            lv_type.setSelection(typeScrollPos);
        }
        // Added third, so the type page is pager index 2.
        pageViews.add(view);
    }

    /**
     * Wires the family label, the add button, the pager, the three tabs and the security button;
     * runs once per view creation.
     */
    private void initEvent() {
        tv_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no default family the label opens family management; otherwise it opens the
                // family-switching screen.
                if (activity.getDefaultFamilyId() == 0){
                    //跳转家庭管理
                    Intent intent = new Intent(activity, FamilyManageActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(activity, ChangeFamilyActivity.class);
                    startActivity(intent);
                }
            }
        });

        //添加设备点击事件
        iv_addDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a device needs, in this order, a family, loaded main-page data, and at
                // least one room in that family; each missing step gives its own toast.
                if (defaultFamilyId == 0 && (userFamily == null || userFamily.size()<=0)) {
                    //无家庭
                    Toast.makeText(activity, "暂无家庭，请先创建家庭", Toast.LENGTH_SHORT).show();
                }else {
                    if (appMainData == null){
                        Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
                    }else {
                        //判断是否有房间 ， 有房间则跳转添加设备页 ， 无房间则提示创建房间
                        List<House> houseList = appMainData.getHouseList();
                        if (houseList != null && houseList.size()>0){
                            Intent intent = new Intent(activity, DeviceAddActivity.class);
                            startActivity(intent);
                        }else {
                            Toast.makeText(activity, "该家庭暂无房间，请先创建房间", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the page so rebuilds and onResume return to it, then whites out the
                // chosen tab and greys the other two.
                selectIndex = position;
                switch (position) {
                    case 0:
                        page_device.setTextColor(activity.getResources().getColor(R.color.white));
                        page_house.setTextColor(activity.getResources().getColor(R.color.toolbar_normal));
                        page_type.setTextColor(activity.getResources().getColor(R.color.toolbar_normal));
                        break;
                    case 1:
                        page_device.setTextColor(activity.getResources().getColor(R.color.toolbar_normal));
                        page_house.setTextColor(activity.getResources().getColor(R.color.white));
                        page_type.setTextColor(activity.getResources().getColor(R.color.toolbar_normal));
                        break;
                    case 2:
                        page_device.setTextColor(activity.getResources().getColor(R.color.toolbar_normal));
                        page_house.setTextColor(activity.getResources().getColor(R.color.toolbar_normal));
                        page_type.setTextColor(activity.getResources().getColor(R.color.white));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // One listener serves all three tabs and switches on the clicked view's id.
        ToolBarClickEvent clickEvent = new ToolBarClickEvent();
        page_device.setOnClickListener(clickEvent);
        page_house.setOnClickListener(clickEvent);
        page_type.setOnClickListener(clickEvent);
        //一键安防
        yijiananfang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //开启关闭安防 . 将安防状态保存在本地
                //如果没有开启安防 . 提示选择窗控制 . 全部关闭或者部分选择关闭
                if (securityStatus == 0){
                    //没开启安防 . 判断有没有窗可控制 . 如果有窗则弹框选择窗控制
                    //从用户设备中筛选出所有窗户数据
                    userWindows.clear();
                    if (userDeviceDetails != null && userDeviceDetails.size()>0){
                        for (UserDeviceDetail ud : userDeviceDetails) {
                            Integer deviceType = ud.getUserdevice().getDeviceType();
                            if (deviceType != null && deviceType == 2) {
                                userWindows.add(ud);
                            }
                        }
                    }
                    if (userWindows != null && userWindows.size() >0){
                        showSelectWindow();
                    }else {
                        setSecurity();
                    }
                }else {
                    setSecurity();
                }
            }
        });
    }

    //显示安防控制窗
    private void showSelectWindow() {

        // Clears the last selection so each dialog opens with nothing picked, and closes an older
        // dialog that is still showing.
        selectedWindowId.clear();
        if (windowSelectDialog != null && windowSelectDialog.isShowing()) {
            windowSelectDialog.dismiss();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.main_security_select_window_dialog, null);
        ListView lv_window = view.findViewById(R.id.main_security_window_lv);
        Button btn_all = view.findViewById(R.id.main_security_window_all_close);  //全部关闭
        // The adapter gets the same selectedWindowId list, so after a toggle notifyDataSetChanged
        // redraws the picks.
        securitySetWindowAdapter = new SecuritySetWindowAdapter(activity, userWindows, selectedWindowId);
        lv_window.setAdapter(securitySetWindowAdapter);
        lv_window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                UserDeviceDetail curDevice = userWindows.get(position);
                int userDeviceId = curDevice.getUserdevice().getUserDeviceId();
                // Toggles the id as a string: a first tap on device 42 adds "42", a second tap
                // removes it.
                if (selectedWindowId.contains("" + userDeviceId)) {
                    selectedWindowId.remove("" + userDeviceId);
                } else {
                    selectedWindowId.add("" + userDeviceId);
                }
                securitySetWindowAdapter.notifyDataSetChanged();
            }
        });
        Button btn_submit = view.findViewById(R.id.main_security_window_submit);  //提交
        // Toggles security for the family with no device list, then closes the dialog.
        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用全部关闭安防窗户方法
                setSecurity();
                if (windowSelectDialog != null && windowSelectDialog.isShowing()) {
                    windowSelectDialog.dismiss();
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the picked string ids back to integers; if nothing was picked an empty
                // list is sent.
                List<Integer> ids = new ArrayList<>();
                for (String idStr : selectedWindowId) {
                    ids.add(Integer.parseInt(idStr));
                }
                setSecurityWithDevice(ids);
                if (windowSelectDialog != null && windowSelectDialog.isShowing()) {
                    windowSelectDialog.dismiss();
                }
            }
        });

        windowSelectDialog = new Dialog(activity);
        // Shows the dialog 300 dp wide through the activity's own helper.
        activity.showDialog(activity, windowSelectDialog, view, CommonUtil.dp2px(300, activity), 0, true);
    }

    @Override
    public void mainControlCallBack(String data, int errorCode, int type, int msgId) {
        System.out.println("------------->mainfragment get call back");
        //设备控制结果
        if (type == 4) {
            if (errorCode == 0) {
                // The success toast appears only when the device in the result is the one stored
                // in controlDeviceId; a failure toast shows for any device.
                UserDeviceDetail pushDetail = activity.getgson().fromJson(data, UserDeviceDetail.class);
                if (pushDetail != null) {
                    Userdevice userdevice = pushDetail.getUserdevice();
                    if (userdevice != null) {
                        Integer userDeviceId = userdevice.getUserDeviceId();
                        if (userDeviceId!=null&&userDeviceId == controlDeviceId) {
                            Toast.makeText(activity, "命令下发成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                Toast.makeText(activity, "控制失败：errorCode=" + errorCode, Toast.LENGTH_SHORT).show();
            }
        }
        //更新数据包 , 设备状态变化导致
        else if (type == 7) {
            // With a control pending, the state update counts as its result: the pending id is
            // cleared and the error code, 0 on success, goes to the handler.
            if (controlDeviceId != -1) {
                controlDeviceId = -1;
                if (errorCode == 0) {
                    sendHandler(0);
                } else {
                    sendHandler(errorCode);
                }
            } else {
                // Without a pending control the update came from elsewhere: a repeated msgId is
                // skipped, otherwise the device is parsed and, if it belongs to the default
                // family, code 2 asks the handler to reload quietly.
                if (savedMsgId == msgId) {
                    System.out.println("---->重复消息：" + msgId);
                } else {
                    savedMsgId = msgId;
                    //需要更新家庭设备和房间设备数据
                    Userdevice userdevice = activity.getgson().fromJson(data, Userdevice.class);
                    if (userdevice != null) {
                        Integer familyId = userdevice.getFamilyId();
                        if (familyId != null) {
                            if (familyId == activity.getDefaultFamilyId()) {
                                //更新首页
                                sendHandler(2);
                            }
                        }
                    }
                }
            }
        } else if (type == -1) {
            if (errorCode == 0) {
                Toast.makeText(activity, "TCP命令下发成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "TCP命令下发失败：errorCode=" + errorCode, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts at the front of the queue so a result is handled before messages already waiting.
     */
    private void sendHandler(int result) {
        Message msg = new Message();
        msg.arg1 = result;
        hanler.sendMessageAtFrontOfQueue(msg);
    }

    @Override
    public void onSecurityChanged() {
        System.out.println("---------->main onSecurityChanged");
        //获取安防状态
        getSecurityData();
    }

    /**
     * Handler codes: 0 shows success and reloads, 1 reports empty data, 2 reloads without a toast,
     * and any other value is shown as an error code.
     */
    Handler hanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int result = msg.arg1;
            // Every message clears the pending control, whatever its code.
            controlDeviceId = -1;

            if (result == 0) {
                Toast.makeText(activity, "控制成功", Toast.LENGTH_SHORT).show();
                //从新获取设备状态
                getFamilyDevice(activity.getDefaultFamilyId());
            } else if (result == 1) {
                Toast.makeText(activity, "控制失败,返回数据为空", Toast.LENGTH_SHORT).show();
            } else if (result == 2) {
                System.out.println("------->设备刷新数据");
                //需要更新设备列表状态
                getFamilyDevice(activity.getDefaultFamilyId());
            } else {
                Toast.makeText(activity, "控制失败,errorCode=" + result, Toast.LENGTH_SHORT).show();
            }
        }
    };

    //初始化家庭
    private void initFamily(Family family) {
        tv_family.setText(family.getFamilyName() + " >");
        //先缓存本地供下一次次直接使用
        activity.saveDefaultFamily(family.getFamilyId(), family.getFamilyName());
        defaultFamilyId = family.getFamilyId();
        getSecurityData();
        //家庭有了且已经选择到默认家庭 , 则需要在获取该家庭的所有用户设备列表和房间设备列表
        getFamilyDevice(family.getFamilyId());
    }

    //初始化首页数据
    private void initDeviceData() {

        //设备数据
        userDeviceDetails.clear();
        userDeviceDetails.addAll(appMainData.getUserDeviceDetails());
        mainDeviceAdapter.notifyDataSetChanged();
        deviceFreshView.finishRefresh();
    }

    private void initFmilyHouseDeviceData(FamilyHouseDeviceList familyHouseDeviceList) {
    }

    //开启获取天气
    private void getWeather() {
        //用和风天气工具类获取天气

        HeWeather.getWeatherNow(activity, city_name, Lang.CHINESE_SIMPLIFIED, Unit.METRIC,
                new HeWeather.OnResultWeatherNowBeanListener() {
                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged and toasted only while the fragment is still attached.
                        if (!isDetach) {
                            Log.i(TAG, "Weather Now onError: ", e);
                            Toast.makeText(activity, "获取天气数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(Now dataObject) {
                        if (isDetach) {
                            System.out.println("---->isDetach");
                        } else {
                            Log.i(TAG, " Weather Now onSuccess: " + new Gson().toJson(dataObject));
                            // The status is compared with Code.OK ignoring case; on a match the
                            // temperature and condition labels are filled.
                            if (Code.OK.getCode().equalsIgnoreCase(dataObject.getStatus())) {
                                //此时返回数据
                                NowBase now = dataObject.getNow();
                                String tmp = now.getTmp();  //温度
                                tv_tmp.setText(getResources().getString(R.string.tempture) + tmp + "℃");
                                String cond_txt = now.getCond_txt();  //天气状况
                                tv_weather.setText(getResources().getString(R.string.weather) + cond_txt);

                            } else {
                                //在此查看返回数据失败的原因
                                String status = dataObject.getStatus();
                                // Code.toEnum turns the status string into a Code only for the log
                                // line.
                                Code code = Code.toEnum(status);
                                Log.i(TAG, "failed code: " + code);
                                Toast.makeText(activity, "获取天气数据失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

        HeWeather.getAirNow(activity, city_name, Lang.CHINESE_SIMPLIFIED, Unit.METRIC,
                new HeWeather.OnResultAirNowBeansListener() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (!isDetach) {
                            Log.i(TAG, "Weather Now onError: ", throwable);
                            Toast.makeText(activity, "获取PM2.5数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(AirNow airNow) {
                        if (isDetach) {
                            System.out.println("---->isDetach");
                        } else {
                            if (Code.OK.getCode().equalsIgnoreCase(airNow.getStatus())) {
                                //此时返回数据
                                AirNowCity air_now_city = airNow.getAir_now_city();
                                String pm25 = air_now_city.getPm25();  //获取pm2.5数据
                                // Only the PM2.5 value from the city air data is shown.
                                tv_pm25.setText("PM2.5：" + pm25);
                            } else {
                                //在此查看返回数据失败的原因
                                String status = airNow.getStatus();
                                Code code = Code.toEnum(status);
                                Log.i(TAG, "failed code: " + code);
                                Toast.makeText(activity, "获取PM2.5数据失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isDetach = true;
    }

    //请求家庭
    private void getFamily() {
        VolleyHttps.doGET(IpAddress.USER_FAMILY + "?userId=" + curUser.getUserId(),
                getClass().getName(), curUser.getToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String response) {
                        UserAllFamily userAllFamily = activity.getgson().fromJson(response, UserAllFamily.class);
                        // Kept for the add-device check, even when the default comes from a shared
                        // family.
                        userFamily = userAllFamily.getUserFamily();
                        List<Family> sharedFamily = userAllFamily.getSharedFamily();
                        // Own families come first; if there are none the first shared family is
                        // used; if there are neither, a toast and "暂无家庭 >" are shown.
                        if (userFamily != null && userFamily.size() > 0) {
                            //直接将用户家庭第一个设为默认家庭
                            initFamily(userFamily.get(0));
                        } else {
                            //再去取分享家庭
                            if (sharedFamily != null && sharedFamily.size() > 0) {
                                initFamily(sharedFamily.get(0));
                            } else {
                                Toast.makeText(activity, activity.getResources().getString(R.string.no_family), Toast.LENGTH_SHORT).show();
                                tv_family.setText("暂无家庭 >");
                            }
                        }
                    }

                    @Override
                    public void onError(String e) {

                    }
                });
    }

    //获取家庭下所有用户设备列表和房间设备列表
    private void getFamilyDevice(Integer familyId) {

        try {

            // Creates the MQTT link first if the activity has none, since control results and
            // pushes reach this fragment through the activity.
            if (activity.mqttManager == null){
                //再尝试建立mqtt
                activity.createMqtt();
            }

            activity.setProgress(activity.getResources().getString(R.string.loading));
            //请求后 , 重建设备 , 房屋 , 类型 3个首页
            VolleyHttps.doGET(IpAddress.GET_MAIN_PAGE_INFO + "?familyId=" + familyId,
                    getClass().getName(), activity.getAccessToken(), new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String response) {
                            appMainData = activity.getgson().fromJson(response, AppMain.class);
                            // A null parse shows the no-data toast only while the fragment is on
                            // screen, and the old pages stay.
                            if (appMainData == null) {
                                if (isshow!=false){
                                    Toast.makeText(activity, activity.getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Cleared first so pageViews holds exactly three views in device,
                                // house, type order after the builders run.
                                pageViews.clear();
                                initDevicePage();
                                initHousePage();
                                initTypePage();
                                pagerAdapter = new MainFragmentPagerAdapter(pageViews);
                                pager.setAdapter(pagerAdapter);
                                // A new adapter resets the pager, so the saved tab is selected
                                // again.
                                pager.setCurrentItem(selectIndex);
                            }
                        }
                        @Override
                        public void onError(String e) {

                        }
                    });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            activity.dissmissProgress();
            if (deviceFreshView != null) {
                deviceFreshView.finishRefresh();
            }
        }
    }


    //获取用户家庭的房间设备和用户设备详情
    private void getFamilyHouseDeviceDetail(Integer familyId) {
        // Requests the family's room and device details and hands the parsed result to
        // initFmilyHouseDeviceData.
        VolleyHttps.doGET(IpAddress.GET_FAMILY_HOUSE_AND_DEVICE_DETAIL + "?familyId=" + familyId,
                getClass().getName(), activity.getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String response) {

                        FamilyHouseDeviceList familyHouseDeviceList = activity.getgson().fromJson(response, FamilyHouseDeviceList.class);
                        initFmilyHouseDeviceData(familyHouseDeviceList);
                    }

                    @Override
                    public void onError(String e) {

                    }
                });
    }

    /**
     * Last fetched security record; both toggle methods refuse to send unless it and its security
     * are non-null.
     */
    SecurityDetail securityDetail;
    /**
     * 0 means off and 1 means on; it picks the icon and the request type.
     */
    private int securityStatus = 0;  //默认关闭状态
    /**
     * Reads the family id from the activity; a null record, a null security or runStatus 0 means
     * off with the blue icon, and any other runStatus means on with the orange icon.
     */
    public void getSecurityData() {
        try {
            int defaultFamilyId = activity.getDefaultFamilyId();
            VolleyHttps.doGET(IpAddress.GET_FAMILY_SECURITY + "?familyId=" + defaultFamilyId,
                    getClass().getName(), activity.getAccessToken(), new VolleyHttps.myRespone() {
                        @Override
                        public void onSuccess(String response) {
                            securityDetail = activity.getgson().fromJson(response, SecurityDetail.class);
                            if (securityDetail == null) {
                                //关闭状态
                                yijiananfang_icon.setImageResource(R.drawable.main_anfang_blue);
                                securityStatus = 0;
                            } else {
                                Onekeysecurity security = securityDetail.getSecurity();
                                if (security == null) {
                                    //关闭状态
                                    yijiananfang_icon.setImageResource(R.drawable.main_anfang_blue);
                                    securityStatus = 0;
                                } else {
                                    //0关闭状态 1开启
                                    Integer runStatus = security.getRunStatus();
                                    if (runStatus == 0) {
                                        //关闭状态
                                        yijiananfang_icon.setImageResource(R.drawable.main_anfang_blue);
                                        securityStatus = 0;
                                    } else {
                                        //打开状态
                                        yijiananfang_icon.setImageResource(R.drawable.main_anfang_orange);
                                        securityStatus = 1;
                                    }
                                }
                            }
                            //保存当前安防状态
                            CommonUtil.saveSecurityValue(securityStatus, activity);
                            FastControlNotificationUtils.initNotify(activity);

                        }

                        @Override
                        public void onError(String e) {

                        }
                    });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same icon mapping as getSecurityData from the local flag alone.
     */
    private void refreshSecurityView() {
        if (securityStatus == 0) {
            yijiananfang_icon.setImageResource(R.drawable.main_anfang_blue);
        }else {
            yijiananfang_icon.setImageResource(R.drawable.main_anfang_orange);
        }
    }

    /**
     * 开启或关闭安防的请求
     */
    private void setSecurity() {
        // Sends type 1 to turn security on when it is off and type 0 to turn it off; on success
        // the local flag is flipped without a refetch, so status 0 sends type=1 and becomes 1 with
        // the orange icon.
        if (securityDetail != null) {
            if (securityDetail.getSecurity() != null) {
                //发送请求
                int type = 0;
                if (securityStatus == 0) {
                    //表示开启安防
                    type = 1;
                }
                int familyId = activity.getDefaultFamilyId();
                // Family id 0 means no family is chosen, so nothing is sent.
                if (familyId == 0) {
                    Toast.makeText(activity, "请先选择家庭", Toast.LENGTH_SHORT).show();
                } else {
                    VolleyHttps.doGET(IpAddress.SETCURITY_SET_CMD + "?familyId=" + familyId + "&type=" + type,
                            activity.getClass().getName(), activity.getAccessToken(), new VolleyHttps.myRespone() {
                                @Override
                                public void onSuccess(String response) {

                                    //成功后将本地保存的安防状态做修改 并更新到首页安防状态显示
                                    if (securityStatus == 0) {
                                        securityStatus = 1;
                                    } else {
                                        securityStatus = 0;
                                    }
                                    //保存当前安防状态
                                    CommonUtil.saveSecurityValue(securityStatus, activity);
                                    refreshSecurityView();
                                }

                                @Override
                                public void onError(String e) {
                                    Toast.makeText(activity, "一键安防启用错误：" + e, Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            } else {
                Toast.makeText(activity, "家庭暂未创建安防", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "家庭暂未创建安防", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按选择的设备开启安防
     *
     * @param deviceIds 选择的设备id
     */
    private void setSecurityWithDevice(List<Integer> deviceIds) {

        try {
            if (securityDetail != null) {
                if (securityDetail.getSecurity() != null) {
                    //发送请求
                    int type = 0;
                    if (securityStatus == 0) {
                        //表示开启安防
                        type = 1;
                    }
                    int familyId = activity.getDefaultFamilyId();  //拿到当前家庭id
                    if (familyId == 0) {
                        Toast.makeText(activity, "请先选择家庭", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject;

                        SetSecurity setSecurity = new SetSecurity();
                        setSecurity.setFamilyId(familyId);
                        setSecurity.setType(1);
                        setSecurity.setControlDeviceIds(deviceIds);
                        // doPOST_Json takes a JSONObject, so the request object goes through Gson
                        // to a string and then into JSONObject; a JSONException there is caught
                        // below.
                        jsonObject = new JSONObject(new Gson().toJson(setSecurity));

                        VolleyHttps.doPOST_Json(IpAddress.SETCURITY_SET_CMD_WITH_DEVICE, jsonObject,
                                activity.getClass().getName(), activity.getAccessToken(), new VolleyHttps.myRespone() {
                                    @Override
                                    public void onSuccess(String response) {

                                        //成功后将本地保存的安防状态做修改 并更新到首页安防状态显示
                                        if (securityStatus == 0) {
                                            securityStatus = 1;
                                        } else {
                                            securityStatus = 0;
                                        }
                                        //保存当前安防状态
                                        CommonUtil.saveSecurityValue(securityStatus, activity);
                                        refreshSecurityView();
                                    }

                                    @Override
                                    public void onError(String e) {
                                        Toast.makeText(activity, "一键安防启用错误：" + e, Toast.LENGTH_SHORT).show();
                                        getSecurityData();
                                    }
                                });
                    }
                } else {
                    Toast.makeText(activity, "家庭暂未创建安防", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "家庭暂未创建安防", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMainRestart() {
        //主fragment重新加载初始化数据
        initData();
        getSecurityData();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The pager is null before the first onCreateView, hence the check.
        if (pager != null){
            pager.setCurrentItem(selectIndex);
        }
        isshow=true;
    }

    @Override
    public void onStop(){
        super.onStop();
        isshow=false;
    }

    /**
     * Maps each tab id to its page and records selectIndex; onPageSelected also runs on the change
     * and updates the tab colors.
     */
    private class ToolBarClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_page_device:
                    pager.setCurrentItem(0);
                    selectIndex = 0;
                    break;
                case R.id.main_page_house:
                    pager.setCurrentItem(1);
                    selectIndex = 1;
                    break;
                case R.id.main_page_type:
                    pager.setCurrentItem(2);
                    selectIndex = 2;
                    break;
            }
        }
    }
}
