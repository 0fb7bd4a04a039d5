package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Rows.array;
import static backend.Rows.details;
import static backend.Rows.familyDevices;
import static backend.Rows.id;
import static backend.Rows.member;
import static backend.Rows.now;
import static backend.Rows.obj;
import static backend.Rows.text;

/** Smart scene (automation) and one-key security endpoints of the backend stand-in. */
class SmartApis {
    private static final int TYPE_WINDOW = 2;
    private static final int SMART_DEVICE = 4;
    /** The smart log's message type (SmartFragment's log tab). */
    private static final int MSG_SMART = 2;
    private static final int CMD_OPEN = 100, CMD_CLOSE = 0;
    /** Security rule types: 1 devices linked to arming, 2 linked to disarming (3 check, 4 monitor). */
    private static final int RULE_ARM = 1, RULE_DISARM = 2;

    private static final String[] SMART_FIELDS = {"usable", "useMsg", "smartName", "smartType", "executeTime",
            "repeatType", "trigMode", "repeatDay", "activeStart", "activeEnd", "executeInterval", "ruleType"};
    private static final String[] RULE_FIELDS = {"triggerName", "trigDeviceId", "trigSensorId", "trigExecutorID",
            "trigRule", "trigValue"};
    private static final String[] EXECUTION_FIELDS = {"executiveDeviceId", "executionName", "executiveOrder"};
    private static final String[] WEATHER_FIELDS = {"weatherType", "operation", "compareValue", "sunTime", "userDeviceCode"};
    private static final String[] SECURITY_FIELDS = {"activateMsg", "activateTiming", "timeStart", "timeEnd", "trigMode"};

