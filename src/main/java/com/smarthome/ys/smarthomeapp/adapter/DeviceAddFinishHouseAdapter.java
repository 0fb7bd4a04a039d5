/*
 * Fills the room-selection grid on the last device-add step: each cell shows the room's name, an
 * icon picked from words found in that name, and a highlight when its position equals selectPos.
 * Icons are matched by substring against localized room-type strings, checked in a fixed order.
 * The selected position is fixed at construction and there is no setter, so changing the highlight
 * needs a new adapter. A selectPos of -1, or any index outside the list, highlights no cell.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.House;

import java.util.List;

/**
 * 添加设备完成页的房间选择网格, selectPos 为选中的房间(-1 为未选择)
 */
public class DeviceAddFinishHouseAdapter extends BaseAdapter {

    private Context context;
    private List<House> houseList;
    /**
     * Read only in getView; compared against the row position to choose the highlight colours.
     */
    private int selectPos;

    public DeviceAddFinishHouseAdapter(Context context, List<House> houseList, int selectPos) {
        this.context = context;
        this.houseList = houseList;
        this.selectPos = selectPos;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.device_add_finish_house_item, parent, false);
            holder.ll_bg = (LinearLayout) convertView.findViewById(R.id.device_add_finish_house_item_bg);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.device_add_finish_house_item_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.device_add_finish_house_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String houseName = houseList.get(position).getHouseName();
        // A null room name is shown as empty text and, containing no keyword, gets the custom
        // icon.
        if (houseName == null)
            houseName = "";
        holder.tv_name.setText(houseName);
        // 根据房间名称选择图标
        int resImg;
        if (houseName.contains(context.getResources().getString(R.string.house_keting))) {
            resImg = R.mipmap.house_keting;
        } else if (houseName.contains(context.getResources().getString(R.string.house_shufang))) {
            resImg = R.mipmap.house_shufang;
        } else if (houseName.contains(context.getResources().getString(R.string.house_canting))) {
            resImg = R.mipmap.house_canting;
        } else if (houseName.contains(context.getResources().getString(R.string.house_weishenjian))) {
            resImg = R.mipmap.house_weishengjian;
        } else if (houseName.contains(context.getResources().getString(R.string.house_woshi))) {
            resImg = R.mipmap.house_woshi;
        } else {
            resImg = R.mipmap.house_zidingyi;
        }
        holder.iv_icon.setImageResource(resImg);
        // 选中的房间高亮
        if (position == selectPos) {
            holder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.device_add_type_grey));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.btn_blue));
        } else {
            holder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.text_black));
        }
        return convertView;
    }

    private class ViewHolder {
        private LinearLayout ll_bg;
        private ImageView iv_icon;
        private TextView tv_name;
    }
}
