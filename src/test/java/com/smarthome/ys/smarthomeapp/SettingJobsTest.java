/*
 * Tests SettingActivity under a zh-rCN locale, signed in as the owner. It covers the
 * do-not-disturb switch and time window stored in the backend's noDisturbs row, the country and
 * language choices that persist and change the app's strings, the sound switch, and the rows that
 * open family and room management. openSetting waits until the do-not-disturb text is filled in,
 * which marks the end of loading. Tests check what was stored by building a fresh screen, and
 * check backend rows under the backend's lock in assertSaved.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smarthome.ys.smarthomeapp.activity.FamilyManageActivity;
import com.smarthome.ys.smarthomeapp.activity.HouseAddActivity;
import com.smarthome.ys.smarthomeapp.activity.HouseManageActivity;
import com.smarthome.ys.smarthomeapp.activity.SettingActivity;
import com.smarthome.ys.smarthomeapp.models.Family;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.OWNER;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.awaitToast;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.rowText;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.signIn;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.started;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen through the app's real screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SettingJobsTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
        // Runs before each test, so every test starts signed in as the owner.
        signIn(OWNER);
    }

    @Test
    public void doNotDisturbOnWithItsDefaultWindowChangedAndOffIsSavedAndShownAgain() throws Exception {
        synchronized (backend) {
            // With user 1's row gone, turning the switch on saves and shows the default window
            // "00:00-08:00".
            backend.state.delete("noDisturbs", "userId", 1);
        }
        SettingActivity setting = openSetting();
        SwitchButton dnd = setting.findViewById(R.id.msg_entry_switch);
        dnd.performClick();
        assertTrue(AppHost.await(() -> "00:00-08:00".equals(text(setting, R.id.msg_not_entry_time_tv))));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.msg_not_entry_time).getVisibility());
        assertSaved(true, "00:00", "08:00");

        setting.findViewById(R.id.msg_not_entry_time).performClick();
        Dialog window = ShadowDialog.getLatestDialog();
        // Picking 22:30 and 6:05 shows "22:30-06:05": hours and minutes are padded to two digits,
        // and the window may cross midnight.
        pickTime(window, R.id.not_entry_time_start_rl, 22, 30);
        pickTime(window, R.id.not_entry_time_end_rl, 6, 5);
        window.findViewById(R.id.msg_not_entry_confirm).performClick();
        assertTrue(AppHost.await(() -> "22:30-06:05".equals(text(setting, R.id.msg_not_entry_time_tv))));
        assertSaved(true, "22:30", "06:05");

        // A fresh screen shows the saved window with the switch on.
        SettingActivity again = openSetting();
        SwitchButton dnd2 = again.findViewById(R.id.msg_entry_switch);
        assertTrue(AppHost.await(() -> "22:30-06:05".equals(text(again, R.id.msg_not_entry_time_tv))));
        assertTrue(dnd2.isChecked());
        // Turning off hides the time row but keeps the saved times.
        dnd2.performClick();
        assertTrue(AppHost.await(() -> again.findViewById(R.id.msg_not_entry_time).getVisibility() == View.GONE));
        assertSaved(false, "22:30", "06:05");

        SettingActivity third = openSetting();
        assertTrue(AppHost.await(() -> "22:30-06:05".equals(text(third, R.id.msg_not_entry_time_tv))));
        assertFalse(((SwitchButton) third.findViewById(R.id.msg_entry_switch)).isChecked());
        assertEquals(View.GONE, third.findViewById(R.id.msg_not_entry_time).getVisibility());
    }

    @Test
    public void countryAndLanguageAreSavedAndEnglishShowsTheEnglishStrings() throws Exception {
        // Under the zh-rCN qualifier, the first room type is shown in Chinese.
        assertEquals("客厅", firstRoomType());
        SettingActivity setting = openSetting();
        setting.findViewById(R.id.country).performClick();
        // Country item 1 is "美国", and the row shows it at once.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.change_country_lv)).performItemClick(1);
        assertEquals("美国", text(setting, R.id.setting_country_tv));
        setting.findViewById(R.id.language).performClick();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.change_country_lv);
        assertEquals("English", rowText(languages, 1, R.id.change_country_item_name));
        shadowOf(languages).performItemClick(1);
        assertEquals("English", text(setting, R.id.setting_language_tv));

        SettingActivity again = openSetting();
        assertEquals("美国", text(again, R.id.setting_country_tv));
        assertEquals("English", text(again, R.id.setting_language_tv));
        // Screens built after choosing English resolve their strings in English.
        assertEquals("Living room", firstRoomType());
    }

    @Test
    public void soundSwitchKeepsItsChoice() throws Exception {
        SettingActivity setting = openSetting();
        SwitchButton sound = setting.findViewById(R.id.open_sound_switch);
        // Sound starts on for this user.
        assertTrue(sound.isChecked());
        sound.performClick();
        // A fresh screen shows the switch off, so the choice was stored.
        assertFalse(((SwitchButton) openSetting().findViewById(R.id.open_sound_switch)).isChecked());
    }

    @Test
    public void familyAndRoomRowsOpenTheirScreensAndWithNoDefaultFamilyTheRoomRowToastsFirst() throws Exception {
        defaultFamily(1);
        SettingActivity setting = openSetting();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_house_manage).getVisibility());
        setting.findViewById(R.id.setting_family_manage).performClick();
        started(setting, FamilyManageActivity.class);
        // the default family goes along once it has loaded
        assertTrue(AppHost.await(() -> {
            setting.findViewById(R.id.setting_house_manage).performClick();
            Family family = (Family) started(setting, HouseManageActivity.class).getSerializableExtra("familyId");
            return family != null && family.getFamilyId() == 1;
        }));

        // 0 means no default family: the room row is hidden and a click on it toasts "暂无家庭".
        defaultFamily(0);
        SettingActivity none = openSetting();
        assertEquals(View.GONE, none.findViewById(R.id.setting_house_manage).getVisibility());
        none.findViewById(R.id.setting_house_manage).performClick();
        awaitToast("暂无家庭");
        started(none, HouseManageActivity.class);
    }

    /* ---------- helpers ---------- */

    /** A new settings screen, once its do-not-disturb state has loaded. */
    private static SettingActivity openSetting() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView time = setting.findViewById(R.id.msg_not_entry_time_tv);
        // The text stays empty until the do-not-disturb state has loaded.
        assertTrue(AppHost.await(() -> time.getText().length() > 0));
        return setting;
    }

    private static void pickTime(Dialog window, int row, int hour, int minute) {
        window.findViewById(row).performClick();
        // The row opens a time picker. Setting its time and pressing the positive button saves the
        // time as a user's choice would.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void assertSaved(boolean active, String start, String end) {
        synchronized (backend) {
            // Row for user 1, checked for its active flag and both times.
            JsonObject row = backend.state.find("noDisturbs", "userId", 1);
            assertEquals(active, row.get("active").getAsBoolean());
            assertEquals(start, row.get("startTime").getAsString());
            assertEquals(end, row.get("endTime").getAsString());
        }
    }

    private static void defaultFamily(int familyId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserObj", Context.MODE_PRIVATE)
                .edit().putInt("familyId", familyId).commit();
    }

    /** The first built-in room type as a newly opened screen (the add-room grid) shows it. */
    private static String firstRoomType() {
        Family family = new Family();
        // One floor is enough for HouseAddActivity to start and show its room-type grid.
        family.setFloors("一楼");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseAddActivity.class).putExtra("family", family);
        // A newly built screen is used, so its strings follow the language in effect at that
        // moment.
        GridView grid = Robolectric.buildActivity(HouseAddActivity.class, intent).setup().get().findViewById(R.id.house_add_type_grid);
        return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.house_type_item_tv)).getText().toString();
    }
}
