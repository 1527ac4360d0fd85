/*
 * Drives the support screens reached from the parent's my tab (game library, missing-game reports,
 * feedback, system messages, contact), checking the screens against the server.store tables and
 * the server.requests log. Paging is verified by counting requests for one path, so the number of
 * page loads is asserted as well as the rows. Native graphics mode lets Bitmap.compress produce
 * real JPEG bytes, which writeJpeg uses to feed the picture tests and assertJpeg checks on the
 * uploaded files. answerPermissions replaces the system's permission dialog by calling the
 * activity's result callback itself.
 */
package com.gc.gamemonitor.parent.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.PickPhotoActivity;
import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.gc.gamemonitor.parent.AppHarness;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.AddLackGameActivity;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 50-54: game library, missing-game reports, feedback, system messages, contact us. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportJobsTest extends AppHarness {

    @Test
    public void browseAndSearchGameLibrary() throws Exception {
        // Forty added games plus the seeded ones make the 64 asserted below.
        for (int i = 0; i < 40; i++) {
            JsonObject game = new JsonObject();
            game.addProperty("name", "游戏" + i);
            game.addProperty("game_type", "休闲");
            game.addProperty("logo_path", "/media/seed/game1.png");
            server.store.insert("games", game);
        }
        MainActivity main = loginAsParent();
        Activity library = openFromMyTab(main, R.id.ll_gamelibrary_info);
        ListView list = (ListView) library.findViewById(R.id.lv_game_library_list);
        // The first load shows 20 rows, starting with a seeded game.
        waitForRows(list, 20);
        assertEquals("方块大冒险", rowTexts(list).get(0));
        // flung to the end, the 64 games show once each, in the server's order
        flingToEnd(list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((TextView) rowAt(list, i).findViewById(R.id.tv_game_name)).getText().toString());
        }
        List<String> expected = new ArrayList<>();
        for (JsonObject game : server.store.table("games")) {
            expected.add(game.get("name").getAsString());
        }
        // 64 games at 20 per page is three full pages and one of 4, hence exactly four GET
        // /game-list/ requests and no repeated or skipped page.
        assertEquals(64, expected.size());
        assertEquals(expected, shown);
        assertEquals("音乐播放器", shown.get(23));
        assertEquals(4, Collections.frequency(server.requests, "GET /game-list/"));

        EditText search = (EditText) library.findViewById(R.id.et_search_keyword);
        // The search runs on the keyboard's search action, not on each change of the text.
        search.setText("乐园");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(list, 2);
        assertEquals(Arrays.asList("消消乐园", "恐龙乐园"), rowTexts(list));

        // pulling down drops the search
        pullToRefresh((SwipeRefreshLayout) library.findViewById(R.id.srl_refresh));
        // The refresh loads the first page of 20 again and empties the search box.
        waitForRows(list, 20);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void gameLibrarySearchedAtTheEndOfTheList() throws Exception {
        MainActivity main = loginAsParent();
        Activity library = openFromMyTab(main, R.id.ll_gamelibrary_info);
        ListView list = (ListView) library.findViewById(R.id.lv_game_library_list);
        waitForRows(list, 20);
        flingToEnd(list);
        // Only the 24 seeded games: one page of 20 and one of 4.
        assertEquals(24, list.getAdapter().getCount());
        // at the end of the list a search is sent; the list lays out again (the keyboard goes)
        // before the server answers
        int asked = Collections.frequency(server.requests, "GET /game-list/");
        EditText search = (EditText) library.findViewById(R.id.et_search_keyword);
        // The search, a setSelection to the last row (index 23) and idle run while this test holds
        // the server.store lock.
        synchronized (server.store) {
            search.setText("乐园");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            list.setSelection(23);
            idle();
        }
        waitForRows(list, 2);
        flingToEnd(list);
        assertEquals(Arrays.asList("消消乐园", "恐龙乐园"), rowTexts(list));
        // Exactly one more request, the search itself; the relayout at the end of the old list
        // loaded no further page.
        assertEquals(asked + 1, Collections.frequency(server.requests, "GET /game-list/"));
    }

    @Test
    public void reportMissingGameWithPictureFromGallery() throws Exception {
        // The test throws Exception because writeJpeg can fail.
        AddLackGameActivity report = openMissingGameReport();
        click(report, R.id.ll_upload_pic);
        click(report, R.id.ll_upload_avatar_from_album);
        answerPermissions(report, true);

        // the picker the stand-in starts asks the system for an image; the gallery hands one back
        Activity picker = follow();
        // The picker started by the album row asks the system for content with ACTION_GET_CONTENT.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content URI is backed by a real JPEG file, so decoding it succeeds.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(writeJpeg(new File(app.getCacheDir(), "gallery.jpg"))));
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // Handing the result back finishes the picker and shows the preview on the report.
        assertTrue(picker.isFinishing());
        assertEquals(View.VISIBLE, report.findViewById(R.id.iv_preview_pic).getVisibility());

        clearToasts();
        click(report, R.id.tv_commit);
        assertEquals("提交成功", waitForToast());
        assertTrue(report.isFinishing());
        JsonObject advice = last("game_advices");
        // No name was typed, so game_name is stored empty; the picture is found in
        // server.store.files under the game_image key.
        assertEquals("", advice.get("game_name").getAsString());
        assertJpeg(server.store.files.get(advice.get("game_image").getAsString()));
    }

    @Test
    public void reportMissingGameWithNameAndCameraPicture() throws Exception {
        // the phone has a camera app
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registering an activity for ACTION_IMAGE_CAPTURE in the default category lets the app
        // find a camera.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);

        MainActivity main = loginAsParent();
        Activity library = openFromMyTab(main, R.id.ll_gamelibrary_info);
        click(library, R.id.ll_feedback);
        AddLackGameActivity report = (AddLackGameActivity) follow();
        type(report, R.id.et_game_name, "积木城堡");
        click(report, R.id.ll_upload_pic);
        click(report, R.id.ll_upload_avatar_from_camera);
        answerPermissions(report, true);

        // the camera app writes its photo where it was asked to and answers OK
        Intent shoot = shadowOf(report).getNextStartedActivityForResult().intent;
        // Opening and closing the output URI creates the file there; the JPEG is then written at
        // RxGalleryFinalApi.fileImagePath.
        app.getContentResolver().openOutputStream((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).close();
        writeJpeg(RxGalleryFinalApi.fileImagePath);
        // The camera answers OK with no data, as it was given EXTRA_OUTPUT.
        shadowOf(report).receiveResult(shoot, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, report.findViewById(R.id.iv_preview_pic).getVisibility());

        clearToasts();
        click(report, R.id.tv_commit);
        assertEquals("提交成功", waitForToast());
        JsonObject advice = last("game_advices");
        assertEquals("积木城堡", advice.get("game_name").getAsString());
        assertJpeg(server.store.files.get(advice.get("game_image").getAsString()));
    }

    @Test
    public void reportMissingGameRefusals() throws Exception {
        AddLackGameActivity report = openMissingGameReport();
        // Row count before any submit; none of the refusals may add a report.
        int advices = server.store.table("game_advices").size();
        clearToasts();
        click(report, R.id.tv_commit);
        // The empty-report toast is read at once, without waiting for it.
        assertEquals("游戏名称或者图片至少填一项", ShadowToast.getTextOfLatestToast());

        // permissions refused: the help dialog names them
        click(report, R.id.ll_upload_pic);
        click(report, R.id.ll_upload_avatar_from_camera);
        // Denying every requested permission opens the help dialog naming camera and storage.
        answerPermissions(report, false);
        Dialog helpDialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(helpDialog.getWindow().getDecorView()).contains(
                "当前操作缺少\"相机\"、\"读写存储\"权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。"));
        helpDialog.dismiss();

        // granted, but no camera app on the phone
        clearToasts();
        click(report, R.id.ll_upload_pic);
        click(report, R.id.ll_upload_avatar_from_camera);
        answerPermissions(report, true);
        // No camera is registered in this test, so the granted request finds none.
        assertEquals("该设备没有相机", ShadowToast.getTextOfLatestToast());

        // a picked file that is no image
        click(report, R.id.ll_upload_pic);
        click(report, R.id.ll_upload_avatar_from_album);
        // Permissions were granted above, so the album row starts the picker without asking again.
        Activity picker = follow();
        File notImage = new File(app.getCacheDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(notImage);
        out.write("not a picture".getBytes("UTF-8"));
        out.close();
        clearToasts();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
        idle();
        // A text file is rejected with a toast and the preview stays hidden.
        assertEquals("请选择图片文件", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, report.findViewById(R.id.iv_preview_pic).getVisibility());
        assertEquals(advices, server.store.table("game_advices").size());
    }

    @Test
    public void reportMissingGamePermissionAnsweredToTheTurnedScreen() {
        AddLackGameActivity report = openMissingGameReport();
        click(report, R.id.ll_upload_pic);
        click(report, R.id.ll_upload_avatar_from_album);
        // The grant is delivered through grantToTurnedScreen; the activity returned is again a
        // report screen, and the picker still starts.
        Activity turned = grantToTurnedScreen(report);
        assertEquals(AddLackGameActivity.class, turned.getClass());
        assertEquals(PickPhotoActivity.class.getName(), nextStarted());
    }

    @Test
    public void sendFeedback() {
        MainActivity main = loginAsParent();
        Activity help = openFromMyTab(main, R.id.ll_help_and_feedback);
        click(help, R.id.fl_advice);
        Activity advice = follow();
        clearToasts();
        click(advice, R.id.fl_commit);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        type(advice, R.id.et_advice, "希望可以按周查看孩子的游戏时长");
        // The typed text is 15 characters, so the counter reads 15/50.
        assertEquals("15/50", ((TextView) advice.findViewById(R.id.tv_advice_wordcount)).getText().toString());
        clearToasts();
        click(advice, R.id.fl_commit);
        assertEquals("提交成功", waitForToast());
        assertTrue(advice.isFinishing());
        assertEquals("希望可以按周查看孩子的游戏时长", last("user_advices").get("comment").getAsString());
    }

    @Test
    public void feedbackIsCutAtFiftyCharacters() {
        MainActivity main = loginAsParent();
        Activity help = openFromMyTab(main, R.id.ll_help_and_feedback);
        click(help, R.id.fl_advice);
        Activity advice = follow();
        StringBuilder text = new StringBuilder();
        // Six runs of ten characters make 60, above the limit.
        for (int i = 0; i < 6; i++) {
            text.append("一二三四五六七八九十");
        }
        type(advice, R.id.et_advice, text.toString());
        assertEquals("50/50", ((TextView) advice.findViewById(R.id.tv_advice_wordcount)).getText().toString());
        // The field keeps the first 50 characters and the counter shows 50/50.
        assertEquals(text.substring(0, 50), ((EditText) advice.findViewById(R.id.et_advice)).getText().toString());
    }

    @Test
    public void readSystemMessages() {
        MainActivity main = loginAsParent();
        Activity messages = openFromMyTab(main, R.id.ll_system_msg);
        ListView list = (ListView) messages.findViewById(R.id.lv_msg);
        // Two answered reports are seeded; each row's texts are time, type, content and reply.
        waitForRows(list, 2);
        // only answered reports
        assertEquals(Arrays.asList("2025-03-05 19:00:00", "游戏缺失建议", "游戏名字：恐龙乐园", "回复：已加入游戏库，可以管控了。"),
                texts(list.getChildAt(0)));
        assertEquals("游戏名字：画画小屋", texts(list.getChildAt(1)).get(2));
        // the reports' pictures arrive
        waitForPictures(list);

        // fl_handle switches the list; the wait is on its GET /advice/useradvices/ request before
        // the rows are checked.
        click(messages, R.id.fl_handle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.contains("GET /advice/useradvices/");
            }
        });
        waitForRows(list, 2);
        assertEquals(Arrays.asList("2025-03-02 21:15:00", "意见反馈", "希望能按星期批量设置休闲时间段", "回复：已支持，在时间段设置里可以同时勾选多天。"),
                texts(list.getChildAt(0)));
        assertEquals("消息太多时希望能分页加载", texts(list.getChildAt(1)).get(2));
    }

    @Test
    public void systemMessagesPageAndRefresh() throws Exception {
        // 41 added plus the two seeded answered reports make 43 rows.
        addAnsweredReports(41);
        MainActivity main = loginAsParent();
        Activity messages = openFromMyTab(main, R.id.ll_system_msg);
        final ListView list = (ListView) messages.findViewById(R.id.lv_msg);
        waitForRows(list, 20);
        // flung to the end, the 43 answered reports show once each, in the server's order
        assertEveryReportShownOnce(list, 41);
        // 43 rows at 20 per page is 20, 20 and 3, hence three requests.
        assertEquals(3, Collections.frequency(server.requests, "GET /advice/gameadvices/"));

        // the staff answers one more report; pulling down at the top of the list shows it
        JsonObject answered = server.store.find("game_advices", 3);
        answered.addProperty("is_solved", true);
        answered.addProperty("reply", "已加入游戏库。");
        list.setSelection(0);
        idle();
        pullToRefresh((SwipeRefreshLayout) messages.findViewById(R.id.srl_refresh));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A fourth request shows the pull reloaded the list.
                return Collections.frequency(server.requests, "GET /advice/gameadvices/") == 4;
            }
        });
        waitForRows(list, 20);
        list.setSelection(2);
        idle();
        // After setSelection(2) the first visible child is the third row, the newly answered
        // report.
        assertEquals(Arrays.asList("游戏名字：积木工坊", "回复：已加入游戏库。"), texts(list.getChildAt(0)).subList(2, 4));
    }

    @Test
    public void systemMessagesTabsSwitchedBeforeTheirAnswers() throws Exception {
        // 21 added plus two seeded make 23 rows, two pages.
        addAnsweredReports(21);
        MainActivity main = loginAsParent();
        Activity messages = openFromMyTab(main, R.id.ll_system_msg);
        ListView list = (ListView) messages.findViewById(R.id.lv_msg);
        waitForRows(list, 20);
        // 已处理, and back to 未处理 before either list has come: 未处理's reports show, every one
        messages.findViewById(R.id.fl_handle).performClick();
        messages.findViewById(R.id.fl_unhandle).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One request for the switched-to list and two for this one, its first load and
                // the reload on switching back; its rows must not mix with the other list's.
                return Collections.frequency(server.requests, "GET /advice/useradvices/") == 1
                        && Collections.frequency(server.requests, "GET /advice/gameadvices/") == 2;
            }
        });
        assertEveryReportShownOnce(list, 21);
    }

    @Test
    public void contactUs() {
        MainActivity main = loginAsParent();
        Activity contact = openFromMyTab(main, R.id.ll_contact_us);
        // Only the title and that the second text names the help page are checked.
        assertEquals("联系我们", texts(contact).get(0));
        assertTrue(texts(contact).get(1).contains("帮助与反馈"));
    }

    /** Adds this many answered reports of the parent's, 游戏0, 游戏1, ... */
    private void addAnsweredReports(int count) {
        // Each report belongs to user 1 and is solved with a reply, the fields that make it show
        // in the answered list.
        for (int i = 0; i < count; i++) {
            JsonObject advice = new JsonObject();
            advice.addProperty("user", 1);
            advice.addProperty("game_name", "游戏" + i);
            advice.addProperty("game_image", "");
            advice.addProperty("reply", "已收录");
            advice.addProperty("company", "");
            advice.addProperty("url", "");
            advice.addProperty("created_time", "2025-06-01 10:00:00");
            advice.addProperty("is_solved", true);
            advice.addProperty("type", 0);
            server.store.insert("game_advices", advice);
        }
    }

    /**
     * Flung to the end, the list shows the two seeded answered reports and then the added ones,
     * each once, in the server's order.
     */
    private void assertEveryReportShownOnce(ListView list, int added) throws InterruptedException {
        // everyRow walks the whole list; field 2 of each row is the name text, expected as the two
        // seeded reports followed by the added ones in order.
        flingToEnd(list);
        List<String> shown = new ArrayList<>();
        for (List<String> row : everyRow(list)) {
            shown.add(row.get(2));
        }
        List<String> expected = new ArrayList<>(Arrays.asList("游戏名字：恐龙乐园", "游戏名字：画画小屋"));
        for (int i = 0; i < added; i++) {
            expected.add("游戏名字：游戏" + i);
        }
        assertEquals(expected, shown);
    }

    /** Opens the "my" tab and the screen one of its rows starts. */
    /** Logs in and opens the missing-game report from the help page of the 我的 tab. */
    private AddLackGameActivity openMissingGameReport() {
        // The report screen opens from the help page's add-missing-game row.
        Activity help = openFromMyTab(loginAsParent(), R.id.ll_help_and_feedback);
        click(help, R.id.fl_add_lack_game);
        return (AddLackGameActivity) follow();
    }

    private Activity openFromMyTab(MainActivity main, int row) {
        // Opens the my tab and then the row given; follow() returns the activity it starts.
        click(main, R.id.fl_tab_my_pager);
        click(main, row);
        return follow();
    }

    /** Answers the screen's last permission request as the system does after the user's choice. */
    private void answerPermissions(Activity activity, boolean grant) {
        // Every requested permission gets the same answer; on grant they are also granted
        // app-wide, so later permission checks pass.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // Calls the activity's result callback directly with the request's code, then idles so
        // what it starts runs.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    private void waitForPictures(final ListView list) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True only when every visible row's image is a TransitionDrawable or a
                // GlideBitmapDrawable; with no visible rows it is true at once.
                for (int i = 0; i < list.getChildCount(); i++) {
                    Drawable shown = ((ImageView) list.getChildAt(i).findViewById(R.id.iv_game_pic)).getDrawable();
                    if (!(shown instanceof TransitionDrawable || shown instanceof GlideBitmapDrawable)) {
                        return false;
                    }
                }
                return true;
            }
        });
        idle();
    }

    private void waitForRows(final ListView list, final int rows) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for an exact row count; before an adapter is set it keeps waiting.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        idle();
    }

    /** The game names in the list's visible rows. */
    private static List<String> rowTexts(ListView list) {
        // Only the rows currently laid out as children, not the whole adapter.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_game_name)).getText().toString());
        }
        return out;
    }

    private JsonObject last(String table) {
        // The last stored row, the newest insert; an empty table makes get(-1) throw.
        List<JsonObject> rows = server.store.table(table);
        return rows.get(rows.size() - 1);
    }

    /** Writes a real 640x480 JPEG photo. */
    private static File writeJpeg(File file) throws Exception {
        // Creates missing parent folders, then fills a 640x480 bitmap with one colour and writes
        // it as JPEG at quality 90.
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0x42, 0x85, 0xF4));
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private static void assertJpeg(byte[] bytes) {
        // Requires more than 100 bytes starting with FF D8, the JPEG start-of-image marker.
        assertTrue(bytes != null && bytes.length > 100);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(bytes, 2));
    }
}
