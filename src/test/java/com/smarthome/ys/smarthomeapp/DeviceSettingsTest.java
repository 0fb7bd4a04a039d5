/*
 * Tests of DeviceSettingActivity built on DeviceScreensBase. Each test starts signed in as the
 * seeded family owner. open() fetches the device's detail from the backend, passes it in the
 * extras and waits for the screen's MQTT subscription. The tests click rows, answer dialogs, and
 * then check both the texts on screen and the backend rows read through userdevice() or
 * backend.state. backend.down makes the listed API paths fail, and backend.publish pushes a result
 * on the family's topic. Device ids are the constants defined in DeviceScreensBase.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.smarthome.ys.smarthomeapp.activity.DevicePositionActivity;
import com.smarthome.ys.smarthomeapp.activity.DeviceSettingActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device settings screen, started as a detail screen's gear starts it, against the backend and camera stand-ins. */
public class DeviceSettingsTest extends DeviceScreensBase {

    @Test
    public void renameThenRoomThenRenameKeepEachOther() throws Exception {
        // The controller is kept so the settings screen can be stopped and restarted around the
        // room picker, as when a user goes there and back.
        ActivityController<DeviceSettingActivity> controller = open(DeviceSettingActivity.class, LIGHT);
        DeviceSettingActivity setting = controller.get();
        View screen = setting.getWindow().getDecorView();
        // The position row shows the family name and the room, separated by " | ".
        assertEquals("我的家 | 客厅", text(screen, R.id.device_setting_device_position));
        rename(setting, "吊灯");
        // The name label changes only after the server accepts the rename, so the check polls.
        assertTrue(AppHost.await(() -> "吊灯".equals(text(screen, R.id.device_setting_device_name))));
        assertEquals("吊灯", userdevice(LIGHT).get("userDeviceName").getAsString());

        setting.findViewById(R.id.device_setting_device_position_ll).performClick();
        // started() passes the extras through a parcel as the system would, and show() registers
        // the screen so it is closed after the test.
        DevicePositionActivity position = show(DevicePositionActivity.class, started(setting)).get();
        controller.pause().stop();
        ListView rooms = position.findViewById(R.id.device_position_lv);
        // The seeded family has three rooms, and the row of the device's current room starts
        // ticked.
        assertTrue(AppHost.await(() -> rooms.getAdapter().getCount() == 3));
        assertEquals(R.drawable.family_select, image(row(rooms, 0), R.id.device_position_house_select));
        // Picking position 2 moves the tick to that row and off row 0.
        rooms.performItemClick(null, 2, 2);
        assertEquals(R.drawable.family_select, image(row(rooms, 2), R.id.device_position_house_select));
        assertEquals(R.drawable.family_unselect, image(row(rooms, 0), R.id.device_position_house_select));
        // The update call fails, so the toast joins upload_data_fail with the server's message and
        // the picker stays open for a retry.
        backend.down.add("/api/userDevice/update");
        position.findViewById(R.id.device_position_confirm).performClick();
        assertTrue(AppHost.await(() -> (position.getString(R.string.upload_data_fail) + "服务器繁忙").equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(position.isFinishing());
        // Cleared so the same confirm succeeds the second time.
        backend.down.clear();
        position.findViewById(R.id.device_position_confirm).performClick();
        assertTrue(AppHost.await(position::isFinishing));
        // The list's third row (position 2) is room 3. The name from the earlier rename survives
        // the room change.
        assertEquals(3, userdevice(LIGHT).get("houseId").getAsInt());
        assertEquals("吊灯", userdevice(LIGHT).get("userDeviceName").getAsString());

        // Restarting the settings screen makes it show the new room.
        controller.restart().resume();
        assertTrue(AppHost.await(() -> "我的家 | 书房".equals(text(screen, R.id.device_setting_device_position))));
        rename(setting, "主灯");
        // A second rename keeps house 3, so the rename does not send back the old room.
        assertTrue(AppHost.await(() -> "主灯".equals(userdevice(LIGHT).get("userDeviceName").getAsString())));
        assertEquals(3, userdevice(LIGHT).get("houseId").getAsInt());
    }

    @Test
    public void bindCameraTicksTheBoundOneAndSavesThePick() throws Exception {
        // A copy of the camera row with id 8 gives the family a second camera, so the bind dialog
        // lists two.
        JsonObject second = userdevice(CAMERA);
        second.addProperty("userDeviceId", 8);
        second.addProperty("userDeviceName", "门口摄像头");
        backend.state.table("userdevices").add(second);
        DeviceSettingActivity setting = open(DeviceSettingActivity.class, CURTAIN).get();
        View screen = setting.getWindow().getDecorView();
        // The curtain's bound camera is shown by name once its detail loads.
        assertTrue(AppHost.await(() -> "卧室摄像头".equals(text(screen, R.id.device_setting_camera_name))));
        setting.findViewById(R.id.device_setting_camera_rl).performClick();
        ListView cameras = ShadowDialog.getLatestDialog().findViewById(R.id.change_bind_camera_dialog_lv);
        assertEquals(2, cameras.getAdapter().getCount());
        // Only the bound camera's row shows the tick; the other row stays INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, row(cameras, 0).findViewById(R.id.change_bind_camera_item_select).getVisibility());
        assertEquals(View.INVISIBLE, row(cameras, 1).findViewById(R.id.change_bind_camera_item_select).getVisibility());
        // Picking a row saves at once, with no confirm button: bindDeviceId becomes 8.
        cameras.performItemClick(null, 1, 1);
        assertTrue(AppHost.await(() -> "门口摄像头".equals(text(screen, R.id.device_setting_camera_name))));
        assertEquals(8, userdevice(CURTAIN).get("bindDeviceId").getAsInt());
    }

    @Test
    public void firmwareUpgradeAndItsResults() throws Exception {
        DeviceSettingActivity setting = open(DeviceSettingActivity.class, LIGHT).get();
        setting.findViewById(R.id.device_setting_firmware_upgrad_ll).performClick();
        // the progress dialog (an AlertDialog too) shows first, then the check's answer
        assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "检测到最新固件版本V2.0.1，是否进行升级?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        // By now the latest AlertDialog is the upgrade question, not the progress dialog.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // checkProgress stays true while the upgrade runs and turns false once it ends (see
        // below).
        assertTrue(AppHost.await(setting::checkProgress));
        assertTrue(AppHost.await(() -> ShadowToast.showedToast("硬件接收数据成功，开始更新")));
        assertTrue(AppHost.await(() -> ShadowToast.showedToast("固件更新成功")));
        assertFalse(setting.checkProgress());

        setting.findViewById(R.id.device_setting_firmware_upgrad_ll).performClick();
        // A second check finds nothing newer and shows a toast instead of a dialog.
        assertTrue(AppHost.await(() -> "当前已是最新固件".equals(ShadowToast.getTextOfLatestToast())));
        // A failure for the light is published on the family's topic; its code 21 appears in the
        // toast.
        backend.publish(FAMILY, 6, 21, "升级失败", userdevice(LIGHT));
        assertTrue(AppHost.await(() -> "固件更新失败，错误码：21".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void afterSalesDialsAndAboutShowsVersionAndSerial() throws Exception {
        DeviceSettingActivity setting = open(DeviceSettingActivity.class, LIGHT).get();
        setting.findViewById(R.id.device_setting_after_sold_ll).performClick();
        // Waits for the after-sales dialog to show before its texts are read.
        View afterSales = awaitDialog(R.id.after_sold_active_time);
        assertEquals("激活时间： 2024-05-01 10:20:00", text(afterSales, R.id.after_sold_active_time));
        assertEquals("质保期： 12月", text(afterSales, R.id.after_sold_keep_time));
        afterSales.findViewById(R.id.contact_after_sold).performClick();
        Intent dial = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The contact button opens the dialer with the number filled in, and does not call it.
        assertEquals("tel:400-800-8888", dial.getDataString());

        setting.findViewById(R.id.device_setting_about_ll).performClick();
        // The about dialog shows the device's firmware version and serial from its detail.
        View about = awaitDialog(R.id.devcie_setting_about_version);
        assertEquals("2.0.0", text(about, R.id.devcie_setting_about_version));
        assertEquals("LT0001", text(about, R.id.devcie_setting_about_sn));
    }

    @Test
    public void rowsFollowTheTypeAndSetWindowSpeedPowerAndCameraFlip() throws Exception {
        // A window device shows both the speed row and the bound-camera row.
        DeviceSettingActivity window = open(DeviceSettingActivity.class, WINDOW).get();
        assertEquals(View.VISIBLE, window.findViewById(R.id.device_setting_window_speed_rl).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.device_setting_camera_ll).getVisibility());
        ((Spinner) window.findViewById(R.id.device_setting_window_speed_sp)).setSelection(2);
        ((Spinner) window.findViewById(R.id.device_setting_window_power_sp)).setSelection(0);
        // Each spinner pick is saved without a confirm; positions 2 and 0 are stored as
        // windowSpeed 2 and windowPower 0.
        assertTrue(AppHost.await(() -> userdevice(WINDOW).get("windowSpeed").getAsInt() == 2
                && userdevice(WINDOW).get("windowPower").getAsInt() == 0));

        // Camera SDK logging is turned on so cameraLogged can see the SDK calls.
        EZOpenSDK.showSDKLog(true);
        DeviceSettingActivity camera = open(DeviceSettingActivity.class, CAMERA).get();
        // A camera shows neither the bound-camera row nor the window rows.
        assertEquals(View.GONE, camera.findViewById(R.id.device_setting_camera_ll).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.device_setting_window_speed_rl).getVisibility());
        // The flip switch is driven by real down and up touches rather than performClick.
        tap(camera.findViewById(R.id.device_setting_camera_flip_switch));
        assertTrue(AppHost.await(() -> userdevice(CAMERA).get("cameraFlip").getAsInt() == 1));
        // The flip goes to the camera SDK with the serial and channel joined by an underscore,
        // after the backend row is set to 1.
        assertTrue(AppHost.await(() -> cameraLogged("controlVideoFlip C10000001_1")));
    }

    @Test
    public void deleteRemovesTheDeviceFromTheHomePage() throws Exception {
        EZOpenSDK.showSDKLog(true);
        DeviceSettingActivity light = open(DeviceSettingActivity.class, LIGHT).get();
        light.findViewById(R.id.device_setting_delete_device).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed delete the screen finishes and hands back to the home page.
        assertTrue(AppHost.await(light::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(light).getNextStartedActivity().getComponent().getClassName());
        assertNull(backend.state.find("userdevices", "userDeviceId", LIGHT));

        DeviceSettingActivity camera = open(DeviceSettingActivity.class, CAMERA).get();
        camera.findViewById(R.id.device_setting_delete_device).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.await(camera::isFinishing));
        // Deleting a camera also removes it through the camera SDK, not only from the backend.
        assertTrue(cameraLogged("deleteDevice C10000001"));
        assertNull(backend.state.find("userdevices", "userDeviceId", CAMERA));

        // Seven devices are seeded (ids 1 to 7), and two were deleted above, so the home grid
        // should list five.
        MainActivity main = show(MainActivity.class, shadowOf(camera).getNextStartedActivity()).get();
        assertTrue(AppHost.await(() -> {
            GridView devices = main.findViewById(R.id.main_device_grid);
            return devices != null && devices.getAdapter() != null && devices.getAdapter().getCount() == 5;
        }));
    }

    /* ---------- helpers ---------- */

    /** Renames the device from the settings' name dialog. */
    private static void rename(DeviceSettingActivity setting, String name) {
        setting.findViewById(R.id.device_setting_device_name_ll).performClick();
        // The name dialog is the latest dialog, and it reuses the family-name layout's view ids.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.change_family_name_et)).setText(name);
        dialog.findViewById(R.id.change_family_name_save).performClick();
    }

    /** The content of the dialog that shows the view, once it shows. */
    private static View awaitDialog(int viewId) throws Exception {
        // Polls until the latest dialog is showing and holds the view, so a different dialog that
        // is still the latest is not taken by mistake.
        assertTrue(AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null));
        // The decor view is returned so callers can look up views anywhere in the dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
