/*
 * Drives the app under Robolectric through each way of adding a smart from the smart tab's add
 * button: a hand smart, a timer, a weather condition and a device trigger. setUp takes the backend
 * from AppHost.start before every test. Each flow opens a screen, takes the intent it started and
 * opens that, then hands the last intent back to MainActivity. backToTheList then waits for the
 * new name in the tab's list and reads the stored records from backend.state. openAdd sets the
 * main controller that backToTheList reuses, so every test calls openAdd first.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.SelectExecuteCmdActivity;
import com.smarthome.ys.smarthomeapp.activity.SelectExecutionActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartAddActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartDeviceRuleAddActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartTimerRuleAddActivity;
import com.smarthome.ys.smarthomeapp.activity.SmartWeatherSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;

import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.awaitToast;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.open;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.rowText;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.started;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.text;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.bringBack;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.idle;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.names;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.openSmartTab;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating each kind of smart from the smart tab's "+", each ending in the new smart in the tab's list. */
@RunWith(RobolectricTestRunner.class)
public class SmartCreateJobsTest {
    /**
     * Backend from AppHost.start, replaced before every test; its state holds the smart, execution
     * and rule records checked after each flow.
     */
    private Backend backend;
    /**
     * MainActivity controller kept by openAdd so backToTheList can deliver the final intent to
     * that same instance.
     */
    private ActivityController<MainActivity> main;

    /**
     * Runs before each test, so every assertion reads the records of the backend returned for that
     * test.
     */
    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    /**
     * Hand smart built from the first general entry, a device and the command 打开; the smart stores
     * useMsg 0 and one execution with device 5 and order 100.
     */
    @Test
    public void aHandSmartRunsTheChosenDeviceCommand() throws Exception {
        SmartAddActivity add = openAdd();
        // Position 0 of the general list starts SelectExecutionActivity, as the cast on the next
        // line requires.
        tap(add.findViewById(R.id.smart_add_general_lv), 0);
        SelectExecutionActivity select = (SelectExecutionActivity) open(started(add, SelectExecutionActivity.class));
        ListView devices = select.findViewById(R.id.select_execution_device_lv);
        // neither the gateway, the camera nor the sensors can run a command
        assertTrue(AppHost.await(() -> devices.getAdapter().getCount() == 3));
        // The row is looked up by name so the tap does not depend on list order; row throws if the
        // name is absent.
        tap(devices, row(devices, "客厅灯"));
        SelectExecuteCmdActivity cmd = (SelectExecuteCmdActivity) open(started(select, SelectExecuteCmdActivity.class));
        // choose selects by label and idles, so the spinner's listener runs and the screen starts
        // MainActivity, which the next line expects.
        choose(cmd.findViewById(R.id.select_execute_cmd_spinner), "打开");

        // The hand list shows the generated name: "Manual-" followed by the device name and the
        // command.
        JsonObject smart = backToTheList(started(cmd, MainActivity.class), R.id.smart_main_hand_lv, "Manual-客厅灯打开");
        assertEquals(0, smart.get("useMsg").getAsInt());
        // The execution record is found by the new smart's id, which ties it to that smart.
        JsonObject execution = backend.state.find("executions", "smartId", smart.get("smartId").getAsInt());
        assertEquals(5, execution.get("executiveDeviceId").getAsInt());
        assertEquals(100, execution.get("executiveOrder").getAsInt());
    }

