/*
 * Binds a list of HouseType entries into grid cells that each show an icon and a type name.
 * getView reuses a recycled cell through a ViewHolder stored as the view's tag, so inflation and
 * findViewById run only when a cell is first created. Each item's icon comes from one of two
 * sources: a bundled resource id, or an image URL loaded through CommonUtil.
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
import com.smarthome.ys.smarthomeapp.activity.HouseAddActivity;
import com.smarthome.ys.smarthomeapp.models.HouseType;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.List;

/**
 * 场所类型适配器
 */
public class HouseTypeGridAdapter extends BaseAdapter {
    /**
     * The list is kept by reference, so changes the caller makes to it show up once the adapter is
     * told the data changed.
     */
    private List<HouseType> houseTypeList;
    private Context context;
    public HouseTypeGridAdapter(List<HouseType> houseTypeList, Context context) {
        this.houseTypeList = houseTypeList;
        this.context = context;
    }
    @Override
    public int getCount() {
        return houseTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return houseTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so they are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.house_type_item,parent,false);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.house_type_item_iv);
            holder.tv_name = (TextView) convertView.findViewById(R.id.house_type_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HouseType houseType = houseTypeList.get(position);
        // When the icon type equals HouseAddActivity.HOUSE_ICON_TYPE_ID, the icon id is a local
        // resource; any other value loads getTypeIconUrl through CommonUtil.picassoLoadImg. Both
        // branches set the image, so a recycled cell never keeps the previous item's icon.
        if(houseType.getIconType() == HouseAddActivity.HOUSE_ICON_TYPE_ID){
            holder.iv_icon.setImageResource(houseType.getIconId());
        } else {
            CommonUtil.picassoLoadImg(context,houseType.getTypeIconUrl(),holder.iv_icon);
        }
        holder.tv_name.setText(houseType.getTypeName());
        return convertView;
    }
    /**
     * Caches the two child views of one inflated cell; it is saved with setTag at inflation and
     * read back with getTag on reuse.
     */
    private class ViewHolder{
        private ImageView iv_icon;
        private TextView tv_name;
    }
}
