/*
 * Robolectric tests drive each device detail screen the way a user would, with taps, swipes, pulls
 * and raw touches on its views, then wait through AppHost.await until the screen or the shared
 * backend state shows the result. Each test opens one screen for a user device id. Some tests
 * first edit backend.state to set up a case. Afterwards they compare view contents with the
 * executor and sensor values read back from that state. Camera tests switch on the EZOpenSDK log
 * and deliver the video surface callbacks by hand, so that player starts and stops can be read
 * from that log tag. The private helpers at the end build the shared gestures, the surface events
 * and the canvases that capture drawn text.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.smarthome.ys.smarthomeapp.activity.CameraDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.CurtainDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.DeviceSettingActivity;
import com.smarthome.ys.smarthomeapp.activity.ElectricDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.ExecuteDeviceDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.LightDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.NetDeviceDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.RainDetailActivity;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;
import com.smarthome.ys.smarthomeapp.views.TextSeekBar;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.android.api.JPushInterface;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device detail screens, started as the home grid starts them, against the backend and camera stand-ins. */
public class DeviceScreensTest extends DeviceScreensBase {
    /**
     * The status texts a window row shows for an open and a shut executor; rows are compared
     * against them once each command's result has arrived.
     */
    private static final String OPEN = "当前状态：开", SHUT = "当前状态：关";

    /* ---------- light ---------- */

    @Test
    public void lightSwitchesOnlyTheChannelShown() throws Exception {
        // Executor 4 is forced off so the first page has a known state to return to after the
        // second channel has been switched on.
        backend.state.find("executors", "executorId", 4).addProperty("curStatus", 0);
        LightDetailActivity light = open(LightDetailActivity.class, LIGHT).get();
        LinearLayout dots = light.findViewById(R.id.light_page_indicator);
        View screen = light.getWindow().getDecorView();
        // A leftward swipe of 200 pixels moves the light to its second page; the second indicator
        // dot turning white confirms the page change before anything is switched.
        swipe(light.findViewById(R.id.light_main_rl), -200);
        assertEquals(R.mipmap.light_indicator_white, image((ImageView) dots.getChildAt(1)));
        assertEquals("关闭", text(screen, R.id.ligth_detail_cur_status));

        // The switch acts on the shown page only: the label flips once the result arrives,
        // executor 5 then reads 100, and executor 4 keeps its 0.
        tap(light.findViewById(R.id.light_detail_switch));
        assertTrue(AppHost.await(() -> "打开".equals(text(screen, R.id.ligth_detail_cur_status))));
        assertEquals(100, curStatus(5));
        assertEquals(0, curStatus(4));
        // Swiping back right shows the first channel again, whose label and switch must come from
        // its own state, not from the channel just switched.
        swipe(light.findViewById(R.id.light_main_rl), 200);
        assertEquals("关闭", text(screen, R.id.ligth_detail_cur_status));
        assertFalse(((SwitchButton) light.findViewById(R.id.light_detail_switch)).isChecked());
    }

    /* ---------- curtain ---------- */

    @Test
    public void curtainButtonsAndBarMoveItAndTheResultReloads() throws Exception {
        // The bar shows 30 on opening and draws that number as its only text, which drawnText
        // collects by drawing the view onto a capturing canvas.
        CurtainDetailActivity curtain = open(CurtainDetailActivity.class, CURTAIN).get();
        TextSeekBar bar = curtain.findViewById(R.id.curtain_detail_change_seek);
        assertEquals(30, bar.getProgress());
        assertEquals(Collections.singletonList("30"), drawnText(bar));

        // The bar reaches 100 only after the command's result reloads the curtain, so the wait is
        // on the progress rather than on the click itself.
        curtain.findViewById(R.id.curtain_detail_open).performClick();
        assertTrue(AppHost.await(() -> bar.getProgress() == 100));
        assertEquals(100, curStatus(3));
        // Toasts are reset so the success toast awaited next can only come from the pause command;
        // pausing leaves the stored status at 100.
        ShadowToast.reset();
        curtain.findViewById(R.id.curtain_detail_pause).performClick();
        assertTrue(AppHost.await(() -> ShadowToast.showedToast("控制成功")));
        assertEquals(100, curStatus(3));
        curtain.findViewById(R.id.curtain_detail_close).performClick();
        assertTrue(AppHost.await(() -> bar.getProgress() == 0));

        // The touch point is padding-left plus 0.6 of the track between the paddings; with a width
        // of 300 and paddings of 10 it lands at 10 + 0.6 × 280 = 178, which the test expects to
        // store 60.
        float x = bar.getPaddingLeft() + 0.6f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Press, move on the same spot and release make a drag that ends at 60 percent; the stored
        // status becomes 60 and the bar then draws "60".
        touch(bar, MotionEvent.ACTION_DOWN, x, 5);
        touch(bar, MotionEvent.ACTION_MOVE, x, 5);
        touch(bar, MotionEvent.ACTION_UP, x, 5);
        assertTrue(AppHost.await(() -> curStatus(3) == 60));
        assertEquals(Collections.singletonList("60"), drawnText(bar));
        // a tap without dragging sends where it lands
        x = bar.getPaddingLeft() + 0.2f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // The same formula with 0.2 must store 20, even though no move event comes between press
        // and release.
        touch(bar, MotionEvent.ACTION_DOWN, x, 5);
        touch(bar, MotionEvent.ACTION_UP, x, 5);
        assertTrue(AppHost.await(() -> curStatus(3) == 20));
    }

