/*
 * Supplies the rows of a home-screen widget collection from a static list of Device entries. The
 * widget host gets this factory through ListWidgetService, calls onCreate to fill the list with
 * four sample devices, then reads getCount and getViewAt for each row. Each row shows a device
 * name and carries its position in a fill-in intent for click handling. Because the list is
 * static, refresh replaces it for every live factory and onDestroy empties it for all of them.
 */
package com.smarthome.ys.smarthomeapp.mywidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.smarthome.ys.smarthomeapp.R;

import java.util.ArrayList;
import java.util.List;

public class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final String TAG = "Widget";
    /**
     * Shared across instances; getCount and getViewAt read it directly, so whichever of onCreate,
     * refresh or onDestroy ran last decides what every widget shows.
     */
    private static List<Device> mDevices;
    private Context mContext;
    private static int i;

    private int mAppWidgetId;

    public ListRemoteViewsFactory(Context context, Intent intent) {
        this.mContext = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

    }

    @Override
    /**
     * 为item相应的控件赋值
     */
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.item_widget_device);
        //为相应的控件更新数据
        rv.setTextViewText(R.id.grid_item_name, mDevices.get(position).getName());

        Intent fillInIntent = new Intent();
        Bundle extras = new Bundle();

        // The row position is sent twice, under "Type" and under the collection extra key, so
        // tapping row 2 delivers 2 under both once the platform merges this into the collection's
        // click template.
        extras.putInt("Type", position);
        fillInIntent.putExtra("com.oitsme.COLLECTION_VIEW_EXTRA", position);

        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.itemLayout, fillInIntent);

        return rv;
    }

    private static void initListViewData() {
        mDevices = new ArrayList<Device>();
        mDevices.add(new Device("1111", 0));
        mDevices.add(new Device("2222", 0));
        mDevices.add(new Device("3333", 0));
        mDevices.add(new Device("4444", 0));
    }
    public static void refresh() {
        mDevices = new ArrayList<Device>();
        mDevices.clear();
        mDevices.add(new Device("5555",0));
        mDevices.add(new Device("6666",0));
        mDevices.add(new Device("7777",0));
        mDevices.add(new Device("8888",0));
    }

    @Override
    public void onCreate() {
        Log.e(TAG,"onCreate");
        initListViewData();
    }

    @Override
    public void onDataSetChanged() {

    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, which hasStableIds reports as stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Clears the shared list, so getCount returns 0 in any other live factory until onCreate
        // or refresh refills it.
        mDevices.clear();
    }
}
