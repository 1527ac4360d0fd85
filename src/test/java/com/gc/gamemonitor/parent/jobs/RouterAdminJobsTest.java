/*
 * Drives the router admin screens under Robolectric against a local test server, whose router
 * state is read and changed through the "router_admin" object in server.store. Each test logs in
 * through RouterLoginActivity and then works the NetworkSettingActivity ViewPager pages:
 * connection type, Wi-Fi bands, admin password and logout. Each test checks the toast, the router
 * state and the remembered credentials. A router restart is modelled in two separate steps:
 * routerGone points serverUrl at a closed loopback port so a save gets no answer, and
 * restartRouter replaces the token so the old session stops working. Reads and writes of that
 * state take the server.store lock.
 */
package com.gc.gamemonitor.parent.jobs;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.gamemonitor.parent.AppHarness;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.WelcomeActivity;
import com.gc.gamemonitor.parent.ui.activities.routersetting.NetworkSettingActivity;
import com.gc.gamemonitor.parent.ui.activities.routersetting.RouterLoginActivity;
import com.gc.gamemonitor.parent.ui.activities.routersetting.RouterUpdatePwdActivity;
import com.gc.gamemonitor.parent.ui.activities.routersetting.UserAgreementActivity;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The router's admin page, entered from the welcome screen (issue 16, jobs 55-59). */
public class RouterAdminJobsTest extends AppHarness {

    /**
     * Waiting text the settings screen shows after a confirmed save gets no answer; tests assert
     * it is absent after an answered or locally refused save, and present after
     * confirmWhileTheRouterRestarts.
     */
    private static final String RESTARTING = "正在保存设置，路由器重启中，请稍候…";

    // ---- job 55: log in to the router admin ----

    @Test
    public void welcomeCheckThenLogInRemembersTheCredentials() {
        // The welcome screen's router entry only starts the login screen when the router answers
        // at serverUrl; waitForStart gives the started class name and follow() takes that
        // activity.
        Activity welcome = launch(WelcomeActivity.class);
        click(welcome, R.id.tv_login_router);
        assertEquals(RouterLoginActivity.class.getName(), waitForStart());
        Activity login = follow();
        // Nothing is remembered yet, so the user name starts empty; the same fields come back
        // filled once a login has succeeded.
        assertEquals("", text(login, R.id.et_username));
        type(login, R.id.et_username, "admin");
        type(login, R.id.et_password, "admin");
        click(login, R.id.tv_long_router);
        assertEquals(NetworkSettingActivity.class.getName(), waitForStart());
        // A successful login finishes the login screen and leaves the router's current session
        // token in the static RouterLoginActivity.routerToken.
        assertTrue(login.isFinishing());
        assertEquals(router().get("token").getAsString(), RouterLoginActivity.routerToken);

        // A fresh launch shows both fields prefilled, so the credentials were saved by the
        // successful login.
        Activity again = launch(RouterLoginActivity.class);
        assertEquals("admin", text(again, R.id.et_username));
        assertEquals("admin", text(again, R.id.et_password));
    }

    @Test
    public void routerLoginRefusalsAndTheUserAgreement() throws IOException {
        Activity welcome = launch(WelcomeActivity.class);
        clearToasts();
        // With serverUrl on a closed port the welcome check fails, shows the not-connected toast
        // and starts nothing; the real URL is put back before more requests are made.
        String url = routerGone();
        click(welcome, R.id.tv_login_router);
        assertEquals("当前未连接成长盾路由器", waitForToast());
        SpUtils.setString("serverUrl", url);
        assertNull(nextStarted());

        Activity login = launch(RouterLoginActivity.class);
        type(login, R.id.et_username, "admin");
        // Only the user name is filled, so the login is refused with the empty-field toast.
        assertEquals("用户名或密码不能为空", toastAfterClick(login, R.id.tv_long_router));
        type(login, R.id.et_password, "wrong");
        // A wrong password is refused; nothing starts and routerLoginPassword stays empty, so a
        // failed login remembers nothing.
        assertEquals("登录失败", toastAfterClick(login, R.id.tv_long_router));
        assertNull(nextStarted());
        assertEquals("", SpUtils.getString("routerLoginPassword", ""));

        click(login, R.id.tv_user_agreement);
        Activity agreement = follow();
        assertEquals(UserAgreementActivity.class, agreement.getClass());
        assertTrue(texts(agreement).contains("用户协议"));
    }

