/*
 * Lists country or language names for the settings picker and marks the one that matches the value
 * saved in the hosting activity with a selected icon. The type field picks which saved value is
 * compared. The saved value is read again for every row that is drawn, so each refresh reflects
 * the current setting. The context must be a BaseActivity, because getView casts it to read the
 * saved value.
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
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;

import java.util.List;

/**
 * Description: 设置界面国家地区/语言选择框的适配器，当前保存的选项打勾
 **/

public class ChangeCountryAdapter extends BaseAdapter {

    /**
     * Row text is compared with the saved value by exact, case-sensitive equality.
     */
    private List<String> dataList;
    private Context context;
    //1：国家地区，2：语言
    private int type;

    public ChangeCountryAdapter(List<String> dataList, Context context, int type) {
        this.dataList = dataList;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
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
            // Inflated against the parent with attachToRoot false, so the item layout's own layout
            // parameters are kept.
            convertView = LayoutInflater.from(context).inflate(R.layout.change_country_item, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.change_country_item_name);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.change_country_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String name = dataList.get(position);
        holder.tv_name.setText(name);

        // 当前保存的国家地区/语言
        String saved;
        if (type == 2) {
            // Throws ClassCastException if the adapter was built with a context that is not a
            // BaseActivity.
            saved = ((BaseActivity) context).getDefaultLanguage();
        } else {
            saved = ((BaseActivity) context).getDefaultCountry();
        }
        // name is the receiver here, so a null saved value simply leaves every row unselected,
        // while a null list entry would throw.
        if (name.equals(saved)) {
            holder.iv_select.setImageResource(R.drawable.family_select);
        } else {
            holder.iv_select.setImageResource(R.drawable.family_unselect);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
        private ImageView iv_select;
    }
}
