/*
 * Exercises the smart edit screen, and the settings and active-time screens it opens, against the
 * data AppHost.start provides. A test reaches SmartEditActivity from a smart tab row, from a
 * device's smart list or from an intent carrying a smart id, and keeps its controller in edit so
 * bringBack can resume it after a child screen. Rule rows from a ListView and execution rows from
 * a RecyclerView are read as text. Each UI change is checked against backend.state, and the smart
 * and index helpers read it while synchronized on the backend. Reordering is done with touch
 * events on an execution row's drag handle.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smarthome.ys.smarthomeapp.activity.DeviceSmartActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.SelectExecuteCmdActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartActiveTimeActivity;
import com.smarthome.ys.smarthomeapp.activity.SelectExecutionActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartDeviceEditAddRuleActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartEditActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartSettingActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartWeatherSelectActivity;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.awaitToast;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.open;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.rowText;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.started;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.text;
import static com.smarthome.ys.smarthomeapp.SmartCreateJobsTest.choose;
import static com.smarthome.ys.smarthomeapp.SmartCreateJobsTest.pickTime;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.bringBack;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.device;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.names;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.openMain;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.openSmartTab;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smart edit screen: its rules and executions, adding and deleting them, and reordering by drag. */
@RunWith(RobolectricTestRunner.class)
public class SmartEditJobsTest {
    /**
     * Backend returned by AppHost.start before each test; its state holds the smarts, rules and
     * executions checked here.
     */
    private Backend backend;
    /**
     * Set by openEdit or directly in a test; bringBack resumes this controller after a child
     * screen ends.
     */
    private ActivityController<SmartEditActivity> edit;
    /**
     * Set by openSettings so the active-time test can resume the settings screen after the
     * active-time screen finishes.
     */
    private ActivityController<SmartSettingActivity> settingsController;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    /**
     * Second row of the automatic list has one weather rule and one execution; a sunset rule is
     * then added through the weather screen.
     */
    @Test
    public void aWeatherSmartShowsItsConditionAndGainsASunsetOne() throws Exception {
        SmartEditActivity screen = openEdit(R.id.smart_main_auto_lv, 1);
        assertEquals("高温关窗帘", text(screen, R.id.smart_edit_title));
        // The rule text is the condition label, then the comparison label, then the value
        // formatted as a double, "30.0".
        String above = screen.getString(R.string.out_temperature) + screen.getString(R.string.bigger) + "30.0";
        assertEquals(List.of(above), rules(screen));
        assertEquals(List.of("卧室窗帘关闭"), executions(screen));

        screen.findViewById(R.id.smart_edit_rule_add).performClick();
        SmartWeatherSelectActivity weather = (SmartWeatherSelectActivity) open(started(screen, SmartWeatherSelectActivity.class));
        weather.findViewById(R.id.smart_weather_sun_raise).performClick();
        // Checking sun_time_down in the sun dialog before saving picks the sunset rule over
        // sunrise.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.sun_time_down)).setChecked(true);
        dialog.findViewById(R.id.dialog_save).performClick();
        // The weather screen starts SmartEditActivity, and bringBack hands that intent to the
        // existing edit screen.
        bringBack(edit, started(weather, SmartEditActivity.class));
        // Polled until the new rule appears after the existing one.
        assertTrue(AppHost.await(() -> rules(screen).equals(List.of(above, screen.getString(R.string.sun_down)))));
        // smartId 3 now has two weather records.
        assertEquals(2, backend.state.where("weathers", "smartId", 3).size());
    }