    static void register(final Backend b) {
        final State s = b.state;

        /* ---------- smarts ---------- */
        b.api("/api/smart/get", c -> {
            int familyId = c.intParam("familyId");
            member(s, familyId, c.userId);
            return list(s, s.where("smarts", "familyId", familyId));
        });
        b.api("/api/smart/getByDevice", c -> {
            JsonObject device = s.get("userdevices", "userDeviceId", c.intParam("deviceId"));
            member(s, id(device, "familyId"), c.userId);
            List<JsonObject> smarts = new ArrayList<>();
            for (JsonObject smart : s.where("smarts", "familyId", id(device, "familyId"))) {
                if (uses(s, smart, id(device, "userDeviceId"))) {
                    smarts.add(smart);
                }
            }
            return list(s, smarts);
        });
        b.api("/api/smart/detail", c -> detail(s, smart(c, s, c.intParam("smartId"))));
        b.api("/api/smart/getSingle", c -> smart(c, s, c.intParam("smartId")));
        b.api("/api/smart/add", c -> {
            JsonObject in = c.json().has("smartexecution") && c.json().get("smartexecution").isJsonObject()
                    ? c.json().getAsJsonObject("smartexecution") : null;
            if (in == null || id(in, "familyId") == 0) {
                throw new ApiException("智能数据错误");
            } else if (!in.has("smartType") || text(in, "smartName").isEmpty()) {
                throw new ApiException("智能名称和类型不能为空");
            }
            int familyId = id(in, "familyId");
            member(s, familyId, c.userId);
            JsonObject smart = copy(in, new JsonObject(), SMART_FIELDS);
            smart.addProperty("familyId", familyId);
            defaults(smart, "usable", 1, "useMsg", 0, "trigMode", 1, "activeStart", "00:00", "activeEnd", "23:59",
                    "executeInterval", 0.0, "ruleType", 0);
            s.insert("smarts", "smartId", smart);
            int smartId = id(smart, "smartId");
            for (JsonObject weather : objects(c.json(), "weathers")) {
                addWeather(s, smart, weather);
            }
            for (JsonObject rule : objects(c.json(), "triggerrules")) {
                addRule(s, smart, rule);
            }
            for (JsonObject execution : objects(c.json(), "executions")) {
                addExecution(s, smart, execution);
            }
            return detail(s, s.get("smarts", "smartId", smartId));
        });
        b.api("/api/smart/update", c -> copy(c.json(), smart(c, s, c.jsonInt("smartId")), SMART_FIELDS));
        b.api("/api/smart/updateUsable", c -> {
            JsonObject smart = smart(c, s, c.jsonInt("smartId"));
            smart.addProperty("usable", c.jsonInt("usable") == 0 ? 0 : 1);
            return smart;
        });
        b.api("/api/smart/delete", c -> {
            int smartId = id(smart(c, s, c.intParam("smartId")), "smartId");
            s.delete("triggerRules", "smartId", smartId);
            s.delete("executions", "smartId", smartId);
            s.delete("weathers", "smartId", smartId);
            s.delete("smarts", "smartId", smartId);
            return null;
        });
        b.api("/api/smart/handExecute", c -> {
            run(b, smart(c, s, c.intParam("smartId")));
            return null;
        });

        /* ---------- rules (device triggers, weather) and executions of a smart ---------- */
        Api addRule = c -> addRule(s, smart(c, s, c.jsonInt("smartId")), c.json());
        b.api("/api/smart/addDeviceRule", addRule);
        b.api("/api/triggerRule/add", addRule);
        b.api("/api/smart/deleteDeviceRule", c -> {
            JsonObject rule = s.get("triggerRules", "triggerId", c.intParam("triggerRuleId"));
            smart(c, s, id(rule, "smartId"));
            s.delete("triggerRules", "triggerId", id(rule, "triggerId"));
            return null;
        });
        b.api("/api/weather/add", c -> addWeather(s, smart(c, s, c.jsonInt("smartId")), c.json()));
        b.api("/api/execution/add", c -> addExecution(s, smart(c, s, c.jsonInt("smartId")), c.json()));
        b.api("/api/execution/delete", c -> {
            JsonObject execution = s.get("executions", "executionId", c.intParam("executionId"));
            int smartId = id(execution, "smartId");
            smart(c, s, smartId);
            s.delete("executions", "executionId", id(execution, "executionId"));
            // the rest close up, so executeIndex stays the row's position
            List<JsonObject> rest = executions(s, smartId);
            for (int i = 0; i < rest.size(); i++) {
                rest.get(i).addProperty("executeIndex", i);
            }
            return null;
        });
        b.api("/api/execution/updateSort", c -> {
            List<JsonObject[]> changes = new ArrayList<>();
            for (JsonObject sent : objects(c.json(), "executionList")) {
                JsonObject execution = s.get("executions", "executionId", id(sent, "executionId"));
                smart(c, s, id(execution, "smartId"));
                if (!sent.has("executeIndex")) {
                    throw new ApiException("缺少参数executeIndex");
                }
                changes.add(new JsonObject[]{execution, sent});
            }
            for (JsonObject[] change : changes) {
                change[0].addProperty("executeIndex", id(change[1], "executeIndex"));
            }
            return null;
        });

        /* ---------- one-key security ---------- */
        b.api("/api/security/get", c -> {
            int familyId = c.intParam("familyId");
            member(s, familyId, c.userId);
            JsonObject security = s.find("securities", "familyId", familyId);
            JsonObject out = new JsonObject();
            if (security != null) {
                out.add("security", security);
                out.add("securityrules", array(s.where("securityRules", "securityId", id(security, "securityId"))));
            }
            return out;
        });
        b.api("/api/security/addSingle", c -> {
            int familyId = c.jsonInt("familyId");
            member(s, familyId, c.userId);
            if (s.find("securities", "familyId", familyId) != null) {
                throw new ApiException("家庭已创建安防");
            }
            JsonObject security = copy(c.json(), new JsonObject(), SECURITY_FIELDS);
            security.addProperty("familyId", familyId);
            defaults(security, "activateMsg", false, "activateTiming", false, "trigMode", 0);
            security.addProperty("runStatus", 0);
            security.addProperty("trigType", 0);
            return s.insert("securities", "securityId", security);
        });
        b.api("/api/security/update", c -> copy(c.json(), security(c, s, c.jsonInt("securityId")), SECURITY_FIELDS));
        // the rules of one type (security.trigType, 1-4) are replaced by the ones sent
        b.api("/api/security/updateDetailAndroid", c -> {
            JsonObject sent = c.json().has("security") && c.json().get("security").isJsonObject()
                    ? c.json().getAsJsonObject("security") : null;
            if (sent == null) {
                throw new ApiException("安防数据错误");
            }
            JsonObject security = security(c, s, id(sent, "securityId"));
            int type = id(sent, "trigType");
            if (type < 1 || type > 4) {
                throw new ApiException("安防规则类型错误");
            }
            List<JsonObject> rules = new ArrayList<>();
            for (JsonObject rule : objects(c.json(), "securityrules")) {
                device(s, security, id(rule, "trigDeviceId"));
                JsonObject row = copy(rule, new JsonObject(), "trigRule", "trigDeviceId", "trigValue");
                row.addProperty("securityId", id(security, "securityId"));
                row.addProperty("trigType", type);
                rules.add(row);
            }
            for (JsonObject old : s.where("securityRules", "securityId", id(security, "securityId"))) {
                if (id(old, "trigType") == type) {
                    s.table("securityRules").remove(old);
                }
            }
            for (JsonObject row : rules) {
                s.insert("securityRules", "securityRuleId", row);
            }
            return null;
        });
        b.api("/api/security/startSecurity", c -> {
            JsonObject security = armable(c, s, c.intParam("familyId"));
            int type = c.intParam("type");
            startSecurity(b, security, type, type == 1
                    ? familyDevices(s, id(security, "familyId"), "deviceType", TYPE_WINDOW) : new ArrayList<JsonObject>());
            return null;
        });
        // arming closes only the windows the user picked
        b.api("/api/security/startSecurityByDeviceId", c -> {
            JsonObject security = armable(c, s, c.jsonInt("familyId"));
            List<JsonObject> close = new ArrayList<>();
            JsonElement ids = c.json().get("controlDeviceIds");
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement deviceId : ids.getAsJsonArray()) {
                    close.add(device(s, security, deviceId.getAsInt()));
                }
            }
            startSecurity(b, security, c.jsonInt("type"), close);
            return null;
        });
        b.api("/api/userDevice/getFamilySecurityDevice", c -> {
            int familyId = c.intParam("familyId");
            member(s, familyId, c.userId);
            int securityDeviceType = c.intParam("securityDeviceType");
            return obj("userDeviceDetailList",
                    details(s, familyDevices(s, familyId, "securityDeviceType", securityDeviceType)));
        });
    }

    /* ---------- smarts ---------- */

    /** The smart, if the caller belongs to its family. */
    private static JsonObject smart(Call c, State s, int smartId) throws ApiException {
        JsonObject smart = s.find("smarts", "smartId", smartId);
        if (smart == null) {
            throw new ApiException("智能不存在");
        }
        member(s, id(smart, "familyId"), c.userId);
        return smart;
    }

    private static JsonObject list(State s, List<JsonObject> smarts) {
        JsonArray details = new JsonArray();
        for (JsonObject smart : smarts) {
            details.add(detail(s, smart));
        }
        return obj("smartDetailList", details);
    }

    /** SmartDetail: the smart, its rules and executions; icons of the first trigger and executed devices. */
    private static JsonObject detail(State s, JsonObject smart) {
        int smartId = id(smart, "smartId");
        JsonArray rules = new JsonArray();
        for (JsonObject rule : s.where("triggerRules", "smartId", smartId)) {
            rules.add(withIcon(s, rule, "trigDeviceId"));
        }
        JsonArray executions = new JsonArray();
        for (JsonObject execution : executions(s, smartId)) {
            executions.add(withIcon(s, execution, "executiveDeviceId"));
        }
        JsonObject detail = obj("smartexecution", smart, "triggerrules", rules, "executions", executions,
                "weathers", array(s.where("weathers", "smartId", smartId)));
        if (id(smart, "smartType") == SMART_DEVICE && rules.size() > 0) {
            detail.add("fromDeviceIcon", rules.get(0).getAsJsonObject().get("deviceIcon"));
        }
        if (executions.size() > 0) {
            detail.add("toDeviceIcon", executions.get(0).getAsJsonObject().get("deviceIcon"));
        }
        return detail;
    }

    /** A smart's executions in executeIndex order. */
    private static List<JsonObject> executions(State s, int smartId) {
        List<JsonObject> list = s.where("executions", "smartId", smartId);
        list.sort((a, b) -> id(a, "executeIndex") != id(b, "executeIndex")
                ? id(a, "executeIndex") - id(b, "executeIndex") : id(a, "executionId") - id(b, "executionId"));
        return list;
    }

    private static boolean uses(State s, JsonObject smart, int deviceId) {
        int smartId = id(smart, "smartId");
        for (JsonObject rule : s.where("triggerRules", "smartId", smartId)) {
            if (id(rule, "trigDeviceId") == deviceId) {
                return true;
            }
        }
        for (JsonObject execution : s.where("executions", "smartId", smartId)) {
            if (id(execution, "executiveDeviceId") == deviceId) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject withIcon(State s, JsonObject row, String deviceKey) {
        JsonObject out = row.deepCopy();
        JsonObject device = s.find("userdevices", "userDeviceId", id(row, deviceKey));
        if (device != null && device.has("deviceIcon")) {
            out.add("deviceIcon", device.get("deviceIcon"));
        } else if (device != null) {
            JsonObject model = s.find("devicemodels", "deviceModelId", id(device, "deviceModelId"));
            if (model != null) {
                out.add("deviceIcon", model.get("modelIconUrl"));
            }
        }
        return out;
    }

    /** A device trigger (Triggerrule): an executor's status or a sensor's value compared (1 >, 2 <, 3 =). */
    private static JsonObject addRule(State s, JsonObject smart, JsonObject in) throws ApiException {
        JsonObject device = device(s, smart, id(in, "trigDeviceId"));
        boolean sensor = id(in, "trigSensorId") != 0;
        JsonObject target = sensor ? s.find("sensors", "sensorId", id(in, "trigSensorId"))
                : s.find("executors", "executorId", id(in, "trigExecutorID"));
        if (target == null || id(target, "userDeviceId") != id(device, "userDeviceId")) {
            throw new ApiException("触发设备数据错误");
        } else if (id(in, "trigRule") < 1 || id(in, "trigRule") > 3 || !in.has("trigValue")) {
            throw new ApiException("触发条件错误");
        }
        JsonObject rule = copy(in, new JsonObject(), RULE_FIELDS);
        rule.addProperty("smartId", id(smart, "smartId"));
        return s.insert("triggerRules", "triggerId", rule);
    }

    /** A weather condition: 1 sunrise, 2 sunset, 3 temperature, 4 humidity, 5 PM2.5 (operation 1 >, 2 <). */
    private static JsonObject addWeather(State s, JsonObject smart, JsonObject in) throws ApiException {
        int type = id(in, "weatherType");
        if (type < 1 || type > 5 || (type >= 3 && !in.has("compareValue"))) {
            throw new ApiException("天气条件错误");
        }
        JsonObject weather = copy(in, new JsonObject(), WEATHER_FIELDS);
        weather.addProperty("smartId", id(smart, "smartId"));
        return s.insert("weathers", "weatherId", weather);
    }

    /** An execution (a device command, executiveOrder = an executor status key), appended last. */
    private static JsonObject addExecution(State s, JsonObject smart, JsonObject in) throws ApiException {
        JsonObject device = device(s, smart, id(in, "executiveDeviceId"));
        if (s.where("executors", "userDeviceId", id(device, "userDeviceId")).isEmpty() || !in.has("executiveOrder")) {
            throw new ApiException("该设备不可控制");
        }
        JsonObject execution = copy(in, new JsonObject(), EXECUTION_FIELDS);
        int smartId = id(smart, "smartId");
        execution.addProperty("smartId", smartId);
        execution.addProperty("executeIndex", executions(s, smartId).size());
        return s.insert("executions", "executionId", execution);
    }

    /** Runs a smart: each execution controls its device; "send message" writes the family's smart log. */
    private static void run(Backend b, JsonObject smart) {
        State s = b.state;
        for (JsonObject execution : executions(s, id(smart, "smartId"))) {
            JsonObject device = s.find("userdevices", "userDeviceId", id(execution, "executiveDeviceId"));
            if (device != null && id(device, "onlineStatus") == 1) {
                DeviceApis.control(b, device, id(execution, "executiveOrder"));
            }
        }
        if (id(smart, "useMsg") == 1) {
            JsonObject family = s.find("families", "familyId", id(smart, "familyId"));
            for (JsonObject m : s.where("familyMembers", "familyId", id(smart, "familyId"))) {
                s.insert("usermsgs", "userMsgId", obj("userId", id(m, "userId"), "msgType", MSG_SMART,
                        "msgTitle", "智能执行", "msgContent", text(smart, "smartName") + "已执行", "readStatus", 0,
                        "familyId", id(smart, "familyId"), "familyName", family == null ? null : family.get("familyName"),
                        "arriveTime", now()));
            }
        }
    }

    /* ---------- security ---------- */

    /** The security setup, if the caller belongs to its family. */
    private static JsonObject security(Call c, State s, int securityId) throws ApiException {
        JsonObject security = s.find("securities", "securityId", securityId);
        if (security == null) {
            throw new ApiException("家庭暂未创建安防");
        }
        member(s, id(security, "familyId"), c.userId);
        return security;
    }

    private static JsonObject armable(Call c, State s, int familyId) throws ApiException {
        member(s, familyId, c.userId);
        JsonObject security = s.find("securities", "familyId", familyId);
        if (security == null) {
            throw new ApiException("家庭暂未创建安防");
        }
        return security;
    }

    /** Arms (1) or disarms (0): the linked devices of that kind act (trigValue 0 closes, else opens), then the
     * windows to close on arming are closed. */
    private static void startSecurity(Backend b, JsonObject security, int type, List<JsonObject> close) throws ApiException {
        if (type != 0 && type != 1) {
            throw new ApiException("参数错误type");
        }
        State s = b.state;
        security.addProperty("runStatus", type);
        for (JsonObject rule : s.where("securityRules", "securityId", id(security, "securityId"))) {
            JsonObject device = s.find("userdevices", "userDeviceId", id(rule, "trigDeviceId"));
            if (id(rule, "trigType") == (type == 1 ? RULE_ARM : RULE_DISARM) && controllable(s, device)) {
                DeviceApis.control(b, device, id(rule, "trigValue") == 0 ? CMD_CLOSE : CMD_OPEN);
            }
        }
        if (type == 1) {
            for (JsonObject window : close) {
                if (controllable(s, window)) {
                    DeviceApis.control(b, window, CMD_CLOSE);
                }
            }
        }
    }

    private static boolean controllable(State s, JsonObject device) {
        return device != null && id(device, "onlineStatus") == 1
                && !s.where("executors", "userDeviceId", id(device, "userDeviceId")).isEmpty();
    }

    /* ---------- helpers ---------- */

    /** A device of the same family as the smart or security row. */
    private static JsonObject device(State s, JsonObject owner, int deviceId) throws ApiException {
        JsonObject device = s.find("userdevices", "userDeviceId", deviceId);
        if (device == null || id(device, "familyId") != id(owner, "familyId")) {
            throw new ApiException("设备不存在");
        }
        return device;
    }

    /** Copies the given keys present (and not null) in the sent JSON onto the row. */
    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            JsonElement e = from.get(key);
            if (e != null && !e.isJsonNull()) {
                to.add(key, e.deepCopy());
            }
        }
        return to;
    }

    private static void defaults(JsonObject row, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            if (!row.has((String) keyValues[i])) {
                row.add((String) keyValues[i], obj("v", keyValues[i + 1]).get("v"));
            }
        }
    }

    /** The objects of an array field of the body (null entries skipped). */
    private static List<JsonObject> objects(JsonObject body, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = body.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    list.add(item.getAsJsonObject());
                }
            }
        }
        return list;
    }
}
