/*
 * Renders the home screen's device grid from UserDeviceDetail entries and sends on/off commands
 * when the curtain or switch button on a cell is tapped. For each device type, getView decides
 * which parts of the cell are shown: the battery level, one of two operate buttons, the gateway or
 * normal icon, and a sensor reading for weather stations. A tap reads the item's position from the
 * button's tag, works out the opposite of the current executor status, and posts that command
 * through controlLight or control. Both command methods store the target device in the static
 * MainFragment.controlDeviceId before the request and set it back to -1 if the request fails.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.fragment.MainFragment;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.Sensor;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.List;

/**
 * 主页面的设备列表适配器
 */
public class MainDeviceAdapter extends BaseAdapter {
    /**
     * Read both while binding and inside the click listeners, which look items up by the position
     * stored in the tapped view's tag.
     */
    private List<UserDeviceDetail> userdeviceList;
    private Context context;

    public MainDeviceAdapter(List<UserDeviceDetail> userdeviceList, Context context) {
        this.userdeviceList = userdeviceList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return userdeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return userdeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new cell is inflated and searched with findViewById; a recycled cell brings its
        // ViewHolder back in the tag. Because cells are reused, each section below sets visibility
        // in every branch so one device's state does not carry over into another's cell.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.main_device_grid_item, parent, false);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.main_device_grid_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.main_device_grid_device_name);
            holder.tv_house = (TextView) convertView.findViewById(R.id.main_device_grid_device_house);
            holder.ll_quantity = (LinearLayout) convertView.findViewById(R.id.main_device_grid_quantity_ll);
            holder.ivbtn_operate = (ImageView) convertView.findViewById(R.id.main_device_grid_device_operate);
            holder.iv_quantity = (ImageView) convertView.findViewById(R.id.main_device_grid_quantity_iv);
            holder.tv_quantity = (TextView) convertView.findViewById(R.id.main_device_grid_quantity_tv);
            holder.tv_sn = (TextView) convertView.findViewById(R.id.main_device_grid_device_sn);
            holder.iv_icon_net = (ImageView) convertView.findViewById(R.id.main_device_grid_img_net);
            holder.tv_rain = (TextView) convertView.findViewById(R.id.main_device_grid_rain_data);
            holder.iv_operateLight = (ImageView) convertView.findViewById(R.id.main_device_grid_device_operate_light);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserDeviceDetail userDeviceDetail = userdeviceList.get(position);
        Userdevice userdevice = userDeviceDetail.getUserdevice();
        //判断是否显示电量
        Integer deviceType = userdevice.getDeviceType();
        // Types 1, 6, 7 and 8 never show a battery level. Type 9 shows it only for model 13, and
        // every other type always shows it. INVISIBLE rather than GONE keeps the cell's layout
        // space.
        if (deviceType == 1 || deviceType == 6 || deviceType == 7 || deviceType == 8) {//1网关,6调度器，7空开,8开关
            holder.ll_quantity.setVisibility(View.INVISIBLE);
        } else {
            if(deviceType == 9){//气象站
                Integer deviceModelId = userdevice.getDeviceModelId();
                // The null check comes first because comparing a null Integer with 13 would unbox
                // it and throw.
                if(deviceModelId == null){
                    holder.ll_quantity.setVisibility(View.INVISIBLE);
                } else if(deviceModelId == 13){
                    holder.ll_quantity.setVisibility(View.VISIBLE);
                    Integer quantity = userdevice.getQuantity();
                    // A missing quantity counts as 0 and anything above 100 is capped. Values
                    // below 20 switch to the low-battery image: for example, 130 shows "100%" with
                    // the normal icon and 15 shows "15%" with the low icon.
                    quantity = quantity == null ? 0 : quantity;
                    quantity = quantity > 100 ? 100 : quantity;
                    if (quantity < 20) {
                        holder.iv_quantity.setImageResource(R.mipmap.dianliang_low);
                    } else {
                        holder.iv_quantity.setImageResource(R.mipmap.dianliang_new);
                    }
                    holder.tv_quantity.setText(quantity + "%");
                } else {
                    holder.ll_quantity.setVisibility(View.INVISIBLE);
                }
            }
            else {
                // Same clamping to 0–100 and the same low-battery threshold of 20 as the model 13
                // weather station branch above.
                holder.ll_quantity.setVisibility(View.VISIBLE);
                Integer quantity = userdevice.getQuantity();
                quantity = quantity == null ? 0 : quantity;
                quantity = quantity > 100 ? 100 : quantity;
                if (quantity < 20) {
                    holder.iv_quantity.setImageResource(R.mipmap.dianliang_low);
                } else {
                    holder.iv_quantity.setImageResource(R.mipmap.dianliang_new);
                }
                holder.tv_quantity.setText(quantity + "%");
            }
        }
        //设置控制按钮显示
        if (deviceType == 2) {//窗帘
            holder.ivbtn_operate.setVisibility(View.VISIBLE);
            holder.iv_operateLight.setVisibility(View.GONE);
            // The position is stored on the button so the click listener can find the item the
            // button belongs to when it is tapped.
            holder.ivbtn_operate.setTag(position);
            //判断当前窗帘的状态，0表示关闭  100表示打开    设置对应的按钮图片
            int deviceOpenStatus = CommonUtil.checkExecutorStatus(userDeviceDetail.getExecutors());
            if (deviceOpenStatus == 100) {
                holder.ivbtn_operate.setBackgroundResource(R.mipmap.main_grid_window_open_new);
            } else {
                holder.ivbtn_operate.setBackgroundResource(R.mipmap.main_grid_window_close_new);
            }
        }else if(deviceType == 8){//开关
            // Switches use the separate light button, so ivbtn_operate is hidden for them.
            holder.ivbtn_operate.setVisibility(View.INVISIBLE);
            holder.iv_operateLight.setVisibility(View.VISIBLE);
            holder.iv_operateLight.setTag(position);
            //判断当前开关的状态，0表示关闭  100表示打开    设置对应的按钮图片
            int deviceOpenStatus = CommonUtil.checkExecutorStatus(userDeviceDetail.getExecutors());
            if (deviceOpenStatus == 100) {
                holder.iv_operateLight.setBackgroundResource(R.mipmap.light_status_open);
            } else {
                holder.iv_operateLight.setBackgroundResource(R.mipmap.light_status_close);
            }
        }else {
            // All other device types show neither operate button.
            holder.ivbtn_operate.setVisibility(View.INVISIBLE);
            holder.iv_operateLight.setVisibility(View.INVISIBLE);
        }

        //设置设备图标
        if (deviceType == 1) {//网关
            holder.iv_icon_net.setVisibility(View.VISIBLE);
            holder.iv_icon.setVisibility(View.INVISIBLE);
            CommonUtil.loadDeviceImgWithStatus(context, userdevice, holder.iv_icon_net);
        } else {
            holder.iv_icon_net.setVisibility(View.INVISIBLE);
            holder.iv_icon.setVisibility(View.VISIBLE);
            CommonUtil.loadDeviceImgWithStatus(context, userdevice, holder.iv_icon);
        }
        if (deviceType == 9) {//如果是气象站
            holder.tv_rain.setVisibility(View.VISIBLE);
            //对不同气象站进行分别处理，显示颜色等
            if(userdevice.getDeviceModelId() != null && userdevice.getDeviceModelId() == 13){//特殊字体加粗颜色突出
                holder.tv_rain.setTextColor(context.getResources().getColor(R.color.btn_blue));
                holder.tv_rain.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else {
                holder.tv_rain.setTextColor(context.getResources().getColor(R.color.text_gray));
                holder.tv_rain.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            List<Sensor> sensors = userDeviceDetail.getSensors();
            // Only the first sensor's current value is shown, followed by its unit, or by nothing
            // when the unit is null.
            if(sensors != null && sensors.size() > 0){
                Sensor sensor = sensors.get(0);
                String curValue = sensor.getCurValue() + "";
                String sensorUnit = sensor.getSensorUnit();
                sensorUnit = sensorUnit == null ? "" : sensorUnit;
                // A whole number printed with a trailing ".0" loses it: a value of 12.0 becomes
                // "12.0", splits at the dot into "12", and parses to 12 before the unit is
                // appended, while 12.5 is shown unchanged.
                if (curValue.endsWith(".0")) {
                    holder.tv_rain.setText(Integer.parseInt((curValue).split("\\.")[0]) +  sensorUnit);
                } else {
                    holder.tv_rain.setText(curValue + sensorUnit);
                }
            }
        } else {
            holder.tv_rain.setVisibility(View.GONE);
        }
        //根据在线离线状态分别设置颜色（设备名称,场所名称）
        //0:离线,1:在线
        int onlineStatus = userdevice.getOnlineStatus();
        if (1 == onlineStatus) {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.text_gray));
            holder.tv_house.setTextColor(context.getResources().getColor(R.color.toolbar_normal));
        } else {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.device_offline));
            holder.tv_house.setTextColor(context.getResources().getColor(R.color.device_offline));
        }
        holder.tv_name.setText(userdevice.getUserDeviceName());
        String houseName = userdevice.getHouseName();
        // A null or empty house name becomes an empty string, so a reused cell's old house name is
        // cleared.
        holder.tv_house.setText(TextUtils.isEmpty(houseName) ? "" : houseName);
        //点击事件
        holder.ivbtn_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                UserDeviceDetail curDeviceDetail = userdeviceList.get(index);
                Userdevice curDevice = curDeviceDetail.getUserdevice();
                int deviceStatus = 0;
                //判断当前状态，如果为0，则表示打开，否则为0表示关闭
                deviceStatus = CommonUtil.checkExecutorStatus(curDeviceDetail.getExecutors());
                int cmd = 0;//0表示关闭 100表示打开
                if (deviceStatus == 0) {
                    cmd = 100;
                }
                Integer deviceType = curDevice.getDeviceType();
                // A null device type is treated as 2, so the command goes through control, as it
                // does for a curtain.
                deviceType = (deviceType == null) ? 2 : deviceType;
                if(deviceType == 8){//开关
                    controlLight(curDeviceDetail, cmd);
                }else {
                    control(curDeviceDetail, cmd);
                }
            }
        });
        //开关
        holder.iv_operateLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = (int) view.getTag();
                UserDeviceDetail curDeviceDetail = userdeviceList.get(index);
                Userdevice curDevice = curDeviceDetail.getUserdevice();
                int deviceStatus = 0;
                //判断当前状态，如果为0，则表示打开，否则为0表示关闭
                deviceStatus = CommonUtil.checkExecutorStatus(curDeviceDetail.getExecutors());
                int cmd = 0;//0表示关闭 100表示打开
                if (deviceStatus == 0) {
                    cmd = 100;
                }
                Integer deviceType = curDevice.getDeviceType();
                deviceType = (deviceType == null) ? 2 : deviceType;
                if(deviceType == 8){//开关
                    controlLight(curDeviceDetail, cmd);
                }else {//窗帘
                    control(curDeviceDetail, cmd);
                }
            }
        });
        return convertView;
    }
    /**
     * Holds the child views of one grid cell, looked up once when the cell is inflated.
     */
    private class ViewHolder {
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_house;
        private TextView tv_sn;
        private TextView tv_quantity;
        private ImageView iv_quantity;
        private ImageView iv_operateLight;
        private ImageView ivbtn_operate;
        private ImageView iv_icon_net;
        private TextView tv_rain;
        private LinearLayout ll_quantity;
    }
    //控制灯控开关
    private void controlLight(UserDeviceDetail curDeviceDetail, int cmd) {
        String cmdValue = "";
        String curCmdValue;
        if(cmd == 0) {
            curCmdValue = "00";
        }else {
            curCmdValue = "01";
        }
        List<Executor> executors = curDeviceDetail.getExecutors();
        for (int i = 0; i < executors.size(); i++) {
            cmdValue += curCmdValue;
        }
        while (cmdValue.length() < 16){
            cmdValue += "11";
        }
        // Set before the request is sent; a failed request resets it to -1 and shows a toast, and
        // a success leaves it unchanged.
        MainFragment.controlDeviceId = curDeviceDetail.getUserdevice().getUserDeviceId();
        Integer deviceId = curDeviceDetail.getUserdevice().getUserDeviceId();
        String url = IpAddress.DEVICE_CONTROL_LIGHT + "?" + "deviceId=" + deviceId + "&cmdValue=" +cmdValue;
        // The context must be a BaseActivity, because the access token for the request is read
        // from it through this cast.
        VolleyHttps.doPost(url, getClass().getName(), ((BaseActivity)context).getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(String error) {
                MainFragment.controlDeviceId = -1;
                Toast.makeText(context, "命令下发失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    //控制 窗帘的打开与关闭  cmd:100表示打开，0表示关闭
    private void control(UserDeviceDetail userDeviceDetail, int cmd) {
        MainFragment.controlDeviceId = userDeviceDetail.getUserdevice().getUserDeviceId();
        String url = IpAddress.DEVICE_CONTROL_V2 + "?deviceId=" + userDeviceDetail.getUserdevice().getUserDeviceId() + "&cmd=" + cmd;
        VolleyHttps.doPost(url, getClass().getName(), ((BaseActivity)context).getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(String error) {
                MainFragment.controlDeviceId = -1;
                Toast.makeText(context, "命令下发失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
