/*
 * Stand-in for the app's servers: the backend (families, devices, time slots, tasks, messages),
 * the device, game, pay and WeChat-order services and the home router's admin page (/index.php).
 * One loopback HTTP server answers all of them; it keeps in memory what the app sends, starting
 * from the seed data in standin/seed.json. Not the real servers: tests and the start use it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** One request, as the handlers see it. */
    public static class Call {
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<>();
        public String body = "";
        /** The body parsed as JSON, or null when it is empty, multipart or not JSON. */
        public JsonElement json;
        /** Multipart text fields and files. */
        public Map<String, String> fields = new HashMap<>();
        public Map<String, byte[]> files = new HashMap<>();
        /** The user the token names; null without a valid token. */
        public JsonObject user;
        public String token;
        public Matcher match;

        public String group(int i) {
            return match.group(i);
        }

        public long id(int i) {
            return Long.parseLong(match.group(i));
        }

        public JsonObject obj() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    /** An answer: a status and a JSON (or raw) body. */
    public static class Reply {
        public final int status;
        public final byte[] body;
        public final String type;

        public Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean needToken;
        final Handler handler;

        Route(String method, String regex, boolean needToken, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.needToken = needToken;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new GsonBuilder().create();

    public final Store store;
    /** "METHOD path" of every request answered so far, in order. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<String>());
    /** Answers a test puts in place of a route's own, by "METHOD path" (e.g. a server error). */
    public final Map<String, Reply> answers = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    public StandInServer() {
        store = new Store();
        AccountApi.register(this);
        FamilyDeviceApi.register(this);
        ServicesApi.register(this);
        RouterAdminApi.register(this);
        TimeslotApi.register(this);
        HouseworkApi.register(this);
        ShopMessageApi.register(this);
        AdviceGameApi.register(this);
    }

    /** Starts a new server on a free loopback port. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A route that needs a valid token (401 {"detail":"认证令牌无效。"} without one). */
    public void on(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, pathRegex, true, handler));
    }

    /** A route that answers without a token (login, codes, router admin, device services). */
    public void open(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, pathRegex, false, handler));
    }

    public static Reply json(int status, Object body) {
        String text = body instanceof String ? (String) body
                : body instanceof JsonElement ? body.toString() : GSON.toJson(body);
        return new Reply(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static Reply ok(Object body) {
        return json(200, body);
    }

    /** A DRF-style error whose first string is the message, e.g. {"detail":"..."}. */
    public static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", message);
        return json(status, o);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "服务器错误：" + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        Call call = new Call();
        call.method = ex.getRequestMethod();
        call.path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                call.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        byte[] raw = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            Multipart.parse(raw, contentType, call.fields, call.files);
        } else {
            call.body = new String(raw, StandardCharsets.UTF_8);
            if (!call.body.trim().isEmpty()) {
                try {
                    call.json = JsonParser.parseString(call.body);
                } catch (RuntimeException notJson) {
                    call.json = null;
                }
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Only a lowercase "token " prefix is read here, unlike DRF's token authentication, which
        // matches the keyword case-insensitively, so "Token abc" counts as no token in this stub.
        if (auth != null && auth.startsWith("token ")) {
            call.token = auth.substring(6).trim();
            call.user = store.userByToken(call.token);
        }
        if (call.method.equals("GET") && call.path.startsWith("/media/")) {
            byte[] file = store.files.get(call.path);
            return file == null ? error(404, "未找到。") : new Reply(200, file, "image/png");
        }
        Reply answer = answers.get(call.method + " " + call.path);
        if (answer != null) {
            return answer;
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(call.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(call.method)) {
                continue;
            }
            // A missing Authorization header gets the same 401 detail as a bad token here. DRF's
            // token authentication answers a missing header with "Authentication credentials were
            // not provided." instead.
            if (route.needToken && call.user == null) {
                return error(401, "认证令牌无效。");
            }
            call.match = m;
            synchronized (store) {
                return route.handler.handle(call);
            }
        }
        return pathKnown ? error(405, "方法 \"" + call.method + "\" 不被允许。") : error(404, "未找到。");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
