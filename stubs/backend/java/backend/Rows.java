package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The little helpers the stand-in's areas share: building JSON rows, reading fields, dates, membership, device output. */
final class Rows {
    /** The app's date format (its models' Date fields). */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private Rows() {
    }

    /** A JSON object from key, value pairs (null values left out). */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) {
                o.add(key, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(key, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(key, (Boolean) v);
            } else if (v != null) {
                o.addProperty(key, v.toString());
            }
        }
        return o;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(row);
        }
        return a;
    }

    static boolean isNull(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull();
    }

    /** An int field (an id), 0 when absent. */
    static int id(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? 0 : e.getAsInt();
    }

    /** A string field, "" when absent. */
    static String text(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String now() {
        return format(new Date());
    }

    static String format(Date date) {
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    static Date parse(String date) throws ApiException {
        try {
            return new SimpleDateFormat(DATE_PATTERN).parse(date);
        } catch (ParseException e) {
            throw new ApiException("时间格式错误");
        }
    }

    /** The user's familyMembers row of the family, or null. */
    static JsonObject membership(State s, int familyId, int userId) {
        for (JsonObject m : s.where("familyMembers", "familyId", familyId)) {
            if (id(m, "userId") == userId) {
                return m;
            }
        }
        return null;
    }

    /** The family, if the user belongs to it. */
    static JsonObject member(State s, int familyId, int userId) throws ApiException {
        JsonObject family = s.get("families", "familyId", familyId);
        if (membership(s, familyId, userId) == null) {
            throw new ApiException("无权限");
        }
        return family;
    }

    /** The device, if the caller belongs to its family. */
    static JsonObject device(Call c, int deviceId) throws ApiException {
        State s = c.backend.state;
        JsonObject device = s.find("userdevices", "userDeviceId", deviceId);
        if (device == null) {
            throw new ApiException("设备不存在");
        }
        member(s, id(device, "familyId"), c.userId);
        return device;
    }

    /** The family's devices whose key (e.g. deviceType) has the given value. */
    static List<JsonObject> familyDevices(State s, int familyId, String key, int value) {
        List<JsonObject> devices = new ArrayList<>();
        for (JsonObject device : s.where("userdevices", "familyId", familyId)) {
            if (id(device, key) == value) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** A device row as the app's Userdevice, with its house and family names. */
    static JsonObject userdevice(State s, JsonObject row) {
        JsonObject device = row.deepCopy();
        JsonObject house = s.find("houses", "houseId", id(row, "houseId"));
        if (house != null) {
            device.add("houseName", house.get("houseName"));
        }
        JsonObject family = s.find("families", "familyId", id(row, "familyId"));
        if (family != null) {
            device.add("familyName", family.get("familyName"));
        }
        return device;
    }

    static JsonArray userdevices(State s, List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            out.add(userdevice(s, row));
        }
        return out;
    }

    /** A device as the app's UserDeviceDetail {userdevice, executors, sensors}. */
    static JsonObject detail(State s, JsonObject row) {
        int deviceId = id(row, "userDeviceId");
        return obj("userdevice", userdevice(s, row), "executors", array(s.where("executors", "userDeviceId", deviceId)),
                "sensors", array(s.where("sensors", "userDeviceId", deviceId)));
    }

    static JsonArray details(State s, List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            out.add(detail(s, row));
        }
        return out;
    }

    /** A family's rooms as the app's House, each with its deviceNum. */
    static JsonArray houses(State s, int familyId) {
        JsonArray houses = new JsonArray();
        for (JsonObject h : s.where("houses", "familyId", familyId)) {
            JsonObject house = h.deepCopy();
            house.addProperty("deviceNum", s.where("userdevices", "houseId", id(h, "houseId")).size());
            houses.add(house);
        }
        return houses;
    }

    /** One page of rows as the app's page {list, pageNum, pageSize, total, pages}, by the pageNum/pageSize parameters. */
    static JsonObject page(Call c, List<JsonObject> rows, int defaultPageSize) throws ApiException {
        int pageNum = Math.max(1, c.intParam("pageNum", 1));
        int pageSize = Math.max(1, c.intParam("pageSize", defaultPageSize));
        int from = Math.min(rows.size(), (pageNum - 1) * pageSize);
        return obj("list", array(rows.subList(from, Math.min(rows.size(), from + pageSize))), "pageNum", pageNum,
                "pageSize", pageSize, "total", rows.size(), "pages", (rows.size() + pageSize - 1) / pageSize);
    }
}
