package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static backend.Rows.array;
import static backend.Rows.detail;
import static backend.Rows.details;
import static backend.Rows.familyDevices;
import static backend.Rows.format;
import static backend.Rows.id;
import static backend.Rows.member;
import static backend.Rows.membership;
import static backend.Rows.now;
import static backend.Rows.obj;
import static backend.Rows.parse;
import static backend.Rows.userdevice;
import static backend.Rows.userdevices;

/** Device detail, control, settings, sensor history, firmware and camera endpoints of the backend stand-in. */
class DeviceApis {
    private static final int TYPE_GATEWAY = 1, TYPE_WINDOW = 2, TYPE_CAMERA = 6, TYPE_LIGHT = 8;
    /** MQTT result types: 2 device removed, 4 command dispatched, 6 firmware upgrade, 7 device executed. */
    private static final int MSG_REMOVED = 2, MSG_DISPATCHED = 4, MSG_UPGRADE = 6, MSG_EXECUTED = 7;
    /** Firmware upgrade errorCodes the app knows: 0 done, 13 started. */
    private static final int UPGRADE_DONE = 0, UPGRADE_STARTED = 13;
    private static final int CMD_PAUSE = 101;
    private static final long EZ_TOKEN_TTL_MS = 7L * 24 * 3600 * 1000;
    /** The gateway's later reports (firmware progress) arrive after the answer, as on the real device. */
    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-device-reports");
        t.setDaemon(true);
        return t;
    });

    static void register(final Backend b) {
        final State s = b.state;

        /* ---------- control: executors change, then results on app_getData_<familyId> ---------- */
        Api control = c -> {
            JsonObject device = controllable(c, s);
            control(b, device, cmd(c));
            return null;
        };
        b.api("/api/userDevice/control", control);
        b.api("/api/userDevice/control_v2", control);
        Api controlSingle = c -> {
            JsonObject device = controllable(c, s);
            JsonObject executor = s.get("executors", "executorId", c.intParam("executorId"));
            if (id(executor, "userDeviceId") != id(device, "userDeviceId")) {
                throw new ApiException("执行器不属于该设备");
            }
            setStatus(device, executor, cmd(c));
            executed(b, device);
            return null;
        };
        b.api("/api/userDevice/controlSingle", controlSingle);
        b.api("/api/userDevice/controlSingle_v2", controlSingle);
        // cmdValue: 8 two-character slots, slot i for the device's i-th line: "01" on, "00" off, "11" unchanged
        b.api("/api/userDevice/controlLight", c -> {
            JsonObject device = controllable(c, s);
            String value = c.need("cmdValue");
            if (id(device, "deviceType") != TYPE_LIGHT) {
                throw new ApiException("该设备不是灯控");
            } else if (!value.matches("(00|01|11){8}")) {
                throw new ApiException("命令错误");
            }
            List<JsonObject> executors = s.where("executors", "userDeviceId", id(device, "userDeviceId"));
            for (int i = 0; i < executors.size() && i < 8; i++) {
                String slot = value.substring(i * 2, i * 2 + 2);
                if (!slot.equals("11")) {
                    setStatus(device, executors.get(i), slot.equals("01") ? 100 : 0);
                }
            }
            executed(b, device);
            return null;
        });

        /* ---------- device lists and bindings ---------- */
        b.api("/api/userDevice/listFamilyDeviceByType", c -> {
            int familyId = c.intParam("familyId");
            int deviceType = c.intParam("deviceType");
            member(s, familyId, c.userId);
            return obj("userdeviceList", userdevices(s, familyDevices(s, familyId, "deviceType", deviceType)));
        });
        b.api("/api/userDevice/getBindDevice", c -> {
            JsonObject gateway = device(c, s, "netDeviceId");
            int gatewayId = id(gateway, "userDeviceId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject device : s.where("userdevices", "netDeviceId", gatewayId)) {
                if (id(device, "userDeviceId") != gatewayId) {
                    rows.add(device);
                }
            }
            return obj("userDeviceDetailList", details(s, rows));
        });
        b.api("/api/userDevice/getBindCamera", c -> userdevice(s, camera(c, s, "cameraId")));
        b.api("/api/userDevice/updateLight", c -> {
            JsonObject device = s.get("userdevices", "userDeviceId", c.jsonInt("userDeviceId"));
            member(s, id(device, "familyId"), c.userId);
            if (id(device, "deviceType") != TYPE_LIGHT) {
                throw new ApiException("该设备不是灯控");
            }
            String name = c.jsonString("userDeviceName");
            if (name == null || name.trim().isEmpty()) {
                throw new ApiException("设备名称不能为空");
            }
            JsonElement houseId = c.json().get("houseId");
            if (houseId != null && !houseId.isJsonNull()) {
                JsonObject house = s.get("houses", "houseId", houseId.getAsInt());
                if (id(house, "familyId") != id(device, "familyId")) {
                    throw new ApiException("房间不属于该家庭");
                }
                device.addProperty("houseId", houseId.getAsInt());
            }
            device.addProperty("userDeviceName", name.trim());
            return userdevice(s, device);
        });
        // body: a UserDeviceDetail {userdevice:{userDeviceId}, executors:[...]}; the list becomes the device's executors
        b.api("/api/userDevice/updateExecutors", c -> {
            JsonObject userdevice = c.json().getAsJsonObject("userdevice");
            JsonArray given = c.json().getAsJsonArray("executors");
            if (userdevice == null || given == null) {
                throw new ApiException("数据格式错误");
            }
            JsonObject device = s.get("userdevices", "userDeviceId", id(userdevice, "userDeviceId"));
            member(s, id(device, "familyId"), c.userId);
            int deviceId = id(device, "userDeviceId");
            List<JsonObject> kept = new ArrayList<>();
            for (JsonElement e : given) {
                JsonObject in = e.getAsJsonObject();
                JsonObject executor = s.find("executors", "executorId", id(in, "executorId"));
                if (executor == null || id(executor, "userDeviceId") != deviceId) {
                    executor = s.insert("executors", "executorId", obj("userDeviceId", deviceId, "curStatus", 0));
                }
                for (String key : new String[]{"executorName", "executorCode", "allStatus", "mainControl", "controlPos"}) {
                    if (in.has(key) && !in.get(key).isJsonNull()) {
                        executor.add(key, in.get(key));
                    }
                }
                kept.add(executor);
            }
            for (JsonObject executor : s.where("executors", "userDeviceId", deviceId)) {
                if (!kept.contains(executor)) {
                    s.table("executors").remove(executor);
                }
            }
            return detail(s, device);
        });

        /* ---------- settings ---------- */
        b.api("/api/userDevice/setWindowSpeed", c -> {
            window(c, s).addProperty("windowSpeed", level(c, "speed"));
            return null;
        });
        b.api("/api/userDevice/setWindowPower", c -> {
            window(c, s).addProperty("windowPower", level(c, "power"));
            return null;
        });
        b.api("/api/userDevice/setCameraFlip", c -> {
            JsonObject camera = camera(c, s, "userDeviceId");
            int type = c.intParam("type");
            if (type != 0 && type != 1) {
                throw new ApiException("参数错误type");
            }
            camera.addProperty("cameraFlip", type);
            return null;
        });

        /* ---------- removal ---------- */
        Api delete = c -> {
            remove(b, device(c, s, "userDeviceId"));
            return null;
        };
        b.api("/api/userDevice/delete", delete);
        b.api("/api/userDevice/unbind", delete);
        b.api("/api/video/deleteCamera", c -> {
            remove(b, camera(c, s, "cameraId"));
            return null;
        });

        /* ---------- product, firmware ---------- */
        b.api("/api/userDevice/getDeviceProductInfo", c -> product(s, deviceBySn(c, s, c.need("deviceCode"))));
        b.api("/api/userDevice/getDeviceProInfo", c -> product(s, deviceBySn(c, s, c.need("deviceSn"))));
        b.api("/api/userDevice/checkFirmWare", c -> {
            JsonObject firmware = newerFirmware(s, device(c, s, "deviceId"));
            if (firmware == null) {
                throw new ApiException("当前已是最新固件");
            }
            return obj("firmwareId", firmware.get("firmwareId"), "firmwareVersion", firmware.get("firmwareVersion"));
        });
        b.api("/api/userDevice/sendUpgradeCmd", c -> {
            final JsonObject device = device(c, s, "deviceId");
            final JsonObject firmware = newerFirmware(s, device);
            if (firmware == null || id(firmware, "firmwareId") != c.intParam("firmWareId")) {
                throw new ApiException("固件不存在或已是最新版本");
            } else if (id(device, "onlineStatus") != 1) {
                throw new ApiException("设备不在线");
            }
            final int familyId = id(device, "familyId");
            final JsonObject report = obj("userDeviceId", device.get("userDeviceId"), "sn", device.get("productCode"),
                    "firmwareVersion", firmware.get("firmwareVersion"));
            LATER.schedule(() -> b.publish(familyId, MSG_UPGRADE, UPGRADE_STARTED, "设备开始升级", report),
                    500, TimeUnit.MILLISECONDS);
            LATER.schedule(() -> {
                synchronized (b) {
                    if (s.find("userdevices", "userDeviceId", id(device, "userDeviceId")) == null) {
                        return;
                    }
                    product(s, device).add("softVersionName", firmware.get("firmwareVersion"));
                    b.publish(familyId, MSG_UPGRADE, UPGRADE_DONE, "固件升级成功", report);
                }
            }, 1500, TimeUnit.MILLISECONDS);
            return null;
        });

        /* ---------- sensor history ---------- */
        b.api("/api/userDevice/listSensorHistory", c -> {
            List<JsonObject> rows = history(c, s);
            rows.sort((x, y) -> date(y).compareTo(date(x)));
            return Rows.page(c, rows, 10);
        });
        // startTime/endTime (yyyy-MM-dd HH:mm:ss) are optional: by default the 24 hours up to the latest record
        b.api("/api/userDevice/listSensorHistoryByTime", c -> {
            List<JsonObject> rows = history(c, s);
            String end = c.param("endTime");
            if (end == null || end.isEmpty()) {
                end = "";
                for (JsonObject row : rows) {
                    end = date(row).compareTo(end) > 0 ? date(row) : end;
                }
            }
            String start = c.param("startTime");
            if ((start == null || start.isEmpty()) && !end.isEmpty()) {
                start = format(new Date(parse(end).getTime() - 24L * 3600 * 1000));
            }
            List<JsonObject> inRange = new ArrayList<>();
            for (JsonObject row : rows) {
                if (date(row).compareTo(start == null ? "" : start) >= 0 && date(row).compareTo(end) <= 0) {
                    inRange.add(row);
                }
            }
            inRange.sort((x, y) -> date(x).compareTo(date(y)));
            return obj("sensorhistoryList", array(inRange));
        });

        /* ---------- cameras (EZVIZ) ---------- */
        b.api("/api/video/addCamera", c -> {
            String sn = c.jsonString("sn");
            String code = c.jsonString("code");
            int familyId = c.jsonInt("familyId");
            if (sn == null || sn.isEmpty() || code == null || code.isEmpty()) {
                throw new ApiException("摄像头序列号或验证码为空");
            }
            member(s, familyId, c.userId);
            for (JsonObject device : s.where("userdevices", "productCode", sn)) {
                if (id(device, "deviceType") == TYPE_CAMERA) {
                    throw new ApiException("该摄像头已被添加");
                }
            }
            JsonObject type = s.find("devicetypes", "deviceTypeId", TYPE_CAMERA);
            JsonObject model = s.find("devicemodels", "deviceTypeId", TYPE_CAMERA);
            String typeName = type == null ? "摄像头" : type.get("deviceTypeName").getAsString();
            String now = now();
            JsonObject camera = s.insert("userdevices", "userDeviceId", obj("userDeviceName",
                    model == null ? typeName : model.get("deviceModelName").getAsString(), "deviceType", TYPE_CAMERA,
                    "deviceTypeName", typeName, "deviceModelId", model == null ? null : model.get("deviceModelId"),
                    "productCode", sn, "attribute", code, "familyId", familyId, "curStatus", 0, "onlineStatus", 1,
                    "securityDeviceType", 0, "windowPower", 0, "windowSpeed", 0, "cameraFlip", 0,
                    "createTime", now, "lastContactTime", now));
            return userdevice(s, camera);
        });
        b.api("/api/video/getToken", c -> {
            JsonObject token = s.find("ezTokens", "userId", c.userId);
            if (token == null || token.get("expireTime").getAsLong() < System.currentTimeMillis()) {
                token = newEzToken(s, c.userId);
            }
            return token;
        });
        b.api("/api/video/refreshToken", c -> newEzToken(s, c.userId));
    }

    /* ---------- helpers ---------- */

    /** A control: the device's executors take the command, its status follows them; type 4 then type 7 are published. */
    static void control(Backend b, JsonObject device, int cmd) {
        for (JsonObject executor : b.state.where("executors", "userDeviceId", id(device, "userDeviceId"))) {
            setStatus(device, executor, cmd);
        }
        executed(b, device);
    }

    /** Sets an executor from a command: 0-100 position (lights: 0 off, anything else on = 100), 101 pause keeps it. */
    private static void setStatus(JsonObject device, JsonObject executor, int cmd) {
        if (cmd == CMD_PAUSE) {
            return;
        }
        executor.addProperty("curStatus", id(device, "deviceType") == TYPE_LIGHT && cmd != 0 ? 100 : cmd);
        executor.addProperty("savedTime", now());
    }

    /** The device reports the command done: its status follows its executors; type 4 then type 7 are published. */
    private static void executed(Backend b, JsonObject device) {
        State s = b.state;
        int status = 0;
        for (JsonObject executor : s.where("executors", "userDeviceId", id(device, "userDeviceId"))) {
            status = Math.max(status, id(executor, "curStatus"));
        }
        device.addProperty("curStatus", status);
        device.addProperty("lastContactTime", now());
        int familyId = id(device, "familyId");
        b.publish(familyId, MSG_DISPATCHED, 0, "命令下发成功", detail(s, device));
        b.publish(familyId, MSG_EXECUTED, 0, "执行成功", userdevice(s, device));
    }

    /** Removes a device (a gateway with its sub-devices), its executors, sensors and history; publishes type 2. */
    private static void remove(Backend b, JsonObject device) {
        State s = b.state;
        int deviceId = id(device, "userDeviceId");
        if (id(device, "deviceType") == TYPE_GATEWAY) {
            for (JsonObject sub : s.where("userdevices", "netDeviceId", deviceId)) {
                if (id(sub, "userDeviceId") != deviceId) {
                    remove(b, sub);
                }
            }
        }
        for (JsonObject sensor : s.where("sensors", "userDeviceId", deviceId)) {
            s.delete("sensorHistory", "sensorId", id(sensor, "sensorId"));
        }
        s.delete("sensors", "userDeviceId", deviceId);
        s.delete("executors", "userDeviceId", deviceId);
        for (JsonObject other : s.where("userdevices", "bindDeviceId", deviceId)) {
            other.remove("bindDeviceId");
        }
        s.delete("userdevices", "userDeviceId", deviceId);
        b.publish(id(device, "familyId"), MSG_REMOVED, 0, "设备已删除",
                obj("sn", device.get("productCode"), "userDeviceId", deviceId));
    }

    /** The device named by a parameter, if the caller belongs to its family. */
    private static JsonObject device(Call c, State s, String param) throws ApiException {
        JsonObject device = s.get("userdevices", "userDeviceId", c.intParam(param));
        member(s, id(device, "familyId"), c.userId);
        return device;
    }

    /** The deviceId parameter's device, online and with executors. */
    private static JsonObject controllable(Call c, State s) throws ApiException {
        JsonObject device = device(c, s, "deviceId");
        if (id(device, "onlineStatus") != 1) {
            throw new ApiException("设备不在线");
        } else if (s.where("executors", "userDeviceId", id(device, "userDeviceId")).isEmpty()) {
            throw new ApiException("该设备不可控制");
        }
        return device;
    }

    private static int cmd(Call c) throws ApiException {
        int cmd = c.intParam("cmd");
        if (cmd < 0 || cmd > CMD_PAUSE) {
            throw new ApiException("命令错误");
        }
        return cmd;
    }

    private static JsonObject camera(Call c, State s, String param) throws ApiException {
        JsonObject camera = device(c, s, param);
        if (id(camera, "deviceType") != TYPE_CAMERA) {
            throw new ApiException("该设备不是摄像头");
        }
        return camera;
    }

    /** The window device of the deviceSn parameter. */
    private static JsonObject window(Call c, State s) throws ApiException {
        JsonObject device = deviceBySn(c, s, c.need("deviceSn"));
        if (id(device, "deviceType") != TYPE_WINDOW) {
            throw new ApiException("该设备不支持此设置");
        }
        return device;
    }

    /** A spinner index 0-2 (low, middle, high). */
    private static int level(Call c, String param) throws ApiException {
        int level = c.intParam(param);
        if (level < 0 || level > 2) {
            throw new ApiException("参数错误" + param);
        }
        return level;
    }

    /** The device with a serial (productCode) in one of the caller's families. */
    private static JsonObject deviceBySn(Call c, State s, String sn) throws ApiException {
        List<JsonObject> devices = s.where("userdevices", "productCode", sn);
        if (devices.isEmpty()) {
            throw new ApiException("设备不存在");
        }
        for (JsonObject device : devices) {
            if (membership(s, id(device, "familyId"), c.userId) != null) {
                return device;
            }
        }
        throw new ApiException("无权限");
    }

    /** The device's product record (by productCode), made on first use from the device's own dates. */
    private static JsonObject product(State s, JsonObject device) {
        String sn = device.get("productCode") == null || device.get("productCode").isJsonNull()
                ? "" : device.get("productCode").getAsString();
        JsonObject product = s.find("products", "productCode", sn);
        if (product == null) {
            JsonElement created = device.get("createTime");
            product = obj("productCode", sn, "softVersionName", "1.0.0",
                    "activationTime", created == null || created.isJsonNull() ? now() : created.getAsString(),
                    "keepTime", 12, "afterSalePhone", "400-800-8888");
            s.table("products").add(product);
        }
        return product;
    }

    /** The newest firmware of the device's model that is newer than the device's version, or null. */
    private static JsonObject newerFirmware(State s, JsonObject device) {
        JsonElement version = product(s, device).get("softVersionName");
        String current = version == null || version.isJsonNull() ? "0" : version.getAsString();
        JsonObject best = null;
        for (JsonObject firmware : s.where("deviceFirmwares", "deviceModelId", id(device, "deviceModelId"))) {
            String v = firmware.get("firmwareVersion").getAsString();
            if (compareVersions(v, current) > 0
                    && (best == null || compareVersions(v, best.get("firmwareVersion").getAsString()) > 0)) {
                best = firmware;
            }
        }
        return best;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The history rows of the sensorId parameter's sensor, if the caller belongs to its device's family. */
    private static List<JsonObject> history(Call c, State s) throws ApiException {
        JsonObject sensor = s.get("sensors", "sensorId", c.intParam("sensorId"));
        JsonObject device = s.get("userdevices", "userDeviceId", id(sensor, "userDeviceId"));
        member(s, id(device, "familyId"), c.userId);
        return s.where("sensorHistory", "sensorId", id(sensor, "sensorId"));
    }

    private static JsonObject newEzToken(State s, int userId) {
        s.delete("ezTokens", "userId", userId);
        JsonObject token = obj("userId", userId, "accessToken", "at." + UUID.randomUUID().toString().replace("-", ""),
                "expireTime", System.currentTimeMillis() + EZ_TOKEN_TTL_MS);
        s.table("ezTokens").add(token);
        return token;
    }

    private static String date(JsonObject history) {
        return history.get("createDate").getAsString();
    }
}
