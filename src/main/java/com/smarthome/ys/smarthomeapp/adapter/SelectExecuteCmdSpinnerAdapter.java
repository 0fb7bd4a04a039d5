/*
 * Supplies the rows of a string spinner, drawing the row at selectPos in blue and every other row
 * in black. It holds the caller's list, so changes made to that list show after
 * notifyDataSetChanged. The highlighted row starts at 0 and changes only through setSelectPos.
 */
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
 * Description: 下拉选择框（Spinner）的适配器：显示字符串列表，选中项高亮
 **/

public class SelectExecuteCmdSpinnerAdapter extends BaseAdapter {
    private Context context;
    // 调用方持有同一个列表，修改后调用notifyDataSetChanged刷新
    private List<String> items;
    private int selectPos = 0;

    public SelectExecuteCmdSpinnerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only stores the index; the caller must call notifyDataSetChanged to redraw the colours.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    @Override
    public int getCount() {
        // A null list gives a count of zero, so the spinner never asks for a row.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_execute_cmd_spinner_item,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.select_execute_cmd_spinner_item_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_name.setText(items.get(position));
        // Both colours are set every time because a recycled row may arrive still coloured from
        // another position.
        if (position == selectPos) {
            viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.btn_blue));
        } else {
            viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.text_black));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
    }
}
