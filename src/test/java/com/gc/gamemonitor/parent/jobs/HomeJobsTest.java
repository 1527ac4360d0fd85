/*
 * Exercises the home page and the child and device screens against the harness's fake server: the
 * children carousel, the device lists, blocking and releasing by child or device, renaming,
 * assigning and deleting devices, run histories per period, and the play list page opened through
 * gotoViewRunningAppPager. Tests change server.store before or during a run, then poll until the
 * screens show the change through waitForText, waitForRows and rowWith, which all wrap waitFor.
 * Some tests hold server.store's monitor to delay the server's answers, so a tap can land before
 * an answer arrives. The Before hook empties AssignDeviceAdapter's static selection so each test
 * starts with nothing chosen.
 */
package com.gc.gamemonitor.parent.jobs;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.AppHarness;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.DeviceListActivity;
import com.gc.gamemonitor.parent.ui.activities.DevicesInfoActivity2;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.UserInfoActivity;
import com.gc.gamemonitor.parent.ui.activities.UserManagerActivity;
import com.gc.gamemonitor.parent.ui.activities.ViewRunningAppActivity;
import com.gc.gamemonitor.parent.ui.adapter.AssignDeviceAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 17-25 and gotoViewRunningAppPager: the home page, children and devices. */
public class HomeJobsTest extends AppHarness {

    /**
     * Runs before each test, since the static list would otherwise carry one test's choice into
     * the next.
     */
    @Before
    public void noUserChosenYet() {
        // the assign dialog keeps its choice in a static list: a fresh app starts with none
        AssignDeviceAdapter.checkedId.clear();
    }

