/*
 * Lists the floor names with a 1-based index and a delete icon. Pressing the icon passes the row
 * position to FamilyManageDetailActivity.refreshFloorList. The adapter itself never removes
 * anything from the list, so the context must be that activity.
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
import com.smarthome.ys.smarthomeapp.activity.FamilyManageDetailActivity;

import java.util.List;

/**
 * Description: 楼层填写的list适配器
 **/
public class FloorAdapter extends BaseAdapter {

    private Context context ;
    /**
     * Read by position on every bind. Changes to it come from the activity, not from this adapter.
     */
    private List<String> floorData ;

    public FloorAdapter(List<String> floorData, Context context) {
        this.context = context ;
        this.floorData = floorData ;
    }

    @Override
    public int getCount() {
        return floorData.size();
    }

    @Override
    public Object getItem(int position) {
        return floorData.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        // A new row is inflated and its views cached only when there is no recycled view.
        if (null == convertView) {
            viewHolder = new ViewHolder() ;
            convertView = LayoutInflater.from(context).inflate(R.layout.floor_list_item,
                    parent, false) ;
            viewHolder.tv_index = (TextView)convertView.findViewById(R.id.floor_item_floor_index) ;
            viewHolder.tv_name = (TextView)convertView.findViewById(R.id.floor_item_floor_name) ;
            viewHolder.iv_delete = (ImageView)convertView.findViewById(R.id.floor_item_delete_iv) ;
            convertView.setTag(viewHolder) ;
        } else {
            viewHolder = (ViewHolder) convertView.getTag() ;
        }

        String curFloor = floorData.get(position) ;
        // The index is shown 1-based, so position 0 shows "1" and position 2 shows "3".
        viewHolder.tv_index.setText(""+(position + 1));
        viewHolder.tv_name.setText(curFloor);

        // The tag is reset on each bind because a recycled row still carries its old position.
        viewHolder.iv_delete.setTag(position);  // 为按钮设置setTag是必须的
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {    // 为删除按钮设置点击事件
            @Override
            public void onClick(View view) {
                // The handler reads the position from the tag, not the outer parameter, so it
                // deletes the row the icon currently belongs to.
                int position = (int) view.getTag();
                ((FamilyManageDetailActivity) context).refreshFloorList(position);  // 数据的删除在FamilyMange那里实现
            }
        });

        return convertView ;
    }

    private class ViewHolder {
        private TextView tv_index ;
        private TextView tv_name ;
        private ImageView iv_delete ;
    }

}
