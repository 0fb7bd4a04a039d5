/*
 * Tests the notification's quick-control feature through the app's real screens under Robolectric.
 * Each test picks devices on NotifyFastControlActivity, then reads back the notification posted
 * under id 1 by inflating its remote layout, and checks the result against the backend's JSON
 * tables. SharedPreferences "UserObj" carries state between screens: the default family, the saved
 * notifyData list and securityStatus. The press and tap helpers idle the main looper after each
 * click, so work the click posts has run before a test asserts. Helpers that read or change
 * backend.state lock the backend object first.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.NotifyFastControlActivity;
import com.smarthome.ys.smarthomeapp.noyify.NotifyListData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.awaitToast;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification's quick control: its set-up screen, its buttons, and the home screen's alert when notifications are off. */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobsTest {
    /**
     * Grid of devices not yet chosen. Tapping an entry's button moves it to CHOSEN, so in the
     * first test its count drops from 5 to 1 after four taps.
     */
    private static final int CHOICES = R.id.notify_fast_control_setting_unselected_grid;
    private static final int CHOSEN = R.id.notify_fast_control_setting_selected_grid;
    /**
     * Name views of the notification's four device slots, in display order, so notified() returns
     * at most four names.
     */
    private static final int[] SLOT_TV = {R.id.fast_control_test1_tv, R.id.fast_control_test2_tv,
            R.id.fast_control_test3_tv, R.id.fast_control_test4_tv};

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void setUpPostsTheChosenDevicesUpToFourAndReopensWithTheSameChoice() throws Exception {
        // Added before sign-in and before the set-up screen opens, so both windows are in the
        // device list that the screen loads.
        addWindow("阳台窗户");
        addWindow("厨房窗户"); // family 1 then has 5 quick-control devices
        signInWithFamily();
        NotifyFastControlActivity setup = openSetup();
        GridView choices = setup.findViewById(CHOICES);
        assertEquals(5, choices.getCount());
        // Turning the switch on with nothing chosen posts no notification yet, so notified() gives
        // null.
        setup.findViewById(R.id.notify_fast_control_setting_switch).performClick();
        assertNull(notified());

        // Position 0 works on every pass because each tap removes that device from CHOICES and the
        // next unchosen one moves up to it. The order of the taps is therefore the order of the
        // slots.
        for (int i = 0; i < 4; i++) {
            tap(choices, 0);
        }
        assertEquals(Arrays.asList("客厅窗户", "卧室窗帘", "客厅灯", "阳台窗户"), notified());
        // A fifth pick is refused with a toast, and "厨房窗户" stays as the only entry in CHOICES.
        tap(choices, 0);
        awaitToast("快捷操作最多配置4个");
        assertEquals(1, choices.getCount());
        // Position 1 of CHOSEN is "卧室窗帘", the second pick; removing it reposts the notification
        // with the other three, in order.
        tap(setup.findViewById(CHOSEN), 1);
        assertEquals(Arrays.asList("客厅窗户", "客厅灯", "阳台窗户"), notified());

        // A fresh set-up screen restores the saved choice: three chosen, and the removed device
        // back at the head of CHOICES.
        NotifyFastControlActivity again = openSetup();
        assertEquals(3, again.<GridView>findViewById(CHOSEN).getCount());
        assertEquals("卧室窗帘", name(again.findViewById(CHOICES), 0));
        assertEquals(Arrays.asList("客厅窗户", "客厅灯", "阳台窗户"), notified());
        // Switching off removes the posted notification, so notification() returns null.
        again.findViewById(R.id.notify_fast_control_setting_switch).performClick();
        assertNull(notified());
    }

    @Test
    public void deviceButtonControlsTheDeviceAndRepostsItsNewState() throws Exception {
        // Executor 1, which status(1) reads, is the backend state that this device's button
        // drives.
        postWith(0); // 客厅窗户, closed
        press(R.id.fast_control_test1_iv);
        // Awaited because the control goes through the backend and returns asynchronously;
        // curStatus goes from 0 to 100.
        assertTrue(AppHost.await(() -> status(1) == 100));
        // The copy kept in notifyData also follows the new state, which is why the next press
        // sends the opposite command.
        assertTrue(AppHost.await(() -> savedStatus() == 100));
        press(R.id.fast_control_test1_iv); // the reposted button now closes it
        assertTrue(AppHost.await(() -> status(1) == 0));
    }

    @Test
    public void refusedDeviceButtonRepostsTheOldStateWithTheError() throws Exception {
        postWith(0);
        // Marks user device 2 offline in the backend, so the control request is refused.
        online(0);
        press(R.id.fast_control_test1_iv);
        awaitToast(app().getString(R.string.infra_fast_control_failed));
        // The saved state stays 0 and the same device is reposted. The next press is therefore
        // still the command that sets 100.
        assertEquals(0, savedStatus());
        assertEquals(Arrays.asList("客厅窗户"), notified());
        online(1);
        press(R.id.fast_control_test1_iv); // still the "on" button
        assertTrue(AppHost.await(() -> status(1) == 100));
    }

    @Test
    public void securityButtonDisarmsTheFamilyAndTheHomeIconFollows() throws Exception {
        // Family 1 is armed (runStatus 1) before the home screen loads, so its icon starts orange
        // and the notification shows the "on" text.
        backend.state.find("securities", "familyId", 1).addProperty("runStatus", 1);
        postWith(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView icon = MeTabJobsTest.awaitView(main, R.id.yijiananfang_icon);
        assertTrue(AppHost.await(() -> drawn(icon) == R.drawable.main_anfang_orange));
        assertEquals(app().getString(R.string.infra_security_on), notifiedText(R.id.fast_control_security_tv));

        // One press disarms the family. The backend row, the securityStatus preference and the
        // notification text all change to match, while the home icon turns blue.
        press(R.id.fast_control_security_iv);
        assertTrue(AppHost.await(() -> drawn(icon) == R.drawable.main_anfang_blue));
        assertEquals(0, backend.state.find("securities", "familyId", 1).get("runStatus").getAsInt());
        // The default of 1 makes a missing key fail, as well as an unchanged value.
        assertEquals(0, prefs().getInt("securityStatus", 1));
        assertEquals(app().getString(R.string.infra_security_off), notifiedText(R.id.fast_control_security_tv));
    }

    @Test
    public void homeAlertOpensTheAppsNotificationSettingsWhenNotificationsAreOff() throws Exception {
        signIn(MeTabJobsTest.OWNER);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are disabled before MainActivity is built, because the alert is already
        // among the shown dialogs once setup() returns.
        shadowOf(manager).setNotificationsEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The alert is picked by its message text, because other dialogs may also have been shown.
        AlertDialog alert = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "本应用未开启推送通知，是否去开启？".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().get();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The positive button starts the system screen for this app's notification settings and
        // dismisses the alert.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(alert.isShowing());
    }

    /* ---------- helpers ---------- */

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The file the app keeps its user data in, read here for familyId, notifyData and
        // securityStatus.
        return app().getSharedPreferences("UserObj", Context.MODE_PRIVATE);
    }

    private static void signInWithFamily() throws Exception {
        signIn(MeTabJobsTest.OWNER);
        // commit() writes synchronously, so the default family is in place before the next screen
        // reads it.
        prefs().edit().putInt("familyId", 1).putString("familyName", "我的家").commit();
    }

    /** Opens the set-up screen once it has listed the family's devices. */
    private static NotifyFastControlActivity openSetup() throws Exception {
        NotifyFastControlActivity setup = Robolectric.buildActivity(NotifyFastControlActivity.class).setup().get();
        // The grid gets its adapter only after the device list has loaded, so this wait marks the
        // end of the load.
        assertTrue(AppHost.await(() -> setup.<GridView>findViewById(CHOICES).getAdapter() != null));
        return setup;
    }

    /** Signs in user 1 (default family 1 saved) and, on the set-up screen, switches quick control on with one device. */
    private static void postWith(int position) throws Exception {
        signInWithFamily();
        NotifyFastControlActivity setup = openSetup();
        // The switch goes on first, and the tap that follows then posts the notification with one
        // device.
        setup.findViewById(R.id.notify_fast_control_setting_switch).performClick();
        tap(setup.findViewById(CHOICES), position);
    }

    /** Taps a button of the posted notification. */
    private static void press(int id) {
        // The notification's RemoteViews are applied into a throwaway FrameLayout, so its buttons
        // exist as real views that can be clicked.
        View view = notification().contentView.apply(app(), new FrameLayout(app()));
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing is posted under id 1, which notified() relies on.
        return shadowOf(manager).getNotification(1);
    }

    private static String notifiedText(int id) {
        View view = notification().contentView.apply(app(), new FrameLayout(app()));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The state that the notification keeps for its first device. */
    private static int savedStatus() {
        // The saved list is only present once quick control has been set up; index 0 is the first
        // slot's device.
        return new Gson().fromJson(prefs().getString("notifyData", ""), NotifyListData.class).getNotifyDatas().get(0).getCurStatus();
    }

    /** The backend's state of an executor. */
    private int status(int executorId) {
        // Holds the same lock as the other helpers here that touch backend.state.
        synchronized (backend) {
            return backend.state.find("executors", "executorId", executorId).get("curStatus").getAsInt();
        }
    }

    private void online(int status) {
        synchronized (backend) {
            // Device 2 is the row that addWindow copies as its window template.
            backend.state.find("userdevices", "userDeviceId", 2).addProperty("onlineStatus", status);
        }
    }

    private static int drawn(ImageView view) {
        // Gives the drawable resource the image was loaded from, so the tests can compare it with
        // the orange and blue icons.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The device names that the posted quick-control notification shows, or null when none is posted. */
    private static List<String> notified() {
        Notification notification = notification();
        if (notification == null) {
            return null;
        }
        View view = notification.contentView.apply(app(), new FrameLayout(app()));
        List<String> names = new ArrayList<>();
        for (int id : SLOT_TV) {
            TextView name = view.findViewById(id);
            // Unused slots have a hidden parent. A single chosen device therefore yields a
            // one-name list.
            if (((View) name.getParent()).getVisibility() == View.VISIBLE) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Taps the "+" or "−" of a device in a set-up grid, as the grid's adapter draws it. */
    private static void tap(GridView grid, int position) {
        // A new item view is built from the adapter, because getView also attaches the button's
        // click handling; clicking that fresh view therefore acts like clicking the grid.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.fast_control_item_add_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.fast_control_item_tv)).getText().toString();
    }

    /** Adds an online window with one executor to family 1. */
    private void addWindow(String name) {
        synchronized (backend) {
            // The copy inherits device 2's type and online state. Its id is removed so that insert
            // assigns a new one, and that id then links the new executor to the device.
            JsonObject device = backend.state.find("userdevices", "userDeviceId", 2).deepCopy();
            device.remove("userDeviceId");
            device.addProperty("userDeviceName", name);
            int id = backend.state.insert("userdevices", "userDeviceId", device).get("userDeviceId").getAsInt();
            JsonObject executor = new JsonObject();
            executor.addProperty("userDeviceId", id);
            executor.addProperty("executorName", name);
            executor.addProperty("curStatus", 0);
            backend.state.insert("executors", "executorId", executor);
        }
    }
}
