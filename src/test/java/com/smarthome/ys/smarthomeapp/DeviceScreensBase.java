package com.smarthome.ys.smarthomeapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smarthome.ys.smarthomeapp.activity.DeviceSettingActivity;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.utils.MqttDataCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device screens' tests share: a signed-in user of the seed's family, the screens started as the home grid
 * (and a detail screen's gear) starts them, and the fingers and looks that drive and read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public abstract class DeviceScreensBase {
    static final int FAMILY = 1, GATEWAY = 1, WINDOW = 2, CAMERA = 3, CURTAIN = 4, LIGHT = 5, ELECTRIC = 6, RAIN = 7;

    private final List<ActivityController<?>> screens = new ArrayList<>();
    Backend backend;
    /** The signed-in user's token, for calls the tests make to the backend themselves. */
    String token;

    @Before
    public void signIn() throws Exception {
        backend = AppHost.start();
        MeTabJobsTest.signIn(MeTabJobsTest.OWNER);
        Application app = RuntimeEnvironment.getApplication();
        // Reads what sign-in stored. If userInfo were missing, fromJson("") would give null and
        // getToken would throw.
        token = new Gson().fromJson(app.getSharedPreferences("UserObj", Context.MODE_PRIVATE).getString("userInfo", ""), User.class).getToken();
        // the home page keeps the family it shows
        app.getSharedPreferences("UserObj", Context.MODE_PRIVATE).edit().putInt("familyId", FAMILY).commit();
    }

    /** Closes the screens (and so their MQTT clients), which would otherwise get the next test's results. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
    }

    /**
     * Starts a detail screen as the home grid does (settings as a detail screen's gear does), with the device's detail
     * as the backend gives it; waits for its MQTT client.
     */
    <T extends Activity> ActivityController<T> open(Class<T> screen, int deviceId) throws Exception {
        // Counted before the screen starts, so awaitMqtt waits for this screen's own subscription
        // and not one that a screen already open made.
        int subscribes = backend.subscribers("app_getData_" + FAMILY).size();
        UserDeviceDetail detail = detail(deviceId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("deviceInfo", detail);
        // Settings reads the detail and the device type under its own keys, as well as under
        // "deviceInfo".
        if (screen == DeviceSettingActivity.class) {
            intent.putExtra(DeviceSettingActivity.INTENT_KEY, detail)
                    .putExtra(DeviceSettingActivity.INTENT_TYPE_KEY, detail.getUserdevice().getDeviceType());
        }
        ActivityController<T> controller = show(screen, intent);
        // Only screens that take MQTT data subscribe. Waiting on any other screen would run out
        // and fail the assert.
        if (MqttDataCallBack.class.isAssignableFrom(screen)) {
            awaitMqtt(subscribes);
        }
        return controller;
    }

    <T extends Activity> ActivityController<T> show(Class<T> screen, Intent intent) {
        // setup() runs the screen up to resumed and visible. Each screen is recorded so
        // closeScreens ends it after the test.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /** Waits until a screen's MQTT client has subscribed to the family's results and its connection has settled. */
    void awaitMqtt(int subscribesBefore) throws Exception {
        // A latest wake lock that is still held counts as unsettled. No wake lock at all, or a
        // released one, counts as settled.
        assertTrue(AppHost.await(() -> backend.subscribers("app_getData_" + FAMILY).size() > subscribesBefore
                && (ShadowPowerManager.getLatestWakeLock() == null || !ShadowPowerManager.getLatestWakeLock().isHeld())));
    }

    private UserDeviceDetail detail(int deviceId) throws Exception {
        // Needs the smarthome.server property set; without it the URL would begin with "null".
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("smarthome.server")
                + "/api/userDevice/getDetail?deviceId=" + deviceId)).header("auth-token", token).build();
        String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
        // Dates in the detail come as e.g. "2024-06-01 08:00:00", and this format must match for
        // Gson to read them.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(data, UserDeviceDetail.class);
    }

    /** The device's row in the backend. */
    JsonObject userdevice(int deviceId) {
        // A copy, so a test can change it (for example to give it a new id) without changing the
        // backend's row.
        return backend.state.find("userdevices", "userDeviceId", deviceId).deepCopy();
    }

    int curStatus(int executorId) {
        return backend.state.find("executors", "executorId", executorId).get("curStatus").getAsInt();
    }

    /** The activity's next started intent as the system hands it on: its extras copied through a parcel. */
    static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewound to the start before the intent is read back.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The list's row at the position, as the list shows it now. */
    static View row(ListView list, int position) {
        // Lays the rows out from the adapter's current data; without it getChildAt can return an
        // old row or null.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int image(View parent, int id) {
        return image((ImageView) parent.findViewById(id));
    }

    static int image(ImageView view) {
        // The drawable's source resource id, so tests can compare it with R ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static int background(View parent, int id) {
        return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Whether the camera SDK stand-in logged a line starting so (EZOpenSDK.showSDKLog on). */
    static boolean cameraLogged(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EZOpenSDK")) {
            // Matched by prefix, so the arguments after the call name need not be known in full.
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    static void tap(View view) {
        // A down and up at one point near the top-left corner, read as a click by views that
        // handle touch.
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
