/*
 * Walks the app's device-add flows under Robolectric, from the home page's add button through
 * every screen: a gateway set up over Wi-Fi and its hotspot, sub-devices bound under a gateway,
 * and cameras by smart config, sound wave or AP. Each step runs the Intent that the previous
 * screen started (next, nextController), checks what that screen handed on, and ends on the finish
 * screen and the home grid (finish, assertShows), with the backend's tables read back at the end.
 * The phone's side comes from Robolectric shadows: wifiAround sets the scan results, onWifi the
 * joined network, and locationOn the location permission and provider. Gateway tests start a
 * backend.Gateway that records what it receives, and stopGateway stops it after each test.
 */
package com.smarthome.ys.smarthomeapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.smarthome.ys.smarthomeapp.activity.DeviceSettingActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.CameraDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.CameraBindProgressActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.CameraInitActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.CameraResetActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.CameraSnCodeActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.CameraWifiActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.DeviceAddActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.DeviceAddFinishActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.DeviceAddProgressActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.DeviceBindNetActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.DeviceControlSelectActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.DeviceResetActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.LightLinesActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.NetDeviceResetActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.NetDeviceWifiActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.NetDeviceWifiConnectionActivity;
import com.smarthome.ys.smarthomeapp.activity.deviceadd.TypeSearchActivity;
import com.smarthome.ys.smarthomeapp.models.DeviceModeDetail;
import com.smarthome.ys.smarthomeapp.models.Devicetype;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.yingshiyun.CameraInitModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding gateways, sub-devices and cameras, from the home page's add button through the real screens, against the stand-ins. */
public class DeviceAddJobsTest extends DeviceScreensBase {
    /**
     * Set only by the tests that start a gateway, and stopped after each test by stopGateway.
     */
    private Gateway gateway;

    /* ---------- 1. types, models and search ---------- */

