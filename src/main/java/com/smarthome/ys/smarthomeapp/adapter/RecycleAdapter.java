/*
 * Backs a RecyclerView of rule or execution-step names on the smart-scene edit screen and passes
 * row actions to the hosting SmartEditActivity. Each bind decides whether the delete icon and the
 * drag handle are visible, from the list mode, the scene type and the size of the list. Tapping
 * delete calls the activity's deleteRule or deleteExecution with the row's current adapter
 * position. Pressing the handle starts a drag through the registered startDragListener and records
 * the row's position with setLastPos. The context passed in must therefore be a SmartEditActivity,
 * or the casts in the handlers throw.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.SmartEditActivity;

import java.util.List;

public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.MyViewHolder> {
    private Context context;
    private List<String> names;
    private int type;//0表示执行要求，1表示执行步骤
    private int smartType;//场景4可删除
    /**
     * Optional; while it is null, pressing the handle only records the position and no drag
     * starts.
     */
    startDragListener draglistener;

    public void setDraglistener(startDragListener draglistener) {
        this.draglistener = draglistener;
    }

    public RecycleAdapter(Context context, List<String> names, int type, int smartType) {
        this.context = context;
        this.names = names;
        this.type = type;
        this.smartType = smartType;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smart_edit_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Rule mode never shows the drag handle, and shows the delete icon only for scene type 4.
        if (type == 0) {
            if (smartType == 4) {
                holder.iv_delete.setVisibility(View.VISIBLE);
            } else {
                holder.iv_delete.setVisibility(View.GONE);
            }
            holder.iv_execution.setVisibility(View.GONE);
        } else {
            // In step mode the handle appears when there are two or more steps, or three or more
            // when the list contains the send-message entry. For example, [send_msg, A] has size 2
            // and hides it, while [A, B] shows it. The check uses the whole list, so every row
            // gets the same visibility.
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

        // The handlers ask the holder for its position: a drag moves rows without binding them again.
        holder.iv_delete.setTag(position);
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {//是规则
                    ((SmartEditActivity) context).deleteRule(holder.getAdapterPosition());
                } else {//执行步骤
                    ((SmartEditActivity) context).deleteExecution(holder.getAdapterPosition());
                }
            }
        });
        holder.iv_execution.setTag(position);
        holder.iv_execution.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN acts. Returning false leaves the event unconsumed, so the
                // view's other handling still receives it.
                if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
                    if (draglistener != null) {
                        draglistener.startDragItem(holder);
                    }
                    int index = holder.getAdapterPosition();
                    ((SmartEditActivity) context).setLastPos(index);
                }
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called in that case.
        return names == null ? 0 : names.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        ImageView iv_delete;
        ImageView iv_execution;

        public MyViewHolder(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.smart_edit_list_item_tv);
            iv_delete = (ImageView) itemView.findViewById(R.id.smart_execute_item_delete);
            iv_execution = (ImageView) itemView.findViewById(R.id.smart_edit_execution_change_index_iv);
        }
    }

}
