/*
 * Robolectric tests of the parent app's message features, run against the harness's server: the
 * 未处理/已处理 list with its paging, pull-to-refresh and tab switching, the detail and reply screens
 * that approve or deny a request, the coin totals those decisions move, a child's exchange
 * records, and forwarding of push control messages. Most tests log in as the parent, steer views
 * through harness helpers, then check both the screens and server.store, whose messages and users
 * rows they also read and edit directly. Screen changes follow network replies, so checks poll
 * with waitFor instead of reading at once. Counts of recorded requests in server.requests show how
 * many list pages were asked for.
 */
package com.gc.gamemonitor.parent.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.gc.gamemonitor.parent.AppHarness;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.ExchangeRecordMsgActivity;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.MsgDetail2Activity;
import com.gc.gamemonitor.parent.ui.activities.MsgReplyActivity;
import com.gc.gamemonitor.parent.ui.adapter.MessageListAdapter2;
import com.gc.gamemonitor.parent.domain.OneUserMsgBean;
import com.gc.gamemonitor.parent.ui.activities.UserInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives loaded bitmaps real pixel data, which assertShowsColor reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageJobsTest extends AppHarness {

    @Test
    public void messageTabSummarizesRequestsRefreshesAndPagesOn() throws Exception {
        MainActivity main = loginAsParent();
        final ListView list = openMessageTab(main);
        // The 未处理 tab, shown first, lists the undecided requests only.
        List<List<String>> rows = everyRow(list);
        // The seeded data holds four undecided requests, shown newest first (08:30, 08:20, 08:10),
        // each row read as tag, time and text.
        assertEquals(4, rows.size());
        assertEquals(Arrays.asList("休闲时段", today() + " 08:30:00", "小明请求获得休闲时间段，请求获得批准"), rows.get(0));
        assertEquals(Arrays.asList("课外阅读", today() + " 08:20:00", "小红完成了读绘本，请求获得15分钟奖励"), rows.get(1));
        assertEquals(Arrays.asList("玩游戏", today() + " 08:10:00", "小红请求兑换玩平板游戏20分钟，请求获得批准"), rows.get(2));
        assertEquals("小明请求获得休闲时间段，请求获得批准", rows.get(3).get(2));
        assertEquals(Arrays.asList(true, true, true, true), unreadDots(list, 0, 4));
        // Tag icons are pictures from the server, so their centre colour is what tells the two
        // tags apart.
        assertShowsColor((ImageView) rowAt(list, 1).findViewById(R.id.iv_tag_icon), 0x503FF7);
        assertShowsColor((ImageView) rowAt(list, 2).findViewById(R.id.iv_tag_icon), 0xFFCD4D);

        // Minutes run 10 + i, so i = 1 gives 09:11 and i = 21 gives 09:31; all are later than the
        // seeded 08:xx times, putting 扫地21 at the top.
        for (int i = 1; i <= 21; i++) {
            addRewardRequest("扫地" + i, today() + " 09:" + (10 + i) + ":00");
        }
        rowAt(list, 0);
        // After a pull only the first page of 20 is loaded, out of 4 + 21 = 25 undecided requests.
        pullToRefresh(refresher(list));
        waitForLoaded(list);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("小明完成了扫地21，请求获得5分钟奖励", texts(rowAt(list, 0)).get(2));
        // Showing row 19, the last of the first page, is what the test counts on to load the next
        // page; the wait then expects more than 20 rows.
        rowAt(list, 19);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 20;
            }
        });
        rows = everyRow(list);
        assertEquals(25, rows.size());
        // Index 20 is the first row of page two: the 21 new requests fill indexes 0 to 20 newest
        // first, so 扫地1 lands there and the four seeded ones follow at 21 to 24.
        assertEquals("小明完成了扫地1，请求获得5分钟奖励", rows.get(20).get(2));

        // Reloaded from its first page (here by its 未处理 tab), the list pages on again.
        rowAt(list, 0);
        // Choosing the already shown 未处理 tab reloads page one; the wait needs both the spinner off
        // and exactly 20 rows, so a reload that kept the old 25 rows would not pass.
        click(main, R.id.fl_unhandle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresher(list).isRefreshing() && list.getAdapter().getCount() == 20;
            }
        });
        rowAt(list, 19);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 25;
            }
        });
        // The second paging must give the same 25 rows in the same order, with no page added
        // twice.
        assertEquals(rows, everyRow(list));

        // 44 undecided requests, flung to the end: each page is asked once, every row shows once.
        for (int i = 22; i <= 40; i++) {
            addRewardRequest("扫地" + i, today() + " 09:" + (10 + i) + ":00");
        }
        rowAt(list, 0);
        pullToRefresh(refresher(list));
        waitForLoaded(list);
        // Counted after the pull so only requests made while flinging are compared; 44 rows in
        // pages of 20 need two more pages (20 and 4), hence asked + 2 below.
        int asked = count("GET /message/messages/");
        flingToEnd(list);
        List<String> shown = new ArrayList<>();
        for (List<String> row : everyRow(list)) {
            shown.add(row.get(2));
        }
        // Removing from the front checks the 40 housework rows in order from 扫地40 down to 扫地1,
        // leaving only the four seeded requests.
        for (int i = 40; i >= 1; i--) {
            assertEquals("小明完成了扫地" + i + "，请求获得5分钟奖励", shown.remove(0));
        }
        // Those four must match rows 21 to 24 of the first paging exactly.
        assertEquals(Arrays.asList(rows.get(21).get(2), rows.get(22).get(2), rows.get(23).get(2), rows.get(24).get(2)), shown);
        assertEquals(asked + 2, count("GET /message/messages/"));
    }

    @Test
    public void aTabsListAnsweredAfterTheOtherTabWasChosenIsDropped() throws Exception {
        MainActivity main = loginAsParent();
        final ListView list = openMessageTab(main);
        for (int i = 1; i <= 21; i++) {
            addRewardRequest("扫地" + i, today() + " 09:" + (10 + i) + ":00");
        }

        // 已处理 is chosen, and 未处理 again before the 已处理 list has come.
        final int asked = count("GET /message/messages/");
        // The two clicks run back to back on this thread, so the 已处理 reply cannot be handled in
        // between; asked + 2 counts one list request per click.
        main.findViewById(R.id.fl_handle).performClick();
        main.findViewById(R.id.fl_unhandle).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("GET /message/messages/") == asked + 2 && !refresher(list).isRefreshing();
            }
        });
        // 25 rows, from 扫地21 down to the seeded 休闲时段 request, are the whole 未处理 list, so the late
        // 已处理 reply has not changed what is shown.
        flingToEnd(list);
        List<List<String>> rows = everyRow(list);
        assertEquals(25, rows.size());
        assertEquals("小明完成了扫地21，请求获得5分钟奖励", rows.get(0).get(2));
        assertEquals("小明请求获得休闲时间段，请求获得批准", rows.get(24).get(2));
    }

    @Test
    public void anEmptyLaterPageKeepsTheListShown() throws Exception {
        MainActivity main = loginAsParent();
        ListView list = openMessageTab(main);
        // 17 new plus the 4 seeded give 21 undecided requests, one more than the first page of 20.
        for (int i = 1; i <= 17; i++) {
            addRewardRequest("扫地" + i, today() + " 09:" + (10 + i) + ":00");
        }
        pullToRefresh(refresher(list));
        waitForLoaded(list);
        assertEquals(20, list.getAdapter().getCount());

        // Two requests were decided elsewhere meanwhile: the page after the first 20 is empty.
        server.store.find("messages", 5).addProperty("is_deal", true);
        server.store.find("messages", 6).addProperty("is_deal", true);
        flingToEnd(list);
        // The count stays 20, the list stays visible and the empty-state view stays hidden, so an
        // empty later page is not taken for an empty list.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page(main, R.id.lv_msg).findViewById(R.id.ll_no_message).getVisibility());
    }

    @Test
    public void replyScreenAgreesWithTheRequestItsRowNames() {
        // MsgReplyActivity is started by MessageListHolder2's agree button (its adapter has no
        // caller yet): the row hands over the request's confirm path and id.
        MainActivity main = loginAsParent();
        // A hand-built exchange request (msg_type bpd) whose id and confirm path name message 4 in
        // the store, so the reply lands on that stored row.
        OneUserMsgBean request = new OneUserMsgBean();
        request.id = 4;
        request.attach = "/trade/shop-confirm/4/";
        request.msg_type = "bpd";
        request.content = "小红|玩平板游戏20分钟|20";
        request.tag = "";
        request.reply = "";
        request.created_time = today() + " 10:00:00";
        ArrayList<OneUserMsgBean> rows = new ArrayList<>(Collections.singletonList(request));
        // The row is built with no parent; its agree button still starts the reply screen for a
        // result from main.
        View row = new MessageListAdapter2(rows, true, main, false).getView(0, null, null);
        click(row.findViewById(R.id.tv_msg_agree));
        Activity reply = followForResult(main);
        assertEquals(MsgReplyActivity.class, reply.getClass());
        type(reply, R.id.et_reply_content, "可以玩");
        click(reply, R.id.tv_send);
        final Activity sent = reply;
        // The screen finishes once sending is done, so the check polls until isFinishing turns
        // true.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.isFinishing();
            }
        });
        // Besides the result code, stored message 4 must now be decided, agreed and carry the
        // typed reply.
        assertEquals(6667, shadowOf(reply).getResultCode());
        JsonObject stored = server.store.find("messages", 4);
        assertTrue(stored.get("is_deal").getAsBoolean());
        assertTrue(stored.get("agreed").getAsBoolean());
        assertEquals("可以玩", stored.get("reply").getAsString());
    }

    @Test
    public void approvingTimeSlotRequestIsRecordedShownAndRefreshesTab() {
        MainActivity main = loginAsParent();
        ListView list = openMessageTab(main);
        // Row 0 is 小明's seeded 休闲时段 request, stored as message 6, asking for tomorrow 19:00 to
        // 19:30.
        click(list.getChildAt(0));
        Activity detail = followForResult(main);
        assertEquals(MsgDetail2Activity.class, detail.getClass());
        assertEquals("孩子:小明\n日期:" + tomorrow() + "\n开始:19:00:00\n结束:19:30:00\n设备:小明的平板",
                text(detail, R.id.tv_msg_content));

        // Agreeing moves the pager to its page at index 1, where a score and reply are given;
        // committing brings it back to index 0.
        click(detail, R.id.tv_msg_agree);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vp_msg_deal_pager)).getCurrentItem());
        // The third satisfied mark is worth 6 minutes, shown as 奖励6min before anything is sent.
        click(detail, R.id.iv_satisfied_3);
        assertEquals("奖励6min", text(detail, R.id.tv_reward_minutes));
        type(detail, R.id.et_reply_content, "早点睡");
        // Toasts are cleared first so waitForToast reads the one this commit produces, not an
        // older one.
        clearToasts();
        click(detail, R.id.tv_commit);
        assertEquals("已同意", waitForToast());
        waitForVisible(detail, R.id.tv_msg_have_agreed);

        assertEquals(0, ((ViewPager) detail.findViewById(R.id.vp_msg_deal_pager)).getCurrentItem());
        assertTrue(text(detail, R.id.tv_msg_content).endsWith("\n回复:早点睡"));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_msg_agree).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.v_msg_state_point).getVisibility());
        JsonObject message = server.store.find("messages", 6);
        assertTrue(message.get("is_deal").getAsBoolean());
        assertTrue(message.get("agreed").getAsBoolean());
        assertEquals("早点睡", message.get("reply").getAsString());
        // 30 coins, plus the 6-minute score, minus the 30-minute slot.
        assertEquals(6, server.store.find("users", 2).get("time").getAsInt());

        // Loads are counted before going back, so exactly one extra list request shows that
        // returning the result reloads the tab once.
        int loads = count("GET /message/messages/");
        click(detail, R.id.iv_back);
        returnResult(main, detail);
        waitForLoaded(list);
        assertEquals(loads + 1, count("GET /message/messages/"));
        // Decided, it has left 未处理 and is listed under 已处理.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(Arrays.asList(true, true, true), unreadDots(list, 0, 3));
        click(main, R.id.fl_handle);
        waitForLoaded(list);
        List<List<String>> handled = everyRow(list);
        assertEquals(3, handled.size());
        assertEquals("小明请求获得休闲时间段，请求获得批准", handled.get(0).get(2));
        assertEquals(Arrays.asList(false, false, false), unreadDots(list, 0, 3));
    }

    @Test
    public void exchangeAndTaskRewardMoveTheChildsCoinsShownOnHome() {
        MainActivity main = loginAsParent();
        // Home shows 45 coins for the selected child, 小红 (user 3), whose total the later steps
        // change.
        assertEquals("45", coinsOnHome(main));
        ListView list = openMessageTab(main);

        // 小红's time-mall exchange (20 coins), approved without a score.
        decide(main, list, 2, R.id.tv_msg_agree, 0, "可以");
        // 45 - 20 = 25: approving the exchange takes its 20 coins from user 3.
        assertEquals(25, server.store.find("users", 3).get("time").getAsInt());
        // 小红's task reward (15 minutes), approved with two dissatisfied marks (-4).
        decide(main, list, 1, R.id.tv_msg_agree, R.id.iv_dissatisfied_2, "下次认真点");
        // 25 + 15 - 4 = 36: the 15-minute reward is paid less the penalty of the second
        // dissatisfied mark.
        assertEquals(36, server.store.find("users", 3).get("time").getAsInt());
        JsonObject reward = server.store.find("messages", 5);
        assertTrue(reward.get("is_deal").getAsBoolean() && reward.get("agreed").getAsBoolean());

        // Going back to the home tab must show the new total of 36, not the 45 read before.
        click(main, R.id.fl_tab_home_pager);
        assertEquals("36", coinsOnHome(main));
    }

    @Test
    public void childsExchangeRecordsListHisRequestsAndOpenTheirOutcome() {
        MainActivity main = loginAsParent();
        // Waits for the children pager to load before opening the selected child's info.
        waitForLoaded(main.findViewById(R.id.vp_children));
        click(main, R.id.tv_view_childinfo);
        Activity userInfo = followForResult(main);
        assertEquals(UserInfoActivity.class, userInfo.getClass());
        click(userInfo, R.id.iv_handle_msg);
        Activity records = follow();
        assertEquals(ExchangeRecordMsgActivity.class, records.getClass());
        assertEquals("全部兑换记录", text(records, R.id.tv_title));
        ListView list = (ListView) records.findViewById(R.id.lv_msg);
        waitForLoaded(list);
        // Every exchange and reward request of this child is listed, decided or not: the two open
        // ones, then the denied 周末吃冰淇淋 exchange.
        List<List<String>> rows = everyRow(list);
        assertEquals(3, rows.size());
        assertEquals("小红完成了读绘本，请求获得15分钟奖励", rows.get(0).get(2));
        assertEquals("小红请求兑换玩平板游戏20分钟，请求获得批准", rows.get(1).get(2));
        assertEquals("小红请求兑换周末吃冰淇淋，请求获得批准", rows.get(2).get(2));

        // Row 2, the denied exchange, opens read-only: the reply is shown, the denied mark is on
        // and both decision buttons are hidden.
        click(rowAt(list, 2));
        Activity detail = followForResult(records);
        assertEquals("孩子:小红\n商品:周末吃冰淇淋\n消费:40\n回复:这周已经吃过了", text(detail, R.id.tv_msg_content));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_msg_have_denied).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_msg_agree).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_msg_deny).getVisibility());

        // The 未处理兑换 tile lists his undecided requests only.
        click(userInfo, R.id.iv_unhandle_msg);
        Activity unhandled = follow();
        assertEquals("未处理兑换记录", text(unhandled, R.id.tv_title));
        list = (ListView) unhandled.findViewById(R.id.lv_msg);
        waitForLoaded(list);
        rows = everyRow(list);
        // Only the two open requests remain, in the same order as in the full list.
        assertEquals(2, rows.size());
        assertEquals("小红完成了读绘本，请求获得15分钟奖励", rows.get(0).get(2));
        assertEquals("小红请求兑换玩平板游戏20分钟，请求获得批准", rows.get(1).get(2));
    }

    @Test
    public void pushControlMessagesAreForwardedToTheChildApp() {
        // Three pushes go out, but only the two control types may come back as forwards; hello is
        // not forwarded.
        push("controlDevice");
        push("unControlDevice");
        push("hello");
        List<String> forwarded = new ArrayList<>();
        // Every broadcast the app sent is scanned, the three pushes included, so only those with
        // the forwarding action are kept.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("receiveControlMsgFromParentApp".equals(sent.getAction())) {
                // Each forward is addressed by category to the child app's package.
                assertEquals(Collections.singleton("com.gc.gamemonitor.child"), sent.getCategories());
                forwarded.add(sent.getStringExtra("forwardControlType"));
            }
        }
        assertEquals(Arrays.asList("controlDevice", "unControlDevice"), forwarded);
    }

    @Test
    public void denyingPastAndFailedRequests() {
        MainActivity main = loginAsParent();
        ListView list = openMessageTab(main);

        // Deny a time-mall exchange with an over-long reply: cut to 50 characters, no coins taken.
        click(list.getChildAt(2));
        Activity detail = followForResult(main);
        click(detail, R.id.tv_msg_deny);
        String reply = "这周的游戏时间已经用完了，下周再来申请吧。这周的游戏时间已经用完了，下周再来申请吧。这周的游戏时间已经用完了";
        type(detail, R.id.et_reply_content, reply);
        // The typed text has 54 characters (21, 21 and 12); the counter shows 50/50 and the stored
        // reply is its first 50.
        assertEquals("50/50", text(detail, R.id.tv_reply_wordcount));
        clearToasts();
        click(detail, R.id.tv_commit);
        assertEquals("已拒绝", waitForToast());
        waitForVisible(detail, R.id.tv_msg_have_denied);
        assertEquals(View.GONE, detail.findViewById(R.id.tv_msg_have_agreed).getVisibility());
        JsonObject denied = server.store.find("messages", 4);
        assertFalse(denied.get("agreed").getAsBoolean());
        assertEquals(reply.substring(0, 50), denied.get("reply").getAsString());
        // User 3 keeps 45 coins, as a denied exchange takes nothing.
        assertEquals(45, server.store.find("users", 3).get("time").getAsInt());
        click(detail, R.id.iv_back);

        // A time-slot request whose start has passed can no longer be decided.
        click(rowAt(list, 3));
        Activity past = followForResult(main);
        assertEquals(View.VISIBLE, past.findViewById(R.id.tv_timeslot_over).getVisibility());
        assertEquals(View.GONE, past.findViewById(R.id.tv_msg_agree).getVisibility());
        assertEquals(View.GONE, past.findViewById(R.id.tv_msg_deny).getVisibility());
        click(past, R.id.iv_back);

        // A request the server no longer knows: its error is shown and the request stays open.
        server.store.delete("messages", 5);
        click(rowAt(list, 1));
        Activity gone = followForResult(main);
        click(gone, R.id.tv_msg_agree);
        clearToasts();
        click(gone, R.id.tv_commit);
        assertEquals("未找到。", waitForToast());
        // No PATCH on message 5 is recorded, the row's unread dot stays on and the agree button is
        // still shown, so the failed decision changes nothing.
        assertEquals(0, count("PATCH /message/messages/5/"));
        assertEquals(View.VISIBLE, rowAt(list, 1).findViewById(R.id.v_msg_state_point).getVisibility());
        assertEquals(View.VISIBLE, gone.findViewById(R.id.tv_msg_agree).getVisibility());
    }

    /** Opens a row's request, decides it on the second page and goes back to the message tab. */
    private void decide(MainActivity main, ListView list, int row, int decision, int score, String reply) {
        click(rowAt(list, row));
        Activity detail = followForResult(main);
        click(detail, decision);
        // A score of 0 means no mark is clicked, as for an exchange, which is approved without
        // one.
        if (score != 0) {
            click(detail, score);
        }
        type(detail, R.id.et_reply_content, reply);
        // Cleared so the awaited toast is the one from this commit.
        clearToasts();
        click(detail, R.id.tv_commit);
        assertEquals("已同意", waitForToast());
        waitForVisible(detail, R.id.tv_msg_have_agreed);
        click(detail, R.id.iv_back);
        // Handing the detail's result back to main makes the message tab reload, which
        // waitForLoaded then waits out.
        returnResult(main, detail);
        waitForLoaded(list);
    }

    private void push(String message) {
        // Builds the broadcast the JPush SDK sends for a custom message, addressed by category to
        // this app's package; idle() then lets the receiver run before the caller reads the sent
        // broadcasts.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.addCategory("com.gc.gamemonitor.parent");
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        app.sendBroadcast(intent);
        idle();
    }

    private ListView openMessageTab(MainActivity main) {
        // Opening the message tab starts the list's first load; the list is returned only once its
        // spinner is off.
        click(main, R.id.fl_tab_msg_pager);
        ListView list = (ListView) main.findViewById(R.id.lv_msg);
        waitForLoaded(list);
        return list;
    }

    /** Waits until the list's own pull-to-refresh spinner, turned on for a (re)load, is off again. */
    private void waitForLoaded(final View view) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresher(view).isRefreshing();
            }
        });
    }

    /**
     * Walks up the parents to the nearest SwipeRefreshLayout; the view must sit inside one for the
     * recursion to stop.
     */
    private static SwipeRefreshLayout refresher(View view) {
        View parent = (View) view.getParent();
        return parent instanceof SwipeRefreshLayout ? (SwipeRefreshLayout) parent : refresher(parent);
    }


    /**
     * Reads rows from inclusive to exclusive, so (0, 4) gives four flags, true where the unread
     * dot is visible.
     */
    private List<Boolean> unreadDots(ListView list, int from, int to) {
        List<Boolean> out = new ArrayList<>();
        for (int i = from; i < to; i++) {
            out.add(rowAt(list, i).findViewById(R.id.v_msg_state_point).getVisibility() == View.VISIBLE);
        }
        return out;
    }

    /** The time coins on the home page's selected child (the timeslot page in view). */
    private String coinsOnHome(MainActivity main) {
        ViewPager pages = (ViewPager) main.findViewById(R.id.vp_timeslot_info);
        waitForLoaded(pages);
        // A ViewPager scrolls its content, so the page in view is the child whose left edge equals
        // the scroll X; with pages of width w, page 1 is shown when scrollX is w.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page.getLeft() == pages.getScrollX()) {
                return ((TextView) page.findViewById(R.id.tv_time_coin)).getText().toString();
            }
        }
        throw new AssertionError("no timeslot page in view");
    }

    /** The icon shows a picture loaded from the server, of this colour at its centre. */
    private void assertShowsColor(final ImageView icon, final int rgb) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Glide may wrap the result in a TransitionDrawable for a fade-in, whose layer 1
                // is the loaded image; getCurrent then unwraps state-based wrappers.
                Drawable drawable = icon.getDrawable();
                if (drawable instanceof TransitionDrawable) {
                    drawable = ((TransitionDrawable) drawable).getDrawable(1);
                }
                drawable = drawable == null ? null : drawable.getCurrent();
                // Anything but a GlideBitmapDrawable means the picture has not arrived yet, so the
                // poll goes on.
                if (!(drawable instanceof GlideBitmapDrawable)) {
                    return false;
                }
                Bitmap shown = ((GlideBitmapDrawable) drawable).getBitmap();
                int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
                // Each channel may differ by less than 24, so for 0x503FF7 red values from 57 to
                // 103 pass.
                return Math.abs(Color.red(pixel) - Color.red(rgb)) < 24 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 24
                        && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 24;
            }
        });
    }

    private void waitForVisible(final Activity activity, final int id) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** A new open housework-reward request of 小明's, as his app would send it. */
    private void addRewardRequest(String task, String time) {
        JsonObject message = new JsonObject();
        // Child 2 is 小明's user row; content is name|task|minutes, which the list shows as
        // 小明完成了<task>，请求获得5分钟奖励.
        message.addProperty("child", 2);
        message.addProperty("src_name", "小明");
        message.addProperty("content", "小明|" + task + "|5");
        message.addProperty("msg_type", "hwa");
        message.addProperty("tag", "家务劳动");
        message.addProperty("created_time", time);
        message.addProperty("is_deal", false);
        message.addProperty("agreed", false);
        message.addProperty("reply", "");
        JsonObject row = server.store.insert("messages", message);
        // attach needs the id that insert gave the row, so it is added afterwards.
        row.addProperty("attach", "/housework-confirm/" + row.get("id").getAsLong() + "/");
    }

    private int count(String request) {
        int n = 0;
        // Counts exact matches of a method and path, such as GET /message/messages/, iterating
        // under the lock on server.requests.
        synchronized (server.requests) {
            for (String r : server.requests) {
                if (r.equals(request)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String today() {
        // Uses the default time zone, as do the created_time values the tests build from it.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String tomorrow() {
        // Adds 86,400,000 ms, one 24-hour day, to now.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
    }
}
