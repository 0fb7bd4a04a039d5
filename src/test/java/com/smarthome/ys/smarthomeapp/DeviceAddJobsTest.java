package com.smarthome.ys.smarthomeapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.CameraSnCodeActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.DeviceAddActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.DeviceBindNetActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.NetDeviceResetActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.TypeSearchActivity;
import com.smarthome.ys.smarthomeapp.models.DeviceModeDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding gateways and sub-devices, from the home page's add button through the real screens, against the stand-ins. */
public class DeviceAddJobsTest extends DeviceScreensBase {

    /* ---------- 1. types, models and search ---------- */

    @Test
    public void typesListTheirModelsAndEachModelLeadsIntoItsFlowAlsoFromTheSearch() throws Exception {
        DeviceAddActivity add = addScreen();
        AdapterView<?> types = add.findViewById(R.id.device_add_type_list);
        AdapterView<?> models = add.findViewById(R.id.device_add_model_grid);
        assertTrue(AppHost.await(() -> texts(types, R.id.add_device_type_name).equals(Arrays.asList("网关", "窗户", "摄像头", "窗帘", "灯控", "传感器"))));
        assertTrue(AppHost.await(() -> texts(models, R.id.add_device_model_grid_name).equals(Arrays.asList("智能网关"))));
        assertLeads(add, models, 0, NetDeviceResetActivity.class, "智能网关");

        types.performItemClick(null, 2, 2);
        assertTrue(AppHost.await(() -> texts(models, R.id.add_device_model_grid_name).equals(Arrays.asList("萤石摄像头"))));
        assertLeads(add, models, 0, CameraSnCodeActivity.class, null);
        types.performItemClick(null, 5, 5);
        assertTrue(AppHost.await(() -> texts(models, R.id.add_device_model_grid_name).equals(Arrays.asList("电量传感器", "雨水传感器"))));
        assertLeads(add, models, 1, DeviceBindNetActivity.class, "雨水传感器");

        // an empty name is refused; a name lists the matching models, which lead the same way
        add.findViewById(R.id.device_add_search_btn).performClick();
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.device_add_search_et)).setText("摄像");
        add.findViewById(R.id.device_add_search_btn).performClick();
        TypeSearchActivity search = next(add);
        AdapterView<?> found = search.findViewById(R.id.search_device_type_list);
        assertTrue(AppHost.await(() -> texts(found, R.id.search_type_name).equals(Arrays.asList("萤石摄像头"))));
        assertLeads(search, found, 0, CameraSnCodeActivity.class, null);
    }

    /* ---------- helpers ---------- */

    /** The home page of the signed-in user, once its device grid shows. */
    MainActivity home() throws Exception {
        MainActivity main = show(MainActivity.class, new Intent()).get();
        assertTrue(AppHost.await(() -> main.findViewById(R.id.main_device_grid) != null));
        return main;
    }

    /** The add screen as the home page's add button opens it. */
    DeviceAddActivity addScreen() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_device_add).performClick();
        return next(main);
    }

    /** Runs the screen that the activity started last, with the extras as the system hands them on. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Activity from) throws Exception {
        assertTrue(AppHost.await(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = started(from);
        return show((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).get();
    }

    /** Taps the model and checks the screen that it starts, with the model (if any) handed on. */
    private static void assertLeads(Activity from, AdapterView<?> models, int position, Class<?> screen, String model) {
        models.performItemClick(null, position, position);
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        DeviceModeDetail detail = (DeviceModeDetail) intent.getSerializableExtra("deviceModel");
        assertEquals(model, detail == null ? null : detail.getDevicemodel().getDeviceModelName());
    }

    /** The text that each row of the list shows in the view of that id. */
    static List<String> texts(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }
}
