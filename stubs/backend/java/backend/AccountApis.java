package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import static backend.Rows.array;
import static backend.Rows.details;
import static backend.Rows.houses;
import static backend.Rows.id;
import static backend.Rows.member;
import static backend.Rows.membership;
import static backend.Rows.now;
import static backend.Rows.obj;
import static backend.Rows.userdevices;

/** Account, family, room and message endpoints of the backend stand-in. */
public class AccountApis {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int MSG_INVITATION = 1;
    private static final int MSG_NOTICE = 3;

    /** The last auth code made for a phone (register or forgot password), or null. */
    public static String lastAuthCode(String phone) {
        Backend b = Backend.get();
        synchronized (b) {
            JsonObject row = b.state.find("authCodes", "phone", phone);
            return row == null ? null : row.get("authCode").getAsString();
        }
    }

    static void register(final Backend b) {
        final State s = b.state;

        /* ---------- sign in, register, passwords ---------- */
        b.open("/api/sys/appLogin", c -> {
            JsonObject user = s.find("users", "userName", c.jsonString("userName"));
            if (user == null || !user.get("password").getAsString().equals(c.jsonString("password"))) {
                throw new ApiException("用户名或密码错误");
            }
            String token = b.issueToken(id(user, "userId"));
            c.setHeader("Set-Cookie", "SESSION=" + token + "; Path=/; HttpOnly");
            JsonObject out = userOut(user);
            out.addProperty("token", token);
            return out;
        });
        b.open("/api/sys/appAuthCodeByType", c -> {
            String phone = c.need("phone");
            int type = c.intParam("type");
            boolean exists = s.find("users", "userName", phone) != null;
            if (type == 0 && exists) {
                throw new ApiException("该手机号已注册");
            } else if (type == 1 && !exists) {
                throw new ApiException("该手机号未注册");
            } else if (type != 0 && type != 1) {
                throw new ApiException("参数错误type");
            }
            // a new code replaces the phone's earlier one
            s.delete("authCodes", "phone", phone);
            s.insert("authCodes", "authCodeId", obj("phone", phone, "type", type,
                    "authCode", String.format("%06d", RANDOM.nextInt(1000000)), "checked", false));
            return null;
        });
        b.open("/api/sys/checkAuthCode", c -> {
            authCode(c, -1);
            return null;
        });
        b.open("/api/sys/register", c -> {
            authCode(c, 0);
            String phone = c.jsonString("userName");
            String password = c.jsonString("password");
            if (s.find("users", "userName", phone) != null) {
                throw new ApiException("该手机号已注册");
            } else if (password == null || password.isEmpty()) {
                throw new ApiException("密码不能为空");
            }
            JsonObject user = s.insert("users", "userId", obj("userName", phone, "password", password,
                    "nickName", phone, "iconUrl", ""));
            s.delete("authCodes", "phone", phone);
            return userOut(user);
        });
        b.open("/api/sys/forgetPass", c -> {
            JsonObject code = authCode(c, 1);
            code.addProperty("checked", true);
            return userOut(s.get("users", "userName", c.jsonString("userName")));
        });
        // open: after a checked forgot-password code the app has no valid token
        b.open("/api/user/resetPass", c -> {
            JsonObject user = s.get("users", "userId", c.intParam("userId"));
            String password = c.need("newPassWord");
            JsonObject code = s.find("authCodes", "phone", user.get("userName").getAsString());
            boolean checked = code != null && id(code, "type") == 1 && code.get("checked").getAsBoolean();
            if (!checked && c.userId != id(user, "userId")) {
                throw new ApiException("无权限");
            }
            user.addProperty("password", password);
            if (checked) {
                s.delete("authCodes", "phone", user.get("userName").getAsString());
            }
            return null;
        });
        b.api("/api/sys/signOut", c -> {
            b.expire(c.token);
            s.delete("jpushRegs", "token", c.token);
            return null;
        });
        b.api("/api/jpush/sendRegId", c -> {
            s.delete("jpushRegs", "token", c.token);
            // the app's push alias is its token
            s.insert("jpushRegs", "jpushRegId", obj("userId", c.userId, "platform", c.param("platform"), "token", c.token));
            return null;
        });
        b.api("/api/jpush/sendUnRegId", c -> {
            s.delete("jpushRegs", "token", c.token);
            return null;
        });

        /* ---------- user, messages, do-not-disturb ---------- */
        b.api("/api/user/getUserInfoPage", c -> {
            int me = self(c);
            int devices = 0;
            for (JsonObject m : s.where("familyMembers", "userId", me)) {
                devices += s.where("userdevices", "familyId", id(m, "familyId")).size();
            }
            List<JsonObject> unread = msgs(s, me, MSG_NOTICE, 0);
            return obj("users", userOut(s.get("users", "userId", me)), "deviceCount", devices,
                    "unReadMsgList", array(unread), "readMsgList", array(msgs(s, me, MSG_NOTICE, 1)),
                    "unReadMsgNum", unread.size());
        });
        b.api("/api/usrMsg/list", c -> obj("usermsgList",
                array(msgs(s, self(c), c.intParam("msgType"), c.intParam("readStatus")))));
        b.api("/api/usrMsg/listPage", c ->
                Rows.page(c, msgs(s, self(c), c.intParam("msgType"), c.intParam("readStatus")), 20));
        b.api("/api/usrMsg/updateStatus", c -> {
            JsonObject msg = s.get("usermsgs", "userMsgId", c.intParam("userMsgId"));
            if (id(msg, "userId") != c.userId) {
                throw new ApiException("无权限");
            }
            msg.addProperty("readStatus", 1);
            return null;
        });
        b.api("/api/usrMsg/allSetRead", c -> {
            // invitations stay until agreed or refused
            for (JsonObject msg : s.where("usermsgs", "userId", self(c))) {
                if (id(msg, "msgType") != MSG_INVITATION) {
                    msg.addProperty("readStatus", 1);
                }
            }
            return null;
        });
        b.api("/api/usrMsg/agreeInvitation", c -> {
            JsonObject msg = invitation(c, s);
            int familyId = id(msg, "familyId");
            s.get("families", "familyId", familyId);
            if (membership(s, familyId, c.userId) == null) {
                s.table("familyMembers").add(obj("familyId", familyId, "userId", c.userId, "userType", 0));
            }
            msg.addProperty("readStatus", 1);
            return null;
        });
        b.api("/api/usrMsg/refuseInvitation", c -> {
            invitation(c, s).addProperty("readStatus", 1);
            return null;
        });
        b.api("/api/noDisturb/get", c -> {
            int me = self(c);
            JsonObject row = s.find("noDisturbs", "userId", me);
            return row != null ? row : obj("userId", me, "active", false);
        });
        b.api("/api/noDisturb/update", c -> {
            JsonObject body = c.json();
            if (body.has("userId") && !body.get("userId").isJsonNull() && body.get("userId").getAsInt() != c.userId) {
                throw new ApiException("无权限");
            }
            JsonObject row = s.find("noDisturbs", "userId", c.userId);
            if (row == null) {
                row = s.insert("noDisturbs", "noDisturbId", obj("userId", c.userId));
            }
            row.addProperty("active", body.has("active") && body.get("active").getAsBoolean());
            row.addProperty("startTime", c.jsonString("startTime"));
            row.addProperty("endTime", c.jsonString("endTime"));
            return row;
        });

        /* ---------- families ---------- */
        b.api("/api/family/list", c -> {
            int me = self(c);
            return obj("userFamily", array(families(s, me, true)), "sharedFamily", array(families(s, me, false)));
        });
        b.api("/api/family/listDetail", c -> {
            int me = self(c);
            JsonArray own = new JsonArray();
            JsonArray shared = new JsonArray();
            for (JsonObject f : families(s, me, true)) {
                own.add(familyDetail(s, f));
            }
            for (JsonObject f : families(s, me, false)) {
                shared.add(familyDetail(s, f));
            }
            return obj("familyDetailList", own, "sharedFamilyList", shared);
        });
        b.api("/api/family/get", c -> member(s, c.intParam("familyId"), c.userId));
        b.api("/api/family/getDetail", c -> {
            JsonObject family = member(s, c.intParam("familyId"), c.userId);
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject m : s.where("familyMembers", "familyId", id(family, "familyId"))) {
                JsonObject user = s.find("users", "userId", id(m, "userId"));
                if (user != null) {
                    // the owner first
                    users.add(id(m, "userType") == 1 ? 0 : users.size(), obj("userId", id(user, "userId"),
                            "nickName", user.get("nickName").getAsString(), "userType", id(m, "userType")));
                }
            }
            return obj("family", family, "familyUserList", array(users));
        });
        b.api("/api/family/add", c -> {
            String name = c.jsonString("familyName");
            if (name == null || name.trim().isEmpty()) {
                throw new ApiException("家庭名称不能为空");
            }
            String floors = c.jsonString("floors");
            JsonObject family = s.insert("families", "familyId", obj("familyName", name.trim(),
                    "floors", floors == null || floors.isEmpty() ? "一楼" : floors, "userId", c.userId,
                    "familyProvince", c.jsonString("familyProvince"), "familyCity", c.jsonString("familyCity"),
                    "familyDistrict", c.jsonString("familyDistrict")));
            s.table("familyMembers").add(obj("familyId", id(family, "familyId"), "userId", c.userId, "userType", 1));
            return family;
        });
        b.api("/api/family/update", c -> {
            JsonObject family = owned(s, c.jsonInt("familyId"), c.userId);
            String name = c.jsonString("familyName");
            if (name != null && name.trim().isEmpty()) {
                throw new ApiException("家庭名称不能为空");
            }
            for (String key : new String[]{"familyName", "floors", "familyProvince", "familyCity", "familyDistrict"}) {
                if (c.jsonString(key) != null) {
                    family.addProperty(key, c.jsonString(key));
                }
            }
            return family;
        });
        b.api("/api/family/share", c -> {
            JsonObject family = owned(s, c.jsonInt("familyId"), c.userId);
            JsonObject user = s.find("users", "userName", c.jsonString("userName"));
            if (user == null) {
                throw new ApiException("用户不存在");
            } else if (membership(s, id(family, "familyId"), id(user, "userId")) != null) {
                throw new ApiException("该用户已是家庭成员");
            }
            String sender = s.get("users", "userId", c.userId).get("nickName").getAsString();
            String familyName = family.get("familyName").getAsString();
            s.insert("usermsgs", "userMsgId", obj("userId", id(user, "userId"), "msgType", MSG_INVITATION,
                    "msgTitle", "家庭邀请", "msgContent", sender + "邀请您加入家庭" + familyName, "readStatus", 0,
                    "sendUserId", c.userId, "sendUserName", sender, "familyId", id(family, "familyId"),
                    "familyName", familyName, "arriveTime", now()));
            return null;
        });
        b.api("/api/family/removeMember", c -> {
            JsonObject family = owned(s, c.jsonInt("familyId"), c.userId);
            int removeUserId = c.jsonInt("removeUserId");
            if (removeUserId == id(family, "userId")) {
                throw new ApiException("不能移除管理员");
            }
            leave(s, id(family, "familyId"), removeUserId);
            return null;
        });
        b.api("/api/family/quit", c -> {
            int me = self(c);
            JsonObject family = member(s, c.intParam("familyId"), me);
            if (id(family, "userId") == me) {
                throw new ApiException("管理员不能退出家庭");
            }
            leave(s, id(family, "familyId"), me);
            return null;
        });
        b.api("/api/family/delete", c -> {
            int familyId = id(owned(s, c.intParam("familyId"), c.userId), "familyId");
            s.delete("families", "familyId", familyId);
            s.delete("familyMembers", "familyId", familyId);
            s.delete("houses", "familyId", familyId);
            s.delete("userdevices", "familyId", familyId);
            return null;
        });