    // ---- job 56: internet connection ----

    @Test
    public void setPppoeStaticIpAndDhcp() {
        // The network page loads the router's current type, seeded as DHCP; waiting for that text
        // keeps the load from overwriting fields typed afterwards.
        Activity settings = openSettings();
        View network = page(settings, R.id.tv_set_network_config);
        waitForText(network, R.id.tv_network_type, "DHCP");

        // Each save needs a click on rl_confirm; the answered PPPoE save stores proto "pppoe" and
        // the user, and never shows the restart text.
        chooseNetworkType(settings, R.id.fl_pppoe);
        type(network, R.id.et_username, "broadband-user");
        type(network, R.id.et_password, "broadband-pass");
        assertEquals("设置成功", saveAndConfirm(settings, network, R.id.tv_set_network_config));
        assertEquals("pppoe", router().get("proto").getAsString());
        assertEquals("broadband-user", router().get("pppoe_user").getAsString());
        assertFalse(texts(settings).contains(RESTARTING));

        // Only the second DNS field is filled, yet the router stores it as "dns" and the reloaded
        // page shows it in et_dns1.
        chooseNetworkType(settings, R.id.fl_static_ip);
        type(network, R.id.et_ip, "10.0.0.2");
        type(network, R.id.et_network_mask, "255.255.255.0");
        type(network, R.id.et_gateway, "10.0.0.1");
        type(network, R.id.et_dns2, "10.0.0.53");
        assertEquals("设置成功", saveAndConfirm(settings, network, R.id.tv_set_network_config));
        assertEquals("static", router().get("proto").getAsString());
        assertEquals("10.0.0.53", router().get("dns").getAsString());

        // The page loads the router's current type and values.
        View reloaded = page(launch(NetworkSettingActivity.class), R.id.tv_set_network_config);
        // This reload is a second activity; the clicks that follow still go to the first settings
        // screen and its network page.
        waitForText(reloaded, R.id.tv_network_type, "静态IP");
        assertEquals("10.0.0.2", text(reloaded, R.id.et_ip));
        assertEquals("10.0.0.53", text(reloaded, R.id.et_dns1));

        // DHCP needs no fields, so the save goes straight out.
        chooseNetworkType(settings, R.id.fl_dhcp);
        assertEquals("设置成功", saveAndConfirm(settings, network, R.id.tv_set_network_config));
        assertEquals("dhcp", router().get("proto").getAsString());
    }

