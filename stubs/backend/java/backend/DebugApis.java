package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static backend.Rows.array;
import static backend.Rows.details;
import static backend.Rows.device;
import static backend.Rows.familyDevices;
import static backend.Rows.id;
import static backend.Rows.isNull;
import static backend.Rows.member;
import static backend.Rows.now;
import static backend.Rows.obj;

/**
 * Device debugging (endurance test) endpoints of the backend stand-in. A run (table deviceDebugs) switches a
 * device open (100) and closed (0); each command is logged (table deviceDebugLogs; errorCode 0 ok, 1 offline,
 * 2 control failure) and its result published as MQTT type 5. A single run is driven by the phone's
 * /control calls, a batch run by this server every executeInterval seconds.
 */
public class DebugApis {
    /** MQTT type of a debug command's result. */
    private static final int TYPE_DEBUG = 5;
    /** A device's battery drops 1% every this many moves. */
    private static final int MOVES_PER_PERCENT = 5;

    private final Backend b;
    private final State s;
    private final Map<Integer, ScheduledFuture<?>> batchRuns = new HashMap<>();
    private ScheduledExecutorService timer;

    private DebugApis(Backend b) {
        this.b = b;
        this.s = b.state;
    }

    static DebugApis register(final Backend b) {
        final DebugApis d = new DebugApis(b);
        final State s = b.state;

        b.api("/api/userDevice/listFamilyDeviceDetailByType", c -> {
            int familyId = c.intParam("familyId");
            member(s, familyId, c.userId);
            List<JsonObject> devices = familyDevices(s, familyId, "deviceType", c.intParam("deviceType"));
            // none: no list, as the screens read it (DebugStartActivity then says there is no device)
            return obj("userDeviceDetailList", devices.isEmpty() ? null : details(s, devices));
        });
        b.api("/api/deviceDebug/listDebug", c -> {
            int familyId = c.intParam("familyId");
            member(s, familyId, c.userId);
            List<JsonObject> runs = s.where("deviceDebugs", "familyId", familyId);
            runs.sort((x, y) -> id(y, "deviceDebugId") - id(x, "deviceDebugId"));
            return obj("devicedebugs", array(runs));
        });
        b.api("/api/deviceDebug/listLog", c -> {
            JsonObject run = d.run(c, c.intParam("deviceDebugId"));
            return obj("devicedebuglogs", array(d.logs(run)));
        });
        b.api("/api/deviceDebug/listLogByPage", c -> {
            JsonObject run = d.run(c, c.intParam("deviceDebugId"));
            int type = c.param("type") == null ? -1 : c.intParam("type");
            List<JsonObject> logs = new ArrayList<>();
            for (JsonObject log : d.logs(run)) {
                int code = id(log, "errorCode");
                // -1 all, 0 every fault, 1 offline, 2 control failures
                if (type == -1 || (type == 0 && code != 0) || (type == 1 && code == 1)
                        || (type == 2 && code != 0 && code != 1)) {
                    logs.add(log);
                }
            }
            return Rows.page(c, logs, 20);
        });
        b.api("/api/deviceDebug/startDebug", c -> {
            JsonObject device = device(c, c.jsonInt("userDeviceId"));
            return d.start(device, interval(c));
        });
        b.api("/api/deviceDebug/startDebugList", c -> {
            JsonElement ids = c.json().get("userDeviceIds");
            if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
                throw new ApiException("至少选择一个设备调试");
            }
            int interval = interval(c);
            List<JsonObject> devices = new ArrayList<>();
            for (JsonElement id : ids.getAsJsonArray()) {
                devices.add(device(c, id.getAsInt()));
            }
            JsonArray runs = new JsonArray();
            for (JsonObject device : devices) {
                JsonObject run = d.start(device, interval);
                d.drive(id(run, "deviceDebugId"), interval);
                runs.add(run);
            }
            return obj("devicedebugs", runs);
        });
        b.api("/api/deviceDebug/control", c -> {
            JsonObject run = d.run(c, c.intParam("deviceDebugId"));
            int cmd = c.intParam("cmd");
            if (cmd != 0 && cmd != 100) {
                throw new ApiException("参数错误cmd");
            } else if (id(run, "userDeviceId") != c.intParam("deviceId")) {
                throw new ApiException("设备与调试记录不符");
            } else if (!isNull(run, "endTime")) {
                throw new ApiException("调试已结束");
            }
            d.command(run, cmd);
            return null;
        });
        b.api("/api/deviceDebug/stopDebug", c -> {
            JsonObject run = d.run(c, c.intParam("devicedebugId"));
            d.finish(run);
            return run;
        });
        b.api("/api/deviceDebug/deleteSingle", c -> {
            d.delete(d.run(c, c.intParam("deviceDebugId")));
            return null;
        });
        b.api("/api/deviceDebug/deleteByFamily", c -> {
            int familyId = c.intParam("familyId");
            member(s, familyId, c.userId);
            for (JsonObject run : s.where("deviceDebugs", "familyId", familyId)) {
                d.delete(run);
            }
            return null;
        });
        return d;
    }

    /** A new running record for the device; an open run of the same device is finished first. */
    private JsonObject start(JsonObject device, int interval) {
        int deviceId = id(device, "userDeviceId");
        for (JsonObject open : s.where("deviceDebugs", "userDeviceId", deviceId)) {
            if (isNull(open, "endTime")) {
                finish(open);
            }
        }
        return s.insert("deviceDebugs", "deviceDebugId", obj("userDeviceId", deviceId,
                "userDeviceName", device.get("userDeviceName"), "familyId", id(device, "familyId"),
                "startTime", now(), "startQuantity", quantity(device), "executeInterval", interval));
    }

    /** Sends one open/close command of a run: moves the device, logs the result and publishes it. */
    private void command(JsonObject run, int cmd) {
        JsonObject device = s.find("userdevices", "userDeviceId", id(run, "userDeviceId"));
        List<JsonObject> executors = device == null ? new ArrayList<JsonObject>()
                : s.where("executors", "userDeviceId", id(device, "userDeviceId"));
        int errorCode;
        String errMsg;
        if (device == null || device.has("onlineStatus") && id(device, "onlineStatus") == 0) {
            errorCode = 1;
            errMsg = "设备离线";
        } else if (executors.isEmpty()) {
            errorCode = 2;
            errMsg = "控制失败，执行器为空";
        } else {
            errorCode = 0;
            errMsg = "";
            DeviceApis.control(b, device, cmd);
            int moves = 1;
            for (JsonObject log : s.where("deviceDebugLogs", "deviceDebugId", id(run, "deviceDebugId"))) {
                moves += id(log, "errorCode") == 0 ? 1 : 0;
            }
            if (moves % MOVES_PER_PERCENT == 0 && quantity(device) > 0) {
                device.addProperty("quantity", quantity(device) - 1);
            }
        }
        JsonObject log = s.insert("deviceDebugLogs", "deviceDebugLogId", obj("deviceDebugId", id(run, "deviceDebugId"),
                "errorCode", errorCode, "executeName", cmd == 100 ? "打开" : "关闭", "executeTime", now()));
        JsonObject data = log.deepCopy();
        data.addProperty("userDeviceId", id(run, "userDeviceId"));
        data.addProperty("cmd", cmd);
        b.publish(id(run, "familyId"), TYPE_DEBUG, errorCode, errMsg, data);
    }

    /** Ends a run: end time, the device's battery now and the share of failed commands. */
    private void finish(JsonObject run) {
        stopDriving(id(run, "deviceDebugId"));
        if (!isNull(run, "endTime")) {
            return;
        }
        List<JsonObject> logs = s.where("deviceDebugLogs", "deviceDebugId", id(run, "deviceDebugId"));
        int bad = 0;
        for (JsonObject log : logs) {
            bad += id(log, "errorCode") != 0 ? 1 : 0;
        }
        JsonObject device = s.find("userdevices", "userDeviceId", id(run, "userDeviceId"));
        run.addProperty("endTime", now());
        run.addProperty("endQuantity", device == null ? id(run, "startQuantity") : quantity(device));
        run.addProperty("badRate", logs.isEmpty() ? 0f : Math.round(bad * 1000f / logs.size()) / 10f);
    }

    private void delete(JsonObject run) {
        int runId = id(run, "deviceDebugId");
        stopDriving(runId);
        s.delete("deviceDebugLogs", "deviceDebugId", runId);
        s.delete("deviceDebugs", "deviceDebugId", runId);
    }

    /** A batch run's commands come from here: every interval seconds the device is switched the other way. */
    private void drive(final int runId, int interval) {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "debug-runs");
                t.setDaemon(true);
                return t;
            });
        }
        batchRuns.put(runId, timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (b) {
                    JsonObject run = s.find("deviceDebugs", "deviceDebugId", runId);
                    if (run == null || !isNull(run, "endTime")) {
                        stopDriving(runId);
                        return;
                    }
                    boolean open = false;
                    for (JsonObject executor : s.where("executors", "userDeviceId", id(run, "userDeviceId"))) {
                        open |= id(executor, "curStatus") != 0;
                    }
                    command(run, open ? 0 : 100);
                }
            }
        }, 0, interval, TimeUnit.SECONDS));
    }

    /** Stops driving every batch run (the stand-in's reset). */
    void stopDriving() {
        for (ScheduledFuture<?> future : batchRuns.values()) {
            future.cancel(false);
        }
        batchRuns.clear();
    }

    private void stopDriving(int runId) {
        ScheduledFuture<?> future = batchRuns.remove(runId);
        if (future != null) {
            future.cancel(false);
        }
    }

    /** A run's logs, newest first. */
    private List<JsonObject> logs(JsonObject run) {
        List<JsonObject> logs = s.where("deviceDebugLogs", "deviceDebugId", id(run, "deviceDebugId"));
        logs.sort((x, y) -> id(y, "deviceDebugLogId") - id(x, "deviceDebugLogId"));
        return logs;
    }

    /** The run, if the caller belongs to its family. */
    private JsonObject run(Call c, int runId) throws ApiException {
        JsonObject run = s.find("deviceDebugs", "deviceDebugId", runId);
        if (run == null) {
            throw new ApiException("调试记录不存在");
        }
        member(s, id(run, "familyId"), c.userId);
        return run;
    }

    /* ---------- helpers ---------- */

    private static int interval(Call c) throws ApiException {
        int interval = c.jsonInt("executeInterval");
        if (interval < 1) {
            throw new ApiException("调试间隔必须大于0秒");
        }
        return interval;
    }

    private static int quantity(JsonObject device) {
        return id(device, "quantity");
    }
}
