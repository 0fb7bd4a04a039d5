/*
 * Drives MainActivity's home tab end to end under Robolectric in the zh-rCN locale. Each test
 * edits rows in the Backend's state tables, signs in through MeTabJobsTest.signIn, waits with
 * AppHost.await for the asynchronous answers, and then clicks views and checks the texts,
 * drawables, toasts, started intents and backend rows that follow. setUp starts a new backend and
 * grants permissions before any activity is built, so signIn and signInToHome have to run after
 * it. The controller and main fields hold the activity built by the last sign-in, and helpers such
 * as securityIcon read through main, so they work only after a sign-in.
 */
package com.smarthome.ys.smarthomeapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.smarthome.ys.smarthomeapp.activity.CameraDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.ChangeFamilyActivity;
import com.smarthome.ys.smarthomeapp.activity.CurtainDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.ElectricDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.ExecuteDeviceDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.FamilyManageActivity;
import com.smarthome.ys.smarthomeapp.activity.HouseDeviceActivity;
import com.smarthome.ys.smarthomeapp.activity.HouseManageActivity;
import com.smarthome.ys.smarthomeapp.activity.LightDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.NetDeviceDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.RainDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.TypeDeviceActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.DeviceAddActivity;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.smarthome.ys.smarthomeapp.DeviceScreensBase.background;
import static com.smarthome.ys.smarthomeapp.DeviceScreensBase.text;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.started;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.text;
import static com.smarthome.ys.smarthomeapp.SmartListJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's jobs through MainActivity as sign-in opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HomeJobsTest {
    /**
     * Signs into the seed's family, whose home grid the tests expect to hold 7 devices in 3 rooms
     * and 6 types.
     */
    private static final String USER = "13800000000";
    /**
     * First lands on its own family, which has no devices or rooms. It can switch to the seed's
     * family, which is why the change-family list holds 2 entries for it.
     */
    private static final String SECOND_USER = "13800000001";

    /**
     * Replaced in every setUp. Tests edit backend.state before signing in so that the app's first
     * load reads the edited rows.
     */
    private Backend backend;
    /**
     * Kept so that tests can drive the same MainActivity through pause, stop, restart and resume,
     * which re-enters the home page without building a new activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before every test, so no backend rows or subscriptions carry over between tests.
        backend = AppHost.start();
        // Granted on the shadow application before any activity starts, so the permission checks
        // the screens make find these four already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /* ---------- 1. tabs ---------- */

    @Test
    public void tabsSwitchTheirFragmentsAndTheInstallerTabStaysHidden() throws Exception {
        signInToHome(USER);
        // The debug toolbar tab stays GONE for a normal user.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_debug).getVisibility());
        assertTrue(main.findViewById(R.id.main_family_tv).isShown());

        // Each tab click is followed by idle() so that the fragment change runs before isShown is
        // read. The paired assertFalse shows that the previous tab's view is no longer on screen.
        main.findViewById(R.id.toolbar_smart).performClick();
        idle();
        assertTrue(main.findViewById(R.id.smart_main_title_rg).isShown());
        assertFalse(main.findViewById(R.id.main_family_tv).isShown());

        main.findViewById(R.id.toolbar_my).performClick();
        idle();
        assertTrue(main.findViewById(R.id.my_info_logout).isShown());
        assertFalse(main.findViewById(R.id.smart_main_title_rg).isShown());

        main.findViewById(R.id.toolbar_main).performClick();
        idle();
        assertTrue(main.findViewById(R.id.main_family_tv).isShown());
        assertFalse(main.findViewById(R.id.my_info_logout).isShown());
    }

    @Test
    public void indexTwoOpensOnTheSmartTabAndTheNextTapSwitchesFromIt() throws Exception {
        signInToHome(USER);
        // Builds a second MainActivity with INTENT_KEY_INDEX 2, which the asserts below show
        // selects the smart tab on start.
        Intent intent = new Intent(main, MainActivity.class).putExtra(MainActivity.INTENT_KEY_INDEX, 2);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertTrue(again.findViewById(R.id.smart_main_title_rg).isShown());
        assertFalse(again.findViewById(R.id.main_family_tv).isShown());

        again.findViewById(R.id.toolbar_main).performClick();
        idle();
        assertTrue(again.findViewById(R.id.main_family_tv).isShown());
        assertFalse(again.findViewById(R.id.smart_main_title_rg).isShown());
    }

    @Test
    public void backAsksForConfirmation() throws Exception {
        signInToHome(USER);
        // Back does not finish the activity. It raises an alert titled with finish_app, and the
        // negative button closes it with the activity still running.
        main.onBackPressed();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(main.getString(R.string.finish_app), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(alert.isShowing());
        assertFalse(main.isFinishing());
    }

    /* ---------- 2. device grid ---------- */

    @Test
    public void gridShowsTheFamilysDevicesAndEachTileOpensItsScreen() throws Exception {
        signInToHome(USER);
        AdapterView<?> grid = main.findViewById(R.id.main_device_grid);
        // Seven tiles, in the order that the screens array at the end of this test expects.
        assertEquals(7, grid.getAdapter().getCount());
        View window = tile(grid, 1);
        assertEquals("客厅窗户", text(window, R.id.main_device_grid_device_name));
        assertEquals("客厅", text(window, R.id.main_device_grid_device_house));
        // The window tile shows its quantity as a percentage.
        assertEquals("85%", text(window, R.id.main_device_grid_quantity_tv));
        // Tiles 5 and 6 put their readings in the same rain_data view: a current for the electric
        // tile and a rainfall amount for the rain tile.
        assertEquals("2.5A", text(tile(grid, 5), R.id.main_device_grid_rain_data));
        assertEquals("0mm", text(tile(grid, 6), R.id.main_device_grid_rain_data));

        Class<?>[] screens = {NetDeviceDetailActivity.class, ExecuteDeviceDetailActivity.class, CameraDetailActivity.class,
                CurtainDetailActivity.class, LightDetailActivity.class, ElectricDetailActivity.class, RainDetailActivity.class};
        assertOpens(main, grid, screens);
    }

    @Test
    public void pullToRefreshReloadsTheGridAndEnds() throws Exception {
        signInToHome(USER);
        // Renames device 1 only on the backend after the first load, so the grid shows the new
        // name only if a refresh reloads it.
        backend.state.find("userdevices", "userDeviceId", 1).addProperty("userDeviceName", "新网关");
        PullToRefreshLayout refresh = main.findViewById(R.id.main_device_grid_refresh);
        long t = SystemClock.uptimeMillis();
        // A simulated pull: DOWN at y=10, ten MOVEs at y=40, 80, … 400, then UP at 400, all with
        // the same timestamp t. That is a 390-pixel drag, which the test relies on being long
        // enough to start a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));

        // Awaited because the reload answers asynchronously. The grid and tile are fetched again
        // on each poll because tile() builds a fresh view from the current adapter.
        assertTrue(AppHost.await(() -> "新网关".equals(text(tile(main.findViewById(R.id.main_device_grid), 0),
                R.id.main_device_grid_device_name))));
        // The layout's last child being back at translationY 0 shows that the pull has ended
        // rather than staying stretched.
        assertEquals(0f, refresh.getChildAt(refresh.getChildCount() - 1).getTranslationY(), 0f);
    }

    /* ---------- 3. quick control ---------- */

    @Test
    public void windowTileOpensThroughMqttWithToastsAndTheTileFollows() throws Exception {
        signInToHome(USER);
        // Waits for the app to subscribe to app_getData_1 before tapping, because the tile's
        // control result comes back over that topic and a tap made earlier could miss it.
        assertTrue(AppHost.await(() -> backend.subscribed("app_getData_1")));
        AdapterView<?> grid = main.findViewById(R.id.main_device_grid);
        // The window starts closed in the seed data, so the tap below opens it.
        assertEquals(R.mipmap.main_grid_window_close_new, background(tile(grid, 1), R.id.main_device_grid_device_operate));

        tile(grid, 1).findViewById(R.id.main_device_grid_device_operate).performClick();
        // Both toasts appear. The second is checked without waiting because it has already been
        // shown by the time the first has.
        assertTrue(AppHost.await(() -> ShadowToast.showedToast("控制成功")));
        assertTrue(ShadowToast.showedToast("命令下发成功"));
        assertTrue(AppHost.await(() -> background(tile(main.findViewById(R.id.main_device_grid), 1),
                R.id.main_device_grid_device_operate) == R.mipmap.main_grid_window_open_new));
        // curStatus 100 is the open state in these tests, matching the open icon above.
        assertEquals(100, backend.state.find("executors", "executorId", 1).get("curStatus").getAsInt());
    }

    @Test
    public void aWindowWithOneSideUnknownAndTheOtherOpenShowsOpen() throws Exception {
        // Executors 1 and 2 are the two rows the window tile reads. One has no curStatus and the
        // other is at 100, and the tile still shows open.
        backend.state.find("executors", "executorId", 1).remove("curStatus");
        backend.state.find("executors", "executorId", 2).addProperty("curStatus", 100);
        signInToHome(USER);
        assertTrue(AppHost.await(() -> backend.subscribed("app_getData_1")));
        assertEquals(R.mipmap.main_grid_window_open_new, background(tile(main.findViewById(R.id.main_device_grid), 1),
                R.id.main_device_grid_device_operate));
    }

    @Test
    public void lightTileSendsOneSlotPerLineAndTurnsAllOff() throws Exception {
        signInToHome(USER);
        assertTrue(AppHost.await(() -> backend.subscribed("app_getData_1")));
        AdapterView<?> grid = main.findViewById(R.id.main_device_grid);
        // The light starts on in the seed data.
        assertEquals(R.mipmap.light_status_open, background(tile(grid, 4), R.id.main_device_grid_device_operate_light));

        tile(grid, 4).findViewById(R.id.main_device_grid_device_operate_light).performClick();
        // One tap writes both executors 4 and 5, one per line, and each ends at 0.
        assertTrue(AppHost.await(() -> backend.state.find("executors", "executorId", 4).get("curStatus").getAsInt() == 0));
        assertEquals(0, backend.state.find("executors", "executorId", 5).get("curStatus").getAsInt());
        assertTrue(AppHost.await(() -> background(tile(main.findViewById(R.id.main_device_grid), 4),
                R.id.main_device_grid_device_operate_light) == R.mipmap.light_status_close));
    }

    /* ---------- 4. rooms ---------- */

    @Test
    public void roomsGroupTheDevicesAndARoomOpensItsDevices() throws Exception {
        signInToHome(USER);
        ListView rooms = main.findViewById(R.id.main_frtagment_house_device_lv);
        // Three rooms. Row 1 is the bedroom on the second floor, and its device count text begins
        // with 2.
        assertEquals(3, rooms.getAdapter().getCount());
        View bedroom = rooms.getAdapter().getView(1, null, rooms);
        assertEquals("卧室", text(bedroom, R.id.main_fragment_house_device_item_house_name));
        assertEquals("二楼", text(bedroom, R.id.main_fragment_house_device_item_floor));
        assertTrue(text(bedroom, R.id.main_fragment_house_device_item_device_num).startsWith("2"));

        // started() takes the intent that the click queued. Building HouseDeviceActivity from it
        // shows only that room's two devices, and each opens its screen.
        rooms.performItemClick(bedroom, 1, 1);
        Intent intent = started(main, HouseDeviceActivity.class);
        HouseDeviceActivity house = Robolectric.buildActivity(HouseDeviceActivity.class, intent).setup().get();
        AdapterView<?> grid = house.findViewById(R.id.house_device_grid);
        assertOpens(house, grid, new Class<?>[]{CameraDetailActivity.class, CurtainDetailActivity.class});

        // The manage button on the rooms page opens HouseManageActivity.
        main.findViewById(R.id.main_fragmnet_house_page_manage_btn).performClick();
        started(main, HouseManageActivity.class);
    }

    @Test
    public void aSwipedPageStaysWhenTheScreenComesBackAndReloads() throws Exception {
        signInToHome(USER);
        ViewPager pager = main.findViewById(R.id.main_fragment_pager);
        // A right-to-left swipe from 90% to 10% of the pager width, with eight MOVEs 100 ms apart,
        // which turns to page 1.
        float width = pager.getWidth(), y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, width * (0.9f - 0.1f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
        assertEquals(1, pager.getCurrentItem());

        // Keeps the old grid view. After the stop and restart cycle the test waits for a different
        // grid instance, then checks that the pager has kept page 1.
        View grid = main.findViewById(R.id.main_device_grid);
        controller.pause().stop().restart().start().resume();
        assertTrue(AppHost.await(() -> main.findViewById(R.id.main_device_grid) != grid)); // the pages are rebuilt
        assertEquals(1, pager.getCurrentItem());
    }

    /* ---------- 5. types ---------- */

    @Test
    public void typesGroupTheDevicesAndTypeTilesOpenTheScreensTheGridOpens() throws Exception {
        signInToHome(USER);
        ListView types = main.findViewById(R.id.main_frtagment_type_lv);
        assertEquals(6, types.getAdapter().getCount());
        View sensors = types.getAdapter().getView(5, null, types);
        assertEquals("传感器", text(sensors, R.id.main_fragment_type_item_name));
        assertTrue(text(sensors, R.id.main_fragment_type_item_num).startsWith("2"));

        Class<?>[][] screens = {{NetDeviceDetailActivity.class}, {ExecuteDeviceDetailActivity.class}, {CameraDetailActivity.class},
                {CurtainDetailActivity.class}, {LightDetailActivity.class}, {ElectricDetailActivity.class, RainDetailActivity.class}};
        for (int i = 0; i < screens.length; i++) {
            types.performItemClick(types.getAdapter().getView(i, null, types), i, i);
            Intent intent = started(main, TypeDeviceActivity.class);
            TypeDeviceActivity type = Robolectric.buildActivity(TypeDeviceActivity.class, intent).setup().get();
            assertOpens(type, type.findViewById(R.id.type_device_grid), screens[i]);
        }
    }

    /* ---------- 6. family ---------- */

    @Test
    public void firstPickTakesTheOwnFamilyAndASwitchBringsTheOtherFamilysPageSecurityAndTopic() throws Exception {
        // Arms family 1's security before sign-in, so the switched-to family shows armed.
        backend.state.find("securities", "familyId", 1).addProperty("runStatus", 1);
        signIn(SECOND_USER);
        // The second user's first pick is its own family, whose grid is empty.
        assertTrue(AppHost.await(() -> "老家 >".equals(text(main, R.id.main_family_tv))
                && main.findViewById(R.id.main_device_grid) != null));
        assertEquals(0, ((AdapterView<?>) main.findViewById(R.id.main_device_grid)).getAdapter().getCount());
        // With no security row and no room in this family, both taps only toast and start nothing.
        main.findViewById(R.id.yijiananfang).performClick();
        assertTrue(AppHost.await(() -> "家庭暂未创建安防".equals(ShadowToast.getTextOfLatestToast())));
        main.findViewById(R.id.main_device_add).performClick();
        assertEquals("该家庭暂无房间，请先创建房间", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.main_family_tv).performClick();
        Intent intent = started(main, ChangeFamilyActivity.class);
        // Stops main before building ChangeFamilyActivity, so main's later restart is the return
        // from that screen.
        controller.pause().stop();
        ChangeFamilyActivity change = Robolectric.buildActivity(ChangeFamilyActivity.class, intent).setup().get();
        ListView families = change.findViewById(R.id.change_family_list);
        assertTrue(AppHost.await(() -> families.getAdapter().getCount() == 2));
        // Row 1 is the seed's family. Cancel then closes the screen, and the pick stands, as the
        // restart below shows.
        families.performItemClick(families.getAdapter().getView(1, null, families), 1, 1);
        change.findViewById(R.id.change_family_cancel).performClick();
        assertTrue(change.isFinishing());
        controller.restart().start().resume();

        // After the restart, the label and the 7-tile grid belong to the seed's family.
        assertTrue(AppHost.await(() -> "我的家 >".equals(text(main, R.id.main_family_tv))
                && ((AdapterView<?>) main.findViewById(R.id.main_device_grid)).getAdapter().getCount() == 7));
        // The MQTT topic for the new family is subscribed before the security tap depends on its
        // results.
        assertTrue(AppHost.await(() -> backend.subscribed("app_getData_1")));
        // the security state is the new family's: armed, so a tap disarms it
        assertTrue(AppHost.await(() -> securityIcon() == R.drawable.main_anfang_orange));
        main.findViewById(R.id.yijiananfang).performClick();
        assertTrue(AppHost.await(() -> runStatus(1) == 0 && securityIcon() == R.drawable.main_anfang_blue));
    }

    /* ---------- 7. one-key security ---------- */

    @Test
    public void iconShowsTheFamilysStateAndATapDisarms() throws Exception {
        // With runStatus 1 before sign-in, the icon loads orange (armed).
        backend.state.find("securities", "familyId", 1).addProperty("runStatus", 1);
        signInToHome(USER);
        assertTrue(AppHost.await(() -> securityIcon() == R.drawable.main_anfang_orange));

        main.findViewById(R.id.yijiananfang).performClick();
        assertTrue(AppHost.await(() -> securityIcon() == R.drawable.main_anfang_blue));
        // The tap writes runStatus 0 to the backend row as well as turning the icon blue.
        assertEquals(0, runStatus(1));
    }

    @Test
    public void armingWithAllClosedClosesEveryWindow() throws Exception {
        // Opens the window before sign-in, so arming finds an open window and asks about it in a
        // dialog.
        openWindow();
        signInToHome(USER);
        // Waits until the security state is saved, so the tap acts on the loaded state and not on
        // a default.
        assertTrue(AppHost.await(HomeJobsTest::securityLoaded));

        main.findViewById(R.id.yijiananfang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The all-close button dismisses the dialog, arms the family and closes executor 1,
        // setting it to 0.
        dialog.findViewById(R.id.main_security_window_all_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppHost.await(() -> securityIcon() == R.drawable.main_anfang_orange));
        assertEquals(1, runStatus(1));
        assertEquals(0, backend.state.find("executors", "executorId", 1).get("curStatus").getAsInt());
    }

    @Test
    public void armingBySubmitClosesOnlyTheTickedWindows() throws Exception {
        openWindow();
        signInToHome(USER);
        assertTrue(AppHost.await(HomeJobsTest::securityLoaded));

        main.findViewById(R.id.yijiananfang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting with no row ticked arms the family but leaves executor 1 open at 100.
        dialog.findViewById(R.id.main_security_window_submit).performClick();
        assertTrue(AppHost.await(() -> securityIcon() == R.drawable.main_anfang_orange));
        assertEquals(1, runStatus(1));
        assertEquals(100, backend.state.find("executors", "executorId", 1).get("curStatus").getAsInt());

        // The next tap disarms. openWindow keeps both executors open, so the next arming shows the
        // dialog again.
        main.findViewById(R.id.yijiananfang).performClick();
        assertTrue(AppHost.await(() -> securityIcon() == R.drawable.main_anfang_blue));
        openWindow();
        main.findViewById(R.id.yijiananfang).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ListView windows = again.findViewById(R.id.main_security_window_lv);
        // Ticks row 0, the only window, so that submitting closes it along with arming.
        windows.performItemClick(windows.getAdapter().getView(0, null, windows), 0, 0);
        again.findViewById(R.id.main_security_window_submit).performClick();
        assertTrue(AppHost.await(() -> runStatus(1) == 1
                && backend.state.find("executors", "executorId", 1).get("curStatus").getAsInt() == 0));
    }

    @Test
    public void aRefusedTileControlLeavesTheNextResultToTheHomePage() throws Exception {
        // Device 5 is offline, so the light tile's command is refused.
        openWindow();
        backend.state.find("userdevices", "userDeviceId", 5).addProperty("onlineStatus", 0);
        signInToHome(USER);
        assertTrue(AppHost.await(() -> securityLoaded() && backend.subscribed("app_getData_1")));
        tile(main.findViewById(R.id.main_device_grid), 4).findViewById(R.id.main_device_grid_device_operate_light).performClick();
        assertTrue(AppHost.await(() -> ShadowToast.showedToast("命令下发失败")));

        // Arming with the window ticked sends a second command after the refused one.
        main.findViewById(R.id.yijiananfang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView windows = dialog.findViewById(R.id.main_security_window_lv);
        windows.performItemClick(windows.getAdapter().getView(0, null, windows), 0, 0);
        dialog.findViewById(R.id.main_security_window_submit).performClick();
        // the closed window's result reloads the grid and is not taken for the refused tap's
        assertTrue(AppHost.await(() -> background(tile(main.findViewById(R.id.main_device_grid), 1),
                R.id.main_device_grid_device_operate) == R.mipmap.main_grid_window_close_new));
        // The refused tap never reports success, even though a later control result arrives.
        assertFalse(ShadowToast.showedToast("控制成功"));
    }

    /* ---------- 8. weather ---------- */

    @Test
    public void weatherShowsTheCodesCity() throws Exception {
        signInToHome(USER);
        // Both fields are awaited together because they are filled by separate answers, as the two
        // failure toasts in the next test show.
        assertTrue(AppHost.await(() -> "PM2.5：35".equals(text(main, R.id.main_pm25_tv))
                && "温度：22℃".equals(text(main, R.id.main_wendu_tv))));
        assertEquals("天气：多云", text(main, R.id.main_tianqi_tv));
    }

    @Test
    public void weatherAnswerNotOkLeavesTheFields() throws Exception {
        // Removing the chengdu row makes the weather answer fail, so both lookups toast failure
        // and the three fields keep their "--" placeholders.
        backend.state.delete("weatherCities", "location", "chengdu");
        signInToHome(USER);
        assertTrue(AppHost.await(() -> ShadowToast.showedToast("获取天气数据失败") && ShadowToast.showedToast("获取PM2.5数据失败")));
        assertEquals("温度：--", text(main, R.id.main_wendu_tv));
        assertEquals("天气：--", text(main, R.id.main_tianqi_tv));
        assertEquals("PM2.5：--", text(main, R.id.main_pm25_tv));
    }

    /* ---------- 9. add device ---------- */

    @Test
    public void addDeviceOpensTheAddScreenAlsoWhenTheOnlyFamilyIsShared() throws Exception {
        backend.state.delete("familyMembers", "familyId", 2); // the second user now only shares the seed's family
        signInToHome(SECOND_USER);
        // A family that is only shared, not owned, still lets the user open DeviceAddActivity.
        main.findViewById(R.id.main_device_add).performClick();
        started(main, DeviceAddActivity.class);
    }

    @Test
    public void addDeviceWithoutAFamilyToasts() throws Exception {
        // A user 3 added straight to the users table, with no family membership row.
        JsonObject user = new JsonObject();
        user.addProperty("userId", 3);
        user.addProperty("userName", "13800000002");
        user.addProperty("password", "123456");
        backend.state.table("users").add(user);
        signIn("13800000002");
        // With no family, the label reads 暂无家庭, adding a device only toasts, and the label leads
        // to FamilyManageActivity.
        assertTrue(AppHost.await(() -> "暂无家庭 >".equals(text(main, R.id.main_family_tv))));
        main.findViewById(R.id.main_device_add).performClick();
        assertEquals("暂无家庭，请先创建家庭", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.main_family_tv).performClick();
        started(main, FamilyManageActivity.class);
    }

    /* ---------- helpers ---------- */

    /** Signs in through the form and starts the MainActivity that sign-in opens. */
    private void signIn(String user) throws Exception {
        // MeTabJobsTest.signIn returns the intent that the sign-in form started, and the
        // controller builds MainActivity from it.
        controller = Robolectric.buildActivity(MainActivity.class, MeTabJobsTest.signIn(user));
        main = controller.setup().get();
    }

    /** Signs in and waits for the home page of the seed's family. */
    private void signInToHome(String user) throws Exception {
        // Waits until the grid exists and the label shows the seed's family. A user whose first
        // family is another one never passes this, which is why those tests call signIn directly.
        signIn(user);
        assertTrue(AppHost.await(() -> main.findViewById(R.id.main_device_grid) != null
                && "我的家 >".equals(text(main, R.id.main_family_tv))));
    }

    /** Taps every tile of the grid and checks the screen each one opens, with the tile's device. */
    private static void assertOpens(Activity activity, AdapterView<?> grid, Class<?>[] screens) {
        // The count check means every tile gets tapped. getNextStartedActivity takes intents in
        // order, and the closing assertNull proves that each tap started exactly one screen.
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Uses i as both position and id. Each started intent must name the expected class and
            // carry a deviceInfo extra.
            grid.performItemClick(tile(grid, i), i, i);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertTrue(intent.hasExtra("deviceInfo"));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Sets both window executors, 1 and 2, to 100, the open value, so the window reads as open.
     */
    private void openWindow() {
        backend.state.find("executors", "executorId", 1).addProperty("curStatus", 100);
        backend.state.find("executors", "executorId", 2).addProperty("curStatus", 100);
    }

    /**
     * Reads the backend's security row for the family, where 1 means armed and 0 means disarmed in
     * these tests.
     */
    private int runStatus(int familyId) {
        return backend.state.find("securities", "familyId", familyId).get("runStatus").getAsInt();
    }

    /** Whether the home page has saved a family's security state (security/get answered). */
    private static boolean securityLoaded() {
        // Reads the securityStatus key from the app's UserObj SharedPreferences, and is true once
        // any value has been stored there.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserObj", Context.MODE_PRIVATE).contains("securityStatus");
    }

    private int securityIcon() {
        ImageView icon = main.findViewById(R.id.yijiananfang_icon);
        // Returns 0 when no drawable is set, otherwise the resource id the drawable was created
        // from, so it can be compared with R.drawable constants.
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static View tile(AdapterView<?> grid, int position) {
        // Passing a null convertView builds a new view from the adapter's current data on every
        // call, so a caller has to call it again to see reloaded data.
        return grid.getAdapter().getView(position, null, grid);
    }
}
