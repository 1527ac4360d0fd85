/*
 * Drives the parent app end to end under Robolectric against the harness's fake server, covering
 * binding the router the phone is on, joining another family by scanning a parent's code, showing
 * and scanning one's own code, adding this phone as a device by its code, and the scanner's
 * refusals. Each test steers the app through harness helpers such as login, follow, click and
 * waitForToast, then checks both the screens and the server's store and request log. Codes come
 * from zxing's QRCodeWriter or from the app's own ImageViews. frameOf turns them into NV21 preview
 * frames, and scan pushes those through the shadow camera's preview callback. onRouterWifi sets
 * which router the phone appears to be on before the steps that read it.
 */
package com.gc.gamemonitor.parent.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.AppHarness;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.ui.activities.BindRouterActivity;
import com.gc.gamemonitor.parent.ui.activities.DeviceQRCodeActivity;
import com.gc.gamemonitor.parent.ui.activities.LoginActivity;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.MyQRCodeActivity;
import com.gc.gamemonitor.parent.ui.activities.QRCodeCaptureActivity;
import com.gc.gamemonitor.parent.utils.DeviceMacUtils;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Router binding, joining a family and adding devices by QR code (issue 10, jobs 11-16). */
public class BindingJobsTest extends AppHarness {

    /**
     * A router MAC that the test expects no seeded family to own; once it is bound, the server
     * stores it with dashes in place of colons.
     */
    private static final String UNOWNED_ROUTER = "aa:bb:cc:dd:ee:09";

    // ---- job 11: bind the home router ----