    @Test
    public void curtainCameraTabPlaysTheBoundCameraAndClosingReleasesIt() throws Exception {
        // With the SDK log on, calls such as startRealPlay and stopRealPlay appear under the
        // EZOpenSDK tag, where cameraLogged and ShadowLog read them.
        EZOpenSDK.showSDKLog(true);
        ActivityController<CurtainDetailActivity> controller = open(CurtainDetailActivity.class, CURTAIN);
        CurtainDetailActivity curtain = controller.get();
        SurfaceView video = curtain.findViewById(R.id.ecurtain_detail_video);
        // the bound camera is loaded once its player waits for the video surface
        assertTrue(AppHost.await(() -> !shadowOf(video).getFakeSurfaceHolder().getCallbacks().isEmpty()));
        // A synchronized list, since drawn texts are added to it while AppHost.await keeps reading
        // it.
        List<String> frames = Collections.synchronizedList(new ArrayList<>());
        SurfaceHolder surface = drawing(frames);
        // Playback starts only after both steps, choosing the camera tab and then the surface
        // being created; the log must then name the bound camera C10000001.
        curtain.findViewById(R.id.curtain_detail_rb_camera).performClick();
        surface(video, surface, true);
        assertTrue(AppHost.await(() -> cameraLogged("startRealPlay C10000001")));
        assertEquals(View.VISIBLE, video.getVisibility());
        // Going back to the device tab while the surface is destroyed must stop playback of that
        // same camera.
        curtain.findViewById(R.id.curtain_detail_rb_device).performClick();
        surface(video, surface, false);
        assertTrue(AppHost.await(() -> cameraLogged("stopRealPlay C10000001")));
        // Clearing frames ensures the awaited frame text was drawn after the return to the camera
        // tab, not left over from the first play.
        frames.clear();
        curtain.findViewById(R.id.curtain_detail_rb_camera).performClick();
        surface(video, surface, true);
        assertTrue(AppHost.await(() -> frames.contains("C10000001 #1")));
        // Destroying the screen must stop the player again, so exactly two stopRealPlay lines are
        // expected: one from the tab switch and one from closing.
        controller.pause().stop().destroy();
        assertTrue(AppHost.await(() -> ShadowLog.getLogsForTag("EZOpenSDK").stream().filter(log -> log.msg.startsWith("stopRealPlay")).count() == 2));
    }

    /* ---------- window actuator ---------- */

