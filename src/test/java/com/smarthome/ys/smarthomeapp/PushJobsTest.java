/*
 * Tests the push integration under Robolectric. Signing in should store the user's token as the
 * alias in a static field of JPushInterface, and should create a matching jpushRegs row in the
 * backend. Custom messages are broadcast to the app's receiver as the push library delivers them.
 * A message for the default family makes the home page reload its device grid, which the tests
 * detect by counting ProgressDialogs and by reading device 2's name from the grid. The static
 * MainFragment.controlDeviceId decides whether a reload also toasts success.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.fragment.MainFragment;
import com.smarthome.ys.smarthomeapp.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.awaitToast;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: the alias registered at sign-in, and custom messages reaching the home page. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void signInSetsThePushAliasToTheTokenAndRegistersIt() throws Exception {
        signIn(MeTabJobsTest.OWNER);
        String token = new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("UserObj", Context.MODE_PRIVATE)
                .getString("userInfo", ""), User.class).getToken();
        // Awaited because the alias is set after sign-in returns. It is read reflectively from the
        // library's static field.
        assertTrue(AppHost.await(() -> token.equals(ReflectionHelpers.getStaticField(JPushInterface.class, "alias"))));
        // The registration row is found by the same token, under the backend's lock.
        assertTrue(AppHost.await(() -> {
            synchronized (backend) {
                return backend.state.find("jpushRegs", "token", token) != null;
            }
        }));
    }

    @Test
    public void controlResultForTheDefaultFamilyReloadsTheGridAndToastsSuccess() throws Exception {
        MainActivity main = openHome();
        // The backend's name changes before the push, so only a reload after the push can show it
        // on the grid.
        rename("落地窗");
        MainFragment.controlDeviceId = 2; // as a tile's quick control leaves it while its result is awaited
        // Family 1 is the saved default family, and message id 51 has not been seen before.
        push(1, 51);
        awaitToast("控制成功");
        assertTrue(AppHost.await(() -> "落地窗".equals(deviceName(main))));
    }

    @Test
    public void pushForAnotherFamilyAndARepeatedMsgIdAreDropped() throws Exception {
        MainActivity main = openHome();
        rename("落地窗");
        int loadings = loadings();
        // One message for the default family causes exactly one more loading dialog, which is one
        // reload.
        push(1, 61);
        assertEquals(loadings + 1, loadings());
        assertTrue(AppHost.await(() -> "落地窗".equals(deviceName(main))));

        // The same msgId 61 a second time is ignored, so the count stays unchanged.
        push(1, 61);
        assertEquals(loadings + 1, loadings());
        MainFragment.controlDeviceId = 2;
        // Family 2 is not the default family. Its message is dropped without a toast even with
        // controlDeviceId set, and controlDeviceId keeps its value 2.
        push(2, 62);
        assertEquals(loadings + 1, loadings());
        assertNotEquals("控制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MainFragment.controlDeviceId);
    }

    /* ---------- helpers ---------- */

    /** Signs in user 1 (default family 1 saved) and opens the home page once its grid shows the family's 7 devices. */
    private static MainActivity openHome() throws Exception {
        signIn(MeTabJobsTest.OWNER);
        RuntimeEnvironment.getApplication().getSharedPreferences("UserObj", Context.MODE_PRIVATE).edit()
                .putInt("familyId", 1).putString("familyName", "我的家").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The null check covers the time before the grid's fragment is in the layout.
        assertTrue(AppHost.await(() -> main.findViewById(R.id.main_device_grid) != null
                && main.<GridView>findViewById(R.id.main_device_grid).getCount() == 7));
        return main;
    }

    /** Delivers a type 7 (device executed) custom message for device 2 to the push receiver, as the push service does. */
    private static void push(int familyId, int msgId) {
        // The data part names device 2 and the family; the outer fields carry type 7, errorCode 0
        // and a unique msgId.
        JsonObject data = new JsonObject();
        data.addProperty("userDeviceId", 2);
        data.addProperty("familyId", familyId);
        JsonObject message = new JsonObject();
        message.addProperty("familyId", familyId);
        message.addProperty("type", 7);
        message.addProperty("errorCode", 0);
        message.addProperty("errMsg", "执行成功");
        message.addProperty("msgId", msgId);
        message.add("data", data);
        Application app = RuntimeEnvironment.getApplication();
        // The category is the app's package name and the JSON goes in EXTRA_MESSAGE, so the app's
        // push receiver picks up the broadcast.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_RECEIVE_MESSAGE).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message.toString()));
        // Idling runs the receiver's handling, so a reload has started before the test counts
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rename(String name) {
        synchronized (backend) {
            backend.state.find("userdevices", "userDeviceId", 2).addProperty("userDeviceName", name);
        }
    }

    /** The name of device 2 on the home page's grid. */
    private static String deviceName(MainActivity main) {
        GridView grid = main.findViewById(R.id.main_device_grid);
        // In this data, grid position 1 is device 2.
        TextView name = grid.getAdapter().getView(1, null, grid).findViewById(R.id.main_device_grid_device_name);
        return name.getText().toString();
    }

    /** How many times the home page has shown its loading dialog, once for each reload. */
    private static int loadings() {
        // ShadowDialog keeps every dialog shown so far. Only differences between two counts
        // therefore mean anything.
        return (int) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }
}
