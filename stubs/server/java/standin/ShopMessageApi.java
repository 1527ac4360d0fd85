/*
 * Stand-in for the backend's time-shop API (items, seeded tags) and message API: the children's
 * requests (time-shop purchase, time-slot purchase, housework reward) are seeded, and deciding one
 * through its attach path moves the child's time coins as the request says. Part of StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class ShopMessageApi {

    private ShopMessageApi() {
    }

    static void register(final StandInServer s) {
        final Store store = s.store;
        for (JsonObject tag : store.table("shop_tags")) {
            store.png(tag.get("avatar").getAsString(), 0xFFB74D + 0x0B00 * (int) tag.get("id").getAsLong());
        }
        // Seeded open requests are dated from today, so a time-slot request is not already past.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(Calendar.getInstance().getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = format.format(calendar.getTime());
        for (JsonObject message : store.table("messages")) {
            for (String key : new String[]{"content", "created_time"}) {
                message.addProperty(key, message.get(key).getAsString()
                        .replace("{today}", today).replace("{tomorrow}", tomorrow));
            }
        }

        s.on("GET", "/trade/shop-types-list/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                return StandInServer.ok(Store.page(store.table("shop_tags"), c.query, c.path));
            }
        });

        s.on("GET", "/trade/time-shop/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                return StandInServer.ok(Store.page(store.where("time_shop", "family", c.user.get("family")), c.query, c.path));
            }
        });

        s.on("POST", "/trade/time-shop/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonObject body = c.obj();
                if (!store.where("time_shop", "name", body.get("name").getAsString()).isEmpty()) {
                    return nameNotUnique();
                }
                JsonObject item = new JsonObject();
                item.add("name", body.get("name"));
                item.add("cost", body.get("cost"));
                item.add("tag", body.get("tag"));
                item.add("creator", body.get("creator"));
                item.add("family", c.user.get("family"));
                return StandInServer.json(201, store.insert("time_shop", item));
            }
        });

        s.on("PATCH", "/trade/time-shop/(\\d+)/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonObject item = store.find("time_shop", c.id(1));
                if (item == null) {
                    return StandInServer.error(404, "未找到。");
                }
                JsonObject body = c.obj();
                for (JsonObject other : store.where("time_shop", "name", body.get("name").getAsString())) {
                    if (other != item) {
                        return nameNotUnique();
                    }
                }
                item.add("name", body.get("name"));
                item.add("cost", body.get("cost"));
                item.add("tag", body.get("tag"));
                item.add("creator", body.get("creator"));
                return StandInServer.ok(item);
            }
        });

        s.on("DELETE", "/trade/time-shop/(\\d+)/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                if (!store.delete("time_shop", c.id(1))) {
                    return StandInServer.error(404, "未找到。");
                }
                return new StandInServer.Reply(204, new byte[0], "application/json; charset=utf-8");
            }
        });

        // Newest first, only the requests of the caller's family's children.
        s.on("GET", "/message/messages/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject message : store.table("messages")) {
                    JsonObject child = store.find("users", message.get("child").getAsLong());
                    if (child != null && child.get("family").equals(c.user.get("family"))
                            && (!c.query.containsKey("is_deal")
                            || message.get("is_deal").getAsString().equals(c.query.get("is_deal")))) {
                        rows.add(message);
                    }
                }
                Collections.reverse(rows);
                return StandInServer.ok(Store.page(rows, c.query, c.path));
            }
        });

        s.on("GET", "/message/msg-list/(\\d+)/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                return childMessages(store, c.id(1), false);
            }
        });

        // That child's undecided requests only (the app sends this path without a trailing slash).
        s.on("GET", "/message/un-msg-list/(\\d+)", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                return childMessages(store, c.id(1), true);
            }
        });

        // Body {agreed, bonus, reply}. content is "child|item|cost", "child|taskName|minutes" or
        // "child|date|start|end|device"; bonus (the parent's score, in minutes) counts either way.
        StandInServer.Handler decide = new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonObject message = store.find("messages", c.id(1));
                if (message == null) {
                    return StandInServer.error(404, "未找到。");
                }
                JsonObject body = c.obj();
                boolean agreed = body.get("agreed").getAsBoolean();
                int coins = body.get("bonus").getAsInt();
                String[] content = message.get("content").getAsString().split("\\|");
                String attach = message.get("attach").getAsString();
                if (agreed && attach.contains("shop-confirm")) {
                    coins -= Integer.parseInt(content[2]);
                } else if (agreed && attach.contains("housework-confirm")) {
                    coins += Integer.parseInt(content[2]);
                } else if (agreed) {
                    coins -= minutes(content[3]) - minutes(content[2]);
                }
                JsonObject child = store.find("users", message.get("child").getAsLong());
                child.addProperty("time", child.get("time").getAsInt() + coins);
                message.addProperty("is_deal", true);
                message.addProperty("agreed", agreed);
                message.add("reply", body.get("reply"));
                return StandInServer.ok(message);
            }
        };
        s.on("POST", "/trade/shop-confirm/(\\d+)/", decide);
        s.on("POST", "/trade/buy-confirm/(\\d+)/", decide);
        s.on("POST", "/housework-confirm/(\\d+)/", decide);

        s.on("PATCH", "/message/messages/(\\d+)/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonObject message = store.find("messages", c.id(1));
                if (message == null) {
                    return StandInServer.error(404, "未找到。");
                }
                for (Map.Entry<String, JsonElement> field : c.obj().entrySet()) {
                    message.add(field.getKey(), field.getValue());
                }
                return StandInServer.ok(message);
            }
        });
    }

    /** One child's requests, newest first; only the undecided ones when asked. */
    private static StandInServer.Reply childMessages(Store store, long child, boolean undecidedOnly) {
        List<JsonObject> rows = store.where("messages", "child", child);
        Collections.reverse(rows);
        JsonArray answer = new JsonArray();
        for (JsonObject message : rows) {
            if (!undecidedOnly || !message.get("is_deal").getAsBoolean()) {
                answer.add(message);
            }
        }
        return StandInServer.ok(answer);
    }

    /** "HH:mm:ss" → minutes of the day. */
    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static StandInServer.Reply nameNotUnique() {
        JsonObject body = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add("time shop with this 兑换名称 already exists.");
        body.add("name", messages);
        return StandInServer.json(400, body);
    }
}
