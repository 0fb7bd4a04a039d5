/*
 * Exercises the app's smart screens under Robolectric against the Backend that AppHost.start
 * returns: MainActivity's smart tab in the first four tests, and DeviceSmartActivity, reached from
 * DeviceSettingActivity, in the last. Each test opens a screen through openMain or openSmartTab,
 * which sign in as OWNER first. It then acts on list rows drawn straight from the adapters by
 * row(), and checks either what the rows show or the backend tables the taps changed. The private
 * helpers that seed and count backend rows hold the Backend's lock while they do so. The static
 * helpers are package-visible so other smart tests can reuse them.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.activity.DeviceSettingActivity;
import com.smarthome.ys.smarthomeapp.activity.DeviceSmartActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.SecurityActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartAddActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartEditActivity;
import com.smarthome.ys.smarthomeapp.models.SmartDetail;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.OWNER;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.awaitToast;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.open;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.pull;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.rowText;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.signIn;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smart tab of MainActivity: the family's smarts, running and enabling them, and the smart log. */
@RunWith(RobolectricTestRunner.class)
public class SmartListJobsTest {
    /**
     * Assigned again before every test; the asserts read backend.state directly to see what the
     * app's taps changed on the server side.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void handAndAutomaticSmartsListApartAndTheRowsOpenTheirScreens() throws Exception {
        MainActivity main = openSmartTab().get();
        ListView hand = main.findViewById(R.id.smart_main_hand_lv);
        ListView auto = main.findViewById(R.id.smart_main_auto_lv);
        // Exact list equality, so both the count and the adapter order must match the seed: one
        // hand smart and three automatic ones.
        assertEquals(List.of("回家模式"), names(hand));
        assertEquals(List.of("定时关窗", "高温关窗帘", "下雨关窗"), names(auto));

        // Taps the third automatic row; the check below ties that row to smartId 4 through the
        // SmartDetail the edit screen receives under the "smart" extra.
        tap(auto, 2);
        Intent edit = started(main, SmartEditActivity.class);
        assertEquals(4, ((SmartDetail) edit.getSerializableExtra("smart")).getSmartexecution().getSmartId().intValue());
        // The add button and the security row each start their own screen, and each is checked by
        // the activity class passed to started.
        main.findViewById(R.id.smart_fragment_add).performClick();
        started(main, SmartAddActivity.class);
        main.findViewById(R.id.smart_main_security_rl).performClick();
        started(main, SecurityActivity.class);
    }

    @Test
    public void startRunsAHandSmartAndTheSwitchDisablesAnAutomaticOneForGood() throws Exception {
        MainActivity main = openSmartTab().get();
        ListView hand = main.findViewById(R.id.smart_main_hand_lv);
        // Drawing row 0 through the adapter gives a view with the start button's listener already
        // bound, so the click works without laying out the list.
        row(hand, 0).findViewById(R.id.smart_item_start).performClick();
        // the smart, sending messages, logs its run to both members (the seed has one earlier run), and the curtain opened
        assertTrue(AppHost.await(() -> backend.state.where("usermsgs", "msgContent", "回家模式已执行").size() == 3));
        assertEquals(100, backend.state.find("executors", "executorId", 3).get("curStatus").getAsInt());

        ListView auto = main.findViewById(R.id.smart_main_auto_lv);
        // Automatic row 0 is smartId 2 in the seed, the smart the backend check below watches; its
        // switch starts checked because that smart is enabled.
        SwitchButton enabled = row(auto, 0).findViewById(R.id.smart_item_switch);
        assertTrue(enabled.isChecked());
        enabled.performClick();
        // The toggle must reach the backend: smart 2's usable field has to become 0 there, not
        // just on the local switch.
        assertTrue(AppHost.await(() -> backend.state.find("smarts", "smartId", 2).get("usable").getAsInt() == 0));
        // Leaving for the main tab and coming back makes the smart tab load its lists again, so
        // the unchecked switch below reflects the backend rather than the local toggle; idle lets
        // the tab change run before the second click.
        main.findViewById(R.id.toolbar_main).performClick();
        idle();
        main.findViewById(R.id.toolbar_smart).performClick();
        // The ListView is looked up again inside the condition, so the check reads whichever list
        // the tab shows after reloading.
        assertTrue(AppHost.await(() -> !((SwitchButton) row(main.findViewById(R.id.smart_main_auto_lv), 0)
                .findViewById(R.id.smart_item_switch)).isChecked()));
        // a row scrolled off and drawn again for an enabled smart leaves the disabled one as it is
        ListView autoAgain = main.findViewById(R.id.smart_main_auto_lv);
        // Passes row 0's view as convertView for position 1, so the adapter rebinds the disabled
        // smart's switch for an enabled smart; the next check proves that rebinding wrote nothing
        // back into item 0's usable value.
        autoAgain.getAdapter().getView(1, row(autoAgain, 0), autoAgain);
        assertEquals(0, ((SmartDetail) autoAgain.getAdapter().getItem(0)).getSmartexecution().getUsable().intValue());
    }

    @Test
    public void theLogTabMarksAllReadPagesBy20AndARowTapMarksItRead() throws Exception {
        addSmartMessages(20); // 21 with the seed's: pages of 20 and 1
        MainActivity main = openSmartTab().get();
        ListView log = main.findViewById(R.id.smart_main_log_lv);
        assertTrue(AppHost.await(() -> log.getAdapter() != null && log.getCount() == 20)); // the smart tab loads it
        ((RadioButton) main.findViewById(R.id.smart_main_title_log)).setChecked(true);
        PullToRefreshLayout refresh = main.findViewById(R.id.smart_fragment_log_refresh);
        // Checking the log option marks everything read: unread falls to 1 because the backend's
        // allSetRead skips invitations (message type 1), and row 0's unread dot is hidden.
        assertTrue(AppHost.await(() -> unread() == 1 && dot(log, 0) == View.INVISIBLE)); // the invitation stays

        // Pull with false loads the next page: the backend pages by 20, so the 21st row is
        // appended, and a second pull finds nothing more and shows the last-page toast.
        pull(refresh, log, false);
        assertTrue(AppHost.await(() -> log.getCount() == 21));
        pull(refresh, log, false);
        awaitToast("已经是最后一页了");
        // The new message gets a later arriveTime than the ones added before it, so the backend's
        // newest-first order puts it at row 0, unread.
        addSmartMessages(1);
        // Pull with true reloads from page 1, so with 22 messages the count falls back to 20
        // instead of growing.
        pull(refresh, log, true);
        assertTrue(AppHost.await(() -> log.getCount() == 20 && dot(log, 0) == View.VISIBLE));
        // Tapping row 0 marks only that message read; the invitation keeps unread at 1.
        shadowOf(log).performItemClick(0);
        assertTrue(AppHost.await(() -> dot(log, 0) == View.INVISIBLE));
        assertEquals(1, unread());
    }

    @Test
    public void comingBackToTheSmartTabReloadsTheLogsFirstPage() throws Exception {
        addSmartMessages(20);
        MainActivity main = openSmartTab().get();
        ListView log = main.findViewById(R.id.smart_main_log_lv);
        assertTrue(AppHost.await(() -> log.getAdapter() != null && log.getCount() == 20));
        ((RadioButton) main.findViewById(R.id.smart_main_title_log)).setChecked(true);
        // Appends page 2, reaching 21 rows, so a reload shows up as a drop back to 20.
        pull(main.findViewById(R.id.smart_fragment_log_refresh), log, false);
        assertTrue(AppHost.await(() -> log.getCount() == 21));

        main.findViewById(R.id.toolbar_main).performClick();
        // Runs the main looper's pending work so the tab switch settles before switching back.
        idle();
        main.findViewById(R.id.toolbar_smart).performClick();
        assertTrue(AppHost.await(() -> log.getCount() == 20)); // page 1 again, not page 2 appended once more
    }

    @Test
    public void aDevicesSmartsListThoseThatUseItAndRunEnableAndLogAsTheTab() throws Exception {
        openMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class)
                .putExtra(DeviceSettingActivity.INTENT_KEY, device(backend, 4)); // the bedroom curtain
        DeviceSettingActivity setting = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        // The device-smart entry of the settings screen starts DeviceSmartActivity, and the
        // started intent is then opened as the screen under test.
        setting.findViewById(R.id.device_setting_device_smart_ll).performClick();
        Intent smartsIntent = started(setting, DeviceSmartActivity.class);
        DeviceSmartActivity smarts = (DeviceSmartActivity) open(smartsIntent);
        ListView hand = smarts.findViewById(R.id.device_smart_main_hand_lv);
        ListView auto = smarts.findViewById(R.id.device_smart_main_auto_lv);
        assertTrue(AppHost.await(() -> hand.getAdapter() != null && auto.getAdapter() != null));
        assertEquals(List.of("回家模式"), names(hand));
        // Only the smarts that use device 4 are listed: the tab's one hand smart and one of its
        // three automatic ones.
        assertEquals(List.of("高温关窗帘"), names(auto));

        row(hand, 0).findViewById(R.id.smart_item_start).performClick();
        assertTrue(AppHost.await(() -> backend.state.where("usermsgs", "msgContent", "回家模式已执行").size() == 3));
        // Automatic row 0 here is smart 3, not smart 2 as on the tab, because this list holds only
        // the smarts for this device.
        row(auto, 0).findViewById(R.id.smart_item_switch).performClick();
        assertTrue(AppHost.await(() -> backend.state.find("smarts", "smartId", 3).get("usable").getAsInt() == 0));
        // Opening the same intent again builds a new screen that loads its lists afresh, so its
        // switch shows the saved state.
        DeviceSmartActivity again = (DeviceSmartActivity) open(smartsIntent);
        ListView autoAgain = again.findViewById(R.id.device_smart_main_auto_lv);
        assertTrue(AppHost.await(() -> autoAgain.getAdapter() != null));
        assertFalse(((SwitchButton) row(autoAgain, 0).findViewById(R.id.smart_item_switch)).isChecked());

        ListView log = again.findViewById(R.id.device_smart_main_log_lv);
        assertTrue(AppHost.await(() -> log.getAdapter() != null && log.getCount() == 2)); // the screen loads it
        ((RadioButton) again.findViewById(R.id.device_smart_main_title_log)).setChecked(true);
        // Selecting the log marks everything read and hides row 0's dot, as on the tab.
        assertTrue(AppHost.await(() -> dot(log, 0) == View.INVISIBLE));
        assertEquals(1, unread()); // the invitation stays
    }

    /* ---------- helpers, also used by the other smart tests ---------- */

