/*
 * Supplies the room list rows on the room management screen: each row shows a room's name, its
 * floor and its device count followed by a localized suffix. Missing floor names show as empty
 * text and a missing device count shows as 0. Rows are recycled through a ViewHolder stored in the
 * view's tag.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.House;

import java.util.List;

/**
 * Description: 房间管理界面（HouseManageActivity）的房间列表适配器
 **/

public class HouseAdapter extends BaseAdapter {

    private List<House> houseList;
    private Context context;

    public HouseAdapter(List<House> houseList, Context context) {
        this.houseList = houseList;
        this.context = context;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.house_list_item, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.house_item_name);
            holder.tv_floor = (TextView) convertView.findViewById(R.id.house_item_floor);
            holder.tv_deviceNum = (TextView) convertView.findViewById(R.id.house_item_device_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        House house = houseList.get(position);
        holder.tv_name.setText(house.getHouseName());
        // Set even when null, as empty text, so a recycled row never keeps the floor of the room
        // it showed before.
        holder.tv_floor.setText(house.getFloorName() == null ? "" : house.getFloorName());
        Integer deviceNum = house.getDeviceNum();
        // An Integer plus a String is string concatenation, so a count of 3 shows as "3" directly
        // followed by the suffix; a null count shows "0".
        holder.tv_deviceNum.setText((deviceNum == null ? 0 : deviceNum)
                + context.getResources().getString(R.string.device_num_text_foot));
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
        private TextView tv_floor;
        private TextView tv_deviceNum;
    }
}
