/*
 * Shows floor names in a selection list and marks at most one row as selected. The selected
 * position is fixed when the adapter is built, and the adapter offers no way to change it
 * afterwards.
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

import java.util.List;

/**
 * Description: 房间迁移界面（HouseDetailActivity）的楼层选择框适配器
 **/

public class HouseChangeFloorAdapter extends BaseAdapter {
    private Context context ;
    private List<String> floorList ;
    /**
     * -1 means no floor is selected. Any other value is compared against row positions.
     */
    private int selectIndex ;

    public HouseChangeFloorAdapter(List<String> floorList, Context context, int selectIndex) {
        this.floorList = floorList ;
        this.context = context ;
        this.selectIndex = selectIndex ;
    }

    @Override
    public int getCount() {
        return floorList.size();
    }

    @Override
    public Object getItem(int position) {
        return floorList.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        // A new row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.change_house_floor_dialog_item,
                    parent, false) ;
            viewHolder = new ViewHolder() ;
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.change_house_floor_item_name) ;
            viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.change_house_floor_item_iv) ;
            convertView.setTag(viewHolder) ;
        } else {
            viewHolder= (ViewHolder)convertView.getTag() ;
        }

        String floorName = floorList.get(position) ;
        viewHolder.tv_name.setText(floorName);
        // With selectIndex -1, no row's image is set, so every row keeps the image from its
        // layout.
        if(selectIndex != -1){
            // If selectIndex is 2, row 2 gets the select image and every other row gets the
            // unselect image.
            if (selectIndex == position){
                viewHolder.iv_select.setImageResource(R.drawable.family_select);
            } else {
                viewHolder.iv_select.setImageResource(R.drawable.family_unselect);
            }
        }

        return convertView ;
    }

    private class ViewHolder {
        private TextView tv_name ;
        private ImageView iv_select ;
    }
}
