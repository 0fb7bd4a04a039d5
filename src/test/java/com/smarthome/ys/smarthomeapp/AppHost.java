package com.smarthome.ys.smarthomeapp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Gateway;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's host does for it here: starts the backend stand-in in its seeded state (pointing the app's server
 * settings at it) and hands the paho MqttService's binder to the app's bindService, which Robolectric does not do itself.
 */
public class AppHost {
    private static ServiceController<MqttService> mqtt;

    public static Backend start() {
        Backend backend = Backend.get();
        // Every test starts from the same seeded backend state.
        backend.reset();
        if (mqtt != null) {
            mqtt.destroy(); // the last test's MQTT clients disconnect with its service, so no result reaches its screens
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MqttService.class);
        // The service is only created. Binding goes through the binder registered below.
        mqtt = Robolectric.buildService(MqttService.class, intent).create();
        MqttService service = mqtt.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(intent));
        return backend;
    }

    /**
     * The LAN, for what needs it: the gateway stand-in with the given serial, and the device on Wi-Fi at 127.0.0.1, so
     * that its broadcast to 127.0.0.255 stays on this machine. Stop the gateway at the end.
     */
    public static Gateway lan(Backend backend, String sn) {
        Gateway gateway = Gateway.start(backend, sn);
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        // The network is made to report WIFI by its type name as well as by its connection state.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // Sticky, so receivers registered after this call still get the connectivity change.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return gateway;
    }

    /** Runs the main looper until the condition holds (background answers arrive), at most 10 s. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        return await(condition, 10000);
    }

    public static boolean await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // Returns false at the deadline instead of throwing; callers assert on the result. At 10 s
        // with 20 ms sleeps, that is about 500 rounds at most.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Runs callbacks that background threads have posted to the main thread, so their
            // results reach the views before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // Gives background threads time to progress between rounds.
            Thread.sleep(20);
        }
        return false;
    }
}
