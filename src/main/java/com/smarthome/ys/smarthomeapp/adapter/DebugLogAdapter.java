/*
 * Renders device debug log entries: the execution name, a formatted execution time, and, when the
 * error code is nonzero, an error icon and a message. The message is built from a string resource
 * followed by the code. Views are recycled through a ViewHolder tag. Both error views are shown or
 * hidden on every bind, so a reused row never keeps another entry's error.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Devicedebuglog;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.views.CircleTextView;

import java.util.List;

public class DebugLogAdapter extends BaseAdapter {

    private Context context;
    private List<Devicedebuglog> devicedebuglogs;

    public DebugLogAdapter(Context context, List<Devicedebuglog> devicedebuglogs) {
        this.context = context;
        this.devicedebuglogs = devicedebuglogs;
    }

    @Override
    public int getCount() {
        return devicedebuglogs.size();
    }

    @Override
    public Object getItem(int position) {
        return devicedebuglogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 动态加载调试日志
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DebugLogAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new DebugLogAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.debug_log_item,parent,false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.debug_log_name);
            holder.tv_errMsg = (TextView) convertView.findViewById(R.id.debug_log_error_msg);
            holder.tv_time = (TextView) convertView.findViewById(R.id.debug_log_time);
            holder.errorIcon = (CircleTextView) convertView.findViewById(R.id.debug_log_error_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Devicedebuglog devicedebuglog = devicedebuglogs.get(position);
        // Boxed Integer. The comparisons with int literals below unbox it, so a null error code
        // throws NullPointerException.
        Integer errorCode = devicedebuglog.getErrorCode();

        holder.tv_name.setText(devicedebuglog.getExecuteName());
        // Time formatting goes through CommonUtil.getDebugTimeString, the same helper the device
        // debug list uses for end times.
        holder.tv_time.setText(CommonUtil.getDebugTimeString(devicedebuglog.getExecuteTime()));
        // Code 0 counts as no error: the icon and the message both become INVISIBLE and keep their
        // layout space.
        if(errorCode==0){
            holder.errorIcon.setVisibility(View.INVISIBLE);
            holder.tv_errMsg.setVisibility(View.INVISIBLE);
        }else {
            holder.errorIcon.setVisibility(View.VISIBLE);
            holder.tv_errMsg.setVisibility(View.VISIBLE);
            // Code 1 uses the outline string. Code 2 and every other nonzero code use
            // control_useless. Each message is followed by the numeric code, so code 3 gives the
            // control_useless text plus " errorCode:3".
            if(errorCode==1){
                holder.tv_errMsg.setText(context.getResources().getString(R.string.outline)
                        + " errorCode:" + errorCode);
            }else if(errorCode==2){
                holder.tv_errMsg.setText(context.getResources().getString(R.string.control_useless)
                        + " errorCode:" + errorCode);
            }else {
                holder.tv_errMsg.setText(context.getResources().getString(R.string.control_useless)
                        + " errorCode:" + errorCode);
            }

        }

        return convertView;
    }


    private class ViewHolder {
        private TextView tv_name;
        private TextView tv_errMsg;
        private TextView tv_time;
        private CircleTextView errorIcon;
    }
}
