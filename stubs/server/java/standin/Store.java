/*
 * The server stand-in's memory: tables of JSON rows, seeded from standin/seed.json, plus tokens,
 * phone codes and uploaded files. Part of the stand-in for the app's servers (see StandInServer).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Store {

    /** Table name → rows. Every row has a numeric "id", unique within its table. */
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Long> nextIds = new HashMap<>();
    /** token → user id. */
    private final Map<String, Long> tokens = new HashMap<>();
    /** phone → last code sent to it. */
    public final Map<String, String> phoneCodes = new HashMap<>();
    /** "/media/..." path → uploaded or seeded bytes. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Seed values that are not tables (e.g. the router admin's first settings). */
    public final JsonObject settings = new JsonObject();

    public Store() {
        try (Reader reader = new InputStreamReader(
                Store.class.getResourceAsStream("/standin/seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    List<JsonObject> rows = table(entry.getKey());
                    for (JsonElement row : entry.getValue().getAsJsonArray()) {
                        insert(entry.getKey(), row.getAsJsonObject());
                    }
                } else {
                    settings.add(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
    }

    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** Adds a row, giving it the next id of its table when it has none. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        long next = nextIds.containsKey(table) ? nextIds.get(table) : 1;
        if (!row.has("id")) {
            row.addProperty("id", next);
        }
        nextIds.put(table, Math.max(next, row.get("id").getAsLong() + 1));
        table(table).add(row);
        return row;
    }

    public synchronized JsonObject find(String table, long id) {
        for (JsonObject row : table(table)) {
            if (row.get("id").getAsLong() == id) {
                return row;
            }
        }
        return null;
    }

    /** Rows whose field equals the value (compared as strings). */
    public synchronized List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            JsonElement v = row.get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
                out.add(row);
            }
        }
        return out;
    }

    public synchronized boolean delete(String table, long id) {
        return table(table).remove(find(table, id));
    }

    public synchronized String newToken(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    public synchronized JsonObject userByToken(String token) {
        Long id = tokens.get(token);
        return id == null ? null : find("users", id);
    }

    /** Puts a solid-colour 8x8 PNG at a "/media/..." path (seeded image URLs). */
    public synchronized void png(String path, int rgb) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put(path, out.toByteArray());
    }

    /** A DRF-style page of rows: {count, next, previous, results}, with limit/offset. */
    public static JsonObject page(List<JsonObject> rows, Map<String, String> query, String path) {
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : rows.size();
        JsonArray results = new JsonArray();
        for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) {
            results.add(rows.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("count", rows.size());
        if (offset + limit < rows.size()) {
            // The next link is path-relative here, unlike DRF's limit/offset pagination, which
            // builds it from the absolute request URI.
            page.addProperty("next", path + "?limit=" + limit + "&offset=" + (offset + limit));
        } else {
            page.add("next", null);
        }
        // previous is always null in this stub. DRF's limit/offset pagination gives a link back
        // whenever offset is above zero.
        page.add("previous", null);
        page.add("results", results);
        return page;
    }
}
