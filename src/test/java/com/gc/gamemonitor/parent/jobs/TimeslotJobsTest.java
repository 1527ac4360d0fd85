/*
 * Exercises the parent app's time slot screens through the harness: the per-child list by weekday,
 * the add form with its time picker and draggable day bar, and deleting. It also covers the tabbed
 * per-child editor and the router-wide list. Tests seed or remove rows in server.store, drive the
 * screens with clicks, drags and picker wheels, and then compare the shown texts and toasts with
 * the rows the server keeps. Screens load asynchronously, so helpers poll with waitFor for a text,
 * the first slot answer or a clock thread before asserting. Toasts are cleared right before the
 * action whose message is checked.
 */
package com.gc.gamemonitor.parent.jobs;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gc.gamemonitor.parent.AppHarness;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.TimeslotBean;
import com.gc.gamemonitor.parent.ui.activities.AddTimeslotActivity;
import com.gc.gamemonitor.parent.ui.activities.FreeTimeslotActivity;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.TimeslotSetActivity;
import com.gc.gamemonitor.parent.ui.activities.TimeslotSetActivity2;
import com.gc.gamemonitor.parent.ui.activities.UserInfoActivity;
import com.gc.gamemonitor.parent.ui.activities.WelcomeActivity;
import com.gc.gamemonitor.parent.ui.pagers.UserTimeSlotPager;
import com.gc.gamemonitor.parent.ui.views.EveryDayTimeslotView;
import com.gc.gamemonitor.parent.utils.DateTimeUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Time slot jobs: a child's slots by weekday, adding (picker and slider handles), deleting, the
 * per-child tabbed editor and the router-wide slots.
 */
public class TimeslotJobsTest extends AppHarness {

    @Test
    public void childSlotsByWeekdayFromHomeAndSwitchingChild() {
        // 小明's two slots on today's weekday ending at 00:01: made 20 days ago, and just now
        long now = System.currentTimeMillis();
        // made is in seconds since the epoch: one slot is 20 * 86400 seconds, twenty days, back
        // and one is now. Both use today's weekday, so they show on the day the screen opens on.
        JsonObject old = addSlotEndingAt0001(now / 1000 - 20 * 86400);
        JsonObject fresh = addSlotEndingAt0001(now / 1000);
        Activity free = openFreeTimeslotFromHome();
        assertEquals("小明的休闲时间段", text(free, R.id.tv_title));
        waitForText(free, "00:00 — 00:01");
        // endToday is today's 00:01. The older slot's expected blocked count is 3 once that moment
        // has passed and 2 before it, while the new slot's is 0.
        Calendar endToday = Calendar.getInstance();
        endToday.set(Calendar.HOUR_OF_DAY, 0);
        endToday.set(Calendar.MINUTE, 1);
        endToday.set(Calendar.SECOND, 0);
        List<String> rows = texts(free.findViewById(R.id.lv_every_day_timeslot));
        // indexOfSubList > 0 requires the four texts in this order, somewhere after the first text
        // of the list.
        assertTrue(rows.toString(), Collections.indexOfSubList(rows, Arrays.asList(created(old), "拦截",
                now >= endToday.getTimeInMillis() ? "3" : "2", "次")) > 0);
        assertTrue(rows.toString(), Collections.indexOfSubList(rows, Arrays.asList(created(fresh), "拦截", "0", "次")) > 0);
        click(free, R.id.fl_week_5);
        assertTrue(texts(free).contains("19:00 — 20:30"));
        click(free, R.id.fl_week_2);
        assertTrue(texts(free).contains("19:00 — 20:00"));

        // The title opens the child picker. Choosing the other child and confirming retitles the
        // screen and reloads that child's days.
        click(free, R.id.ll_free_timeslot_title);
        click((View) find(free.findViewById(R.id.slv_timeslot_child), "小红").getParent());
        click(free, R.id.tv_ok);
        assertEquals("小红的休闲时间段", text(free, R.id.tv_title));
        click(free, R.id.fl_week_5);
        waitForText(free, "20:00 — 21:00");
        click(free, R.id.fl_week_1);
        assertTrue(texts(free).contains("当天还没有休闲时间段\n点击右上角的“+”添加"));
    }