    /**
     * Third automatic row, whose rule is a rain comparison; a window rule is added and then the
     * first rule deleted.
     */
    @Test
    public void aDeviceSmartGainsAWindowRuleAndLosesTheRainOne() throws Exception {
        SmartEditActivity screen = openEdit(R.id.smart_main_auto_lv, 2);
        assertEquals(List.of("雨水传感器大于0.5"), rules(screen));

        screen.findViewById(R.id.smart_edit_rule_add).performClick();
        SmartDeviceEditAddRuleActivity add = (SmartDeviceEditAddRuleActivity) open(started(screen, SmartDeviceEditAddRuleActivity.class));
        ListView devices = add.findViewById(R.id.device_smart_edit_add_rule_device_lv);
        // The add-rule screen lists six devices, the same count as on the create screen.
        assertTrue(AppHost.await(() -> devices.getAdapter().getCount() == 6));
        tap(devices, 0); // the living-room window
        // The command dialog opens after the row tap; choosing 打开 saves the rule and the add
        // screen finishes.
        choose(ShadowDialog.getLatestDialog().findViewById(R.id.device_smart_rule_add_sp), "打开");
        assertTrue(AppHost.await(add::isFinishing));
        // bringBack with no intent only resumes the edit controller; the await below shows the
        // rule list after it.
        bringBack(edit, null);
        assertTrue(AppHost.await(() -> rules(screen).equals(List.of("雨水传感器大于0.5", "客厅窗户打开"))));
        // The new rule is found by its generated name, the device name followed by the command.
        JsonObject rule = backend.state.find("triggerRules", "triggerName", "客厅窗户打开");
        assertEquals(1, rule.get("trigExecutorID").getAsInt());
        assertEquals(3, rule.get("trigRule").getAsInt());
        assertEquals(100, rule.get("trigValue").getAsInt());

        ListView rules = screen.findViewById(R.id.smart_edit_rule_lv);
        // Row 0's view is built straight from the adapter, so its delete button can be clicked
        // without finding the row on screen.
        rules.getAdapter().getView(0, null, rules).findViewById(R.id.smart_execute_item_delete).performClick();
        assertTrue(AppHost.await(() -> rules(screen).equals(List.of("客厅窗户打开"))));
        // Only the window rule remains under smartId 4.
        assertEquals(1, backend.state.where("triggerRules", "smartId", 4).size());
    }

    /**
     * First row of the hand list, with two device executions and send message last.
     */
    @Test
    public void executionsAreAddedReorderedByDragDeletedAndSendMessageTurnsOff() throws Exception {
        SmartEditActivity screen = openEdit(R.id.smart_main_hand_lv, 0);
        String sendMsg = screen.getString(R.string.send_msg);
        assertEquals(List.of("客厅灯打开", "卧室窗帘打开", sendMsg), executions(screen));

        screen.findViewById(R.id.smart_edit_execution_add).performClick();
        SelectExecutionActivity select = (SelectExecutionActivity) open(started(screen, SelectExecutionActivity.class));
        select.findViewById(R.id.select_execution_send_msg).performClick();
        // Send message is refused because the smart already has one; the toast shows, the screen
        // stays open and a device is picked instead.
        awaitToast(select.getString(R.string.execution_send_msg_error)); // it has it already
        ListView devices = select.findViewById(R.id.select_execution_device_lv);
        // Three devices accept commands, as in the create flow.
        assertTrue(AppHost.await(() -> devices.getAdapter().getCount() == 3));
        tap(devices, 0); // the living-room window
        SelectExecuteCmdActivity cmd = (SelectExecuteCmdActivity) open(started(select, SelectExecuteCmdActivity.class));
        choose(cmd.findViewById(R.id.select_execute_cmd_spinner), "关闭");
        bringBack(edit, started(cmd, SmartEditActivity.class));
        // The new device execution is inserted before send message, which stays last.
        assertTrue(AppHost.await(() -> executions(screen).equals(List.of("客厅灯打开", "卧室窗帘打开", "客厅窗户关闭", sendMsg))));

        // Dragging row 0 down one row reorders the shown list at once, as the next line checks
        // without waiting.
        drag(screen, 0, 1);
        assertEquals(List.of("卧室窗帘打开", "客厅灯打开", "客厅窗户关闭", sendMsg), executions(screen));
        // The stored indexes are polled until execution 1 has executeIndex 1 and execution 2 has
        // 0.
        assertTrue(AppHost.await(() -> index(1) == 1 && index(2) == 0));
        delete(screen, 0); // the curtain, now first
        assertTrue(AppHost.await(() -> executions(screen).equals(List.of("客厅灯打开", "客厅窗户关闭", sendMsg))));
        assertEquals(1, backend.state.where("executions", "executiveDeviceId", 4).size()); // only the other smart's

        // Deleting the send-message row, now at position 2, leaves two rows and sets the smart's
        // useMsg to 0.
        delete(screen, 2);
        assertTrue(AppHost.await(() -> executions(screen).equals(List.of("客厅灯打开", "客厅窗户关闭"))));
        assertEquals(0, backend.state.find("smarts", "smartId", 1).get("useMsg").getAsInt());
    }

