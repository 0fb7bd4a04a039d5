/*
 * Shows the user's messages as list rows with a title, content, arrival time and an unread marker.
 * Rows are recycled through a ViewHolder kept in the view's tag. Every bind sets all four views,
 * so a reused row shows only the current message.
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
import com.smarthome.ys.smarthomeapp.models.UserMsg;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.List;

public class MsgCenterAdapter extends BaseAdapter {
    private List<UserMsg> userMsgs;
    private Context context;
    public MsgCenterAdapter(Context context, List<UserMsg> userMsgs) {
        this.context = context;
        this.userMsgs = userMsgs;
    }

    @Override
    public int getCount() {
        return userMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        return userMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup happen only for a new row; a recycled row brings its holder
        // back through getTag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.msg_center_item,parent,false);
            holder.tv_content = convertView.findViewById(R.id.msg_center_item_content);
            holder.tv_time = convertView.findViewById(R.id.msg_center_item_time);
            holder.iv_read = convertView.findViewById(R.id.msg_center_item_unread_iv);
            holder.tv_title = convertView.findViewById(R.id.msg_center_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserMsg userMsg = userMsgs.get(position);
        holder.tv_title.setText(userMsg.getMsgTitle());
        holder.tv_content.setText(userMsg.getMsgContent());
        // CommonUtil.getDateTimeString turns the arrival time into display text.
        holder.tv_time.setText(CommonUtil.getDateTimeString(userMsg.getArriveTime()));
        Integer readStatus = userMsg.getReadStatus();
        // Only 0 means unread and shows the marker; any other status hides it with INVISIBLE,
        // which keeps the row's layout the same either way.
        if(readStatus == 0){
            holder.iv_read.setVisibility(View.VISIBLE);
        } else {
            holder.iv_read.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    /**
     * The child views of one message row, cached when the row is inflated.
     */
    private class ViewHolder{
        private TextView tv_title;
        private TextView tv_content;
        private ImageView iv_read;//是否未读
        private TextView tv_time;//时间
    }
}
