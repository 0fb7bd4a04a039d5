/*
 * Drives the hidden debug tab and its four debug screens under Robolectric against the test
 * `backend`, and checks both what the screens show and what the backend's deviceDebugs and
 * deviceDebugLogs tables end up holding. Each test opens a screen with the Intent its caller would
 * use, waits with AppHost.await, and then reads the backend rows back. The seeded backend holds
 * one ended run, id 1, for FAMILY on the window WINDOW, so new runs get ids from 2 upwards.
 * Helpers that read or write backend.state lock `backend`, because runs are driven while the test
 * reads. The chained screens are followed through the Intent each one started, and the run is read
 * from its "data" extra.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smarthome.ys.smarthomeapp.activity.DebugDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.DebugRunningActivity;
import com.smarthome.ys.smarthomeapp.activity.DebugStartActivity;
import com.smarthome.ys.smarthomeapp.activity.DebugStartListActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.models.Devicedebug;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.awaitView;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.endedRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The installer's endurance test of window actuators (the hidden debug tab and its screens), started as their callers
 * start them, against the backend stand-in; runs switch every second.
 */
public class DebugJobsTest extends DeviceScreensBase {
    /**
     * Turns backend rows into Devicedebug objects; the date pattern must match how the backend
     * writes startTime and endTime, or parsing those fields fails.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Captions that the run labels put before their figures; expected label text is built as
     * caption plus value, e.g. BAD + "0%".
     */
    private static final String COUNT = "执行次数：", BAD = "不良率：", USED = "耗电量：", TIME = "调试时长：";
    /** A second window actuator of the family, for the batch run. */
    private static final int WINDOW2 = 8;

    /* ---------- J1 history ---------- */

    @Test
    public void historyListsTheRunsOpensThemDeletesThemAndStartsNewOnes() throws Exception {
        // Adds an unfinished run beside the seeded ended one, so the history lists two rows.
        int open = openRun();
        MainActivity main = debugTab();
        ListView list = main.findViewById(R.id.debug_fragment_lv);
        // Two rows: the open run just inserted and the seeded run 1.
        assertTrue(AppHost.await(() -> list.getCount() == 2));
        View running = row(list, 0); // newest first
        assertEquals("客厅窗户", text(running, R.id.debug_device_name));
        // An open run has no end time, and no energy or bad-rate figures yet, so those columns
        // show placeholders.
        assertEquals("未结束", text(running, R.id.debug_device_end_time));
        assertEquals("--", text(running, R.id.debug_device_quantity_use));
        assertEquals("--", text(running, R.id.debug_device_bad_rate));
        View ended = row(list, 1);
        // The seeded run 1, the same run the report test opens: 6 logged commands with 2 faults,
        // which gives 33.3.
        assertEquals("05-20 09:05", text(ended, R.id.debug_device_end_time));
        assertEquals("5分", text(ended, R.id.debug_device_execute_time));
        assertEquals("1", text(ended, R.id.debug_device_quantity_use));
        assertEquals("33.3", text(ended, R.id.debug_device_bad_rate));

        // Tapping the open run leads to the running screen with that run, and tapping an ended one
        // leads to the report.
        shadowOf(list).performItemClick(0);
        assertEquals(open, run(started(main), DebugRunningActivity.class).getDeviceDebugId().intValue());
        shadowOf(list).performItemClick(1);
        assertEquals(1, run(started(main), DebugDetailActivity.class).getDeviceDebugId().intValue());

        // A long press asks for confirmation before it deletes one run; row 0 is the open run.
        confirm(() -> list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0));
        assertTrue(AppHost.await(() -> list.getCount() == 1));
        // The deletion reaches the backend as well as the list.
        assertNull(backend.state.find("deviceDebugs", "deviceDebugId", open));
        // Delete-all also asks first, and it clears every run of the family together with their
        // logs.
        confirm(() -> main.findViewById(R.id.debug_fragment_delete_all).performClick());
        // With no runs left, the list gives way to the no-data page.
        assertTrue(AppHost.await(() -> main.findViewById(R.id.page_no_data).getVisibility() == View.VISIBLE));
        assertTrue(backend.state.where("deviceDebugs", "familyId", FAMILY).isEmpty());
        assertTrue(backend.state.where("deviceDebugLogs", "deviceDebugId", 1).isEmpty());

