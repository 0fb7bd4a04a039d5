/*
 * Lists device evaluation runs. Each Devicedebug shows its device name, and then either finished
 * figures or placeholders, depending on whether the run has an end time. A finished run shows the
 * formatted end time, the elapsed time from start to end, the quantity used and the bad rate. An
 * open run shows the elapsed time up to the current date and dashes for the rest. Rows are
 * recycled through a ViewHolder tag.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Devicedebug;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.Date;
import java.util.List;

public class DeviceDebugAdapter extends BaseAdapter {

    private Context context;
    private List<Devicedebug> devicedebugs;

    public DeviceDebugAdapter(Context context, List<Devicedebug> devicedebugs) {
        this.context = context;
        this.devicedebugs = devicedebugs;
    }

    @Override
    public int getCount() {
        return devicedebugs.size();
    }

    @Override
    public Object getItem(int position) {
        return devicedebugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 动态加载设备评估结果
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceDebugAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_debug_item,parent,false);
            holder = new DeviceDebugAdapter.ViewHolder();
            holder.tv_deviceName = (TextView) convertView.findViewById(R.id.debug_device_name);
            holder.tv_endTime = (TextView) convertView.findViewById(R.id.debug_device_end_time);
            holder.tv_executeTime = (TextView) convertView.findViewById(R.id.debug_device_execute_time);
            holder.tv_quantityUse = (TextView) convertView.findViewById(R.id.debug_device_quantity_use);
            holder.tv_badRate = (TextView) convertView.findViewById(R.id.debug_device_bad_rate);
            convertView.setTag(holder);
        } else {
            holder = (DeviceDebugAdapter.ViewHolder) convertView.getTag();
        }
        Devicedebug devicedebug = devicedebugs.get(position);
        holder.tv_deviceName.setText(devicedebug.getUserDeviceName());

        Date endTime = devicedebug.getEndTime();
        // A null end time is what marks a run as not yet finished.
        if(endTime!=null){
            holder.tv_endTime.setText(CommonUtil.getDebugTimeString(endTime));

            // The elapsed-time text comes from CommonUtil.getUseTime, given the start and end
            // dates.
            String useTime = CommonUtil.getUseTime(devicedebug.getStartTime(), endTime);

            holder.tv_executeTime.setText(useTime);

            // Quantity used is the start minus the end, so a start of 100 and an end of 82 shows
            // "18". Turning the number into a String matters, because setText with a bare int
            // would look it up as a string resource id.
            holder.tv_quantityUse.setText((devicedebug.getStartQuantity()-devicedebug.getEndQuantity())+"");

            holder.tv_badRate.setText(devicedebug.getBadRate() + "");
        }else {
            // A fixed label, written in Chinese, saying the run has not finished.
            holder.tv_endTime.setText("未结束");

            // Measured against CommonUtil.getCurDate(), so the shown duration only grows when the
            // row is bound again.
            String useTime = CommonUtil.getUseTime(devicedebug.getStartTime(), CommonUtil.getCurDate());

            holder.tv_executeTime.setText(useTime);

            // Quantity used and bad rate both need an end reading, so dashes are shown until the
            // run ends.
            holder.tv_quantityUse.setText("--");

            holder.tv_badRate.setText("--");
        }


        return convertView;
    }


    private class ViewHolder {
        private TextView tv_deviceName;
        private TextView tv_endTime;
        private TextView tv_executeTime;
        private TextView tv_quantityUse;
        private TextView tv_badRate;
    }
}
