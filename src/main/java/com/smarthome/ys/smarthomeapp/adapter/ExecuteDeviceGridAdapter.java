/*
 * Fills a grid with one cell per executor of a device, showing the executor's name, a status line
 * and open, close and pause buttons. The button backgrounds are chosen in a fixed order: an
 * operation in progress comes first, then the last command and whether it succeeded, then, for the
 * open and close buttons, the detected status once the executor is initialised. Each button stores
 * its cell position in its tag, and its click handler uses that position to call back into the
 * hosting ExecuteDeviceDetailActivity. The context must therefore be that activity. The adapter
 * only reads the Executor flags and never changes them.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.ExecuteDeviceDetailActivity;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.List;

/**
 * Description: 执行器设备控制的grid适配器
 **/

public class ExecuteDeviceGridAdapter extends BaseAdapter {

    /**
     * Used to inflate cells and read resources, and cast to ExecuteDeviceDetailActivity in the
     * click handlers.
     */
    private Context context ;
    /**
     * Fetched once in the constructor, and getView and the click handlers index into it. getCount
     * and getItem fetch the list from userDeviceDetail again, so both must be the same list for
     * positions to line up.
     */
    private List<Executor> executors ;
    private UserDeviceDetail userDeviceDetail;

    public ExecuteDeviceGridAdapter(UserDeviceDetail userDeviceDetail, Context context) {
        this.userDeviceDetail = userDeviceDetail;
        executors = userDeviceDetail.getExecutors();
        this.context = context;
    }

