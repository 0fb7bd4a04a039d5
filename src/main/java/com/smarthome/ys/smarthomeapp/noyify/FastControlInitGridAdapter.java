/*
 * Binds a list of user devices to rows that show a type-based icon, the device name and an add
 * button. getView reuses row views through a ViewHolder stored as the view's tag, picks the icon
 * with getDeviceIcon, and stores the row position on the add button. A tap reads that position
 * back and passes it to addDeviceNotify on the hosting NotifyFastControlActivity, so the adapter
 * must be built with that activity as its context.
 */
package com.smarthome.ys.smarthomeapp.noyify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.NotifyFastControlActivity;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;

import java.util.List;

public class FastControlInitGridAdapter extends BaseAdapter{

    private List<UserDeviceDetail> userDeviceDetails;

    private Context context;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * once the view is told the data changed.
     */
    public FastControlInitGridAdapter(List<UserDeviceDetail> userDeviceDetails, Context context){
        this.userDeviceDetails = userDeviceDetails;
        this.context = context;
    }

    @Override
    public int getCount() {
        return userDeviceDetails.size();
    }

    @Override
    public Object getItem(int i) {
        return userDeviceDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row looks up its child views; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fast_control_notification_item, parent, false);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.fast_control_item_iv);
            holder.iv_add_del = (ImageView) convertView.findViewById(R.id.fast_control_item_add_delete);
            holder.tv_name = (TextView) convertView.findViewById(R.id.fast_control_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserDeviceDetail userDeviceDetail = userDeviceDetails.get(position);
        Userdevice userdevice = userDeviceDetail.getUserdevice();
        int deviceIconId = getDeviceIcon(userdevice);

        holder.iv_icon.setImageResource(deviceIconId);
        holder.iv_add_del.setImageResource(R.drawable.main_add);
        // The tag is reset on every bind, so a recycled button reports the row it now shows, not
        // the one it was first inflated for.
        holder.iv_add_del.setTag(position);
        holder.tv_name.setText(userdevice.getUserDeviceName());
        holder.iv_add_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unboxes the Integer tag set during binding; the cast of context below throws
                // ClassCastException on tap if the adapter was not given a
                // NotifyFastControlActivity.
                int position = (int) view.getTag();
                ((NotifyFastControlActivity)context).addDeviceNotify(position);
            }
        });

        return convertView;
    }

    private class ViewHolder{
        private ImageView iv_icon;
        private ImageView iv_add_del;
        private TextView tv_name;
    }

    /**
     * Starts from the push window icon and overrides it by type: type 2 with model 4 or 5 gives
     * the slide icon, type 2 with any other or no model stays push, types 7 and 8 get their own
     * mipmaps, and a null or any other type keeps the default. For example type 2, model 5 returns
     * device_model_window_slide.
     */
    private int getDeviceIcon(Userdevice userDevice){

        // Kept as Integer so the null check can run before the comparisons unbox it.
        Integer deviceType = userDevice.getDeviceType();
        int deviceIconId = R.drawable.device_model_window_push;

        if (deviceType == null) {
            return deviceIconId;
        }

        if (deviceType == 2) {
            Integer deviceModelId = userDevice.getDeviceModelId();
            if (deviceModelId == null) {
                deviceIconId = R.drawable.device_model_window_push;
            } else if (deviceModelId == 4 || deviceModelId == 5) {
                deviceIconId = R.drawable.device_model_window_slide;
            }
        } else if (deviceType == 7) {//窗帘
            deviceIconId = R.mipmap.chuanglian_new;
        } else if (deviceType == 8) {//灯控
            deviceIconId = R.mipmap.dengkong_new;
        }

        return deviceIconId;
    }
}
