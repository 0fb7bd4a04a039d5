/*
 * Serves the same rule and execution-step rows as RecycleAdapter, but as a BaseAdapter, and adds
 * remove and insert to change the backing list. The delete icon and the drag handle follow
 * RecycleAdapter's visibility rules. A delete tap calls the activity with the position stored in
 * the icon's tag at the last bind, and touching the name tells the activity to turn execution
 * dragging off. The names list is shared with the caller, so remove and insert change the caller's
 * list as well. The context must be a SmartEditActivity.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.SmartEditActivity;

import java.util.List;

public class SmartEditListAdapter extends BaseAdapter {
    private Context context;
    private List<String> names;
    private int type;//0表示执行要求，1表示执行步骤
    private int smartType;//场景4可删除

    public SmartEditListAdapter(Context context, List<String> names, int type, int smartType) {
        this.context = context;
        this.names = names;
        this.type = type;
        this.smartType = smartType;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes by index and redraws. An index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public void remove(int index) {
        names.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Adds the item at the index and shifts the later items; an index equal to size appends. Used
     * with remove, this moves an item: on [A, B, C], remove(0) followed by insert(A, 2) gives [B,
     * C, A].
     */
    public void insert(String item, int index) {
        names.add(index, item);
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.smart_edit_list_item, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.smart_edit_list_item_tv);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.smart_execute_item_delete);
            holder.iv_execution = (ImageView) convertView.findViewById(R.id.smart_edit_execution_change_index_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // In rule mode the delete icon shows only for scene type 4, and the drag handle never
        // shows.
        if (type == 0) {//规则
            if (smartType == 4) {
                holder.iv_delete.setVisibility(View.VISIBLE);
            } else {
                holder.iv_delete.setVisibility(View.GONE);
            }
            holder.iv_execution.setVisibility(View.GONE);
        } else {//执行步骤
            // In step mode the handle needs two or more steps, or three or more when the
            // send-message entry is in the list. The check uses the whole list, so all rows agree.
            if (names.contains(context.getResources().getString(R.string.send_msg))) {
                if (names.size() >= 3) {
                    holder.iv_execution.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_execution.setVisibility(View.GONE);
                }

            } else {
                if (names.size() >= 2) {
                    holder.iv_execution.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_execution.setVisibility(View.GONE);
                }

            }
            holder.iv_delete.setVisibility(View.VISIBLE);
        }

        holder.tv_name.setText(names.get(position));

        // The tag is rewritten on every bind, so a recycled view reports the position it was last
        // bound to, and the click handler reads that value at click time.
        holder.iv_delete.setTag(position);
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {//是规则
                    ((SmartEditActivity) context).deleteRule((Integer) view.getTag());
                } else {//执行步骤
                    ((SmartEditActivity) context).deleteExecution((Integer) view.getTag());
                }
            }
        });

        //按下名称时关闭拖动
        holder.tv_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("------->touch");
                // Only ACTION_DOWN acts. Returning false leaves the touch unconsumed, so the
                // TextView still handles it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((SmartEditActivity) context).changeExecutionDrag(false);
                        break;
                }
                return false;
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
        private ImageView iv_delete;
        private ImageView iv_execution;
    }
}
