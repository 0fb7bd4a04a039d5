/*
 * Shows a list of DeviceModeDetail entries as type_search_list_item rows, each with a device
 * model's name and icon. getView reuses recycled rows through a ViewHolder kept in the view's tag
 * and reads the Devicemodel from the entry at that position. The icon is loaded through
 * CommonUtil.picassoLoadImg, and item ids are plain positions.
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

public class TypeSearchAdapter extends BaseAdapter {

    private Context context;
    private List<DeviceModeDetail> deviceModeDetails;

    public TypeSearchAdapter(Context context, List<DeviceModeDetail> deviceModeDetails) {
        this.context = context;
        this.deviceModeDetails = deviceModeDetails;
    }

    @Override
    public int getCount() {
        return deviceModeDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceModeDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in, and its holder is saved
        // in the tag so later reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.type_search_list_item, parent, false);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.search_type_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.search_type_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceModeDetail deviceModeDetail = deviceModeDetails.get(position);
        // Each entry must carry a Devicemodel, since both the name and the icon URL are read from
        // it.
        Devicemodel devicemodel = deviceModeDetail.getDevicemodel();

        holder.tv_name.setText(devicemodel.getDeviceModelName());
        CommonUtil.picassoLoadImg(context,devicemodel.getModelIconUrl(),holder.iv_icon);
        return convertView;
    }

    private class ViewHolder {

        private TextView tv_name;
        private ImageView iv_icon;

    }
}
