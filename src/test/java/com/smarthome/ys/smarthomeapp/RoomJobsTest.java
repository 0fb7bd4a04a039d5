/*
 * Tests room management for family 1 through the app's real screens, signed in as OWNER or as the
 * shared MEMBER. HouseManageActivity lists the rooms, deletes one after a swipe and a confirm, and
 * starts HouseAddActivity or HouseDetailActivity. HouseAddActivity hands a chosen room type to
 * HouseDetailActivity, which names and saves the room and then ticks devices into it. Each test
 * checks both the views and the backend's houses and userdevices tables. Rows are read by building
 * them from the adapters, and the screens receive a Family that Gson builds from the backend's
 * row.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.smarthome.ys.smarthomeapp.activity.HouseAddActivity;
import com.smarthome.ys.smarthomeapp.activity.HouseDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.HouseDeviceActivity;
import com.smarthome.ys.smarthomeapp.activity.HouseManageActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.models.Family;
import com.smarthome.ys.smarthomeapp.models.House;
import com.smarthome.ys.smarthomeapp.models.MainHouseDevice;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;

import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.MEMBER;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.OWNER;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.awaitToast;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.open;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.rowText;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.signIn;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.started;
import static com.smarthome.ys.smarthomeapp.MeTabJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The family's rooms: listing, deleting, adding and editing them, through the app's real screens. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void theOwnerDeletesARoomBySwipingAfterAConfirm() throws Exception {
        signIn(OWNER);
        HouseManageActivity manage = openManage();
        ListView rooms = manage.findViewById(R.id.house_manage_lv);
        assertEquals("客厅", rowText(rooms, 0, R.id.house_item_name));
        // The first room has 4 devices, shown with the device-count suffix string.
        assertEquals("4" + manage.getString(R.string.device_num_text_foot), rowText(rooms, 0, R.id.house_item_device_num));

        // The latest dialog is remembered, so a newly opened confirm can be told apart from it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        swipeDelete(rooms, 2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm != before && confirm.isShowing());
        // Before the confirm, all three rooms are still in the backend: the delete waits for the
        // positive button.
        assertEquals(3, backend.state.where("houses", "familyId", 1).size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.await(() -> rooms.getCount() == 2));
        assertNull(backend.state.find("houses", "houseName", "书房"));
        // A fresh screen reloads from the backend and confirms that the deletion was stored.
        assertEquals(2, openManage().<ListView>findViewById(R.id.house_manage_lv).getCount());
    }

    @Test
    public void aSharedMemberCanNeitherDeleteNorAddARoom() throws Exception {
        signIn(MEMBER);
        HouseManageActivity manage = openManage();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        swipeDelete(manage.findViewById(R.id.house_manage_lv), 0);
        awaitToast("只有管理员才能操作！");
        // No new confirm dialog appeared; the refusal is only a toast.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        manage.findViewById(R.id.house_manage_add).performClick();
        awaitToast("您不是管理员，不能操作！");
        // The plus button is refused too, so no room screen is started.
        assertNull(shadowOf(manage).getNextStartedActivity());
        assertEquals(3, backend.state.where("houses", "familyId", 1).size());
    }

    @Test
    public void plusOpensRoomAddAndARoomOpensItsEditor() throws Exception {
        signIn(OWNER);
        HouseManageActivity manage = openManage();
        manage.findViewById(R.id.house_manage_add).performClick();
        assertEquals(1, ((Family) started(manage, HouseAddActivity.class).getSerializableExtra("family")).getFamilyId().intValue());
        // Row 1 is the room with id 2.
        shadowOf((ListView) manage.findViewById(R.id.house_manage_lv)).performItemClick(1);
        Intent edit = started(manage, HouseDetailActivity.class);
        assertEquals(2, ((House) edit.getSerializableExtra("house")).getHouseId().intValue());
        // enterType 2 is the same value editingARoomKeepsItsId passes when it opens an existing
        // room.
        assertEquals(2, edit.getIntExtra("enterType", 0));
    }

    @Test
    public void anAddedRoomWithTickedDevicesListsWithItsCountAndOnTheHomeRoomsPage() throws Exception {
        synchronized (backend) {
            // Device 6 loses its houseId key entirely while device 7 gets 0. The test checks that
            // both forms count as "no room" and can be ticked, and houseOf reads both as 0.
            backend.state.find("userdevices", "userDeviceId", 6).remove("houseId");
            backend.state.find("userdevices", "userDeviceId", 7).addProperty("houseId", 0); // no room, told as 0
        }
        signIn(OWNER);
        Intent addIntent = new Intent(RuntimeEnvironment.getApplication(), HouseAddActivity.class).putExtra("family", family(1));
        HouseAddActivity add = Robolectric.buildActivity(HouseAddActivity.class, addIntent).setup().get();
        // Type 1 is the bedroom type, whose name string becomes the default name on the detail
        // screen.
        shadowOf((GridView) add.findViewById(R.id.house_add_type_grid)).performItemClick(1);
        HouseDetailActivity detail = (HouseDetailActivity) open(started(add, HouseDetailActivity.class));
        // The add screen finishes itself as it hands over to the detail screen.
        assertTrue(add.isFinishing());
        assertEquals(detail.getString(R.string.house_woshi), text(detail, R.id.house_detail_name_et));
        assertEquals("一楼", text(detail, R.id.house_detail_floor_tv));

        detail.findViewById(R.id.house_detail_floor_ll).performClick();
        // Floor item 1 is "二楼", so the room's default floor "一楼" is replaced.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.change_house_floor_lv)).performItemClick(1);
        assertEquals("二楼", text(detail, R.id.house_detail_floor_tv));
        ((EditText) detail.findViewById(R.id.house_detail_name_et)).setText("主卧");
        detail.findViewById(R.id.house_detail_save).performClick();
        ListView devices = detail.findViewById(R.id.house_detail_device_lv);
        // The device list appears only after the save has come back, so the new room exists in the
        // backend once this wait passes.
        assertTrue(AppHost.await(() -> devices.getAdapter() != null && devices.getCount() == 7));
        JsonObject room = backend.state.find("houses", "houseName", "主卧");
        assertEquals("二楼", room.get("floorName").getAsString());
        int roomId = room.get("houseId").getAsInt();

        // Device list position n holds device n + 1, so positions 5 and 6 are devices 6 and 7.
        // Each tick is stored right away, with no further save.
        tick(devices, 5);
        assertTrue(AppHost.await(() -> roomId == houseOf(6)));
        tick(devices, 6);
        assertTrue(AppHost.await(() -> roomId == houseOf(7)));
        // a device of another room can't be ticked here
        tick(devices, 0);
        // Device 1 belongs to room 1, so it stays there.
        assertEquals(1, houseOf(1));

        ListView rooms = openManage().findViewById(R.id.house_manage_lv);
        assertEquals(4, rooms.getCount());
        assertEquals("主卧", rowText(rooms, 3, R.id.house_item_name));
        assertEquals("二楼", rowText(rooms, 3, R.id.house_item_floor));
        // The new room is the fourth row, and its count of 2 is the two devices ticked above.
        assertEquals("2" + detail.getString(R.string.device_num_text_foot), rowText(rooms, 3, R.id.house_item_device_num));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home page's room list has loaded all four rooms.
        assertTrue(AppHost.await(() -> main.findViewById(R.id.main_frtagment_house_device_lv) != null
                && main.<ListView>findViewById(R.id.main_frtagment_house_device_lv).getCount() == 4));
        ListView homeRooms = main.findViewById(R.id.main_frtagment_house_device_lv);
        assertEquals("主卧", rowText(homeRooms, 3, R.id.main_fragment_house_device_item_house_name));
        assertEquals("2" + main.getString(R.string.device_num_text_foot), rowText(homeRooms, 3, R.id.main_fragment_house_device_item_device_num));
        shadowOf(homeRooms).performItemClick(3);
        // Opening row 3 passes the room's devices to HouseDeviceActivity, and the check reads the
        // names of the first two.
        List<UserDeviceDetail> inRoom = ((MainHouseDevice) started(main, HouseDeviceActivity.class)
                .getSerializableExtra("houseDevice")).getUserDeviceDetailList();
        assertEquals(List.of("书房电量传感器", "雨水传感器"), List.of(inRoom.get(0).getUserdevice().getUserDeviceName(),
                inRoom.get(1).getUserdevice().getUserDeviceName()));
    }

    @Test
    public void editingARoomKeepsItsId() throws Exception {
        signIn(OWNER);
        // The existing room 1 is built from its backend row, and enterType 2 opens it for editing.
        House house = new Gson().fromJson(backend.state.find("houses", "houseId", 1), House.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class)
                .putExtra("family", family(1)).putExtra("house", house).putExtra("enterType", 2);
        HouseDetailActivity detail = Robolectric.buildActivity(HouseDetailActivity.class, intent).setup().get();
        ListView devices = detail.findViewById(R.id.house_detail_device_lv);
        assertTrue(AppHost.await(() -> devices.getCount() == 7));
        // untick the gateway
        tick(devices, 0);
        // A tick on a device already in this room removes it, so device 1 ends with no room.
        assertTrue(AppHost.await(() -> houseOf(1) == 0));

        ((EditText) detail.findViewById(R.id.house_detail_name_et)).setText("大客厅");
        detail.findViewById(R.id.house_detail_save).performClick();
        // Saving an existing room finishes the screen once the backend has answered.
        assertTrue(AppHost.await(detail::isFinishing));
        assertEquals("大客厅", backend.state.find("houses", "houseId", 1).get("houseName").getAsString());
        ListView rooms = openManage().findViewById(R.id.house_manage_lv);
        assertEquals(3, rooms.getCount());
        assertEquals("大客厅", rowText(rooms, 0, R.id.house_item_name));
        // The room keeps id 1 and its row position, and lists 3 devices: 4 minus the gateway.
        assertEquals("3" + detail.getString(R.string.device_num_text_foot), rowText(rooms, 0, R.id.house_item_device_num));
    }

    /* ---------- helpers ---------- */

    /** The room screen as settings opens it, for family 1, once it lists the rooms. */
    private HouseManageActivity openManage() throws Exception {
        // Under the extra key "familyId" the screen receives a Family object, not a number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseManageActivity.class).putExtra("familyId", family(1));
        HouseManageActivity manage = Robolectric.buildActivity(HouseManageActivity.class, intent).setup().get();
        ListView rooms = manage.findViewById(R.id.house_manage_lv);
        // An empty list means the rooms have not loaded yet, since family 1 always has at least
        // one room here.
        assertTrue(AppHost.await(() -> rooms.getCount() > 0));
        return manage;
    }

    /** The family as the backend answers it (the app's Family). */
    private Family family(int familyId) {
        synchronized (backend) {
            return new Gson().fromJson(backend.state.find("families", "familyId", familyId), Family.class);
        }
    }

    /** Taps the delete item of the row's swipe menu (what a swipe to the left reveals). */
    private static void swipeDelete(ListView rooms, int position) {
        // Built fresh from the adapter; the row's second child is the delete item, and clicking it
        // goes through the same handling as a real swipe and tap.
        ViewGroup row = (ViewGroup) rooms.getAdapter().getView(position, null, rooms);
        row.getChildAt(1).performClick();
    }

    private static void tick(ListView devices, int position) {
        // Each click toggles the device in or out of the room being edited.
        devices.getAdapter().getView(position, null, devices).findViewById(R.id.house_detail_device_item_check).performClick();
    }

    private int houseOf(int deviceId) {
        synchronized (backend) {
            JsonObject device = backend.state.find("userdevices", "userDeviceId", deviceId);
            // A missing key, a JSON null and 0 all read as 0, so "no room" compares the same in
            // every form.
            return device.has("houseId") && !device.get("houseId").isJsonNull() ? device.get("houseId").getAsInt() : 0;
        }
    }
}
