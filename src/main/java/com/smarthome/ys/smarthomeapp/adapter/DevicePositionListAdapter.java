/*
 * Lists a family's rooms with their device counts, an icon chosen from the room name, and a select
 * mark on the room whose id equals curHouseId. The icon is picked by testing whether the name
 * contains one of five room-type string resources, in a fixed order. If none matches, house_keting
 * is used. The chosen resource is handed to CommonUtil.picassoLoadImg together with the url
 * variable. Rows are recycled through a ViewHolder tag, and the icon and mark are rebound on every
 * call.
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
import com.smarthome.ys.smarthomeapp.models.House;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.List;

public class DevicePositionListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Id of the room shown as selected. A value of 0 means none, and every row then shows the
     * unselect mark.
     */
    private int curHouseId;
    private List<House> houseList;

    public DevicePositionListAdapter(Context context, List<House> houseList,int houseId) {
        this.context = context;
        this.houseList = houseList;
        this.curHouseId = houseId;
    }

    @Override
    public int getCount() {
        return houseList.size();
    }

    @Override
    public Object getItem(int position) {
        return houseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 动态加载房间
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.device_position_house_item,parent,false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.device_position_house_name);
            holder.tv_num = (TextView) convertView.findViewById(R.id.device_position_house_device_num);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.device_position_house_select);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.device_position_house_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        House house = houseList.get(position);
        String houseName = house.getHouseName();
        // 设置名称
        holder.tv_name.setText(houseName);
        // 设置个数
        holder.tv_num.setText(house.getDeviceNum() + "个设备");

        String url = "";
        int resImg;
        // 根据房间名称选择图标
        if (curHouseId==house.getHouseId()){
            // The first match wins. A name containing both the house_shufang and the house_woshi
            // strings gets the house_shufang icon, and a name matching none of the five gets
            // house_keting.
            if(houseName.contains(context.getResources().getString(R.string.house_keting))){
                resImg = R.mipmap.house_keting;
            }else if(houseName.contains(context.getResources().getString(R.string.house_shufang))){
                resImg = R.mipmap.house_shufang;
            }else if(houseName.contains(context.getResources().getString(R.string.house_canting))){
                resImg = R.mipmap.house_canting;
            }else if(houseName.contains(context.getResources().getString(R.string.house_weishenjian))){
                resImg = R.mipmap.house_weishengjian;
            }else if(houseName.contains(context.getResources().getString(R.string.house_woshi))){
                resImg = R.mipmap.house_woshi;
            }else {
                resImg = R.mipmap.house_keting;
            }
        }else {
            if(houseName.contains(context.getResources().getString(R.string.house_keting))){
                resImg = R.mipmap.house_keting;
            }else if(houseName.contains(context.getResources().getString(R.string.house_shufang))){
                resImg = R.mipmap.house_shufang;
            }else if(houseName.contains(context.getResources().getString(R.string.house_canting))){
                resImg = R.mipmap.house_canting;
            }else if(houseName.contains(context.getResources().getString(R.string.house_weishenjian))){
                resImg = R.mipmap.house_weishengjian;
            }else if(houseName.contains(context.getResources().getString(R.string.house_woshi))){
                resImg = R.mipmap.house_woshi;
            }else {
                resImg = R.mipmap.house_keting;
            }
        }

        // The resolved resource id is passed as the fourth argument, next to the url string set
        // above.
        CommonUtil.picassoLoadImg(context, url, holder.iv_icon,resImg);

        // The mark is set on every bind because a recycled row may still show the previous room's
        // state. The explicit check for 0 means that even a room whose id is 0 stays unmarked when
        // nothing is selected.
        if(curHouseId == 0){
            holder.iv_select.setImageResource(R.drawable.family_unselect);
        }else {
            // Compares ids, not names, so two rooms with the same name are told apart correctly.
            if(curHouseId == house.getHouseId()){
                holder.iv_select.setImageResource(R.drawable.family_select);
            }else {
                holder.iv_select.setImageResource(R.drawable.family_unselect);
            }
        }


        return convertView;
    }


    private class ViewHolder {
        private TextView tv_name;
        private TextView tv_num;
        private ImageView iv_select;
        private ImageView iv_icon;
    }
}