    @Test
    public void windowRowsAndOpenAllControlTheExecutors() throws Exception {
        // windowRows waits for two rows; row 0 drives executor 1 and row 1 drives executor 2, as
        // the curStatus checks below show.
        ExecuteDeviceDetailActivity window = open(ExecuteDeviceDetailActivity.class, WINDOW).get();
        ListView rows = windowRows(window, 2);
        // Open on row 1 first shows the in-progress drawable, then the selected one with the open
        // status text after the result, while row 0 stays shut and executor 1 stays 0.
        row(rows, 1).findViewById(R.id.execute_device_grid_item_open).performClick();
        assertEquals(R.drawable.window_open_doing, background(row(rows, 1), R.id.execute_device_grid_item_open));
        assertTrue(AppHost.await(() -> OPEN.equals(text(row(rows, 1), R.id.execute_device_grid_item_status))));
        assertEquals(R.drawable.window_open_select_new, background(row(rows, 1), R.id.execute_device_grid_item_open));
        assertEquals(SHUT, text(row(rows, 0), R.id.execute_device_grid_item_status));
        assertEquals(0, curStatus(1));

        // Pause on the same row shows the selector drawable while pending and settles on the
        // selected pause drawable; executor 2 keeps the 100 it had.
        row(rows, 1).findViewById(R.id.execute_device_grid_item_pause).performClick();
        assertEquals(R.drawable.device_pause_select_selector, background(row(rows, 1), R.id.execute_device_grid_item_pause));
        // the pane stops on screen before the open-all switch is reached for
        assertTrue(AppHost.await(() -> background(row(rows, 1), R.id.execute_device_grid_item_pause) == R.drawable.execute_device_pause_select));
        assertEquals(100, curStatus(2));

        // one pane open: the open-all switch is on, and turning it off closes both
        SwitchButton openAll = window.findViewById(R.id.execute_device_detail_open_all);
        assertTrue(openAll.isChecked());
        // Tapping the switch off closes both rows: row 1 reads shut and executor 1 stays 0.
        tap(openAll);
        assertTrue(AppHost.await(() -> SHUT.equals(text(row(rows, 1), R.id.execute_device_grid_item_status))));
        assertEquals(0, curStatus(1));
        // Tapping again turns the switch on, which opens both; row 0 reads open and executor 2 is
        // 100.
        tap(openAll);
        assertTrue(AppHost.await(() -> OPEN.equals(text(row(rows, 0), R.id.execute_device_grid_item_status))));
        assertEquals(100, curStatus(2));
    }

    @Test
    public void windowDrawingAndRowsFollowTheModel() throws Exception {
        // model, picture, panes, executors
        int[][] models = {{2, R.drawable.chuanghu_tuila_beijing, 1, 1}, {3, R.drawable.chuanghu_tuila_beijing, 2, 2},
                {4, R.drawable.chuanghu_pingkai_beijing, 2, 1}, {5, R.drawable.chuanghu_pingkai_beijing, 4, 2}};
        // The second executor's record is kept before the loop, so each model can start from one
        // executor and get it back when the model needs two.
        JsonObject second = backend.state.find("executors", "executorId", 2);
        for (int[] model : models) {
            // Each pass rewrites the device's model id, deletes executor 2 and re-adds it only for
            // two-executor models, so the tables match the model before the screen opens.
            backend.state.find("userdevices", "userDeviceId", WINDOW).addProperty("deviceModelId", model[0]);
            backend.state.delete("executors", "executorId", 2);
            if (model[3] == 2) {
                backend.state.table("executors").add(second);
            }
            ActivityController<ExecuteDeviceDetailActivity> controller = open(ExecuteDeviceDetailActivity.class, WINDOW);
            ExecuteDeviceDetailActivity window = controller.get();
            ListView rows = windowRows(window, model[3]);
            // Model 5, for example, expects the same picture as model 4, four children in
            // window_ll, and the open-all row visible because it has two executors.
            assertEquals(model[1], image(window.getWindow().getDecorView(), R.id.window_bg));
            assertEquals(model[2], ((LinearLayout) window.findViewById(R.id.window_ll)).getChildCount());
            assertEquals(model[3] == 2, window.findViewById(R.id.window_detail_control_all_ll).getVisibility() == View.VISIBLE);
            if (model[3] == 1) {
                // one executor: its row moves the whole device
                row(rows, 0).findViewById(R.id.execute_device_grid_item_open).performClick();
                assertTrue(AppHost.await(() -> OPEN.equals(text(row(rows, 0), R.id.execute_device_grid_item_status))));
                row(rows, 0).findViewById(R.id.execute_device_grid_item_close).performClick();
                assertTrue(AppHost.await(() -> SHUT.equals(text(row(rows, 0), R.id.execute_device_grid_item_status))));
            }
            controller.close();
        }
    }

