/*
 * Drives the family screens under Robolectric, signing in as OWNER or MEMBER through the helpers
 * of MeTabJobsTest, tapping real views, and checking both what the lists show and what the backend
 * state holds. Each test opens a new FamilyManageActivity through openManage, which waits until
 * its list reaches an expected count, so the counts also serve as waits on the asynchronous loads.
 * Detail screens are reached only through openDetail, which taps a row and starts the intent that
 * the manage screen fires. leave and confirm press the positive button of the latest alert dialog,
 * so each must follow the click that shows it.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.smarthome.ys.smarthomeapp.activity.ChangeFamilyActivity;
import com.smarthome.ys.smarthomeapp.activity.FamilyManageActivity;
import com.smarthome.ys.smarthomeapp.activity.FamilyManageDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Families, their invitations, members and floors, and the family switch, through the app's real screens. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {
    /**
     * Reassigned before every test; tests edit its state tables directly to set up fixtures and
     * read them to check what the app wrote.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // A fresh start per test; the tests assume it holds the same rows each time: two families
        // for MEMBER, one for OWNER, and pending message 4.
        backend = AppHost.start();
    }

    @Test
    public void familiesListOwnThenSharedAndAnAddedOneIsListed() throws Exception {
        // MEMBER is user 2; its own 老家 (family 2) is listed before the shared 我的家 (family 1).
        signIn(MEMBER);
        FamilyManageActivity manage = openManage(2);
        assertEquals(List.of("老家", "我的家"), names(manage));

        manage.findViewById(R.id.family_add_btn).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Saving with the name field still empty must be refused with the family_name_not_null
        // toast.
        add.findViewById(R.id.add_family_name_save).performClick();
        awaitToast(manage.getString(R.string.family_name_not_null));
        ((EditText) add.findViewById(R.id.add_family_name_et)).setText("新家");
        add.findViewById(R.id.add_family_name_save).performClick();
        // Waits on the screen already open, which reloads after the save; a new screen then checks
        // the order from a fresh load.
        assertTrue(AppHost.await(() -> names(manage).size() == 3));
        // Both of MEMBER's own families come before the shared one, so 新家 lands between them.
        assertEquals(List.of("老家", "新家", "我的家"), names(openManage(3)));
        // The stored row belongs to user 2 and carries a province, city and district that the test
        // never entered.
        JsonObject family = backend.state.find("families", "familyName", "新家");
        assertEquals(2, family.get("userId").getAsInt());
        assertEquals("四川省成都市高新区", family.get("familyProvince").getAsString()
                + family.get("familyCity").getAsString() + family.get("familyDistrict").getAsString());
    }

    @Test
    public void anInvitationSharedFromFamilyDetailIsAgreedByTheOtherUser() throws Exception {
        // Deleting the seeded invitation 4 leaves only the one sent here, so OWNER's pending count
        // of 1 below means this one.
        backend.state.delete("usermsgs", "userMsgId", 4);
        signIn(MEMBER);
        FamilyManageDetailActivity detail = openDetail(openManage(2), 0);
        ((EditText) detail.findViewById(R.id.family_detail_share_et)).setText(OWNER);
        // Shares 老家, row 0 for MEMBER, with the account whose sign-in number was entered.
        detail.findViewById(R.id.family_detail_share_btn).performClick();
        awaitToast("邀请已发送");

        // Signing in again replaces the saved token, so screens opened from here on load OWNER's
        // data.
        signIn(OWNER);
        FamilyManageActivity manage = openManage(1);
        ListView invitations = manage.findViewById(R.id.family_manage_msg);
        assertTrue(AppHost.await(() -> invitations.getCount() == 1));
        // The row text is built as the inviter's name, then invitation_content, then the family
        // name.
        assertEquals("家人" + manage.getString(R.string.invitation_content) + "老家", rowText(invitations, 0, R.id.invitatin_msg));
        // Draws row 0 through the adapter and clicks that row's agree button.
        invitations.getAdapter().getView(0, null, invitations).findViewById(R.id.invitation_item_agree).performClick();
        // After agreeing, both lists must refresh: the invitation goes and the shared family
        // joins.
        assertTrue(AppHost.await(() -> invitations.getCount() == 0 && names(manage).size() == 2));
        // OWNER's own family is listed first, then the newly shared 老家.
        assertEquals(List.of("我的家", "老家"), names(openManage(2)));
    }

    @Test
    public void aRefusedInvitationGoesAndNoFamilyIsAdded() throws Exception {
        signIn(OWNER);
        FamilyManageActivity manage = openManage(1);
        ListView invitations = manage.findViewById(R.id.family_manage_msg);
        // The one pending invitation here is the seeded message 4.
        assertTrue(AppHost.await(() -> invitations.getCount() == 1));
        invitations.getAdapter().getView(0, null, invitations).findViewById(R.id.invitation_item_refuse).performClick();
        assertTrue(AppHost.await(() -> invitations.getCount() == 0));
        // Refusing marks message 4 read instead of removing it, and no family is added.
        assertEquals(1, backend.state.find("usermsgs", "userMsgId", 4).get("readStatus").getAsInt());
        assertEquals(List.of("我的家"), names(openManage(1)));
    }

    @Test
    public void theOwnerRenamesTheFamilyAndAddsAndDeletesFloors() throws Exception {
        signIn(OWNER);
        // OWNER's only family, row 0, is 我的家 with familyId 1.
        FamilyManageDetailActivity detail = openDetail(openManage(1), 0);
        ((EditText) detail.findViewById(R.id.family_detail_name_et)).setText("新的家");
        detail.findViewById(R.id.family_detail_save).performClick();
        awaitToast(detail.getString(R.string.upload_data_success));
        // The rename is checked on a new manage screen, while the detail screen stays open for the
        // floor steps.
        assertEquals(List.of("新的家"), names(openManage(1)));

        ListView floors = detail.findViewById(R.id.family_detail_floor_lv);
        ((EditText) detail.findViewById(R.id.family_detail_floor_et)).setText("三楼");
        detail.findViewById(R.id.family_detail_floor_add).performClick();
        // Family 1 starts with two floors, so it has three after the add; the backend keeps them
        // as one string joined by semicolons.
        assertTrue(AppHost.await(() -> floors.getCount() == 3));
        assertEquals("一楼;二楼;三楼", floorsOf(1));

        // the second floor's delete icon, then the confirm: its rooms go with it
        floors.getAdapter().getView(1, null, floors).findViewById(R.id.floor_item_delete_iv).performClick();
        confirm();
        assertTrue(AppHost.await(() -> floors.getCount() == 2));
        // 三楼 moves up from row 2 to row 1.
        assertEquals("三楼", rowText(floors, 1, R.id.floor_item_floor_name));
        assertEquals("一楼;三楼", floorsOf(1));
        // Checks the backend side: family 1 keeps exactly one house.
        assertEquals(1, backend.state.where("houses", "familyId", 1).size());
        // A newly opened detail screen loads its floors from the backend, so this shows the delete
        // was stored and not only removed from the adapter.
        ListView reloaded = openDetail(openManage(1), 0).findViewById(R.id.family_detail_floor_lv);
        assertEquals(2, reloaded.getCount());
    }

    @Test
    public void theOwnerRemovesAMemberAndAnUnknownNumberGetsTheServersMessage() throws Exception {
        signIn(OWNER);
        FamilyManageDetailActivity detail = openDetail(openManage(1), 0);
        ListView members = detail.findViewById(R.id.family_detail_user_lv);
        // Two members: OWNER as 管理员 in row 0 and MEMBER in row 1.
        assertTrue(AppHost.await(() -> members.getCount() == 2));
        assertEquals("演示用户", rowText(members, 0, R.id.family_user_item_name));
        assertEquals("管理员", rowText(members, 0, R.id.family_user_item_type));

        ((EditText) detail.findViewById(R.id.family_detail_share_et)).setText("13999999999");
        // The number has no account, so the toast must carry the server's message after the 邀请失败：
        // prefix.
        detail.findViewById(R.id.family_detail_share_btn).performClick();
        awaitToast("邀请失败：用户不存在");

        // Tapping the admin row is refused with a toast, and no confirm is pressed.
        shadowOf(members).performItemClick(0);
        awaitToast("不能移除管理员");
        // Removing MEMBER in row 1 needs the confirm first.
        shadowOf(members).performItemClick(1);
        confirm();
        assertTrue(AppHost.await(() -> members.getCount() == 1));
        // No membership row links user 2 to family 1 any more.
        assertTrue(backend.state.where("familyMembers", "userId", 2).stream().noneMatch(m -> m.get("familyId").getAsInt() == 1));
        signIn(MEMBER);
        // From MEMBER's side only its own 老家 is left.
        assertEquals(List.of("老家"), names(openManage(1)));
    }

    @Test
    public void aMemberQuitsTheFamilyAndTheLastFamilyIsKept() throws Exception {
        signIn(MEMBER);
        // Row 1 is the shared 我的家, and the button reads 退出家庭 for a user who doesn't own it.
        leave(1, "退出家庭");
        FamilyManageActivity manage = openManage(1);
        assertEquals(List.of("老家"), names(manage));

        FamilyManageDetailActivity last = openDetail(manage, 0);
        // No confirm is pressed here: the toast alone must appear, and family 2 must remain in the
        // backend.
        last.findViewById(R.id.family_detail_delete_btn).performClick();
        awaitToast("至少需要保留一个家庭");
        assertEquals(1, backend.state.where("families", "familyId", 2).size());
    }

    @Test
    public void theOwnerDeletesTheFamily() throws Exception {
        signIn(MEMBER);
        // Row 0 is MEMBER's own 老家, so the same button reads 删除家庭.
        leave(0, "删除家庭");
        assertEquals(List.of("我的家"), names(openManage(1)));
        // The family row itself is gone, not only the membership.
        assertNull(backend.state.find("families", "familyId", 2));
    }

    @Test
    public void switchingFamilyMakesItTheDefaultAndTheHomePageShowsItsDevices() throws Exception {
        signIn(MEMBER);
        // The controller is kept so the home screen can be taken through its lifecycle later.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Home opens on 老家 with an empty device grid; the label ends in " >".
        assertTrue(AppHost.await(() -> "老家 >".equals(text(main, R.id.main_family_tv)) && devices(main) == 0));

        main.findViewById(R.id.main_family_tv).performClick();
        ChangeFamilyActivity change = (ChangeFamilyActivity) open(started(main, ChangeFamilyActivity.class));
        ListView list = change.findViewById(R.id.change_family_list);
        assertTrue(AppHost.await(() -> list.getCount() == 2));
        assertEquals("老家", rowText(list, 0, R.id.change_family_item_name));
        assertEquals("我的家", rowText(list, 1, R.id.change_family_item_name));
        // Choosing row 1, 我的家, sets the default family id to 1 straight away.
        shadowOf(list).performItemClick(1);
        assertEquals(1, change.getDefaultFamilyId());

        // Takes home from pause through to resume, as returning from the switch screen would;
        // after that it must show 我的家 with its seven devices.
        home.pause().stop().restart().start().resume();
        assertTrue(AppHost.await(() -> "我的家 >".equals(text(main, R.id.main_family_tv)) && devices(main) == 7));
    }

    /* ---------- helpers ---------- */

    /** A new family-management screen, once it lists the given number of families. */
    private static FamilyManageActivity openManage(int families) throws Exception {
        // The count wait also covers the asynchronous load; a wrong count fails the assert once
        // await gives up.
        FamilyManageActivity manage = Robolectric.buildActivity(FamilyManageActivity.class).setup().get();
        assertTrue(AppHost.await(() -> names(manage).size() == families));
        return manage;
    }

    private static List<String> names(FamilyManageActivity manage) {
        // The manage screen's rows use the change_family_item_name id, so each name is read
        // through rowText.
        ListView list = manage.findViewById(R.id.family_manage_family);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(rowText(list, i, R.id.change_family_item_name));
        }
        return names;
    }

    /** Taps a family of the management screen and opens its detail screen. */
    private static FamilyManageDetailActivity openDetail(FamilyManageActivity manage, int position) throws Exception {
        // The manage screen answers the item click by starting the detail screen, which started
        // then picks up.
        shadowOf((ListView) manage.findViewById(R.id.family_manage_family)).performItemClick(position);
        // open builds the activity from that intent, extras included.
        return (FamilyManageDetailActivity) open(started(manage, FamilyManageDetailActivity.class));
    }

    /** Quits or deletes the signed-in member's family at the position of its two, through the detail screen's button. */
    private static void leave(int position, String button) throws Exception {
        // Expects the signed-in user to have exactly two families.
        FamilyManageDetailActivity detail = openDetail(openManage(2), position);
        // The same button quits or deletes, so its label is checked before pressing it.
        assertEquals(button, text(detail, R.id.family_detail_delete_btn));
        detail.findViewById(R.id.family_detail_delete_btn).performClick();
        confirm();
        // The step counts as done once the detail screen is finishing.
        assertTrue(AppHost.await(detail::isFinishing));
    }

    private static void confirm() {
        // Takes the most recent alert dialog; with none shown it is null and the next line throws.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String floorsOf(int familyId) {
        // Reads the raw floors string of the family's row in backend state.
        return backend.state.find("families", "familyId", familyId).get("floors").getAsString();
    }

    /** The number of devices on the home page's device grid. */
    private static int devices(MainActivity main) {
        GridView grid = main.findViewById(R.id.main_device_grid);
        // Returns -1 while the grid is missing, so a wait for 0 devices cannot pass before the
        // grid exists.
        return grid == null ? -1 : grid.getCount();
    }
}
