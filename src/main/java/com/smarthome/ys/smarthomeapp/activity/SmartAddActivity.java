/*
 * Entry screen for creating a smart rule: a fixed list of three general triggers (hand, timer,
 * weather) and a list of the default family's devices fetched from the server. Tapping an entry
 * sets a type code and name on the current Smartexecution and opens the matching editor, passing
 * the object under "smart" and, for devices, the device under "device". onResume replaces the
 * object every time the screen comes to the front, so each pick starts from a blank rule.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.SmartAddListAdapter;
import com.smarthome.ys.smarthomeapp.models.SmartAddGeneral;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetailList;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.ListViewInScroll;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：添加智能，手动执行，定时规则、天气信号和设备信号
 */

public class SmartAddActivity extends BaseActivity {

    private ImageView iv_cancel;//取消
    private ListViewInScroll lv_general;//常规命令
    private LinearLayout ll_device;//设备布局
    private ListViewInScroll lv_device;//设备命令

    /**
     * List order fixes list positions: 0 hand, 1 timer, 2 weather, which the click handler maps to
     * type codes.
     */
    private List<SmartAddGeneral> generalList;
    /**
     * The list given to deviceAdapter; refreshDeviceData clears and refills this same object
     * rather than replacing it.
     */
    private List<UserDeviceDetail> userDeviceList;
    private SmartAddListAdapter deviceAdapter;

    /**
     * Created in onResume, which runs after onCreate, so it is non-null by the time any list item
     * can be tapped.
     */
    Smartexecution smartexecution;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_add);

        // Both lists must exist before initView, since the adapters are built on them there.
        generalList=new ArrayList<>();
        userDeviceList=new ArrayList<>();

        initView();
    }

    private void initView(){
        iv_cancel=(ImageView) findViewById(R.id.smart_add_cancel);
        lv_general= (ListViewInScroll) findViewById(R.id.smart_add_general_lv);
        ll_device= (LinearLayout) findViewById(R.id.smart_add_device_ll);
        lv_device= (ListViewInScroll) findViewById(R.id.smart_add_device_lv);

        initGeneralData();
        initDeviceData();

        // The fetch is asynchronous; the device adapter is already attached to the empty list and
        // is filled when the response arrives.
        getFamilyDevice();

        initEvent();
    }

    private void initGeneralData(){
        SmartAddGeneral hand=new SmartAddGeneral(R.mipmap.smart_add_hand_bg,R.mipmap.smart_add_hand_icon,getResources().getString(R.string.smart_add_hand));
        SmartAddGeneral time=new SmartAddGeneral(R.mipmap.smart_add_time_bg,R.mipmap.smart_add_time_icon,getResources().getString(R.string.smart_add_time));
        SmartAddGeneral weather=new SmartAddGeneral(R.mipmap.smart_add_weather_bg,R.mipmap.smart_add_weather_icon,getResources().getString(R.string.smart_add_weather));
        generalList.add(hand);
        generalList.add(time);
        generalList.add(weather);

        // The general list uses TYPE_GENERAL with no device list; initDeviceData does the reverse
        // with TYPE_DEVICE.
        SmartAddListAdapter generalAdapter=new SmartAddListAdapter(this,generalList,null,SmartAddListAdapter.TYPE_GENERAL);
        lv_general.setAdapter(generalAdapter);
    }

    private void initDeviceData(){
        deviceAdapter=new SmartAddListAdapter(this,null,userDeviceList,SmartAddListAdapter.TYPE_DEVICE);
        lv_device.setAdapter(deviceAdapter);
    }

    /**
     * Clears and refills the list object handed to the adapter, then notifies it so the device
     * list redraws.
     */
    private void refreshDeviceData(UserDeviceDetailList userDeviceDetailList){
        userDeviceList.clear();
        List<UserDeviceDetail> deviceDetails=userDeviceDetailList.getUserDeviceDetailList();
        for(UserDeviceDetail ud:deviceDetails){
            //跳过设备类型为1的设备
            if(1!=ud.getUserdevice().getDeviceType().intValue()){
                userDeviceList.add(ud);
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    private void initEvent(){
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_general.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to type codes 0, 1 and 2; device picks use 4. Each branch also
                // sets a display name from string resources and opens a different editor with the
                // object under "smart".
                if(position==0){
                    smartexecution.setSmartType(0);
                    smartexecution.setSmartName(getResources().getString(R.string.smart_add_hand));

                    Intent intent=new Intent(SmartAddActivity.this, SelectExecutionActivity.class);
                    Bundle bundle=new Bundle();

                    bundle.putSerializable("smart",smartexecution);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if(position==1){
                    smartexecution.setSmartType(1);
                    smartexecution.setSmartName(getResources().getString(R.string.timer));

                    Intent intent=new Intent(SmartAddActivity.this, SmartTimerRuleAddActivity.class);
                    Bundle bundle=new Bundle();

                    bundle.putSerializable("smart",smartexecution);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if(position==2){
                    smartexecution.setSmartType(2);
                    smartexecution.setSmartName(getResources().getString(R.string.weather));

                    Intent intent=new Intent(SmartAddActivity.this, SmartWeatherSelectActivity.class);
                    Bundle bundle=new Bundle();

                    bundle.putSerializable("smart",smartexecution);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes userDeviceList because the device adapter was built on that
                // list; the device's own name becomes the rule name.
                UserDeviceDetail userDeviceDetail = userDeviceList.get(position);
                smartexecution.setSmartType(4);
                smartexecution.setSmartName(userDeviceDetail.getUserdevice().getUserDeviceName());

                Intent intent=new Intent(SmartAddActivity.this, SmartDeviceRuleAddActivity.class);
                Bundle bundle=new Bundle();

                bundle.putSerializable("smart",smartexecution);
                bundle.putSerializable("device",userDeviceDetail);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new object on every resume means a rule left unfinished in a child screen does not
        // carry its type or name into the next pick.
        smartexecution=new Smartexecution();
    }

    private void getFamilyDevice(){
        int defFamilyId=getDefaultFamilyId();
        // A default family id of 0 means no family: a toast is shown and no request is made.
        // Otherwise the id is sent as the familyId query parameter.
        if(defFamilyId==0){
            Toast.makeText(SmartAddActivity.this,getResources().getString(R.string.no_family),Toast.LENGTH_SHORT).show();
        }else {
            VolleyHttps.doGET(IpAddress.GET_FAMILY_DEVICE_DETAIL + "?familyId="+defFamilyId,getClass().getName(),getAccessToken(),new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    // Gson maps the response body to a UserDeviceDetailList; on error nothing
                    // happens and the device list keeps its previous contents.
                    UserDeviceDetailList userDeviceDetailList=getgson().fromJson(response,UserDeviceDetailList.class);
                    refreshDeviceData(userDeviceDetailList);
                }

                @Override
                public void onError(String e) {
                }
            });
        }
    }
}
