package com.smarthome.ys.smarthomeapp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's host does for it here: starts the backend stand-in in its seeded state (pointing the app's server
 * settings at it) and hands the paho MqttService's binder to the app's bindService, which Robolectric does not do itself.
 */
public class AppHost {
    private static ServiceController<MqttService> mqtt;

    public static Backend start() {
        Backend backend = Backend.get();
        backend.reset();
        if (mqtt != null) {
            mqtt.destroy(); // the last test's MQTT clients disconnect with its service, so no result reaches its screens
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MqttService.class);
        mqtt = Robolectric.buildService(MqttService.class, intent).create();
        MqttService service = mqtt.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(intent));
        return backend;
    }

    /** Runs the main looper until the condition holds (background answers arrive), at most 10 s. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        return await(condition, 10000);
    }

    public static boolean await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
