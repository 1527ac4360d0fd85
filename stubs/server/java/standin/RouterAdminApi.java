/*
 * Stand-in for the home router's admin page (POST /index.php, JSON with "action"): log-in,
 * WAN settings, Wi-Fi settings and the admin password. Its settings start from the seed's
 * "router_admin" object and change with what the app sets. Part of the stand-in for the app's
 * servers (see StandInServer).
 */
package standin;

import com.google.gson.JsonObject;

import java.util.UUID;

import standin.StandInServer.Call;
import standin.StandInServer.Handler;
import standin.StandInServer.Reply;

final class RouterAdminApi {

    private RouterAdminApi() {
    }

    static void register(StandInServer s) {
        final JsonObject router = s.store.settings.getAsJsonObject("router_admin");

        s.open("POST", "/index.php", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject body = c.obj();
                String action = AccountApi.str(body, "action");
                if (action.equals("index")) {
                    JsonObject data = new JsonObject();
                    data.addProperty("action", "index");
                    return answer(100, "welcome index", data);
                }
                if (action.equals("login")) {
                    if (!AccountApi.str(body, "username").equals(router.get("username").getAsString())
                            || !AccountApi.str(body, "userpw").equals(router.get("password").getAsString())) {
                        return answer(201, "用户名或密码错误", null);
                    }
                    router.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                    JsonObject reply = new JsonObject();
                    reply.addProperty("code", 200);
                    reply.addProperty("message", "login success");
                    reply.add("data", router.get("token"));
                    return StandInServer.ok(reply);
                }
                if (!router.has("token") || !AccountApi.str(body, "token").equals(router.get("token").getAsString())) {
                    return answer(606, "token error", null);
                }
                if (action.equals("getnetwork")) {
                    JsonObject data = new JsonObject();
                    for (String key : new String[]{"proto", "pppoe_user", "pppoe_pass", "ip", "netmask", "gateway", "dns"}) {
                        data.add(key, router.get(key));
                    }
                    return answer(605, "success", data);
                }
                if (action.equals("setnw")) {
                    String type = AccountApi.str(body, "type");
                    if (type.equals("pppoe")) {
                        router.addProperty("pppoe_user", AccountApi.str(body, "pppoeusr"));
                        router.addProperty("pppoe_pass", AccountApi.str(body, "pppoepwd"));
                    } else if (type.equals("static")) {
                        router.addProperty("ip", AccountApi.str(body, "st_ip"));
                        router.addProperty("netmask", AccountApi.str(body, "st_mask"));
                        router.addProperty("gateway", AccountApi.str(body, "st_gw"));
                        router.addProperty("dns", AccountApi.str(body, "st_dns"));
                    } else if (!type.equals("dhcp")) {
                        return answer(601, "unknown type", null);
                    }
                    router.addProperty("proto", type);
                    return answer(600, "success", null);
                }
                if (action.equals("getssid")) {
                    JsonObject data = new JsonObject();
                    for (String band : new String[]{"5g", "2.4g"}) {
                        data.add(band + "ssid", router.get(band + "ssid"));
                        data.add(band + "pwd", router.get(band + "pwd"));
                        data.add(band + "status", router.get(band + "status"));
                    }
                    return answer(505, "success", data);
                }
                if (action.equals("change-wifistatus")) {
                    String band = AccountApi.str(body, "wifitype");
                    if (!band.equals("2.4g") && !band.equals("5g")) {
                        return answer(501, "unknown wifitype", null);
                    }
                    router.addProperty(band + "ssid", AccountApi.str(body, "wifissid"));
                    router.addProperty(band + "pwd", AccountApi.str(body, "wifipwd"));
                    router.addProperty(band + "status", AccountApi.str(body, "wifistatus"));
                    return answer(500, "success", null);
                }
                if (action.equals("updatepwd")) {
                    if (!AccountApi.str(body, "username").equals(router.get("username").getAsString())
                            || !AccountApi.str(body, "olduserpw").equals(router.get("password").getAsString())) {
                        return answer(301, "用户名或原密码错误", null);
                    }
                    router.addProperty("password", AccountApi.str(body, "newuserpw"));
                    return answer(300, "success", null);
                }
                return answer(404, "unknown action", null);
            }
        });
    }

    /** {"code":..,"message":..[,"data":..]} with status 200, as the router's page answers. */
    private static Reply answer(int code, String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", data);
        }
        return StandInServer.ok(reply);
    }
}
