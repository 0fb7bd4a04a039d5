/*
 * Lists user devices by name for debugging, each with a selection mark driven by the isSelected
 * flag on its UserDeviceDetail. The adapter only reads that flag. Selection state therefore lives
 * in the list items, and a change appears after the list is refreshed. Rows are recycled through a
 * ViewHolder tag.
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
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;

import java.util.List;

public class DebugListDeviceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Each entry wraps a Userdevice together with a selection flag. Positions index this list
     * directly, and its size is the row count.
     */
    private List<UserDeviceDetail> userdevices;

    public DebugListDeviceAdapter(Context context, List<UserDeviceDetail> userdevices) {
        this.context = context;
        this.userdevices = userdevices;
    }

    @Override
    public int getCount() {
        return userdevices.size();
    }

    @Override
    public Object getItem(int position) {
        return userdevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 动态加载用户设备
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.debug_list_device_item,parent,false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.debug_list_device_name);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.debug_list_device_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name comes from the wrapped Userdevice, while the selection flag is read from the
        // wrapper itself.
        Userdevice userdevice = userdevices.get(position).getUserdevice();
        holder.tv_name.setText(""+userdevice.getUserDeviceName());
        boolean selected = userdevices.get(position).isSelected();
        // Visibility is set in both branches because recycled views keep their last state.
        // INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or not
        // they are selected.
        if(selected){
            holder.iv_select.setVisibility(View.VISIBLE);
        }else {
            holder.iv_select.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    private class ViewHolder {
        private TextView tv_name;
        private ImageView iv_select;
    }
}
