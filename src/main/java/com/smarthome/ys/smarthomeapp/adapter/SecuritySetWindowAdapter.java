/*
 * Lists window devices, each with a name and a check mark. A row is marked when its device id,
 * written as a string, appears in selectedIds. The selectedIds list is held by reference, so the
 * caller toggles entries in it and calls notifyDataSetChanged to redraw the marks.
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

import java.util.List;

public class SecuritySetWindowAdapter extends BaseAdapter {

    private Context context;
    private List<UserDeviceDetail> windows;
    /**
     * Ids are kept as strings, so a match compares the decimal text of each Integer id.
     */
    private List<String> selectedIds;

    public SecuritySetWindowAdapter(Context context, List<UserDeviceDetail> windows, List<String> selectedIds) {
        this.context = context;
        this.windows = windows;
        this.selectedIds = selectedIds;
    }

    @Override
    public int getCount() {
        return windows.size();
    }

    @Override
    public Object getItem(int i) {
        return windows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.security_set_window_select_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.security_set_window_name);
            holder.iv_select = (ImageView) view.findViewById(R.id.security_set_window_selected_iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        UserDeviceDetail userDeviceDetail = windows.get(i);
        // Each entry must have a Userdevice. A null id becomes the text "null" when it is joined
        // to the empty string below.
        Integer userDeviceId = userDeviceDetail.getUserdevice().getUserDeviceId();
        String userDeviceName = userDeviceDetail.getUserdevice().getUserDeviceName();

        holder.tv_name.setText(userDeviceName);
        // For example, id 17 is checked as "17", and the list must hold exactly that text for the
        // row to be marked.
        if (selectedIds.contains(userDeviceId + "")) {
            holder.iv_select.setImageResource(R.drawable.family_select);
        } else {
            holder.iv_select.setImageResource(R.drawable.family_unselect);
        }

        return view;
    }

    private class ViewHolder {
        private TextView tv_name;
        private ImageView iv_select;
    }
}