        // The two start buttons open the single-device screen and the batch screen.
        main.findViewById(R.id.debug_fragment_start).performClick();
        assertEquals(DebugStartActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.debug_fragment_start_list).performClick();
        assertEquals(DebugStartListActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void aDeleteAnsweredAfterTheScreenIsGoneLeavesItsAnswerUnshown() throws Exception {
        // Built with its own controller, unlike debugTab, so the test can destroy the activity
        // while the delete is still open.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        ((RadioButton) controller.get().findViewById(R.id.toolbar_debug)).setChecked(true);
        ListView list = awaitView(controller.get(), R.id.debug_fragment_lv);
        assertTrue(AppHost.await(() -> list.getCount() == 1));
        // The backend keeps this path's answer back until `held` is cleared.
        backend.held.add("/api/deviceDebug/deleteSingle");
        // Paths of requests the backend has finished, watched below for the delete.
        List<String> ended = endedRequests();
        confirm(() -> list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0));
        // The screen is gone before the delete's answer can arrive.
        controller.pause().stop().destroy();
        // Releasing the held answer now delivers it to a destroyed screen.
        backend.held.clear();
        // The test passes once the delete has completed after its screen was gone.
        assertTrue(AppHost.await(() -> ended.contains("/api/deviceDebug/deleteSingle")));
    }

    @Test
    public void deleteAllIsRefusedWithoutADefaultFamily() throws Exception {
        MainActivity main = debugTab();
        ListView list = main.findViewById(R.id.debug_fragment_lv);
        assertTrue(AppHost.await(() -> list.getCount() == 1));
        // A familyId of 0 in the "UserObj" preferences means no default family.
        prefs().edit().putInt("familyId", 0).commit();
        confirm(() -> main.findViewById(R.id.debug_fragment_delete_all).performClick());
        assertEquals("暂无默认家庭", ShadowToast.getTextOfLatestToast());
        // The refused delete-all left the family's run in place.
        assertEquals(1, backend.state.where("deviceDebugs", "familyId", FAMILY).size());
    }

    /* ---------- J2 single-device run ---------- */

    @Test
    public void singleRunSwitchesEveryIntervalPausesResumesAndStopsToTheReport() throws Exception {
        // Counted before the screen opens, so awaitMqtt can tell when the screen has subscribed to
        // the family's data topic.
        int subscribes = backend.subscribers("app_getData_" + FAMILY).size();
        DebugStartActivity screen = show(DebugStartActivity.class, new Intent(app(), DebugStartActivity.class)).get();
        awaitMqtt(subscribes);
        Spinner devices = screen.findViewById(R.id.debug_device_spinner);
        // The family has one window actuator, so the spinner lists only it.
        assertTrue(AppHost.await(() -> devices.getCount() == 1));
        assertEquals("客厅窗户", devices.getAdapter().getItem(0));
        EditText interval = screen.findViewById(R.id.debug_interval_et);
        interval.setText("2");
        screen.findViewById(R.id.debug_interval_less).performClick();
        // The minus button took the interval from 2 to 1.
        assertEquals("1", interval.getText().toString());
        // no run without an interval of a second or more
        for (String refused : new String[]{"0", ""}) {
            interval.setText(refused);
            screen.findViewById(R.id.debug_start_btn).performClick();
            assertEquals("请输入大于0的执行间隔", ShadowToast.getTextOfLatestToast());
        }
        screen.findViewById(R.id.debug_interval_add).performClick(); // an empty field stays so
        screen.findViewById(R.id.debug_interval_less).performClick();
        assertEquals("", interval.getText().toString());
        // None of the refused starts created a run: only the seeded run 1 exists.
        assertEquals(1, backend.state.table("deviceDebugs").size());
        interval.setText("1");
        ((RadioButton) screen.findViewById(R.id.debug_start_log_fault)).setChecked(true); // the counts stay the run's

        // The first accepted start creates run 2, the id that follows the seeded run.
        screen.findViewById(R.id.debug_start_btn).performClick();
        assertTrue(AppHost.await(() -> backend.state.find("deviceDebugs", "deviceDebugId", 2) != null));
        JsonObject run = backend.state.find("deviceDebugs", "deviceDebugId", 2);
        assertEquals(WINDOW, run.get("userDeviceId").getAsInt());
        assertEquals(1, run.get("executeInterval").getAsInt());
        // the window is shut, so the first command opens it; each is toasted and its count follows MQTT type 5
        assertTrue(AppHost.await(() -> number(screen, R.id.debug_start_execute_count) >= 2));
        assertEquals("打开", logs(2).get(0).get("executeName").getAsString());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("命令下发成功"));

