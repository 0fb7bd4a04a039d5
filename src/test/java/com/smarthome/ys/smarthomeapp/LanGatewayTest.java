/*
 * Drives the app's real screens under Robolectric against a Backend from AppHost and a Gateway on
 * the simulated LAN. It checks that UDP discovery fills BaseActivity.netUdpMap, that device
 * commands go to the gateway while enableUDP holds, and that they fall back to the backend when
 * the Wi-Fi drops or the gateway stops. It also checks that a new gateway is handed the home Wi-Fi
 * and registered. Each test creates its gateway before signIn, because signIn with onLan waits on
 * gateway.sn. Every activity built through run is recorded so tearDown can detach its MQTT
 * callback and reset the static UDP state that BaseActivity shares across tests.
 */
package com.smarthome.ys.smarthomeapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.DeviceAddFinishActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.DeviceAddProgressActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.NetDeviceWifiConnectionActivity;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The LAN gateway jobs through the app's real screens, against the backend and gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LanGatewayTest {
    /**
     * Every activity built by run, kept so tearDown can clear their MQTT callbacks once the test
     * ends.
     */
    private final List<BaseActivity> screens = new ArrayList<>();
    private Backend backend;
    /**
     * Set by each test rather than setUp; tearDown calls stop on it unconditionally, so every test
     * must assign it.
     */
    private Gateway gateway;

    @Before
    public void setUp() {
        backend = AppHost.start();
        // Granted before any screen is built, so the screens find both location permissions
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        gateway.stop();
        // the next tests' screens alone take their results, and their device has no gateway on its LAN
        for (BaseActivity screen : screens) {
            // Only screens whose MQTT manager was created have a callback to detach.
            if (screen.mqttManager != null) {
                screen.mqttManager.setMqttDataCallBack(null);
            }
        }
        // enableUDP and netUdpMap are static on BaseActivity and outlive the test's activities, so
        // one test's discovered gateway would otherwise route the next test's commands.
        BaseActivity.enableUDP = false;
        BaseActivity.netUdpMap.clear();
    }

    @Test
    public void signedInOnWifiTheHomePageMapsTheFoundGatewayToItsDevice() throws Exception {
        // The gateway is started before sign-in so discovery can find it while the home page
        // loads.
        gateway = AppHost.lan(backend, "GW0001");
        signIn(true);
        // Discovery answers asynchronously, so the map is polled until the entry appears instead
        // of being read at once.
        assertTrue(AppHost.await(() -> BaseActivity.netUdpMap.containsKey("1")));
        assertEquals(Gateway.IP, BaseActivity.netUdpMap.get("1"));
        assertTrue(BaseActivity.enableUDP);
        assertEquals("GW0001", BaseActivity.udpSn);

        // off the Wi-Fi, commands go through the backend again
        Application app = RuntimeEnvironment.getApplication();
        // The Wi-Fi NetworkInfo is changed in place, then CONNECTIVITY_ACTION is broadcast so the
        // app re-checks the network and turns enableUDP off.
        NetworkInfo wifi = app.getSystemService(ConnectivityManager.class).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.await(() -> !BaseActivity.enableUDP));

        // an older device with no mobile radio finds it again when the Wi-Fi is back
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        // With SDK_INT forced to KITKAT and no mobile NetworkInfo at all, this reconnect exercises
        // a device that reports only Wi-Fi.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.await(() -> BaseActivity.enableUDP));
    }

    @Test
    public void lightAndCurtainOnTheirScreensGoOverTcpAndShowTheResult() throws Exception {
        gateway = AppHost.lan(backend, "GW0001");
        // The home page opens only after discovery, so the detail screens' commands take the LAN
        // route.
        MainActivity main = signIn(true);
        // In the seed data, device 5 opens the light detail screen and device 4 the curtain
        // screen, as the view ids read from them show.
        Activity light = openFromHome(main, 5);
        light.findViewById(R.id.light_detail_switch).performClick();
        TextView status = light.findViewById(R.id.ligth_detail_cur_status);
        // Waits for both the status text and the toast, because the gateway's answer arrives on
        // another thread.
        assertTrue(AppHost.await(() -> "关闭".equals(status.getText().toString()) && ShadowToast.showedToast("命令下发成功")));
        // Besides the screen, the backend's record of executor 4 must also read curStatus 0.
        assertEquals(0, executorStatus(4));

        Activity curtain = openFromHome(main, 4);
        SeekBar position = curtain.findViewById(R.id.curtain_detail_change_seek);
        curtain.findViewById(R.id.curtain_detail_open).performClick();
        assertTrue(AppHost.await(() -> position.getProgress() == 100));
        // received holds every code in arrival order, so this compares the whole sequence and any
        // extra packet fails the test.
        assertEquals(Arrays.asList("998", "004", "004"), gateway.received);
    }

    @Test
    public void withTheGatewayGoneTheNextCommandGoesThroughTheBackend() throws Exception {
        gateway = AppHost.lan(backend, "GW0001");
        Activity curtain = openFromHome(signIn(true), 4);
        // Stopped only after the curtain screen is open, so the first tap still targets the LAN
        // and its failure is what turns enableUDP off.
        gateway.stop();
        curtain.findViewById(R.id.curtain_detail_open).performClick();
        assertTrue(AppHost.await(() -> !BaseActivity.enableUDP));

        // With enableUDP now false, the second tap goes through the backend, which moves the
        // curtain to 100 and updates executor 3.
        curtain.findViewById(R.id.curtain_detail_open).performClick();
        SeekBar position = curtain.findViewById(R.id.curtain_detail_change_seek);
        assertTrue(AppHost.await(() -> position.getProgress() == 100 && ShadowToast.showedToast("命令下发成功")));
        assertEquals(100, executorStatus(3));
    }

    @Test
    public void newGatewayTakesTheWifiOverItsHotspotAndTheBackendRegistersIt() throws Exception {
        // Gateway.start is used instead of AppHost.lan because the gateway is new to the home;
        // signIn(false) therefore skips waiting for discovery.
        gateway = Gateway.start(backend, "GW0002");
        signIn(false);
        // location on, as the app asks at sign-in, by GPS alone (the network's location off)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // what NetDeviceWifiConnectionActivity hands on: the new gateway of the home page's family and the home Wi-Fi
        Userdevice device = new Userdevice();
        // Family 1 is the home page's family; device type 1 with this name is the new gateway
        // being added.
        device.setFamilyId(1);
        device.setDeviceType(1);
        device.setUserDeviceName("智能网关");
        UserDeviceDetail detail = new UserDeviceDetail();
        detail.setUserdevice(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceAddProgressActivity.class)
                .putExtra(NetDeviceWifiConnectionActivity.DEVICE, detail).putExtra("wifi", "home").putExtra("pass", "secret123");
        Activity progress = run(DeviceAddProgressActivity.class, intent);
        Object circle = progress.findViewById(R.id.device_add_progress);
        // the last step shows 2 s (of the app's clock) after the backend's answer
        assertTrue(AppHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return (int) ReflectionHelpers.getField(circle, "percent") == 100;
        }, 20000));
        // The gateway must have seen exactly these two codes, in this order.
        assertEquals(Arrays.asList("800", "801"), gateway.received);

        progress.findViewById(R.id.device_add_progress_next_step).performClick();
        // The next-step button starts DeviceAddFinishActivity, carrying the device the backend
        // registered.
        Intent finish = shadowOf(progress).getNextStartedActivity();
        assertEquals(DeviceAddFinishActivity.class.getName(), finish.getComponent().getClassName());
        Userdevice added = ((UserDeviceDetail) finish.getSerializableExtra(DeviceAddProgressActivity.INTENT_KEY_DEVICE)).getUserdevice();
        // The registered device carries the gateway's own serial as productCode and stays in
        // family 1.
        assertEquals("GW0002", added.getProductCode());
        assertEquals(1, added.getFamilyId().intValue());
    }

    /* ---------- helpers ---------- */

    /** Signs in as the seed user and opens the home page, on the LAN once discovery found the gateway. */
    private MainActivity signIn(boolean onLan) throws Exception {
        // Signs in the seed owner; with onLan the home page is built only after discovery has
        // mapped the gateway's serial, so its first requests already see the LAN.
        Intent intent = MeTabJobsTest.signIn(MeTabJobsTest.OWNER);
        assertTrue(!onLan || AppHost.await(() -> BaseActivity.netUdpMap.containsKey(gateway.sn)));
        MainActivity main = run(MainActivity.class, intent);
        // The grid exists only after the home page's data has loaded.
        assertTrue(AppHost.await(() -> main.findViewById(R.id.main_device_grid) != null));
        return main;
    }

    /** Taps the device in the home page's grid and runs the detail screen it starts, once its MQTT client takes results. */
    private Activity openFromHome(MainActivity main, int deviceId) throws Exception {
        GridView grid = main.findViewById(R.id.main_device_grid);
        // Clicks each row whose device id matches; if none matches, nothing starts and
        // getNextStartedActivity returns null, failing below.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((UserDeviceDetail) grid.getAdapter().getItem(i)).getUserdevice().getUserDeviceId() == deviceId) {
                grid.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started class is looked up by name and must be a BaseActivity subclass, so run can
        // record it for tearDown.
        BaseActivity screen = run(Class.forName(intent.getComponent().getClassName()).asSubclass(BaseActivity.class), intent);
        // The screen counts as ready only once the backend lists this client id as a subscriber of
        // app_getData_1, so no result is published before it listens.
        String client = ReflectionHelpers.getField(screen.mqttManager, "clientId");
        assertTrue(AppHost.await(() -> backend.subscribers("app_getData_1").contains(client)));
        return screen;
    }

    private <T extends BaseActivity> T run(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible before it is
        // returned.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        screens.add(screen);
        return screen;
    }

    private int executorStatus(int executorId) {
        // Locks on the backend so its state is not read while the backend's own threads are
        // writing it.
        synchronized (backend) {
            return backend.state.find("executors", "executorId", executorId).get("curStatus").getAsInt();
        }
    }
}