    @Test
    public void childSlotPageKeepsTheDefaultsForATimeThatIsNotHourAndMinute() {
        // no screen shows this page yet: it is built on a screen as a pager's host would
        TimeslotBean slot = new TimeslotBean();
        // The leading space makes the start not in HH:MM form. The page must still build and keep
        // its 00:00 — 00:00 default text instead of either time.
        slot.start_time = " 8:30:00";
        slot.end_time = "09:30:00";
        slot.user = "小明";
        UserTimeSlotPager pager = new UserTimeSlotPager(launch(WelcomeActivity.class), slot);
        pager.initData();
        assertTrue(texts(pager.getRootView()).contains("00:00 — 00:00"));
    }

    @Test
    public void homeClockStopsWhenDetachedAndRunsAgainWhenAttached() {
        // no screen shows the clock yet: it is put on a screen by hand
        ViewGroup content = launch(WelcomeActivity.class).findViewById(android.R.id.content);
        EveryDayTimeslotView clock = new EveryDayTimeslotView(content.getContext());
        content.addView(clock);
        // Starting the animation starts the redraw thread. The checks after it show that removing
        // the view ends the thread and adding it back starts it again, twice over.
        clock.starTimetAnimation();
        waitForClock(true);
        content.removeView(clock);
        waitForClock(false);
        content.addView(clock);
        waitForClock(true);
        content.removeView(clock);
        waitForClock(false);
    }

    @Test
    public void weekdayTabShowsAnEmptyDayWhenTheSlotListFailed() {
        MainActivity main = loginAsParent();
        waitForText(main, "小红");
        // Failing the day-config request for user 2 makes the slot list load fail. The weekday tab
        // must then show the empty-day panel.
        server.answers.put("GET /device/user-dayconfigs/2/", StandInServer.error(500, "服务器错误"));
        clearToasts();
        click(main, R.id.fl_timeslot_setting);
        Activity free = follow();
        assertEquals("服务器错误", waitForToast());
        click(free, R.id.fl_week_5);
        assertEquals(View.VISIBLE, free.findViewById(R.id.fl_no_everyday_timeslot).getVisibility());
    }

    @Test
    public void childSlotsFromChildDetailAndChildPickerNeedsAChoice() {
        MainActivity main = loginAsParent();
        waitForText(main, "小红");
        click(main, R.id.tv_view_childinfo);
        Activity info = follow();
        assertEquals(UserInfoActivity.class, info.getClass());
        click(info, R.id.fl_free_timeslot);
        Activity free = follow();
        waitForSlots(free);
        // the home carousel starts on the second child
        assertEquals("小红的休闲时间段", text(free, R.id.tv_title));
        // opened from the child's page the screen stays on that child
        click(free, R.id.ll_free_timeslot_title);
        // Opened from the child's page, a title tap creates no picker, so the child list view is
        // absent.
        assertNull(free.findViewById(R.id.slv_timeslot_child));

        // from the home page, OK in the child picker with nobody ticked is refused
        Activity fromHome = openFreeTimeslotFromHome();
        click(fromHome, R.id.ll_free_timeslot_title);
        View xiaoming = (View) find(fromHome.findViewById(R.id.slv_timeslot_child), "小明").getParent();
        // Two taps tick and then untick the child, leaving nobody chosen.
        click(xiaoming);
        click(xiaoming);
        clearToasts();
        click(fromHome, R.id.tv_ok);
        assertEquals("请选择孩子", waitForToast());
    }

