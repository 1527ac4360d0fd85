/*
 * Stand-in for the backend's housework/task API: housework ("AL" for all children, "PT" for one
 * child) and typed tasks (group_type = a task-type id, one child) are one resource and one id
 * space; task types are seeded. Part of StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class HouseworkApi {

    private HouseworkApi() {
    }

    static void register(final StandInServer s) {
        final Store store = s.store;
        for (JsonObject type : store.table("task_types")) {
            store.png(type.get("avatar").getAsString(), 0x4FC3F7 + 0x1F00 * (int) type.get("id").getAsLong());
        }

        s.on("GET", "/types-list/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                return StandInServer.ok(Store.page(store.table("task_types"), c.query, c.path));
            }
        });

        // {name, earn_time, group_type:"AL"|"PT", childs:[..]} or {name, earn_time, group_type:typeId, child}.
        s.on("POST", "/housework-create/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonObject body = c.obj();
                List<JsonElement> children = new ArrayList<>();
                if (body.has("child")) {
                    children.add(body.get("child"));
                } else if (body.get("group_type").getAsString().equals("PT")) {
                    for (JsonElement child : body.getAsJsonArray("childs")) {
                        children.add(child);
                    }
                }
                String name = body.get("name").getAsString();
                for (JsonElement child : children) {
                    if (nameTaken(store, name, child.getAsLong(), -1)) {
                        return nameChildNotUnique();
                    }
                }
                List<JsonObject> rows = new ArrayList<>();
                if (children.isEmpty()) {
                    rows.add(newRow(c, body, null));
                }
                for (JsonElement child : children) {
                    rows.add(newRow(c, body, store.find("users", child.getAsLong())));
                }
                for (JsonObject row : rows) {
                    store.insert("houseworks", row);
                }
                return StandInServer.json(201, rows.get(0));
            }
        });

        s.on("GET", "/houseworks/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonArray answer = new JsonArray();
                for (JsonObject row : store.where("houseworks", "family", c.user.get("family"))) {
                    answer.add(row);
                }
                return StandInServer.ok(answer);
            }
        });

        // Only typed tasks: the task screen reads group_type as a number.
        s.on("GET", "/housework-list/(\\d+)/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonArray answer = new JsonArray();
                for (JsonObject row : store.where("houseworks", "child", c.id(1))) {
                    if (row.getAsJsonPrimitive("group_type").isNumber()) {
                        answer.add(row);
                    }
                }
                return StandInServer.ok(answer);
            }
        });

        s.on("PATCH", "/houseworks/(\\d+)/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonObject row = store.find("houseworks", c.id(1));
                if (row == null) {
                    return StandInServer.error(404, "未找到。");
                }
                String name = c.obj().get("name").getAsString();
                if (row.has("child") && nameTaken(store, name, row.get("child").getAsLong(), row.get("id").getAsLong())) {
                    return nameChildNotUnique();
                }
                row.addProperty("name", name);
                return StandInServer.ok(row);
            }
        });

        s.on("PATCH", "/housework-bulk/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonArray answer = new JsonArray();
                for (JsonElement e : c.json.getAsJsonArray()) {
                    JsonObject row = store.find("houseworks", e.getAsJsonObject().get("id").getAsLong());
                    if (row == null) {
                        return StandInServer.error(404, "未找到。");
                    }
                    row.add("earn_time", e.getAsJsonObject().get("earn_time"));
                    answer.add(row);
                }
                return StandInServer.ok(answer);
            }
        });

        s.on("DELETE", "/houseworks/(\\d+)/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                if (!store.delete("houseworks", c.id(1))) {
                    return StandInServer.error(404, "未找到。");
                }
                return new StandInServer.Reply(204, new byte[0], "application/json; charset=utf-8");
            }
        });
    }

    private static JsonObject newRow(StandInServer.Call c, JsonObject body, JsonObject child) {
        JsonObject row = new JsonObject();
        row.add("name", body.get("name"));
        row.add("earn_time", body.get("earn_time"));
        row.add("group_type", body.get("group_type"));
        if (child != null) {
            row.add("child", child.get("id"));
            row.add("child_name", child.get("username"));
        }
        row.add("creator", c.user.get("id"));
        row.addProperty("date_joined", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        row.add("family", c.user.get("family"));
        return row;
    }

    private static boolean nameTaken(Store store, String name, long child, long exceptId) {
        for (JsonObject row : store.where("houseworks", "child", child)) {
            if (row.get("name").getAsString().equals(name) && row.get("id").getAsLong() != exceptId) {
                return true;
            }
        }
        return false;
    }

    private static StandInServer.Reply nameChildNotUnique() {
        JsonObject body = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add("字段 name, child 必须能构成唯一集合。");
        body.add("non_field_errors", messages);
        return StandInServer.json(400, body);
    }
}
