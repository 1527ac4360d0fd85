/*
 * Stand-in for the backend's family, router-binding and device API, and for the game service's
 * addDevice/bindFamily and the device service's updateDevice. Part of the stand-in for the app's
 * servers (see StandInServer).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.Call;
import standin.StandInServer.Handler;
import standin.StandInServer.Reply;

final class FamilyDeviceApi {

    private FamilyDeviceApi() {
    }

    static void register(final StandInServer s) {
        final Store store = s.store;
        for (JsonObject user : store.table("users")) {
            String avatar = user.get("avatar_url").getAsString();
            if (avatar.startsWith("/media/seed/")) {
                store.png(avatar, user.get("id").getAsInt() % 2 == 0 ? 0x4A90E2 : 0xF5A623);
            }
        }

        // ---- router binding / family ----

        s.on("GET", "/user/ap-id/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject router = routerOf(store, c.user);
                if (router == null) {
                    return StandInServer.error(404, "当前家庭未绑定路由器");
                }
                JsonObject result = new JsonObject();
                result.add("id", router.get("id"));
                return StandInServer.ok(result);
            }
        });

        s.on("POST", "/user/is-bind/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject router = routerByMac(store, AccountApi.str(c.obj(), "router_mac"));
                JsonObject owner = router == null ? null : ownerOf(store, router);
                String then;
                if (owner != null && owner.get("id").getAsLong() != c.user.get("family").getAsLong()) {
                    then = "bind_family";
                } else if (owner == null && routerOf(store, c.user) == null) {
                    then = "bind_router";
                } else {
                    then = "enter";
                }
                JsonObject result = new JsonObject();
                result.addProperty("then", then);
                result.add("role", c.user.get("role"));
                return StandInServer.ok(result);
            }
        });

        s.on("POST", "/user/bind-admin/", new Handler() {
            @Override
            public Reply handle(Call c) {
                String mac = AccountApi.str(c.obj(), "router_mac").toLowerCase();
                JsonObject family = store.find("families", c.user.get("family").getAsLong());
                if (routerOf(store, c.user) != null) {
                    return msgError("您的家庭已绑定路由器");
                }
                JsonObject router = routerByMac(store, mac);
                if (router != null && ownerOf(store, router) != null) {
                    return msgError("该路由器已被其他家庭绑定");
                }
                if (router == null) {
                    router = new JsonObject();
                    router.addProperty("mac24g", mac);
                    router.addProperty("mac5g", "");
                    store.insert("routers", router);
                }
                family.add("router", router.get("id"));
                return AccountApi.message("绑定成功");
            }
        });

        s.on("POST", "/queryUserById", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject user = store.find("users", c.obj().get("id").getAsLong());
                if (user == null) {
                    return StandInServer.error(404, "用户不存在");
                }
                String role = user.get("role").getAsString();
                JsonObject admin = adminOf(store, user.get("family").getAsLong());
                JsonObject result = new JsonObject();
                result.addProperty("roleId", role.equals("PARENT_ADMIN") ? 3 : role.equals("CHILD") ? 1 : 2);
                result.addProperty("parentAdmin", admin == null ? "" : admin.get("username").getAsString());
                result.add("userName", user.get("username"));
                return StandInServer.ok(result);
            }
        });

        /* The caller (a family admin) brings its whole family into the family of the scanned parent;
           the admin becomes a parent. */
        s.on("POST", "/bindFamily", new Handler() {
            @Override
            public Reply handle(Call c) {
                if (!c.user.get("role").getAsString().equals("PARENT_ADMIN")) {
                    return StandInServer.error(403, "您没有执行该操作的权限。");
                }
                JsonObject target = store.find("users", c.obj().get("id").getAsLong());
                if (target == null) {
                    return StandInServer.error(404, "用户不存在");
                }
                long oldFamily = c.user.get("family").getAsLong();
                long newFamily = target.get("family").getAsLong();
                if (oldFamily == newFamily) {
                    return StandInServer.error(400, "该用户已加入家庭");
                }
                for (JsonObject member : store.where("users", "family", oldFamily)) {
                    member.addProperty("family", newFamily);
                    if (member.get("role").getAsString().equals("PARENT_ADMIN")) {
                        member.addProperty("role", "PARENT_NORMAL");
                    }
                }
                store.delete("families", oldFamily);
                return AccountApi.message("加入成功");
            }
        });

        s.on("POST", "/family/parent-bind/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject admin = store.find("users", c.obj().get("admin").getAsLong());
                if (admin == null || !admin.get("role").getAsString().equals("PARENT_ADMIN")) {
                    return StandInServer.error(400, "该用户不是家庭管理员");
                }
                if (admin.get("family").getAsLong() == c.user.get("family").getAsLong()) {
                    return StandInServer.error(400, "该用户已加入家庭");
                }
                c.user.add("family", admin.get("family"));
                c.user.addProperty("role", "PARENT_NORMAL");
                return AccountApi.message("绑定成功");
            }
        });

        s.on("POST", "/family/parent-ban/", new Handler() {
            @Override
            public Reply handle(Call c) {
                if (!c.user.get("role").getAsString().equals("PARENT_ADMIN")) {
                    return StandInServer.error(403, "您没有执行该操作的权限。");
                }
                JsonObject user = store.find("users", c.obj().get("id").getAsLong());
                if (user == null || user.get("family").getAsLong() != c.user.get("family").getAsLong()
                        || !user.get("role").getAsString().startsWith("PARENT_")
                        || user.get("role").getAsString().equals("PARENT_ADMIN")) {
                    return StandInServer.error(404, "未找到。");
                }
                user.addProperty("role", c.obj().get("banned").getAsBoolean() ? "PARENT_BANNED" : "PARENT_NORMAL");
                return AccountApi.message(c.obj().get("banned").getAsBoolean() ? "封禁成功" : "解禁成功");
            }
        });

        s.on("GET", "/family/family-list/(\\d+)/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject parent = store.find("users", c.id(1));
                if (parent == null) {
                    return StandInServer.error(404, "未找到。");
                }
                JsonArray family = new JsonArray();
                for (JsonObject member : store.where("users", "family", parent.get("family").getAsLong())) {
                    JsonObject row = new JsonObject();
                    row.add("id", member.get("id"));
                    row.add("name", member.get("username"));
                    row.add("role", member.get("role"));
                    family.add(row);
                }
                JsonObject result = new JsonObject();
                result.add("family", family);
                return StandInServer.ok(result);
            }
        });

        /* Releases the router from the caller's family. */
        s.on("PUT", "/router/router-detail/(\\d+)/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject router = routerOf(store, c.user);
                if (router == null || router.get("id").getAsLong() != c.id(1)) {
                    return StandInServer.error(404, "未找到。");
                }
                store.find("families", c.user.get("family").getAsLong()).add("router", JsonNull.INSTANCE);
                return AccountApi.message("已解除绑定");
            }
        });

        // ---- devices ----

        s.on("GET", "/device/device-statistics/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonArray users = new JsonArray();
                for (JsonObject member : store.where("users", "family", c.user.get("family").getAsLong())) {
                    JsonObject row = new JsonObject();
                    row.add("id", member.get("id"));
                    row.add("username", member.get("username"));
                    row.add("role", member.get("role"));
                    row.add("avatar_url", member.get("avatar_url"));
                    row.add("time", member.get("time"));
                    users.add(row);
                }
                JsonArray devices = new JsonArray();
                for (JsonObject device : familyDevices(store, c.user)) {
                    devices.add(device);
                }
                JsonObject entry = new JsonObject();
                entry.add("user", users);
                entry.add("device_list", devices);
                JsonArray results = new JsonArray();
                // a family without a router has no statistics: an empty page
                if (routerOf(store, c.user) != null) {
                    results.add(entry);
                }
                JsonObject page = new JsonObject();
                page.addProperty("count", results.size());
                page.add("next", null);
                page.add("previous", null);
                page.add("results", results);
                return StandInServer.ok(page);
            }
        });

        s.on("GET", "/device/deivce-list/", new Handler() {
            @Override
            public Reply handle(Call c) {
                return StandInServer.ok(Store.page(familyDevices(store, c.user), c.query, c.path));
            }
        });

        s.on("GET", "/device/user-devices/(\\d+)/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonArray devices = new JsonArray();
                for (JsonObject device : familyDevices(store, c.user)) {
                    if (!device.get("user").isJsonNull() && device.get("user").getAsLong() == c.id(1)) {
                        devices.add(device);
                    }
                }
                return StandInServer.ok(devices);
            }
        });

        s.on("PUT", "/device/device-pass/(\\d+)/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject device = familyDevice(store, c.user, c.id(1));
                if (device == null) {
                    return StandInServer.error(404, "未找到。");
                }
                device.add("is_pass", c.obj().get("is_pass"));
                JsonObject result = new JsonObject();
                result.add("id", device.get("id"));
                result.add("is_pass", device.get("is_pass"));
                return StandInServer.ok(result);
            }
        });

        s.on("POST", "/user/user-pass/(\\d+)/", new Handler() {
            @Override
            public Reply handle(Call c) {
                for (JsonObject device : familyDevices(store, c.user)) {
                    if (!device.get("user").isJsonNull() && device.get("user").getAsLong() == c.id(1)) {
                        device.add("is_pass", c.obj().get("is_pass"));
                    }
                }
                JsonObject result = new JsonObject();
                result.add("is_pass", c.obj().get("is_pass"));
                return StandInServer.ok(result);
            }
        });

        s.on("PUT", "/device/device-assign/(\\d+)/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject device = familyDevice(store, c.user, c.id(1));
                if (device == null) {
                    return StandInServer.error(404, "未找到。");
                }
                device.add("public", c.obj().get("public"));
                device.add("user", c.obj().has("user") ? c.obj().get("user") : JsonNull.INSTANCE);
                return StandInServer.ok(device);
            }
        });

        s.on("PATCH", "/device/(\\d+)/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject device = familyDevice(store, c.user, c.id(1));
                if (device == null) {
                    return StandInServer.error(404, "未找到。");
                }
                device.add("device_name", c.obj().get("device_nick"));
                return StandInServer.ok(device);
            }
        });

        s.on("DELETE", "/device/(\\d+)/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject device = familyDevice(store, c.user, c.id(1));
                if (device == null) {
                    return StandInServer.error(404, "未找到。");
                }
                store.delete("devices", c.id(1));
                return StandInServer.json(204, "");
            }
        });

        s.on("GET", "/device/records/(\\d+)/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject device = familyDevice(store, c.user, c.id(1));
                if (device == null) {
                    return StandInServer.error(404, "未找到。");
                }
                return StandInServer.ok(device.getAsJsonArray("records"));
            }
        });

        /* A parent scans a device's code: the device joins the family's router as an unknown device. */
        s.on("POST", "/addDevice", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject router = routerOf(store, c.user);
                if (router == null) {
                    return StandInServer.error(400, "请先绑定路由器");
                }
                String mac = AccountApi.str(c.obj(), "mac");
                for (JsonObject device : store.where("devices", "router", router.get("id").getAsLong())) {
                    if (device.get("mac").getAsString().equalsIgnoreCase(mac)) {
                        return StandInServer.error(400, "设备已添加，不需要重复添加");
                    }
                }
                JsonObject device = newDevice(router, mac, AccountApi.str(c.obj(), "deviceName"));
                device.addProperty("registionID", AccountApi.str(c.obj(), "registionID"));
                device.addProperty("uuid", AccountApi.str(c.obj(), "uuid"));
                store.insert("devices", device);
                return AccountApi.message("添加成功");
            }
        });

        /* This phone tells which router it is on now (no token): its device row moves to that router. */
        s.open("POST", "/updateDevice", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject router = routerByMac(store, AccountApi.str(c.obj(), "routerMac"));
                if (router == null) {
                    return StandInServer.error(400, "该路由器未绑定");
                }
                String mac = AccountApi.str(c.obj(), "mac");
                String registionID = AccountApi.str(c.obj(), "registionID");
                JsonObject device = null;
                for (JsonObject row : store.table("devices")) {
                    if (row.get("mac").getAsString().equalsIgnoreCase(mac)
                            || (!registionID.isEmpty() && registionID.equals(AccountApi.str(row, "registionID")))) {
                        device = row;
                    }
                }
                if (device == null) {
                    device = store.insert("devices", newDevice(router, mac, mac));
                }
                device.add("router", router.get("id"));
                device.addProperty("mac", mac);
                device.addProperty("registionID", registionID);
                return AccountApi.message("关联成功");
            }
        });
    }

    /** The router of the user's family, or null. */
    static JsonObject routerOf(Store store, JsonObject user) {
        JsonObject family = user.get("family").isJsonNull() ? null : store.find("families", user.get("family").getAsLong());
        if (family == null || !family.has("router") || family.get("router").isJsonNull()) {
            return null;
        }
        return store.find("routers", family.get("router").getAsLong());
    }

    private static JsonObject routerByMac(Store store, String mac) {
        for (JsonObject router : store.table("routers")) {
            if (!mac.isEmpty() && (router.get("mac24g").getAsString().equalsIgnoreCase(mac)
                    || router.get("mac5g").getAsString().equalsIgnoreCase(mac))) {
                return router;
            }
        }
        return null;
    }

    private static JsonObject ownerOf(Store store, JsonObject router) {
        List<JsonObject> families = store.where("families", "router", router.get("id").getAsLong());
        return families.isEmpty() ? null : families.get(0);
    }

    private static JsonObject adminOf(Store store, long family) {
        for (JsonObject user : store.where("users", "family", family)) {
            if (user.get("role").getAsString().equals("PARENT_ADMIN")) {
                return user;
            }
        }
        return null;
    }

    private static List<JsonObject> familyDevices(Store store, JsonObject user) {
        JsonObject router = routerOf(store, user);
        return router == null ? new ArrayList<JsonObject>() : store.where("devices", "router", router.get("id").getAsLong());
    }

    private static JsonObject familyDevice(Store store, JsonObject user, long id) {
        for (JsonObject device : familyDevices(store, user)) {
            if (device.get("id").getAsLong() == id) {
                return device;
            }
        }
        return null;
    }

    private static JsonObject newDevice(JsonObject router, String mac, String name) {
        JsonObject device = new JsonObject();
        device.addProperty("device_name", name);
        device.addProperty("productname", name);
        device.addProperty("ip", "");
        device.addProperty("mac", mac);
        device.addProperty("online", true);
        device.addProperty("is_pass", true);
        device.addProperty("public", false);
        device.add("user", JsonNull.INSTANCE);
        device.add("router", router.get("id"));
        device.add("records", new JsonArray());
        return device;
    }

    /** Binding errors carry "msg", the field BindResult names. */
    private static Reply msgError(String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("msg", msg);
        return StandInServer.json(400, body);
    }
}
