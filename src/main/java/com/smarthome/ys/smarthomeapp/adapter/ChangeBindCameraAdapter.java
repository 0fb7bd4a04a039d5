/*
 * Lists cameras by name and marks the one whose user device id equals bindCameraId with a check
 * image. Rows are recycled through a ViewHolder tag. The marker's visibility is set on every bind,
 * so a reused view never keeps a stale mark.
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
import com.smarthome.ys.smarthomeapp.models.Userdevice;

import java.util.List;

public class ChangeBindCameraAdapter extends BaseAdapter {

    private Context context;
    private List<Userdevice>  userdevices;
    /**
     * Id of the currently bound camera. Both null and 0 mean no camera is bound, so no row gets
     * the mark.
     */
    private Integer bindCameraId;

    public ChangeBindCameraAdapter(Context context, List<Userdevice> userdevices, Integer bindCameraId) {
        this.context = context;
        this.userdevices = userdevices;
        this.bindCameraId = bindCameraId;
    }

    @Override
    public int getCount() {
        return userdevices.size();
    }

    @Override
    public Object getItem(int position) {
        return userdevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 动态加载摄像头
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.change_bind_camera_item,parent,false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.change_bind_camera_item_name);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.change_bind_camera_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Userdevice userdevice = userdevices.get(position);
        holder.tv_name.setText(userdevice.getUserDeviceName());
        // The null test must come first, because comparing a null Integer with 0 would unbox it
        // and throw NullPointerException.
        if(bindCameraId==null||bindCameraId==0){
            holder.iv_select.setVisibility(View.INVISIBLE);
        }else {
            // intValue() compares by value rather than by object identity. For example,
            // bindCameraId 7 marks only the row whose getUserDeviceId() is 7. INVISIBLE keeps the
            // marker's layout space.
            if(bindCameraId.intValue()==userdevice.getUserDeviceId()){
                holder.iv_select.setVisibility(View.VISIBLE);
            }else {
                holder.iv_select.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }


    private class ViewHolder {
        private TextView tv_name;
        private ImageView iv_select;
    }
}