    @Test
    public void theCheckAfterTheRestartReportsTheResult() throws IOException {
        // The test throws IOException because routerGone binds a ServerSocket.
        Activity settings = openSettings();
        View network = page(settings, R.id.tv_set_network_config);
        waitForText(network, R.id.tv_network_type, "DHCP");

        // The router takes the setting and restarts before it answers; it comes back with a new
        // session, so the check logs in again with the remembered credentials.
        chooseNetworkType(settings, R.id.fl_pppoe);
        type(network, R.id.et_username, "broadband-user");
        type(network, R.id.et_password, "broadband-pass");
        // The save goes to the closed port and gets no answer, so the restart text appears;
        // routerTakes then stores the value as if the router had applied it.
        confirmWhileTheRouterRestarts(settings, network, R.id.tv_set_network_config);
        assertTrue(texts(settings).contains(RESTARTING));
        routerTakes("proto", "pppoe");
        restartRouter();
        // Long enough for the delayed check to log in again with the remembered credentials and
        // read the type back; proto is pppoe, so it reports success and clears the restart text.
        idleFor(7000);
        assertEquals("设置成功", waitForToast());
        assertFalse(texts(settings).contains(RESTARTING));
        // The check's new login replaced the static token with the one set by restartRouter.
        assertEquals(router().get("token").getAsString(), RouterLoginActivity.routerToken);

        // It comes back without the new setting: the check finds the old type.
        chooseNetworkType(settings, R.id.fl_dhcp);
        // routerTakes is not called this time, so proto stays pppoe and the check reports failure.
        confirmWhileTheRouterRestarts(settings, network, R.id.tv_set_network_config);
        restartRouter();
        idleFor(7000);
        assertEquals("设置失败", waitForToast());

        // A router whose session has ended refuses the setting in its answer.
        restartRouter();
        // The answered save carries the stale token, so it is refused and proto keeps its old
        // value.
        assertEquals("设置失败", saveAndConfirm(settings, network, R.id.tv_set_network_config));
        assertEquals("pppoe", router().get("proto").getAsString());
    }

    @Test
    public void emptyConnectionFieldsAreRefused() {
        Activity settings = openSettings();
        View network = page(settings, R.id.tv_set_network_config);
        waitForText(network, R.id.tv_network_type, "DHCP");
        // Request count before any save; every refusal below must be decided locally and send
        // nothing.
        int sent = server.requests.size();

        chooseNetworkType(settings, R.id.fl_pppoe);
        type(network, R.id.et_username, "broadband-user");
        // PPPoE with a user name but no password is refused.
        assertEquals("用户名或密码不能为空", saveAndConfirm(settings, network, R.id.tv_set_network_config));

        chooseNetworkType(settings, R.id.fl_static_ip);
        // Static IP fields are checked in order (IP, mask, gateway, DNS); filling each one reveals
        // the next refusal.
        assertEquals("IP地址不能为空", saveAndConfirm(settings, network, R.id.tv_set_network_config));
        type(network, R.id.et_ip, "10.0.0.2");
        assertEquals("子网掩码不能为空", saveAndConfirm(settings, network, R.id.tv_set_network_config));
        type(network, R.id.et_network_mask, "255.255.255.0");
        assertEquals("网关不能为空", saveAndConfirm(settings, network, R.id.tv_set_network_config));
        type(network, R.id.et_gateway, "10.0.0.1");
        assertEquals("DNS服务器至少填写一个", saveAndConfirm(settings, network, R.id.tv_set_network_config));
        assertFalse(texts(settings).contains(RESTARTING));
        // Nothing was sent, and no check reports on it later.
        idleFor(20000);
        assertEquals(sent, server.requests.size());
        assertEquals("DNS服务器至少填写一个", ShadowToast.getTextOfLatestToast());
    }

    // ---- job 57: Wi-Fi ----

