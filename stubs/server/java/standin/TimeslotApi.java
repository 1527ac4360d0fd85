/*
 * Stand-in for the backend's time-slot ("day config") API: per-child slots (users:[childId]) and
 * router-wide slots (router:routerId) in one table and one id space. Part of StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class TimeslotApi {

    private TimeslotApi() {
    }

    static void register(final StandInServer s) {
        final Store store = s.store;

        // Both shapes come to this one URL: [{day,start_time,end_time,users:[id]}] or [{...,router}].
        s.on("POST", "/device/day-bulk/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                List<JsonObject> created = new ArrayList<>();
                for (JsonElement e : c.json.getAsJsonArray()) {
                    JsonObject slot = e.getAsJsonObject().deepCopy();
                    if (slot.has("router")) {
                        for (JsonObject other : store.where("timeslots", "router", slot.get("router").getAsLong())) {
                            if (other.get("day").getAsLong() == slot.get("day").getAsLong()) {
                                return dayRouterNotUnique();
                            }
                        }
                        for (JsonObject other : created) {
                            if (other.get("day").getAsLong() == slot.get("day").getAsLong()) {
                                return dayRouterNotUnique();
                            }
                        }
                    }
                    slot.addProperty("on", true);
                    slot.addProperty("time", System.currentTimeMillis() / 1000);
                    created.add(slot);
                }
                JsonArray answer = new JsonArray();
                for (JsonObject slot : created) {
                    answer.add(store.insert("timeslots", slot));
                }
                return StandInServer.json(201, answer);
            }
        });

        s.on("GET", "/device/user-dayconfigs/(\\d+)/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonArray answer = new JsonArray();
                for (JsonObject slot : store.table("timeslots")) {
                    if (slot.has("users")) {
                        for (JsonElement user : slot.getAsJsonArray("users")) {
                            if (user.getAsLong() == c.id(1)) {
                                answer.add(slot);
                            }
                        }
                    }
                }
                return StandInServer.ok(answer);
            }
        });

        s.on("GET", "/user/day-list/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonArray answer = new JsonArray();
                JsonObject family = familyOf(store, c.user);
                if (family != null && family.has("router") && !family.get("router").isJsonNull()) {
                    for (JsonObject slot : store.where("timeslots", "router", family.get("router").getAsLong())) {
                        answer.add(slot);
                    }
                }
                return StandInServer.ok(answer);
            }
        });

        s.on("PUT", "/device/days/(\\d+)/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonObject slot = store.find("timeslots", c.id(1));
                if (slot == null) {
                    return StandInServer.error(404, "未找到。");
                }
                slot.add("on", c.obj().get("on"));
                return StandInServer.ok(slot);
            }
        });

        StandInServer.Handler delete = new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                if (!store.delete("timeslots", c.id(1))) {
                    return StandInServer.error(404, "未找到。");
                }
                return new StandInServer.Reply(204, new byte[0], "application/json; charset=utf-8");
            }
        };
        s.on("DELETE", "/device/days/(\\d+)/", delete);
        s.on("DELETE", "/device/dayconfigs/(\\d+)/", delete);
    }

    private static StandInServer.Reply dayRouterNotUnique() {
        JsonObject body = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add("字段 day, router 必须能构成唯一集合。");
        body.add("non_field_errors", messages);
        return StandInServer.json(400, body);
    }

    private static JsonObject familyOf(Store store, JsonObject user) {
        JsonElement family = user.get("family");
        return family == null || family.isJsonNull() ? null : store.find("families", family.getAsLong());
    }
}