    @Test
    public void windowCameraPlaysAgainOnReturnWithItsOnePlayer() throws Exception {
        EZOpenSDK.showSDKLog(true);
        // Binding the camera to the window device makes the window screen load that camera, as the
        // curtain screen does with its bound one.
        backend.state.find("userdevices", "userDeviceId", WINDOW).addProperty("bindDeviceId", CAMERA);
        ActivityController<ExecuteDeviceDetailActivity> controller = open(ExecuteDeviceDetailActivity.class, WINDOW);
        SurfaceView video = controller.get().findViewById(R.id.execute_device_detail_video);
        assertTrue(AppHost.await(() -> !shadowOf(video).getFakeSurfaceHolder().getCallbacks().isEmpty()));
        controller.get().findViewById(R.id.execute_device_detail_rb_camera).performClick();
        assertTrue(AppHost.await(() -> cameraLogged("startRealPlay C10000001")));
        // the MQTT service's answers to its clients; a person comes back only after it has answered the old one's disconnect
        List<String> answers = new CopyOnWriteArrayList<>();
        // The receiver listens on the local broadcast action the MQTT service uses to reply to its
        // clients, and records each reply's callbackAction extra.
        BroadcastReceiver service = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getStringExtra("MqttService.callbackAction"));
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(service, new IntentFilter("MqttService.callbackToActivity.v0"));
        // Pausing and stopping must both stop playback and draw a disconnect reply from the
        // service; only after both is the receiver removed.
        controller.pause().stop();
        assertTrue(AppHost.await(() -> cameraLogged("stopRealPlay C10000001") && answers.contains("disconnect")));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(service);
        // The subscriber count on the family's data topic, app_getData_ followed by the family id,
        // is taken before the screen returns and is handed to awaitMqtt.
        int subscribes = backend.subscribers("app_getData_" + FAMILY).size();
        controller.restart().resume();
        awaitMqtt(subscribes);
        // Exactly one callback on the surface shows that no second player registered itself on
        // return; the two startRealPlay lines show that playback began again.
        assertEquals(1, shadowOf(video).getFakeSurfaceHolder().getCallbacks().size());
        assertTrue(AppHost.await(() -> ShadowLog.getLogsForTag("EZOpenSDK").stream().filter(log -> log.msg.startsWith("startRealPlay")).count() == 2));
    }

    @Test
    public void windowFailureClearsTheRowAndToasts() throws Exception {
        ListView rows = windowRows(open(ExecuteDeviceDetailActivity.class, WINDOW).get(), 2);
        // a failure from elsewhere (a smart), before this screen sent anything
        backend.publish(FAMILY, 7, 5, "执行失败", userdevice(WINDOW));
        assertTrue(AppHost.await(() -> "控制失败".equals(ShadowToast.getTextOfLatestToast())));

        // With the device marked offline the open command fails to send: a send-failure toast
        // appears, yet the button keeps its in-progress drawable until a failure result resets it
        // to unselected.
        backend.state.find("userdevices", "userDeviceId", WINDOW).addProperty("onlineStatus", 0);
        row(rows, 0).findViewById(R.id.execute_device_grid_item_open).performClick();
        assertTrue(AppHost.await(() -> "命令下发失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.drawable.window_open_doing, background(row(rows, 0), R.id.execute_device_grid_item_open));
        backend.publish(FAMILY, 7, 5, "执行失败", userdevice(WINDOW));
        assertTrue(AppHost.await(() -> background(row(rows, 0), R.id.execute_device_grid_item_open) == R.drawable.window_open_unselect_new));
        assertEquals("控制失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultsStillArriveAfterReturningFromSettings() throws Exception {
        ActivityController<ExecuteDeviceDetailActivity> controller = open(ExecuteDeviceDetailActivity.class, WINDOW);
        ExecuteDeviceDetailActivity window = controller.get();
        // The settings intent is captured, its screen is shown and closed while the window screen
        // is stopped, and the window then returns and waits for its MQTT subscription before the
        // row command.
        window.findViewById(R.id.execute_device_detail_setting).performClick();
        Intent settings = started(window);
        controller.pause().stop();
        show(DeviceSettingActivity.class, settings).close();
        int subscribes = backend.subscribers("app_getData_" + FAMILY).size();
        controller.restart().resume();
        awaitMqtt(subscribes);

        ListView rows = windowRows(window, 2);
        row(rows, 0).findViewById(R.id.execute_device_grid_item_open).performClick();
        assertTrue(AppHost.await(() -> OPEN.equals(text(row(rows, 0), R.id.execute_device_grid_item_status))));
    }

    @Test
    public void aPushedResultWithoutItsDeviceIsToldAsADataErrorOnEachControlScreen() throws Exception {
        // Each entry gives a screen class, its user device id and the toast that screen must show
        // for a result that has no device.
        Object[][] screens = {{LightDetailActivity.class, LIGHT, "命令执行,数据错误"},
                {ExecuteDeviceDetailActivity.class, WINDOW, "命令执行完毕数据错误"}, {CurtainDetailActivity.class, CURTAIN, "命令执行完毕数据错误"}};
        for (Object[] screen : screens) {
            open((Class<? extends Activity>) screen[0], (int) screen[1]);
            // The message carries family, type 7, error code 0 and a success text, but no device;
            // its msgId is 90 plus the screen's device id.
            JsonObject message = new JsonObject();
            message.addProperty("familyId", FAMILY);
            message.addProperty("type", 7);
            message.addProperty("errorCode", 0);
            message.addProperty("errMsg", "执行成功");
            message.addProperty("msgId", 90 + (int) screen[1]);
            Application app = RuntimeEnvironment.getApplication();
            // The message enters the app as a JPush receive-message broadcast whose category is
            // the app's package.
            app.sendBroadcast(new Intent(JPushInterface.ACTION_RECEIVE_MESSAGE).addCategory(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_MESSAGE, message.toString()));
            assertTrue(AppHost.await(() -> screen[2].equals(ShadowToast.getTextOfLatestToast())));
        }
    }

    /* ---------- rain, electric ---------- */

    @Test
    public void rainShowsItsValueAndPagesItsHistory() throws Exception {
        // The rain screen opens at 0 with the sun picture; the test then walks its history paging
        // through pulls on the list.
        ActivityController<RainDetailActivity> controller = open(RainDetailActivity.class, RAIN);
        View screen = controller.get().getWindow().getDecorView();
        assertEquals("未下雨:0", text(screen, R.id.rain_detail_status_tv));
        assertEquals(R.drawable.img_sun, image(screen, R.id.rain_detail_status_iv));
        ListView history = screen.findViewById(R.id.rain_detail_list);
        View refresh = screen.findViewById(R.id.rain_history_refresh);
        // The first page holds 10 entries, and a pull up adds page 2 for 14; a further pull up
        // only toasts that there is no more and keeps 14.
        assertTrue(AppHost.await(() -> history.getAdapter().getCount() == 10));
        pull(history, refresh, -250);
        assertTrue(AppHost.await(() -> history.getAdapter().getCount() == 14));
        pull(history, refresh, -250);
        assertTrue(AppHost.await(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(14, history.getAdapter().getCount());
        // A pull down reloads page 1 alone, back to 10, and the paging restarts so the next pull
        // up fetches page 2 again.
        pull(history, refresh, 250);
        assertTrue(AppHost.await(() -> history.getAdapter().getCount() == 10));
        pull(history, refresh, -250); // page 2 again
        assertTrue(AppHost.await(() -> history.getAdapter().getCount() == 14));

        // Sensor 2 is set to 6.2 and the screen comes back; the label shows it as 6 and the
        // picture switches to rain.
        reading(controller, 2, 6.2);
        assertTrue(AppHost.await(() -> "下雨中,雨量:6".equals(text(screen, R.id.rain_detail_status_tv))));
        assertEquals(R.drawable.img_rain, image(screen, R.id.rain_detail_status_iv));
    }

    @Test
    public void rainHistoryFailingSaysSoAndTheNextPullLoadsThatPage() throws Exception {
        RainDetailActivity rain = open(RainDetailActivity.class, RAIN).get();
        ListView history = rain.findViewById(R.id.rain_detail_list);
        View refresh = rain.findViewById(R.id.rain_history_refresh);
        assertTrue(AppHost.await(() -> history.getAdapter().getCount() == 10));
        // Marking the history endpoint down makes the pull fail; the toast joins the get_data_fail
        // string with the server's message.
        backend.down.add("/api/userDevice/listSensorHistory");
        pull(history, refresh, -250);
        assertTrue(AppHost.await(() -> (rain.getString(R.string.get_data_fail) + "服务器繁忙").equals(ShadowToast.getTextOfLatestToast())));
        backend.down.clear();
        // After the endpoint is restored the next pull reaches 14, so the failed page was not
        // counted as loaded and is requested again.
        pull(history, refresh, -250);
        assertTrue(AppHost.await(() -> history.getAdapter().getCount() == 14));
    }

    @Test
    public void electricShowsPowerAndCurrentAndItsChartPoints() throws Exception {
        ActivityController<ElectricDetailActivity> controller = open(ElectricDetailActivity.class, ELECTRIC);
        View screen = controller.get().getWindow().getDecorView();
        LineChartView chart = screen.findViewById(R.id.electric_detail_chart);
        // Current 2.5 A gives the powered status text and the on icon; the chart then fills with
        // 24 points.
        assertEquals("当前电流：2.5A", text(screen, R.id.electric_detail_cur_value));
        assertEquals("已通电", text(screen, R.id.electric_detail_staus_tv));
        assertEquals(R.mipmap.electric_on, image(screen, R.id.electric_detail_status_img));
        assertTrue(AppHost.await(() -> chart.getLineChartData().getLines().get(0).getValues().size() == 24));
        // the newest reading is the chart's first point
        PointValue first = chart.getLineChartData().getLines().get(0).getValues().get(0);
        // The chart's computator turns the point's chart coordinates into view pixels, so the tap
        // lands on it and the toast gives its report time and value.
        float x = chart.getChartComputator().computeRawX(first.getX());
        float y = chart.getChartComputator().computeRawY(first.getY());
        touch(chart, MotionEvent.ACTION_DOWN, x, y);
        touch(chart, MotionEvent.ACTION_UP, x, y);
        assertEquals("上报时间：2024-06-01 08:00:00; 数值：2.5 A", ShadowToast.getTextOfLatestToast());

        // Sensor 1 is set to 0 and the screen reloads, switching the status text and icon to the
        // off state.
        reading(controller, 1, 0);
        assertTrue(AppHost.await(() -> "断电".equals(text(screen, R.id.electric_detail_staus_tv))));
        assertEquals(R.mipmap.electric_off, image(screen, R.id.electric_detail_status_img));
    }

    /* ---------- gateway, camera ---------- */

    @Test
    public void gatewayListsItsDevicesEachOpeningItsScreenAndPullReloads() throws Exception {
        NetDeviceDetailActivity gateway = open(NetDeviceDetailActivity.class, GATEWAY).get();
        GridView grid = gateway.findViewById(R.id.net_device_bind_device);
        // Six bound devices are listed; clicking position i must start that type's screen with
        // user device i + 2, so position 0 carries device 2.
        assertTrue(AppHost.await(() -> grid.getAdapter().getCount() == 6));
        Class<?>[] expected = {ExecuteDeviceDetailActivity.class, CameraDetailActivity.class, CurtainDetailActivity.class,
                LightDetailActivity.class, ElectricDetailActivity.class, RainDetailActivity.class};
        for (int i = 0; i < expected.length; i++) {
            grid.performItemClick(null, i, i);
            Intent started = shadowOf(gateway).getNextStartedActivity();
            assertEquals(expected[i].getName(), started.getComponent().getClassName());
            assertEquals(i + 2, (int) ((UserDeviceDetail) started.getSerializableExtra("deviceInfo")).getUserdevice().getUserDeviceId());
        }

        // A copy of the light's record with id 8 is added to the table, so a pull down on the
        // refresh layout must reload the grid to 7 entries.
        JsonObject added = userdevice(LIGHT);
        added.addProperty("userDeviceId", 8);
        backend.state.table("userdevices").add(added);
        ViewGroup refresh = gateway.findViewById(R.id.net_device_fresh);
        pull(refresh, 250);
        assertTrue(AppHost.await(() -> grid.getAdapter().getCount() == 7));
        // the pull's header goes once the list is back
        assertEquals(View.INVISIBLE, refresh.getChildAt(0).getVisibility());
    }

    @Test
    public void cameraLiveViewStartsAndStopsWithTheScreen() throws Exception {
        EZOpenSDK.showSDKLog(true);
        ActivityController<CameraDetailActivity> controller = open(CameraDetailActivity.class, CAMERA);
        SurfaceView video = controller.get().findViewById(R.id.camera_detail_video);
        // The name label comes from the camera's record as soon as the screen has opened.
        assertEquals("卧室摄像头", text(controller.get().getWindow().getDecorView(), R.id.camera_detail_name));
        // the window gives the screen its video surface while it shows, and takes it when it goes
        surface(video, video.getHolder(), true);
        // The awaited log line includes arguments beyond the camera id, so it also checks what
        // playback was started with.
        assertTrue(AppHost.await(() -> cameraLogged("startRealPlay C10000001 camera 1 (encrypted)")));
        controller.pause().stop();
        surface(video, video.getHolder(), false);
        assertTrue(AppHost.await(() -> cameraLogged("stopRealPlay C10000001")));
    }

    /* ---------- helpers ---------- */

    /** The window screen's rows, once its reload has drawn them. */
    private static ListView windowRows(ExecuteDeviceDetailActivity window, int count) throws Exception {
        // A null adapter counts as not ready, so the wait covers the time before the screen's
        // reload first sets an adapter.
        ListView rows = window.findViewById(R.id.execute_device_detail_device_grid);
        assertTrue(AppHost.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count));
        return rows;
    }

    /** The sensor reports a new value, then its screen comes back to the front (which reloads it). */
    private void reading(ActivityController<?> screen, int sensorId, double value) {
        // The value is written before the pause, stop, restart and resume cycle, so the reload
        // triggered by coming back reads it.
        backend.state.find("sensors", "sensorId", sensorId).addProperty("curValue", value);
        screen.pause().stop().restart().resume();
    }

    /** The window giving the video view its surface (created) or taking it. */
    private static void surface(SurfaceView video, SurfaceHolder holder, boolean created) {
        // Delivers the surface event to every callback on the shadow's holder, passing the given
        // holder so a test can supply its own drawing surface in place of the view's.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /** A video surface keeping the texts drawn on it. */
    private static SurfaceHolder drawing(List<String> texts) {
        // Each lockCanvas hands out a fresh 64 by 36 bitmap canvas that records every drawText
        // call, and getSurfaceFrame reports that same size.
        return new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        texts.add(text);
                    }
                };
            }

            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 64, 36);
            }
        };
    }

    /** The texts a view draws. */
    private static List<String> drawnText(View view) {
        List<String> texts = new ArrayList<>();
        // Only drawText is overridden, so all other drawing still lands on a bitmap of the view's
        // size; Bitmap.createBitmap rejects a zero width or height, so the view must already be
        // laid out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** Scrolls the list to the end it is pulled from, then pulls the refresh layout down (dy > 0: refresh) or up (load more). */
    private static void pull(ListView list, View refresh, float dy) throws Exception {
        // Selects the first item for a pull down or the last for a pull up, then waits until the
        // list cannot scroll further that way; the wait's result is ignored, so the pull happens
        // even if it times out.
        list.setSelection(dy > 0 ? 0 : list.getAdapter().getCount() - 1);
        AppHost.await(() -> !list.canScrollVertically(dy > 0 ? -1 : 1));
        pull(refresh, dy);
    }

    /** A finger pulling the view down (dy > 0) or up. */
    private static void pull(View view, float dy) {
        // From y 300 the finger first steps 40 pixels in the pull's direction, then moves to 300 +
        // dy and lifts there; with dy -250 the moves go to 260 and then 50.
        touch(view, MotionEvent.ACTION_DOWN, 100, 300);
        touch(view, MotionEvent.ACTION_MOVE, 100, 300 + Math.signum(dy) * 40);
        touch(view, MotionEvent.ACTION_MOVE, 100, 300 + dy);
        touch(view, MotionEvent.ACTION_UP, 100, 300 + dy);
    }

    /** A finger moving sideways by dx over the view. */
    private static void swipe(View view, float dx) {
        // The finger starts at (150, 100); with dx -200 the move and the release are both at x
        // -50.
        touch(view, MotionEvent.ACTION_DOWN, 150, 100);
        touch(view, MotionEvent.ACTION_MOVE, 150 + dx, 100);
        touch(view, MotionEvent.ACTION_UP, 150 + dx, 100);
    }
}
