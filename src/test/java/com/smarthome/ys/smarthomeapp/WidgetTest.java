/*
 * Creates a ListWidgetProvider widget through Robolectric's ShadowAppWidgetManager and checks that
 * its list shows four rows with the expected names. It then plays the home screen's part in a tap:
 * it binds ListWidgetService, turns each of the factory's RemoteViews into a view, puts those
 * views into the widget's ListView and clicks the third row. The final checks are on the intent
 * the app then starts: LoginActivity, carrying the row's position in two extras.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.activity.LoginActivity;
import com.android.internal.widget.IRemoteViewsFactory;
import com.smarthome.ys.smarthomeapp.mywidget.ListWidgetProvider;
import com.smarthome.ys.smarthomeapp.mywidget.ListWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget: its list rows come from ListWidgetService's factory, and a row's tap opens the app with its position. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void widgetOnAHomeScreenShowsTheFactorysRowsAndARowTapCarriesItsPosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // the provider's views applied in an AppWidgetHostView, as a home screen does
        int id = widgets.createWidget(ListWidgetProvider.class, R.layout.widget_device_list);
        ListView list = widgets.getViewFor(id).findViewById(R.id.widget_device_list);

        // Four rows, read from the adapter the applied widget views gave the list.
        assertEquals(4, list.getAdapter().getCount());
        String[] names = {"1111", "2222", "3333", "4444"};
        for (int i = 0; i < names.length; i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.grid_item_name);
            assertEquals(names[i], name.getText().toString());
        }

        // a row's tap: the home screen binds the service, lists the factory's rows as collection items and sends the
        // list's template with the tapped row's fill-in intent
        Intent bind = new Intent(app, ListWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // onBind returns the collection's binder; asInterface wraps it so getCount and getViewAt
        // can be called the way a host calls them.
        IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(
                Robolectric.buildService(ListWidgetService.class, bind).create().get().onBind(bind));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // apply inflates each RemoteViews with the list as parent, which also attaches that
            // row's fill-in intent to the resulting view.
            rows.add(factory.getViewAt(i).apply(app, list));
        }
        // Swaps in an adapter serving exactly the applied rows, so an item click goes through the
        // list's pending-intent template together with the clicked row's fill-in intent.
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rows.get(position);
            }
        });
        // Measures and lays out the list at a fixed 480×800 so that it has child views for its
        // rows before the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(list).performItemClick(2);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // Both extras carry 2, the tapped position: the row's fill-in intent supplies them, and
        // the template supplies LoginActivity as the target.
        assertEquals(2, opened.getIntExtra("Type", -1));
        assertEquals(2, opened.getIntExtra("com.oitsme.COLLECTION_VIEW_EXTRA", -1));
    }
}