    @Test
    public void adminWithoutRouterBindsTheRouterHeIsOn() {
        // Putting the phone on the unowned router's Wi-Fi before login gives the bind request a
        // MAC to send.
        onRouterWifi(UNOWNED_ROUTER);
        login("wang", "wang2024");
        // Login alone leads to the bind screen here, because wang's family (id 2) has no router
        // yet.
        assertEquals(BindRouterActivity.class.getName(), waitForStart());
        Activity bind = follow();
        TextView button = bind.findViewById(R.id.tv_bind_router);
        assertEquals("绑定成长盾路由器", button.getText().toString());

        // Clearing first makes waitForToast return the toast caused by this click rather than one
        // left over from login.
        clearToasts();
        click(button);
        assertEquals("绑定成功", waitForToast());
        assertEquals("已绑定成长盾路由器", button.getText().toString());
        // Family 2 is wang's; its router field holds the new router's id, which is then looked up
        // to check the stored MAC.
        JsonObject family = server.store.find("families", 2);
        JsonObject router = server.store.find("routers", family.get("router").getAsLong());
        assertEquals("aa-bb-cc-dd-ee-09", router.get("mac24g").getAsString());

        // The next login brings the router's MACs and the home screen no longer asks to bind.
        LoginManager.clearLoginInfo();
        // A fresh login after clearing the saved info is what fills LoginManager's MAC fields from
        // the server.
        login("wang", "wang2024");
        assertEquals("aa-bb-cc-dd-ee-09", LoginManager.mac24g);
        // bindRouterState is set after login answers; "enter" shows the app now treats the family
        // as having a router.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "enter".equals(LoginManager.bindRouterState);
            }
        });
        // No second bind screen was started.
        assertNull(nextStarted());
    }

    @Test
    public void bindRouterRefusesWithoutWifiAndWhenAlreadyBound() {
        // With no Wi-Fi the app has no router MAC, so the click must fail locally and never send
        // the bind-admin request.
        onRouterWifi(null);
        login("wang", "wang2024");
        assertEquals(BindRouterActivity.class.getName(), waitForStart());
        Activity bind = follow();
        clearToasts();
        click(bind, R.id.tv_bind_router);
        assertEquals("无法获取路由器的MAC地址，可能未连接路由器", waitForToast());
        assertFalse(server.requests.contains("POST /user/bind-admin/"));

        LoginManager.clearLoginInfo();
        // ROUTER_MAC is the seeded parent's router, so the parent's family already counts as
        // bound.
        onRouterWifi(ROUTER_MAC);
        MainActivity main = loginAsParent();
        click(main, R.id.fl_tab_my_pager);
        // page returns the pager page holding the view; the bind entry on the My tab reopens the
        // bind screen, which must refuse a second bind.
        click(page(main, R.id.ll_bind_router).findViewById(R.id.ll_bind_router));
        bind = follow();
        assertEquals("已绑定成长盾路由器", ((TextView) bind.findViewById(R.id.tv_bind_router)).getText().toString());
        clearToasts();
        click(bind, R.id.tv_bind_router);
        assertEquals("您已绑定成长盾路由器", waitForToast());
    }

    // ---- job 12: join another family by scanning a parent's code ----

    @Test
    public void adminJoinsAnotherFamilyFromTheHomeScanner() {
        // wang's family has no router, so home opens the bind screen; the helper consumes that
        // start so the scanner start is the next one followed.
        MainActivity main = loginOnParentsRouter("wang", "wang2024");
        Activity scanner = openHomeScanner(main);
        // "01" followed by a user id is the form of a parent's code, as myQRCodeScansBackToMyOwnId
        // shows; here it names user 1, the family's admin.
        scan(scanner, codeOf("01" + 1));
        // returnResult hands the scanner's result code and intent to home, which answers with the
        // join confirmation dialog.
        returnResult(main, scanner);
        waitForText(main, "您正在尝试加入parent的家庭，此操作无法撤销，是否继续?");
        assertTrue(texts(main).contains("安全提示"));

        clearToasts();
        // Confirming moves wang (user 5) into family 1 as a normal parent and closes the dialog.
        click(main, R.id.rl_ok);
        assertEquals("加入成功", waitForToast());
        assertFalse(texts(main).contains("安全提示"));
        JsonObject wang = server.store.find("users", 5);
        assertEquals(1, wang.get("family").getAsLong());
        assertEquals("PARENT_NORMAL", wang.get("role").getAsString());
    }

    @Test
    public void bindRouterScreenOnAnotherFamilysRouterJoinsThatFamily() {
        // Without an onRouterWifi call here, the bind screen offers scan-to-join and shows the
        // router state line instead of a bind label.
        login("wang", "wang2024");
        assertEquals(BindRouterActivity.class.getName(), waitForStart());
        Activity bind = follow();
        TextView button = bind.findViewById(R.id.tv_bind_router);
        assertEquals("扫码进入家庭", button.getText().toString());
        assertEquals(View.VISIBLE, bind.findViewById(R.id.tv_router_state).getVisibility());

        // Without the permission the scanner opens no camera and scan fails its first assertion.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(button);
        // The bind screen starts the scanner for a result, so the join flow runs from the bind
        // screen rather than from home.
        Activity scanner = followForResult(bind);
        scan(scanner, codeOf("01" + 1));
        returnResult(bind, scanner);
        waitForText(bind, "您正在尝试加入parent的家庭，此操作无法撤销，是否继续?");
        clearToasts();
        click(bind, R.id.rl_ok);
        assertEquals("加入成功", waitForToast());
        // After joining, the button reads as bound and the state line is hidden.
        assertEquals("已绑定成长盾路由器", button.getText().toString());
        assertEquals(View.GONE, bind.findViewById(R.id.tv_router_state).getVisibility());
        // The re-login brings the joined family's router MACs.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "aa-bb-cc-dd-ee-01".equals(LoginManager.mac24g);
            }
        });
        // User 5 now belongs to family 1 on the server.
        assertEquals(1, server.store.find("users", 5).get("family").getAsLong());
    }

    @Test
    public void joinFamilyDialogsForCodesThatCannotBeJoined() {
        // An admin scans a normal parent's code: only the admin's code can be joined.
        MainActivity main = loginOnParentsRouter("wang", "wang2024");
        // User 4 is a normal parent of family 1; only an admin's code can be joined, so the dialog
        // offers a single OK button with cancel hidden.
        Activity scanner = openHomeScanner(main);
        scan(scanner, codeOf("01" + 4));
        returnResult(main, scanner);
        waitForText(main, "该用户没有合并家庭的权限，如要加入此家庭，请扫描parent的二维码来加入家庭");
        assertEquals(View.GONE, main.findViewById(R.id.rl_cancel).getVisibility());
        click(main, R.id.rl_ok);
        assertFalse(texts(main).contains("安全提示"));

        // The admin scans a parent of his own family.
        LoginManager.clearLoginInfo();
        // The parent is family 1's admin, and user 4 is already in that family.
        main = loginAsParent();
        scanner = openHomeScanner(main);
        scan(scanner, codeOf("01" + 4));
        returnResult(main, scanner);
        waitForText(main, "该用户已加入家庭");
        click(main, R.id.rl_ok);

        // A normal parent may not merge families.
        LoginManager.clearLoginInfo();
        // mama is a normal parent and may not merge families; the refusal comes before any
        // bindFamily request and wang stays in family 2.
        main = login("mama", "mama2024");
        scanner = openHomeScanner(main);
        scan(scanner, codeOf("01" + 5));
        returnResult(main, scanner);
        waitForText(main, "您不是家庭超级管理员，请联系您家庭中的parent来完成加入其他家庭的操作");
        assertTrue(texts(main).contains("权限不足"));
        assertFalse(server.requests.contains("POST /bindFamily"));
        assertEquals(2, server.store.find("users", 5).get("family").getAsLong());
    }

    // ---- job 14: my QR code ----

    @Test
    public void myQRCodeScansBackToMyOwnId() {
        // The home QR menu button opens a menu whose My code entry starts MyQRCodeActivity.
        MainActivity main = loginAsParent();
        click(page(main, R.id.fl_open_qrcode_dialog).findViewById(R.id.fl_open_qrcode_dialog));
        click(page(main, R.id.fl_open_qrcode_dialog).findViewById(R.id.ll_my_qrcode));
        Activity myCode = follow();
        assertEquals(MyQRCodeActivity.class, myCode.getClass());
        // The bitmap the app drew into its ImageView is the code scanned below.
        Bitmap code = imageOf(myCode, R.id.iv_my_qrcode);

        Activity scanner = openHomeScanner(main);
        scan(scanner, code);
        // A parent code makes the scanner finish with RESULT_SCAN_PARENT and the parsed id; 1 is
        // the logged-in parent's own id.
        assertTrue(scanner.isFinishing());
        assertEquals(QRCodeCaptureActivity.RESULT_SCAN_PARENT, shadowOf(scanner).getResultCode());
        assertEquals(1L, shadowOf(scanner).getResultIntent().getLongExtra("parentId", -1));
        returnResult(main, scanner);
        // Scanning one's own code ends in the already-joined dialog.
        waitForText(main, "该用户已加入家庭");
    }

    // ---- job 15: add a child device by its QR code ----

    @Test
    public void scanningADevicesCodeAddsItToTheUnknownDevices() {
        // The device code is produced first, from the login screen, and the phone's MAC is kept to
        // find the stored device.
        Bitmap code = deviceCodeShownOnThisPhone();
        String mac = DeviceMacUtils.getDeviceMac();

        MainActivity main = loginAsParent();
        Activity scanner = openHomeScanner(main);
        clearToasts();
        scan(scanner, code);
        // A device code is sent to the server and the scanner closes on success.
        assertEquals("添加设备成功", waitForToast());
        assertTrue(scanner.isFinishing());
        JsonObject device = deviceWithMac(mac);
        assertNotNull(device);
        assertEquals(1, device.get("router").getAsLong());
        // The new device belongs to router 1 with no user, so home lists it as unknown.
        assertTrue(device.get("user").isJsonNull());
        // registionID is the field name the server store uses.
        assertEquals(JPushInterface.getRegistrationID(app), device.get("registionID").getAsString());

        // Home (refreshed by its tab) lists it among the unknown devices.
        click(main, R.id.fl_tab_home_pager);
        // The list is final so the Callable can read it; rows asks the adapter, so rows not laid
        // out still count.
        final ListView unknown = page(main, R.id.lv_unknown_devices).findViewById(R.id.lv_unknown_devices);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(unknown).contains(Build.MODEL);
            }
        });

        // Scanning the same code again is refused and the scanner stays open for another try.
        scanner = openHomeScanner(main);
        clearToasts();
        scan(scanner, code);
        assertEquals("该设备已添加", waitForToast());
        assertFalse(scanner.isFinishing());
    }

    // ---- job 16: control this device ----

    @Test
    public void controlThisDeviceShowsItsCodeAndLinksItToTheRouter() {
        // The fixed push id makes the code's payload the same on every run.
        fixRegistrationId();
        Activity login = launch(LoginActivity.class);
        click(login, R.id.ll_control_this_device);
        Activity deviceCode = follow();
        assertEquals(DeviceQRCodeActivity.class, deviceCode.getClass());
        String regId = JPushInterface.getRegistrationID(app);
        String mac = DeviceMacUtils.getDeviceMac();
        String model = Build.MODEL;
        // The payload is "020", three two-digit lengths (id, MAC, model), then the three values
        // joined; e.g. lengths 19, 17 and 8 give "020191708" before the values.
        assertEquals("020" + twoDigits(regId) + twoDigits(mac) + twoDigits(model) + regId + mac + model,
                read(imageOf(deviceCode, R.id.iv_device_qrcode)));

        // Without Wi-Fi there is no router to relate to, so the screen shows an error toast and
        // stays open.
        onRouterWifi(null);
        clearToasts();
        click(deviceCode, R.id.tv_relation_router);
        assertEquals("当前未连接路由器", waitForToast());
        assertFalse(deviceCode.isFinishing());

        // On the parent's router the device is linked to router 1 and the screen closes.
        onRouterWifi(ROUTER_MAC);
        clearToasts();
        click(deviceCode, R.id.tv_relation_router);
        assertEquals("关联路由器成功", waitForToast());
        assertTrue(deviceCode.isFinishing());
        JsonObject device = deviceWithMac(mac);
        assertEquals(1, device.get("router").getAsLong());
        assertEquals(regId, device.get("registionID").getAsString());
    }

    // ---- the scanner's own rules ----

    @Test
    public void scannerRefusals() throws Exception {
        // Made before login, since the device code screen is reached from the login screen.
        Bitmap deviceCode = deviceCodeShownOnThisPhone();

        // A family without a router cannot add devices: the server's text, the scanner closes.
        MainActivity main = loginOnParentsRouter("wang", "wang2024");
        // Wang's family has no router, so the server refuses the add and the scanner shows the
        // server's own text.
        Activity scanner = openHomeScanner(main);
        clearToasts();
        scan(scanner, deviceCode);
        assertEquals("请先绑定路由器", waitForToast());
        assertTrue(scanner.isFinishing());

        // A gateway answers with its own error page instead: the generic text, the scanner closes.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front so the response is not chunked.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        // The scanner opens while serverUrl still names the fake server; serverUrl is restored to
        // server.url() once the gateway is stopped.
        scanner = openHomeScanner(main);
        SpUtils.setString("serverUrl", "http://127.0.0.1:" + gateway.getAddress().getPort());
        clearToasts();
        scan(scanner, deviceCode);
        assertEquals("操作失败,请重新尝试", waitForToast());
        assertTrue(scanner.isFinishing());
        // Stops at once, with no grace period for open exchanges.
        gateway.stop(0);
        SpUtils.setString("serverUrl", server.url());

        // A code that is neither a device's nor a parent's: the scanner says so and stays open.
        scanner = openHomeScanner(main);
        clearToasts();
        // "hello" matches neither the device nor the parent form, so the scanner keeps running.
        scan(scanner, codeOf("hello"));
        assertEquals("无法识别的二维码", waitForToast());
        assertFalse(scanner.isFinishing());

        // No camera permission: asked for, refused, the scanner closes.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // The menu is opened by hand, since openHomeScanner would grant the permission again.
        click(page(main, R.id.fl_open_qrcode_dialog).findViewById(R.id.fl_open_qrcode_dialog));
        click(page(main, R.id.fl_open_qrcode_dialog).findViewById(R.id.ll_scan_qrcode));
        scanner = followForResult(main);
        // Without the permission the scanner asks for it and holds no camera.
        assertNull(cameraOf(scanner));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(scanner).getLastRequestedPermission().requestedPermissions));
        clearToasts();
        // Replays the system's denial with the scanner's own request code; the scanner then shows
        // a toast and finishes.
        scanner.onRequestPermissionsResult(QRCodeCaptureActivity.REQUEST_CAMERA_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有相机权限，无法扫描二维码", waitForToast());
        assertTrue(scanner.isFinishing());
    }

    // ---- helpers ----

    /** Logs in on the seeded parent's router and closes the bind screen the home screen opens. */
    private MainActivity loginOnParentsRouter(String username, String password) {
        // getNextStartedActivity consumes the bind screen's intent so later follow calls see the
        // next start, not this one.
        MainActivity main = login(username, password);
        assertEquals(BindRouterActivity.class.getName(), waitForStart());
        shadowOf(app).getNextStartedActivity();
        return main;
    }

    /** Home's QR menu → 扫一扫, with the camera permission granted. */
    private Activity openHomeScanner(MainActivity main) {
        // Granted on each call, since another step may have denied the permission earlier in the
        // same test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Both the menu button and the scan entry are found inside the pager page that holds the
        // button.
        View home = page(main, R.id.fl_open_qrcode_dialog);
        click(home.findViewById(R.id.fl_open_qrcode_dialog));
        click(home.findViewById(R.id.ll_scan_qrcode));
        Activity scanner = followForResult(main);
        assertEquals(QRCodeCaptureActivity.class, scanner.getClass());
        return scanner;
    }

    /** The code DeviceQRCodeActivity shows (login screen → 控制本设备), as another phone shows it. */
    private Bitmap deviceCodeShownOnThisPhone() {
        // The push id is fixed before the login screen builds the code from it.
        fixRegistrationId();
        Activity login = launch(LoginActivity.class);
        click(login, R.id.ll_control_this_device);
        Activity deviceCode = follow();
        return imageOf(deviceCode, R.id.iv_device_qrcode);
    }

    /**
     * The camera hands the scanner frames of the code, turned a quarter further each time (as a
     * hand-held phone sees it), until the scanner can read one: zxing's detector misses some
     * codes in one perfectly still pose.
     */
    private void scan(Activity scanner, Bitmap code) {
        // The camera comes from the scanner's private field; frameOf builds frames of exactly
        // 640x480, so the preview size must match.
        Camera camera = cameraOf(scanner);
        assertNotNull("the scanner opened no camera", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals(640, size.width);
        assertEquals(480, size.height);
        // Each pass feeds one frame and runs the main looper so the scanner handles it, then stops
        // at the first pose the decoder can read, trying at most four quarter turns.
        for (int turns = 0; turns < 4; turns++) {
            byte[] frame = frameOf(code, turns);
            shadowOf(camera).invokePreviewCallback(frame);
            idle();
            // Decoding the same frame again tells whether the scanner just read it; its handling
            // already ran during idle().
            if (QRCodeCaptureActivity.decodeFrame(frame, 640, 480) != null) {
                return;
            }
        }
        throw new AssertionError("the scanner could read none of the frames");
    }

    /** What the scanner's decoder reads from the code (null: nothing in any pose). */
    private static String read(Bitmap code) {
        // The same four poses as scan, without a camera; the first text decoded wins.
        for (int turns = 0; turns < 4; turns++) {
            String text = QRCodeCaptureActivity.decodeFrame(frameOf(code, turns), 640, 480);
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static Camera cameraOf(Activity scanner) {
        try {
            // A missing field or a refused access surfaces as an AssertionError that fails the
            // test.
            Field field = QRCodeCaptureActivity.class.getDeclaredField("mCamera");
            field.setAccessible(true);
            return (Camera) field.get(scanner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A QR code of this text, printed or shown by another phone. */
    private static Bitmap codeOf(String text) {
        try {
            // The 300x300 matrix is copied pixel by pixel into an opaque bitmap, black for set
            // modules and white otherwise.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    code.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
                }
            }
            return code;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A 640x480 NV21 preview frame with the code (turned, shrunk to fit) in the middle of a white
     * field: the Y plane, then neutral UV bytes.
     */
    private static byte[] frameOf(Bitmap code, int turns) {
        // The code bitmap is taken as square: only its width is read, and its pixels are copied as
        // w by w.
        int width = 640;
        int height = 480;
        int w = code.getWidth();
        int[] pixels = new int[w * w];
        code.getPixels(pixels, 0, w, 0, 0, w, w);
        // The code side is capped at 440 so at least 20 rows of white stay above and below; a
        // 300-pixel code keeps side 300, left 170 and top 90.
        int side = Math.min(w, height - 40);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        // NV21 holds the Y plane (640*480 = 307200 bytes) then half as many interleaved chroma
        // bytes, 460800 in all; 128 is neutral chroma, and the loop overwrites only the Y plane.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = 255;
                if (x >= left && y >= top && x < left + side && y < top + side) {
                    // Nearest-neighbour mapping from frame to code pixels; with side equal to w it
                    // is a plain offset.
                    int sx = (x - left) * w / side;
                    int sy = (y - top) * w / side;
                    // Each pass turns the sample point a quarter: (sx, sy) becomes (w-1-sy, sx),
                    // so with w = 300 the corner (0, 0) becomes (299, 0).
                    for (int t = 0; t < turns; t++) {
                        int keep = sx;
                        sx = w - 1 - sy;
                        sy = keep;
                    }
                    int p = pixels[sy * w + sx];
                    // Luma is the plain mean of red, green and blue: black gives 0, white 255.
                    luma = (((p >> 16) & 0xff) + ((p >> 8) & 0xff) + (p & 0xff)) / 3;
                }
                frame[y * width + x] = (byte) luma;
            }
        }
        return frame;
    }

    /** This install's push id as the JPush stand-in keeps it, fixed so the device code is the same on every run. */
    private void fixRegistrationId() {
        // commit writes synchronously, so the value is in place before the next screen reads it.
        app.getSharedPreferences("jpush_standin", 0).edit().putString("registration_id", "1a0018970a000000005").commit();
    }

    private static Bitmap imageOf(Activity activity, int id) {
        // The ImageView's drawable must be a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Gives a length as two decimal digits: 7 becomes "07" and 17 stays "17"; a length of 100 or
     * more gives three digits.
     */
    private static String twoDigits(String value) {
        return value.length() < 10 ? "0" + value.length() : "" + value.length();
    }

    /** The texts of every row of a list, made by its adapter. */
    private static List<String> rows(ListView list) {
        // Each row is built fresh by the adapter with no recycled view, so rows off screen are
        // included; a list with no adapter gives an empty list.
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.addAll(texts(adapter.getView(i, null, list)));
        }
        return out;
    }

    private JsonObject deviceWithMac(String mac) {
        // The first device whose MAC matches, ignoring case, or null when none does.
        for (JsonObject device : server.store.table("devices")) {
            if (device.get("mac").getAsString().equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Polls through waitFor until the text appears somewhere in the activity.
     */
    private void waitForText(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity).contains(text);
            }
        });
    }
}