    @Test
    public void typesListTheirModelsAndEachModelLeadsIntoItsFlowAlsoFromTheSearch() throws Exception {
        // The types list and the model grid load from the backend, so each check waits for them.
        DeviceAddActivity add = addScreen();
        AdapterView<?> types = add.findViewById(R.id.device_add_type_list);
        AdapterView<?> models = add.findViewById(R.id.device_add_model_grid);
        assertTrue(AppHost.await(() -> texts(types, R.id.add_device_type_name).equals(Arrays.asList("网关", "窗户", "摄像头", "窗帘", "灯控", "传感器"))));
        // The first type is preselected and shows its single model.
        assertTrue(AppHost.await(() -> texts(models, R.id.add_device_model_grid_name).equals(Arrays.asList("智能网关"))));
        // The gateway model leads to the reset screen and carries its model.
        assertLeads(add, models, 0, NetDeviceResetActivity.class, "智能网关");

        // Type position 2 has one camera model, which leads on without a deviceModel extra (null).
        types.performItemClick(null, 2, 2);
        assertTrue(AppHost.await(() -> texts(models, R.id.add_device_model_grid_name).equals(Arrays.asList("萤石摄像头"))));
        assertLeads(add, models, 0, CameraSnCodeActivity.class, null);
        // Type position 5 has two models; the second leads to the gateway choice.
        types.performItemClick(null, 5, 5);
        assertTrue(AppHost.await(() -> texts(models, R.id.add_device_model_grid_name).equals(Arrays.asList("电量传感器", "雨水传感器"))));
        assertLeads(add, models, 1, DeviceBindNetActivity.class, "雨水传感器");

        // an empty name is refused; a name lists the matching models, which lead the same way
        add.findViewById(R.id.device_add_search_btn).performClick();
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());
        // The refused search started no screen.
        assertNull(shadowOf(add).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.device_add_search_et)).setText("摄像");
        // A partial name is enough to find the camera model.
        add.findViewById(R.id.device_add_search_btn).performClick();
        TypeSearchActivity search = next(add);
        AdapterView<?> found = search.findViewById(R.id.search_device_type_list);
        assertTrue(AppHost.await(() -> texts(found, R.id.search_type_name).equals(Arrays.asList("萤石摄像头"))));
        assertLeads(search, found, 0, CameraSnCodeActivity.class, null);
    }

    /* ---------- 2. gateway ---------- */

    @Test
    public void newGatewayGoesFromResetThroughWifiAndItsHotspotToTheRoomChosen() throws Exception {
        // A gateway the app can reach during set-up; it records in `received` what it is sent.
        gateway = Gateway.start(backend, "GW0002");
        locationOn();
        // Two WPA2 networks named "home", one WEP "home" and one without a name; only the two WPA2
        // entries reach the Wi-Fi screen, duplicates kept.
        wifiAround(network("home", "[WPA2-PSK]"), network("home", "[WPA2-PSK]"), network("home", "[WEP]"), network("", "[ESS]"));
        // Denied at first, so the reset screen has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceAddActivity add = addScreen();
        AdapterView<?> models = add.findViewById(R.id.device_add_model_grid);
        assertTrue(AppHost.await(() -> models.getAdapter().getCount() == 1));
        models.performItemClick(null, 0, 0);

        // the scan waits for the location permission
        NetDeviceResetActivity reset = next(add);
        assertEquals("智能网关", text(reset, R.id.net_device_reset_name));
        // The reset screen asked for the permission with request code 100 through the system
        // permission screen.
        assertEquals(100, shadowOf(reset).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(reset).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric does not answer the request, so the grant is passed to the callback by hand.
        reset.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work the callback posted to the main looper, such as the scan.
        shadowOf(Looper.getMainLooper()).idle();
        // Going on without confirming the reset is refused with a toast.
        reset.findViewById(R.id.net_device_reset_next_step).performClick();
        assertEquals("请确认设备重置成功", ShadowToast.getTextOfLatestToast());
        NetDeviceWifiActivity wifi = confirm(reset);
        assertEquals(Arrays.asList("home", "home"), wifi.getIntent().getStringArrayListExtra("wifi"));
        // The spinner puts a placeholder entry before the scanned networks.
        assertEquals(Arrays.asList("未选择WiFi", "home", "home"), texts(wifi.findViewById(R.id.net_device_wifi_sp), R.id.select_execute_cmd_spinner_item_tv));
        DeviceAddProgressActivity progress = throughHotspot(wifi);
        UserDeviceDetail sent = (UserDeviceDetail) progress.getIntent().getSerializableExtra("device");
        // The new gateway is sent as device type 1 in FAMILY, under its model name.
        assertEquals(Arrays.asList(1, FAMILY, "智能网关"), Arrays.asList(sent.getUserdevice().getDeviceType(), sent.getUserdevice().getFamilyId(), sent.getUserdevice().getUserDeviceName()));
        assertEquals(Arrays.asList("home", "secret123"), Arrays.asList(progress.getIntent().getStringExtra("wifi"), progress.getIntent().getStringExtra("pass")));

        awaitDone(progress);
        // The gateway got both messages of the set-up, in order.
        assertEquals(Arrays.asList("800", "801"), gateway.received);
        // Room position 1; the home grid must then show the gateway in that room.
        finish(progress, 1, null);
        assertShows("智能网关", "卧室");
    }

    @Test
    public void gatewayWifiNeedsANetworkAndItsPasswordRemembersThemOrGoesWithout() throws Exception {
        // A gateway-type device (type 1) built by hand, as the reset screen would hand it on.
        Userdevice device = new Userdevice();
        device.setDeviceType(1);
        UserDeviceDetail detail = new UserDeviceDetail();
        detail.setUserdevice(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetDeviceWifiActivity.class).putExtra("device", detail)
                .putStringArrayListExtra("wifi", new ArrayList<>(Arrays.asList("home", "office")));
        NetDeviceWifiActivity wifi = show(NetDeviceWifiActivity.class, intent).get();
        // With only the placeholder selected, no network is chosen.
        wifi.findViewById(R.id.net_device_wifi_next_step).performClick();
        assertEquals(wifi.getString(R.string.please_select_wifi), ShadowToast.getTextOfLatestToast());
        ((Spinner) wifi.findViewById(R.id.net_device_wifi_sp)).setSelection(2);
        wifi.findViewById(R.id.net_device_wifi_next_step).performClick();
        // A chosen network without a password is refused, and nothing starts.
        assertEquals(wifi.getString(R.string.pass_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifi).getNextStartedActivity());
        ((EditText) wifi.findViewById(R.id.net_device_wifi_pass)).setText("office-pw");
        wifi.findViewById(R.id.net_device_wifi_next_step).performClick();
        // The chosen network and its password go on to the hotspot screen.
        assertEquals(Arrays.asList("office", "office-pw"), wifiHandedOn(wifi));

        // next time the same network and password come filled in; or the gateway goes without Wi-Fi
        NetDeviceWifiActivity again = show(NetDeviceWifiActivity.class, intent).get();
        // A second screen with the same Intent comes with the last network and password filled in.
        assertEquals(2, ((Spinner) again.findViewById(R.id.net_device_wifi_sp)).getSelectedItemPosition());
        assertEquals("office-pw", text(again, R.id.net_device_wifi_pass));
        ((CheckBox) again.findViewById(R.id.net_wifi_not_use)).setChecked(true);
        again.findViewById(R.id.net_device_wifi_next_step).performClick();
        // Going without Wi-Fi hands on an empty name and an empty password.
        assertEquals(Arrays.asList("", ""), wifiHandedOn(again));
    }

    @Test
    public void wifiScreensOpenedWithoutTheirDeviceSayDataErrorAndGoBack() throws Exception {
        // Without a "device" extra the screen shows a data error, and back closes it.
        NetDeviceWifiActivity wifi = show(NetDeviceWifiActivity.class, new Intent(RuntimeEnvironment.getApplication(), NetDeviceWifiActivity.class)).get();
        assertEquals(wifi.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
        wifi.onBackPressed();
        assertTrue(wifi.isFinishing());
        // The hotspot screen also needs its device, even with a network and password given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetDeviceWifiConnectionActivity.class).putExtra("wifi", "home").putExtra("pass", "secret123");
        NetDeviceWifiConnectionActivity hotspot = show(NetDeviceWifiConnectionActivity.class, intent).get();
        assertEquals(hotspot.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGatewayOutOfReachSaysSoOnTheProgress() throws Exception {
        System.setProperty("smarthome.gateway", "127.0.0.1"); // no gateway stand-in listens
        locationOn();
        Userdevice device = new Userdevice();
        device.setDeviceType(1);
        UserDeviceDetail gatewayDevice = new UserDeviceDetail();
        gatewayDevice.setUserdevice(device);
        show(DeviceAddProgressActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceAddProgressActivity.class)
                .putExtra("device", gatewayDevice).putExtra("wifi", "home").putExtra("pass", "secret123"));
        // The progress gives up on reaching the gateway and says so in a toast.
        assertTrue(AppHost.await(() -> "向网关发送数据失败，请返回重试！".equals(ShadowToast.getTextOfLatestToast())));
    }

    /* ---------- 3. sub-devices under a gateway, 4. finish ---------- */

    @Test
    public void lightWithTwoLinesBindsUnderTheChosenGatewayWithTwoExecutorsInTheFirstRoom() throws Exception {
        // Type position 4, model 0, the light switch, chosen on the add screen.
        DeviceBindNetActivity bind = modelUnderGateway(4, 0);
        // Going on without a gateway chosen is refused, and nothing starts.
        bind.findViewById(R.id.device_bind_net_next_step).performClick();
        assertEquals(bind.getString(R.string.please_select_net_device), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bind).getNextStartedActivity());
        ((Spinner) bind.findViewById(R.id.device_bind_net_spinner)).setSelection(1);
        bind.findViewById(R.id.device_bind_net_next_step).performClick();

        // Position 2 of the lines spinner is tied to two lines by the executor codes checked
        // below.
        LightLinesActivity lines = next(bind);
        ((Spinner) lines.findViewById(R.id.light_lines_sp)).setSelection(2);
        // Counted before the progress screen opens, so awaitMqtt can tell when it has subscribed.
        int subscribes = backend.subscribers("app_getData_" + FAMILY).size();
        lines.findViewById(R.id.light_lines_next).performClick();
        DeviceAddProgressActivity progress = next(lines);
        awaitMqtt(subscribes);
        awaitDone(progress);
        // Room position 0, the room the finish screen preselects.
        finish(progress, 0, null);
        assertShows("智能灯控开关", "客厅");
        JsonObject light = newest();
        // Stored as device type 8 under the chosen gateway.
        assertEquals(Arrays.asList(8, GATEWAY), Arrays.asList(light.get("deviceType").getAsInt(), light.get("netDeviceId").getAsInt()));
        List<String> codes = new ArrayList<>();
        for (JsonObject executor : backend.state.where("executors", "userDeviceId", light.get("userDeviceId").getAsInt())) {
            codes.add(executor.get("executorCode").getAsString());
        }
        // One executor per line, coded "1" and "2".
        assertEquals(Arrays.asList("1", "2"), codes);
    }

    @Test
    public void windowActuatorThroughTheSwitchPanelKeepsTheLeadAndPositionTheNameAndRoomChosen() throws Exception {
        // Type position 1, model 3, a window model that goes through the switch panel.
        DeviceBindNetActivity bind = modelUnderGateway(1, 3);
        ((Spinner) bind.findViewById(R.id.device_bind_net_spinner)).setSelection(1);
        bind.findViewById(R.id.device_bind_net_next_step).performClick();

        // two executors: the right tile leads, at the side
        DeviceControlSelectActivity panel = next(bind);
        // The panel refuses to go on until a position is chosen.
        panel.findViewById(R.id.device_control_select_next_step).performClick();
        assertEquals("请选择控制位置", ShadowToast.getTextOfLatestToast());
        panel.findViewById(R.id.device_control_pos_double_right_ll).performClick();
        ((RadioButton) panel.findViewById(R.id.device_control_pos_double_side)).setChecked(true);
        panel.findViewById(R.id.device_control_select_next_step).performClick();
        DeviceResetActivity reset = next(panel);
        // The reset screen names the model that was chosen.
        assertEquals("双扇平开窗控制器", text(reset, R.id.device_reset_name));
        ((RadioButton) reset.findViewById(R.id.device_reset_confirm)).setChecked(true);
        int subscribes = backend.subscribers("app_getData_" + FAMILY).size();
        reset.findViewById(R.id.device_reset_next_step).performClick();
        DeviceAddProgressActivity progress = next(reset);
        awaitMqtt(subscribes);
        awaitDone(progress);

        // Room position 2, and the device renamed before saving.
        finish(progress, 2, "书房窗户");
        assertShows("书房窗户", "书房");
        List<List<Integer>> executors = new ArrayList<>();
        for (JsonObject executor : backend.state.where("executors", "userDeviceId", newest().get("userDeviceId").getAsInt())) {
            executors.add(Arrays.asList(executor.get("mainControl").getAsInt(), executor.get("controlPos").getAsInt()));
        }
        // Rows in insertion order: the first has mainControl 1 and controlPos 0, the second
        // mainControl 0 and controlPos 1.
        assertEquals(Arrays.asList(Arrays.asList(1, 0), Arrays.asList(0, 1)), executors);
    }

    @Test
    public void theChosenGatewayLeadsEachModelToItsStep() throws Exception {
        DeviceAddActivity add = addScreen();
        // Each row gives a type position, a model position and the screen that model must lead to
        // once a gateway is chosen.
        Object[][] routes = {{1, 0, DeviceResetActivity.class}, {1, 1, DeviceResetActivity.class}, {1, 2, DeviceControlSelectActivity.class},
                {3, 0, DeviceAddProgressActivity.class}, {5, 0, DeviceAddProgressActivity.class}};
        for (Object[] route : routes) {
            // All routes share one add screen; modelUnderGateway waits for each type's own models
            // before tapping.
            DeviceBindNetActivity bind = modelUnderGateway(add, (int) route[0], (int) route[1]);
            ((Spinner) bind.findViewById(R.id.device_bind_net_spinner)).setSelection(1);
            bind.findViewById(R.id.device_bind_net_next_step).performClick();
            Intent intent = started(bind);
            assertEquals(((Class<?>) route[2]).getName(), intent.getComponent().getClassName());
            // Every route hands on the chosen gateway as netDeviceId.
            assertEquals(GATEWAY, ((UserDeviceDetail) intent.getSerializableExtra("device")).getUserdevice().getNetDeviceId().intValue());
        }
    }

    /* ---------- 6. Wi-Fi reset of a gateway ---------- */

    @Test
    public void wifiResetRunsTheGatewayChainForThatGatewayAndTheFinishUpdatesIt() throws Exception {
        // The gateway is marked offline, so the finish must be seen to bring it back online.
        backend.state.find("userdevices", "userDeviceId", GATEWAY).addProperty("onlineStatus", 0);
        gateway = Gateway.start(backend, "GW0001");
        locationOn();
        wifiAround(network("home", "[WPA2-PSK]"));
        // The gateway's settings screen; its Wi-Fi row leads into the add flow's reset screen.
        DeviceSettingActivity setting = open(DeviceSettingActivity.class, GATEWAY).get();
        setting.findViewById(R.id.device_setting_wifi_ll).performClick();
        NetDeviceResetActivity reset = next(setting);
        assertEquals("智能网关", text(reset, R.id.net_device_reset_name));
        DeviceAddProgressActivity progress = throughHotspot(confirm(reset));
        // The progress carries the existing gateway's id rather than a new device.
        assertEquals(GATEWAY, ((UserDeviceDetail) progress.getIntent().getSerializableExtra("device")).getUserdevice().getUserDeviceId().intValue());
        awaitDone(progress);
        assertEquals(Arrays.asList("800", "801"), gateway.received);

        finish(progress, 1, null);
        // Still seven devices, so the finish updated the gateway instead of adding one (an add
        // makes eight tiles in assertShows).
        assertEquals(7, backend.state.table("userdevices").size());
        // Online again, and room position 1 stored as houseId 2.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(userdevice(GATEWAY).get("onlineStatus").getAsInt(), userdevice(GATEWAY).get("houseId").getAsInt()));
    }

    /* ---------- 5. cameras ---------- */

    @Test
    public void cameraBySmartConfigIsAddedThenShowsOnTheHomePageAndOpensItsScreen() throws Exception {
        // The camera's Wi-Fi screen needs fine location before it scans.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifiAround(network("home", "[WPA2-PSK]"), network("office", "[WPA2-PSK]"));
        // The phone is on "home", so smart config can reach the camera and no fallback is needed.
        onWifi("home");
        DeviceAddActivity add = addScreen();
        AdapterView<?> types = add.findViewById(R.id.device_add_type_list);
        assertTrue(AppHost.await(() -> types.getAdapter().getCount() == 6));
        types.performItemClick(null, 2, 2);
        AdapterView<?> models = add.findViewById(R.id.device_add_model_grid);
        assertTrue(AppHost.await(() -> texts(models, R.id.add_device_model_grid_name).equals(Arrays.asList("萤石摄像头"))));
        models.performItemClick(null, 0, 0);

        CameraSnCodeActivity code = next(add);
        code.findViewById(R.id.camera_sn_code_next_step).performClick();
        // The serial and code are both required.
        assertEquals("序列号和验证码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) code.findViewById(R.id.camera_sn_et)).setText("C20000002");
        ((EditText) code.findViewById(R.id.camera_code_et)).setText("QWERTY");
        code.findViewById(R.id.camera_sn_code_next_step).performClick();
        CameraInitActivity init = next(code);
        init.findViewById(R.id.camera_init_next_step).performClick();
        // Network position 1 with smart config (ap false).
        CameraBindProgressActivity progress = cameraWifi(next(init), 1, false).get();
        awaitDone(progress);
        assertEquals("萤石摄像头：添加成功", text(progress, R.id.camera_bind_progress_info));
        assertTrue(ShadowLog.getLogsForTag("EZWiFiConfig").stream().noneMatch(log -> log.msg.startsWith("error"))); // no fallback

        // Room position 2.
        finish(progress, 2, null);
        MainActivity main = assertShows("萤石摄像头", "书房");
        // The serial is stored as productCode and the verification code as attribute.
        assertEquals(Arrays.asList("C20000002", "QWERTY"), Arrays.asList(newest().get("productCode").getAsString(), newest().get("attribute").getAsString()));
        AdapterView<?> grid = main.findViewById(R.id.main_device_grid);
        // The camera is the last of the eight tiles, position 7, and it opens the camera screen.
        grid.performItemClick(null, 7, 7);
        assertEquals(CameraDetailActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void smartConfigTimingOutFallsBackToSoundWaveAfterAResetCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifiAround(network("home", "[WPA2-PSK]"));
        // Entered at the init screen with the same camera data that earlier screens would hand on.
        CameraInitActivity init = show(CameraInitActivity.class, new Intent().putExtra("cameraData", camera())).get();
        init.findViewById(R.id.camera_init_reset).performClick();
        CameraResetActivity reset = next(init);
        reset.findViewById(R.id.camera_reset_next_step).performClick();
        // Without confirming the reset, next does nothing.
        assertNull(shadowOf(reset).getNextStartedActivity());
        ((RadioButton) reset.findViewById(R.id.camera_reset_confirm)).setChecked(true);
        reset.findViewById(R.id.camera_reset_next_step).performClick();

        // the phone is on no Wi-Fi: the smart config never reaches the camera
        CameraBindProgressActivity progress = soundWave(cameraWifi(next(reset), 1, false)).get();
        awaitDone(progress);
        // Sound wave still added the camera.
        assertEquals("C20000002", newest().get("productCode").getAsString());
    }

    @Test
    public void closingTheScreenStopsTheSoundWaveUnderWay() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifiAround(network("home", "[WPA2-PSK]"));
        CameraWifiActivity wifi = show(CameraWifiActivity.class, new Intent().putExtra("cameraData", camera())).get();
        // The screen is destroyed as soon as sound wave has taken over.
        soundWave(cameraWifi(wifi, 1, false)).pause().stop().destroy();
        // 30 s of the app's clock for any leftover step to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Nothing reported joining Wi-Fi after the screen was gone.
        assertTrue(ShadowLog.getLogsForTag("EZWiFiConfig").stream().noneMatch(log -> log.msg.equals("info CONNECTED_TO_WIFI")));
    }

    @Test
    public void apConfigWaitsForItsAddButton() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifiAround(network("home", "[WPA2-PSK]"));
        CameraWifiActivity wifi = show(CameraWifiActivity.class, new Intent().putExtra("cameraData", camera())).get();
        // AP mode (ap true) instead of smart config.
        CameraBindProgressActivity progress = cameraWifi(wifi, 1, true).get();
        // AP config stops at 30% until the user presses add.
        awaitPercent(progress.findViewById(R.id.camera_add_progress), 30);
        Button add = progress.findViewById(R.id.camera_bind_progress_next_step);
        assertEquals("添加设备", add.getText().toString());
        int devices = backend.state.table("userdevices").size();
        // 30 s of the app's clock pass without a device being added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(devices, backend.state.table("userdevices").size());
        // Only the add button lets the flow finish.
        add.performClick();
        awaitDone(progress);
        assertEquals("C20000002", newest().get("productCode").getAsString());
    }

    /* ---------- helpers ---------- */

    private static CameraInitModel camera() {
        // The camera data the camera screens expect in their "cameraData" extra.
        CameraInitModel camera = new CameraInitModel();
        camera.setSn("C20000002");
        camera.setCode("QWERTY");
        return camera;
    }

    /** On the camera's Wi-Fi screen, once its scan listed the networks, takes the one at that position and the way. */
    private ActivityController<CameraBindProgressActivity> cameraWifi(CameraWifiActivity wifi, int network, boolean ap) throws Exception {
        Spinner networks = wifi.findViewById(R.id.camera_wifi_sp);
        // The spinner fills only after the scan, so the wait holds until it has more entries than
        // the position asked for.
        assertTrue(AppHost.await(() -> networks.getAdapter().getCount() > network));
        networks.setSelection(network);
        ((EditText) wifi.findViewById(R.id.camera_wifi_pass)).setText("secret123");
        ((RadioButton) wifi.findViewById(ap ? R.id.camera_wifi_type_ap : R.id.camera_wifi_type_smart)).setChecked(true);
        wifi.findViewById(R.id.camera_wifi_next_step).performClick();
        ActivityController<CameraBindProgressActivity> controller = nextController(wifi);
        CameraBindProgressActivity progress = controller.get();
        CameraInitModel camera = (CameraInitModel) progress.getIntent().getSerializableExtra("cameraData");
        // Checks everything the progress gets: the camera data with the network at that position,
        // and the way. NET_SET_TYPE is read with !ap as the default, so a missing extra fails the
        // check.
        assertEquals(Arrays.asList("C20000002", "QWERTY", networks.getItemAtPosition(network), "secret123", ap),
                Arrays.asList(camera.getSn(), camera.getCode(), camera.getWifi_ssid(), camera.getWifi_pass(),
                        progress.getIntent().getBooleanExtra(CameraBindProgressActivity.NET_SET_TYPE, !ap)));
        // The controller, so callers can run the progress's lifecycle themselves.
        return controller;
    }

    /** Waits until the smart config of a phone on no Wi-Fi has timed out and the sound wave has taken over. */
    private static ActivityController<CameraBindProgressActivity> soundWave(ActivityController<CameraBindProgressActivity> progress) throws Exception {
        // Each round moves the main looper 5 s forward so the smart-config timeout can fire; 20000
        // ms is the limit in real time.
        assertTrue(AppHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return text(progress.get(), R.id.camera_bind_progress_info).equals("智能配网超时,声波配网中...");
        }, 20000));
        return progress;
    }

    /** Confirms the gateway's reset and goes on: the Wi-Fi screen. */
    private NetDeviceWifiActivity confirm(NetDeviceResetActivity reset) throws Exception {
        ((RadioButton) reset.findViewById(R.id.net_device_reset_confirm)).setChecked(true);
        // Next goes on only once the reset is confirmed.
        reset.findViewById(R.id.net_device_reset_next_step).performClick();
        return next(reset);
    }

    /**
     * Takes the first network with its password, and joins the gateway's hotspot: the first tap opens the phone's Wi-Fi
     * settings, the second, back on the hotspot, the add progress.
     */
    private DeviceAddProgressActivity throughHotspot(NetDeviceWifiActivity wifi) throws Exception {
        ((Spinner) wifi.findViewById(R.id.net_device_wifi_sp)).setSelection(1);
        ((EditText) wifi.findViewById(R.id.net_device_wifi_pass)).setText("secret123");
        // Position 1 is the first real network, because position 0 is the placeholder.
        wifi.findViewById(R.id.net_device_wifi_next_step).performClick();
        ActivityController<NetDeviceWifiConnectionActivity> hotspot = nextController(wifi);
        hotspot.get().findViewById(R.id.net_device_wifi_conn_next_step).performClick();
        // The phone is not yet on the gateway's hotspot, so the first tap opens the system Wi-Fi
        // settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started(hotspot.get()).getAction());
        // The phone now joined to the gateway's hotspot.
        onWifi("hj-gateway-0002");
        // Pausing and resuming, as returning from the settings would, lets the screen see the new
        // network.
        hotspot.pause().resume();
        // The second tap, on the hotspot, goes on to the progress.
        hotspot.get().findViewById(R.id.net_device_wifi_conn_next_step).performClick();
        return next(hotspot.get());
    }

    /** The gateway choice for the model at that position of the type at that position, once it lists the gateways. */
    DeviceBindNetActivity modelUnderGateway(int type, int model) throws Exception {
        // Opens a fresh add screen from the home page each time.
        return modelUnderGateway(addScreen(), type, model);
    }

    DeviceBindNetActivity modelUnderGateway(DeviceAddActivity add, int type, int model) throws Exception {
        AdapterView<?> types = add.findViewById(R.id.device_add_type_list);
        AdapterView<?> models = add.findViewById(R.id.device_add_model_grid);
        // Waits until all six types have loaded.
        assertTrue(AppHost.await(() -> types.getAdapter().getCount() == 6));
        types.performItemClick(null, type, type);
        // Read after the tap so the wait below can tell this type's models from those still
        // showing.
        Integer typeId = ((Devicetype) types.getAdapter().getItem(type)).getDeviceTypeId();
        // Waits until the grid holds models of this type at the wanted position, so a model left
        // over from the previous type is never tapped.
        assertTrue(AppHost.await(() -> models.getAdapter().getCount() > model
                && typeId.equals(((DeviceModeDetail) models.getAdapter().getItem(model)).getDevicemodel().getDeviceTypeId())));
        models.performItemClick(null, model, model);
        DeviceBindNetActivity bind = next(add);
        Spinner gateways = bind.findViewById(R.id.device_bind_net_spinner);
        // The gateway spinner lists its placeholder and the family's one gateway.
        assertTrue(AppHost.await(() -> texts(gateways, R.id.select_execute_cmd_spinner_item_tv).equals(Arrays.asList("请选择", "智能网关"))));
        return bind;
    }

    /** The device added last, in the backend. */
    private JsonObject newest() {
        // Relies on the backend appending new devices at the end of the table.
        JsonArray devices = backend.state.table("userdevices");
        return devices.get(devices.size() - 1).getAsJsonObject();
    }

    private static List<String> wifiHandedOn(Activity wifi) {
        // The Wi-Fi screen must hand on to the hotspot screen, with the device still attached.
        Intent intent = started(wifi);
        assertEquals(NetDeviceWifiConnectionActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getSerializableExtra("device") instanceof UserDeviceDetail);
        return Arrays.asList(intent.getStringExtra("wifi"), intent.getStringExtra("pass"));
    }

    @After
    public void stopGateway() {
        // Only gateway tests start one.
        if (gateway != null) {
            gateway.stop();
        }
    }

    /** Location on and allowed, as the app asks at sign-in (the gateway's Wi-Fi set-up sends where it is). */
    static void locationOn() {
        // Grants the permission and turns on the network location provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The Wi-Fi networks that a scan finds. */
    static void wifiAround(ScanResult... networks) {
        // Sets the scan results that the WifiManager returns.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setScanResults(Arrays.asList(networks));
    }

    static ScanResult network(String ssid, String capabilities) {
        // All share one BSSID, a signal level of -50 and 2412 MHz; only the name and the
        // capabilities differ.
        return ShadowScanResult.newInstance(ssid, "00:00:00:00:00:00", capabilities, -50, 2412);
    }

    /** The phone joined to the Wi-Fi network of that name. */
    static void onWifi(String ssid) {
        // Sets the network of that name as the WifiManager's connection info.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** Waits until the add progress shows 100% (its last step comes 2 s later on the app's clock, the camera's steps later too). */
    static void awaitDone(Activity progress) throws Exception {
        // Camera and other progress screens keep their percent circle under different ids.
        awaitPercent(progress.findViewById(progress instanceof CameraBindProgressActivity ? R.id.camera_add_progress : R.id.device_add_progress), 100);
    }

    static void awaitPercent(View circle, int percent) throws Exception {
        assertTrue(AppHost.await(() -> {
            // Each round moves the app's clock 500 ms so its timed steps run, then reads the
            // circle's private "percent" field; 20000 ms is the limit in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (int) ReflectionHelpers.getField(circle, "percent") == percent;
        }, 20000));
    }

    /**
     * Goes on from the progress to the finish screen, there picks the room at that position (the first is preselected)
     * and a new name (unless null), saves, and runs the home page that it opens.
     */
    void finish(Activity progress, int room, String name) throws Exception {
        // The next button's id depends on which progress screen it is.
        progress.findViewById(progress instanceof CameraBindProgressActivity ? R.id.camera_bind_progress_next_step
                : R.id.device_add_progress_next_step).performClick();
        DeviceAddFinishActivity finish = next(progress);
        GridView rooms = finish.findViewById(R.id.device_add_finish_house_grid);
        // The family has three rooms.
        assertTrue(AppHost.await(() -> rooms.getAdapter().getCount() == 3));
        rooms.performItemClick(null, room, room);
        // A new name goes in through the name dialog; the finish screen must then show it.
        if (name != null) {
            finish.findViewById(R.id.device_add_finish_edit).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.change_family_name_et)).setText(name);
            dialog.findViewById(R.id.change_family_name_save).performClick();
            assertEquals(name, text(finish, R.id.device_add_finish_name));
        }
        finish.findViewById(R.id.device_add_finish_next_step).performClick();
        MainActivity main = next(finish);
        // The finish opens the home page with "index" 1.
        assertEquals(1, main.getIntent().getIntExtra("index", 0));
    }

    /** Checks that the home page's grid shows the device, last, in that room; gives the home page. */
    MainActivity assertShows(String device, String room) throws Exception {
        // After an add, the grid holds eight tiles and the new device is the last one, at position
        // 7.
        MainActivity main = home();
        AdapterView<?> grid = main.findViewById(R.id.main_device_grid);
        assertTrue(AppHost.await(() -> grid.getAdapter().getCount() == 8));
        // The tile is built straight from the adapter, so it does not need to be laid out on
        // screen.
        View tile = grid.getAdapter().getView(7, null, grid);
        assertEquals(Arrays.asList(device, room), Arrays.asList(text(tile, R.id.main_device_grid_device_name), text(tile, R.id.main_device_grid_device_house)));
        return main;
    }

    /** The home page of the signed-in user, once its device grid shows. */
    MainActivity home() throws Exception {
        // Shown with an empty Intent, as for the signed-in user.
        MainActivity main = show(MainActivity.class, new Intent()).get();
        assertTrue(AppHost.await(() -> main.findViewById(R.id.main_device_grid) != null));
        return main;
    }

    /** The add screen as the home page's add button opens it. */
    DeviceAddActivity addScreen() throws Exception {
        // The add button starts the add screen, which next then runs.
        MainActivity main = home();
        main.findViewById(R.id.main_device_add).performClick();
        return next(main);
    }

    /** Runs the screen that the activity started last, with the extras as the system hands them on. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Activity from) throws Exception {
        // Waits until the activity has started a screen, then runs the class named in that Intent
        // with that same Intent.
        assertTrue(AppHost.await(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = started(from);
        return show((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).get();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> ActivityController<T> nextController(Activity from) throws Exception {
        // Like next, but returns the controller so the caller can pause, resume or destroy the
        // screen.
        assertTrue(AppHost.await(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = started(from);
        return show((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Taps the model and checks the screen that it starts, with the model (if any) handed on. */
    private static void assertLeads(Activity from, AdapterView<?> models, int position, Class<?> screen, String model) {
        // Starts from a tap on the model at that position.
        models.performItemClick(null, position, position);
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        DeviceModeDetail detail = (DeviceModeDetail) intent.getSerializableExtra("deviceModel");
        // The deviceModel extra is absent for models handed on without one, which the expected
        // null covers.
        assertEquals(model, detail == null ? null : detail.getDevicemodel().getDeviceModelName());
    }

    static String text(Activity activity, int id) {
        // Looks the view up in the window's decor view.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text that each row of the list shows in the view of that id. */
    static List<String> texts(AdapterView<?> list, int id) {
        // Builds each row's view from the adapter with no view to reuse, so every row is read even
        // if it is not on screen.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }
}
