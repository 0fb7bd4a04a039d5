/*
 * Home screen widget provider. On each update it binds every widget id's list to ListWidgetService
 * and gives all rows one click template that opens LoginActivity.
 */
package com.smarthome.ys.smarthomeapp.mywidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.LoginActivity;

/**
 * 桌面小部件：列表行由 ListWidgetService / ListRemoteViewsFactory 提供，点击行打开应用
 */
public class ListWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent serviceIntent = new Intent(context, ListWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Writing the intent's own URI into its data makes the intents for different widget
            // ids unequal, so each widget gets its own adapter and not a shared cached one.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_device_list);
            views.setRemoteAdapter(R.id.widget_device_list, serviceIntent);
            // Request code is the widget id, so each widget keeps a distinct PendingIntent.
            PendingIntent template = PendingIntent.getActivity(context, appWidgetId,
                    new Intent(context, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.widget_device_list, template);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
