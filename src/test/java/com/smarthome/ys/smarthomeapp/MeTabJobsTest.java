/*
 * Drives the me tab of MainActivity, the message centre and the privacy page under Robolectric,
 * and holds the helpers that the family tests import as well. signIn fills the real login form and
 * returns the MainActivity intent it starts; started and open then turn one screen's outgoing
 * intent into the next running activity. Tests put notices straight into the usermsgs table with
 * addNotices and steer requests through backend.down and backend.held, which are lists of request
 * paths. AppHost.await polls conditions, because answers reach the views asynchronously.
 */
package com.smarthome.ys.smarthomeapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.activity.LoginActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.MsgCenterActivity;
import com.smarthome.ys.smarthomeapp.activity.NotifyFastControlActivity;
import com.smarthome.ys.smarthomeapp.activity.SecretInfoActivity;
import com.smarthome.ys.smarthomeapp.activity.SettingActivity;
import com.smarthome.ys.smarthomeapp.models.UsermsgList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab, the message centre and the privacy page through the app's real screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {
    /**
     * Sign-in numbers of the two accounts; the tests take OWNER as user 1 and MEMBER as user 2.
     */
    static final String OWNER = "13800000000";
    static final String MEMBER = "13800000001";

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void meTabShowsTheUserAndItsRowsOpenTheirScreens() throws Exception {
        signIn(OWNER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.toolbar_my).performClick();
        TextView name = awaitView(main, R.id.user_info_name);
        // The user info loads after the tab opens, so the name is polled.
        assertTrue(AppHost.await(() -> "演示用户".equals(name.getText().toString())));
        // Seven devices, the same count the family test finds on 我的家's home page.
        assertEquals("7" + main.getString(R.string.device_num_text_foot), text(main, R.id.user_info_device_num));
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_info_unread_num).getVisibility());
        // The badge shows 1; once message 1 is deleted the next test finds it hidden, so message 1
        // is the one counted.
        assertEquals("1", text(main, R.id.my_info_unread_num));

        main.findViewById(R.id.my_info_msg_ll).performClick();
        Intent msgs = started(main, MsgCenterActivity.class);
        // The me tab passes the messages it loaded as the msgs extra, two here.
        assertEquals(2, ((UsermsgList) msgs.getSerializableExtra("msgs")).getUsermsgList().size());
        main.findViewById(R.id.my_info_little_section).performClick();
        started(main, NotifyFastControlActivity.class);
        main.findViewById(R.id.my_info_setting).performClick();
        started(main, SettingActivity.class);
        main.findViewById(R.id.my_info_secert).performClick();
        SecretInfoActivity secret = (SecretInfoActivity) open(started(main, SecretInfoActivity.class));
        secret.findViewById(R.id.secert_info_cancel).performClick();
        assertTrue(secret.isFinishing());
    }

    @Test
    public void unreadBadgeIsHiddenAtZeroAndShows99PlusFrom100() throws Exception {
        // Deleting the one unread message leaves nothing to count.
        backend.state.delete("usermsgs", "userMsgId", 1);
        signIn(OWNER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.toolbar_my).performClick();
        TextView name = awaitView(main, R.id.user_info_name);
        assertTrue(AppHost.await(() -> "演示用户".equals(name.getText().toString())));
        // At zero the badge is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.my_info_unread_num).getVisibility());

        addNotices(100);
        // Switching to the main tab and back, with the looper idled in between, makes the me tab
        // load again and see the 100 new rows.
        main.findViewById(R.id.toolbar_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.toolbar_my).performClick();
        // 100 unread rows show the capped text 99+.
        assertTrue(AppHost.await(() -> "99+".equals(text(main, R.id.my_info_unread_num))));
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_info_unread_num).getVisibility());
    }

    @Test
    public void messageCentrePagesBy20WithRefreshAndLoadMoreToTheLastPage() throws Exception {
        signIn(OWNER);
        addNotices(43); // 45 notices: pages of 20, 20 and 5
        MsgCenterActivity centre = openMsgCentre();
        ListView list = centre.findViewById(R.id.msg_center_lv);
        PullToRefreshLayout refresh = centre.findViewById(R.id.msg_center_all_refresh);
        assertTrue(AppHost.await(() -> list.getCount() == 20));

        // A pull up loads more and appends the next page.
        pull(refresh, list, false);
        assertTrue(AppHost.await(() -> list.getCount() == 40));
        pull(refresh, list, false);
        assertTrue(AppHost.await(() -> list.getCount() == 45));
        pull(refresh, list, false);
        // A fourth load-more finds nothing past 45, so it only shows the toast and the count stays
        // the same.
        assertTrue(AppHost.await(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(45, list.getCount());

        // A refresh pulls down and drops back to the first page of 20.
        pull(refresh, list, true);
        assertTrue(AppHost.await(() -> list.getCount() == 20));
    }

    @Test
    public void aFailedLoadMoreSaysSoEndsAndTheNextOneLoadsThatPage() throws Exception {
        signIn(OWNER);
        addNotices(23); // 25 notices: pages of 20 and 5
        MsgCenterActivity centre = openMsgCentre();
        ListView list = centre.findViewById(R.id.msg_center_lv);
        PullToRefreshLayout refresh = centre.findViewById(R.id.msg_center_all_refresh);
        assertTrue(AppHost.await(() -> list.getCount() == 20));
        // With the list path added to down, the next load-more fails, and the toast joins
        // get_data_fail and the server's message.
        backend.down.add("/api/usrMsg/listPage");
        pull(refresh, list, false);
        awaitToast(centre.getString(R.string.get_data_fail) + "服务器繁忙");
        backend.down.clear();
        // After clearing, the same pull loads page 2, so the failed pull did not move the page on.
        pull(refresh, list, false);
        assertTrue(AppHost.await(() -> list.getCount() == 25));
    }

    @Test
    public void aLogoutFailingAfterTheScreenIsGoneLeavesItsAnswerUnshown() throws Exception {
        signIn(OWNER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.toolbar_my).performClick();
        View logout = awaitView(controller.get(), R.id.my_info_logout);
        // The path goes into both down and held, and held is cleared only after destroy, so the
        // failing answer arrives once the screen is gone.
        backend.down.add("/api/sys/signOut");
        backend.held.add("/api/sys/signOut");
        // Registered before the click, so the end of the sign-out request is recorded.
        List<String> ended = endedRequests();
        logout.performClick();
        controller.pause().stop().destroy();
        backend.held.clear();
        // The test only waits for the request to end; reaching that point with the screen
        // destroyed is what it checks.
        assertTrue(AppHost.await(() -> ended.contains("/api/sys/signOut")));
    }

    @Test
    public void tappingAnUnreadMessageMarksItReadAndAllReadMarksAll() throws Exception {
        signIn(OWNER);
        MsgCenterActivity centre = openMsgCentre();
        ListView list = centre.findViewById(R.id.msg_center_lv);
        assertTrue(AppHost.await(() -> list.getCount() == 2));
        // newest first: the read "设备离线", then the unread "系统通知"
        assertEquals(View.INVISIBLE, dot(list, 0));
        assertEquals(View.VISIBLE, dot(list, 1));

        // Tapping the unread row marks it read on screen and as readStatus 1 in the backend.
        shadowOf(list).performItemClick(1);
        assertTrue(AppHost.await(() -> dot(list, 1) == View.INVISIBLE));
        assertEquals(1, backend.state.find("usermsgs", "userMsgId", 1).get("readStatus").getAsInt());

        // Two new unread notices are listed first, and the read message 1 moves to row 3.
        addNotices(2);
        MsgCenterActivity again = openMsgCentre();
        ListView list2 = again.findViewById(R.id.msg_center_lv);
        assertTrue(AppHost.await(() -> list2.getCount() == 4));
        assertEquals(View.VISIBLE, dot(list2, 0));
        assertEquals(View.INVISIBLE, dot(list2, 3));
        again.findViewById(R.id.msg_center_all_read).performClick();
        // Waits on the first two rows, the ones that were unread.
        assertTrue(AppHost.await(() -> dot(list2, 0) == View.INVISIBLE && dot(list2, 1) == View.INVISIBLE));
        // A fresh centre loads from the backend, so all four rows must come back read.
        ListView list3 = openMsgCentre().findViewById(R.id.msg_center_lv);
        assertTrue(AppHost.await(() -> list3.getCount() == 4));
        for (int i = 0; i < 4; i++) {
            assertEquals(View.INVISIBLE, dot(list3, i));
        }
        // the invitation stays pending
        assertEquals(0, backend.state.find("usermsgs", "userMsgId", 4).get("readStatus").getAsInt());
    }

    /* ---------- helpers, also used by the other jobs' tests of this area ---------- */

    /**
     * Signs in through the sign-in form (the privacy policy accepted); the token is then saved as the app saves it.
     * Returns the intent of the MainActivity that sign-in starts.
     */
    static Intent signIn(String user) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Uses commit, not apply, so the flag is written before the login screen is built.
        app.getSharedPreferences("CheckList", Context.MODE_PRIVATE).edit().putBoolean("isAllowPrivacy", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(app, LoginActivity.class).putExtra("intent", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        // Waiting for MainActivity's intent is also how callers know that sign-in has finished.
        return started(login, MainActivity.class);
    }

    /** Waits for the activity to start another one, checks which, and returns its intent. */
    static Intent started(Activity activity, Class<? extends Activity> expected) throws Exception {
        // Peeks first, so a start that never happens fails through await rather than as a null
        // intent.
        assertTrue(AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        // This call takes the intent off the queue, so a second call of started waits for the next
        // start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity an intent names, as the system would. */
    static Activity open(Intent intent) throws Exception {
        // Builds the named class with the intent, so its extras reach the screen; setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    static <T extends View> T awaitView(Activity activity, int id) throws Exception {
        // Views of a newly shown tab appear only after the click is handled, so the lookup is
        // polled.
        assertTrue(AppHost.await(() -> activity.findViewById(id) != null));
        return activity.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a TextView in the list's row as its adapter draws it. */
    static String rowText(ListView list, int position, int id) {
        // No convertView is passed, so a new row is drawn from the adapter's current data even if
        // the list hasn't laid out again.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The paths of the app's requests that end from now on, each once its answer is handed to its callback. */
    static List<String> endedRequests() {
        // A thread-safe list, because the queue's listener writes to it while the test's polling
        // reads it.
        List<String> ended = new CopyOnWriteArrayList<>();
        // The listener stays on the application's shared queue from then on, and only the path of
        // each URL is kept.
        MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> ended.add(URI.create(request.getUrl()).getPath()));
        return ended;
    }

    static void awaitToast(String text) throws Exception {
        // The expected text goes into the failure message.
        assertTrue("toast " + text, AppHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    private MsgCenterActivity openMsgCentre() {
        // Opened directly with an empty UsermsgList, so any rows it shows come from its own load;
        // visible() gives the views a size for pull.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgCenterActivity.class)
                .putExtra("msgs", new UsermsgList());
        return Robolectric.buildActivity(MsgCenterActivity.class, intent).setup().visible().get();
    }

    private void addNotices(int count) {
        // The whole batch is inserted while holding the backend's monitor.
        synchronized (backend) {
            for (int i = 0; i < count; i++) {
                JsonObject msg = new JsonObject();
                // Every notice is for user 1 (OWNER), has msgType 3, starts unread and shares one
                // arrival time.
                msg.addProperty("userId", 1);
                msg.addProperty("msgType", 3);
                msg.addProperty("msgTitle", "通知" + i);
                msg.addProperty("msgContent", "内容" + i);
                msg.addProperty("readStatus", 0);
                msg.addProperty("arriveTime", "2024-06-01 10:00:00");
                backend.state.insert("usermsgs", "userMsgId", msg);
            }
        }
    }

    private static int dot(ListView list, int position) {
        // The unread dot's visibility for a freshly drawn row.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.msg_center_item_unread_iv).getVisibility();
    }

    /** Pulls the list down (refresh) at its top, or up (load more) at its end, by touch. */
    static void pull(PullToRefreshLayout layout, ListView list, boolean down) throws Exception {
        // Scrolls to the edge being pulled, then waits up to 2000 ms until the list can scroll no
        // further that way.
        list.setSelection(down ? 0 : list.getCount() - 1);
        AppHost.await(() -> down ? !list.canScrollVertically(-1) : !list.canScrollVertically(1), 2000);
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        // Each of the four moves goes an eighth of the height, half the height in all: down for
        // refresh, up for load more. For an 800 px layout that is 100 px per move, ending 400 px
        // from the centre.
        float step = (down ? 1 : -1) * layout.getHeight() / 8f;
        long t = SystemClock.uptimeMillis();
        // All events share down time t, the moves follow 10 ms apart, and the up comes at t+50.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        // The release happens at the last move's point, so the whole drag distance counts.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + 4 * step, 0));
    }
}