        /* ---------- rooms ---------- */
        b.api("/api/house/list", c -> {
            JsonObject family = member(s, c.intParam("familyId"), c.userId);
            return obj("houseList", houses(s, id(family, "familyId")));
        });
        b.api("/api/house/add", c -> {
            JsonObject family = owned(s, c.jsonInt("familyId"), c.userId);
            String name = c.jsonString("houseName");
            if (name == null || name.trim().isEmpty()) {
                throw new ApiException("房间名称不能为空");
            }
            JsonObject house = s.insert("houses", "houseId", obj("houseName", name.trim(),
                    "floorName", c.jsonString("floorName"), "familyId", id(family, "familyId")));
            JsonObject out = house.deepCopy();
            out.addProperty("deviceNum", 0);
            return out;
        });
        b.api("/api/house/update", c -> {
            JsonObject house = s.get("houses", "houseId", c.jsonInt("houseId"));
            owned(s, id(house, "familyId"), c.userId);
            String name = c.jsonString("houseName");
            if (name != null && name.trim().isEmpty()) {
                throw new ApiException("房间名称不能为空");
            }
            if (name != null) {
                house.addProperty("houseName", name.trim());
            }
            if (c.jsonString("floorName") != null) {
                house.addProperty("floorName", c.jsonString("floorName"));
            }
            return house;
        });
        b.api("/api/house/delete", c -> {
            JsonObject house = s.get("houses", "houseId", c.intParam("houseId"));
            owned(s, id(house, "familyId"), c.userId);
            deleteHouse(s, house);
            return null;
        });
        b.api("/api/house/floorDeleted", c -> {
            JsonObject family = owned(s, c.intParam("familyId"), c.userId);
            String floor = c.need("floorName");
            for (JsonObject house : s.where("houses", "familyId", id(family, "familyId"))) {
                if (house.has("floorName") && floor.equals(house.get("floorName").getAsString())) {
                    deleteHouse(s, house);
                }
            }
            return null;
        });