    @Test
    public void changeTheBandsNamesPasswordsAndSwitches() {
        // The Wi-Fi page opens from ll_wifi_setting and loads the seeded values of both bands.
        Activity settings = openSettings();
        click(settings, R.id.ll_wifi_setting);
        View wifi = page(settings, R.id.tv_set_wifi_config);
        waitForText(wifi, R.id.et_24g_wifi_name, "Home-2.4G");
        assertEquals("home12345", text(wifi, R.id.et_24g_wifi_pwd));
        assertEquals("Home-5G", text(wifi, R.id.et_5g_wifi_name));

        type(wifi, R.id.et_24g_wifi_name, "Family-2.4G");
        type(wifi, R.id.et_24g_wifi_pwd, "family2024");
        // The 2.4G save sends the typed name and password; its status stays "open".
        assertEquals("2.4g wifi 设置成功", saveAndConfirm(settings, wifi, R.id.tv_set_wifi_config));
        assertEquals("Family-2.4G", router().get("2.4gssid").getAsString());
        assertEquals("family2024", router().get("2.4gpwd").getAsString());
        assertEquals("open", router().get("2.4gstatus").getAsString());
        assertFalse(texts(settings).contains(RESTARTING));

        // fl_5g switches the page to the 5G band and fl_toggle_5g turns it off; the save sends
        // status "disabled" and keeps the seeded name.
        click(wifi, R.id.fl_5g);
        click(wifi, R.id.fl_toggle_5g);
        assertEquals("5g wifi 设置成功", saveAndConfirm(settings, wifi, R.id.tv_set_wifi_config));
        assertEquals("disabled", router().get("5gstatus").getAsString());
        assertEquals("Home-5G", router().get("5gssid").getAsString());

        // With 5G now off, 2.4G may not be turned off too: nothing is sent or reported later.
        click(wifi, R.id.fl_24g);
        click(wifi, R.id.fl_toggle_24g);
        // Counted after the toggle click, so only the refused save is watched.
        int sent = server.requests.size();
        assertEquals("2.4G或者5G wifi至少有一个开启", saveAndConfirm(settings, wifi, R.id.tv_set_wifi_config));
        assertFalse(texts(settings).contains(RESTARTING));
        idleFor(20000);
        assertEquals(sent, server.requests.size());
        assertEquals("2.4G或者5G wifi至少有一个开启", ShadowToast.getTextOfLatestToast());
        // The router still has 2.4G open, so both bands can never end up off.
        assertEquals("open", router().get("2.4gstatus").getAsString());
    }

    @Test
    public void theWifiCheckAfterTheRestartReports() throws IOException {
        // Same restart flow as the connection check, on the Wi-Fi page.
        Activity settings = openSettings();
        click(settings, R.id.ll_wifi_setting);
        View wifi = page(settings, R.id.tv_set_wifi_config);
        waitForText(wifi, R.id.et_24g_wifi_name, "Home-2.4G");

        // The router takes the new name and restarts before it answers; the check logs in again.
        type(wifi, R.id.et_24g_wifi_name, "Family-2.4G");
        // The new name goes to the closed port; routerTakes stores it, so the check that follows
        // after the restart finds it and reports the 2.4G success.
        confirmWhileTheRouterRestarts(settings, wifi, R.id.tv_set_wifi_config);
        assertTrue(texts(settings).contains(RESTARTING));
        routerTakes("2.4gssid", "Family-2.4G");
        restartRouter();
        idleFor(7000);
        assertEquals("2.4g wifi 设置成功", waitForToast());
        assertFalse(texts(settings).contains(RESTARTING));
        assertEquals(router().get("token").getAsString(), RouterLoginActivity.routerToken);
    }

    // ---- job 58: router admin password ----

    @Test
    public void changeTheAdminPasswordAndTheOldOneNoLongerLogsIn() {
        Activity settings = openSettings();
        // openPasswordPage leaves the pager on page 3; a successful change moves it to page 2.
        View password = openPasswordPage(settings);
        type(password, R.id.et_username, "admin");
        type(password, R.id.et_password, "admin-2024");
        clearToasts();
        click(password, R.id.tv_ok_update_pwd);
        assertEquals("修改密码成功", waitForToast());
        assertEquals("admin-2024", router().get("password").getAsString());
        assertEquals(2, ((ViewPager) settings.findViewById(R.id.vp_pagers)).getCurrentItem());

        // A second change in the same session starts from the new password.
        password = openPasswordPage(settings);
        // Only the password is typed again; the user name field keeps "admin".
        type(password, R.id.et_password, "admin-2025");
        clearToasts();
        click(password, R.id.tv_ok_update_pwd);
        assertEquals("修改密码成功", waitForToast());
        assertEquals("admin-2025", router().get("password").getAsString());

        // The login screen offers the remembered, now old password.
        Activity login = launch(RouterLoginActivity.class);
        assertEquals("admin", text(login, R.id.et_password));
        // The remembered password is still the login password, not the one set from the settings
        // page, so it fails against the router's new password.
        assertEquals("登录失败", toastAfterClick(login, R.id.tv_long_router));
        type(login, R.id.et_password, "admin-2025");
        click(login, R.id.tv_long_router);
        assertEquals(NetworkSettingActivity.class.getName(), waitForStart());
    }

