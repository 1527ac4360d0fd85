/*
 * Drives the parent app's task-list and housework screens end to end against the test server from
 * AppHarness. Each test logs in, moves to a screen by clicks, and polls with waitFor until
 * network-driven content is drawn before it asserts. Both the rendered texts and the rows stored
 * in the server's houseworks table are checked. Tasks and housework share that one table, so
 * houseworkNamed serves both halves. The helpers at the end find views by shown text: textView
 * walks the visible tree, row and tab climb to a clickable ancestor, and currentList picks the
 * ListView the task pager shows.
 */
package com.gc.gamemonitor.parent.jobs;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.AppHarness;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.HouseworkInfoList;
import com.gc.gamemonitor.parent.domain.OneUserTaskBean;
import com.gc.gamemonitor.parent.ui.activities.AddHouseworkActivity;
import com.gc.gamemonitor.parent.ui.activities.AddTaskActivity;
import com.gc.gamemonitor.parent.ui.activities.HouseworkActivity;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.TaskListActivity;
import com.gc.gamemonitor.parent.ui.activities.UserInfoActivity;
import com.gc.gamemonitor.parent.ui.adapter.AssignDeviceAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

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

/** Jobs 31-36: a child's task list, adding and editing tasks; the housework list, adding and editing housework. */
public class TaskJobsTest extends AppHarness {

    /**
     * checkedId is reached through the class, so it is static and a pick made in one test would
     * carry into the next in the same JVM; clearing it keeps every dialog check below independent.
     */
    @Before
    public void freshChoice() {
        // A new app process starts with no child picked in the choose-a-child dialog.
        AssignDeviceAdapter.checkedId.clear();
    }

    // ---- tasks ----

