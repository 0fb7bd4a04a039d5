/*
 * Callback through which a list row asks its owner to start dragging a RecyclerView holder.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.support.v7.widget.RecyclerView;

/*
 * @ClassName startDragListener
 * @Description 拖动接口
 */
public interface startDragListener {

    public void startDragItem(RecyclerView.ViewHolder holder);
}