    @Test
    public void passwordChangeRefusals() {
        View password = openPasswordPage(openSettings());
        // With no password the change is refused before any request.
        type(password, R.id.et_username, "admin");
        clearToasts();
        click(password, R.id.tv_ok_update_pwd);
        assertEquals("用户名或密码不能为空", waitForToast());

        // An unknown user name gets the server's refusal and the password stays "admin".
        type(password, R.id.et_username, "root");
        type(password, R.id.et_password, "admin-2024");
        clearToasts();
        click(password, R.id.tv_ok_update_pwd);
        assertEquals("修改失败", waitForToast());
        assertEquals("admin", router().get("password").getAsString());
    }

    @Test
    public void theLoginScreensFormChangesTheAdminPassword() {
        // The login screen's own form needs the old password and the new one twice.
        Activity login = launch(RouterLoginActivity.class);
        click(login, R.id.tv_update_pwd);
        Activity form = follow();
        assertEquals(RouterUpdatePwdActivity.class, form.getClass());
        type(form, R.id.et_username, "admin");
        type(form, R.id.et_old_password, "wrong");
        type(form, R.id.et_new_password, "admin-2024");
        type(form, R.id.et_new_password_sure, "admin-2024");
        // A wrong old password is refused and the router keeps "admin".
        assertEquals("修改失败", toastAfterClick(form, R.id.tv_finish));
        assertEquals("admin", router().get("password").getAsString());

        type(form, R.id.et_old_password, "admin");
        assertEquals("修改密码成功", toastAfterClick(form, R.id.tv_finish));
        // Success finishes the form; the login screen underneath then rejects the old password and
        // accepts the new one.
        assertTrue(form.isFinishing());
        assertEquals("admin-2024", router().get("password").getAsString());
        type(login, R.id.et_username, "admin");
        type(login, R.id.et_password, "admin");
        assertEquals("登录失败", toastAfterClick(login, R.id.tv_long_router));
        type(login, R.id.et_password, "admin-2024");
        click(login, R.id.tv_long_router);
        assertEquals(NetworkSettingActivity.class.getName(), waitForStart());
    }

    // ---- job 59: log out ----

    @Test
    public void logOutOfTheRouterAdmin() {
        // Logout is on the system page; it finishes settings, empties the static token and starts
        // the login screen with the user name still filled.
        Activity settings = openSettings();
        click(settings, R.id.ll_sys_setting);
        click(page(settings, R.id.fl_logout_router), R.id.fl_logout_router);
        assertTrue(settings.isFinishing());
        assertEquals("", RouterLoginActivity.routerToken);
        Activity login = follow();
        assertEquals(RouterLoginActivity.class, login.getClass());
        assertEquals("admin", text(login, R.id.et_username));
    }

    // ---- helpers ----

    /** Logs in to the router admin as the seeded admin and opens the settings it starts. */
    private Activity openSettings() {
        // The router state is seeded with admin/admin.
        Activity login = launch(RouterLoginActivity.class);
        type(login, R.id.et_username, "admin");
        type(login, R.id.et_password, "admin");
        click(login, R.id.tv_long_router);
        assertEquals(NetworkSettingActivity.class.getName(), waitForStart());
        return follow();
    }

