/*
 * Binds a list of Sensorhistory records to list rows, each showing the record's month/day, its
 * hour:minute and a rain or no-rain label. getView inflates the row layout only when no recycled
 * view is passed in, caches the three TextViews in a ViewHolder stored as the view's tag, and on
 * later binds just reads the tag and refills the text. The list is held by reference, so the
 * caller's changes appear once the caller calls notifyDataSetChanged.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Sensorhistory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RainHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<Sensorhistory> sensorhistoryList;

    public RainHistoryAdapter(Context context, List<Sensorhistory> sensorhistoryList) {
        this.context = context;
        this.sensorhistoryList = sensorhistoryList;
    }

    @Override
    public int getCount() {
        return sensorhistoryList.size();
    }

    @Override
    public Object getItem(int i) {
        return sensorhistoryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they do not stay with a record when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.rain_history_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_date = (TextView) view.findViewById(R.id.rain_history_item_date);
            holder.tv_time = (TextView) view.findViewById(R.id.rain_history_item_time);
            holder.tv_status = (TextView) view.findViewById(R.id.rain_history_item_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Sensorhistory sensorhistory = sensorhistoryList.get(i);

        // createDate must be non-null, because Calendar.setTime dereferences the Date it is given.
        Date createDate = sensorhistory.getCreateDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(createDate);

        // Calendar.MONTH is zero-based, hence the +1, and all fields use the device's default time
        // zone. Nothing is zero-padded, so a record from 5 March at 09:05 shows as 3/5 and 9:5.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        holder.tv_date.setText(month + "/" + day);
        holder.tv_time.setText(hour + ":" + minute);

        Float historyValue = sensorhistory.getHistoryValue();

        // Any non-null value other than zero counts as rain (下雨, raining); null and 0.0 show 未下雨,
        // not raining.
        if (historyValue != null && historyValue != 0) {
            holder.tv_status.setText("下雨");
        } else {
            holder.tv_status.setText("未下雨");
        }

        return view;
    }

    private class ViewHolder {
        private TextView tv_date;
        private TextView tv_time;
        private TextView tv_status;
    }
}