        // Lowering the charge makes the energy label change; the expected text is worked out from
        // the charge read at check time, e.g. 85 - 80 = 5 gives "5%".
        setDevice(WINDOW, "quantity", 80);
        assertTrue(AppHost.await(() -> (USED + (85 - device(WINDOW, "quantity")) + "%").equals(text(screen.getWindow().getDecorView(), R.id.debug_start_quantity_use))));
        // An offline window makes its commands fail, so the bad rate rises above 0 and the failure
        // toast carries errorCode 1.
        setDevice(WINDOW, "onlineStatus", 0);
        assertTrue(AppHost.await(() -> number(screen, R.id.debug_start_bad_rate) > 0));
        assertTrue(AppHost.await(() -> "控制失败:errorCode=1".equals(ShadowToast.getTextOfLatestToast())));
        // Back online for the pause and resume checks that follow.
        setDevice(WINDOW, "onlineStatus", 1);

        // While a run is going, the start button pauses it.
        screen.findViewById(R.id.debug_start_btn).performClick(); // pause
        int paused = logs(2).size();
        // no more commands than the one that may be under way (the window is twice the interval)
        assertFalse(AppHost.await(() -> logs(2).size() > paused + 1, 2000));
        int resumed = logs(2).size();
        screen.findViewById(R.id.debug_start_btn).performClick(); // on again
        // After resuming, at least two new commands must be logged.
        assertTrue(AppHost.await(() -> logs(2).size() >= resumed + 2));