    @Test
    public void homeShowsChildrenDevicesSlotsAndRefreshesAndTabsSwitch() {
        // today: 小明 has no slot, 小红 one all day long
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                ? 7 : Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // today maps Calendar's Sunday=1..Saturday=7 onto Monday=1..Sunday=7, so Sunday gives 7
        // and Monday (2) gives 1. Every slot of today that has a users list is deleted, iterating
        // over a copy so deletions do not disturb the loop.
        for (JsonObject slot : new ArrayList<>(server.store.table("timeslots"))) {
            if (slot.has("users") && slot.get("day").getAsInt() == today) {
                server.store.delete("timeslots", slot.get("id").getAsLong());
            }
        }
        // Adds an enabled slot covering the whole day for user 3 alone.
        JsonObject allDay = new JsonObject();
        allDay.addProperty("day", today);
        allDay.addProperty("start_time", "00:00:00");
        allDay.addProperty("end_time", "23:59:00");
        allDay.addProperty("on", true);
        JsonArray users = new JsonArray();
        users.add(3);
        allDay.add("users", users);
        server.store.insert("timeslots", allDay);

        MainActivity main = loginAsParent();
        // The slot appears as start and end without seconds.
        waitForText(main, "00:00 — 23:59");
        waitForText(main, "今天没有休闲时间段");
        List<String> shown = texts(main);
        // The shown texts serve as the failure message, so a miss prints everything on screen.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("当前小红休闲时间段", "30", "45",
                "小明", "部分放行", "1/2", "小红", "全部拦截", "1/1", "客厅电视", "未知设备")));
        assertEquals("管控中", childPage(main, "小红").<TextView>findViewById(R.id.tv_block_text).getText().toString());
        assertEquals(View.GONE, childPage(main, "小明").findViewById(R.id.fl_child_avatar_mask).getVisibility());
        // Both avatars were fetched from the server's media paths.
        assertTrue(server.requests.contains("GET /media/seed/avatar2.png"));
        assertTrue(server.requests.contains("GET /media/seed/avatar3.png"));

        // pull to refresh shows what changed on the server
        server.store.find("devices", 4).addProperty("device_name", "书房电视");
        // Device 4 was renamed in the store just before; the refresh must show the new name.
        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.srl_refresh));
        waitForText(main, "书房电视");

        // Each tab selects its page of the ViewPager, 0 to 3.
        ViewPager pagers = main.findViewById(R.id.vp_pagers);
        click(main, R.id.fl_tab_msg_pager);
        assertEquals(1, pagers.getCurrentItem());
        click(main, R.id.fl_tab_common_tools_pager);
        assertEquals(2, pagers.getCurrentItem());
        click(main, R.id.fl_tab_my_pager);
        assertEquals(3, pagers.getCurrentItem());
        click(main, R.id.fl_tab_home_pager);
        assertEquals(0, pagers.getCurrentItem());
    }

    @Test
    public void theRightChildArrowBeforeTheChildrenHaveComeDoesNothing() {
        // submitLogin starts login without waiting for home, so the next step can follow the
        // screen itself.
        submitLogin("parent", "parent2024");
        MainActivity main;
        // Holding the lock keeps the home page's first answer back, so the right arrow is tapped
        // while the carousel is still empty.
        synchronized (server.store) {
            // the home page's first answer waits until the arrow was tapped
            main = (MainActivity) follow();
            click(main, R.id.v_vp_right_child);
        }
        // The carousel still shows the first child once the answer arrives, so the early tap
        // changed nothing.
        waitForText(main, "当前小红休闲时间段");
    }

    @Test
    public void aRefreshThatFindsNoRouterAnyMoreEmptiesTheHomeLists() {
        final MainActivity main = loginAsParent();
        waitForText(main, "客厅电视");
        // the family's router was released meanwhile (from the other parent's phone)
        synchronized (server.store) {
            // Changed under the lock so the server never reads a half-made change.
            server.store.find("families", 1).add("router", JsonNull.INSTANCE);
        }
        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.srl_refresh));
        // All four home lists must end up with no rows laid out.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) main.findViewById(R.id.vp_children)).getChildCount() == 0
                        && ((ListView) main.findViewById(R.id.lv_connnect_users)).getChildCount() == 0
                        && ((ListView) main.findViewById(R.id.lv_public_devices)).getChildCount() == 0
                        && ((ListView) main.findViewById(R.id.lv_unknown_devices)).getChildCount() == 0;
            }
        });
        List<String> shown = texts(main);
        assertFalse(shown.toString(), shown.contains("小明") || shown.contains("客厅电视") || shown.contains("未知设备"));
    }

    @Test
    public void blockAllOfAChildFromTheAvatarAndReleaseAllFromItsRow() {
        MainActivity main = loginAsParent();
        waitForText(main, "部分放行");
        // The avatar dialog counts the child's devices; one-key block sets is_pass false on
        // devices 1 and 2.
        click(childPage(main, "小明").findViewById(R.id.iv_child_avatar));
        View dialog = overlay(main);
        assertTrue(texts(dialog).contains("孩子的2台设备中有1台可以玩游戏"));
        click(dialog.findViewById(R.id.tv_onekey_block));
        waitFor(devicePass(1, false));
        waitFor(devicePass(2, false));
        // Polled, because the mask appears only after the server's answer is handled.
        final View mask = childPage(main, "小明").findViewById(R.id.fl_child_avatar_mask);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mask.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("管控中", childPage(main, "小明").<TextView>findViewById(R.id.tv_block_text).getText().toString());

        // swipeOpen reveals the row's control strip, which holds the release button.
        View row = swipeOpen(rowWith(main, R.id.lv_connnect_users, "小明"));
        click(row.findViewById(R.id.fl_onekey_release));
        waitFor(devicePass(1, true));
        waitFor(devicePass(2, true));
        waitForText(row, "全部放行");
        // The count reads blocked over total, so releasing both devices gives 0/2.
        assertTrue(texts(row).contains("0/2"));
    }

    @Test
    public void childDialogsOfferOnlyWhatAppliesAndAChildWithoutDevicesSendsNothing() {
        // Deleting devices 1 and 2 leaves the first child with none.
        server.store.delete("devices", 1);
        server.store.delete("devices", 2);
        MainActivity main = loginAsParent();
        waitForText(main, "全部拦截");

        assertEquals("无设备", childPage(main, "小明").<TextView>findViewById(R.id.tv_block_text).getText().toString());
        click(childPage(main, "小明").findViewById(R.id.iv_child_avatar));
        View dialog = overlay(main);
        assertTrue(texts(dialog).contains("孩子还没有连接任何设备"));
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_onekey_block).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_onekey_release).getVisibility());
        click(dialog.findViewById(R.id.tv_cancel));

        click(childPage(main, "小红").findViewById(R.id.iv_child_avatar));
        dialog = overlay(main);
        assertTrue(texts(dialog).contains("孩子的设备已全部拦截，都不能玩游戏"));
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_onekey_block).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_onekey_release).getVisibility());
        click(dialog.findViewById(R.id.tv_cancel));

        View row = swipeOpen(rowWith(main, R.id.lv_connnect_users, "小明"));
        click(row.findViewById(R.id.fl_onekey_release));
        // Half a second gives any request time to be sent before checking that none was.
        idleFor(500);
        assertFalse(server.requests.toString(), server.requests.contains("POST /user/user-pass/2/"));
    }

    @Test
    public void blockOneDeviceFromItsRowAndServerErrorsShowTheirText() {
        MainActivity main = loginAsParent();
        View row = swipeOpen(rowWith(main, R.id.lv_public_devices, "客厅电视"));
        // A passing device's button offers to block it.
        assertEquals("拦截", row.<TextView>findViewById(R.id.tv_release_block_text).getText().toString());
        click(row.findViewById(R.id.fl_release_block));
        waitFor(devicePass(4, false));
        waitForText(row, "已拦截");
        // After blocking, the row shows the new state and closes its control strip.
        assertEquals(View.GONE, row.findViewById(R.id.ll_user_control_item).getVisibility());

        // the device went away meanwhile: the server's own text shows, the row stays as it was
        server.store.delete("devices", 4);
        // The strip closed after the last action, so it is swiped open again.
        swipeOpen(row);
        clearToasts();
        click(row.findViewById(R.id.fl_release_block));
        // The server's not-found text is shown and the row keeps its blocked label.
        assertEquals("未找到。", waitForToast());
        assertTrue(texts(row).contains("已拦截"));
    }

    @Test
    public void childDetailAndDeviceListPassChangesBackToHome() {
        MainActivity main = loginAsParent();
        waitForText(main, "全部拦截");
        click(main, R.id.tv_view_childinfo);
        Activity info = followForResult(main);
        assertEquals(UserInfoActivity.class, info.getClass());
        assertTrue(texts(info).containsAll(Arrays.asList("小红", "1台设备")));

        // The child's device list is opened for a result from the child info screen.
        click(info, R.id.fl_device_list);
        Activity list = followForResult(info);
        assertEquals(DeviceListActivity.class, list.getClass());
        View row = swipeOpen(rowWith(list, R.id.lv_device_list, "小红的手机"));
        click(row.findViewById(R.id.fl_release_block));
        // Device 3 is released from the list row.
        waitFor(devicePass(3, true));
        waitForText(row, "已放行");

        click(list, R.id.iv_back);
        // Returning to the child info screen makes it fetch the device list again, which the wait
        // below checks.
        returnResult(info, list);
        waitFor(requested("GET /device/deivce-list/"));
        waitForText(info, "1台设备");
        click(info, R.id.iv_back);
        returnResult(main, info);
        // Home shows the released state with 0 of 1 blocked.
        waitForText(rowWith(main, R.id.lv_connnect_users, "小红"), "全部放行");
        assertTrue(texts(rowWith(main, R.id.lv_connnect_users, "小红")).contains("0/1"));
    }

    @Test
    public void renameADeviceAndAnEmptyNameIsRefused() {
        MainActivity main = loginAsParent();
        View row = swipeOpen(rowWith(main, R.id.lv_public_devices, "客厅电视"));
        click(row.findViewById(R.id.fl_view));
        Activity device = followForResult(main);
        assertEquals(DevicesInfoActivity2.class, device.getClass());
        // Polled, since the device details arrive after the screen opens.
        waitForText(device, "12次");
        assertTrue(texts(device).containsAll(Arrays.asList("公用设备", "客厅电视", "Mi TV 4A", "小明", "小红")));

        click(device, R.id.fl_item_device_name);
        View dialog = overlay(device);
        ((EditText) dialog.findViewById(R.id.et_device_name)).setText("");
        clearToasts();
        // An empty name is refused and the dialog stays attached to the screen.
        click(dialog.findViewById(R.id.rl_btn_ok));
        assertEquals("设备名称不能为空", waitForToast());
        assertTrue(dialog.getParent() != null);

        ((EditText) dialog.findViewById(R.id.et_device_name)).setText("书房电视");
        clearToasts();
        click(dialog.findViewById(R.id.rl_btn_ok));
        assertEquals("修改成功", waitForToast());
        assertEquals("书房电视", device.<TextView>findViewById(R.id.tv_device_name).getText().toString());
        // Both the screen and the store hold the new name.
        assertEquals("书房电视", server.store.find("devices", 4).get("device_name").getAsString());
        // opened again, the dialog holds the new name
        click(device, R.id.fl_item_device_name);
        // The rename dialog is filled from the current name when reopened.
        assertEquals("书房电视", ((EditText) overlay(device).findViewById(R.id.et_device_name)).getText().toString());

        click(device, R.id.iv_back);
        returnResult(main, device);
        waitForText(main, "书房电视");
    }

    @Test
    public void assignADeviceToPublicUnknownOrAChildAndNothingChosenIsRefused() {
        MainActivity main = loginAsParent();
        // Device 5 is the unknown device.
        click(swipeOpen(rowWith(main, R.id.lv_unknown_devices, "未知设备")).findViewById(R.id.fl_view));
        Activity device = followForResult(main);
        waitForText(device, "2次");
        assertTrue(texts(device).contains("陌生设备"));

        click(device, R.id.ll_assign_device);
        View dialog = overlay(device);
        clearToasts();
        // With nothing chosen, OK is refused with a toast.
        click(dialog.findViewById(R.id.tv_ok));
        assertEquals("请选择需要分配的设备类型", waitForToast());

        click(dialog.findViewById(R.id.fl_assign_publick_device));
        clearToasts();
        click(dialog.findViewById(R.id.tv_ok));
        assertEquals("设备分配成功", waitForToast());
        // Public with no user.
        assertDevice(5, true, null);

        click(device, R.id.ll_assign_device);
        click(overlay(device).findViewById(R.id.fl_assign_unknown_device));
        clearToasts();
        click(overlay(device).findViewById(R.id.tv_ok));
        assertEquals("设备分配成功", waitForToast());
        // Back to unknown: not public, no user.
        assertDevice(5, false, null);

        click(device, R.id.ll_assign_device);
        dialog = overlay(device);
        // Choosing the first child (user 2) in the dialog's list.
        click(rowWith(dialog, R.id.slv_assign_device_to_user, "小明").findViewById(R.id.fl_item));
        clearToasts();
        click(dialog.findViewById(R.id.tv_ok));
        assertEquals("设备分配成功", waitForToast());
        assertDevice(5, false, 2L);

        click(device, R.id.iv_back);
        returnResult(main, device);
        // The first child's count goes from 1/2 to 1/3 and the unknown list no longer shows the
        // device.
        waitForText(rowWith(main, R.id.lv_connnect_users, "小明"), "1/3");
        assertFalse(texts(main).contains("未知设备"));
    }

    @Test
    public void deleteADeviceAndTheHomeListsNoLongerShowIt() {
        final MainActivity main = loginAsParent();
        click(swipeOpen(rowWith(main, R.id.lv_unknown_devices, "未知设备")).findViewById(R.id.fl_view));
        Activity device = followForResult(main);
        click(device, R.id.tv_delete_device);
        clearToasts();
        click(overlay(device).findViewById(R.id.rl_delete_ok));
        assertEquals("删除成功", waitForToast());
        // Deleting closes the device screen.
        assertTrue(device.isFinishing());
        assertEquals(null, server.store.find("devices", 5));
        returnResult(main, device);
        // Polled until the unknown list has no rows laid out.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) main.findViewById(R.id.lv_unknown_devices)).getChildCount() == 0;
            }
        });
        assertFalse(texts(main).contains("未知设备"));
    }

    @Test
    public void aChildsGamesAndAppsForTodayWeekAndMonth() {
        MainActivity main = loginAsParent();
        waitForText(main, "当前小红休闲时间段");
        // The left arrow moves the carousel to the other child, whose slot label then shows.
        click(main, R.id.v_vp_left_child);
        assertTrue(texts(main).contains("当前小明休闲时间段"));
        click(main, R.id.tv_view_childinfo);
        Activity info = followForResult(main);
        click(info, R.id.fl_run_app_history);
        Activity history = follow();
        assertEquals(ViewRunningAppActivity.class, history.getClass());

        View screen = history.getWindow().getDecorView();
        // waitForRows needs the exact rows in order, so each period's list is checked whole.
        waitForRows(screen, R.id.lv_running_games, "方块大冒险", "足球传奇");
        waitForRows(screen, R.id.lv_running_apps, "视频播放器");
        assertTrue(texts(history).containsAll(Arrays.asList("游戏", "应用")));

        // The week adds one game and one app to the first lists.
        click(history, R.id.ll_this_week);
        waitForRows(screen, R.id.lv_running_games, "方块大冒险", "足球传奇", "星际守卫");
        waitForRows(screen, R.id.lv_running_apps, "视频播放器", "网页浏览器");

        // The month adds two more games and keeps the same apps.
        click(history, R.id.ll_this_month);
        waitForRows(screen, R.id.lv_running_games, "方块大冒险", "足球传奇", "星际守卫", "跳跃忍者", "极速赛车");
        waitForRows(screen, R.id.lv_running_apps, "视频播放器", "网页浏览器");
    }

    @Test
    public void aPeriodLeftBeforeItsAnswerIsNotShownUnderTheNext() throws Exception {
        MainActivity main = loginAsParent();
        waitForText(main, "当前小红休闲时间段");
        click(main, R.id.v_vp_left_child);
        click(main, R.id.tv_view_childinfo);
        Activity info = followForResult(main);
        click(info, R.id.fl_run_app_history);
        Activity history = follow();
        View screen = history.getWindow().getDecorView();
        waitForRows(screen, R.id.lv_running_games, "方块大冒险", "足球传奇");

        // The third game is in the week and month lists but not in the first one, and the month's
        // answer is held, so its absence shows the week's answer did not fill the list after the
        // month was chosen.
        assertFalse(gamesWhileTheMonthWaits(screen, "POST /block/history/").contains("星际守卫"));
        waitForRows(screen, R.id.lv_running_games, "方块大冒险", "足球传奇", "星际守卫", "跳跃忍者", "极速赛车");
    }

    @Test
    public void aPeriodsPlayListAnsweredAfterAnotherPeriodWasChosenIsDropped() throws Exception {
        MainActivity main = loginAsParent();
        View page = openFirstDevicesPlayList(main);

        // The play list keeps the first period's two games.
        assertEquals(Arrays.asList("方块大冒险", "足球传奇"), gamesWhileTheMonthWaits(page, "POST /block/device-play-list/1/"));
        // Once the lock is released the month's answer fills the list.
        waitForRows(page, R.id.lv_running_games, "方块大冒险", "足球传奇", "星际守卫", "跳跃忍者", "极速赛车");
    }

    @Test
    public void familyMembersAndAMembersDevices() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_user_maneger);
        Activity members = followForResult(main);
        assertEquals(UserManagerActivity.class, members.getClass());
        // Each member row shows the member's role label.
        waitForText(members, "mama");
        assertTrue(texts(rowWith(members, R.id.lv_users, "parent")).contains("超级管理员"));
        assertTrue(texts(rowWith(members, R.id.lv_users, "mama")).contains("普通家长"));
        assertTrue(texts(rowWith(members, R.id.lv_users, "小红")).contains("孩子"));

        // Tapping a child's row opens a device list holding that child's devices only.
        click(rowWith(members, R.id.lv_users, "小明"));
        Activity list = followForResult(members);
        assertEquals(DeviceListActivity.class, list.getClass());
        waitForText(list, "小明的手机");
        assertTrue(texts(list).contains("小明的平板"));
        assertFalse(texts(list).contains("小红的手机"));
    }

    @Test
    public void gotoViewRunningAppPagerShowsTheDevicesPlayListAndBackReturnsHome() {
        MainActivity main = loginAsParent();
        ViewPager pagers = main.findViewById(R.id.vp_pagers);
        waitForText(main, "客厅电视");

        // The play list page is page 4 of the pager and shows device 1's list.
        main.gotoViewRunningAppPager(1);
        idle();
        assertEquals(4, pagers.getCurrentItem());
        // The page is found by climbing from a view on it up to the pager.
        View page = pageOf(main.findViewById(R.id.ll_this_week), pagers);
        waitForRows(page, R.id.lv_running_games, "方块大冒险", "足球传奇");
        waitForRows(page, R.id.lv_running_apps, "视频播放器");
        click(page.findViewById(R.id.ll_this_week));
        waitForRows(page, R.id.lv_running_games, "方块大冒险", "足球传奇", "星际守卫");
        // The page's back button returns to home, page 0.
        click(page.findViewById(R.id.iv_back));
        assertEquals(0, pagers.getCurrentItem());

        // called while 我的 is shown: the other device's week (the tab still chosen) replaces the first one
        click(main, R.id.fl_tab_my_pager);
        // Called while the My tab is shown, it still switches to page 4 and loads device 3.
        main.gotoViewRunningAppPager(3);
        idle();
        assertEquals(4, pagers.getCurrentItem());
        waitForRows(page, R.id.lv_running_games, "消消乐园", "画画小屋");
        waitForRows(page, R.id.lv_running_apps, "短视频");
        // The back key on this page also returns to page 0.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(0, pagers.getCurrentItem());

        // a device of no child played nothing
        main.gotoViewRunningAppPager(4);
        // Device 4 belongs to no child, so an empty message shows and the refresh view is hidden.
        waitForText(page, "暂无运行记录");
        assertEquals(View.GONE, page.findViewById(R.id.srl_refresh).getVisibility());
    }

    @Test
    public void anotherDevicesPlayListShowsNoneOfTheFirstDevicesRows() {
        MainActivity main = loginAsParent();
        View page = openFirstDevicesPlayList(main);
        click(page.findViewById(R.id.iv_back));

        // the next device's list fails (it was removed): the first device's rows are gone all the same
        server.store.delete("devices", 3);
        clearToasts();
        // Device 3 was removed, so the server answers not found and the toast shows its text.
        main.gotoViewRunningAppPager(3);
        assertEquals("未找到。", waitForToast());
        // The lists are read through their adapters, so no leftover row of device 1 can hide off
        // screen.
        assertEquals(Collections.emptyList(), rows(page, R.id.lv_running_games));
        assertEquals(Collections.emptyList(), rows(page, R.id.lv_running_apps));
    }

    // ---- helpers ----

    private void assertDevice(long id, boolean isPublic, Long user) {
        // A JSON null user compares as null; device ids must exist in the store.
        JsonObject device = server.store.find("devices", id);
        assertEquals(isPublic, device.get("public").getAsBoolean());
        assertEquals(user, device.get("user").isJsonNull() ? null : device.get("user").getAsLong());
    }

    /**
     * Polls the store until the device's pass flag reaches the wanted value.
     */
    private Callable<Boolean> devicePass(final long id, final boolean pass) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store.find("devices", id).get("is_pass").getAsBoolean() == pass;
            }
        };
    }

    /**
     * Polls until the request log holds the exact request line.
     */
    private Callable<Boolean> requested(final String request) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.contains(request);
            }
        };
    }

    private int count(String request) {
        // Locked on the log itself so the count is not read while the server is appending;
        // duplicate lines each count.
        synchronized (server.requests) {
            return Collections.frequency(server.requests, request);
        }
    }

    private void waitForText(Activity activity, String text) {
        // Looks in the whole window, so overlay dialogs are included.
        waitForText(activity.getWindow().getDecorView(), text);
    }

    private void waitForText(final View root, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(root).contains(text);
            }
        });
    }

    /** The row of the list (in the screen or overlay) that shows the text, once it is there. */
    private View rowWith(Activity activity, int listId, String text) {
        // Searches the whole window, so lists inside overlay dialogs are found too.
        return rowWith(activity.getWindow().getDecorView(), listId, text);
    }

    private View rowWith(View root, int listId, final String text) {
        final ListView list = root.findViewById(listId);
        // A one-element array lets the anonymous Callable hand back the row it found.
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only laid-out rows are searched, since a returned row must be a live view to
                // click or swipe.
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i)).contains(text)) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Swipes a row to the left, as a finger does, and returns it with its control strip shown. */
    private View swipeOpen(View row) {
        // Drags the row 300 pixels to the left.
        drag(row, -300);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_user_control_item).getVisibility());
        return row;
    }

    /** What every row of the list shows, scrolled into view or not. */
    private static List<String> rows(View root, int listId) {
        ListView list = root.findViewById(listId);
        List<String> out = new ArrayList<>();
        // The adapter builds every row, not only those laid out, and a list with no adapter gives
        // an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /**
     * Taps 本周 and, once the server has answered it (request), 本月, whose answer the server holds
     * back meanwhile: returns the games shown after 本周's answer was handled, 本月's still waiting.
     */
    private List<String> gamesWhileTheMonthWaits(View screen, String request) throws InterruptedException {
        // The count before tapping tells when the week's request reaches the server.
        int asked = count(request);
        screen.findViewById(R.id.ll_this_week).performClick();
        // Sleeps 10 ms between checks until the server logs one more such request.
        while (count(request) == asked) {
            Thread.sleep(10);
        }
        // The month is tapped and the rows read while the lock is held, so the month's answer
        // cannot arrive in between.
        synchronized (server.store) {
            screen.findViewById(R.id.ll_this_month).performClick();
            settle(500);
            return rows(screen, R.id.lv_running_games);
        }
    }

    private void waitForRows(final View root, final int listId, final String... shown) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Order matters: the rows must equal the given texts exactly.
                return rows(root, listId).equals(Arrays.asList(shown));
            }
        });
    }

    /** The child avatar page of the carousel that belongs to the named child. */
    private View childPage(Activity main, String name) {
        // Only laid-out pages are searched, matching by the name label; it fails when no page
        // shows the name.
        ViewPager children = main.findViewById(R.id.vp_children);
        for (int i = 0; i < children.getChildCount(); i++) {
            View page = children.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.tv_child_name)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no avatar page for " + name);
    }

    /** The overlay dialog last added to the screen. */
    private static View overlay(Activity activity) {
        // Dialogs are added as children of the content view, so the last child is the newest.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** The page of the pager that holds the view. */
    /** Opens device 1's play list from home and waits for this week's first games. */
    private View openFirstDevicesPlayList(MainActivity main) {
        // The home device list must be loaded before device 1's play list is opened.
        waitForText(main, "客厅电视");
        main.gotoViewRunningAppPager(1);
        idle();
        View page = pageOf(main.findViewById(R.id.ll_this_week), (ViewPager) main.findViewById(R.id.vp_pagers));
        waitForRows(page, R.id.lv_running_games, "方块大冒险", "足球传奇");
        return page;
    }

    /**
     * Climbs parent links until reaching a direct child of the pager, so the view must lie inside
     * it.
     */
    private static View pageOf(View inside, ViewPager pager) {
        View view = inside;
        while (view.getParent() != pager) {
            view = (View) view.getParent();
        }
        return view;
    }
}