    @Test
    public void familyWithoutChildrenCannotSwitchChild() {
        MainActivity main = login("wang", "wang2024");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.contains("GET /device/device-statistics/");
            }
        });
        // Waits for the statistics request plus 500 ms, so the home page has finished loading
        // before its tile is tapped.
        idleFor(500);
        click(main, R.id.fl_timeslot_setting);
        Activity free = follow();
        assertEquals(FreeTimeslotActivity.class, free.getClass());
        // With no children bound, the title has no name in front.
        assertEquals("休闲时间段", text(free, R.id.tv_title));
        clearToasts();
        click(free, R.id.ll_free_timeslot_title);
        assertEquals("当前家庭未绑定孩子", waitForToast());
    }

    @Test
    public void addSlotWithTimePickerThenListShowsItOnReturn() {
        Activity free = openFreeTimeslotFromHome();
        click(free, R.id.iv_add_timeslot);
        Activity add = followForResult(free);
        assertEquals(AddTimeslotActivity.class, add.getClass());
        click(add, R.id.tv_mon);
        click(add, R.id.tv_thu);
        pickTime(add, R.id.ll_set_starttime, 8, 0);
        pickTime(add, R.id.ll_set_endtime, 9, 30);
        // 08:00 to 09:30 is 90 minutes, shown on the duration handle.
        assertEquals("90min", text(add, R.id.tv_select_minutes_handle));
        clearToasts();
        click(add, R.id.tv_commit_timeslot);
        assertEquals("添加时间段设置成功", waitForToast());
        // Two weekdays were picked, so two slots for user 2 with these times are stored.
        assertEquals(2, slots("users", 2, "08:00:00", "09:30:00"));

        click(add, R.id.iv_back);
        // The list reloads once the result is handed back. Thursday's tab, fl_week_4, must then
        // show the new slot.
        returnResult(free, add);
        click(free, R.id.fl_week_4);
        waitForText(free, "08:00 — 09:30");
    }

    @Test
    public void addSlotByDraggingTheHandles() {
        Activity free = openFreeTimeslotFromHome();
        click(free, R.id.iv_add_timeslot);
        Activity add = followForResult(free);
        click(add, R.id.tv_sat);
        String[] times = dragHandles(add.findViewById(android.R.id.content));
        clearToasts();
        click(add, R.id.tv_commit_timeslot);
        assertEquals("添加时间段设置成功", waitForToast());
        // Only Saturday was picked, so exactly one slot is stored, at whatever times the drag left
        // the handles showing.
        assertEquals(1, slots("users", 2, times[0] + ":00", times[1] + ":00"));
    }

    @Test
    public void addFormRefusesNoWeekdayAndEndNotAfterStart() {
        Activity free = openFreeTimeslotFromHome();
        click(free, R.id.iv_add_timeslot);
        Activity add = followForResult(free);
        clearToasts();
        click(add, R.id.tv_commit_timeslot);
        assertEquals("请选择星期几", waitForToast());

        click(add, R.id.tv_tue);
        clearToasts();
        click(add, R.id.tv_commit_timeslot);
        assertEquals("结束时间必须大于开始时间", waitForToast());

        // a start at or after the end pushes the end one minute on, but not past the day
        pickTime(add, R.id.ll_set_starttime, 10, 0);
        // A 10:00 start is at or after the default 00:00 end, so the end moves one minute on to
        // 10:01.
        assertEquals("10:01", text(add, R.id.tv_select_endtime));
        clearToasts();
        pickTime(add, R.id.ll_set_starttime, 23, 59);
        // 23:59 is refused because no minute is left after it, and the start stays 10:00.
        assertEquals("开始时间必须小于当天23:59", waitForToast());
        assertEquals("10:00", text(add, R.id.tv_select_starttime));
        clearToasts();
        pickTime(add, R.id.ll_set_endtime, 9, 0);
        // A 09:00 end before the 10:00 start is refused, and the end stays 10:01.
        assertEquals("结束时间必须大于开始时间", waitForToast());
        assertEquals("10:01", text(add, R.id.tv_select_endtime));

        // the end handle cannot be dragged before the start handle: it stops on it
        String[] times = dragHandles(add.findViewById(android.R.id.content));
        // Dragging the end handle 100 px left stops it on the start, so both handles show the same
        // minute and the commit refuses it.
        drag(add.findViewById(R.id.tv_select_endtime_handle), -100);
        assertEquals(times[0] + "结束", text(add, R.id.tv_select_endtime_handle));
        clearToasts();
        click(add, R.id.tv_commit_timeslot);
        assertEquals("结束时间必须大于开始时间", waitForToast());
        // None of the refused commits sent a bulk POST.
        assertFalse(server.requests.contains("POST /device/day-bulk/"));
    }

    @Test
    public void deleteChildSlot() {
        Activity free = openFreeTimeslotFromHome();
        openFridaysFirstSlotDeleteDialog(free);
        click(free, R.id.rl_delete_ok);
        assertEquals("删除成功", waitForToast());
        assertFalse(texts(free).contains("19:00 — 20:30"));
        // Friday's first slot is stored as timeslot 5.
        assertNull(server.store.find("timeslots", 5));
    }

    @Test
    public void deleteAnsweredAfterSwitchingToADayWithoutSlots() {
        // 小明 has no Monday slot
        server.store.delete("timeslots", 1);
        Activity free = openFreeTimeslotFromHome();
        openFridaysFirstSlotDeleteDialog(free);
        // Monday is picked before the answer of the delete is handled
        free.findViewById(R.id.rl_delete_ok).performClick();
        click(free, R.id.fl_week_1);
        assertEquals("删除成功", waitForToast());
        click(free, R.id.fl_week_5);
        // Friday's slot is gone, so its tab shows the empty-day panel. The delete answer, handled
        // after the switch, still updated Friday's data.
        assertEquals(View.VISIBLE, free.findViewById(R.id.fl_no_everyday_timeslot).getVisibility());
        assertNull(server.store.find("timeslots", 5));
    }

    @Test
    public void tabbedEditorAddsSlotsPerChildAndSwitchesThemOnAndOff() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_tab_common_tools_pager);
        // This tools-page tile opens the tabbed editor, TimeslotSetActivity2, not the free
        // timeslot list.
        click(shownPage(main, R.id.vp_pagers).findViewById(R.id.fl_timeslot_setting));
        final Activity editor = follow();
        assertEquals(TimeslotSetActivity2.class, editor.getClass());
        waitForText(editor, "15:00 — 16:00");
        View page = shownPage(editor, R.id.vp_timeslot_pagers);

        // 小明's Sunday slot is off: its switch turns it on
        final View sunday = row(find(page, "15:00 — 16:00"));
        click(sunday.findViewById(R.id.fl_toggle));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sunday.findViewById(R.id.iv_toggle_on).getVisibility() == View.VISIBLE;
            }
        });
        // The toggle is saved to the server, so slot 7's on flag becomes true.
        assertTrue(server.store.find("timeslots", 7).get("on").getAsBoolean());

        clearToasts();
        click(editor, R.id.tv_commit_timeslot);
        // Commit without a weekday is refused before any drag is made.
        assertEquals("请选择星期几", waitForToast());
        click(page.findViewById(R.id.tv_wed));
        String[] times = dragHandles(page);
        clearToasts();
        click(editor, R.id.tv_commit_timeslot);
        assertEquals("添加时间段设置成功", waitForToast());
        waitForText(editor, times[0] + " — " + times[1]);
        // The first tab's page saves for user 2.
        assertEquals(1, slots("users", 2, times[0] + ":00", times[1] + ":00"));

        // the commit button saves the page of the tab shown
        click(find(editor.findViewById(R.id.pst_pager_indicator), "小红"));
        page = shownPage(editor, R.id.vp_timeslot_pagers);
        click(page.findViewById(R.id.tv_fri));
        pickTime(page, R.id.ll_set_starttime, 7, 0);
        pickTime(page, R.id.ll_set_endtime, 7, 45);
        clearToasts();
        click(editor, R.id.tv_commit_timeslot);
        assertEquals("添加时间段设置成功", waitForToast());
        // This 07:00–07:45 slot goes to user 3, which shows that the commit took the second tab's
        // page.
        assertEquals(1, slots("users", 3, "07:00:00", "07:45:00"));

        // a left swipe on 小明's 星期一 row shows its 删除 strip, which deletes the slot
        click(find(editor.findViewById(R.id.pst_pager_indicator), "小明"));
        page = shownPage(editor, R.id.vp_timeslot_pagers);
        View monday = row(find(page, "星期一"));
        assertTrue(texts(monday).contains("19:00 — 20:00"));
        // The control strip stays hidden until the row is swiped 200 px left.
        assertEquals(View.GONE, monday.findViewById(R.id.ll_control_item).getVisibility());
        drag(monday, -200);
        assertEquals(View.VISIBLE, monday.findViewById(R.id.ll_control_item).getVisibility());
        clearToasts();
        click(monday.findViewById(R.id.iv_delete));
        assertEquals("删除成功", waitForToast());
        assertNull(find(page, "星期一"));
        assertNull(server.store.find("timeslots", 1));
    }

    @Test
    public void tabbedEditorShowsTheFirstSlotOfAChildWithoutSlots() {
        // 小红 has no slots: her page hides its list until her first slot is added
        for (long id = 8; id <= 10; id++) {
            server.store.delete("timeslots", id);
        }
        MainActivity main = loginAsParent();
        click(main, R.id.fl_tab_common_tools_pager);
        click(shownPage(main, R.id.vp_pagers).findViewById(R.id.fl_timeslot_setting));
        Activity editor = follow();
        waitForText(editor, "15:00 — 16:00");
        click(find(editor.findViewById(R.id.pst_pager_indicator), "小红"));
        final View page = shownPage(editor, R.id.vp_timeslot_pagers);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page hides its list while it has no slots. The first add must still bring a
                // row into view.
                return page.findViewById(R.id.lv_timeslot).getVisibility() == View.GONE;
            }
        });
        click(page.findViewById(R.id.tv_fri));
        pickTime(page, R.id.ll_set_starttime, 7, 0);
        pickTime(page, R.id.ll_set_endtime, 7, 45);
        clearToasts();
        click(editor, R.id.tv_commit_timeslot);
        assertEquals("添加时间段设置成功", waitForToast());
        waitForText(editor, "07:00 — 07:45");
    }

    @Test
    public void routerWideSlotsListAddByDraggingAndDelete() {
        TimeslotSetActivity set = openRouterSlots();
        click(set, R.id.tv_mon);
        String[] times = dragHandles(set.findViewById(android.R.id.content));
        clearToasts();
        click(set, R.id.tv_commit_timeslot);
        assertEquals("添加时间段设置成功", waitForToast());
        // The list is scrolled to its last row before waiting for the new slot's text.
        ListView list = (ListView) set.findViewById(R.id.lv_timeslot);
        list.setSelection(list.getCount() - 1);
        waitForText(set, times[0] + " — " + times[1]);
        assertEquals(1, slots("router", 1, times[0] + ":00", times[1] + ":00"));

        clearToasts();
        list.setSelection(0);
        idle();
        // Saturday's router slot, id 11, is deleted through its row's delete icon, with no swipe
        // made first.
        click(row(find(list, "星期六")).findViewById(R.id.iv_delete));
        assertEquals("删除成功", waitForToast());
        assertNull(find(list, "星期六"));
        assertNull(server.store.find("timeslots", 11));
    }

    @Test
    public void routerWideFormRefusals() {
        TimeslotSetActivity set = openRouterSlots();
        clearToasts();
        click(set, R.id.tv_commit_timeslot);
        assertEquals("请选择星期几", waitForToast());

        // the end starts at 00:00, so a start chosen first is refused
        click(set, R.id.tv_sat);
        clearToasts();
        pickTime(set.findViewById(android.R.id.content), R.id.ll_set_starttime, 9, 0);
        // The start is picked while the end is still at 00:00, so it is refused and the commit
        // after it fails too.
        assertEquals("开始时间必须小于结束时间", waitForToast());
        clearToasts();
        click(set, R.id.tv_commit_timeslot);
        assertEquals("结束时间必须大于开始时间", waitForToast());

        // Saturday already has a router-wide slot
        pickTime(set.findViewById(android.R.id.content), R.id.ll_set_endtime, 18, 0);
        pickTime(set.findViewById(android.R.id.content), R.id.ll_set_starttime, 17, 0);
        clearToasts();
        click(set, R.id.tv_commit_timeslot);
        assertEquals("星期几不能重复", waitForToast());
    }

    // --- helpers ---

    private JsonObject addSlotEndingAt0001(long made) {
        JsonObject slot = new JsonObject();
        // The slot uses today's weekday from DateTimeUtils, so it shows on the tab the screen
        // opens on.
        slot.addProperty("day", DateTimeUtils.getCurrentWeekDay());
        slot.addProperty("start_time", "00:00:00");
        slot.addProperty("end_time", "00:01:00");
        slot.addProperty("on", true);
        slot.addProperty("time", made);
        JsonArray users = new JsonArray();
        users.add(2);
        slot.add("users", users);
        // insert returns the stored object, and created() later reads its time field.
        return server.store.insert("timeslots", slot);
    }

    /** Waits until the home clock's redraw thread runs, or has ended. */
    private void waitForClock(final boolean running) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans every live thread's stack for a frame in a nested or anonymous class of
                // EveryDayTimeslotView. A match counts as the redraw thread being alive.
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().startsWith(EveryDayTimeslotView.class.getName() + "$")) {
                            // Returns running when a frame is found and !running when none is, so
                            // the wait ends only when the thread state matches the one asked for.
                            return running;
                        }
                    }
                }
                return !running;
            }
        });
    }

    private static String created(JsonObject slot) {
        // time is in seconds, so it is multiplied by 1000 to give the millisecond value that
        // SimpleDateFormat formats in the default time zone.
        return new SimpleDateFormat("创于yyyy-MM-dd").format(slot.get("time").getAsLong() * 1000);
    }

    private TimeslotSetActivity openRouterSlots() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_tab_my_pager);
        click(shownPage(main, R.id.vp_pagers).findViewById(R.id.ll_time_slot_setting));
        TimeslotSetActivity set = (TimeslotSetActivity) follow();
        // The router list is ready once its seeded 09:00 — 12:00 row shows.
        waitForText(set, "09:00 — 12:00");
        return set;
    }

    private Activity openFreeTimeslotFromHome() {
        MainActivity main = loginAsParent();
        // Waiting for a child's name on the home page means the children have loaded before the
        // tile opens the list.
        waitForText(main, "小红");
        click(main, R.id.fl_timeslot_setting);
        Activity free = follow();
        assertEquals(FreeTimeslotActivity.class, free.getClass());
        waitForSlots(free);
        return free;
    }

    /** Picks Friday and taps its first slot, which asks whether to delete it. */
    private void openFridaysFirstSlotDeleteDialog(Activity free) {
        click(free, R.id.fl_week_5);
        ListView list = (ListView) free.findViewById(R.id.lv_every_day_timeslot);
        // performItemClick on position 0 acts as a tap on the first row, and idle lets the delete
        // dialog show.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        clearToasts();
    }

    /** Waits for the first answer of the slot list: rows or the empty-day note. */
    private void waitForSlots(final Activity free) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either an adapter on the list or a visible empty-day panel means the first
                // answer has been handled.
                return ((ListView) free.findViewById(R.id.lv_every_day_timeslot)).getAdapter() != null
                        || free.findViewById(R.id.fl_no_everyday_timeslot).getVisibility() == View.VISIBLE;
            }
        });
    }

    private void waitForText(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity).contains(text);
            }
        });
    }

    private void pickTime(Activity activity, int row, int hour, int minute) {
        pickTime(activity.findViewById(android.R.id.content), row, hour, minute);
    }

    /**
     * Drags the end handle of the day bar two thirds of the way and the start handle one third;
     * returns the start and end times (HH:MM) the handles then show.
     */
    private String[] dragHandles(View form) {
        // bar is the day bar's width in px. The end handle goes two thirds along first, so the
        // start handle, moved one third, stays before it.
        int bar = form.findViewById(R.id.v_total_time_bar).getMeasuredWidth();
        drag(form.findViewById(R.id.tv_select_endtime_handle), bar * 2 / 3);
        drag(form.findViewById(R.id.tv_select_starttime_handle), bar / 3);
        String start = ((TextView) form.findViewById(R.id.tv_select_starttime_handle)).getText().toString();
        String end = ((TextView) form.findViewById(R.id.tv_select_endtime_handle)).getText().toString();
        // On a bar for a whole day, one third and two thirds fall near 08:00 and 16:00. The
        // patterns allow 07–08 and 15–16 hours to cover rounding in the drag.
        assertTrue(start + " " + end, start.matches("0[7-8]:\\d\\d开始") && end.matches("1[5-6]:\\d\\d结束"));
        // The first five characters are HH:MM, without the 开始 or 结束 suffix.
        return new String[]{start.substring(0, 5), end.substring(0, 5)};
    }

    /** Opens the time picker from a start/end row, turns its wheels and confirms. */
    private void pickTime(View form, int row, int hour, int minute) {
        click(form.findViewById(row));
        ViewGroup picker = (ViewGroup) form.findViewById(R.id.gc_time_picker);
        ((NumberPicker) picker.getChildAt(0)).setValue(hour);
        ((NumberPicker) picker.getChildAt(2)).setValue(minute);
        click(form.findViewById(R.id.tv_ok_settime));
    }

    /** The page a ViewPager shows (pages are laid out side by side, one pager width each). */
    private static View shownPage(Activity activity, int pagerId) {
        ViewPager pager = (ViewPager) activity.findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the shown page has a left edge equal to currentItem times the pager width; for
            // example, item 1 on a 1080 px pager sits at left 1080.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** The list row that holds this view. */
    private static View row(View view) {
        // Climbs parents up to the direct child of a ListView, so the view passed in must lie
        // inside a list.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TextView find(View root, String text) {
        // Depth-first search that returns the first TextView whose text equals the given string,
        // or null when none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many slots of the child ("users") or router on the server run from start to end. */
    private int slots(String owner, long id, String start, String end) {
        int count = 0;
        for (JsonObject slot : server.store.table("timeslots")) {
            JsonElement of = slot.get(owner);
            // The owner field may be an array, whose first id alone is compared, or a single
            // value. Rows without that field are skipped.
            if (of != null && (of.isJsonArray() ? of.getAsJsonArray().get(0) : of).getAsLong() == id
                    && slot.get("start_time").getAsString().equals(start)
                    && slot.get("end_time").getAsString().equals(end)) {
                count++;
            }
        }
        return count;
    }
}
