/*
 * Shows each place on the home screen as a row with its floor name, house name, device count and a
 * preview of up to three device icons. Each MainHouseDevice pairs a House with its list of
 * UserDeviceDetail entries. Rows are recycled through a ViewHolder kept in the view's tag, while
 * the icon previews are built as new ImageViews on every bind.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.House;
import com.smarthome.ys.smarthomeapp.models.MainHouseDevice;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.List;

/**
 * 主页场所与设备的列表适配器
 */
public class MainHousePageAdapter extends BaseAdapter {
    private List<MainHouseDevice> mainHouseDeviceList;
    private Context context;
    public MainHousePageAdapter(Context context, List<MainHouseDevice> mainHouseDeviceList) {
        this.context = context;
        this.mainHouseDeviceList = mainHouseDeviceList;
    }

    @Override
    public int getCount() {
        return mainHouseDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mainHouseDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.main_frtagment_house_device_item,parent,false);
            holder.tv_floorName = (TextView)convertView.findViewById(R.id.main_fragment_house_device_item_floor);
            holder.tv_houseName = (TextView)convertView.findViewById(R.id.main_fragment_house_device_item_house_name);
            holder.tv_deviceNum = (TextView)convertView.findViewById(R.id.main_fragment_house_device_item_device_num);
            holder.ll_imgs = (LinearLayout)convertView.findViewById(R.id.main_fragment_house_device_item_img_ll);
            holder.iv_more = (ImageView)convertView.findViewById(R.id.main_fragment_house_device_item_img_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        MainHouseDevice mainHouseDevice = mainHouseDeviceList.get(position);
        House house = mainHouseDevice.getHouse();
        List<UserDeviceDetail> userDeviceDetailList = mainHouseDevice.getUserDeviceDetailList();

        holder.tv_floorName.setText(house.getFloorName());
        holder.tv_houseName.setText(house.getHouseName());
        // The count is the full list size followed by the device_num_text_foot string, even when
        // only three icons are drawn.
        holder.tv_deviceNum.setText(userDeviceDetailList.size() + context.getResources().getString(R.string.device_num_text_foot));

        int size = 0;
        // More than three devices shows the "more" indicator and caps the preview at three icons.
        // For example, 5 devices draw 3 icons plus the indicator, and 2 devices draw 2 icons with
        // the indicator hidden.
        if(userDeviceDetailList != null && userDeviceDetailList.size() > 3){
            holder.iv_more.setVisibility(View.VISIBLE);
            size = 3;
        } else {
            holder.iv_more.setVisibility(View.GONE);
            size = userDeviceDetailList.size();
        }
        // Clearing first is needed because a recycled row still holds the icons of the house it
        // showed before; without it, icons would pile up on each bind.
        holder.ll_imgs.removeAllViews();
        for(int i = 0; i < size; i++){
            UserDeviceDetail ud = userDeviceDetailList.get(i);
            ImageView imageView = new ImageView(context);
            // Each preview icon is 50dp square, converted to pixels by CommonUtil.dp2px, with 10px
            // of padding on the left and right.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(CommonUtil.dp2px(50,context),CommonUtil.dp2px(50,context));
            imageView.setLayoutParams(param);
            imageView.setPadding(10,0,10,0);
            // Uses the same status-aware image loader as the device grid, so each icon reflects
            // that device's state.
            CommonUtil.loadDeviceImgWithStatus(context,ud.getUserdevice(),imageView);
            holder.ll_imgs.addView(imageView);
        }

        return convertView;
    }
    private class ViewHolder{
        private TextView tv_floorName;
        private TextView tv_houseName;
        private TextView tv_deviceNum;
        private LinearLayout ll_imgs;
        private ImageView iv_more;
    }
}
