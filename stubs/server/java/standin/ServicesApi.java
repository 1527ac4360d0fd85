/*
 * Stand-in for the VIP product and router shop service, the Alipay order service and the WeChat
 * test-order server. Orders are only drawn up here: nothing is paid. Part of the stand-in for the
 * app's servers (see StandInServer).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import standin.StandInServer.Call;
import standin.StandInServer.Handler;
import standin.StandInServer.Reply;

final class ServicesApi {

    private ServicesApi() {
    }

    static void register(final StandInServer s) {
        final Store store = s.store;
        /* the signing key of the order service, made on the first order */
        final KeyPair[] orderKey = new KeyPair[1];

        s.on("GET", "/vipProduct", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonArray products = new JsonArray();
                for (JsonObject product : store.table("vip_products")) {
                    products.add(product);
                }
                return StandInServer.ok(products);
            }
        });

        s.on("POST", "/routerInfo", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject result = new JsonObject();
                result.addProperty("id", 1);
                result.addProperty("alUrl", s.url() + "/shop/router?channel=al");
                result.addProperty("jdUrl", s.url() + "/shop/router?channel=jd");
                result.addProperty("productName", "家庭守护路由器");
                result.addProperty("productImg", "");
                result.addProperty("productPrice", 399.0);
                result.addProperty("productDesc", "双频无线路由器，管控孩子的上网设备");
                return StandInServer.ok(result);
            }
        });

        /* The shop page the router shop URLs open in the browser. */
        s.open("GET", "/shop/router", new Handler() {
            @Override
            public Reply handle(Call c) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>路由器商城</title></head>"
                        + "<body><h1>家庭守护路由器</h1><p>￥399</p></body></html>";
                return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
        });

        /* An Alipay app-pay order string (alipay.trade.app.pay), signed RSA2 with the service's key. */
        s.on("POST", "/aliPay/order", new Handler() {
            @Override
            public Reply handle(Call c) throws Exception {
                String productId = c.query.containsKey("productId") ? c.query.get("productId") : "";
                JsonObject product = productId.matches("\\d+") ? store.find("vip_products", Long.parseLong(productId)) : null;
                if (product == null) {
                    return StandInServer.error(400, "商品不存在");
                }
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                        + c.user.get("id").getAsLong() + product.get("id").getAsLong());
                biz.addProperty("total_amount", String.format(Locale.ROOT, "%.2f", product.get("productPrice").getAsDouble()));
                biz.addProperty("subject", product.get("productName").getAsString());
                biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
                Map<String, String> params = new TreeMap<>();
                params.put("app_id", "2016000000000001");
                params.put("biz_content", biz.toString());
                params.put("charset", "utf-8");
                params.put("format", "json");
                params.put("method", "alipay.trade.app.pay");
                params.put("notify_url", "https://pay.example:8001/aliPay/notify");
                params.put("sign_type", "RSA2");
                params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                params.put("version", "1.0");
                StringBuilder content = new StringBuilder();
                StringBuilder order = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    content.append(content.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
                    order.append(order.length() == 0 ? "" : "&").append(param.getKey()).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                // Alipay verifies this RSA2 sign against the public key the app has registered
                // with it. This key is made at random in memory on the first order and lost when
                // the process ends, so Alipay could not verify the order string.
                if (orderKey[0] == null) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(2048);
                    orderKey[0] = generator.generateKeyPair();
                }
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(orderKey[0].getPrivate());
                signature.update(content.toString().getBytes(StandardCharsets.UTF_8));
                order.append("&sign=").append(URLEncoder.encode(
                        Base64.getEncoder().encodeToString(signature.sign()), "UTF-8"));
                JsonObject result = new JsonObject();
                result.addProperty("success", true);
                result.addProperty("msg", "下单成功");
                result.addProperty("obj", order.toString());
                return StandInServer.ok(result);
            }
        });

        /* The WeChat Pay APP order the test server hands out; all values are strings. */
        s.open("POST", "/WeixinPayTest/GetWeixinPayOrderInfo", new Handler() {
            @Override
            public Reply handle(Call c) throws Exception {
                Map<String, String> params = new TreeMap<>();
                params.put("appid", "wx0000000000000001");
                params.put("partnerid", "1900000109");
                // Real WeChat Pay hands out the prepay id from its own unified order call. This
                // one is built locally from the time and a random UUID, so WeChat Pay knows no
                // order behind it.
                params.put("prepayid", "wx" + new SimpleDateFormat("ddHHmmss").format(new Date())
                        + UUID.randomUUID().toString().replace("-", "").substring(0, 24));
                params.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                params.put("package", "Sign=WXPay");
                StringBuilder content = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    content.append(param.getKey()).append('=').append(param.getValue()).append('&');
                }
                content.append("key=").append("0123456789abcdef0123456789abcdef");
                StringBuilder sign = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8))) {
                    sign.append(String.format("%02X", b));
                }
                JsonObject result = new JsonObject();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    result.addProperty(param.getKey(), param.getValue());
                }
                result.addProperty("sign", sign.toString());
                return StandInServer.ok(result);
            }
        });
    }
}
