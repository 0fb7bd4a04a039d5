package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.Rows.detail;
import static backend.Rows.details;
import static backend.Rows.device;
import static backend.Rows.houses;
import static backend.Rows.id;
import static backend.Rows.member;
import static backend.Rows.userdevice;

/** Home page endpoints of the backend stand-in: a family's devices with their executors and sensors, and device edits. */
class HomeApis {
    static void register(Backend b) {
        final State s = b.state;

        b.api("/api/userDevice/appMain", c -> {
            JsonObject family = family(c, s);
            int familyId = id(family, "familyId");
            JsonObject out = new JsonObject();
            out.add("family", family.deepCopy());
            out.add("userDeviceDetails", details(s, s.where("userdevices", "familyId", familyId)));
            out.add("devicetypeList", s.table("devicetypes").deepCopy());
            out.add("houseList", houses(s, familyId));
            return out;
        });
        b.api("/api/userDevice/getDetail", c -> detail(s, device(c, c.intParam("deviceId"))));
        b.api("/api/userDevice/listDetailByFamily", c -> {
            JsonObject out = new JsonObject();
            out.add("userDeviceDetailList", details(s, s.where("userdevices", "familyId", id(family(c, s), "familyId"))));
            return out;
        });
        // devices the notification quick control can open and close: windows, curtains and lights
        b.api("/api/userDevice/getFastControlDevice", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject device : s.where("userdevices", "familyId", id(family(c, s), "familyId"))) {
                int type = id(device, "deviceType");
                if (type == 2 || type == 7 || type == 8) {
                    list.add(detail(s, device));
                }
            }
            JsonObject out = new JsonObject();
            out.add("userDeviceDetailList", list);
            return out;
        });
        b.api("/api/userDevice/listDetailByFamilyHouse", c -> {
            int familyId = id(family(c, s), "familyId");
            JsonArray list = new JsonArray();
            for (JsonObject house : s.where("houses", "familyId", familyId)) {
                List<JsonObject> devices = s.where("userdevices", "houseId", id(house, "houseId"));
                JsonObject item = new JsonObject();
                item.add("house", house.deepCopy());
                item.add("userDeviceDetails", details(s, devices));
                item.addProperty("isBind", !devices.isEmpty());
                list.add(item);
            }
            JsonObject out = new JsonObject();
            out.add("familyHouseDeviceList", list);
            return out;
        });
        // the app posts its whole Userdevice (null fields left out): name, room and bound camera are what it edits
        b.api("/api/userDevice/update", c -> {
            JsonObject body = c.json();
            JsonObject device = device(c, id(body, "userDeviceId"));
            int familyId = id(device, "familyId");
            String name = c.jsonString("userDeviceName");
            if (name == null || name.trim().isEmpty()) {
                throw new ApiException("设备名称不能为空");
            }
            int houseId = id(body, "houseId");
            if (houseId != 0) {
                JsonObject house = s.find("houses", "houseId", houseId);
                if (house == null || id(house, "familyId") != familyId) {
                    throw new ApiException("房间不存在");
                }
            }
            int cameraId = id(body, "bindDeviceId");
            if (cameraId != 0) {
                JsonObject camera = s.find("userdevices", "userDeviceId", cameraId);
                if (camera == null || id(camera, "familyId") != familyId || id(camera, "deviceType") != 6) {
                    throw new ApiException("摄像头不存在");
                }
            }
            device.addProperty("userDeviceName", name.trim());
            setId(device, "houseId", houseId);
            setId(device, "bindDeviceId", cameraId);
            return userdevice(s, device);
        });
    }

    /** The family of the familyId parameter, which the caller must belong to. */
    private static JsonObject family(Call c, State s) throws ApiException {
        JsonObject family = s.find("families", "familyId", c.intParam("familyId"));
        if (family == null) {
            throw new ApiException("家庭不存在");
        }
        member(s, id(family, "familyId"), c.userId);
        return family;
    }

    /** Sets an id field, 0 meaning none (null). */
    private static void setId(JsonObject row, String key, int id) {
        if (id == 0) {
            row.add(key, JsonNull.INSTANCE);
        } else {
            row.addProperty(key, id);
        }
    }
}