    @Override
    public int getCount() {
        // A device with no executor list gives a count of 0, and so an empty grid, rather than
        // failing on a null list.
        List<Executor> executors = userDeviceDetail.getExecutors() ;
        int num = 0 ;
        if(executors != null) num += executors.size() ;
        return num;
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here, since a non-zero count already implies that the list
        // exists.
        return userDeviceDetail.getExecutors().get(position) ;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        // A new cell is inflated and its views cached in a ViewHolder only when there is no
        // recycled view to reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder() ;
            convertView = LayoutInflater.from(context).inflate(R.layout.execute_device_grid_item, parent, false) ;
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.execute_device_grid_item_name) ;
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.execute_device_grid_item_status) ;
            viewHolder.ibtn_open = (ImageButton) convertView.findViewById(R.id.execute_device_grid_item_open) ;
            viewHolder.ibtn_close = (ImageButton) convertView.findViewById(R.id.execute_device_grid_item_close) ;
            viewHolder.ibtn_pause = (ImageButton) convertView.findViewById(R.id.execute_device_grid_item_pause) ;
            convertView.setTag(viewHolder) ;
        } else {
            viewHolder = (ViewHolder)convertView.getTag() ;
        }
        // Every field below is rebound on each call, because a recycled cell still shows the
        // previous executor's state.
        Executor executor = executors.get(position) ;
        viewHolder.tv_name.setText(executor.getExecutorName());
        CommonUtil.parseExecutorStatus(executor.getAllStatus()) ;
        Integer curStatus = executor.getCurStatus() ;
        // A missing status is treated as 0 (off), so the int comparisons below can unbox it
        // safely.
        if(curStatus == null) curStatus = 0 ;
        String status = "" ;
        if (status == null){
            status = context.getResources().getString(R.string.status_null);
        } else {
            // Status 0 shows the closed text, and any other value shows the open text, including
            // 50. For example, curStatus 30 shows the open text.
            if(curStatus == 0) {
                status = "关" ;
            } else if(curStatus == 50) {
                status = "开" ;
            } else {
                status = "开" ;
            }
        }
        // The cur_status prefix from resources is followed by the open or closed text.
        String statusText = context.getResources().getString(R.string.cur_status) + status ;
        viewHolder.tv_status.setText(statusText);
        // isInit decides whether the detected status is allowed to set the default look of the
        // open and close buttons.
        boolean isInit = executor.isInit();

        // 设置-关-按钮的背景状态
        if(executor.isClosing()){   // 正在执行
            // The close button shows the doing image while closing. Otherwise, if the last command
            // was close, it is selected or unselected according to controlRes. If not, it is
            // selected only when the executor is initialised and curStatus is 0.
            viewHolder.ibtn_close.setBackground(
                    context.getResources().getDrawable(R.drawable.window_close_doing)) ;
        } else {    // 未正在执行
            // 执行过操作
            if(executor.getLastCommand() == ExecuteDeviceDetailActivity.LAST_CMD_CLOSE){
                // 执行成功
                if(executor.isControlRes()){
                    viewHolder.ibtn_close.setBackground(
                            context.getResources().getDrawable(R.drawable.window_close_select_new)) ;
                } else {
                    viewHolder.ibtn_close.setBackground(
                            context.getResources().getDrawable(
                                    R.drawable.window_close_unselect_new)) ;
                }
            } else {
                // Say isInit is true, with no last close command and curStatus 0: the close button
                // is selected. With curStatus 50 it stays unselected.
                if(isInit){ // 根据设备检测的运行状况来确定按钮的状态
                    if(curStatus == 0){
                        viewHolder.ibtn_close.setBackground(
                                context.getResources().getDrawable(R.drawable.window_close_select_new)) ;
                    } else {
                        viewHolder.ibtn_close.setBackground(
                                context.getResources().getDrawable(
                                        R.drawable.window_close_unselect_new)) ;
                    }
                } else {
                    viewHolder.ibtn_close.setBackground(
                            context.getResources().getDrawable(
                                    R.drawable.window_close_unselect_new)) ;
                }
            }
        }

        // 设置-开-按钮的背景状态
        if(executor.isOpening()){ // 正在执行
            // The open button mirrors the close button, except that its status fallback selects it
            // when curStatus is non-zero. So an initialised executor with status 50 shows open as
            // selected and close as unselected.
            viewHolder.ibtn_open.setBackground(
                    context.getResources().getDrawable(R.drawable.window_open_doing)) ;
        } else {    // 未正在执行
            // 执行过操作
            if (executor.getLastCommand() == ExecuteDeviceDetailActivity.LAST_CMD_OPEN){
                // 执行成功
                if(executor.isControlRes()){
                    viewHolder.ibtn_open.setBackground(
                            context.getResources().getDrawable(R.drawable.window_open_select_new)) ;
                } else {
                    viewHolder.ibtn_open.setBackground(
                            context.getResources().getDrawable(
                                    R.drawable.window_open_unselect_new)) ;
                }
            } else {
                if(isInit){
                    if (curStatus != 0){
                        viewHolder.ibtn_open.setBackground(
                                context.getResources().getDrawable(R.drawable.window_open_select_new)) ;
                    } else {
                        viewHolder.ibtn_open.setBackground(
                                context.getResources().getDrawable(
                                        R.drawable.window_open_unselect_new)) ;
                    }
                } else {
                    viewHolder.ibtn_open.setBackground(
                            context.getResources().getDrawable(
                                    R.drawable.window_open_unselect_new)) ;
                }
            }
        }

        // 设置-暂停-按钮的背景状态
        if(executor.isPause()){   // 正在执行
            // The pause button has no status fallback. It uses the select selector while paused,
            // the execute_device_pause_select image after a successful pause command, and the
            // unselect selector in every other case.
            viewHolder.ibtn_pause.setBackground(context.getResources().getDrawable(R.drawable.device_pause_select_selector)) ;
        } else {    // 未正在执行
            // 执行过操作
            if (executor.getLastCommand() == ExecuteDeviceDetailActivity.LAST_CMD_PAUSE){    // 上一次执行的操作为暂停
                // 执行成功
                if(executor.isControlRes()) {
                    viewHolder.ibtn_pause.setBackground(context.getResources().getDrawable(R.drawable.execute_device_pause_select)) ;
                } else {
                    viewHolder.ibtn_pause.setBackground(context.getResources().getDrawable(R.drawable.device_pause_unselect_selector)) ;
                }
            } else {
                viewHolder.ibtn_pause.setBackground(context.getResources().getDrawable(R.drawable.device_pause_unselect_selector)) ;
            }
        }

        // 按钮的tag记录当前条目的位置
        viewHolder.ibtn_open.setTag(position) ;
        // Tags are reset on every bind because a recycled cell still carries its old position, and
        // the click handlers rely on the tag rather than the captured position.
        viewHolder.ibtn_close.setTag(position) ;
        viewHolder.ibtn_pause.setTag(position) ;

        // 为-开-按钮的背景设置点击事件
        viewHolder.ibtn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read back from the tag so that the handler targets the executor
                // this cell currently shows.
                int position = (int) view.getTag() ;
                Executor executor = executors.get(position) ;
                // Open sends command 100 with single control. The position is passed along so the
                // activity can match the result to this cell.
                int command = 100 ;

                ((ExecuteDeviceDetailActivity)context).controlExecutor(
                        executor.getUserDeviceId(), ExecuteDeviceDetailActivity.CONTROL_TYPE_SINGLE, command, position) ;
            }
        });
        // 为-关-按钮的背景设置点击事件
        viewHolder.ibtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag() ;
                Executor executor = executors.get(position) ;
                // Close sends command 0, which is the same value that makes the close button
                // selected in the status fallback above.
                int command = 0 ;
                ((ExecuteDeviceDetailActivity)context).controlExecutor(
                        executor.getUserDeviceId(), ExecuteDeviceDetailActivity.CONTROL_TYPE_SINGLE, command, position) ;
            }
        });

        // Pause goes through stopControl rather than controlExecutor and sends no command value.
        viewHolder.ibtn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag() ;
                Executor executor = executors.get(position) ;

                // 只有一个执行器时使用类型2
                int controlType = ExecuteDeviceDetailActivity.CONTROL_TYPE_SINGLE;
                // When the grid has exactly one executor, the control type switches from single to
                // all. With two or more executors, it stays single.
                if(executors.size() == 1){
                    controlType = ExecuteDeviceDetailActivity.CONTROL_TYPE_ALL;
                }
                ((ExecuteDeviceDetailActivity)context).stopControl(
                        executor.getUserDeviceId(), controlType, position) ;
            }
        });

        return convertView ;
    }

    /**
     * Caches the cell's views so that findViewById runs only when a cell is inflated.
     */
    private class ViewHolder {  // viewholder类
        private TextView tv_name ;
        private TextView tv_status ;
        private ImageButton ibtn_open ;
        private ImageButton ibtn_close ;
        private ImageButton ibtn_pause ;
    }
}
