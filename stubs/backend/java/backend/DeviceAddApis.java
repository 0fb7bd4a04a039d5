package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import static backend.Rows.array;
import static backend.Rows.detail;
import static backend.Rows.id;
import static backend.Rows.member;
import static backend.Rows.now;
import static backend.Rows.obj;

/** Device adding endpoints of the backend stand-in: device types and models, binding and the gateway's add progress. */
class DeviceAddApis {
    /** MQTT result types of an add: a sub-device (or camera) bound, a gateway bound. */
    static final int MSG_DEVICE_BOUND = 1;
    static final int MSG_NET_DEVICE_BOUND = 3;
    /** How long the stand-in's "pairing" takes before the result is published. */
    static final long PAIR_DELAY_MS = 2000;

    private static final Timer PAIRING = new Timer("backend-pairing", true);

    static void register(final Backend b) {
        final State s = b.state;

        b.api("/api/deviceType/list", c -> {
            List<JsonObject> types = new ArrayList<>();
            for (JsonElement e : s.table("devicetypes")) {
                if (id(e.getAsJsonObject(), "usable") == 1) {
                    types.add(e.getAsJsonObject());
                }
            }
            return obj("deviceTypeList", array(types));
        });
        b.api("/api/deviceMolde/getByType", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject model : s.where("devicemodels", "deviceTypeId", c.intParam("deviceTypeId"))) {
                list.add(modelDetail(s, model));
            }
            return obj("deviceModeDetailList", list);
        });
        b.api("/api/deviceMolde/search", c -> {
            String key = c.need("nameKey").trim().toLowerCase(Locale.ROOT);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("devicemodels")) {
                JsonObject model = e.getAsJsonObject();
                if (text(model, "deviceModelName").toLowerCase(Locale.ROOT).contains(key)
                        || text(model, "deviceTypeName").toLowerCase(Locale.ROOT).contains(key)) {
                    list.add(modelDetail(s, model));
                }
            }
            return obj("deviceModeDetailList", list);
        });
        b.api("/api/userDevice/bind", c -> {
            JsonObject device = bind(s, c);
            final int familyId = id(device, "familyId");
            final int type = id(device, "deviceType") == 1 ? MSG_NET_DEVICE_BOUND : MSG_DEVICE_BOUND;
            final JsonObject data = detail(s, device).deepCopy();
            // the device pairs with its gateway / the cloud, then the result comes on the family's topic
            PAIRING.schedule(new TimerTask() {
                @Override
                public void run() {
                    b.publish(familyId, type, 0, "", data);
                }
            }, PAIR_DELAY_MS);
            return detail(s, device);
        });
        // polled by the app after the gateway took the Wi-Fi: code 0 only once the gateway is bound and online
        b.api("/api/userDevice/checkNetAddProgress", c -> {
            String sn = c.need("deviceSn");
            JsonObject gateway = gatewayBySn(s, sn);
            if (gateway == null || id(gateway, "onlineStatus") != 1) {
                throw new ApiException("设备未上线");
            }
            member(s, id(gateway, "familyId"), c.userId);
            return detail(s, gateway);
        });
    }

    /** Adds the device the app sends (UserDeviceDetail) to its family, with its executors and sensors. */
    static JsonObject bind(State s, Call c) throws ApiException {
        JsonElement e = c.json().get("userdevice");
        if (e == null || !e.isJsonObject()) {
            throw new ApiException("数据格式错误");
        }
        JsonObject in = e.getAsJsonObject();
        int familyId = id(in, "familyId");
        member(s, familyId, c.userId);

        JsonObject model = null;
        if (id(in, "deviceModelId") != 0) {
            model = s.find("devicemodels", "deviceModelId", id(in, "deviceModelId"));
            if (model == null) {
                throw new ApiException("设备型号不存在");
            }
        }
        int deviceType = id(in, "deviceType") != 0 ? id(in, "deviceType") : model == null ? 0 : id(model, "deviceTypeId");
        JsonObject type = s.find("devicetypes", "deviceTypeId", deviceType);
        if (type == null) {
            throw new ApiException("设备类型不存在");
        } else if (model != null && id(model, "deviceTypeId") != deviceType) {
            throw new ApiException("设备型号与类型不符");
        }

        JsonObject row = obj("userDeviceName", or(text(in, "userDeviceName"), model == null ? text(type, "deviceTypeName") : text(model, "deviceModelName")),
                "deviceType", deviceType, "deviceTypeName", text(type, "deviceTypeName"),
                "deviceModelId", model == null ? null : id(model, "deviceModelId"),
                "deviceIcon", or(text(in, "deviceIcon"), model == null ? text(type, "typIconUrl") : text(model, "modelIconUrl")));
        JsonArray executors = templates(c, s, "executors", "devicetypeexecutors", model);
        JsonArray sensors = templates(c, s, "sensors", "devicetypesensors", model);
        String sn = or(text(in, "productCode"), text(in, "netDeviceSn"));
        if (deviceType == 1) {
            // a gateway via its sn: the same gateway again in its own family just comes back online
            if (sn.isEmpty()) {
                throw new ApiException("缺少网关sn");
            }
            JsonObject old = gatewayBySn(s, sn);
            if (old != null && id(old, "familyId") != familyId) {
                throw new ApiException("该网关已被其他家庭绑定");
            } else if (old != null) {
                old.addProperty("onlineStatus", 1);
                old.addProperty("lastContactTime", now());
                return old;
            }
            row.addProperty("productCode", sn);
            row.addProperty("netDeviceSn", sn);
            row.addProperty("attribute", text(type, "deviceTypeCode"));
            row.addProperty("curStatus", 1);
        } else {
            // a sub-device under one of the family's gateways; a camera also by its serial (attribute: verify code)
            if (id(in, "netDeviceId") != 0) {
                JsonObject gateway = s.find("userdevices", "userDeviceId", id(in, "netDeviceId"));
                if (gateway == null || id(gateway, "deviceType") != 1 || id(gateway, "familyId") != familyId) {
                    throw new ApiException("网关不存在");
                }
                row.addProperty("netDeviceId", id(gateway, "userDeviceId"));
                row.addProperty("netDeviceSn", text(gateway, "productCode"));
            } else if (deviceType != 6) {
                throw new ApiException("请选择网关");
            }
            if (deviceType == 6) {
                if (text(in, "productCode").isEmpty()) {
                    throw new ApiException("缺少摄像头序列号");
                } else if (s.find("userdevices", "productCode", text(in, "productCode")) != null) {
                    throw new ApiException("该设备已被绑定");
                }
                row.addProperty("productCode", text(in, "productCode"));
                row.addProperty("attribute", text(in, "attribute"));
            } else {
                row.addProperty("productCode", newProductCode(s, text(type, "deviceTypeCode")));
                String attribute = deviceType == 9 && sensors.size() > 0
                        ? text(sensors.get(0).getAsJsonObject(), "sensorCode") : text(type, "deviceTypeCode");
                row.addProperty("attribute", or(text(in, "attribute"), attribute));
            }
            row.addProperty("curStatus", 0);
        }
        row.addProperty("familyId", familyId);
        row.addProperty("onlineStatus", 1);
        row.addProperty("quantity", 100);
        row.addProperty("securityDeviceType", 0);
        row.addProperty("windowPower", 0);
        row.addProperty("windowSpeed", 0);
        row.addProperty("cameraFlip", 0);
        row.addProperty("createTime", now());
        row.addProperty("lastContactTime", now());
        s.insert("userdevices", "userDeviceId", row);
        int deviceId = id(row, "userDeviceId");
        for (JsonElement x : executors) {
            JsonObject t = x.getAsJsonObject();
            s.insert("executors", "executorId", obj("userDeviceId", deviceId, "executorName", text(t, "executorName"),
                    "executorCode", text(t, "executorCode"), "allStatus", text(t, "allStatus"),
                    "curStatus", id(t, "curStatus"), "controlPos", id(t, "controlPos"), "mainControl", id(t, "mainControl")));
        }
        for (JsonElement x : sensors) {
            JsonObject t = x.getAsJsonObject();
            s.insert("sensors", "sensorId", obj("userDeviceId", deviceId, "sensorName", text(t, "sensorName"),
                    "sensorUnit", text(t, "sensorUnit"), "sensorCode", text(t, "sensorCode"), "curValue", 0.0));
        }
        return row;
    }

    /** The executors/sensors the app sent, or else the model's. */
    private static JsonArray templates(Call c, State s, String key, String table, JsonObject model) throws ApiException {
        JsonElement sent = c.json().get(key);
        if (sent != null && sent.isJsonArray() && sent.getAsJsonArray().size() > 0) {
            return sent.getAsJsonArray();
        }
        return model == null ? new JsonArray() : array(s.where(table, "deviceModelId", id(model, "deviceModelId")));
    }

    /** A product code not used yet, e.g. LT0002 for a light. */
    private static String newProductCode(State s, String typeCode) {
        String prefix = (typeCode + "XX").substring(0, 2).toUpperCase(Locale.ROOT);
        for (int n = 1; ; n++) {
            String code = String.format(Locale.ROOT, "%s%04d", prefix, n);
            if (s.find("userdevices", "productCode", code) == null) {
                return code;
            }
        }
    }

    private static JsonObject gatewayBySn(State s, String sn) {
        for (JsonElement e : s.table("userdevices")) {
            JsonObject device = e.getAsJsonObject();
            if (id(device, "deviceType") == 1 && (sn.equals(text(device, "productCode")) || sn.equals(text(device, "netDeviceSn")))) {
                return device;
            }
        }
        return null;
    }

    /** A model as the app's DeviceModeDetail. */
    private static JsonObject modelDetail(State s, JsonObject model) {
        int modelId = id(model, "deviceModelId");
        return obj("devicemodel", model, "devicetypesensors", array(s.where("devicetypesensors", "deviceModelId", modelId)),
                "devicetypeexecutors", array(s.where("devicetypeexecutors", "deviceModelId", modelId)));
    }

    /** A string field, trimmed, "" when absent. */
    private static String text(JsonObject row, String key) {
        return Rows.text(row, key).trim();
    }

    private static String or(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }
}