        /* ---------- a family's / room's devices ---------- */
        b.api("/api/userDevice/listByFamily", c -> {
            JsonObject family = member(s, c.intParam("familyId"), c.userId);
            return obj("userdeviceList", userdevices(s, s.where("userdevices", "familyId", id(family, "familyId"))));
        });
        b.api("/api/userDevice/listByHouse", c ->
                obj("userdeviceList", userdevices(s, s.where("userdevices", "houseId", house(c, s)))));
        b.api("/api/userDevice/listDetailByHouse", c ->
                obj("userDeviceDetailList", details(s, s.where("userdevices", "houseId", house(c, s)))));
    }

    /* ---------- helpers ---------- */

    /** A user without the password. */
    private static JsonObject userOut(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        return out;
    }

    /** The caller, checking a userId parameter names the caller. */
    private static int self(Call c) throws ApiException {
        String userId = c.param("userId");
        if (userId != null && !userId.equals(String.valueOf(c.userId))) {
            throw new ApiException("无权限");
        }
        return c.userId;
    }

    /** The stored auth code the body's {userName, authCode} matches (type -1: any). */
    private static JsonObject authCode(Call c, int type) throws ApiException {
        String code = c.jsonString("authCode");
        JsonObject row = c.backend.state.find("authCodes", "phone", c.jsonString("userName"));
        if (row == null || code == null || !code.equals(row.get("authCode").getAsString())
                || (type >= 0 && id(row, "type") != type)) {
            throw new ApiException("验证码错误");
        }
        return row;
    }

    /** The user's messages of a type; readStatus 2 means any; newest first. */
    private static List<JsonObject> msgs(State s, int userId, int msgType, int readStatus) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject msg : s.where("usermsgs", "userId", userId)) {
            if (id(msg, "msgType") == msgType && (readStatus == 2 || id(msg, "readStatus") == readStatus)) {
                list.add(msg);
            }
        }
        list.sort((a, b) -> {
            int byTime = b.get("arriveTime").getAsString().compareTo(a.get("arriveTime").getAsString());
            return byTime != 0 ? byTime : id(b, "userMsgId") - id(a, "userMsgId");
        });
        return list;
    }

    /** The caller's pending invitation named by userMsgId. */
    private static JsonObject invitation(Call c, State s) throws ApiException {
        JsonObject msg = s.get("usermsgs", "userMsgId", c.intParam("userMsgId"));
        if (id(msg, "userId") != c.userId || id(msg, "msgType") != MSG_INVITATION) {
            throw new ApiException("无权限");
        } else if (id(msg, "readStatus") != 0) {
            throw new ApiException("邀请已处理");
        }
        return msg;
    }

    private static void leave(State s, int familyId, int userId) throws ApiException {
        JsonObject m = membership(s, familyId, userId);
        if (m == null) {
            throw new ApiException("该用户不是家庭成员");
        }
        s.table("familyMembers").remove(m);
    }

    /** The family, if the user owns it. */
    private static JsonObject owned(State s, int familyId, int userId) throws ApiException {
        JsonObject family = s.get("families", "familyId", familyId);
        if (id(family, "userId") != userId) {
            throw new ApiException("无权限，只有管理员才能操作");
        }
        return family;
    }

    /** The user's own families, or those shared with the user. */
    private static List<JsonObject> families(State s, int userId, boolean own) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : s.where("familyMembers", "userId", userId)) {
            JsonObject family = s.find("families", "familyId", id(m, "familyId"));
            if (family != null && (id(family, "userId") == userId) == own) {
                list.add(family);
            }
        }
        return list;
    }

    private static JsonObject familyDetail(State s, JsonObject family) {
        int familyId = id(family, "familyId");
        return obj("family", family, "houseNum", s.where("houses", "familyId", familyId).size(),
                "deviceNum", s.where("userdevices", "familyId", familyId).size());
    }

    /** Deletes a room; its devices are left without a room. */
    private static void deleteHouse(State s, JsonObject house) {
        for (JsonObject device : s.where("userdevices", "houseId", id(house, "houseId"))) {
            device.remove("houseId");
        }
        s.delete("houses", "houseId", id(house, "houseId"));
    }

    /** The houseId parameter, if the caller belongs to the room's family. */
    private static int house(Call c, State s) throws ApiException {
        JsonObject house = s.get("houses", "houseId", c.intParam("houseId"));
        member(s, id(house, "familyId"), c.userId);
        return id(house, "houseId");
    }
}