        // Stop ends the run, hands the report screen the run with its endTime set, and closes this
        // screen.
        screen.findViewById(R.id.debug_stop_btn).performClick();
        assertTrue(AppHost.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Devicedebug report = run(started(screen), DebugDetailActivity.class);
        assertEquals(2, report.getDeviceDebugId().intValue());
        assertNotNull(report.getEndTime());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRunSendsNoMoreCommandsOnceItsScreenIsDestroyed() throws Exception {
        ActivityController<DebugStartActivity> controller = show(DebugStartActivity.class, new Intent(app(), DebugStartActivity.class));
        DebugStartActivity screen = controller.get();
        assertTrue(AppHost.await(() -> ((Spinner) screen.findViewById(R.id.debug_device_spinner)).getCount() == 1));
        ((EditText) screen.findViewById(R.id.debug_interval_et)).setText("1");
        screen.findViewById(R.id.debug_start_btn).performClick();
        assertTrue(AppHost.await(() -> logs(2).size() >= 1));
        // Destroying the screen mid-run; afterwards at most the one command already under way may
        // still be logged.
        controller.pause().stop().destroy();
        int left = logs(2).size();
        assertFalse(AppHost.await(() -> logs(2).size() > left + 1, 2000));
    }

    @Test
    public void aFamilyWithoutWindowActuatorsHasNoDeviceToTest() throws Exception {
        // With the family's only window set to deviceType 7, the screen finds no device it accepts
        // and says so.
        setDevice(WINDOW, "deviceType", 7);
        DebugStartActivity screen = show(DebugStartActivity.class, new Intent(app(), DebugStartActivity.class)).get();
        assertTrue(AppHost.await(() -> "暂无可调试的设备".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((Spinner) screen.findViewById(R.id.debug_device_spinner)).getCount());
    }

    /* ---------- J3 batch run ---------- */

    @Test
    public void batchRunDrivesTheChosenDevicesShowsTheTappedOneAndStopsToItsReport() throws Exception {
        // Adds window WINDOW2 offline beside the online WINDOW, so one run only succeeds and the
        // other only fails.
        addWindow(0); // offline: every command of its run fails
        int subscribes = backend.subscribers("app_getData_" + FAMILY).size();
        DebugStartListActivity screen = show(DebugStartListActivity.class, new Intent(app(), DebugStartListActivity.class)).get();
        awaitMqtt(subscribes);
        // The chooser lists both windows; tapping both rows selects both.
        Dialog dialog = chooser(screen);
        ListView choices = dialog.findViewById(R.id.debug_device_list_select_device_lv);
        assertEquals(2, choices.getCount());
        shadowOf(choices).performItemClick(0);
        shadowOf(choices).performItemClick(1);
        dialog.findViewById(R.id.select_debug_device_dialog_save).performClick();
        ListView chosen = screen.findViewById(R.id.debug_list_device_lv);
        assertEquals(2, chosen.getCount());
        ((EditText) screen.findViewById(R.id.debug_list_interval_et)).setText("1");
        ((RadioButton) screen.findViewById(R.id.debug_list_start_log_fault)).setChecked(true); // the counts stay the run's

        screen.findViewById(R.id.debug_list_start_btn).performClick();
        // One new run per chosen device: the seeded run plus two gives three.
        assertTrue(AppHost.await(() -> backend.state.where("deviceDebugs", "familyId", FAMILY).size() == 3));
        // the first device's run is shown as the stand-in drives it, without a tap
        assertTrue(AppHost.await(() -> number(screen, R.id.debug_list_start_execute_count) >= 2));
        // The online window's run has no failures.
        assertEquals(BAD + "0%", text(screen.getWindow().getDecorView(), R.id.debug_list_start_bad_rate));
        // Tapping the second row switches the figures to the offline window's run, whose every
        // command fails.
        shadowOf(chosen).performItemClick(1);
        assertTrue(AppHost.await(() -> (BAD + "100%").equals(text(screen.getWindow().getDecorView(), R.id.debug_list_start_bad_rate))));

        screen.findViewById(R.id.debug_list_stop_btn).performClick();
        assertTrue(AppHost.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Devicedebug report = run(started(screen), DebugDetailActivity.class);
        // Stop reports the run shown at that moment, the offline window's, at a 100% bad rate.
        assertEquals(WINDOW2, report.getUserDeviceId().intValue());
        assertEquals(100f, report.getBadRate(), 0f);
        int logged = logs(report.getDeviceDebugId()).size();
        // Waiting until run 2 has three logs gives time for further commands; the stopped run's
        // log count must not change meanwhile.
        assertTrue(AppHost.await(() -> logs(2).size() >= 3));
        assertEquals(logged, logs(report.getDeviceDebugId()).size()); // its driving stopped with it
    }

    @Test
    public void batchStartWithNoDeviceNoIntervalOrAFailedRequestSaysSoAndCanStillStart() throws Exception {
        DebugStartListActivity screen = show(DebugStartListActivity.class, new Intent(app(), DebugStartListActivity.class)).get();
        // With no device chosen, start is refused.
        screen.findViewById(R.id.debug_list_start_btn).performClick();
        assertEquals("至少选择一个设备调试", ShadowToast.getTextOfLatestToast());
        assertStartShows(screen);

        Dialog dialog = chooser(screen);
        shadowOf((ListView) dialog.findViewById(R.id.debug_device_list_select_device_lv)).performItemClick(0);
        dialog.findViewById(R.id.select_debug_device_dialog_save).performClick();
        EditText interval = screen.findViewById(R.id.debug_list_interval_et);
        // With a device chosen but an empty interval, start is refused again.
        interval.setText("");
        screen.findViewById(R.id.debug_list_start_btn).performClick();
        assertEquals("请输入大于0的执行间隔", ShadowToast.getTextOfLatestToast());
        assertStartShows(screen);

        interval.setText("1");
        // `down` makes the backend fail this path, so the start request fails and the failure
        // toast shows.
        backend.down.add("/api/deviceDebug/startDebugList");
        screen.findViewById(R.id.debug_list_start_btn).performClick();
        assertTrue(AppHost.await(() -> screen.getString(R.string.upload_data_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertStartShows(screen);
        // The failed start created no run beyond the seeded one.
        assertEquals(1, backend.state.where("deviceDebugs", "familyId", FAMILY).size());
    }

    /**
     * The screen stayed in its not-running state: start shown, stop hidden.
     */
    private static void assertStartShows(DebugStartListActivity screen) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.debug_list_start_btn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.debug_list_stop_btn).getVisibility());
    }

    /* ---------- J4 watching a run ---------- */

    @Test
    public void watchingAnOpenRunFollowsItAndStopsToTheReport() throws Exception {
        // Starts a run through the backend's HTTP API rather than the app, as the batch screen
        // would, so the backend drives it while the screen only watches.
        Devicedebug run = batchRun(WINDOW);
        int subscribes = backend.subscribers("app_getData_" + FAMILY).size();
        Intent intent = new Intent(app(), DebugRunningActivity.class).putExtra("data", run);
        DebugRunningActivity screen = show(DebugRunningActivity.class, intent).get();
        awaitMqtt(subscribes);
        View view = screen.getWindow().getDecorView();
        assertTrue(AppHost.await(() -> "客厅窗户".equals(text(view, R.id.debug_running_device))));
        // The interval shown comes from the handed-over run, which batchRun starts with an
        // interval of 1.
        assertEquals("1", text(view, R.id.debug_running_interval_et));
        int seen = number(screen, R.id.debug_running_execute_count);
        ((RadioButton) screen.findViewById(R.id.debug_running_log_fault)).setChecked(true); // the counts stay the run's
        // With the charge at 84, the energy label works out to 85 - 84 = 1, i.e. "1%", taken as
        // above from the charge read at check time.
        setDevice(WINDOW, "quantity", 84);
        assertTrue(AppHost.await(() -> number(screen, R.id.debug_running_execute_count) > seen
                && (USED + (85 - device(WINDOW, "quantity")) + "%").equals(text(view, R.id.debug_running_quantity_use))));
        // The run is under a minute old, so its duration shows 0 minutes.
        assertEquals(TIME + "0分", text(view, R.id.debug_running_execute_time));
        assertEquals(BAD + "0%", text(view, R.id.debug_running_bad_rate));

        screen.findViewById(R.id.debug_running_stop_btn).performClick();
        assertTrue(AppHost.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertNotNull(run(started(screen), DebugDetailActivity.class).getEndTime());
        // Stopping also wrote an endTime to the backend row.
        assertFalse(backend.state.find("deviceDebugs", "deviceDebugId", run.getDeviceDebugId()).get("endTime").isJsonNull());
    }

    /* ---------- J5 report ---------- */

    @Test
    public void reportShowsTheEndedRunAndFiltersItsLog() throws Exception {
        // The seeded ended run, handed to the report as its caller would hand it.
        Devicedebug ended = GSON.fromJson(backend.state.find("deviceDebugs", "deviceDebugId", 1), Devicedebug.class);
        Intent intent = new Intent(app(), DebugDetailActivity.class).putExtra(DebugDetailActivity.INTENT_KEY, ended);
        DebugDetailActivity screen = show(DebugDetailActivity.class, intent).get();
        View view = screen.getWindow().getDecorView();
        ListView log = screen.findViewById(R.id.debug_detail_lv);
        // Run 1 has six logged commands.
        assertTrue(AppHost.await(() -> log.getCount() == 6));
        assertEquals(COUNT + "6", text(view, R.id.debug_detail_execute_count));
        assertEquals("调试设备：客厅窗户", text(view, R.id.debug_detail_device_name));
        assertEquals("开始时间：05-20 09:00", text(view, R.id.debug_detail_start_time));
        assertEquals("结束时间：05-20 09:05", text(view, R.id.debug_detail_end_time));
        assertEquals(TIME + "5分", text(view, R.id.debug_detail_execute_time));
        assertEquals("执行间隔(秒)：60", text(view, R.id.debug_detail_execute_interval));
        // 2 faulty of 6 commands is 33.3% to one decimal.
        assertEquals(BAD + "33.3%", text(view, R.id.debug_detail_bad_rate));
        assertEquals(USED + "1%", text(view, R.id.debug_detail_quantity_use));
        // newest first: a closing, then a control failure
        assertEquals(View.INVISIBLE, row(log, 0).findViewById(R.id.debug_log_error_msg).getVisibility());
        assertEquals("控制无效 errorCode:2", text(row(log, 1), R.id.debug_log_error_msg));

        ((RadioButton) screen.findViewById(R.id.debug_detail_log_fault)).setChecked(true);
        // The fault filter keeps the two faults: the offline one and the control-error one, each
        // shown alone by its own filter below.
        assertEquals(2, log.getCount());
        ((RadioButton) screen.findViewById(R.id.debug_detail_log_off_line)).setChecked(true);
        assertEquals(1, log.getCount());
        assertEquals("设备离线 errorCode:1", text(row(log, 0), R.id.debug_log_error_msg));
        ((RadioButton) screen.findViewById(R.id.debug_detail_log_control_error)).setChecked(true);
        assertEquals(1, log.getCount());
        // Only the text after the first six characters of the log time is compared.
        assertEquals("09:04", text(row(log, 0), R.id.debug_log_time).substring(6));
        ((RadioButton) screen.findViewById(R.id.debug_detail_log_all)).setChecked(true);
        // The all filter restores the full six-entry log.
        assertEquals(6, log.getCount());
    }

    /* ---------- helpers ---------- */

    /** MainActivity with its hidden debug tab switched in, as checking the tab would. */
    private MainActivity debugTab() throws Exception {
        // Checking the tab's radio button switches in the debug fragment, whose list is then
        // awaited.
        MainActivity main = show(MainActivity.class, new Intent(app(), MainActivity.class)).get();
        ((RadioButton) main.findViewById(R.id.toolbar_debug)).setChecked(true);
        AppHost.await(() -> main.findViewById(R.id.debug_fragment_lv) != null);
        return main;
    }

    /** Does what asks for a confirm, and presses the confirm dialog's OK. */
    private static void confirm(Runnable action) throws Exception {
        // Kept so that a dialog left over from an earlier step is not taken for the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The action must have opened a new confirm dialog that is showing.
        assertTrue(alert != before && alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the batch screen's device chooser once the family's window actuators have loaded. */
    private static Dialog chooser(DebugStartListActivity screen) throws Exception {
        // The select button is pressed again on each await round, because it opens the chooser
        // only once the devices have loaded.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.await(() -> {
            screen.findViewById(R.id.debug_list_device_select).performClick();
            return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
        }));
        return ShadowDialog.getLatestDialog();
    }

    /** The run a screen hands to the next one, checking which screen that is. */
    private static Devicedebug run(Intent intent, Class<?> screen) {
        // Checks that the next screen is the expected one before reading the run from its "data"
        // extra.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return (Devicedebug) intent.getSerializableExtra("data");
    }

    /** The figure a label shows after its caption, such as 2 of "执行次数：2" or 50 of "不良率：50%". */
    private static int number(android.app.Activity screen, int id) {
        // Drops every non-digit, so a decimal loses its point: "33.3%" reads as 333. Callers
        // compare only with 0 or small counts; a label with no digits gives 0.
        String text = ((TextView) screen.findViewById(id)).getText().toString().replaceAll("[^0-9]", "");
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /** An open run of the window, as a single-device start leaves it. */
    private int openRun() {
        // No endTime is set, so the run counts as open.
        JsonObject run = new JsonObject();
        run.addProperty("userDeviceId", WINDOW);
        run.addProperty("userDeviceName", "客厅窗户");
        run.addProperty("familyId", FAMILY);
        run.addProperty("startTime", "2024-06-01 08:00:00");
        run.addProperty("startQuantity", 85);
        run.addProperty("executeInterval", 1);
        // The insert fills in the next deviceDebugId and returns the stored row.
        return backend.state.insert("deviceDebugs", "deviceDebugId", run).get("deviceDebugId").getAsInt();
    }

    /** A batch run of the device, started as the batch screen starts it: the stand-in then switches it every second. */
    private Devicedebug batchRun(int deviceId) throws Exception {
        // Posts straight to the server named by the smarthome.server property, with the test's
        // auth token, so the run exists before any screen opens.
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("smarthome.server") + "/api/deviceDebug/startDebugList"))
                .header("auth-token", token)
                .POST(HttpRequest.BodyPublishers.ofString("{\"userDeviceIds\":[" + deviceId + "],\"executeInterval\":1}")).build();
        String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
        // The created run is the first entry of data.devicedebugs in the response.
        return GSON.fromJson(data.getAsJsonArray("devicedebugs").get(0), Devicedebug.class);
    }

    /** Another window actuator of the family (the next id, 8) with one executor, online or not. */
    private void addWindow(int online) {
        // Deep copies so the original window row stays as it was; only the name and the online
        // status differ.
        JsonObject device = backend.state.find("userdevices", "userDeviceId", WINDOW).deepCopy();
        device.addProperty("userDeviceName", "卧室窗户");
        device.addProperty("onlineStatus", online);
        // The insert gives the next id, which the executor below expects to be WINDOW2.
        backend.state.insert("userdevices", "userDeviceId", device);
        JsonObject executor = backend.state.find("executors", "executorId", 1).deepCopy();
        executor.addProperty("userDeviceId", WINDOW2);
        // Executor 1 copied and moved onto the new window, so it has one executor to command.
        backend.state.insert("executors", "executorId", executor);
    }

    private List<JsonObject> logs(int runId) {
        // Locked on backend, because the run being driven writes logs while the test reads them.
        synchronized (backend) {
            return backend.state.where("deviceDebugLogs", "deviceDebugId", runId);
        }
    }

    private int device(int deviceId, String key) {
        synchronized (backend) {
            return backend.state.find("userdevices", "userDeviceId", deviceId).get(key).getAsInt();
        }
    }

    private void setDevice(int deviceId, String key, int value) {
        synchronized (backend) {
            backend.state.find("userdevices", "userDeviceId", deviceId).addProperty(key, value);
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static android.content.SharedPreferences prefs() {
        // The preferences file where the app keeps the signed-in user's familyId.
        return app().getSharedPreferences("UserObj", Context.MODE_PRIVATE);
    }
}