    @Test
    public void aTimerSmartKeepsItsTimeAndWeekDays() throws Exception {
        SmartAddActivity add = openAdd();
        // Position 1 of the general list opens the timer rule screen.
        tap(add.findViewById(R.id.smart_add_general_lv), 1);
        SmartTimerRuleAddActivity timer = (SmartTimerRuleAddActivity) open(started(add, SmartTimerRuleAddActivity.class));
        timer.findViewById(R.id.timer_rule_start_time).performClick();
        // pickTime confirms the latest dialog, which the start-time click just showed; hour 7 and
        // minute 30 appear zero-padded as "07:30".
        pickTime(7, 30);
        assertEquals("07:30", text(timer, R.id.timer_start_time));
        timer.findViewById(R.id.timer_rule_repeat_rl).performClick();
        // The first repeat dialog is saved unchanged and must close on save.
        Dialog once = ShadowDialog.getLatestDialog();
        once.findViewById(R.id.timer_repeat_save).performClick();
        assertFalse(once.isShowing());
        // Reopened to leave once mode and tick days 1 and 3, which are stored below as repeatDay
        // "1;3".
        timer.findViewById(R.id.timer_rule_repeat_rl).performClick();
        Dialog repeat = ShadowDialog.getLatestDialog();
        repeat.findViewById(R.id.timer_repeat_once_switch).performClick(); // weekly, not once
        ((CheckBox) repeat.findViewById(R.id.repeat_check_1)).setChecked(true);
        ((CheckBox) repeat.findViewById(R.id.repeat_check_3)).setChecked(true);
        repeat.findViewById(R.id.timer_repeat_save).performClick();
        assertFalse(repeat.isShowing());
        // Confirming the rule starts SelectExecutionActivity, where sendMessage finishes the flow.
        timer.findViewById(R.id.timer_rule_confirm).performClick();

        // The timer smart lands in the automatic list, since sendMessage reads smart_main_auto_lv.
        JsonObject smart = sendMessage(started(timer, SelectExecutionActivity.class), "Timer-Send message");
        assertEquals(1, smart.get("smartType").getAsInt());
        assertEquals("07:30", smart.get("executeTime").getAsString());
        // With the once switch toggled, repeatType is stored as 2 and the ticked days are joined
        // with ";".
        assertEquals(2, smart.get("repeatType").getAsInt());
        assertEquals("1;3", smart.get("repeatDay").getAsString());
    }

    @Test
    public void aWeatherSmartNeedsItsValueAndKeepsTheComparison() throws Exception {
        SmartAddActivity add = openAdd();
        // Position 2 of the general list opens the weather condition screen.
        tap(add.findViewById(R.id.smart_add_general_lv), 2);
        SmartWeatherSelectActivity weather = (SmartWeatherSelectActivity) open(started(add, SmartWeatherSelectActivity.class));
        // a sunrise chosen and gone back from, and humidity opened and cancelled, leave no trace in the name
        weather.findViewById(R.id.smart_weather_sun_raise).performClick();
        // Saving the sunrise dialog starts SelectExecutionActivity; the next line takes that
        // intent without opening it, so the test stays on the weather screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();
        started(weather, SelectExecutionActivity.class);
        weather.findViewById(R.id.smart_weather_out_humidity).performClick();
        // Cancelling the humidity dialog starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        weather.findViewById(R.id.smart_weather_out_temperature).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving with an empty value shows input_not_null, keeps the dialog open and starts no
        // activity, as checked below.
        dialog.findViewById(R.id.dialog_save).performClick();
        awaitToast(weather.getString(R.string.input_not_null));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(weather).getNextStartedActivity());