    /**
     * After opening main, the edit screen is built from an explicit intent with entryKey 1 and
     * smartId 2, so the smart is loaded by its id.
     */
    @Test
    public void openedWithItsIdTheEditScreenLoadsTheSmart() throws Exception {
        openMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartEditActivity.class)
                .putExtra("entryKey", 1).putExtra("smartId", 2);
        SmartEditActivity screen = Robolectric.buildActivity(SmartEditActivity.class, intent).setup().get();
        // The title is polled until the loaded smart's name shows.
        assertTrue(AppHost.await(() -> "定时关窗".equals(text(screen, R.id.smart_edit_title))));
        // A timer rule reads as the smart_add_time label followed by the time.
        assertEquals(List.of(screen.getString(R.string.smart_add_time) + "22:00"), rules(screen));
        assertEquals(List.of("客厅窗户关闭"), executions(screen));
    }

    /**
     * Renames the smart, sets interval 5 and rule type 1 from settings, then checks that a new
     * settings screen shows them.
     */
    @Test
    public void settingsRenameSetTheIntervalAndRuleTypeAndShowThemAgain() throws Exception {
        SmartEditActivity screen = openEdit(R.id.smart_main_auto_lv, 2);
        // openSettings clicks the edit screen's more button and stores the settings controller.
        SmartSettingActivity settings = openSettings(screen).get();
        settings.findViewById(R.id.smart_setting_name_rl).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.change_smart_name_et)).setText("雨天关窗");
        name.findViewById(R.id.dialog_save).performClick();
        // The new name is awaited on the settings screen before the next change.
        assertTrue(AppHost.await(() -> "雨天关窗".equals(text(settings, R.id.smart_setting_smart_name))));
        settings.findViewById(R.id.smart_setting_do_interval_rl).performClick();
        Dialog interval = ShadowDialog.getLatestDialog();
        ((EditText) interval.findViewById(R.id.set_smart_interval_et)).setText("5");
        interval.findViewById(R.id.dialog_save).performClick();
        // The interval dialog closing marks the save as done.
        assertTrue(AppHost.await(() -> !interval.isShowing()));
        ((Spinner) settings.findViewById(R.id.smart_setting_type_sp)).setSelection(1, false);
        // Spinner position 1 is stored as ruleType 1; smart() reads a copy of the record each time
        // it is polled.
        assertTrue(AppHost.await(() -> smart(4).get("ruleType").getAsInt() == 1));
        assertEquals("雨天关窗", smart(4).get("smartName").getAsString());
        // The interval text "5" is stored as 5.0.
        assertEquals(5.0, smart(4).get("executeInterval").getAsDouble(), 0);

        // Finishing settings and resuming the edit screen makes its title show the new name.
        settings.finish();
        bringBack(edit, null);
        assertTrue(AppHost.await(() -> "雨天关窗".equals(text(screen, R.id.smart_edit_title))));
        // A second settings screen shows the name, rule type position 1 and the interval text
        // "5.0".
        SmartSettingActivity again = openSettings(screen).get();
        assertEquals("雨天关窗", text(again, R.id.smart_setting_smart_name));
        assertEquals(1, ((Spinner) again.findViewById(R.id.smart_setting_type_sp)).getSelectedItemPosition());
        again.findViewById(R.id.smart_setting_do_interval_rl).performClick();
        assertEquals("5.0", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.set_smart_interval_et)).getText().toString());
    }

    /**
     * Reaches the edit screen through a device's smart list, deletes the smart from settings, and
     * expects main to come back on the smart tab.
     */
    @Test
    public void deletingASmartAsksThenReturnsToTheSmartTabWithoutIt() throws Exception {
        ActivityController<MainActivity> main = openMain(); // on the home tab
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSmartActivity.class)
                .putExtra(DeviceSmartActivity.INTENT_KEY, device(backend, 7)); // the rain sensor's smarts
        // The device smart list gets its adapter after setup, so the adapter is awaited before the
        // tap.
        DeviceSmartActivity smarts = Robolectric.buildActivity(DeviceSmartActivity.class, intent).setup().get();
        ListView auto = smarts.findViewById(R.id.device_smart_main_auto_lv);
        assertTrue(AppHost.await(() -> auto.getAdapter() != null));
        tap(auto, 0);
        // The edit controller is kept in the field, as openEdit does.
        edit = Robolectric.buildActivity(SmartEditActivity.class, started(smarts, SmartEditActivity.class)).setup();
        SmartSettingActivity settings = openSettings(edit.get()).get();
        // Deleting asks first, with the delete_smart_alert message.
        settings.findViewById(R.id.smart_setting_delete_rl).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.delete_smart_alert), shadowOf(alert).getMessage().toString());
        // Confirming starts MainActivity, which bringBack hands to the main controller opened on
        // the home tab.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MainActivity back = bringBack(main, started(settings, MainActivity.class));
        // Main comes back on the smart tab: the smart title group shows while the family label is
        // hidden.
        assertTrue(AppHost.await(() -> back.findViewById(R.id.smart_main_title_rg) != null
                && back.findViewById(R.id.smart_main_title_rg).isShown()));
        assertFalse(back.findViewById(R.id.main_family_tv).isShown());
        // The automatic list keeps the two other smarts in this order.
        assertTrue(AppHost.await(() -> names(back.findViewById(R.id.smart_main_auto_lv)).equals(List.of("定时关窗", "高温关窗帘"))));
        // The smart record and its trigger rules are both removed.
        assertNull(backend.state.find("smarts", "smartId", 4));
        assertTrue(backend.state.where("triggerRules", "smartId", 4).isEmpty());
    }

    @Test
    public void activeTimeSavesAWindowAndDaysAndAllDayResetsTheWindow() throws Exception {
        SmartEditActivity screen = openEdit(R.id.smart_main_auto_lv, 0); // the timer smart
        SmartSettingActivity settings = openSettings(screen).get();
        // Waits for active start "00:00"; the screen opens with all-day on and the start row
        // hidden.
        SmartActiveTimeActivity time = openActiveTime(settings, "00:00");
        SwitchButton allDay = time.findViewById(R.id.smart_active_all_day_switch);
        assertTrue(allDay.isChecked());
        assertEquals(View.GONE, time.findViewById(R.id.smart_active_time_start_rl).getVisibility());
        // Switching all-day off shows the start row.
        allDay.performClick();
        assertEquals(View.VISIBLE, time.findViewById(R.id.smart_active_time_start_rl).getVisibility());
        time.findViewById(R.id.smart_active_time_start_rl).performClick();
        // Start 08:00, then end 18:30, each through its own time picker.
        pickTime(8, 0);
        time.findViewById(R.id.timer_rule_start_time_rl).performClick();
        pickTime(18, 30);
        time.findViewById(R.id.smart_active_time_repeat_rl).performClick();
        Dialog repeat = ShadowDialog.getLatestDialog();
        // Unticking days 1, 3, 5, 6 and 7 leaves days 2 and 4, stored as repeatDay "2;4".
        for (int day : new int[]{R.id.repeat_check_1, R.id.repeat_check_3, R.id.repeat_check_5, R.id.repeat_check_6, R.id.repeat_check_7}) {
            ((CheckBox) repeat.findViewById(day)).setChecked(false);
        }
        repeat.findViewById(R.id.timer_repeat_save).performClick();
        // Confirm saves and finishes the screen; the record then holds "08:00", "18:30" and "2;4".
        time.findViewById(R.id.smart_active_time_confirm).performClick();
        assertTrue(AppHost.await(time::isFinishing));
        assertEquals("08:00-18:30 2;4", smart(2).get("activeStart").getAsString() + "-"
                + smart(2).get("activeEnd").getAsString() + " " + smart(2).get("repeatDay").getAsString());

        // Resuming settings makes it load the smart again, which openActiveTime waits for by the
        // start "08:00".
        bringBack(settingsController, null);
        SmartActiveTimeActivity again = openActiveTime(settings, "08:00");
        assertEquals("08:00", text(again, R.id.smart_active_time_start_tv));
        assertEquals("18:30", text(again, R.id.smart_active_time_end_tv));
        again.findViewById(R.id.smart_active_time_repeat_rl).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) days.findViewById(R.id.repeat_check_2)).isChecked());
        assertFalse(((CheckBox) days.findViewById(R.id.repeat_check_3)).isChecked());
        days.findViewById(R.id.timer_repeat_cancel).performClick();
        // Turning all-day back on and confirming stores the full-day window from 00:00 to 23:59.
        again.findViewById(R.id.smart_active_all_day_switch).performClick();
        again.findViewById(R.id.smart_active_time_confirm).performClick();
        assertTrue(AppHost.await(again::isFinishing));
        assertEquals("00:00-23:59", smart(2).get("activeStart").getAsString() + "-" + smart(2).get("activeEnd").getAsString());
        bringBack(settingsController, null);
        // After another resume the screen opens with all-day checked again.
        assertTrue(((SwitchButton) openActiveTime(settings, "00:00").findViewById(R.id.smart_active_all_day_switch)).isChecked());
    }

    /** Opens the smart at that row of the smart tab's list. */
    private SmartEditActivity openEdit(int list, int position) throws Exception {
        MainActivity main = openSmartTab().get();
        tap(main.findViewById(list), position);
        edit = Robolectric.buildActivity(SmartEditActivity.class, started(main, SmartEditActivity.class)).setup();
        return edit.get();
    }

    private ActivityController<SmartSettingActivity> openSettings(SmartEditActivity screen) throws Exception {
        // Clicks more, then builds SmartSettingActivity from the intent the edit screen started
        // and keeps its controller for later bringBack.
        screen.findViewById(R.id.smart_edit_more).performClick();
        settingsController = Robolectric.buildActivity(SmartSettingActivity.class, started(screen, SmartSettingActivity.class)).setup();
        return settingsController;
    }

    /** Taps the active-time row until the screen it opens has the smart's active start (settings re-fetch the smart on restart). */
    private static SmartActiveTimeActivity openActiveTime(SmartSettingActivity settings, String start) throws Exception {
        // A one-cell array lets the lambda pass the started intent out; every poll clicks again,
        // so the kept intent is the one whose smart has the expected start.
        Intent[] intent = new Intent[1];
        assertTrue(AppHost.await(() -> {
            settings.findViewById(R.id.smart_setting_active_time_rl).performClick();
            intent[0] = shadowOf(settings).getNextStartedActivity();
            // The smart extra is read as a Smartexecution and its activeStart compared with the
            // expected start.
            return start.equals(((Smartexecution) intent[0].getSerializableExtra("smart")).getActiveStart());
        }));
        // Opens the intent from the poll that matched.
        return (SmartActiveTimeActivity) open(intent[0]);
    }

    /**
     * Returns a deep copy taken while synchronized on the backend, so later changes to the record
     * do not alter what the caller reads.
     */
    private JsonObject smart(int smartId) {
        synchronized (backend) {
            return backend.state.find("smarts", "smartId", smartId).deepCopy();
        }
    }

    /**
     * Reads each rule row's text through the adapter; while the adapter is still null the list is
     * empty.
     */
    private static List<String> rules(SmartEditActivity screen) {
        ListView list = screen.findViewById(R.id.smart_edit_rule_lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(rowText(list, i, R.id.smart_edit_list_item_tv));
        }
        return names;
    }

    /**
     * Texts of the execution rows in the order rows returns them, top to bottom.
     */
    private static List<String> executions(SmartEditActivity screen) {
        List<String> names = new ArrayList<>();
        for (View row : rows(screen)) {
            names.add(((TextView) row.findViewById(R.id.smart_edit_list_item_tv)).getText().toString());
        }
        return names;
    }

    /** The execution rows as the list shows them, top to bottom. */
    private static List<View> rows(SmartEditActivity screen) {
        RecyclerView list = screen.findViewById(R.id.smart_edit_execution_lv);
        List<View> rows = new ArrayList<>();
        // Takes view holders for positions 0, 1, 2 and so on, stopping at the first position
        // without one, so only positions that currently have a holder count.
        for (RecyclerView.ViewHolder holder; (holder = list.findViewHolderForAdapterPosition(rows.size())) != null; ) {
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static void delete(SmartEditActivity screen, int position) {
        // position indexes the rows present now, so it shifts after a delete or a drag.
        rows(screen).get(position).findViewById(R.id.smart_execute_item_delete).performClick();
    }

    /** Drags the row at from by its handle over the row at to and lets go. */
    private static void drag(SmartEditActivity screen, int from, int to) throws Exception {
        RecyclerView list = screen.findViewById(R.id.smart_edit_execution_lv);
        // Waits for the list to be laid out so handle positions and row heights are real.
        assertTrue(AppHost.await(() -> list.getHeight() > 0));
        View handle = rows(screen).get(from).findViewById(R.id.smart_edit_execution_change_index_iv);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The touch point is the handle's centre in the list's coordinates: handle position in the
        // window minus the list's, plus half the handle's size.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Five moves of a quarter row each cover 1.25 rows per row of distance; from 0 to 1 with
        // 100-pixel rows, step is 25 and the pointer ends 125 pixels lower.
        float step = (to - from) * rows(screen).get(from).getHeight() / 4f;
        // Every event uses t as its down time, and the moves are spaced 10 ms apart after it.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
            // After each move, waits up to 1000 ms for any layout the list requested; the result
            // is not asserted.
            AppHost.await(() -> !list.isLayoutRequested(), 1000);
        }
        // Releases at the last move's position, 60 ms after the down event.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + 5 * step, 0));
    }

    /** The executeIndex the backend keeps for an execution. */
    private int index(int executionId) {
        // Reads the stored index while synchronized on the backend, as smart() does.
        synchronized (backend) {
            return backend.state.find("executions", "executionId", executionId).get("executeIndex").getAsInt();
        }
    }
}
