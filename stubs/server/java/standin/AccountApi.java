/*
 * Stand-in for the backend's account API (log-in, SMS codes, register, password and phone changes,
 * log-out, profile). Part of the stand-in for the app's servers (see StandInServer).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import standin.StandInServer.Call;
import standin.StandInServer.Handler;
import standin.StandInServer.Reply;

final class AccountApi {

    /** A few of the passwords Django's CommonPasswordValidator refuses. */
    private static final List<String> COMMON_PASSWORDS = Arrays.asList(
            "password", "password1", "12345678", "123456789", "1234567890", "11111111", "88888888",
            "qwertyui", "qwerty123", "abcd1234", "abc12345", "a1234567", "iloveyou");

    private AccountApi() {
    }

    static void register(final StandInServer s) {
        final Store store = s.store;
        final Random random = new Random();
        /* reset token → user id (forgotten password; phone change) */
        final Map<String, Long> passwordTokens = new HashMap<>();
        final Map<String, Long> phoneTokens = new HashMap<>();

        s.open("POST", "/myauth/api-token-auth/", new Handler() {
            @Override
            public Reply handle(Call c) {
                String username = str(c.obj(), "username");
                String password = str(c.obj(), "password");
                for (JsonObject user : store.where("users", "username", username)) {
                    if (user.get("password").getAsString().equals(password)) {
                        return StandInServer.ok(loginResult(store, user));
                    }
                }
                return fieldError("non_field_errors", "无法使用提供的认证信息登录。");
            }
        });

        s.open("POST", "/myauth/captcha-token-auth/", new Handler() {
            @Override
            public Reply handle(Call c) {
                String phone = str(c.obj(), "phone");
                JsonObject user = userByPhone(store, phone);
                if (user == null) {
                    return fieldError("phone", "该手机号未注册");
                }
                if (!takeCode(store, phone, str(c.obj(), "captcha"))) {
                    return fieldError("captcha", "验证码错误");
                }
                return StandInServer.ok(loginResult(store, user));
            }
        });

        s.open("POST", "/user/register/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject body = c.obj();
                String phone = str(body, "phone");
                String username = str(body, "username");
                String password = str(body, "password1");
                if (!store.where("users", "username", username).isEmpty()) {
                    return fieldError("username", "已存在一位使用该名字的用户。");
                }
                if (userByPhone(store, phone) != null) {
                    return fieldError("phone", "该手机号已被注册");
                }
                if (!password.equals(str(body, "password2"))) {
                    return fieldError("password2", "两次输入的密码不一致");
                }
                if (COMMON_PASSWORDS.contains(password.toLowerCase())) {
                    return fieldError("password1", "This password is too common.");
                }
                if (!takeCode(store, phone, str(body, "captcha"))) {
                    return fieldError("captcha", "验证码错误");
                }
                JsonObject family = new JsonObject();
                family.add("router", null);
                store.insert("families", family);
                JsonObject user = new JsonObject();
                user.addProperty("username", username);
                user.addProperty("password", password);
                user.addProperty("phone", phone);
                user.addProperty("role", "PARENT_ADMIN");
                user.addProperty("nick_name", "");
                user.addProperty("avatar_url", "");
                user.addProperty("valid_time", System.currentTimeMillis() / 1000);
                user.addProperty("is_new", true);
                user.addProperty("family", family.get("id").getAsLong());
                user.addProperty("time", 0);
                store.insert("users", user);
                JsonObject profile = new JsonObject();
                profile.addProperty("phone", phone);
                profile.addProperty("is_admin", true);
                JsonObject result = new JsonObject();
                result.addProperty("username", username);
                result.add("parentprofile", profile);
                return StandInServer.json(201, result);
            }
        });

        /* code: register (phone not yet used); p-code: a registered phone; np-code: a new phone */
        Handler sendCode = new Handler() {
            @Override
            public Reply handle(Call c) {
                String phone = str(c.obj(), "phone");
                boolean registered = userByPhone(store, phone) != null;
                if (c.path.endsWith("/p-code/") && !registered) {
                    return fieldError("phone", "该手机号未注册");
                }
                if (!c.path.endsWith("/p-code/") && registered) {
                    return fieldError("phone", "该手机号已被注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                store.phoneCodes.put(phone, code);
                System.out.println("[stand-in] code for " + phone + ": " + code);
                JsonObject result = new JsonObject();
                result.addProperty("phone", phone);
                result.addProperty("msg", "验证码已发送");
                return StandInServer.ok(result);
            }
        };
        s.open("POST", "/phonecode/code/", sendCode);
        s.open("POST", "/phonecode/p-code/", sendCode);
        s.open("POST", "/phonecode/np-code/", sendCode);

        s.open("POST", "/myauth/password-reset/", new Handler() {
            @Override
            public Reply handle(Call c) {
                String phone = str(c.obj(), "phone");
                JsonObject user = userByPhone(store, phone);
                if (user == null) {
                    return fieldError("phone", "该手机号未注册");
                }
                if (!takeCode(store, phone, str(c.obj(), "captcha"))) {
                    return fieldError("captcha", "验证码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                passwordTokens.put(token, user.get("id").getAsLong());
                JsonObject result = new JsonObject();
                result.addProperty("token", token);
                result.addProperty("user", user.get("id").getAsLong());
                return StandInServer.ok(result);
            }
        });

        s.open("POST", "/myauth/password-confirm/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject body = c.obj();
                String token = str(body, "token");
                Long userId = passwordTokens.get(token);
                if (userId == null || userId != body.get("user").getAsLong()) {
                    return fieldError("token", "重置链接无效或已过期");
                }
                String password = str(body, "password1");
                if (!password.equals(str(body, "password2"))) {
                    return fieldError("password2", "两次输入的密码不一致");
                }
                if (COMMON_PASSWORDS.contains(password.toLowerCase())) {
                    return fieldError("password1", "This password is too common.");
                }
                passwordTokens.remove(token);
                store.find("users", userId).addProperty("password", password);
                return message("密码已重置");
            }
        });

        s.on("PUT", "/user/update-password/", new Handler() {
            @Override
            public Reply handle(Call c) {
                String newPassword = str(c.obj(), "new_password");
                if (!c.user.get("password").getAsString().equals(str(c.obj(), "old_password"))) {
                    return fieldError("old_password", "Wrong password.");
                }
                if (COMMON_PASSWORDS.contains(newPassword.toLowerCase())) {
                    return fieldError("new_password", "This password is too common.");
                }
                c.user.addProperty("password", newPassword);
                return message("密码已修改");
            }
        });

        s.on("POST", "/myauth/phone-reset/", new Handler() {
            @Override
            public Reply handle(Call c) {
                String phone = str(c.obj(), "phone");
                if (!phone.equals(c.user.get("phone").getAsString())) {
                    return fieldError("phone", "手机号与当前账号不符");
                }
                if (!takeCode(store, phone, str(c.obj(), "captcha"))) {
                    return fieldError("captcha", "验证码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                phoneTokens.put(token, c.user.get("id").getAsLong());
                JsonObject result = new JsonObject();
                result.addProperty("token", token);
                result.addProperty("user", c.user.get("id").getAsLong());
                return StandInServer.ok(result);
            }
        });

        s.on("POST", "/myauth/phone-confirm/", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject body = c.obj();
                String token = str(body, "token");
                Long userId = phoneTokens.get(token);
                if (userId == null || userId != body.get("user").getAsLong()
                        || userId != c.user.get("id").getAsLong()) {
                    return fieldError("token", "验证已失效，请重新验证原手机号");
                }
                String phone = str(body, "phone");
                if (userByPhone(store, phone) != null) {
                    return fieldError("phone", "该手机号已被注册");
                }
                if (!takeCode(store, phone, str(body, "captcha"))) {
                    return fieldError("captcha", "验证码错误");
                }
                phoneTokens.remove(token);
                c.user.addProperty("phone", phone);
                return message("手机号已修改");
            }
        });

        s.on("POST", "/myauth/phone-reset-password/", new Handler() {
            @Override
            public Reply handle(Call c) {
                String phone = str(c.obj(), "phone");
                if (!c.user.get("password").getAsString().equals(str(c.obj(), "password"))) {
                    return fieldError("password", "Wrong password.");
                }
                if (userByPhone(store, phone) != null) {
                    return fieldError("phone", "该手机号已被注册");
                }
                c.user.addProperty("phone", phone);
                return message("手机号已修改");
            }
        });

        s.on("POST", "/myauth/logout/", new Handler() {
            @Override
            public Reply handle(Call c) {
                store.dropToken(c.token);
                return message("已退出登录");
            }
        });

        s.on("GET", "/user/info/", new Handler() {
            @Override
            public Reply handle(Call c) {
                return StandInServer.ok(userInfo(c.user));
            }
        });

        s.on("POST", "/user/info/", new Handler() {
            @Override
            public Reply handle(Call c) {
                String nickName = c.fields.get("nick_name");
                if (nickName != null) {
                    c.user.addProperty("nick_name", nickName);
                }
                byte[] avatar = c.files.get("avatar_url");
                if (avatar != null) {
                    String path = "/media/avatar/" + System.currentTimeMillis() + ".jpeg";
                    store.files.put(path, avatar);
                    c.user.addProperty("avatar_url", path);
                }
                return StandInServer.ok(userInfo(c.user));
            }
        });

        s.on("POST", "/user/registration-id/", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.user.addProperty("registration_id", str(c.obj(), "registration_id"));
                JsonObject result = new JsonObject();
                result.addProperty("registration_id", str(c.obj(), "registration_id"));
                return StandInServer.ok(result);
            }
        });
    }

    /** {token, id, username, role, mac24g, mac5g, is_new, valid_time}; a new token per log-in. */
    private static JsonObject loginResult(Store store, JsonObject user) {
        JsonObject router = FamilyDeviceApi.routerOf(store, user);
        JsonObject result = new JsonObject();
        result.addProperty("token", store.newToken(user.get("id").getAsLong()));
        result.add("id", user.get("id"));
        result.add("username", user.get("username"));
        result.add("role", user.get("role"));
        result.addProperty("mac24g", router == null ? "" : router.get("mac24g").getAsString());
        result.addProperty("mac5g", router == null ? "" : router.get("mac5g").getAsString());
        result.add("is_new", user.get("is_new"));
        result.add("valid_time", user.get("valid_time"));
        return result;
    }

    private static JsonObject userInfo(JsonObject user) {
        JsonObject result = new JsonObject();
        result.add("id", user.get("id"));
        result.add("username", user.get("username"));
        result.add("phone", user.get("phone"));
        result.add("nick_name", user.get("nick_name"));
        result.add("avatar_url", user.get("avatar_url"));
        result.add("is_new", user.get("is_new"));
        result.add("valid_time", user.get("valid_time"));
        return result;
    }

    private static JsonObject userByPhone(Store store, String phone) {
        List<JsonObject> users = phone.isEmpty() ? null : store.where("users", "phone", phone);
        return users == null || users.isEmpty() ? null : users.get(0);
    }

    /** True when the code is the last one sent to the phone; it is then used up. */
    private static boolean takeCode(Store store, String phone, String code) {
        if (code.isEmpty() || !code.equals(store.phoneCodes.get(phone))) {
            return false;
        }
        store.phoneCodes.remove(phone);
        return true;
    }

    static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    /** A DRF field error, {"field":["message"]}, status 400. */
    static Reply fieldError(String field, String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject body = new JsonObject();
        body.add(field, messages);
        return StandInServer.json(400, body);
    }

    static Reply message(String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("msg", msg);
        return StandInServer.ok(result);
    }
}
