/*
 * Fills a grid with device models, where each entry is a DeviceModeDetail whose nested Devicemodel
 * supplies the label and the icon URL. getView inflates a cell only when no recycled view is
 * passed in. It keeps the two child views in a ViewHolder stored as the view's tag, then rebinds
 * the name and icon on every call.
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
import com.smarthome.ys.smarthomeapp.models.DeviceModeDetail;
import com.smarthome.ys.smarthomeapp.models.Devicemodel;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.List;

public class AddDeviceModelAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied. Its size drives getCount and positions index it directly, so
     * it must not be null.
     */
    private List<DeviceModeDetail> devicemodels;

    public AddDeviceModelAdapter(Context context, List<DeviceModeDetail> devicemodels) {
        this.context = context;
        this.devicemodels = devicemodels;
    }

    @Override
    public int getCount() {
        return devicemodels.size();
    }

    @Override
    public Object getItem(int position) {
        return devicemodels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids shift if the list is reordered.
        return position;
    }

    /**
     * 动态加载设备型号
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddDeviceModelAdapter.ViewHolder holder;
        // A null convertView means nothing can be recycled. Otherwise the holder saved in its tag
        // is reused, so findViewById is skipped.
        if (convertView == null) {
            holder = new AddDeviceModelAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_device_model_grid_item,parent,false);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.add_device_model_grid_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.add_device_model_grid_name);
            convertView.setTag(holder);
        } else {
            holder = (AddDeviceModelAdapter.ViewHolder) convertView.getTag();
        }
        Devicemodel devicemodel = devicemodels.get(position).getDevicemodel();
        // 设置名称
        holder.tv_name.setText(devicemodel.getDeviceModelName());
        // Models with device type id 1 pass R.mipmap.net_device_icon_new as an extra fourth
        // argument to the image loader; every other model uses the three-argument overload.
        if(devicemodel.getDeviceTypeId()==1){
            CommonUtil.picassoLoadImg(context, devicemodel.getModelIconUrl(), holder.iv_icon,R.mipmap.net_device_icon_new);
        }else {
            CommonUtil.picassoLoadImg(context, devicemodel.getModelIconUrl(), holder.iv_icon);
        }

        return convertView;
    }


    private class ViewHolder {
        private ImageView iv_icon;
        private TextView tv_name;
    }
}
