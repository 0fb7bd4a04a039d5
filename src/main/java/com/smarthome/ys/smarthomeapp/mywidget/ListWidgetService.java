/*
 * Creates a new ListRemoteViewsFactory for each bind request, handing it this service as context
 * plus the request intent.
 */
package com.smarthome.ys.smarthomeapp.mywidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListWidgetService extends RemoteViewsService{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListRemoteViewsFactory(this, intent);
    }
}
