/*
 * Serves one list in one of two modes fixed at construction: general rows from SmartAddGeneral
 * entries, or device rows from UserDeviceDetail entries. getCount, getItem and getView all branch
 * on the same type, so only the list for the chosen mode is read, and the other list may be null.
 * Both modes share one row layout with two image views, and each bind shows one of them and hides
 * the other.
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
import com.smarthome.ys.smarthomeapp.models.SmartAddGeneral;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.List;

public class SmartAddListAdapter extends BaseAdapter {

    public static final int TYPE_GENERAL = 1;
    public static final int TYPE_DEVICE = 2;

    private Context context;
    private List<SmartAddGeneral> generalList;
    private List<UserDeviceDetail> userDeviceDetailList;
    /**
     * Any value other than TYPE_GENERAL is handled as TYPE_DEVICE.
     */
    private int type; //TYPE_GENERAL TYPE_DEVICE

    public SmartAddListAdapter(Context context,
                               List<SmartAddGeneral> generalList,
                               List<UserDeviceDetail> userDeviceDetailList,
                               int type) {
        this.type = type;
        this.generalList = generalList;
        this.context = context;
        this.userDeviceDetailList = userDeviceDetailList;
    }

    @Override
    public int getCount() {
        return type == TYPE_GENERAL ? generalList.size() : userDeviceDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return type == TYPE_GENERAL ? generalList.get(position) : userDeviceDetailList.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.smart_add_item, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.smart_add_item_name);
            holder.civ_icon = (ImageView) convertView.findViewById(R.id.smart_add_item_circle_iv);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.smart_add_item_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // General rows use the circular image view and take both its background and its icon as
        // resource ids from the SmartAddGeneral entry.
        if (type == TYPE_GENERAL) {
            holder.iv_icon.setVisibility(View.GONE);
            holder.civ_icon.setVisibility(View.VISIBLE);

            SmartAddGeneral smartAddGeneral = generalList.get(position);
            holder.tv_name.setText(smartAddGeneral.getTypeName());
            holder.civ_icon.setBackgroundResource(smartAddGeneral.getBgResId());
            holder.civ_icon.setImageResource(smartAddGeneral.getIconResId());
        } else {
            // Device rows use the plain image view, which CommonUtil.loadDeviceImgWithStatus sets
            // from the Userdevice, and show the device's name.
            holder.iv_icon.setVisibility(View.VISIBLE);
            holder.civ_icon.setVisibility(View.GONE);

            UserDeviceDetail userDeviceDetail = userDeviceDetailList.get(position);
            // Each device entry must have a Userdevice.
            Userdevice userdevice = userDeviceDetail.getUserdevice();
            CommonUtil.loadDeviceImgWithStatus(context, userdevice, holder.iv_icon);
            holder.tv_name.setText(userdevice.getUserDeviceName());
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
        private ImageView civ_icon;
        private ImageView iv_icon;
    }
}
