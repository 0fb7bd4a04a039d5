/*
 * Lists device types as text rows and highlights the one at selectPos, which is fixed when the
 * adapter is built. Rows reuse recycled views through a ViewHolder tag. No setter for selectPos
 * exists here, so moving the highlight means constructing a new adapter.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Devicetype;

import java.util.List;

public class AddDeviceTypeAdapter extends BaseAdapter {

    private Context context;
    private List<Devicetype> devicetypeList;
    /**
     * Index into devicetypeList of the highlighted row. A value outside 0..size-1 leaves every row
     * grey.
     */
    private int selectPos;

    public AddDeviceTypeAdapter(Context context, List<Devicetype> devicetypeList, int selectPos) {
        this.context = context;
        this.devicetypeList = devicetypeList;
        this.selectPos = selectPos;
    }

    @Override
    public int getCount() {
        return devicetypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return devicetypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 动态加载设备类型
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddDeviceTypeAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new AddDeviceTypeAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_device_type_list_item,parent,false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.add_device_type_name);
            convertView.setTag(holder);
        } else {
            holder = (AddDeviceTypeAdapter.ViewHolder) convertView.getTag();
        }
        Devicetype devicetype = devicetypeList.get(position);
        // 设置名称
        holder.tv_name.setText(devicetype.getDeviceTypeName());
        // Both branches set the background and the text color because a recycled view may still
        // carry the colors of the row it showed before. For example, with selectPos 2, the view
        // reused for row 5 is reset to the grey background and black text.
        if(position==selectPos){
            holder.tv_name.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.btn_blue));
        }else {
            holder.tv_name.setBackgroundColor(context.getResources().getColor(R.color.device_add_type_grey));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.text_black));
        }
        return convertView;
    }


    private class ViewHolder {
        private TextView tv_name;
    }
}
