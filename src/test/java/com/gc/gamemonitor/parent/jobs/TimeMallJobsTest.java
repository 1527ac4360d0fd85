/*
 * Drives the parent app's time mall screens end to end against the harness's server. Each test
 * logs in, opens the mall list, and checks the rows shown against the rows kept in server.store
 * and the request paths logged in server.requests. Adding and editing go through
 * AddTimeShopActivity, which is opened for a result. The list reloads only after that screen is
 * handed back with returnResult. The private helpers read rows, tag slots and texts straight off
 * the view tree. They poll with waitFor because loading is asynchronous, and a check made too
 * early would see an empty or stale list.
 */
package com.gc.gamemonitor.parent.jobs;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.AppHarness;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.TimeShopList;
import com.gc.gamemonitor.parent.ui.activities.AddTimeShopActivity;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.TimeMallActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 37-39: the time mall, adding an item, editing and deleting one from its swipe strip. */
public class TimeMallJobsTest extends AppHarness {

    @Test
    public void timeMallListsItemsWithTheirTagIcons() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_time_mall);
        final Activity mall = follow();
        assertEquals(TimeMallActivity.class, mall.getClass());
        // Waiting on the child count instead of sleeping lets the four seeded items load at their
        // own pace before the row texts are compared.
        waitForItems(mall, 4);
        assertEquals(Arrays.asList(
                Arrays.asList("看动画片30分钟", "30", "时间币"),
                Arrays.asList("玩平板游戏20分钟", "20", "时间币"),
                Arrays.asList("周末吃冰淇淋", "40", "时间币"),
                Arrays.asList("去公园玩", "60", "时间币")), items(mall));
        // The row's placeholder (a bitmap from the app's resources) gives way to the tag's icon.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list(mall).getChildCount(); i++) {
                    Drawable icon = ((ImageView) list(mall).getChildAt(i).findViewById(R.id.iv_time_shop_icon)).getDrawable();
                    // A null drawable means no image is set yet, and a BitmapDrawable is still the
                    // placeholder. Any other drawable type counts as the loaded tag icon, so the
                    // callable keeps polling until every visible row has one.
                    if (icon == null || icon instanceof BitmapDrawable) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Tags 1 to 4 each have their own icon path, so each of the four icon requests must have
        // reached the server.
        for (int tag = 1; tag <= 4; tag++) {
            assertTrue(server.requests.contains("GET /media/seed/tag" + tag + ".png"));
        }
    }

    @Test
    public void itemOfADeletedTagStillShows() {
        // Removing tag 4 from shop_tags leaves the fourth item pointing at a tag that no longer
        // exists. The row must still render its name, cost and unit rather than be dropped.
        server.store.delete("shop_tags", 4);
        MainActivity main = loginAsParent();
        click(main, R.id.fl_time_mall);
        Activity mall = follow();
        waitForItems(mall, 4);
        assertEquals(Arrays.asList("去公园玩", "60", "时间币"), items(mall).get(3));
    }

    @Test
    public void addedItemShowsInTheMall() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_tab_common_tools_pager);
        // Reaches the mall through the tools tab instead of the home tile, looking the tile up
        // inside the page found through fl_my_qrcode.
        click(page(main, R.id.fl_my_qrcode).findViewById(R.id.fl_time_mall));
        Activity mall = follow();
        waitForItems(mall, 4);
        click(mall, R.id.iv_add_time_shop);
        Activity add = followForResult(mall);
        assertEquals(AddTimeShopActivity.class, add.getClass());
        waitForTag(add, "礼物");
        type(add, R.id.et_time_shop_name, "读故事书");
        // The cost field starts at 15, so one reduce and two adds give 15 - 1 + 1 + 1 = 16.
        assertEquals("15", text(add, R.id.et_time_shop_cost));
        click(add, R.id.iv_btn_reduce_cost);
        click(add, R.id.iv_btn_add_cost);
        click(add, R.id.iv_btn_add_cost);
        assertEquals("16", text(add, R.id.et_time_shop_cost));
        click(tag(add, "礼物"));
        // Old toasts are cleared right before each submit, so waitForToast reads only the message
        // this click produces.
        clearToasts();
        click(add, R.id.tv_commit_shop);
        assertEquals("添加商品成功", waitForToast());
        // The mall reloads only after the add screen's result is handed back, which takes the row
        // count from 4 to 5.
        returnResult(mall, add);
        waitForItems(mall, 5);
        assertEquals(Arrays.asList("读故事书", "16", "时间币"), items(mall).get(4));
        JsonObject item = itemNamed("读故事书");
        // The picked tag is stored by its id, 5, and the row is stored with creator 1.
        assertEquals(5, item.get("tag").getAsLong());
        assertEquals(1, item.get("creator").getAsLong());
    }

    @Test
    public void reloadWithoutItsTagsKeepsTheShownItems() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_time_mall);
        final Activity mall = follow();
        waitForItems(mall, 4);
        click(mall, R.id.iv_add_time_shop);
        Activity add = followForResult(mall);
        waitForTag(add, "礼物");
        type(add, R.id.et_time_shop_name, "读故事书");
        click(tag(add, "礼物"));
        clearToasts();
        click(add, R.id.tv_commit_shop);
        assertEquals("添加商品成功", waitForToast());

        // the reload gets its goods but not its tags
        server.answers.put("GET /trade/shop-types-list/", StandInServer.error(500, "服务器错误"));
        // The toast awaited next comes from the failed tag request, so earlier toasts are cleared
        // first.
        clearToasts();
        returnResult(mall, add);
        assertEquals("服务器错误", waitForToast());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two GET time-shop requests mean the first load plus the reload after the result.
                // The check below then expects the four rows shown before.
                return Collections.frequency(server.requests, "GET /trade/time-shop/") == 2;
            }
        });
        // Gives any late list update time to land before the rows are swiped and counted.
        settle(500);
        // a swipe lays the rows out again
        View row = list(mall).getChildAt(0);
        drag(row, -200);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_timeshop_control_item).getVisibility());
        assertEquals(4, items(mall).size());
    }

    @Test
    public void addItemRefusesEmptyNameNoTagAndDuplicateName() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_time_mall);
        Activity mall = follow();
        waitForItems(mall, 4);
        click(mall, R.id.iv_add_time_shop);
        Activity add = followForResult(mall);
        waitForTag(add, "户外");

        // Each submit trips one rule in turn: empty name, then no tag picked, then a name already
        // in time_shop.
        clearToasts();
        click(add, R.id.tv_commit_shop);
        assertEquals("商品名称不能为空", waitForToast());
        type(add, R.id.et_time_shop_name, "去公园玩");
        clearToasts();
        click(add, R.id.tv_commit_shop);
        assertEquals("请选择商品类型", waitForToast());
        click(tag(add, "户外"));
        clearToasts();
        click(add, R.id.tv_commit_shop);
        assertEquals("时间商品名称已存在", waitForToast());
        // The refused add stays open, and the store still holds exactly one item with that name,
        // so no duplicate was written.
        assertFalse(add.isFinishing());
        assertEquals(1, server.store.where("time_shop", "name", "去公园玩").size());
    }

    @Test
    public void deleteAnsweredAfterScrollingRemovesTheItemDeleted() {
        final Activity mall = openLongMall();
        View row = list(mall).getChildAt(0);
        drag(row, -200);
        clearToasts();
        // the answer comes once the list has scrolled on and the row shows another item
        synchronized (server.store) {
            click(row.findViewById(R.id.fl_delete));
            scrollRowOff(mall, row);
        }
        assertEquals("删除成功", waitForToast());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The 20 items less the deleted one leave 19.
                return list(mall).getCount() == 19;
            }
        });
        // Item 1 was the one tapped, so it must be gone from the store.
        assertNull(server.store.find("time_shop", 1));
        List<String> kept = new ArrayList<>();
        for (JsonObject item : server.store.where("time_shop", "family", 1)) {
            kept.add(item.get("name").getAsString());
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list(mall).getCount(); i++) {
            shown.add(((TimeShopList.TimeShopInfo) list(mall).getItemAtPosition(i)).name);
        }
        // The list must show exactly the family's remaining items in store order. Removing the
        // rebound row's item instead would make these two lists differ.
        assertEquals(kept, shown);
    }

    @Test
    public void openStripStaysWithItsItemWhenTheListScrolls() {
        Activity mall = openLongMall();
        View row = list(mall).getChildAt(0);
        drag(row, -200);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_timeshop_control_item).getVisibility());
        // Once the row view is recycled for another item its strip is hidden, so the open state
        // follows the item, not the view.
        scrollRowOff(mall, row);
        assertEquals(View.GONE, row.findViewById(R.id.ll_timeshop_control_item).getVisibility());
        // Scrolling back to the first item must show its strip open again.
        list(mall).setSelection(0);
        idle();
        assertEquals(View.VISIBLE, list(mall).getChildAt(0).findViewById(R.id.ll_timeshop_control_item).getVisibility());
    }

    @Test
    public void itemIsEditedAndDeletedFromItsSwipeStrip() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_time_mall);
        final Activity mall = follow();
        waitForItems(mall, 4);

        // Row 2 is the third seeded item. Its edit button opens the add screen filled with that
        // item's name, cost and tag.
        View row = list(mall).getChildAt(2);
        drag(row, -200);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_timeshop_control_item).getVisibility());
        click(row.findViewById(R.id.fl_edit));
        Activity edit = followForResult(mall);
        assertEquals(AddTimeShopActivity.class, edit.getClass());
        waitForTag(edit, "美食");
        assertEquals("周末吃冰淇淋", text(edit, R.id.et_time_shop_name));
        assertEquals("40", text(edit, R.id.et_time_shop_cost));
        // The chosen tag's icon has no colour filter while the other tags have one; that is how
        // the form marks the selection.
        assertNull(tagIcon(edit, "美食").getColorFilter());
        assertNotNull(tagIcon(edit, "礼物").getColorFilter());
        type(edit, R.id.et_time_shop_name, "周末吃蛋糕");
        type(edit, R.id.et_time_shop_cost, "35");
        clearToasts();
        click(edit, R.id.tv_commit_shop);
        assertEquals("修改商品成功", waitForToast());
        returnResult(mall, edit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(mall).get(2).equals(Arrays.asList("周末吃蛋糕", "35", "时间币"));
            }
        });
        JsonObject edited = server.store.find("time_shop", 3);
        assertEquals("周末吃蛋糕", edited.get("name").getAsString());
        // Item 3 keeps tag 3, because only the name and cost were changed.
        assertEquals(3, edited.get("tag").getAsLong());

        // The first row is then swiped and deleted, leaving three rows led by the former second
        // item.
        row = list(mall).getChildAt(0);
        drag(row, -200);
        clearToasts();
        click(row.findViewById(R.id.fl_delete));
        assertEquals("删除成功", waitForToast());
        waitForItems(mall, 3);
        assertEquals("玩平板游戏20分钟", items(mall).get(0).get(0));
        assertNull(server.store.find("time_shop", 1));
    }

    // ---- helpers ----

    /** Opens the time mall with 16 items more than the seed's 4, more rows than the screen shows. */
    private Activity openLongMall() {
        // Costs run 11 to 26, and tags cycle 2, 3, 4, 1 through 1 + i % 4; for example, i = 4
        // gives tag 1.
        for (int i = 1; i <= 16; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("name", "商品" + i);
            item.addProperty("cost", 10 + i);
            item.addProperty("tag", 1 + i % 4);
            item.addProperty("creator", 1);
            item.addProperty("family", 1);
            server.store.insert("time_shop", item);
        }
        MainActivity main = loginAsParent();
        click(main, R.id.fl_time_mall);
        final Activity mall = follow();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the adapter holds all 20 items and at least one row has been laid
                // out.
                return list(mall).getCount() == 20 && list(mall).getChildCount() > 0;
            }
        });
        // Fewer child views than items shows that the list scrolls and recycles its row views.
        assertTrue(list(mall).getChildCount() < 20);
        return mall;
    }

    /** Scrolls the list on, a row at a time as a finger does, until the row's view shows another item. */
    private void scrollRowOff(Activity mall, View row) {
        // getPositionForView gives the adapter position the view now shows, or a negative value if
        // it is off the list, and <= 0 covers both cases. The loop stops once the view shows a
        // later item, or after 10 rows so a stuck list fails the assertion instead of looping.
        for (int i = 0; i < 10 && list(mall).getPositionForView(row) <= 0; i++) {
            list(mall).scrollListBy(row.getHeight());
            idle();
        }
        assertTrue(list(mall).getPositionForView(row) > 0);
    }

    private static ListView list(Activity mall) {
        return mall.findViewById(R.id.lv_time_shop_list);
    }

    /** The texts of each shown item row. */
    private static List<List<String>> items(Activity mall) {
        List<List<String>> out = new ArrayList<>();
        // Only laid-out child views are read, so this returns the visible rows, not every adapter
        // item.
        for (int i = 0; i < list(mall).getChildCount(); i++) {
            out.add(texts(list(mall).getChildAt(i)));
        }
        return out;
    }

    private void waitForItems(final Activity mall, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(mall).getChildCount() == count;
            }
        });
    }

    private JsonObject itemNamed(String name) {
        List<JsonObject> found = server.store.where("time_shop", "name", name);
        // Returns the first match, or null when no stored item has that name.
        return found.isEmpty() ? null : found.get(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The tag slot (fl_item_tagN) whose name is shown. */
    private static View tag(Activity add, String name) {
        ViewGroup grid = add.findViewById(R.id.ll_timeshop_tag_list);
        int[][] slots = {{R.id.fl_item_tag1, R.id.tv_tag1_name}, {R.id.fl_item_tag2, R.id.tv_tag2_name},
                {R.id.fl_item_tag3, R.id.tv_tag3_name}};
        // Each grid child holds up to three slots. Only visible slots can match, and the method
        // returns null when none does, which is what waitForTag polls on.
        for (int i = 0; i < grid.getChildCount(); i++) {
            for (int[] slot : slots) {
                View item = grid.getChildAt(i).findViewById(slot[0]);
                if (item.getVisibility() == View.VISIBLE
                        && name.equals(((TextView) item.findViewById(slot[1])).getText().toString())) {
                    return item;
                }
            }
        }
        return null;
    }

    private static ImageView tagIcon(Activity add, String name) {
        ViewGroup slot = (ViewGroup) tag(add, name);
        // The icon is the first child of the slot's first child, so this depends on that nesting
        // in the slot layout.
        return (ImageView) ((ViewGroup) slot.getChildAt(0)).getChildAt(0);
    }

    private void waitForTag(final Activity add, final String name) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tag(add, name) != null;
            }
        });
    }
}