    @Test
    public void taskListShowsOneTabPerTypeAndSwitchesChild() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_task_list);
        final Activity list = follow();
        assertEquals(TaskListActivity.class, list.getClass());
        // title, tabs and page read views filled asynchronously, so the test first waits until a
        // page exists and the first tab lists a known task.
        waitForPage(list, "叠衣服");
        assertEquals("小明的任务列表", title(list));
        assertEquals(Arrays.asList("家务劳动", "学习任务", "运动锻炼"), tabs(list));
        assertEquals(Arrays.asList("叠衣服", "10min"), page(list));

        // textView finds the tab label inside the pager strip; clicking it changes the current
        // item, and page() follows through currentList.
        click(textView(list.findViewById(R.id.pst_pager_indicator), "学习任务"));
        assertEquals(Arrays.asList("口算练习", "20min"), page(list));

        // Confirming the picker with nothing checked must be refused with a toast; freshChoice
        // guarantees no earlier pick is still checked.
        click(list, R.id.ll_task_user_name);
        clearToasts();
        click(list, R.id.tv_ok);
        assertEquals("请选择孩子", waitForToast());
        // row climbs from the child's name to its fl_item container, which is the view that takes
        // the click.
        click(row(list, "小红", R.id.fl_item));
        click(list, R.id.tv_ok);
        // Switching child reloads the tabs asynchronously, so the test polls for the other child's
        // two types instead of asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs(list).equals(Arrays.asList("家务劳动", "课外阅读"));
            }
        });
        assertEquals("小红的任务列表", title(list));
        assertTrue(page(list).contains("读绘本"));
    }

    @Test
    public void taskListOpensFromChildDetailAndFromToolsTab() {
        MainActivity main = loginAsParent();
        // The home carousel on the second child, then that child's detail page.
        final ViewPager children = main.findViewById(R.id.vp_children);
        // The carousel adapter arrives with the children; waiting for exactly two pages makes sure
        // both are in before the carousel is moved right.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return children.getAdapter() != null && children.getAdapter().getCount() == 2;
            }
        });
        // Moving right and opening the detail selects the second child, which the later title
        // check confirms.
        click(main, R.id.v_vp_right_child);
        click(main, R.id.tv_view_childinfo);
        Activity detail = follow();
        assertEquals(UserInfoActivity.class, detail.getClass());
        click(detail, R.id.fl_task_list);
        Activity childList = follow();
        waitForPage(childList, "收拾玩具");
        assertEquals("小红的任务列表", title(childList));
        assertEquals(Arrays.asList("家务劳动", "课外阅读"), tabs(childList));

        // Reached from the tools tab, the list shows the first child again, so the two entry
        // points are told apart by the titles.
        click(main, R.id.fl_tab_common_tools_pager);
        click(page(main, R.id.fl_my_qrcode).findViewById(R.id.fl_task_list));
        Activity list = follow();
        waitForPage(list, "叠衣服");
        assertEquals("小明的任务列表", title(list));
    }

    @Test
    public void createdTaskShowsUnderItsType() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_task_list);
        Activity list = follow();
        waitForPage(list, "叠衣服");
        click(list, R.id.iv_add_housework);
        // followForResult keeps the list as the caller, so returnResult below can hand the add
        // screen's result back to it.
        final Activity add = followForResult(list);
        assertEquals(AddTaskActivity.class, add.getClass());
        type(add, R.id.et_housework_name, "擦桌子");
        // The counter shows typed length over the limit: three characters against 15.
        assertEquals("3/15", ((TextView) add.findViewById(R.id.tv_housework_name_wordcount)).getText().toString());
        slideToEnd(add);
        assertEquals("60min", ((TextView) add.findViewById(R.id.tv_select_time_handle)).getText().toString());
        // The type rows must be drawn before row() can find one to click.
        waitForRow(add, "学习任务");
        click(row(add, "学习任务", R.id.fl_item));
        clearToasts();
        click(add, R.id.tv_finish_add_task);
        assertEquals("创建任务成功", waitForToast());
        // A successful create closes the add screen on its own.
        assertTrue(add.isFinishing());

        returnResult(list, add);
        click(textView(list.findViewById(R.id.pst_pager_indicator), "学习任务"));
        waitForPage(list, "擦桌子");
        // The new task lands after the tab's existing one and keeps the 60 minutes set by
        // slideToEnd.
        assertEquals(Arrays.asList("口算练习", "20min", "擦桌子", "60min"), page(list));
        JsonObject task = houseworkNamed("擦桌子");
        // Choosing the second type stores group_type 2, and the list's child gives child 2.
        assertEquals(2, task.get("group_type").getAsLong());
        assertEquals(2, task.get("child").getAsLong());
    }

    @Test
    public void addTaskRefusesEmptyNameZeroMinutesNoTypeAndDuplicateName() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_task_list);
        Activity list = follow();
        waitForPage(list, "叠衣服");
        click(list, R.id.iv_add_housework);
        Activity add = followForResult(list);
        waitForRow(add, "家务劳动");

        // Checks run in a fixed order, so each step fixes only the first failing input: empty
        // name, then zero minutes, then no type, then a duplicate name.
        clearToasts();
        click(add, R.id.tv_finish_add_task);
        assertEquals("任务名称不能为空", waitForToast());
        type(add, R.id.et_housework_name, "叠衣服");
        clearToasts();
        click(add, R.id.tv_finish_add_task);
        assertEquals("时间必须大于0分钟", waitForToast());
        slideToEnd(add);
        clearToasts();
        click(add, R.id.tv_finish_add_task);
        assertEquals("请选择任务类型", waitForToast());
        // A second tap on the chosen type takes the choice back.
        click(row(add, "家务劳动", R.id.fl_item));
        click(row(add, "家务劳动", R.id.fl_item));
        clearToasts();
        click(add, R.id.tv_finish_add_task);
        assertEquals("请选择任务类型", waitForToast());

        // Re-picking the type leaves only the name at fault, since it matches an existing task.
        click(row(add, "家务劳动", R.id.fl_item));
        clearToasts();
        click(add, R.id.tv_finish_add_task);
        assertEquals("任务名称不能重复", waitForToast());
        // A refused duplicate must neither close the screen nor reach the server; the store count
        // shows no second row was written.
        assertFalse(add.isFinishing());
        assertEquals(1, server.store.where("houseworks", "name", "叠衣服").size());
    }

    @Test
    public void addingATaskNeedsAChildInTheFamily() {
        login("wang", "wang2024");
        // The home page opens the list with no child named; this family has no children.
        Activity list = launch(TaskListActivity.class);
        // The tap is made only after the list has asked the server for family 5's members, so it
        // meets the empty family.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.contains("GET /family/family-list/5/");
            }
        });
        clearToasts();
        click(list, R.id.iv_add_housework);
        assertEquals("请选择孩子", waitForToast());
        // With no child the title stays generic instead of naming one.
        assertEquals("任务列表", title(list));
    }

    @Test
    public void editTasksRenameChangeMinutesAndDelete() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_task_list);
        final Activity list = follow();
        waitForPage(list, "叠衣服");

        // The edit button flips its label in edit mode; tapping it again later saves the changes.
        click(list, R.id.tv_edit_housework);
        assertEquals("完成", ((TextView) list.findViewById(R.id.tv_edit_housework)).getText().toString());
        ListView rows = currentList(list);
        // rename commits by taking focus away from the field, which the screen treats as the end
        // of editing.
        rename(list, rows.getChildAt(0), "叠被子");
        // The rename reaches the adapter after the server call, so the first item's name is
        // polled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "叠被子".equals(((OneUserTaskBean) currentList(list).getAdapter().getItem(0)).name);
            }
        });
        assertNotNull(houseworkNamed("叠被子"));
        View row = currentList(list).getChildAt(0);
        // Picking the row redraws the list: it keeps the new name.
        click(row.findViewById(R.id.ll_item_edit_mode));
        assertEquals("叠被子", ((TextView) row.findViewById(R.id.tv_housework_name_edit)).getText().toString());
        // Two taps up and one down from the stored 10 minutes give 10 + 2 - 1 = 11.
        click(row.findViewById(R.id.iv_btn_add_time));
        click(row.findViewById(R.id.iv_btn_add_time));
        click(row.findViewById(R.id.iv_btn_reduce_time));
        assertEquals("11", ((TextView) row.findViewById(R.id.tv_housework_time_edit)).getText().toString());
        // Holding the current adapter lets the wait below see that saving replaced the pages, not
        // that it edited the shown one.
        final Object shownAdapter = ((ViewPager) list.findViewById(R.id.vp_label_task_list)).getAdapter();
        clearToasts();
        click(list, R.id.tv_edit_housework);
        assertEquals("修改时间成功", waitForToast());
        // the list is reloaded into new pages
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) list.findViewById(R.id.vp_label_task_list)).getAdapter() != shownAdapter;
            }
        });
        waitForPage(list, "叠被子");
        assertEquals(Arrays.asList("叠被子", "11min"), page(list));
        // The saved minutes reach the store as earn_time.
        assertEquals(11, houseworkNamed("叠被子").get("earn_time").getAsInt());

        // A second round on the reloaded list: pick the task and delete it.
        click(list, R.id.tv_edit_housework);
        click(currentList(list).getChildAt(0).findViewById(R.id.ll_item_edit_mode));
        clearToasts();
        // The delete acts on the row picked in edit mode.
        click(list, R.id.iv_delete_housework);
        assertEquals("删除成功", waitForToast());
        // Deleting the only task of its type removes that type's tab, leaving the other two.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs(list).equals(Arrays.asList("学习任务", "运动锻炼"));
            }
        });
        assertNull(houseworkNamed("叠被子"));
        clearToasts();
        // With nothing changed, the final tap only leaves edit mode, with a toast of its own.
        click(list, R.id.tv_edit_housework);
        assertEquals("编辑完成", waitForToast());
    }

    // ---- housework ----

    @Test
    public void houseworkListShowsAllChildrenTabAndAddedChildTabs() {
        // 小红 starts with no housework of her own, so she has no tab yet.
        for (JsonObject row : server.store.where("houseworks", "child", 3L)) {
            // Each of child 3's rows is removed by id before the screen opens, so nothing links
            // that child to a tab.
            server.store.delete("houseworks", row.get("id").getAsLong());
        }
        final Activity housework = openHousework();
        // The screen opens on the all-children tab, which lists two rows; the add-child tab always
        // sits second.
        assertEquals(Arrays.asList("洗碗", "10min", "扫地", "15min"), rows(housework, R.id.lv_housework_list));
        assertEquals(Arrays.asList("全部孩子", "添加孩子", "小明"), texts(housework.findViewById(R.id.ll_tabs)));

        click(tab(housework, "小明"));
        // rows returns name and minutes per row, so eight texts mean four housework rows.
        assertEquals(Arrays.asList("整理书包", "5min", "叠衣服", "10min", "口算练习", "20min", "跳绳200下", "15min"),
                rows(housework, R.id.lv_housework_list));

        // The add-child button only shows the picker list; tv_finish_add_user applies the checks
        // as tabs.
        click(housework, R.id.ll_add_user);
        assertEquals(View.VISIBLE, housework.findViewById(R.id.lv_add_user_list).getVisibility());
        waitForRow(housework, "小红");
        click(listRow((ListView) housework.findViewById(R.id.lv_add_user_list), "小红"));
        click(housework, R.id.tv_finish_add_user);
        assertEquals(Arrays.asList("全部孩子", "添加孩子", "小明", "小红"), texts(housework.findViewById(R.id.ll_tabs)));

        // unchecking 小明 takes his tab away (not his housework); checked again, it comes back
        int hisHousework = server.store.where("houseworks", "child", 2L).size();
        // The picker toggles: tapping a checked child unchecks it.
        click(listRow((ListView) housework.findViewById(R.id.lv_add_user_list), "小明"));
        click(housework, R.id.tv_finish_add_user);
        assertEquals(Arrays.asList("全部孩子", "添加孩子", "小红"), texts(housework.findViewById(R.id.ll_tabs)));
        click(tab(housework, "小红"));
        // A child's tab with no rows shows the empty view instead of the list.
        assertEquals(View.VISIBLE, housework.findViewById(R.id.ll_no_housework).getVisibility());
        click(housework, R.id.ll_add_user);
        click(listRow((ListView) housework.findViewById(R.id.lv_add_user_list), "小明"));
        click(housework, R.id.tv_finish_add_user);
        // A child checked again is appended after the tabs already shown, not put back in its old
        // place.
        assertEquals(Arrays.asList("全部孩子", "添加孩子", "小红", "小明"), texts(housework.findViewById(R.id.ll_tabs)));
        click(tab(housework, "小明"));
        assertEquals(8, rows(housework, R.id.lv_housework_list).size());
        // Taking the tab away left the store untouched, so the same count of rows for child 2
        // remains.
        assertEquals(hisHousework, server.store.where("houseworks", "child", 2L).size());
    }

    @Test
    public void addChildTabUsedBeforeTheChildrenAreIn() {
        MainActivity main = loginAsParent();
        // Waiting for the second child on the home page makes sure the first family load has
        // passed before the failure is set up.
        waitForRow(main, "小红");
        // From here every request for family 1's members answers 500 with the message the toast
        // must show.
        server.answers.put("GET /family/family-list/1/", StandInServer.error(500, "服务器错误"));
        clearToasts();
        click(main, R.id.fl_tab_my_pager);
        click(page(main, R.id.ll_housework_list).findViewById(R.id.ll_housework_list));
        Activity housework = follow();
        assertEquals("服务器错误", waitForToast());
        // Applying the picker while the children failed to load adds no child tab.
        click(housework, R.id.ll_add_user);
        click(housework, R.id.tv_finish_add_user);
        assertEquals(Arrays.asList("全部孩子", "添加孩子"), texts(housework.findViewById(R.id.ll_tabs)));
        // Two failed requests are counted before the server is allowed to answer normally.
        waitForChildLists(2);

        // tapped twice before the children come, the tab still gives each child one tab
        server.answers.clear();
        // The two taps are made with performClick back to back, so both requests go out before
        // either answer is handled.
        housework.findViewById(R.id.ll_add_user).performClick();
        housework.findViewById(R.id.ll_add_user).performClick();
        // The two taps take the count from 2 to 4.
        waitForChildLists(4);
        // settle gives both answers time to be applied before the tabs are read.
        settle(500);
        // Despite two answers, each child gets exactly one tab.
        assertEquals(Arrays.asList("全部孩子", "添加孩子", "小明", "小红"), texts(housework.findViewById(R.id.ll_tabs)));
    }

    @Test
    public void createHouseworkForAllChildrenAndForOneChild() {
        final Activity housework = openHousework();
        click(housework, R.id.iv_add_housework);
        Activity add = followForResult(housework);
        assertEquals(AddHouseworkActivity.class, add.getClass());
        clearToasts();
        // The add-housework screen finishes through tv_finish_add_user, not the task screen's
        // button.
        click(add, R.id.tv_finish_add_user);
        assertEquals("家务名称不能为空", waitForToast());
        type(add, R.id.et_housework_name, "拖地");
        clearToasts();
        click(add, R.id.tv_finish_add_user);
        assertEquals("时间必须大于0分钟", waitForToast());
        slideToEnd(add);
        clearToasts();
        click(add, R.id.tv_finish_add_user);
        assertEquals("创建家务成功", waitForToast());
        returnResult(housework, add);
        waitForRow(housework, "拖地");
        // Created from the all-children tab, the row is stored with group_type AL.
        assertEquals("AL", houseworkNamed("拖地").get("group_type").getAsString());

        click(tab(housework, "小红"));
        click(housework, R.id.iv_add_housework);
        add = followForResult(housework);
        type(add, R.id.et_housework_name, "喂鱼");
        slideToEnd(add);
        clearToasts();
        click(add, R.id.tv_finish_add_user);
        assertEquals("创建家务成功", waitForToast());
        returnResult(housework, add);
        waitForRow(housework, "喂鱼");
        // Created from a child's tab, the new row is listed last under that child at 60 minutes.
        assertEquals(Arrays.asList("浇花", "5min", "收拾玩具", "10min", "读绘本", "15min", "喂鱼", "60min"),
                rows(housework, R.id.lv_housework_list));
        JsonObject created = houseworkNamed("喂鱼");
        // From a child's tab the type is PT and the row is bound to that child, here 3.
        assertEquals("PT", created.get("group_type").getAsString());
        assertEquals(3, created.get("child").getAsLong());
    }

    @Test
    public void editHouseworkRenameChangeMinutesAndDelete() {
        final Activity housework = openHousework();
        click(housework, R.id.tv_edit_housework);
        final ListView list = housework.findViewById(R.id.lv_housework_list);
        rename(housework, list.getChildAt(0), "洗碗筷");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "洗碗筷".equals(((HouseworkInfoList.HouseworkInfoBean) list.getAdapter().getItem(0)).name);
            }
        });
        assertNotNull(houseworkNamed("洗碗筷"));
        View row = list.getChildAt(0);
        click(row.findViewById(R.id.ll_item_edit_mode));
        assertEquals("洗碗筷", ((TextView) row.findViewById(R.id.tv_housework_name_edit)).getText().toString());
        // One tap up from the stored 10 minutes gives 11, checked after saving.
        click(row.findViewById(R.id.iv_btn_add_time));
        clearToasts();
        click(housework, R.id.tv_edit_housework);
        assertEquals("修改时间成功", waitForToast());
        waitForRow(housework, "洗碗筷");
        assertEquals(Arrays.asList("洗碗筷", "11min", "扫地", "15min"), rows(housework, R.id.lv_housework_list));

        click(housework, R.id.tv_edit_housework);
        // list is the same ListView found before; the second row is picked for deletion.
        click(list.getChildAt(1).findViewById(R.id.ll_item_edit_mode));
        clearToasts();
        click(housework, R.id.iv_delete_housework);
        assertEquals("删除成功", waitForToast());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the store and the screen must drop the row, so the wait covers both.
                return houseworkNamed("扫地") == null && !rows(housework, R.id.lv_housework_list).contains("扫地");
            }
        });
        // Of the two rows one is left in the list.
        assertEquals(1, ((ListView) housework.findViewById(R.id.lv_housework_list)).getChildCount());
    }

    // ---- helpers ----

    private Activity openHousework() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_tab_my_pager);
        click(page(main, R.id.ll_housework_list).findViewById(R.id.ll_housework_list));
        final Activity housework = follow();
        assertEquals(HouseworkActivity.class, housework.getClass());
        // Both a row of the all-children tab and a child tab must be drawn before tests use the
        // screen.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(housework, R.id.lv_housework_list).contains("洗碗")
                        && texts(housework.findViewById(R.id.ll_tabs)).contains("小明");
            }
        });
        return housework;
    }

    /** Waits until the server has answered this many requests for the family's members. */
    private void waitForChildLists(final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must equal the target exactly, so a request beyond it keeps the
                // condition false.
                return Collections.frequency(server.requests, "GET /family/family-list/1/") == count;
            }
        });
    }

    private JsonObject houseworkNamed(String name) {
        List<JsonObject> found = server.store.where("houseworks", "name", name);
        // Returns the first stored row with that name, or null when none; the delete checks rely
        // on that null.
        return found.isEmpty() ? null : found.get(0);
    }

    /** Types a new name into an edit-mode row, then touches the screen elsewhere, which ends the editing. */
    private void rename(Activity activity, View row, String name) {
        EditText field = row.findViewById(R.id.tv_housework_name_edit);
        // The field must hold focus first, or the touch elsewhere would have no focus to take
        // away.
        assertTrue(field.requestFocus());
        field.setText(name);
        // The touch goes to the first child of the content frame, the root of the activity's own
        // layout.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The press lands 5 px in from the left and bottom edges of that root.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, root.getHeight() - 5, 0);
        root.dispatchTouchEvent(down);
        // Cancelling closes the gesture so the press never becomes a click.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, root.getHeight() - 5, 0);
        root.dispatchTouchEvent(cancel);
        // idle lets the work the focus change posted run before the caller checks results.
        idle();
    }

    /** Drags the minutes handle of an add screen to the end of its track (60 min). */
    private void slideToEnd(Activity add) {
        // Dragging twice the bar's width overshoots, and the handle stops at the end, which the
        // tests read as 60min.
        drag(add.findViewById(R.id.tv_select_time_handle), add.findViewById(R.id.v_total_time_bar).getWidth() * 2);
    }

    private static String title(Activity list) {
        return ((TextView) list.findViewById(R.id.tv_task_title)).getText().toString();
    }

    private static List<String> tabs(Activity list) {
        return texts(list.findViewById(R.id.pst_pager_indicator));
    }

    /** The list of the task page the pager shows. */
    private static ListView currentList(Activity list) {
        ViewPager pager = list.findViewById(R.id.vp_label_task_list);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A page counts as shown when its left edge equals current index times pager width:
            // index 1 on a 720 px pager selects the page at left 720.
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (ListView) child;
            }
        }
        // Also reached before the pager has laid out a page at the shown position.
        throw new AssertionError("no page shown");
    }

    private static List<String> page(Activity list) {
        return texts(currentList(list));
    }

    private void waitForPage(final Activity list, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The child-count guard stops page() from reaching currentList while the pager is
                // empty, where it would throw.
                return ((ViewPager) list.findViewById(R.id.vp_label_task_list)).getChildCount() > 0
                        && page(list).contains(text);
            }
        });
    }

    private static List<String> rows(Activity activity, int listId) {
        return texts(activity.findViewById(listId));
    }

    private void waitForRow(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searching from the decor view covers every visible view of the activity's
                // window.
                return textView(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    /** The shown text view with this text (null: none). */
    private static TextView textView(View root, String text) {
        // Hidden or gone subtrees are skipped, so text held by an invisible view never matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        // The search is depth-first in child order and returns the first match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clickable row (the ancestor with this id) that shows the text. */
    private static View row(Activity activity, String text, int rowId) {
        View view = textView(activity.getWindow().getDecorView(), text);
        // Parents are climbed until one carries the row id; with no matching text view, the loop
        // starts at null.
        while (view != null && view.getId() != rowId) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("no row shows " + text);
        }
        return view;
    }

    /** The housework screen's tab named so. */
    private static View tab(Activity housework, String name) {
        // The label's parent is the tab itself, which takes the click.
        return (View) textView(housework.findViewById(R.id.ll_tabs), name).getParent();
    }

    /** The row of a list that shows the text. */
    private static View listRow(ListView list, String text) {
        // Only rows the ListView has attached are searched, so rows scrolled out of view are not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textView(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