        // The comparison buttons are reached through out_weather_bigger's parent; child 1 is the
        // second option, which the record stores as operation 2.
        ViewGroup operations = (ViewGroup) dialog.findViewById(R.id.out_weather_bigger).getParent();
        operations.getChildAt(1).performClick(); // below
        ((EditText) dialog.findViewById(R.id.out_weather_compare_value)).setText("5");
        // With a comparison and the value "5" set, save now starts SelectExecutionActivity.
        dialog.findViewById(R.id.dialog_save).performClick();
        // the model trims the name at each step
        JsonObject smart = sendMessage(started(weather, SelectExecutionActivity.class), "Weather:Outdoor temperature-Send message");
        // The weather rule is found by the smart's id; the text "5" is stored as the double 5.0.
        JsonObject rule = backend.state.find("weathers", "smartId", smart.get("smartId").getAsInt());
        assertEquals(3, rule.get("weatherType").getAsInt());
        assertEquals(2, rule.get("operation").getAsInt());
        assertEquals(5.0, rule.get("compareValue").getAsDouble(), 0);
    }

    @Test
    public void aDeviceSmartIsTriggeredByTheSensorsComparison() throws Exception {
        SmartAddActivity add = openAdd();
        // The add screen's own device list offers six devices, and trigger devices are picked from
        // it instead of the general list.
        ListView devices = add.findViewById(R.id.smart_add_device_lv);
        assertTrue(AppHost.await(() -> devices.getAdapter().getCount() == 6)); // all but the gateway
        tap(devices, row(devices, "雨水传感器"));
        SmartDeviceRuleAddActivity rule = (SmartDeviceRuleAddActivity) open(started(add, SmartDeviceRuleAddActivity.class));
        ((EditText) rule.findViewById(R.id.smart_device_rule_sensor_value_et)).setText("1.5");
        // Submitting with a value but no comparison shows the toast, and the next line checks that
        // nothing was started.
        rule.findViewById(R.id.smart_device_rule_add_submit).performClick();
        awaitToast("请选择比较命令");
        assertNull(shadowOf(rule).getNextStartedActivity());
        // With 大于 chosen, the same submit goes on to SelectExecutionActivity.
        choose(rule.findViewById(R.id.device_rule_add_spinner), "大于");
        rule.findViewById(R.id.smart_device_rule_add_submit).performClick();

        // The smart's name joins the sensor name and the comparison label; the trigger's name adds
        // the value too, giving "雨水传感器大于1.5".
        JsonObject smart = sendMessage(started(rule, SelectExecutionActivity.class), "雨水传感器大于-Send message");
        assertEquals(4, smart.get("smartType").getAsInt());
        JsonObject trigger = backend.state.find("triggerRules", "smartId", smart.get("smartId").getAsInt());
        // The text "1.5" from the value field is stored as trigValue 1.5, next to trigSensorId 2
        // and trigRule 1.
        assertEquals(2, trigger.get("trigSensorId").getAsInt());
        assertEquals(1, trigger.get("trigRule").getAsInt());
        assertEquals(1.5, trigger.get("trigValue").getAsDouble(), 0);
        assertEquals("雨水传感器大于1.5", trigger.get("triggerName").getAsString());
    }

    /**
     * Stores the main controller in the field that backToTheList needs, presses the tab's add
     * button and opens the SmartAddActivity it started.
     */
    private SmartAddActivity openAdd() throws Exception {
        main = openSmartTab();
        main.get().findViewById(R.id.smart_fragment_add).performClick();
        return (SmartAddActivity) open(started(main.get(), SmartAddActivity.class));
    }

    /** Picks "send message" as the action; the smart is added with it and shows in the automatic list. */
    private JsonObject sendMessage(Intent selectExecution, String name) throws Exception {
        SelectExecutionActivity select = (SelectExecutionActivity) open(selectExecution);
        // Clicking send message starts MainActivity directly, with no command screen in between.
        select.findViewById(R.id.select_execution_send_msg).performClick();
        JsonObject smart = backToTheList(started(select, MainActivity.class), R.id.smart_main_auto_lv, name);
        assertEquals(1, smart.get("useMsg").getAsInt());
        return smart;
    }

    /** MainActivity (singleTask) gets the intent and restarts; its smart list shows the new smart, which the backend keeps. */
    private JsonObject backToTheList(Intent intent, int list, String name) throws Exception {
        // bringBack hands the intent to the controller that openAdd stored, so openAdd must have
        // run.
        bringBack(main, intent);
        assertTrue(AppHost.await(() -> names(main.get().findViewById(list)).contains(name)));
        // The record is read only after the list shows the name.
        JsonObject smart = backend.state.find("smarts", "smartName", name);
        assertEquals(1, smart.get("familyId").getAsInt());
        assertEquals(1, smart.get("usable").getAsInt());
        return smart;
    }

    /** The position of the device row with that name in a device list. */
    private static int row(ListView devices, String name) {
        // Scans every row's name view; when names repeat, the first exact match wins.
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (name.equals(rowText(devices, i, R.id.smart_add_item_name))) {
                return i;
            }
        }
        // A missing device fails with its name instead of tapping a wrong row.
        throw new AssertionError(name + " not listed");
    }

    /** Sets the time picker that shows and confirms it. */
    static void pickTime(int hour, int minute) {
        // Takes the latest shown dialog as a TimePickerDialog, so the calling click must have
        // opened one.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button delivers the picked time to the dialog's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Selects the spinner's item with that label, as a user's pick does (the listener hears it once laid out). */
    static void choose(Spinner spinner, String label) {
        // Each adapter item is compared with equals against the label, so a match needs items
        // equal to the label string.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(spinner.getAdapter().getItem(i))) {
                // Selection is set without animation, and idle then runs queued work so the
                // selection listener fires.
                spinner.setSelection(i, false);
                idle();
                return;
            }
        }
        // Fails with the label and the adapter when no item matches.
        throw new AssertionError(label + " not offered: " + List.of(spinner.getAdapter()));
    }
}
