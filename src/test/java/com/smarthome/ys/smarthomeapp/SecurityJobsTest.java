/*
 * Exercises the family security screen and its four rule screens from the smart tab, against a
 * fresh Backend per test whose seed holds a security for family 1. openSecurity signs in once per
 * test and keeps the home page in main, so later calls open a new SecurityActivity from the same
 * home page. ruleScreen builds SecurityRuleSetActivity from the intent the security screen starts.
 * Results are checked either by reopening screens or by reading backend.state under the backend's
 * lock in saveWithTimes and rules(). Toast waiting, time picking, list taps and row text come from
 * the other job tests.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.SecurityActivity;
import com.smarthome.ys.smarthomeapp.activity.SecurityRuleSetActivity;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.awaitToast;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.rowText;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.started;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.text;
import static com.smarthome.ys.smarthomeapp.SmartCreateJobsTest.pickTime;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.openSmartTab;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The family's security settings and its linked-device rules, from the smart tab's security row. */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {
    /**
     * Rows in type order: index type - 1 holds the row that starts the rule screen for that type,
     * so types 1 to 4 are arm, disarm, detector and monitor rules.
     */
    private static final int[] RULE_ROWS = {R.id.security_contact_set_device, R.id.security_contact_unset_device,
            R.id.security_contact_check_device, R.id.security_contact_monitor_device};

    private Backend backend;
    /**
     * Null until the first openSecurity of a test, which signs in; later calls reuse it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void theFamilysSecurityShowsAndAnUpdateOfItsSwitchesAndTimesShowsAgain() throws Exception {
        SecurityActivity security = openSecurity(true);
        // The seed security has messages on and timing off, so the time row is hidden.
        assertTrue(((SwitchButton) security.findViewById(R.id.security_open_msg)).isChecked());
        assertEquals(View.GONE, security.findViewById(R.id.security_time_ll).getVisibility());
        // Each of the four rows starts the rule screen with its own type extra, 1 to 4 in
        // RULE_ROWS order.
        for (int type = 1; type <= 4; type++) {
            security.findViewById(RULE_ROWS[type - 1]).performClick();
            assertEquals(type, started(security, SecurityRuleSetActivity.class).getIntExtra("type", 0));
        }

        // Turning messages off and timing on shows the time row; the save then stores activateMsg
        // false, activateTiming true and 22:30 to 06:00.
        security.findViewById(R.id.security_open_msg).performClick();
        security.findViewById(R.id.security_time_set).performClick();
        assertEquals(View.VISIBLE, security.findViewById(R.id.security_time_ll).getVisibility());
        assertEquals("false true 22:30 06:00", saveWithTimes(security, 22, 6));

        // awaitSeed is false because the saved security now has timing on, which the seed wait in
        // openSecurity would never see.
        SecurityActivity again = openSecurity(false);
        assertTrue(AppHost.await(() -> "22:30".equals(text(again, R.id.security_set_time_tv))));
        assertEquals("06:00", text(again, R.id.security_unset_time_tv));
        assertFalse(((SwitchButton) again.findViewById(R.id.security_open_msg)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.security_time_set)).isChecked());
    }

    @Test
    public void aFamilyWithoutSecurityAddsItsOwnBeforeItsRulesOpen() throws Exception {
        // With family 1's security deleted, the screen's load returns nothing.
        backend.state.delete("securities", "familyId", 1);
        SecurityActivity security = openSecurity(false);
        // The rule row is tapped only after this field is set, so the refusal below comes from the
        // missing security rather than from a load still running.
        assertTrue(AppHost.await(() -> ReflectionHelpers.getField(security, "onekeysecurity") != null)); // loaded: none
        security.findViewById(R.id.security_contact_set_device).performClick();
        awaitToast("请先保存安防设置");
        // No rule screen starts until the family has a security.
        assertNull(shadowOf(security).getNextStartedActivity());

        // The newly added security keeps both messages and timing on, as the screen starts them.
        assertEquals("true true 23:30 07:00", saveWithTimes(security, 23, 7));
        SecurityActivity again = openSecurity(false);
        assertTrue(AppHost.await(() -> "23:30".equals(text(again, R.id.security_set_time_tv))));
        // Reopening shows one device in the arm-rule list, so rule screens now open for the new
        // security.
        assertEquals(1, rules(again, 1).getAdapter().getCount());
    }

    @Test
    public void aFailedLoadSaysSoAndASaveStillAddsTheFamilysSecurity() throws Exception {
        backend.state.delete("securities", "familyId", 1);
        // Calls to /api/security/get fail while the path is listed in backend.down; the toast
        // joins get_data_fail with the backend's message.
        backend.down.add("/api/security/get");
        SecurityActivity security = openSecurity(false);
        awaitToast(security.getString(R.string.get_data_fail) + "服务器繁忙");
        // Cleared before saving, so only the load failed and the save still creates the security.
        backend.down.clear();
        assertEquals("true true 23:30 07:00", saveWithTimes(security, 23, 7));
    }

    @Test
    public void armAndDisarmRulesTickTheWindowAndEachTypeKeepsItsOwn() throws Exception {
        SecurityActivity security = openSecurity(true);
        SecurityRuleSetActivity arm = ruleScreen(security, 1);
        ListView devices = arm.findViewById(R.id.security_rule_device_lv);
        assertTrue(AppHost.await(() -> devices.getAdapter().getCount() == 1)); // the window, the only one with executors
        assertEquals("客厅窗户", rowText(devices, 0, R.id.security_rule_device_item_name));
        // The window starts unticked; a tap ticks it and save waits until the screen finishes.
        assertFalse(ticked(devices, 0));
        tap(devices, 0);
        assertTrue(ticked(devices, 0));
        save(arm);

        SecurityRuleSetActivity disarm = ruleScreen(openSecurity(true), 2);
        ListView disarmed = disarm.findViewById(R.id.security_rule_device_lv);
        // The seed already holds a disarm rule on the window, so its row opens ticked and the tap
        // below removes it.
        assertTrue(AppHost.await(() -> disarmed.getAdapter().getCount() == 1 && ticked(disarmed, 0))); // the seed's rule
        tap(disarmed, 0);
        save(disarm);
        // After both saves only the new arm rule is left: type 1 on device 2 with value 1.
        assertEquals(List.of("1:2:1"), rules());
        // Reopening the arm screen shows its tick kept, so saving type 2 left type 1's rule alone.
        ListView armedAgain = ruleScreen(openSecurity(true), 1).findViewById(R.id.security_rule_device_lv);
        assertTrue(AppHost.await(() -> armedAgain.getAdapter().getCount() == 1 && ticked(armedAgain, 0)));
    }

    @Test
    public void aDetectorRuleAsksItsComparisonAndAMonitorRuleTicksTheCamera() throws Exception {
        SecurityRuleSetActivity check = ruleScreen(openSecurity(true), 3);
        ListView sensors = check.findViewById(R.id.security_rule_device_lv);
        assertTrue(AppHost.await(() -> sensors.getAdapter().getCount() == 1));
        assertEquals("雨水传感器", rowText(sensors, 0, R.id.security_rule_device_item_name));
        tap(sensors, 0);
        // Tapping a sensor opens a comparison dialog instead of ticking the row at once.
        Dialog compare = ShadowDialog.getLatestDialog();
        compare.findViewById(R.id.dialog_save).performClick();
        // Saving with no value is refused with input_not_null, and the row stays unticked.
        awaitToast(check.getString(R.string.input_not_null));
        assertFalse(ticked(sensors, 0));
        ((ViewGroup) compare.findViewById(R.id.out_weather_bigger).getParent()).getChildAt(1).performClick(); // below
        ((EditText) compare.findViewById(R.id.out_weather_compare_value)).setText("3");
        // With the option beside out_weather_bigger chosen and value 3, the save closes the dialog
        // and ticks the row.
        compare.findViewById(R.id.dialog_save).performClick();
        assertFalse(compare.isShowing());
        assertTrue(ticked(sensors, 0));
        save(check);

        SecurityRuleSetActivity monitor = ruleScreen(openSecurity(true), 4);
        ListView cameras = monitor.findViewById(R.id.security_rule_device_lv);
        assertTrue(AppHost.await(() -> cameras.getAdapter().getCount() == 1));
        tap(cameras, 0);
        assertTrue(ticked(cameras, 0));
        save(monitor);
        // 3:7:3 is the sensor rule with value 3 and 4:3:1 the camera rule; 2:2:0 comes from the
        // seed and is untouched in this test.
        assertEquals(List.of("2:2:0", "3:7:3", "4:3:1"), rules());
        SecurityActivity again = openSecurity(true);
        // Both rule screens are opened from the same security screen before the wait, so their
        // lists load together.
        ListView sensorsAgain = ruleScreen(again, 3).findViewById(R.id.security_rule_device_lv);
        ListView camerasAgain = ruleScreen(again, 4).findViewById(R.id.security_rule_device_lv);
        assertTrue(AppHost.await(() -> sensorsAgain.getAdapter().getCount() == 1 && ticked(sensorsAgain, 0)
                && camerasAgain.getAdapter().getCount() == 1 && ticked(camerasAgain, 0)));
        // The detector rule stores trigRule 2 for the option picked in the dialog.
        assertEquals(2, backend.state.find("securityRules", "trigType", 3).get("trigRule").getAsInt());
    }

    /** Opens the security screen from the smart tab's row (signing in the first time), its security loaded when asked. */
    private SecurityActivity openSecurity(boolean awaitSeed) throws Exception {
        // Signs in only on a test's first call; main then stays open for the later calls.
        if (main == null) {
            main = openSmartTab().get();
        }
        main.findViewById(R.id.smart_main_security_rl).performClick();
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class, started(main, SecurityActivity.class)).setup().get();
        // the screen starts with timing on; the seed's security has it off
        assertTrue(!awaitSeed || AppHost.await(() -> !((SwitchButton) security.findViewById(R.id.security_time_set)).isChecked()));
        return security;
    }

    /** Picks the arming time (at half past) and the disarming time (on the hour), saves, and returns the family's
     * security as the backend keeps it: activateMsg activateTiming timeStart timeEnd. */
    private String saveWithTimes(SecurityActivity security, int armHour, int disarmHour) throws Exception {
        // Each row opens its time picker, which pickTime then answers, arming first and disarming
        // second.
        security.findViewById(R.id.security_set_time_ll).performClick();
        pickTime(armHour, 30);
        security.findViewById(R.id.security_unset_time_ll).performClick();
        pickTime(disarmHour, 0);
        // The backend is read only after upload_data_success shows, so the saved row is already
        // written.
        security.findViewById(R.id.security_save).performClick();
        awaitToast(security.getString(R.string.upload_data_success));
        JsonObject saved = backend.state.find("securities", "familyId", 1);
        // The flags print as JSON true or false, while getAsString gives the times without quotes,
        // e.g. "false true 22:30 06:00".
        return saved.get("activateMsg") + " " + saved.get("activateTiming") + " "
                + saved.get("timeStart").getAsString() + " " + saved.get("timeEnd").getAsString();
    }

    private static SecurityRuleSetActivity ruleScreen(SecurityActivity security, int type) throws Exception {
        // Each call taps the row again and builds a fresh rule screen from the intent started.
        security.findViewById(RULE_ROWS[type - 1]).performClick();
        Intent intent = started(security, SecurityRuleSetActivity.class);
        return Robolectric.buildActivity(SecurityRuleSetActivity.class, intent).setup().get();
    }

    private static ListView rules(SecurityActivity security, int type) throws Exception {
        ListView devices = ruleScreen(security, type).findViewById(R.id.security_rule_device_lv);
        // Waits for a non-empty list, so a type with no devices times out here instead of
        // returning.
        assertTrue(AppHost.await(() -> devices.getAdapter().getCount() > 0));
        return devices;
    }

    private static void save(SecurityRuleSetActivity screen) throws Exception {
        screen.findViewById(R.id.security_rule_save).performClick();
        // The rule screen finishes itself once the save is done, so finishing marks completion.
        assertTrue(AppHost.await(screen::isFinishing));
    }

    private static boolean ticked(ListView devices, int position) {
        // The row view is rebuilt from the adapter, so its icon shows the adapter's current
        // selection rather than an on-screen view.
        ImageView select = devices.getAdapter().getView(position, null, devices).findViewById(R.id.security_rule_device_item_select);
        // A row counts as ticked when its icon was created from family_select.
        return shadowOf(select.getDrawable()).getCreatedFromResId() == R.drawable.family_select;
    }

    /** The family's security rules as trigType:trigDeviceId:trigValue. */
    private List<String> rules() {
        List<String> rules = new ArrayList<>();
        synchronized (backend) {
            // Reads the rules with securityId 1 under the backend's lock.
            for (JsonObject rule : backend.state.where("securityRules", "securityId", 1)) {
                rules.add(rule.get("trigType") + ":" + rule.get("trigDeviceId") + ":" + rule.get("trigValue"));
            }
        }
        // Natural string order makes the result independent of the backend's storage order, e.g.
        // 2:2:0, 3:7:3, 4:3:1.
        rules.sort(null);
        return rules;
    }
}