    /** Signs in as the seed's owner and opens MainActivity on the smart tab, the family's smarts listed. */
    static ActivityController<MainActivity> openSmartTab() throws Exception {
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.toolbar_smart).performClick();
        // names returns an empty list while the list or its adapter is still null, so this holds
        // only once the family's automatic smarts are loaded and drawn.
        assertTrue(AppHost.await(() -> !names(main.findViewById(R.id.smart_main_auto_lv)).isEmpty()));
        return controller;
    }

    /** Signs in as the seed's owner and opens MainActivity, which picks the family. */
    static ActivityController<MainActivity> openMain() throws Exception {
        signIn(OWNER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The smart tests' expected names and ids assume family 1 is selected, so openMain returns
        // only after MainActivity reports it.
        assertTrue(AppHost.await(() -> controller.get().getDefaultFamilyId() == 1));
        return controller;
    }

    /** Brings back a stopped singleTask activity as starting it again does: it gets the intent (if any), then restarts. */
    static <T extends Activity> T bringBack(ActivityController<T> controller, Intent intent) {
        controller.pause().stop();
        // With a null intent the activity is only restarted and resumed, and onNewIntent is not
        // delivered.
        if (intent != null) {
            controller.newIntent(intent);
        }
        controller.restart().resume();
        return controller.get();
    }

    /** A device of the backend as the app's UserDeviceDetail, as the device screens hand it on. */
    static UserDeviceDetail device(Backend backend, int deviceId) {
        // Holds the Backend's lock so the device, executor and sensor rows are read together.
        synchronized (backend) {
            JsonObject detail = new JsonObject();
            // Builds the JSON shape UserDeviceDetail maps from: the userdevice row plus that
            // device's executor and sensor rows as arrays.
            detail.add("userdevice", backend.state.find("userdevices", "userDeviceId", deviceId));
            detail.add("executors", new Gson().toJsonTree(backend.state.where("executors", "userDeviceId", deviceId)));
            detail.add("sensors", new Gson().toJsonTree(backend.state.where("sensors", "userDeviceId", deviceId)));
            // The date pattern matches the text timestamps the backend rows hold, such as the
            // arriveTime values addSmartMessages writes.
            return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(detail, UserDeviceDetail.class);
        }
    }

    /** The names a smart list's rows show. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The null checks let callers poll a list that is not set up yet and get an empty list
        // instead of an exception.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(rowText(list, i, R.id.smart_item_name));
        }
        return names;
    }

    /** A row as the list's adapter draws it, with its listeners. */
    static View row(ListView list, int position) {
        // Passing null asks the adapter for a new view instead of a reused one, so the row carries
        // the current item's data and listeners even though the list was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(ListView list, int position) {
        // The position doubles as the row id; the list's item click listener receives the row
        // drawn by the adapter.
        list.performItemClick(row(list, position), position, position);
    }

    private void addSmartMessages(int count) {
        synchronized (backend) {
            for (int i = 0; i < count; i++) {
                JsonObject msg = new JsonObject();
                // Rows for the owner (userId 1), of the kind the smart log lists, all unread.
                msg.addProperty("userId", 1);
                msg.addProperty("msgType", 2);
                msg.addProperty("msgTitle", "智能执行");
                msg.addProperty("msgContent", "定时关窗已执行");
                msg.addProperty("readStatus", 0);
                // The minute is the table size before the insert, so each row added here has a
                // later arriveTime than the ones added before it; for example, with 22 rows the
                // next one gets 10:22:00. The backend orders the log newest first by this text.
                msg.addProperty("arriveTime", String.format("2024-06-01 10:%02d:00", backend.state.table("usermsgs").size()));
                backend.state.insert("usermsgs", "userMsgId", msg);
            }
        }
    }

    /** The owner's unread messages. */
    private int unread() {
        synchronized (backend) {
            // Counts every unread message of the owner whatever its type, so the seed's invitation
            // is included.
            return (int) backend.state.where("usermsgs", "userId", 1).stream().filter(m -> m.get("readStatus").getAsInt() == 0).count();
        }
    }

    private static int dot(ListView list, int position) {
        // Draws the row anew, so the visibility reflects the adapter's current data for that
        // position.
        return row(list, position).findViewById(R.id.msg_center_item_unread_iv).getVisibility();
    }

    static void idle() {
        // Runs the tasks queued on the main looper so that posted UI work finishes before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
