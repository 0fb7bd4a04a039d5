package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;

import java.util.List;

/**
 * WiFi名称下拉框适配器,选中项高亮
 */
public class NetWifiAdapter extends BaseAdapter {

    private Context context;
    private List<String> wifiNames;
    private int selectPos = 0;

    public NetWifiAdapter(Context context, List<String> wifiNames) {
        this.context = context;
        this.wifiNames = wifiNames;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    @Override
    public int getCount() {
        return wifiNames.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiNames.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.net_wifi_spinner_item, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.net_wifi_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(wifiNames.get(position));
        if (position == selectPos) {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.btn_blue));
        } else {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.text_black));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
    }
}
