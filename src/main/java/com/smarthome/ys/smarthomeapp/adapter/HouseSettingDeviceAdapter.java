/*
 * Lists the user's devices with an icon, a name and the room each one is in, plus a check icon for
 * assigning the device to the room being edited. The check shows one of three states: no room,
 * another room, or this room. A click toggles only devices that have no room or are already in
 * this room. The click updates the Userdevice object in place and passes it to
 * HouseDetailActivity.updateUserDeviceInfo, so the context must be that activity.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.HouseDetailActivity;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.List;

/**
 * Description: 房间设备设置界面的设备选择的list的Adapter
 **/

public class HouseSettingDeviceAdapter extends BaseAdapter {

    private Context context ;
    /**
     * The devices in this list are modified directly when a check icon is clicked.
     */
    private List<Userdevice> userdeviceList ;

    // 当前房间的信息
    private String curHouserName ;
    /**
     * Compared with each device's houseId to decide its check state and whether a click may toggle
     * it.
     */
    private int curHouseId ;

    public HouseSettingDeviceAdapter(Context context, List<Userdevice> userdeviceList, String houseName, int houseId) {

        this.context = context ;
        this.userdeviceList = userdeviceList ;
        this.curHouserName = houseName ;
        this.curHouseId = houseId ;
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
        ViewHolder viewHolder ;

        if(convertView == null) {
            viewHolder = new ViewHolder() ;
            convertView = LayoutInflater.from(context).inflate(R.layout.house_detail_device_item,
                    parent, false) ;
            viewHolder.iv_icon = (ImageView)convertView.findViewById(R.id.house_device_item_icon) ;
            viewHolder.tv_deviceNmae = (TextView)convertView.findViewById(R.id.house_device_item_device_name) ;
            viewHolder.tv_houseName = (TextView)convertView.findViewById(R.id.house_device_item_house) ;
            viewHolder.iv_check = (ImageView)convertView.findViewById(R.id.house_detail_device_item_check) ;
            convertView.setTag(viewHolder) ;
        } else {
            viewHolder = (ViewHolder)convertView.getTag() ;
        }

        Userdevice userdevice = userdeviceList.get(position) ;
        // CommonUtil chooses and loads the device icon from the device and its status.
        CommonUtil.loadDeviceImgWithStatus(context, userdevice, viewHolder.iv_icon);
        // A null room name shows the none text after the current-room label.
        viewHolder.tv_houseName.setText("当前房间：" +
                ((userdevice.getHouseName() == null) ? "无" : userdevice.getHouseName()));
        viewHolder.tv_deviceNmae.setText(userdevice.getUserDeviceName());

        Integer houseId = userdevice.getHouseId() ;
        // A null houseId and 0 both mean the device has no room.
        if(houseId == null || houseId == 0){
            viewHolder.iv_check.setImageResource(R.drawable.house_detail_device_unselect);
        } else {
            // The final image is the select one only when the device's room equals this room. A
            // device in any other room shows the unselect image.
            viewHolder.iv_check.setImageResource(R.drawable.family_select);
            // The Integer is unboxed here, so this compares values rather than references.
            if(houseId != curHouseId){
                viewHolder.iv_check.setImageResource(R.drawable.family_unselect);
            } else {
                viewHolder.iv_check.setImageResource(R.drawable.family_select);
            }
        }

        // The tag must be set on every bind, because the handler reads it and a recycled row still
        // carries its old position.
        viewHolder.iv_check.setTag(position);   // 千万不能忘了在获取tag的前面设置tag
        viewHolder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = (int)view.getTag() ;
                Userdevice curDevice = userdeviceList.get(position);

                // 1, 处于不选状态
                // 2, 已经选择了当前的房间
                if(curDevice.getHouseId() == null || curDevice.getHouseId() == 0 || curDevice.getHouseId() == curHouseId){

                    if(curDevice.getHouseId() == null || curDevice.getHouseId() == 0){ //处于不选状态, 选择当前状态
                        // The room name is copied along with the id, so the device's room label
                        // matches its new assignment.
                        curDevice.setHouseId(curHouseId);
                        curDevice.setHouseName(curHouserName);
                    } else { // 取消选择当前状态
                        // Deselecting sets both fields to null rather than 0, which the unassigned
                        // checks above also accept.
                        curDevice.setHouseId(null);
                        curDevice.setHouseName(null);
                    }

                    ((HouseDetailActivity)context).updateUserDeviceInfo(curDevice);
                }
            }
        });

        return convertView ;
    }

    /**
     * Caches the row's views so that they are looked up only when a row is inflated.
     */
    private class ViewHolder {
        private ImageView iv_icon ;
        private TextView tv_deviceNmae ;
        private TextView tv_houseName ;
        private ImageView iv_check ;
    }
}