    /**
     * Clicks the system-settings tab, then its change-password row; the pager must be on page 3,
     * and the page holding the OK button is returned.
     */
    private View openPasswordPage(Activity settings) {
        click(settings, R.id.ll_sys_setting);
        click(page(settings, R.id.fl_update_pwd), R.id.fl_update_pwd);
        assertEquals(3, ((ViewPager) settings.findViewById(R.id.vp_pagers)).getCurrentItem());
        return page(settings, R.id.tv_ok_update_pwd);
    }

    /** The settings page (a ViewPager child) that holds the view with this id. */
    private static View page(Activity settings, int id) {
        // Only the pages the ViewPager currently holds as children are searched, and the first one
        // containing the id is returned.
        ViewPager pager = settings.findViewById(R.id.vp_pagers);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown with that view");
    }

    /**
     * Opens the type picker from the network page; the row is looked up in the whole activity
     * rather than in that page.
     */
    private void chooseNetworkType(Activity settings, int rowId) {
        click(page(settings, R.id.tv_set_network_config), R.id.ll_select_network_type);
        click(settings, rowId);
    }

    /** Clicks save, confirms the restart and returns the toast that reports the result. */
    private String saveAndConfirm(Activity settings, View page, int saveId) {
        // Toasts are cleared between save and confirm, so the toast returned is one shown after
        // the confirm click, including the local refusals.
        click(page.findViewById(saveId));
        clearToasts();
        click(settings, R.id.rl_confirm);
        return waitForToast();
    }

    /**
     * Clicks save and confirms while the router restarts: the request goes out but no answer comes
     * back (nothing listens at the address then).
     */
    private void confirmWhileTheRouterRestarts(Activity settings, View page, int saveId) throws IOException {
        // serverUrl is changed after the save click and restored right after the confirm click, so
        // only the request sent on confirm goes to the closed port and the later check reaches the
        // server.
        click(page.findViewById(saveId));
        clearToasts();
        String url = routerGone();
        click(settings, R.id.rl_confirm);
        SpUtils.setString("serverUrl", url);
    }

    /** Requests sent from now on find nobody at the router's address; returns the one to restore. */
    private static String routerGone() throws IOException {
        // Port 0 lets the system pick a free loopback port; the socket closes at the end of the
        // try block, so connections to that port are refused. Returns the previous URL, or "" if
        // none is stored.
        String url = SpUtils.getString("serverUrl", "");
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SpUtils.setString("serverUrl", "http://127.0.0.1:" + gone.getLocalPort());
        }
        return url;
    }

    /** The router restarts: its admin session ends. */
    private void restartRouter() {
        // Derives the new token from the request count, e.g. 12 requests so far gives
        // "after-restart-12", so an earlier token no longer matches.
        routerTakes("token", "after-restart-" + server.requests.size());
    }

    /** Changes the router's state as the router itself does (a setting taken, a new session). */
    private void routerTakes(String key, String value) {
        // Takes the same lock that router() takes to read the object.
        synchronized (server.store) {
            router().addProperty(key, value);
        }
    }

    /**
     * Finds the view under the given root, unlike the harness overload that takes an Activity.
     */
    private void click(View root, int id) {
        click(root.findViewById(id));
    }

    /**
     * setText fires the field's text watchers, as typing does.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the activity's whole window, dialogs of its own excluded.
        return text(activity.getWindow().getDecorView(), id);
    }

    private void waitForText(final View root, final int id, final String expected) {
        // Polls until the field equals the text; calling equals on the expected string keeps a
        // null result from throwing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(root, id));
            }
        });
    }

    private String toastAfterClick(Activity activity, int id) {
        // Clearing first keeps a toast from an earlier step from being returned.
        clearToasts();
        click(activity, id);
        return waitForToast();
    }

    /** The router admin's state in the stand-in. */
    private JsonObject router() {
        synchronized (server.store) {
            // getAsJsonObject hands back the object held in the store, not a copy, so later reads
            // see later changes.
            return server.store.settings.getAsJsonObject("router_admin");
        }
    }
}
