/*
 * Binds MainTypeDevice entries into list rows that show a device type's icon, its name and how
 * many devices of that type there are. Each row is inflated once and then recycled through a
 * ViewHolder kept in the view's tag.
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
import com.smarthome.ys.smarthomeapp.models.Devicetype;
import com.smarthome.ys.smarthomeapp.models.MainTypeDevice;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.List;

/**
 * 主页按设备类型显示的适配器
 */
public class MainTypeListAdapter extends BaseAdapter {
    private List<MainTypeDevice> mainTypeDevices;
    private Context context;
    public MainTypeListAdapter(Context context, List<MainTypeDevice> mainTypeDevices) {
        this.context = context;
        this.mainTypeDevices = mainTypeDevices;
    }

    @Override
    public int getCount() {
        return mainTypeDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mainTypeDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.main_fragment_type_list_item,parent,false);
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.main_fragment_type_item_icon);
            holder.tv_name = (TextView)convertView.findViewById(R.id.main_fragment_type_item_name);
            holder.tv_num = (TextView)convertView.findViewById(R.id.main_fragment_type_item_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MainTypeDevice mainTypeDevice = mainTypeDevices.get(position);
        Devicetype devicetype = mainTypeDevice.getDevicetype();

        // CommonUtil.loadDeviceImg chooses the icon from the device type id alone, not from any
        // single device's status.
        CommonUtil.loadDeviceImg(context,devicetype.getDeviceTypeId(),holder.iv_icon);
        holder.tv_name.setText(devicetype.getDeviceTypeName());
        // The number is followed by the device_num_text_foot string resource, the same suffix the
        // house list uses.
        holder.tv_num.setText(mainTypeDevice.getDeviceNum() + context.getResources().getString(R.string.device_num_text_foot));

        return convertView;
    }
    /**
     * The three child views of one row, looked up once when the row is inflated.
     */
    private class ViewHolder{
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_num;
    }
}
