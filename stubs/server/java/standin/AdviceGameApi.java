/*
 * Stand-in for the backend's advice API (comments and missing-game reports, with the staff's
 * seeded replies), the game library and the children's (and their devices') running-app history.
 * Part of StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class AdviceGameApi {

    private AdviceGameApi() {
    }

    static void register(final StandInServer s) {
        final Store store = s.store;
        for (JsonObject game : store.table("games")) {
            store.png(game.get("logo_path").getAsString(), 0x81C784 + 0x0700 * (int) game.get("id").getAsLong());
        }
        for (JsonObject advice : store.table("game_advices")) {
            if (!advice.get("game_image").getAsString().isEmpty()) {
                store.png(advice.get("game_image").getAsString(), 0x9575CD + 0x1100 * (int) advice.get("id").getAsLong());
            }
        }

        s.on("POST", "/advice/useradvices/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonObject advice = newAdvice(c, 1);
                advice.add("comment", c.obj().get("comment"));
                return StandInServer.json(201, store.insert("user_advices", advice));
            }
        });

        // multipart: game_name (text) and/or game_image (file).
        s.on("POST", "/advice/gameadvices/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonObject advice = newAdvice(c, 0);
                advice.addProperty("game_name", c.fields.containsKey("game_name") ? c.fields.get("game_name") : "");
                String image = "";
                if (c.files.containsKey("game_image")) {
                    image = "/media/gameadvice/" + System.currentTimeMillis() + ".jpeg";
                    store.files.put(image, c.files.get("game_image"));
                }
                advice.addProperty("game_image", image);
                advice.addProperty("company", "");
                advice.addProperty("url", "");
                return StandInServer.json(201, store.insert("game_advices", advice));
            }
        });

        s.on("GET", "/advice/useradvices/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                return StandInServer.ok(Store.page(mine(store, "user_advices", c), c.query, c.path));
            }
        });

        s.on("GET", "/advice/gameadvices/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                return StandInServer.ok(Store.page(mine(store, "game_advices", c), c.query, c.path));
            }
        });

        s.on("GET", "/game-list/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                String search = c.query.containsKey("search") ? c.query.get("search") : "";
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject game : store.table("games")) {
                    if (game.get("name").getAsString().toLowerCase().contains(search.toLowerCase())) {
                        rows.add(game);
                    }
                }
                return StandInServer.ok(Store.page(rows, c.query, c.path));
            }
        });

        // Body {user, router_mac, date: "D" (today) | "W" (7 days) | "M" (30 days)}.
        s.on("POST", "/block/history/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                return StandInServer.ok(playList(store, c.obj().get("user").getAsLong(), c.obj().get("date").getAsString()));
            }
        });

        // Body {router_mac, date}: the play list of the device's user (empty for a device of no user).
        s.on("POST", "/block/device-play-list/(\\d+)/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Call c) {
                JsonObject device = store.find("devices", c.id(1));
                if (device == null) {
                    return StandInServer.error(404, "未找到。");
                }
                long user = device.get("user").isJsonNull() ? -1 : device.get("user").getAsLong();
                return StandInServer.ok(playList(store, user, c.obj().get("date").getAsString()));
            }
        });
    }

    /** {play_list: [{game_id, game, logo_path, game_type}]} of what the user played in the period. */
    private static JsonObject playList(Store store, long user, String date) {
        int days = date.equals("D") ? 1 : date.equals("W") ? 7 : 30;
        Set<Long> played = new LinkedHashSet<>();
        for (JsonObject row : store.where("play_history", "user", user)) {
            if (row.get("days_ago").getAsInt() < days) {
                played.add(row.get("game").getAsLong());
            }
        }
        JsonArray playList = new JsonArray();
        for (long id : played) {
            JsonObject game = store.find("games", id);
            JsonObject app = new JsonObject();
            app.add("game_id", game.get("id"));
            app.add("game", game.get("name"));
            app.add("logo_path", game.get("logo_path"));
            app.add("game_type", game.get("game_type"));
            playList.add(app);
        }
        JsonObject answer = new JsonObject();
        answer.add("play_list", playList);
        return answer;
    }

    /** A new, unanswered advice of the caller; type 0 = missing game, 1 = comment. */
    private static JsonObject newAdvice(StandInServer.Call c, int type) {
        JsonObject advice = new JsonObject();
        advice.add("user", c.user.get("id"));
        advice.addProperty("reply", "");
        advice.addProperty("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        advice.addProperty("is_solved", false);
        advice.addProperty("type", type);
        return advice;
    }

    /** The caller's advices, filtered by ?is_solved= when given. */
    private static List<JsonObject> mine(Store store, String table, StandInServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject advice : store.where(table, "user", c.user.get("id"))) {
            if (!c.query.containsKey("is_solved")
                    || advice.get("is_solved").getAsString().equals(c.query.get("is_solved"))) {
                rows.add(advice);
            }
        }
        return rows;
    }
}
